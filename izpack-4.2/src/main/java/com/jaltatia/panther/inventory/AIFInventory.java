/*
 * Declares the read-only queries on the installed-pack inventory: the install path, which packs
 * and versions are present, the version to roll back to, and how two versions order.
 * IInventoryUtil extends it with the changing operations.
 */
package com.jaltatia.panther.inventory;

import com.jaltatia.panther.inventory.beans.Pack;
import com.jaltatia.panther.inventory.beans.TargetMachineDetails;
import com.jaltatia.panther.inventory.beans.Version;

import java.util.List;

public interface AIFInventory {	

	public abstract String getInstallPath();
	public abstract boolean isPackInstalled(String packID) ;
	public abstract List<String> getInstalledPackIDs() ;
	public abstract List<String> getRequiredVersionsList(Pack pack, Version versionId); // return list of versions the given patch version requires
	public abstract Pack getPack(String packID);
	public abstract String getPackName(String packID);
	public abstract Version getLastInstalledVersion(String packID, boolean newInstallVersionOnly);
	public abstract List<Version> getPackVersions(String packID);
	public abstract Version getRollbackVersion(String packID);
	public abstract String getInstallType(String versionID) ;
	public abstract boolean versionExists(String packID, Version version);
	/**
	 * InventoryUtil returns version1.compareTo(version2), so the sign of the result says which
	 * version is greater.
	 */
	public abstract int getMaxVersion(Version version1, Version version2);
	public abstract TargetMachineDetails getTargetMachineDetails();

}
