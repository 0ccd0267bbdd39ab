package com.jaltatia.panther.installer;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.GUIInstaller;
import com.izforge.izpack.installer.LogFileMover;
import com.izforge.izpack.util.CleanupClient;
import com.izforge.izpack.util.Housekeeper;

/**
 * The GUI uninstall (-u true -m gui): IzPack's installer frame on the uninstaller wrapper's
 * panels, once the uninstall is set up as for an unattended one.
 */
public class JaltatiaUninstallerGUI extends GUIInstaller implements CleanupClient {

	public JaltatiaUninstallerGUI() throws Exception {
		super();
	}

	/**
	 * Runs after IzPack has loaded the install data and before it builds the frame.
	 */
	@Override
	protected void loadLookAndFeel() throws Exception {
		// The uninstall is prepared before the superclass call, so the frame that follows sees the
		// prepared install data.
		JaltatiaAutomatedInstaller.prepareUninstall(AutomatedInstallData.getInstance());
		// Registering lets the housekeeper call cleanUp when the run ends.
		Housekeeper.getInstance().registerForCleanup(this);
		super.loadLookAndFeel();
	}

	/**
	 * Called when the window ends the run: the log is moved as after an unattended uninstall.
	 */
	public void cleanUp() {
		LogFileMover.moveLogFile();
	}
}
