/*
 * Decides which packs may go ahead in an update/upgrade run or a patch run by checking each pack's
 * version against the versions the inventory records as installed. Each check walks a copy of
 * idata.availablePacks and removes rejected packs from the shared
 * JaltatiaInstaller.panther.jaltatiaAvailablePacks collection. For accepted packs it may also set
 * the variable <pack id>_INSTALLTYPE. A version whose last dot-separated number is 0 is treated as
 * a non-patch release, and any other as a patch. Each public check returns true only when the
 * shared collection still holds at least one pack.
 */
package com.jaltatia.panther.framework.puur;

import com.jaltatia.panther.installer.JaltatiaInstallerBase;
import com.jaltatia.panther.inventory.IInventoryUtil;
import com.jaltatia.panther.inventory.InventoryUtil;
import com.jaltatia.panther.inventory.beans.Version;
import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.jaltatia.panther.installer.Pack;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.Debug;

import java.util.ArrayList;
import java.util.List;

public class PatchUpdateValidator {

	public PatchUpdateValidator() {
	}

	/**
	 * Rejects the whole run rather than single packs: the first pack with a non-zero last version
	 * number clears the shared collection and returns false. When every pack ends in 0, the result
	 * depends only on whether the shared collection already holds anything.
	 */
	public boolean isNonPatchValid(AutomatedInstallData idata) {

		List<Pack> packs = new ArrayList<Pack>();
		for (Pack pack : (List<Pack>) (List) idata.availablePacks) {
			packs.add(pack);
		}

		for (Pack pack : packs) {
			String curr_version = pack.getVersion();
			Version version = new Version(curr_version);

			String versionString = version.toString();
			// Takes the number after the last dot of the normalised version string; for example,
			// "2.1.3" gives 3 and "2.1.0" gives 0.
			int lastDigit = Integer.parseInt(versionString.substring(versionString.lastIndexOf(".")+1, versionString.length()));

			if ((lastDigit != 0)) {
				Debug.error("Can not combine a patch in Update/Upgrade installer: " + pack.name+"-"+pack.getVersion() + ", installation can not continue");
				JaltatiaInstaller.panther.jaltatiaAvailablePacks.clear();
				return false; 
			}
		}
		if (!JaltatiaInstaller.panther.jaltatiaAvailablePacks.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isPatchValid(AutomatedInstallData idata) {
		// Boolean.parseBoolean returns false for null and for any text other than "true" (ignoring
		// case), so an unset CUMULATIVE variable selects the non-cumulative check.
		if (!Boolean.parseBoolean(idata.getVariable("CUMULATIVE"))) {
			return this.isNonCumulativePatchValid(idata);
		} else {
			return this.isCumulativePatchValid(idata);
		}
	}

	/**
	 * A patch pack is accepted only when an installed version shares its leading numbers, the same
	 * version is not already installed, and every required version is present. Only then is <pack
	 * id>_INSTALLTYPE set to PATCH.
	 */
	private boolean isNonCumulativePatchValid(AutomatedInstallData idata) {
		List<Pack> packs = new ArrayList<Pack>();
		for (Pack pack : (List<Pack>) (List) idata.availablePacks) {
			packs.add(pack);
		}

		for (Pack pack : packs) {
			String curr_version = pack.getVersion();
			curr_version = new Version(curr_version).toString();
			int lastDigit = Integer.parseInt(curr_version.substring(curr_version.lastIndexOf(".")+1, curr_version.length()));

			if ((lastDigit == 0)) {
				Debug.error("Install Type[Patch] and Version[" + curr_version + "] Mismatch, hence removing it from available pack list");
				JaltatiaInstaller.panther.jaltatiaAvailablePacks.remove(pack);
				continue;
			}
			String current = null;
			String previous = null;
			String prev_version = "";

			IInventoryUtil inventoryUtil = InventoryUtil.getInventory();
			Version objPrevVersion = inventoryUtil.getLastInstalledVersion(pack.id, false);
			if (objPrevVersion != null){ 
				prev_version = objPrevVersion.toString();
			}

			// With no installed version there is nothing to patch, so the pack is dropped.
			if (prev_version.equals("") && JaltatiaInstallerBase.getVersionType(curr_version).equals("PATCH")) {
				Debug.log("There is no previous version installed for pack-" + pack.name + ", hence removing it from available pack list.");
				JaltatiaInstaller.panther.jaltatiaAvailablePacks.remove(pack);
				continue;
			}

			if ((curr_version != null) && (!curr_version.equals(""))) {
				// Compares everything before the last dot. For example, patch "2.1.3" against
				// installed "2.1.0" gives "2.1" on both sides and fits, while "2.2.1" against
				// "2.1.0" gives "2.2" versus "2.1" and is removed.
				current = curr_version.substring(0, curr_version.lastIndexOf("."));
			}
			if ((prev_version != null) && (!prev_version.equals(""))) {
				previous = prev_version.substring(0, prev_version.lastIndexOf("."));
			}

			// If this exact version is already installed, the pack is removed but the remaining
			// checks still run. The contains test further down then keeps INSTALLTYPE from being
			// set.
			if (inventoryUtil.versionExists(pack.id, new Version(curr_version))) {
				JaltatiaInstaller.panther.jaltatiaAvailablePacks.remove(pack);
			}

			if ((current == null) || (previous == null) || (!current.equals(previous))) {
				Debug.log("Patch version is incompitible with installed version for pack-" + pack.name + " is missing, hence removing it from available pack list.");
				JaltatiaInstaller.panther.jaltatiaAvailablePacks.remove(pack);
				continue;
			}
			// Each missing required version calls remove again for the same pack, and the contains
			// test below then skips the pack.
			for (String version : pack.getRequiredVersions()) {
				if (!inventoryUtil.versionExists(pack.id, new Version(version))) {
					Debug.log("Required version for pack-" + pack.name + " is missing, hence removing it from available pack list.");
					JaltatiaInstaller.panther.jaltatiaAvailablePacks.remove(pack);
				}
			}
			if (!JaltatiaInstaller.panther.jaltatiaAvailablePacks.contains(pack)) {
				continue;
			}
			idata.setVariable(pack.id + "_INSTALLTYPE", "PATCH");
		}

		if (JaltatiaInstaller.panther.jaltatiaAvailablePacks.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Works like the non-cumulative check but omits the already-installed and required-version
	 * tests. Instead, the patch number must be higher than the installed one.
	 */
	private boolean isCumulativePatchValid(AutomatedInstallData idata) {
		List<Pack> packs = new ArrayList<Pack>();
		for (Pack pack : (List<Pack>) (List) idata.availablePacks) {
			packs.add(pack);
		}

		for (Pack pack : packs) {
			String curr_version = pack.getVersion();
			curr_version = new Version(curr_version).toString();
			int lastDigit = Integer.parseInt(curr_version.substring(curr_version.lastIndexOf(".")+1, curr_version.length()));
			if ((lastDigit == 0)) {
				Debug.error("Install Type[Patch] and Version[" + curr_version + "] Mismatch, hence removing it from available pack list");
				JaltatiaInstaller.panther.jaltatiaAvailablePacks.remove(pack);
				continue;
			}
			String current = null;
			String previous = null;
			String prev_version = "";

			IInventoryUtil inventoryUtil = InventoryUtil.getInventory();
			Version objPrevVersion = inventoryUtil.getLastInstalledVersion(pack.id, false);
			if (objPrevVersion != null){ 
				prev_version = objPrevVersion.toString();
			}

			if (prev_version.equals("") && JaltatiaInstallerBase.getVersionType(curr_version).equals("PATCH")) {
				Debug.error("A patch version(" + pack.name + ") found along with update installation.");
				JaltatiaInstaller.panther.jaltatiaAvailablePacks.remove(pack);
				continue;
			} 

			if ((curr_version != null) && (!curr_version.equals(""))) {
				current = curr_version.substring(0, curr_version.lastIndexOf("."));
			}
			if (!(prev_version.equals(""))) {
				previous = prev_version.substring(0, prev_version.lastIndexOf("."));
			}

			if ((current == null) || (previous == null) || (!current.equals(previous))) {
				Debug.log("Patch(" + pack.name + ") cannot be applied as the current patch version is not compatible with the previous installed version!");
				JaltatiaInstaller.panther.jaltatiaAvailablePacks.remove(pack);
				continue;
			} else {
				// With the leading numbers equal, the last numbers decide. For example, 2.1.5 over
				// an installed 2.1.3 gives 5 > 3 and is marked PATCH, while 2.1.3 over 2.1.3 or
				// 2.1.4 is removed.
				int cur = Integer.parseInt(curr_version.substring(curr_version.lastIndexOf(".")+1, curr_version.length()));
				int prev = Integer.parseInt(prev_version.substring(prev_version.lastIndexOf(".")+1, prev_version.length()));
				if (cur <= prev) {
					Debug.log("Update/Upgrade for " + pack.name + " cannot be applied as patch with higher version  is already applied!");
					JaltatiaInstaller.panther.jaltatiaAvailablePacks.remove(pack);
				}else
					idata.setVariable(pack.id + "_INSTALLTYPE", "PATCH");
			}
		}

		if (JaltatiaInstaller.panther.jaltatiaAvailablePacks.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Packs with no installed version stay in the collection untouched. For an installed pack, a
	 * PATCH-type version is removed, and a NON-PATCH version is kept only if it compares greater
	 * than the installed one.
	 */
	public boolean isUpdateUpgradeValid(AutomatedInstallData idata) {

		List<Pack> packs = new ArrayList<Pack>();
		for (Pack pack : (List<Pack>) (List) idata.availablePacks) {
			packs.add(pack);
		}

		for (Pack pack : packs) {
			String curr_version = pack.getVersion();
			String prev_version = "";
			IInventoryUtil inventoryUtil = InventoryUtil.getInventory();

			Version objPrevVersion = inventoryUtil.getLastInstalledVersion(pack.id, true);
			if (objPrevVersion != null){ 
				prev_version = objPrevVersion.toString();
			}

			String installType = JaltatiaInstallerBase.getVersionType(curr_version);
			if(prev_version.equals(""))
			{
				continue;
			}
			else if (installType.equals("PATCH")) {
				Debug.error("Found a patch, cannot apply Version for pack " + pack.name +"-"+pack.getVersion());
				JaltatiaInstaller.panther.jaltatiaAvailablePacks.remove(pack);
			}

			else if (installType.equals("NON-PATCH")) {
				Version newVersion = new Version(curr_version);
				Version oldVersion = new Version(prev_version);

				int result = newVersion.compareTo(oldVersion);

				if (result > 0) {
					try {
						// The upper-cased result of getInstallationType against the installed
						// version becomes <pack id>_INSTALLTYPE. If that call throws, the
						// exception is swallowed, the variable stays unset, and the pack stays in
						// the collection.
						idata.setVariable(pack.id + "_INSTALLTYPE",
								(newVersion.getInstallationType(oldVersion).toUpperCase()));
						Debug.log(pack.id + " is an " + idata.getVariable(pack.id + "_INSTALLTYPE") + " installation.");
					} catch (Exception e) {
					}
				} else {
					Debug.log("A newer version is already installed for pack-" + pack.name + ", hence removing it from available pack list.");
					JaltatiaInstaller.panther.jaltatiaAvailablePacks.remove(pack);
				}
			}
		}

		if (JaltatiaInstaller.panther.jaltatiaAvailablePacks.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

}
