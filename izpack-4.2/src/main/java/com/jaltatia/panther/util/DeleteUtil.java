package com.jaltatia.panther.util;

import com.izforge.izpack.util.Debug;

import java.io.File;

/**
 * Simple utility for deleting files/directories.
 * 
 */
public class DeleteUtil implements IExecutableClass {
	/**
	 * Arguments are all files which shall be removed. If one argument is a
	 * directory, all its files/subdirectories will be removed.
	 * 
	 * @param args
	 * @throws ExecutableClassException 
	 */
	public int execute(String[] args) throws ExecutableClassException {
		// No arguments counts as success.
		if (args.length == 0) {
			return 0;
		}

		boolean deleted = true;

		for (String arg : args) {
			File file = new File(arg);
			if (file.exists() == true) {
				// Paths that do not exist are skipped and do not count as failures.
				deleted &= deleteRecursively(file);
			}
		}

    	if(deleted == false)  {
    		throw new ExecutableClassException("Some or all of files couldn't be deleted.");
    	}
    	
		// Always 0 here, since a failed deletion has already thrown above.
		return deleted ? 0 : 1;
	}

	/**
	 * Deletes given file/directory.
	 * 
	 * @param file
	 *            Root of file/directory which shall be deleted.
	 * @return <code>true</code> if deletion was completely successful,
	 *         <code>false</code> otherwise
	 */
	public static boolean deleteRecursively(File file) {
		boolean deleted = true;
		// Children of a read-only directory are left alone, and the delete below then fails.
		if (file.isDirectory() && file.canWrite()) {
			File[] files = file.listFiles();

			// listFiles returns null when the directory can't be read
			if (files != null) {
				for (File entry : files) {
					deleted &= deleteRecursively(entry);
				}
			}

		}

		// A non-writable entry counts as a failure without any delete being attempted.
		if (file.canWrite()) {
			deleted &= file.delete();
		} else {
			deleted = false;
		}

		if (deleted == false) {
			Debug.log("Deletion failed: " + file.getAbsolutePath());
		}

		return deleted;
	}
}
