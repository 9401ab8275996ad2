package de.brilaro.cewe.resources.provider.addresslayoutprovider;

/**
 * The kinds of addresses that the app asks for, each with the address layout it is entered in.
 */
public enum AddressType {
    BILLING_PRIVATE_MAIL(AddressLayoutProvider.LayoutType.BILLING_PRIVATE),
    SHIPPING_PRIVATE_MAIL(AddressLayoutProvider.LayoutType.SHIPPING_PRIVATE),
    POSTCARD_PRIVATE(AddressLayoutProvider.LayoutType.POSTCARD_PRIVATE);

    private final AddressLayoutProvider.LayoutType mLayoutType;

    AddressType(AddressLayoutProvider.LayoutType layoutType) {
        mLayoutType = layoutType;
    }

    /**
     * @return the layout the address is entered in
     */
    public AddressLayoutProvider.LayoutType getId() {
        return mLayoutType;
    }
}
