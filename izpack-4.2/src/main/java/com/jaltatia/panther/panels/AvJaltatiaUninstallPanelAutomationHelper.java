/*
 * Uninstalls the selected packs in automated mode by running each pack version's uninstaller.jar.
 * Once the inventory lists no installed pack, it also deletes the shared metadata folders and
 * install-information files. runAutomated reads the mode from the Uninstall variable and runs
 * runUninstaller on the Swing event thread, waiting for it to end. In rollback mode only the
 * selected version's jar runs; otherwise every non-patch version in the inventory does. The helper
 * passes itself to JaltatiaInstallerBase.runUninstaller as progress handler, whose callbacks do
 * nothing, and uninstallFailed collects failures across packs for the return value.
 */
package com.jaltatia.panther.panels;

import com.jaltatia.panther.installer.JaltatiaInstallerBase;
import com.jaltatia.panther.installer.JaltatiaPanelAutomation;
import com.jaltatia.panther.inventory.IInventoryUtil;
import com.jaltatia.panther.inventory.InventoryUtil;
import com.jaltatia.panther.inventory.beans.Version;
import com.jaltatia.panther.installer.Pack;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.Debug;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.SwingUtilities;

import net.n3.nanoxml.XMLElement;

public class AvJaltatiaUninstallPanelAutomationHelper extends
		JaltatiaPanelAutomation implements AbstractUIProgressHandler {
	public AutomatedInstallData idata = null;
	private boolean rollback = false;
	private String packUninstallerURL = null;
	/**
	 * Set when a pack version is not uninstalled; the uninstall then ends in error.
	 */
	private boolean uninstallFailed = false;

	@Override
	public boolean runAutomated(AutomatedInstallData installData,
			XMLElement panelRoot) {
		idata = installData;
		// Only the exact value "rollback" selects rollback; null or any other value means a full
		// uninstall.
		rollback = "rollback".equals(idata
				.getVariable("Uninstall")) ? true : false;
		try {
			// The uninstall runs on the Swing event thread and blocks until it finishes; a pack
			// version that is not uninstalled makes this return false.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					runUninstaller();
				}
			});

		} catch (Exception e) {
			// An exception from invokeAndWait, including one thrown inside runUninstaller, is only
			// logged; the result then reflects just the failures recorded before it.
			Debug.error(e.getMessage());
			e.printStackTrace();
		}
		return !uninstallFailed;
	}

	public void runUninstaller() {

		IInventoryUtil inventoryUtil = InventoryUtil.getInventory();
		List<Pack> packs = (ArrayList) idata.selectedPacks;
		Pack packObj = null;

		for (Pack selectedPack : packs) {
			String filePath = null;
			// Maps a copy of the pack, carrying each version to be removed, to that version's
			// uninstaller.jar path.
			Map<Pack, String> uninstallers = new HashMap<Pack, String>();
			// set when a version of this pack is not uninstalled: its metadata stays
			boolean failed = false;

			// Populate uninstallers and packObj
			filePath = JaltatiaInstallerBase.generatePackMetadataPath(selectedPack.id,
					selectedPack.getVersion(), null);
			// A fresh Pack built from the selected one; the clones made from it below each get
			// their version set, so the selected pack's own version is never changed.
			packObj = new Pack(selectedPack.name, selectedPack.id, selectedPack.getVersion(),
					selectedPack.description, selectedPack.osConstraints, selectedPack.dependencies,
					selectedPack.required, selectedPack.preselected, selectedPack.loose, null,
					selectedPack.uninstall);

			if (rollback) {
				filePath += File.separator + "uninstaller.jar";
				uninstallers.put(packObj, filePath);
			} else {
				int versionCount = 0;
				for (Version version : inventoryUtil
						.getPackVersions(selectedPack.id)) {
					// "PATCH".toLowerCase() is "patch", and versions of that install type get no
					// uninstaller run; for example, versions 1.0, 2.0 and patch 2.0.1 give two
					// runs.
					if (!("PATCH".toLowerCase()
							.equals(inventoryUtil
									.getInstallType(version.toString())))) {
						versionCount++;
						filePath = JaltatiaInstallerBase.generatePackMetadataPath(
								selectedPack.id, version.toString(), null);
						filePath += File.separator + "uninstaller.jar";
						try {
							// Each version needs its own key object, because setting the version
							// on one shared object would leave a single map entry, keyed by the
							// last version.
							packObj = (Pack) packObj.clone();
							packObj.setVersion(version.toString());
						} catch (CloneNotSupportedException cloneException) {
						}
						uninstallers.put(packObj, filePath);
					}
				}
			}

			// Iterates in HashMap order, so versions are uninstalled in no fixed order.
			for (Pack currPack : uninstallers.keySet()) {
				File uninstallerFile = new File(uninstallers.get(currPack));

				// A missing jar leaves this version installed; the other versions and packs go on.
				if (!uninstallerFile.exists()) {
					Debug.error("Uninstaller JAR not found.");
					failed = true;
					continue;
				}

				try {
					// Holds the jar path of the run in progress, which getPackUninstallerURL
					// returns.
					packUninstallerURL = uninstallerFile.getAbsolutePath();
					JaltatiaInstallerBase.runUninstaller(currPack, uninstallerFile, this, rollback);
					// The version's metadata directory is removed once its uninstaller has run;
					// a failed run keeps it.
					FileUtils.deleteQuietly(uninstallerFile.getParentFile());
				} catch (Exception ce) {
					Debug.error(ce);
					ce.printStackTrace();
					failed = true;
				}
			}
			// After a whole pack is uninstalled, its folder (with its patches' folders) goes too.
			if (!rollback && !failed) {
				FileUtils.deleteQuietly(new File(idata.getInstallPath() + File.separator
						+ "Uninstaller" + File.separator + selectedPack.id));
			}
			// One failed pack marks the whole uninstall as failed, while later packs are still
			// processed.
			uninstallFailed |= failed;
		}

		// The shared cleanup happens only when the inventory reports zero installed packs; a null
		// list skips it.
		if ((inventoryUtil.getInstalledPacks() != null && inventoryUtil
				.getInstalledPacks().size() == 0)) {
			// check if all the packs are uninstalled
			FileUtils.deleteQuietly(new File(inventoryUtil.getInstallPath() + File.separator
					+ "installdata"));
			FileUtils.deleteQuietly(new File(inventoryUtil.getInstallPath() + File.separator
					+ "Uninstaller"));

			// Matches top-level files whose names contain .installationinformation, .txt or
			// .properties anywhere, so notes.txt.bak also matches. listFiles returns null when the
			// path is not a readable directory.
			File[] infoFiles = new File(inventoryUtil.getInstallPath())
					.listFiles(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							return (name != null)
									&& (name
											.contains(".installationinformation")
											|| name.contains(".txt") || name
											.contains(".properties"));
						}
					});

			if (infoFiles != null) {
				int size = infoFiles.length;
				for (int i = 0; i < size; i++)
					infoFiles[i].delete();
			}
		}
		this.stopAction();
	}

	
	/**
	 * Adds url to the system class loader's search path by calling URLClassLoader's protected
	 * addURL through reflection. It returns early when a URL with the same text, ignoring case, is
	 * already there. It needs the system class loader to be a URLClassLoader, and a reflective
	 * failure is logged and rethrown as IOException.
	 */
	public void addURL(URL url) throws IOException {
		URLClassLoader urlClassLoader = (URLClassLoader) ClassLoader
				.getSystemClassLoader();
		URL[] urls = urlClassLoader.getURLs();

		for (int i = 0; i < urls.length; i++) {
			if (urls[i].toString().equalsIgnoreCase(url.toString())) {
				Debug.log("URL " + url + " is already in the CLASSPATH");
				return;
			}
		}
		Class<URLClassLoader> urlClazz = URLClassLoader.class;
		Method method;

		try {
			method = urlClazz.getDeclaredMethod("addURL", new Class[] { URL.class });
			method.setAccessible(true);
			method.invoke(urlClassLoader, new Object[] { url });

		} catch (Throwable t) {
			Debug.error(t.getMessage());
			throw new IOException("Error, could not add URL to system classloader");
		}
	}

	/**
	 * Writes the uninstall mode (rollback or normal uninstall) into the
	 * properties
	 */
	@Override
	public void generatePropertyFile(Properties p, AutomatedInstallData idata)
			throws Exception {
		// Any value other than "rollback", including none, is written as "uninstall".
		p.put("Uninstall",
				("rollback".equals(idata
						.getVariable("Uninstall"))) ? "rollback"
						: "uninstall");
	}

	public void nextStep(String step_name, int step_no, int no_of_sub_steps) {
	}

	public void progress(int substep_no, String message) {
		return;
	}

	public void setSubStepNo(int no_of_sub_steps) {
	}

	public void startAction(String name, int no_of_steps) {
	}

	public void stopAction() {
	}

	/*
	 * Methods are implemented only because the interface requires them
	 */
	public int askQuestion(String title, String question, int choices) {
		return 0;
	}

	public int askQuestion(String title, String question, int choices,
			int default_choice) {
		return 0;
	}

	public void emitError(String title, String message) {
	}

	public void emitNotification(String message) {
	}

	public boolean emitWarning(String title, String message) {
		return false;
	}

	/**
	 * @return Returns the packUninstallerURL.
	 */
	public String getPackUninstallerURL() {
		return packUninstallerURL;
	}

	public InstallerFrame getParentFrame() {
		return null;
	}

}
