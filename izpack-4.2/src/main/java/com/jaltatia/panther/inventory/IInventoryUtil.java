/*
 * Adds to the inventory queries the operations that add and remove packs, pack versions and patch
 * versions. InventoryUtil writes each change it applies straight to the inventory XML, which is
 * why these methods throw JAXB and file errors.
 */
package com.jaltatia.panther.inventory;

import com.jaltatia.panther.inventory.beans.Pack;
import com.jaltatia.panther.inventory.beans.TargetMachineDetails;
import com.jaltatia.panther.inventory.beans.Version;

import java.io.FileNotFoundException;
import java.util.List;

import javax.xml.bind.JAXBException;

public interface IInventoryUtil extends AIFInventory {

	public abstract List<Pack> getInstalledPacks();

	public abstract void addPack(Pack pack, TargetMachineDetails targetMachineDetails)
			throws JAXBException, FileNotFoundException;

	public void removePackVersion(String packID, List<Version> versionList)
			throws JAXBException, FileNotFoundException;
	
	public void removePatchVersion(String packId, List<Version> patchVersionList)
			throws JAXBException, FileNotFoundException;
	
	public void removePacks(List<Pack> packList)
			throws JAXBException, FileNotFoundException;
}
