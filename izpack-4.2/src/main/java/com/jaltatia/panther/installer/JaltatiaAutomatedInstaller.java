package com.jaltatia.panther.installer;

import com.jaltatia.panther.factory.InstallJaltatiaFactory;
import com.jaltatia.panther.factory.UninstallJaltatiaFactory;
import com.jaltatia.panther.framework.puur.ConfigParamFileHandler;
import com.jaltatia.panther.framework.puur.RestoreUtil;
import com.jaltatia.panther.util.JaltatiaBaseUtil;
import com.izforge.izpack.Panel;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.AutomatedInstaller;
import com.izforge.izpack.installer.UninstallData;
import com.izforge.izpack.util.Debug;
import com.izforge.izpack.util.OsConstraint;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.n3.nanoxml.XMLElement;

/**
 * The unattended install: IzPack's automated installer, run through the installer's own steps.
 * The panels' data comes from the response file through each panel's
 * com.jaltatia.panther.panels.Av&lt;Panel&gt;AutomationHelper, so no automated-install XML file is read.
 */
public class JaltatiaAutomatedInstaller extends AutomatedInstaller {

	/**
	 * Loads the install data from the installer jar.
	 */
	public JaltatiaAutomatedInstaller() throws Exception {
		super("");
	}

	/**
	 * One element per panel, named after the panel's class and carrying its id, in the panels' order.
	 */
	@Override
	public XMLElement getXMLData(File input) {
		XMLElement root = new XMLElement("AutomatedInstallation");
		root.setAttribute("langpack", "eng");
		for (Object panel : AutomatedInstallData.getInstance().panelsOrder) {
			// One child per panel in panelsOrder, skipped panels included, because install() picks
			// a panel's child by the panel's index.
			XMLElement element = new XMLElement(((Panel) panel).className);
			if (((Panel) panel).getPanelid() != null) {
				// the helpers find a panel's spec (userInputSpec.xml) by its id
				element.setAttribute("id", ((Panel) panel).getPanelid());
			}
			root.addChild(element);
		}
		return root;
	}

	/**
	 * Runs the install and returns its status ("success", "warning" or "error").
	 */
	public String install() throws Exception {
		AutomatedInstallData idata = AutomatedInstallData.getInstance();
		JaltatiaInstallData panther = JaltatiaInstaller.panther;
		if (!checkInstallerRequirements(idata)) {
			panther.setInstallStatus(JaltatiaInstallConstants.INSTALL_ERROR);
			return panther.getInstallStatus();
		}
		usePacksWithVersion(idata);
		idata.setVariable(JaltatiaInstallConstants.INSTALLER_MODE, JaltatiaInstallConstants.INSTALL);
		if (panther.getResFileLoc() != null) {
			JaltatiaBaseUtil.loadVariablesFromConfigFile(idata, panther.getResFileLoc());
		}
		// the earlier run's answers (installdata/.confParam) fill what this installer and the
		// response file leave unset
		Properties given = (Properties) idata.getVariables().clone();
		try {
			ConfigParamFileHandler.loadConfigParamFile(idata);
		} catch (Exception e) {
			// A failed load is only logged, and the install goes on with the given values.
			Debug.error("Loading of config param file failed - " + e.toString());
		}
		// Putting the snapshot back makes any value set before the load win over its .confParam
		// value. Keys found only in .confParam stay.
		idata.getVariables().putAll(given);
		JaltatiaInstallerBase.resolveLocale(idata);
		JaltatiaInstallerBase.setSpecialInstallVariables(idata);
		beforeInstallation(idata);
		// what a rollback puts back as it was (null: absent): the lock, the inventory and its backup,
		// and what the install writes besides the packs' files
		Map<File, byte[]> found = new HashMap<File, byte[]>();
		for (String name : new String[] { "lock", ".installationinformation", "installdata/inventory.xml",
				"installdata/inventory.xml.bak", "installdata/.confParam", "installdata/versionInfo.sh",
				"Uninstaller/uninstaller.jar", "Uninstaller/runUninstaller.sh", "Uninstaller/autoUninstall.properties" }) {
			File file = new File(idata.getInstallPath(), name);
			// Null marks a file that was absent, and the rollback deletes it.
			found.put(file, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
		}
		JaltatiaBaseUtil.initJaltatiaBase(idata, true);
		createLockFile(idata);

		System.out.println("[ Starting automated installation ]");
		List panels = idata.panelsOrder;
		for (int i = 0; i < panels.size(); i++) {
			Panel panel = (Panel) panels.get(i);
			// A skipped panel counts as neither success nor failure, and curPanelNumber keeps its
			// last value.
			if ((panel.hasCondition() && !idata.getRules().isConditionTrue(panel.getCondition(), idata.getVariables()))
					|| !OsConstraint.oneMatchesCurrentSystem(panel.osConstraints)) {
				continue;
			}
			JaltatiaPanelAutomation helper = helperFor(panel);
			if (helper == null) {
				continue;
			}
			idata.curPanelNumber = i;
			helper.setVariables(idata);
			boolean valid = helper.runAutomated(idata, idata.xmlData.getChildAtIndex(i))
					&& helper.isValidated(idata);
			// The post-panel action runs only for a panel whose own run and validation passed.
			if (valid && !helper.isPanelValidated(idata, panel)) {
				// a post-panel action that fails is a failed prerequisite
				panther.setPreInstallStatus(JaltatiaInstallConstants.INSTALL_ERROR);
			}
			// When the failure is ignored, the status is reset to "success" so the next panel does
			// not count it again.
			if (JaltatiaInstallConstants.INSTALL_ERROR.equals(panther.getPreInstallStatus())) {
				if (JaltatiaInstallConstants.INSTALL_ABORT.equals(panther.getPrerequisiteIgnorer())) {
					valid = false;
				} else {
					Debug.log("Prerequisite failure ignored at panel " + panel.className);
					JaltatiaInstallData.install_warnings_count++;
					panther.setPreInstallStatus("success");
				}
			}
			if (!valid) {
				Debug.error("Automated installation failed at panel " + panel.className);
				JaltatiaInstallData.install_faliure_count++;
				panther.setInstallStatus(JaltatiaInstallConstants.INSTALL_ERROR);
				if (panther.getRollBackOnFaliure()) {
					rollBack(found);
				}
				// Later panels never run. Files are rolled back only when rollback on failure is
				// set.
				break;
			}
			JaltatiaInstallData.install_success_count++;
		}
		JaltatiaInstallerBase.closeLockStream();
		if (!JaltatiaInstallConstants.INSTALL_ERROR.equals(panther.getInstallStatus())) {
			writeUninstallData();
			IResponseFileHandler handler = new InstallJaltatiaFactory().getResponseFileHandler(idata);
			handler.writeOutputResponseFile(idata);
			handler.compareInputOutputResponseFile();
			System.out.println("[ Automated installation done ]");
		} else {
			// Each branch calls finalActions once: compareInputOutputResponseFile calls it on the
			// success path.
			JaltatiaHomeKeeper.finalActions(idata);
			System.out.println("[ Automated installation FAILED! ]");
		}
		return panther.getInstallStatus();
	}

	/**
	 * Runs the uninstall (-u true) and returns its status: the uninstaller wrapper's panels through
	 * their automation helpers, on the installation that holds the wrapper.
	 */
	public String uninstall() throws Exception {
		AutomatedInstallData idata = AutomatedInstallData.getInstance();
		JaltatiaInstallData panther = JaltatiaInstaller.panther;
		prepareUninstall(idata);
		System.out.println("[ Starting automated uninstallation ]");
		for (Object panel : idata.panelsOrder) {
			JaltatiaPanelAutomation helper = helperFor((Panel) panel);
			// Uninstall runs every panel with no XML and no condition or OS check. It stops at the
			// first failure, yet still writes the response file.
			if (helper != null && !(helper.runAutomated(idata, null) && helper.isValidated(idata))) {
				panther.setInstallStatus(JaltatiaInstallConstants.INSTALL_ERROR);
				break;
			}
		}
		if (panther.getOutputUninstallResponseFile() != null) {
			IResponseFileHandler handler = new UninstallJaltatiaFactory().getResponseFileHandler(idata);
			handler.writeOutputResponseFile(idata);
			handler.compareInputOutputResponseFile();
		} else {
			JaltatiaHomeKeeper.finalActions(idata);
		}
		System.out.println(JaltatiaInstallConstants.INSTALL_ERROR.equals(panther.getInstallStatus())
				? "[ Automated uninstallation FAILED! ]" : "[ Automated uninstallation done ]");
		return panther.getInstallStatus();
	}

	/**
	 * Sets up an uninstall: the install path is the folder that holds the wrapper's folder
	 * (&lt;install path&gt;/Uninstaller/uninstaller.jar), the variables come from the install's
	 * installdata/.confParam and then the response file.
	 */
	static void prepareUninstall(AutomatedInstallData idata) throws Exception {
		File wrapper = new File(JaltatiaInstaller.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// For example, /opt/app/Uninstaller/uninstaller.jar gives /opt/app.
		idata.setInstallPath(wrapper.getAbsoluteFile().getParentFile().getParent());
		// The response file is read after .confParam.
		ConfigParamFileHandler.loadConfigParamFile(idata);
		if (JaltatiaInstaller.panther.getResFileLoc() != null) {
			JaltatiaBaseUtil.loadVariablesFromConfigFile(idata, JaltatiaInstaller.panther.getResFileLoc());
		}
		idata.setVariable(JaltatiaInstallConstants.INSTALLER_MODE, JaltatiaInstallConstants.UNINSTALL);
		JaltatiaInstallerBase.resolveLocale(idata);
		JaltatiaInstallerBase.setSpecialInstallVariables(idata);
		JaltatiaBaseUtil.checkLockFile(idata);
	}

	/**
	 * Makes the lock file in the install path; a run that ends before it installed a file, also
	 * where a helper ends the JVM, leaves no lock of its own.
	 */
	static void createLockFile(AutomatedInstallData idata) {
		File lock = new File(idata.getInstallPath(), "lock");
		JaltatiaInstallerBase.createLockFile(idata.getInstallPath());
		// At JVM exit the lock is removed only if no file was recorded as installed.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			if (UninstallData.getInstance().getInstalledFilesList().isEmpty())
				lock.delete();
		}));
	}

	/**
	 * Removes the files that this run installed, the last first, puts back the installed files that
	 * an update, upgrade or patch replaced (its backup.zip, whose emptied folder goes too) and the
	 * files found before the run.
	 */
	private static void rollBack(Map<File, byte[]> found) throws Exception {
		List<String> files = UninstallData.getInstance().getInstalledFilesList();
		// Deleting from the last entry back removes a folder's contents before the folder, since
		// File.delete fails on a non-empty folder.
		for (int i = files.size() - 1; i >= 0; i--) {
			new File(files.get(i)).delete();
		}
		for (Object pack : AutomatedInstallData.getInstance().selectedPacks) {
			RestoreUtil.restore(Collections.singletonList((Pack) pack), null);
			new File(JaltatiaInstallerBase.generatePackMetadataPath(((Pack) pack).id, ((Pack) pack).getVersion(), null)).delete();
		}
		// Files found before the run are written back last, so one the run also installed gets its
		// old content back.
		for (Map.Entry<File, byte[]> file : found.entrySet()) {
			if (file.getValue() == null)
				file.getKey().delete();
			else
				Files.write(file.getKey().toPath(), file.getValue());
		}
		System.out.println("Installation" + JaltatiaInstallConstants.INSTALL_ROLLBACK);
	}

	/**
	 * Calls beforeInstallation(AutomatedInstallData) on each installer listener that has it.
	 */
	static void beforeInstallation(AutomatedInstallData idata) throws Exception {
		for (Object listener : idata.customData.get("/installerListeners")) {
			try {
				// Found by reflection because listener types need not declare this hook. An
				// exception thrown by the hook arrives wrapped in InvocationTargetException and
				// propagates.
				Method hook = listener.getClass().getMethod("beforeInstallation", AutomatedInstallData.class);
				hook.invoke(listener, idata);
			} catch (NoSuchMethodException e) {
				// a stock listener has no such hook
			}
		}
	}

	/**
	 * Replaces the compiled packs by copies that carry their version, in every pack list.
	 */
	static void usePacksWithVersion(AutomatedInstallData idata) {
		// Lookup is by identity, so each list element is replaced by the copy made from that very
		// object.
		Map<Object, Pack> copies = new IdentityHashMap<Object, Pack>();
		for (com.izforge.izpack.Pack p : idata.allPacks) {
			// The version is read from variables named after the pack id; pack "core" reads
			// core_VERSION and core_REQUIRED_VERSIONS. Only variables set before this call count,
			// and the response file is loaded after it.
			copies.put(p, new Pack(p, idata.getVariable(p.id + "_VERSION"),
					idata.getVariable(p.id + "_REQUIRED_VERSIONS")));
		}
		for (List list : new List[] { idata.allPacks, idata.availablePacks, idata.selectedPacks }) {
			for (int i = 0; i < list.size(); i++) {
				list.set(i, copies.get(list.get(i)));
			}
		}
	}

	/**
	 * The automation helper of a panel, or null when it has none.
	 */
	private static JaltatiaPanelAutomation helperFor(Panel panel) {
		String name = "com.jaltatia.panther.panels.Av"
				+ panel.className.substring(panel.className.lastIndexOf(".") + 1) + "AutomationHelper";
		try {
			// Any failure, whether a missing class, no default constructor or a wrong type, gives
			// null. Each call makes a new instance.
			return (JaltatiaPanelAutomation) Class.forName(name).newInstance();
		} catch (Exception e) {
			Debug.trace("No automation helper: " + name);
			return null;
		}
	}

	/**
	 * IzPack's own writing of the uninstall data (the uninstaller jar's file list and actions).
	 */
	private void writeUninstallData() throws Exception {
		// The method is private in AutomatedInstaller, so it is looked up on that class and opened
		// by reflection.
		Method write = AutomatedInstaller.class.getDeclaredMethod("writeUninstallData");
		write.setAccessible(true);
		write.invoke(this);
	}
}
