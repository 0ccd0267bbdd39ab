/*
 * Keeps the installed-pack inventory as a JAXB-bound JaltatiaInstallInventory that is loaded from
 * installdata/inventory.xml under the install path and held in static fields. getInventory runs
 * init to read that file, or to start an empty inventory, and caches an instance. Each add or
 * remove method edits the in-memory pack list and then marshals the whole inventory back to the
 * file. Queries search that list by pack id, and version lookups treat the first entry of a pack's
 * version and patch version lists as the latest.
 */
package com.jaltatia.panther.inventory;

import com.jaltatia.panther.inventory.beans.JaltatiaInstallInventory;
import com.jaltatia.panther.inventory.beans.Pack;
import com.jaltatia.panther.inventory.beans.PatchVersion;
import com.jaltatia.panther.inventory.beans.TargetMachineDetails;
import com.jaltatia.panther.inventory.beans.Version;
import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Hold information about all installed packs on the machine, stored in
 * installdata/inventory.xml.
 */

public class InventoryUtil implements IInventoryUtil {
	private static final String INVENTORY_XML = "/inventory.xml";
	/**
	 * getInventory() and getInventory(String) each cache a separate instance, but both read the
	 * same static inventory, which the most recent init replaces.
	 */
	private static IInventoryUtil inventoryUtil = null;
	private static AIFInventory inventory = null;
	private static JaltatiaInstallInventory jaltatiaInstallInventory = null;
	/**
	 * Created in init and reused by marshall and unmarshall for every read and write.
	 */
	private static JAXBContext context = null;
	private static Marshaller marshaller = null;
	private static Unmarshaller unmarshaller = null;
	private static String inventoryFileLocation = null;
        /**
         * Set only when init finishes without an exception. While it is false, getInventory() runs
         * init again on each call.
         */
        public static boolean isInited = false;

	private InventoryUtil() {
	}

	/**
	 * Initializes only on the first call, and later calls return the cached instance whatever path
	 * they pass. The path argument is used only when AutomatedInstallData reports a null install
	 * path.
	 */
	public synchronized static AIFInventory getInventory(String installPath) {
		if (inventory == null) {
			init(installPath);
			inventory = new InventoryUtil();
		}
		return inventory;
	}

	/**
	 * Runs init again whenever isInited is false, and that reload also changes what the instance
	 * from getInventory(String) sees.
	 */
	public synchronized static IInventoryUtil getInventory() {
		if (inventoryUtil == null || !isInited) {
			init();
			inventoryUtil = new InventoryUtil();
		}
		return inventoryUtil;
	}

	/**
	 * Takes varargs so that getInventory() can call it with no path; only the first element is
	 * used.
	 */
	private static void init(String... installPath) {
		try {
			context = JAXBContext.newInstance(JaltatiaInstallInventory.class);
			AutomatedInstallData idata = AutomatedInstallData
					.getInstance();
			// The process exits with status -1 when AutomatedInstallData has no install path and
			// no path argument was given.
			if ((idata == null || idata.getInstallPath() == null || idata
					.getInstallPath().equals(""))
					&& (installPath == null || installPath.length == 0)) {
				System.out
						.println("ERROR:::Install path is empty, initialization of inventory failed !!!");
				System.exit(-1);

			}
			marshaller = context.createMarshaller();
			unmarshaller = context.createUnmarshaller();
                        String invFilePath = null;
			// The install path from AutomatedInstallData takes precedence over the argument
			// whenever it is not null.
			if (idata != null && idata.getInstallPath() != null) {
				invFilePath = idata.getInstallPath() + File.separator
						+ "installdata";
			} else if (installPath != null && installPath.length > 0) {
				invFilePath = installPath[0] + File.separator + "installdata";
			}
			File inventoryDir = null;
			inventoryDir = new File(invFilePath);
			
			// Creates installdata so that the first marshal after an add or remove can open the
			// file there.
			inventoryDir.mkdirs();
			inventoryFileLocation = invFilePath + INVENTORY_XML;
			// An encoded space is turned back into a real one; for example,
			// /opt/My%20App/installdata/inventory.xml becomes /opt/My
			// App/installdata/inventory.xml.
			if (inventoryFileLocation != null && inventoryFileLocation.contains("%20")) {
				inventoryFileLocation = inventoryFileLocation.replace("%20", " ");
			}
			// With no file, the inventory starts empty in memory, and nothing is written until the
			// first change.
			if (new File(inventoryFileLocation).exists()) {
				jaltatiaInstallInventory = (JaltatiaInstallInventory) unmarshall();
			} else {
				jaltatiaInstallInventory = new JaltatiaInstallInventory();
			}
                        isInited = true;
		} catch (Exception e) {
			// Any failure is only printed, and isInited stays false, so the next getInventory()
			// call retries init.
			e.printStackTrace();
		}

	}

	private static Object unmarshall() throws JAXBException {
		return unmarshaller.unmarshal(new File(inventoryFileLocation));
	}

	private static void marshall(Object object) throws JAXBException,
			FileNotFoundException {
		// Produces indented XML, and each call overwrites the file with the complete inventory.
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		marshaller.marshal(object,
				new FileOutputStream(new File(inventoryFileLocation)));
	}

	@Override
	public List<Pack> getInstalledPacks() {
		// Returns the inventory's own list, so changes made through it alter the in-memory
		// inventory; the result may be null.
		return jaltatiaInstallInventory.packs;
	}

	@Override
	public List<String> getInstalledPackIDs() {
		// Returns null, not an empty list, when there is no inventory or no pack list.
		List<String> packIDs = null;
		if (jaltatiaInstallInventory != null && jaltatiaInstallInventory.packs != null) {
			packIDs = new ArrayList<String>();
			for (Pack pack : jaltatiaInstallInventory.packs) {
				packIDs.add(pack.getId());
			}
		}
		return packIDs;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.panther.inventory.AIFInventory#getInstallPath()
	 */
	@Override
	public String getInstallPath() {
		// Reads the path stored in the target machine details, which addPack replaces on every
		// call; it is null when no details are present.
		return jaltatiaInstallInventory.targetMachineDetails != null ?
				jaltatiaInstallInventory.targetMachineDetails.getInstallPath() :
				null;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.panther.inventory.AIFInventory#isPackInstalled(java.lang.String)
	 */
	@Override
	public boolean isPackInstalled(String packId) {
		List<Pack> packList = getInstalledPacks();
		if(packList != null){
			for(Pack pack : packList){
				if(pack.getId().equals(packId)){
					return true;
				}
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.panther.inventory.AIFInventory#getPack(java.lang.String)
	 */
	@Override
	public Pack getPack(String packId) {
		if(jaltatiaInstallInventory.packs != null){
			for(Pack pack : jaltatiaInstallInventory.packs){
				if(pack.getId().equals(packId)){
					return pack;
				}
			}
		}
		return null;
	}

	@Override
	public void addPack(Pack pack, TargetMachineDetails targetMachineDetails)
			throws JAXBException, FileNotFoundException {
		// Replaces a null or empty pack list with a new ArrayList before the add.
		if (jaltatiaInstallInventory.packs == null || jaltatiaInstallInventory.packs.size() <= 0) {
			jaltatiaInstallInventory.packs = new ArrayList<Pack>();
		}
		// The details are overwritten on every add, so the inventory keeps only those from the
		// latest call.
		jaltatiaInstallInventory.targetMachineDetails = targetMachineDetails;
		int packIndex = -1;
		// indexOf matches through Pack.equals. A pack equal to a listed one updates that entry in
		// place instead of adding a second copy.
		if ((packIndex = jaltatiaInstallInventory.packs.indexOf(pack)) >= 0) {
			updatePack(pack, packIndex);
		} else {
			jaltatiaInstallInventory.packs.add(pack);
			marshall(jaltatiaInstallInventory);
		}
	}

	private void updatePack(Pack pack, int packIndex) 
		throws JAXBException, FileNotFoundException {
		Pack installedPack = jaltatiaInstallInventory.packs.get(packIndex);
		// Passes the incoming pack's id, name, version list and patch version list to the stored
		// pack's updatePack, then writes the file.
		installedPack.updatePack(pack.getId(), pack.getName(), pack.getVersion(),
				pack.getPatchversion());
		marshall(jaltatiaInstallInventory);
	}

	public void removePacks(List<Pack> packList) 
		throws JAXBException, FileNotFoundException {
		// The file is written even when no pack matched.
		jaltatiaInstallInventory.packs.removeAll(packList);
		marshall(jaltatiaInstallInventory);
	}

	public void removePackVersion(String packId, List<Version> versionList)
			throws JAXBException, FileNotFoundException {
		List<Pack> packList = jaltatiaInstallInventory.packs;
		if (packList != null) {
			for (Pack pack : packList) {
				// Only the first pack with the id is changed. The break right after it ends the
				// loop, which matters because the pack may have just been removed from the list
				// being iterated.
				if (pack.getId().equals(packId) && pack.getVersion() != null) {
					pack.getVersion().removeAll(versionList);
					// A pack left with no base versions is dropped, even when it still has patch
					// versions.
					if (pack.getVersion().size() == 0) {
						jaltatiaInstallInventory.packs.remove(pack);
					}
					marshall(jaltatiaInstallInventory);
					break;
				}
			}
		}
	}

	public void removePatchVersion(String packId, List<Version> patchVersionList)
			throws JAXBException, FileNotFoundException {
		List<Pack> packList = jaltatiaInstallInventory.packs;
		if (packList != null) {
			for (Pack pack : packList) {
				if (pack.getId().equals(packId) && pack.getPatchversion() != null) {
					// The pack stays listed even after its patch version list becomes empty.
					pack.getPatchversion().removeAll(patchVersionList);
					marshall(jaltatiaInstallInventory);
					break;
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.panther.inventory.AIFInventory#getLastInstalledVersion(java.lang.String, boolean)
	 */
	@Override
	public Version getLastInstalledVersion(String packId,
			boolean newInstallVersionOnly) {
		List<Pack> packList = jaltatiaInstallInventory.getPack();

		if (packList != null) {
			for (Pack pack : packList) {
				if (pack.getId().equals(packId)) {
					List<Version> versionList = pack.getVersion();
					List<PatchVersion> patchVersionList = pack
							.getPatchversion();

					String versionId = "";
					// Get only latest version element. assumption is first element is latest version
					if (versionList != null && versionList.size() > 0) {
						versionId = versionList.get(0).getId();
					}
					// With newInstallVersionOnly set, a null version list gives null, while an
					// empty list gives a Version built from an empty id.
					if (versionList == null || versionId == null) {
						if (newInstallVersionOnly) {
							return null;
						}
					}
					if (newInstallVersionOnly) {
						return new Version(versionId);
					}
					String patchVersionId = "";
					// Get only latest patch version. assumption is first element is latest patch version
					if (patchVersionList != null && patchVersionList.size() > 0) {
						patchVersionId = patchVersionList.get(0).getId();
					}
					// Otherwise the latest base version and the latest patch version are combined.
					// An empty id on either side means the other one is returned, and both empty
					// gives null.
					if (versionId.equals("") && patchVersionId.equals("")) {
						return null;
					} else if (patchVersionId.equals("")) {
						return new Version(versionId);
					} else if (versionId.equals("")) {
						return new Version(patchVersionId);
					} else {
						int returnVal = getMaxVersion(new Version(versionId),
								new Version(patchVersionId));
						if (returnVal >= 0) {
							return new Version(versionId);

						} else {
							return new Version(patchVersionId);
						}

					}
				}
			}
		}
		return null;
	}

	@Override
	public int getMaxVersion(Version version1, Version version2) {
		return version1.compareTo(version2);
	}

	@Override
	public List<String> getRequiredVersionsList(Pack pack,
			Version patchVersion) {
		List<PatchVersion> patchVersionList = pack.getPatchversion();
		int index = -1;
		// Matches the Version against the PatchVersion entries through equals, and returns null
		// when it is not listed.
		if ((index = patchVersionList.indexOf(patchVersion)) > -1) {
			PatchVersion pv = patchVersionList.get(index);
			return pv.getRequiredVersion();
		}
		return null;
	}

	@Override
	public boolean versionExists(String packId, Version version) {
		List<Pack> packList = getInstalledPacks();
		if (packList != null && packList.size() != 0) {
			for (Pack pack : packList) {
				// Searches both the base and the patch version lists of each pack that has the id.
				if (packId.equals(pack.getId())) {
					if (pack.getVersion() != null) {
						if (pack.getVersion().contains(version)) {
							return true;
						}
					}
					if (pack.getPatchversion() != null) {
						if (pack.getPatchversion().contains(version)) {
							return true;
						}
					}
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public List<Version> getPackVersions(String packID) {
		List<Pack> packList = jaltatiaInstallInventory.getPack();
		// Always returns a list, which is empty for an unknown pack, with base versions first and
		// patch versions after.
		List<Version> versionList = new ArrayList<Version>();
		if (packList != null) {
			for (Pack pack : packList) {
				if (pack.getId().equals(packID)) {
					if (pack.getVersion() != null) {
						versionList.addAll(pack.getVersion());
					}
					if (pack.getPatchversion() != null && pack.getPatchversion().size() > 0) {
						versionList.addAll(pack.getPatchversion());
					}
				}
			}
		}
		return versionList;
	}

	@Override
	public Version getRollbackVersion(String packId) {
		List<Pack> allPacks = jaltatiaInstallInventory.packs;
		if (allPacks != null && allPacks.size() != 0) {
			for (Pack pack : allPacks) {
				if (pack.getId().equals(packId)) {
					List<Version> versionList = pack.getVersion();
					List<PatchVersion> patchVersionList = pack.getPatchversion();
					if (versionList == null || versionList.size() == 0) {
						return null;
					} else if (versionList.size() == 1
							&& (patchVersionList == null || patchVersionList
									.size() == 0)) {
						return null;
					} else {
						return getLastInstalledVersion(packId,false);
					}
				}
			}
			return null;
		}
		return null;
	}

	@Override
	public String getInstallType(String version) {
		Version versionObj = new Version(version);
		// Normalizes the string through Version and splits it on dots. The loop below reads
		// indexes 3 down to 0, so it needs at least four parts.
		version = versionObj.toString();
		String[] versionArr = version.split("\\.");
		int i = 0;
		for (i = 3; i > -1; i--) {
			if (versionArr[i].equals("0")) {
				continue;
			} else {
				break;
			}
		}

		switch (i) {
		case 0:
			return "new";
		case 1:
			return "upgrade";
		case 2:
			return "update";
		case 3:
			return "patch";
		default: return "new";
		}
	}

	@Override
	public String getPackName(String packID) {
		// Returns null for an unknown id or when there is no pack list.
		if(jaltatiaInstallInventory.packs != null){
			for (Pack pack : jaltatiaInstallInventory.packs) {
				if(pack.getId().equals(packID)){
					return pack.getName();
				}
			}
		}
		return null;
	}

	@Override
	public TargetMachineDetails getTargetMachineDetails() {
		return jaltatiaInstallInventory.getTargetMachineDetails();
	}

}
