package de.brilaro.cewe.resources.address_layouts.xml;

import de.brilaro.cewe.xtci.model.Address;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps the fields of the address layouts to the fields of the order service's addresses
 * ({@link Address}) and of the addresses in project documents
 * ({@link de.brilaro.cewe.wdyppm.v1.Address}).
 */
public final class AddressFieldMappings {

    /**
     * One field: its name in the layouts (null if no layout shows it), and the field that holds
     * it in each kind of address (null if that kind has none).
     */
    public static final class Mapping {
        public final String layoutField;
        public final java.lang.reflect.Field xtciAccessor;
        public final java.lang.reflect.Field ppmAccessor;

        Mapping(String layoutField, java.lang.reflect.Field xtciAccessor, java.lang.reflect.Field ppmAccessor) {
            this.layoutField = layoutField;
            this.xtciAccessor = xtciAccessor;
            this.ppmAccessor = ppmAccessor;
        }
    }

    /**
     * Gives the value of a field, e.g. from a form.
     */
    public interface Accessor {
        String getFieldValue(Mapping mapping);
    }

    /**
     * Takes the value of a field, e.g. into a form.
     */
    public interface Setter {
        void setFieldValue(Mapping mapping, String value);
    }

    private static final String[] LAYOUT_FIELDS = {"salutation", "title", "firstname", "lastname", "company", "street",
            "houseNumber", "addressAddition", "cityPart", "zip", "city", "stateProvince", "email", "phone"};
    /** Fields that no layout shows: the country comes from a choice of the order service's countries. */
    private static final String[] OTHER_FIELDS = {"country", "isoCountry"};

    private static final AddressFieldMappings INSTANCE = new AddressFieldMappings();

    private final List<Mapping> mMappings;

    private AddressFieldMappings() {
        List<Mapping> list = new ArrayList<>();
        for (String name : LAYOUT_FIELDS) {
            list.add(new Mapping(name, field(Address.class, name), field(de.brilaro.cewe.wdyppm.v1.Address.class, name)));
        }
        for (String name : OTHER_FIELDS) {
            list.add(new Mapping(null, field(Address.class, name), field(de.brilaro.cewe.wdyppm.v1.Address.class, name)));
        }
        mMappings = Collections.unmodifiableList(list);
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    public static AddressFieldMappings get() {
        return INSTANCE;
    }

    public List<Mapping> getMappings() {
        return mMappings;
    }

    /**
     * @return the mapping of the layout field
     * @throws IllegalArgumentException for a field no mapping knows
     */
    public Mapping getMappingByLayoutField(String layoutField) {
        for (Mapping m : mMappings) {
            if (layoutField.equals(m.layoutField)) {
                return m;
            }
        }
        throw new IllegalArgumentException("unknown address layout field: " + layoutField);
    }

    /**
     * Fills the document address from the accessor, field by field.
     */
    public void fillPPMAddress(de.brilaro.cewe.wdyppm.v1.Address address, Accessor accessor) {
        for (Mapping m : mMappings) {
            if (m.ppmAccessor != null && m.layoutField != null) {
                set(m.ppmAccessor, address, accessor.getFieldValue(m));
            }
        }
    }

    /**
     * Hands each field of the document address to the setter.
     */
    public void receivePPMAddress(de.brilaro.cewe.wdyppm.v1.Address address, Setter setter) {
        for (Mapping m : mMappings) {
            if (m.ppmAccessor != null) {
                setter.setFieldValue(m, (String) get(m.ppmAccessor, address));
            }
        }
    }

    private static Object get(java.lang.reflect.Field f, Object target) {
        try {
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(java.lang.reflect.Field f, Object target, String value) {
        try {
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
