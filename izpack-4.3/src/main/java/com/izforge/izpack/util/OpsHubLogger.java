/*
 * Writes timestamped log lines, tagged with the calling class, to standard output and appends them
 * to Installation.log in a chosen directory. One instance exists. getLogger creates the file if
 * needed and points the shared static path at it, so every logger writes to the directory from the
 * latest getLogger call. The static addLog overloads accept a null logger and then log nothing.
 */
package com.izforge.izpack.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class OpsHubLogger {

	private static OpsHubLogger instance = new OpsHubLogger();

	private static Path path;

	SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss,SSS", Locale.getDefault());

	private OpsHubLogger() {

	}

	private void addLog(String log) {
		StringBuffer buff = new StringBuffer();
		buff.append(formatter.format(new Date()));
		buff.append(" (");
		buff.append(getCallerClassName());
		buff.append(")");
		buff.append(" - ");
		buff.append(log);
		buff.append(OpsHubConstants.LINE_SEPARATOR);
		try {
			System.out.print(buff.toString());
			// APPEND without CREATE needs the file to exist, which getLogger ensures. A write
			// error is ignored after the line has already reached standard output.
			Files.write(path, buff.toString().getBytes(), StandardOpenOption.APPEND);
		} catch (IOException e) {
		}
	}

	/**
	 * The first class on the stack below getStackTrace that is not this logger: the one that called
	 * the static addLog.
	 */
	private static String getCallerClassName() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// Index 0 is the frame of Thread.getStackTrace itself, so the scan starts at 1.
		for (int i = 1; i < stack.length; i++) {
			if (!OpsHubLogger.class.getName().equals(stack[i].getClassName())) {
				return stack[i].getClassName();
			}
		}
		return OpsHubLogger.class.getName();
	}

	public static OpsHubLogger getLogger(String path) {
		File file = new File(path + File.separator + "Installation.log");
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			OpsHubLogger.path = file.toPath();
			return instance;
		} catch (IOException e) {
			// Returns null when the file cannot be created; the static addLog treats that as
			// logging disabled.
			return null;
		}
	}

	public static void addLog(OpsHubLogger logger, String log) {
		addLog(logger, log, null);
	}

	public static void addLog(OpsHubLogger logger, String log, Exception e) {
		if (logger != null) {
			logger.addLog(log);
			if (e != null) {
				logger.addLog("Error: " + e.getLocalizedMessage());
				logger.addLog(OpsHubHttpUtil.getStackTrace(e));
			}
		}
	}

}
