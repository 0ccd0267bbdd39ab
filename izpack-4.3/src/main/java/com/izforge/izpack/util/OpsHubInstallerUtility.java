/*
 * Reads product facts from installer variables: the version comes straight from APP_VER, while
 * getProduct picks a name from partner and edition.
 */
package com.izforge.izpack.util;

import com.izforge.izpack.installer.AutomatedInstallData;

public class OpsHubInstallerUtility {

	private static final String APP_NAME = "APP_NAME";

	private static final String FREE_EDITION = "Free";

	private static final String PRODUCT_EDITION = "edition";

	private static final String PARTNER_NAME = "partnerName";

	private static final String PRODUCT_VERSION = "APP_VER";

	public static String getProductVersion(AutomatedInstallData idata) {
		return idata.getVariable(PRODUCT_VERSION);
	}

	/**
	 * Edition and APP_NAME are consulted only when partnerName is "OpsHub". Edition Free returns
	 * Free, an APP_NAME other than "OpsHub" (null included) is returned, and otherwise the partner
	 * name is returned. Any other partner, or null, is returned as is.
	 */
	public static String getProduct(AutomatedInstallData idata) {
		String partnerName = idata.getVariable(PARTNER_NAME);
		if ("OpsHub".equals(partnerName)) {
			String productEdition = idata.getVariable(PRODUCT_EDITION);
			if (FREE_EDITION.equals(productEdition)) {
				return FREE_EDITION;
			}

			String productName = idata.getVariable(APP_NAME);
			if (!"OpsHub".equals(productName)) {
				return productName;
			}
		}
		return partnerName;
	}

}
