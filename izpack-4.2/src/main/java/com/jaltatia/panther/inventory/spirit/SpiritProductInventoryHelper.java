/*
 * Records the installed product in the inventory XML file: the constructor loads the file through
 * ProductInventoryUtil, and update sets vendor, version and type on the one installed-product
 * entry, creating it if absent, then rewrites the whole file.
 */
package com.jaltatia.panther.inventory.spirit;

import com.jaltatia.panther.inventory.spirit.beans.JaltatiaInstalledProduct;

import java.io.IOException;

import javax.xml.bind.JAXBException;

public class SpiritProductInventoryHelper {

    private ProductInventoryUtil productInventoryUtil;

    public SpiritProductInventoryHelper(String productInventoryFilePath) throws JAXBException {
        super();

        // Rejected here with a clear message before ProductInventoryUtil turns the path into a
        // File.
        if (productInventoryFilePath == null) {
            throw new NullPointerException("productInventoryFilePath is null.");
        }

        productInventoryUtil = new ProductInventoryUtil(productInventoryFilePath);
    }

    /**
     * Vendor is always the default name; the entry's other fields and every feature loaded from
     * the file are kept and written back by marshal.
     */
    public void update(String productVersionNumber, String jaltatiaInstalledSoftwareType)
            throws IOException, JAXBException {
        // Get Jaltatia Installed Product XML object
        JaltatiaInstalledProduct jaltatiaInstalledProduct = productInventoryUtil
                .getJaltatiaInstalledProduct();

        // Set Jaltatia Installed Product attributes
        jaltatiaInstalledProduct.setProductVendorName(ProductInventoryUtil.DEFAULT_VENDOR_NAME);
        jaltatiaInstalledProduct.setProductVersionNumber(productVersionNumber);
        jaltatiaInstalledProduct.setJaltatiaInstalledProductType(jaltatiaInstalledSoftwareType);

        // Marshal
        productInventoryUtil.marshal();
    }
}
