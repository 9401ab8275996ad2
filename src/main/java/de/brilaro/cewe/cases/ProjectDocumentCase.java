package de.brilaro.cewe.cases;

import de.brilaro.cewe.wci.Product;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * Project document of a phone case: one page (Page0) holding the user's photo, the case's mask and
 * the phone's picture. Besides the pages it keeps which case it is for: the device, the case
 * variant of the case service (product code, variant type, data version), the device's model and
 * supplier, and the description shown for it.
 */
@Root(name = "case")
public class ProjectDocumentCase extends ProjectDocument {

    @Attribute
    private String deviceMarketingName;

    @Attribute
    private String productCode;

    @Attribute
    private String variantType;

    @Attribute
    private String variantVersion;

    @Attribute
    private String model;

    @Attribute
    private String supplier;

    @Attribute
    private String translatedDescription;

    public static ProjectDocumentCase createEmpty() {
        return new ProjectDocumentCase();
    }

    public static ProjectDocumentCase createCopy(ProjectDocumentCase in) {
        // Locks the source so the base fields and the case fields are copied from one state.
        synchronized (in) {
            ProjectDocumentCase out = createCopyInternal(in, new ProjectDocumentCase());
            out.deviceMarketingName = in.deviceMarketingName;
            out.productCode = in.productCode;
            out.variantType = in.variantType;
            out.variantVersion = in.variantVersion;
            out.model = in.model;
            out.supplier = in.supplier;
            out.translatedDescription = in.translatedDescription;
            return out;
        }
    }

    public synchronized String getDeviceMarketingName() {
        return deviceMarketingName;
    }

    public synchronized void setDeviceMarketingName(String deviceMarketingName) {
        this.deviceMarketingName = deviceMarketingName;
    }

    /**
     * @return a new copy of the case variant; its fields are null when no variant was set
     */
    public synchronized Product.Variant getVariant() {
        Product.Variant v = new Product.Variant();
        v.setProductCode(productCode);
        v.setVariant(variantType);
        v.setVersion(variantVersion);
        return v;
    }

    /**
     * Stores the variant's fields; null clears them.
     */
    public synchronized void setVariant(Product.Variant variant) {
        productCode = variant != null ? variant.getProductCode() : null;
        variantType = variant != null ? variant.getVariant() : null;
        variantVersion = variant != null ? variant.getVersion() : null;
    }

    public synchronized String getModel() {
        return model;
    }

    public synchronized void setModel(String model) {
        this.model = model;
    }

    public synchronized String getSupplier() {
        return supplier;
    }

    public synchronized void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    /**
     * @return the case's description in the user's language, as shown in the cart
     */
    public synchronized String getTranslatedDescription() {
        return translatedDescription;
    }

    public synchronized void setTranslatedDescription(String translatedDescription) {
        this.translatedDescription = translatedDescription;
    }

    @Override
    public synchronized void hash(HashCalculator hashCalculator) {
        super.hash(hashCalculator);
        hashCalculator.update(deviceMarketingName);
        hashCalculator.update(productCode);
        hashCalculator.update(variantType);
        hashCalculator.update(variantVersion);
        hashCalculator.update(model);
        hashCalculator.update(supplier);
        hashCalculator.update(translatedDescription);
    }
}
