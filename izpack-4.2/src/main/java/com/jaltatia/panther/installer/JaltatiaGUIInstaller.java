package com.jaltatia.panther.installer;

import com.jaltatia.panther.factory.InstallJaltatiaFactory;
import com.jaltatia.panther.util.JaltatiaBaseUtil;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.GUIInstaller;
import com.izforge.izpack.installer.LogFileMover;
import com.izforge.izpack.util.CleanupClient;
import com.izforge.izpack.util.Debug;
import com.izforge.izpack.util.Housekeeper;

/**
 * The GUI install: IzPack's installer window, prepared by the installer's own steps before it
 * shows (the panels show the response file's values), and ended by them when the window closes.
 * Each panel's post-panel action runs as the panel's validator when Next is pressed.
 */
public class JaltatiaGUIInstaller extends GUIInstaller implements CleanupClient {

	/**
	 * Loads the install data and the language, then shows the window.
	 */
	public JaltatiaGUIInstaller() throws Exception {
		super();
	}

	/**
	 * Called by IzPack once the install data and the language are loaded, before the window is
	 * built.
	 */
	@Override
	protected void addCustomLangpack(AutomatedInstallData idata) {
		super.addCustomLangpack(idata);
		// This is static data created by the JaltatiaInstaller constructor, so this window must be
		// built after it or the field is null.
		JaltatiaInstallData panther = JaltatiaInstaller.panther;
		try {
			JaltatiaAutomatedInstaller.usePacksWithVersion(idata);
			idata.setVariable(JaltatiaInstallConstants.INSTALLER_MODE, JaltatiaInstallConstants.INSTALL);
			// Null when the gui mode was started without -i. A missing file already ended the run
			// during argument checks.
			if (panther.getResFileLoc() != null) {
				JaltatiaBaseUtil.loadVariablesFromConfigFile(idata, panther.getResFileLoc());
			}
			JaltatiaAutomatedInstaller.beforeInstallation(idata);
			JaltatiaBaseUtil.initJaltatiaBase(idata, true);
			JaltatiaAutomatedInstaller.createLockFile(idata);
			// after initJaltatiaBase, which selects the preselected packs in GUI mode, so that the
			// panels show the response file's values (the packs too)
			new JaltatiaInstallerBase().setPanelVariables(idata);
		} catch (Exception e) {
			// This method declares no checked exception, so any failure in the steps above is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
		// Registered last, so cleanUp is registered only when every step above succeeded.
		Housekeeper.getInstance().registerForCleanup(this);
	}

	/**
	 * Called when the window ends the run: the output response file after a completed install,
	 * the summary, and the log moved to the install path.
	 */
	public void cleanUp() {
		AutomatedInstallData idata = AutomatedInstallData.getInstance();
		// Closed before the try, so the lock is released whatever happens below.
		JaltatiaInstallerBase.closeLockStream();
		try {
			// InstallPanel sets canClose when the install ends, and installSuccess false on an error
			if (idata.canClose && idata.installSuccess) {
				IResponseFileHandler handler = new InstallJaltatiaFactory().getResponseFileHandler(idata);
				handler.writeOutputResponseFile(idata);
				handler.compareInputOutputResponseFile();
			} else {
				// Only this path marks the run as an error and prints the summary.
				JaltatiaInstaller.panther.setInstallStatus(JaltatiaInstallConstants.INSTALL_ERROR);
				JaltatiaHomeKeeper.finalActions(idata);
			}
		} catch (Exception e) {
			// Errors are only logged, so the log file is still moved below.
			Debug.error(e);
		}
		LogFileMover.moveLogFile();
	}
}
