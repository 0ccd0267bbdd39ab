package com.izforge.izpack.installer;

import com.izforge.izpack.util.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class will handle the re-locating of the installation log file to a new location on user's system
 *
 */
public class LogFileMover {

    /**
     * Holds the last destination path chosen by copy or moveLogToJaltatiaBase. It is overwritten
     * before the streams are opened, so messages report the attempted target even when the copy
     * fails.
     */
    static String destinationFileName  ="";

    /**
     * Instantiates a new LogFileMover.
     */
    private LogFileMover() {
    }

    /**
     * Moves the install log file to a new location on user's system
     */
    public static void moveLogFile() {
        String jaltatiaLogDirPath = System.getenv("JALTATIA_LOG");
        File tmpLogFilePath = new File(System.getProperty("logfile"));
        // The temporary log is removed when the JVM exits, after the copies below have run.
        // Nothing here deletes it directly.
        tmpLogFilePath.deleteOnExit();
        // Without this environment variable the log is copied only to install_logs under the
        // install path.
        if (jaltatiaLogDirPath == null) {
            moveLogToJaltatiaBase(tmpLogFilePath);
            return;
        }
        File jaltatiaLogDir = new File(jaltatiaLogDirPath);
        // The result of mkdirs is not checked. The isDirectory and canWrite test below decides
        // whether the directory is usable.
        jaltatiaLogDir.mkdirs();
        if (jaltatiaLogDir.isDirectory() && jaltatiaLogDir.canWrite()) {
            File newLogFilePath = new File(jaltatiaLogDir, tmpLogFilePath.getName());
            boolean copied = copy(tmpLogFilePath, newLogFilePath);
            if (!copied) {
                moveLogToJaltatiaBase(tmpLogFilePath);
            }
            else {
                System.out.println("Log file has been moved to location: " + destinationFileName
                		+ " from location: " + tmpLogFilePath.getAbsolutePath());
            }
        }
        else {
            moveLogToJaltatiaBase(tmpLogFilePath);
        }
    }

    private static void moveLogToJaltatiaBase(File tmpLogFilePath) {
        String targetDir = AutomatedInstallData.getInstance().getInstallPath() + File.separator + "install_logs";
	    File dir = new File(targetDir);
	    // mkdir creates only the last directory level, so the install path itself must already
	    // exist for the copy to succeed.
	    dir.mkdir();
        File newLogFilePath = new File(targetDir, tmpLogFilePath.getName());
        destinationFileName = newLogFilePath.getAbsolutePath();
        boolean copied = copy(tmpLogFilePath, newLogFilePath);
        if (copied) {
            System.out.println("Log file has been moved to location: " + destinationFileName
            		+ " from location: " + tmpLogFilePath.getAbsolutePath());
        }
        else {
            System.out.println("Moving from: " + tmpLogFilePath.getAbsolutePath()
            		+ " to: "              + destinationFileName + " failed.");
            Debug.log("Moving from: " + tmpLogFilePath.getAbsolutePath()
            		+ " to: "              + destinationFileName + " failed.");
        }
    }

    /**
     * Copies source file to destination file
     *
     * @param source      - source file
     * @param destination - destination file
     * @return true if it is successful, false otherwise
     */
    private static boolean copy(File source, File destination) {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
        	// Set first so callers see the intended path even if opening the source throws.
        	destinationFileName = destination.getAbsolutePath();
  	        inputStream = new BufferedInputStream(new FileInputStream(source));
  	        AutomatedInstallData installData = AutomatedInstallData.getInstance();
  	        // during a rollback the log is stored under a "rollback-log" name instead
  	        if("rollback".equals(installData.getVariable("Uninstall")))
  	        {
  	            String destFileName = destination.getName();
  	        	if (destFileName != null) {
  	        		destFileName = destFileName.replace("uninstall-log", "rollback-log");
  	        	}
  	        	String logFile = destination.getParent() + File.separator + destFileName;
  	        	
  	      		File newLogFile = new File(logFile);
  	      		destination.renameTo(newLogFile);
  	      		destination = newLogFile;
  	      		destinationFileName = destination.getAbsolutePath();
  	        }
            outputStream = new BufferedOutputStream(new FileOutputStream(
                    destination));
            // Copies in 2048-byte chunks. read returns -1 only at end of stream, so an empty
            // source yields an empty file.
            byte[] buffer = new byte[2048];
            for (;;) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead == -1)
                    break;
                outputStream.write(buffer, 0, bytesRead);
            }

            outputStream.flush();
            try {
                outputStream.close();
                inputStream.close();
            }
            catch (IOException ignored) {

            }

        }
        catch (IOException e) {
            // Any IOException from opening, reading or writing makes the copy report failure.
            // Errors on close are ignored, so data already flushed still counts as copied.
            Debug.log(e);
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            }
            catch (IOException ignored) {

            }
            return false;
        }
        return true;
    }

}
