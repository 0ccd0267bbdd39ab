/*
 * Holds the product, product version and unique code, which are fixed in the constructor and
 * exposed only through getters.
 */
package com.izforge.izpack.util;

public class UpgradationDetail {
    private String productVersion;
    private String uniqueCode;
    private String product;

    public UpgradationDetail(String productVersion, String uniqueCode, String product) {
        this.productVersion = productVersion;
        this.uniqueCode = uniqueCode;
        this.product = product;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public String getProduct() {
        return product;
    }
}
