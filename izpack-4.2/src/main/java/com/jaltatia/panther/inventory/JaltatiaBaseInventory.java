package com.jaltatia.panther.inventory;

import com.coi.tools.os.izpack.Registry;
import com.coi.tools.os.win.NativeLibException;
import com.coi.tools.os.win.RegDataContainer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class will provide methods to store/retrieve/remove the
 * JaltatiaBaseInventory which is kept in a text file under /etc for UNIX and in
 * registry for WINDOWS.
 */
public class JaltatiaBaseInventory {
	/**
	 * Keeps the list of Jaltatia base directories in memory and stores the full list back after each
	 * change.
	 */
	private static final String MS_WIN_AIF_JALTATIA_BASE_REG_VAL = "JaltatiaBase";
	private static final String MS_WIN_AIF_REG_KEY = "SOFTWARE\\Avaya\\AIF";
	private static final String UNIX_FILE_LOCATION = "/etc/jaltatia-base.loc";

	private List<String> jaltatiaBases;
	private Os os;
	private Registry registry;

	/**
	 * The enum representing the operating system, used as input for
	 * constructor.
	 * 
	 */
	public enum Os {

		/**
		 * The string form is what toString returns.
		 */
		WINDOWS("Windows"), UNIX("Unix");

		private String os;

		private Os(String os) {
			this.os = os;
		}

		public String toString() {
			return os;
		}
	};

	/**
	 * The exception thrown by the JaltatiaBaseInventory.
	 */
	public class JaltatiaBaseInventoryException extends Exception {

		public JaltatiaBaseInventoryException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Instantiates a JaltatiaBaseInventory and loads the values from corresponding
	 * location. registry in case of WINDOWS and /etc/jaltatia-base.loc in case of
	 * a UNIX system.
	 * 
	 * @param os
	 *            the os name
	 * @throws JaltatiaBaseInventoryException
	 *             when os value is unsupported or when an error occurs while
	 *             retrieving from a corresponding store.
	 */
	public JaltatiaBaseInventory(Os os) throws JaltatiaBaseInventoryException {
		// Loading happens in the constructor, so a missing store is created here. For Unix, the
		// file must also be writable even for reads.
		if (os == null) {
			throw new NullPointerException("Os enum is null.");
		}

		jaltatiaBases = new ArrayList<String>();
		this.os = os;

		if (os == Os.WINDOWS) {
			try {
				loadWindows();
			} catch (Exception e) {
				String error = "Error while fetching details from registry.";
				throw new JaltatiaBaseInventoryException(error, e);
			}
		} else if (os == Os.UNIX) {
			try {
				loadUnix();
			} catch (IOException e) {
				String error = "Error while fetching details from :"
						+ UNIX_FILE_LOCATION;
				throw new JaltatiaBaseInventoryException(error, e);
			}

		} else {
			String error = "Unsupported Operating System.";
			throw new JaltatiaBaseInventoryException(error, null);
		}
	}

	/**
	 * Adds new jaltatia base.
	 * 
	 * @param jaltatiaBase
	 *            the new jaltatia base
	 */
	private void add(String jaltatiaBase) {
		// Entries are stored trimmed. Blank or duplicate entries are dropped, and the duplicate
		// check is case sensitive.
		if (jaltatiaBase == null || jaltatiaBase.trim().length() <= 0) {
			return;
		}

		if (!jaltatiaBases.contains(jaltatiaBase.trim())) {
			jaltatiaBases.add(jaltatiaBase.trim());
		}
	}

	/**
	 * Removes a jaltatia base.
	 * 
	 * @param jaltatiaBase
	 *            the jaltatia base.
	 */
	private void remove(String jaltatiaBase) {
		if (jaltatiaBase == null) {
			return;
		}

		// The argument is trimmed so that it matches the trimmed form stored by add. On Windows the
		// stored entry is matched ignoring case, as isJaltatiaBasePresent matches it.
		jaltatiaBase = jaltatiaBase.trim();
		if (os == Os.WINDOWS) {
			for (String stored : jaltatiaBases) {
				if (stored.toUpperCase().equals(jaltatiaBase.toUpperCase())) {
					jaltatiaBase = stored;
					break;
				}
			}
		}
		jaltatiaBases.remove(jaltatiaBase);
	}

	/**
	 * Gets an array of jaltatia bases.
	 * 
	 * @return the array of all the stored jaltatia bases.
	 */
	public String[] getJaltatiaBases() {
		// Returns a fresh array, so changes to it do not touch the stored list.
		return jaltatiaBases.toArray(new String[jaltatiaBases.size()]);
	}

	/**
	 * Updates the corresponding store.
	 * 
	 * @throws JaltatiaBaseInventoryException
	 *             if there is an error while storing the values to a store for
	 *             corresponding OS.
	 */
	private void update() throws JaltatiaBaseInventoryException {
		if (os == Os.WINDOWS) {
			try {
				updateWindows();
			} catch (NativeLibException e) {
				String error = "Error while storing details to registry.";
				throw new JaltatiaBaseInventoryException(error, e);
			}
		} else if (os == Os.UNIX) {
			try {
				updateUnix();
			} catch (IOException e) {
				String error = "Error while storing details to: "
						+ UNIX_FILE_LOCATION;
				throw new JaltatiaBaseInventoryException(error, e);
			}
		}
	}

	private void loadWindows() throws Exception {
		registry = new Registry();
		boolean keyExists = registry.keyExist(RegDataContainer.HKEY_LOCAL_MACHINE,
				MS_WIN_AIF_REG_KEY);
		if (!keyExists) {
			registry.createKey(RegDataContainer.HKEY_LOCAL_MACHINE,
					MS_WIN_AIF_REG_KEY);
		}

		RegDataContainer values = null;
		try {
			registry.setRoot(RegDataContainer.HKEY_LOCAL_MACHINE);
			values = registry.getValue(MS_WIN_AIF_REG_KEY, MS_WIN_AIF_JALTATIA_BASE_REG_VAL);
		} catch (NativeLibException e) {
			String libMessage = e.getLibMessage();
			// A missing value is reported through this library message. In that case an empty
			// multi-string value is created, and the in-memory list stays empty.
			if ("functionFailed.RegQueryValueEx".equals(libMessage)) {
				RegDataContainer data = new RegDataContainer(new String[0]);
				registry.setValue(RegDataContainer.HKEY_LOCAL_MACHINE,
						MS_WIN_AIF_REG_KEY, MS_WIN_AIF_JALTATIA_BASE_REG_VAL,
						data);
			} else {
				throw e;
			}
		}

		if (values != null) {
			String[] valuesAsString = values.getMultiStringData();
			for (String value : valuesAsString) {
				if (value == null || value.trim().length() <= 0) {
					continue;
				}

				// Values loaded from the registry are not deduplicated, unlike those added through
				// add.
				jaltatiaBases.add(value.trim());
			}
		}
	}

	private void loadUnix() throws IOException {
		File jaltatiaBaseFile = new File(UNIX_FILE_LOCATION);

		if (!jaltatiaBaseFile.exists()) {
			// A missing file is created empty, which requires permission to write under /etc.
			jaltatiaBaseFile.createNewFile();
		}
		if (!jaltatiaBaseFile.canWrite()) {
			throw new IOException("No write access for file: "
					+ UNIX_FILE_LOCATION);
		}

		BufferedReader reader = new BufferedReader(new FileReader(jaltatiaBaseFile));
		try {
			String line;
			while (true) {
				line = reader.readLine();
				if (line == null) {
					break;
				}

				line = line.trim();
				if (line.length() <= 0) {
					continue;
				}

				jaltatiaBases.add(line);
			}
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// IGNORE
			}
		}
	}

	private void updateWindows() throws NativeLibException {
		// write it to registry.
		RegDataContainer data = new RegDataContainer(getJaltatiaBases());
		registry.setValue(RegDataContainer.HKEY_LOCAL_MACHINE,
				MS_WIN_AIF_REG_KEY, MS_WIN_AIF_JALTATIA_BASE_REG_VAL, data);
	}

	private void updateUnix() throws IOException {
		// The file is overwritten with the whole list, one path per line.
		BufferedWriter writer = new BufferedWriter(new FileWriter(
				UNIX_FILE_LOCATION, false));
		try {
			for (String jaltatiaBase : jaltatiaBases) {
				writer.write(jaltatiaBase + "\n");
			}

			writer.flush();
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				// IGNORE
			}
		}

	}

	/**
	 * Adds a jaltatia base.
	 * 
	 * @param installPath
	 *            the jaltatia base
	 * @throws Exception
	 *             if there is an error while storing the values to a store.
	 */
	public void addJaltatiaBase(String installPath) throws Exception {
		// Paths are compared in absolute form. On Windows the comparison ignores case, so "C:\A"
		// and "c:\a" count as the same base.
		installPath = new File(installPath).getAbsolutePath();
		if (isJaltatiaBasePresent(installPath)) {
			return;
		}

		add(installPath);
		// The store is written only when the list actually changes.
		update();
	}

	/**
	 * Removes the jaltatia base.
	 * 
	 * @param installPath
	 *            the jaltatia base
	 * @throws Exception
	 *             if there is an error while storing the values to a store.
	 */
	public void removeJaltatiaBase(String installPath) throws Exception {
		installPath = new File(installPath).getAbsolutePath();
		if (!isJaltatiaBasePresent(installPath)) {
			return;
		}

		remove(installPath);
		update();
	}

	private boolean isJaltatiaBasePresent(String installPath) {
		boolean present = false;
		if (os == Os.WINDOWS) {
			// Only upper-cased copies are compared here; the stored entries keep their original
			// case.
			String upperInstallPath = installPath.toUpperCase();
			for (String jaltatiaBase : jaltatiaBases) {
				jaltatiaBase = jaltatiaBase.toUpperCase();
				if (upperInstallPath.equals(jaltatiaBase)) {
					present = true;
				}
			}
		} else {
			for (String jaltatiaBase : jaltatiaBases) {
				if (installPath.equals(jaltatiaBase)) {
					present = true;
				}
			}
		}

		return present;
	}
}
