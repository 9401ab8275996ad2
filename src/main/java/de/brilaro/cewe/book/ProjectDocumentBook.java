package de.brilaro.cewe.book;

import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesRefinement;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Serialized with "book" as the root element. The design style and product variant are stored as
 * attributes.
 */
@Root(name = "book")
public class ProjectDocumentBook extends ProjectDocument {


    public static ProjectDocumentBook createEmpty() {
        return new ProjectDocumentBook();
    }

    public static ProjectDocumentBook createCopy(ProjectDocumentBook in) {
        // Locks the source so the base fields and the book fields are copied as one consistent
        // state.
        synchronized (in) {
            ProjectDocumentBook out = createCopyInternal(in, new ProjectDocumentBook());
            out.idDesignStyle = in.idDesignStyle;
            out.productVariant = in.productVariant;
            return out;
        }
    }

    @Attribute
    private String idDesignStyle;

    @Attribute
    private String productVariant;

    /**
     * Set the new design style
     *
     * @param idDesignStyle newDesignStyle
     */
    public synchronized void setDesignStyle(String idDesignStyle) {
        this.idDesignStyle = idDesignStyle;
    }

    /**
     * Get the designstyle from here.
     *
     * @return the id of the designstyle
     */
    public synchronized String getDesignStyle() {
        return idDesignStyle;
    }

    /**
     * The product variant to set here.
     *
     * @param productVariant the product variant to set here.
     */
    public synchronized void setProductVariant(String productVariant) {
        this.productVariant = productVariant;
    }

    /**
     * Should resolve a product variant
     *
     * @return the id for product variant, can be null if nothing is set.
     */
    public synchronized String getProductVariant() {
        return productVariant;
    }

    /**
     * Get the refinement type. Strongly recommended to call {@link #getPropertiesRefinementOrNull()} first!
     *
     * @return the refinement type, {@link RefinementType#NONE} if this book uses no refinement.
     */
    public synchronized RefinementType getRefinementType() {
        final PropertiesRefinement pr = getPropertiesRefinementOrNull();
        if (pr == null) {
            return RefinementType.NONE;
        }
        return pr.getRefinementType();
    }

    /**
     * Returns the addon id for this refinement. Strongly recommended to call {@link #getPropertiesRefinementOrNull()} first.
     *
     * @return 0 if no refinement is used, as in refinement ID
     */
    public synchronized int getRefinementAddon() {
        final PropertiesRefinement pr = getPropertiesRefinementOrNull();
        if (pr == null) {
            return 0;
        }
        return pr.getRefinementAddon();
    }

    /**
     * The refinement properties of this book
     *
     * @return null or the first found refinement properties object
     */
    public synchronized PropertiesRefinement getPropertiesRefinementOrNull() {
        // When several refinement properties exist, only the first one counts.
        final List<PropertiesRefinement> refinements = getProperties(PropertiesRefinement.class);
        if (refinements.isEmpty()) {
            return null;
        }
        return refinements.get(0);
    }

    /**
     * Returns the internal list of groups.
     *
     * @return the internal list
     */
    synchronized List<Group> getGroupsInternal() {
        // Returns the live list rather than a copy. The lock is released on return, so changes
        // made by the caller affect this document.
        return groups;
    }

    /**
     * Adds the book attributes after the base state. A new field has to be added here and in set,
     * createCopy, equals and hashCode.
     */
    @Override
    public void hash(HashCalculator work) {
        super.hash(work);
        work.update(idDesignStyle);
        work.update(productVariant);
    }

    /**
     * Overwrites the base state and both book attributes with the values from read.
     */
    public synchronized void set(ProjectDocumentBook read) {
        super.set(read);
        idDesignStyle = read.idDesignStyle;
        productVariant = read.productVariant;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // The other object is copied under its own lock first, then this object is locked, so
        // only one lock is held at a time and neither state changes during the comparison.
        ProjectDocumentBook that = createCopy((ProjectDocumentBook) o);
        synchronized (this) {
            if (!super.equals(that)) return false;

            if (idDesignStyle != null ? !idDesignStyle.equals(that.idDesignStyle) : that.idDesignStyle != null)
                return false;
            return !(productVariant != null ? !productVariant.equals(that.productVariant) : that.productVariant != null);
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (idDesignStyle != null ? idDesignStyle.hashCode() : 0);
        result = 31 * result + (productVariant != null ? productVariant.hashCode() : 0);
        return result;
    }

    @Override
    public synchronized void gatherDependencies(DTDependencies.CCWDependencies work) {
        super.gatherDependencies(work);
        // With no design style set, an empty design style list is recorded instead of a null
        // entry.
        if (getDesignStyle() == null) {
            LoggerFactory.getLogger(getClass()).info("Designstyle is null");
            work.setDesignStyles();
        } else {
            work.setDesignStyles(getDesignStyle());
        }
    }
}
