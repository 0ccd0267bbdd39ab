/*
 * Runs an inventory change chosen by args[1]. "update" fills in a feature entry of the inventory
 * file and "remove" deletes one, and each then writes the file back. Both return 0 on success and
 * 1 on an unknown action or any failure.
 */
package com.jaltatia.panther.util;

import com.jaltatia.panther.inventory.spirit.ProductInventoryUtil;
import com.jaltatia.panther.inventory.spirit.beans.JaltatiaInstalledSoftwareFeature;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBException;

public class ProductInventory implements IExecutableClass {
	
	@Override
	public int execute(final String[] args) {
		
		// args[1] is read outside any try, so a call with fewer than two arguments throws to the
		// caller instead of returning 1.
		if("update".equalsIgnoreCase(args[1].trim())){
			return updateProductInventory(args);
		}else if("remove".equalsIgnoreCase(args[1].trim())){
			return removeProductInventory(args);
		}else{
			return 1;
		}
	}

	/**
	 * Expects args[0] as the inventory path, args[2] feature type, args[3] vendor, args[4]
	 * version, args[5] status and args[6] installed date; a missing index throws inside the try
	 * and returns 1.
	 */
	public int updateProductInventory(final String... args){
		try {
			final String productInventoryUtilFilePath = new File(args[0].trim()).getAbsolutePath();
			final ProductInventoryUtil productInventoryUtil = new ProductInventoryUtil(productInventoryUtilFilePath);
			final JaltatiaInstalledSoftwareFeature feature = productInventoryUtil.getJaltatiaInstalledSoftwareFeature(args[2].trim());
			feature.setJaltatiaInstalledSoftwareFeatureType(args[2].trim());
			feature.setProductVendorName(args[3].trim());
			feature.setProductVersionNumber(args[4].trim());
			feature.setStatus(args[5].trim());
			feature.setInstalledDate(args[6].trim());               
			// The description joins type and version, so type Agent with version 2.1 gives "Agent
			// 2.1".
			feature.setCimSoftwareFeatureDescription(args[2].trim() + " " + args[4].trim());
			productInventoryUtil.marshal();
			return 0;
		} catch (final IOException e) {
			e.printStackTrace();
			return 1;
		} catch (final JAXBException e) {
			e.printStackTrace();
			return 1;
		}catch (Exception e) {
			e.printStackTrace();
		} 
		return 1;
	}
	
	/**
	 * Needs args[0] inventory file and args[2] feature type; like update, any failure returns 1.
	 */
	public int removeProductInventory(final String... args){
		try {
			final String productInventoryUtilFilePath = new File(args[0].trim()).getAbsolutePath();
			final ProductInventoryUtil productInventoryUtil = new ProductInventoryUtil(productInventoryUtilFilePath);
			productInventoryUtil.removeJaltatiaInstalledSoftwareFeature(args[2].trim());
			productInventoryUtil.marshal();
			return 0;
		} catch (final IOException e) {
			e.printStackTrace();
			return 1;
		} catch (final JAXBException e) {
			e.printStackTrace();
			return 1;
		}catch (Exception e) {
			e.printStackTrace();
		} 
		return 1;
	}
	
	
}
