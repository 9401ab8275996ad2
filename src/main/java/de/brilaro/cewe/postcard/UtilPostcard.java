package de.brilaro.cewe.postcard;

import de.brilaro.cewe.wdyppm.v1.Address;

/**
 * Helpers for postcards.
 */
public final class UtilPostcard {

    private UtilPostcard() {
    }

    /**
     * The order service's form of the address on a postcard, e.g. for the service's address
     * check. The postcard's layout (private or company) has no counterpart and is left out.
     */
    public static de.brilaro.cewe.xtci.model.Address convertAddresses(Address address) {
        de.brilaro.cewe.xtci.model.Address out = new de.brilaro.cewe.xtci.model.Address();
        out.setSalutation(address.getSalutation());
        out.setTitle(address.getTitle());
        out.setFirstname(address.getFirstname());
        out.setLastname(address.getLastname());
        out.setCompany(address.getCompany());
        out.setStreet(address.getStreet());
        out.setHouseNumber(address.getHouseNumber());
        out.setAddressAddition(address.getAddressAddition());
        out.setCityPart(address.getCityPart());
        out.setZip(address.getZip());
        out.setCity(address.getCity());
        out.setStateProvince(address.getStateProvince());
        out.setCountry(address.getCountry());
        out.setIsoCountry(address.getIsoCountry());
        return out;
    }
}
