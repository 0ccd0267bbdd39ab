/*
 * Restores files from each selected pack's backup.zip in its metadata directory and then deletes
 * the archive. Each archive is read twice: once to count its entries and once to extract them, so
 * progress can be shown as a count out of a total. Progress is reported only when the handler is a
 * JaltatiaUninstallPanel.
 */
package com.jaltatia.panther.framework.puur;

import com.jaltatia.panther.installer.JaltatiaInstallerBase;
import com.jaltatia.panther.installer.Pack;
import com.izforge.izpack.panels.JaltatiaUninstallPanel;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RestoreUtil {

	public static void restore(List<Pack> selectedPacks,
			AbstractUIProgressHandler progressHandler) throws Exception {

		String zipFileName = null;

		ZipInputStream zipinputstream = null;
		ZipEntry zipentry = null;
		FileOutputStream fileoutputstream = null;
		File newFile = null;
		String entryName = null;
		String entryDir = null;
		String directory = null;

		for (Pack pack : selectedPacks) {
			/* The backup archive is backup.zip in the pack's metadata directory */
			zipFileName = JaltatiaInstallerBase.generatePackMetadataPath(
					pack.id, pack.getVersion(), null) + File.separator + "backup.zip";
			if ((zipFileName != null) && new File(zipFileName).exists()) {
				byte[] buf = new byte[1024];
				int totalCount = 0;
				// first pass: count the entries for progress reporting
				zipinputstream = new ZipInputStream(new FileInputStream(
						zipFileName));
				// A ZipInputStream cannot be rewound, so counting uses its own stream and
				// extraction reopens the file.
				while ((zipentry = zipinputstream.getNextEntry()) != null) {
					totalCount++;
					zipinputstream.closeEntry();
				}

				zipinputstream.close();

				zipinputstream = new ZipInputStream(new FileInputStream(
						zipFileName));
				zipentry = zipinputstream.getNextEntry();
				int count = 0;
				while (zipentry != null) {
					// for each entry to be extracted
					entryName = zipentry.getName();
					// Entry names are used directly as file paths, so files are written to the
					// names stored in the archive; relative names resolve against the working
					// directory.
					newFile = new File(entryName);
					// Parent folders are created from the text before the last platform separator
					// in the entry name.
					if (entryName.lastIndexOf(File.separator) > -1) {
						entryDir = entryName.substring(0, entryName
								.lastIndexOf(File.separator));
						new File(entryDir).mkdirs();
					}
					newFile.createNewFile();

					if ((progressHandler != null)
							&& progressHandler instanceof JaltatiaUninstallPanel) {

						JaltatiaUninstallPanel panel = (JaltatiaUninstallPanel) progressHandler;
						count++;
						panel.fileRestoreProgress(count, totalCount, newFile
								.getAbsolutePath());
					}

					directory = newFile.getParent();

					// An entry that has no parent and is an existing directory ends extraction for
					// this archive, and the stream is still closed after the loop.
					if ((directory == null) && newFile.isDirectory()) {
						break;
					}

					fileoutputstream = new FileOutputStream(newFile, false);

					int n;
					// read returns -1 at the end of the current entry, not of the whole archive,
					// so this loop copies exactly one entry. The stream was opened with append set
					// to false, so it overwrites any existing file.
					while ((n = zipinputstream.read(buf, 0, 1024)) > -1) {
						fileoutputstream.write(buf, 0, n);
						fileoutputstream.flush();

					}

					fileoutputstream.close();
					zipinputstream.closeEntry();
					Debug.log("Successfully restored " + entryName + ".");
					zipentry = zipinputstream.getNextEntry();
				}

				zipinputstream.close();
			}
			// Deleting the archive means a later restore finds no backup for this pack unless a
			// new one is written.
			if (zipFileName != null && new File(zipFileName).exists()) {
				new File(zipFileName).delete();
			}
		}

	}

}
