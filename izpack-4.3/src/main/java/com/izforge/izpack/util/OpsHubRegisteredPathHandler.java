/*
 * Panel action that, on Windows, pre-fills the install path with a path saved by an earlier
 * registration that was never completed. The lookup runs only when the installation selection is
 * 0. It migrates old registry nodes with updateRegistryIfRequired, orders the registration nodes
 * by numeric suffix with the highest first, and takes the RegisteredPath of the first node not
 * flagged registered. On other systems the install path is left unchanged.
 */
package com.izforge.izpack.util;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.PanelAction;
import com.izforge.izpack.installer.PanelActionConfiguration;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.lang3.SystemUtils;

public class OpsHubRegisteredPathHandler implements PanelAction {
	private OpsHubLogger logger;

	@Override
	public void executeAction(AutomatedInstallData idata, AbstractUIHandler handler) {
		try {
			// Before the target panel has been validated nothing is selected yet: a fresh installation.
			String selectionValue = idata.getVariable("installationSelection");
			// Surrounding whitespace is trimmed before parsing.
			Integer selection = Integer.valueOf(selectionValue == null ? "0" : selectionValue.trim());
			logger = OpsHubLogger.getLogger(idata.getInstallPath());
			OpsHubLogger.addLog(logger, "Starting action for registered path - OpsHubRegisteredPathHandler");
			if (selection == 0) {
				setInstallationPathFromPastSystemPreference(idata);
			}

			OpsHubLogger.addLog(logger, "Finishing action for registered path - OpsHubRegisteredPathHandler");
		} catch (BackingStoreException e) {
			OpsHubLogger.addLog(logger, "Error occurred while reading registered paths", e);
		}
	}

	private void setInstallationPathFromPastSystemPreference(AutomatedInstallData idata) throws BackingStoreException {
		if (SystemUtils.IS_OS_WINDOWS) {
			OpsHubLogger.addLog(logger, "Updating last registered path if exists", null);
			OpsHubEncryptionUtil.updateRegistryIfRequired();
			Preferences preferences = OpsHubEncryptionUtil.getRootPrefrence();
			List<String> children = Arrays.asList(preferences.childrenNames());
			// Sorts in descending order of suffix, for example _3, _2, _1, so the newest node is
			// tried first; names without a number count as 0 and come last.
			children.sort(new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					return OpsHubEncryptionUtil.getIndexFromRegistryName(o2)
							.compareTo(OpsHubEncryptionUtil.getIndexFromRegistryName(o1));
				}
			});
			for (String keyName : children) {
				// Registered nodes are skipped, so only a path from an unfinished registration is
				// offered.
				if (!OpsHubEncryptionUtil.isUserRegisteredOnPreference(keyName)) {
					String registeredPath = preferences.node(keyName).get("RegisteredPath",
							null);
					if (registeredPath != null) {
						OpsHubLogger.addLog(logger, "Registered path found - " + registeredPath, null);
						idata.setInstallPath(registeredPath);
						break;
					}
				}
			}
		}

	}

	/**
	 * This action needs no configuration.
	 */
	@Override
	public void initialize(PanelActionConfiguration configuration) {

	}

}
