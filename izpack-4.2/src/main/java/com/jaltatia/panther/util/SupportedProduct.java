/*
 * Updates or removes one entry in a supported-products XML file through SupportedProductsUtil,
 * chosen by the verb in the first argument. Each branch loads the file, changes one product, and
 * writes the file back with marshal. It returns 0 on success and 1 when any exception is caught
 * and printed.
 */
package com.jaltatia.panther.util;

import com.jaltatia.panther.inventory.spirit.SupportedProductsUtil;
import com.jaltatia.panther.inventory.spirit.beans.Product;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.InstallData;

import java.io.File;

public class SupportedProduct implements IExecutableClass{

	public int execute(String[] args) {
		
		// Needs at least one argument; the verb is trimmed and matched case-insensitively, and any
		// verb other than update or remove returns 1.
		if("update".equalsIgnoreCase(args[0].trim())) {
			return updateSupportedProduct(args);
		
		}
		else if("remove".equalsIgnoreCase(args[0].trim())) {
			return removeSupportedProduct(args);
		}
		else {
			return 1;
		}
		
	}
	
	public int updateSupportedProduct(String ... arg) {
		
		try {
			AutomatedInstallData idata = InstallData.getInstance();
			// The file location comes from the SPIRIT_AGENT_CONFIG_AGENT installer variable joined
			// to a fixed file name, whereas remove takes the path as an argument.
			String filePath =  idata.getVariable("SPIRIT_AGENT_CONFIG_AGENT") + File.separator + "SPIRITAgent_1_0_supportedproducts_orig.xml";
			File supportedProductFile = new File(filePath);
			String SupportedProductFilePath = supportedProductFile.getAbsolutePath();


			SupportedProductsUtil supportedProductsUtil = new SupportedProductsUtil(SupportedProductFilePath);

			// arg[0] is the verb and arg[1] the product id; at least eight arguments are needed,
			// since arg[7] is read without a length check.
			Product product = supportedProductsUtil.getProduct(arg[1].trim());
			
			product.setMgdElementId(arg[1].trim());
			product.setProdType(arg[2].trim());
			product.setProdVersion(arg[3].trim());
			product.setIpAddr(arg[4].trim());
			product.setProdPatch(arg[5].trim());
			product.setLogProductType(arg[6].trim());
			product.setHostName(arg[7].trim());
			
			// Defaults to "0" unless a ninth argument is given.
			String inventoryCollectionIntervalInHours = "0";
			if(arg.length >= 9){
				inventoryCollectionIntervalInHours = arg[8].trim();
			}
			product.setInventoryCollectionIntervalInHours(inventoryCollectionIntervalInHours);
			
			// The override id is set only when exactly ten arguments are given.
			if(arg.length == 10){
				product.setOverrideMeId(arg[9].trim());
			}
			
			supportedProductsUtil.marshal();
			
			return 0;
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return 1;
	}
	
	public int removeSupportedProduct(String ... arg) {
		
		try {
			// arg[0] is the verb, arg[1] the file path and arg[2] the product removed.
			File supportedProductFile = new File(arg[1].trim());
			String SupportedProductFilePath = supportedProductFile.getAbsolutePath();


			SupportedProductsUtil supportedProductsUtil = new SupportedProductsUtil(SupportedProductFilePath);
			supportedProductsUtil.removeProduct(arg[2].trim());
			
			supportedProductsUtil.marshal();
			
			return 0;
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return 1;
	}
	
}
