package com.jaltatia.panther.installer;

import com.jaltatia.panther.inventory.JaltatiaBaseInventory;
import com.izforge.izpack.LocaleDatabase;
import com.izforge.izpack.installer.LogFileMover;
import com.izforge.izpack.util.Debug;
import com.izforge.izpack.util.Housekeeper;
import com.izforge.izpack.util.OsVersion;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.Options;

/**
 * This class is responsible to process the user input from command line.
 * It validates them and loads the global variables.
 */
public class JaltatiaInstaller {
	/**
	 * This is the object of {@link JaltatiaInstallData} used for defining the installation options
	 */
	public static JaltatiaInstallData panther;
	/**
	 * This flag is used for defining if JaltatiaBases can be included in variable definitions or not.
	 */
	private boolean allowJaltatiaBaseDefinition;
	/**
	 * This boolean variable is used to indicate if it is an installer or an uninstaller.
	 */
	boolean isInstallation = true;
	/**
	 * This string collects the processed command line arguments.
	 */
	public static String arguments = "";

	/**
	 * Constructor JaltatiaInstaller instantiates {@link JaltatiaInstallData} class.
	 */
	public JaltatiaInstaller() {
		// Each new instance replaces the shared static data, and all earlier settings are lost.
		panther = new JaltatiaInstallData();
	}

	/**
	 * The start of the installer: reads the command line, then runs the install in the chosen
	 * mode and ends with status 0, or 1 when the install status is error.
	 * 
	 * @param args the command line, see {@link #usage()}
	 */
	public static void main(String[] args) throws Exception {
		JaltatiaInstaller installer = new JaltatiaInstaller();
		// Before anything loads Debug, which reads STACKTRACE (-t) once.
		installer.evaluateCmdLineArgs(args);
		startLog(installer.isInstallation ? JaltatiaInstallConstants.INSTALL_LOG
				: JaltatiaInstallConstants.UNINSTALL_LOG);
		panther.logMessages = new LocaleDatabase(
				JaltatiaInstaller.class.getResourceAsStream("/langpacks/ifmessages.xml"));
		String status = JaltatiaInstallConstants.INSTALL_ERROR;
		if (installer.isInstallation
				&& JaltatiaInstallConstants.MODE_UNATTENDED.equals(panther.getInstallationMode())) {
			status = new JaltatiaAutomatedInstaller().install();
		} else if (installer.isInstallation) {
			// the window runs the install; JaltatiaGUIInstaller.cleanUp ends it
			new JaltatiaGUIInstaller();
			return;
		} else if (JaltatiaInstallConstants.MODE_UNATTENDED.equals(panther.getInstallationMode())) {
			status = new JaltatiaAutomatedInstaller().uninstall();
		} else {
			new JaltatiaUninstallerGUI();
			return;
		}
		LogFileMover.moveLogFile();
		Housekeeper.getInstance().shutDown(
				JaltatiaInstallConstants.INSTALL_ERROR.equals(status) ? 1 : 0);
	}

	/**
	 * Logs to a new file in the temporary folder, named for the run and its time; the
	 * "logfile" property names it for {@link LogFileMover}.
	 */
	private static void startLog(String name) throws Exception {
		File logFile = new File(System.getProperty(JaltatiaInstallConstants.TEMP_DIR), name + "_"
				+ new SimpleDateFormat(JaltatiaInstallConstants.DATE_FORMAT).format(new Date()) + ".log");
		Debug.setLogFile(new PrintWriter(new FileWriter(logFile)));
		Debug.setLOG(true);
		System.setProperty(JaltatiaInstallConstants.LOG_FILE, logFile.getPath());
	}

	/**
	 * This method is used to process the user inputs from command line. 
	 * It validates the command line arguments and loads the inputs to their respective variables.
	 * 
	 * @param args Array containing the user command line inputs.
	 */
	public void setGlobalVariables(String[] args) {
		// The field copied here is set only in evaluateCmdLineArgs, so this must run after it;
		// called alone it copies false.
		panther.setAllowJaltatiaBaseDefinition(allowJaltatiaBaseDefinition);
		// Load the installation mode i.e gui/unattended
		if (JaltatiaInstallConstants.MODE_GUI.equalsIgnoreCase(args[0])) {
			panther.setInstallationMode(JaltatiaInstallConstants.MODE_GUI);
		} else if (JaltatiaInstallConstants.MODE_UNATTENDED.equalsIgnoreCase(args[0])) {
			panther.setInstallationMode(JaltatiaInstallConstants.MODE_UNATTENDED);
		}
		// Check if a default configuration file exits.
		String defaultConfFile = JaltatiaInstallConstants.DEFAULT_CONF_FILE;
		if (confFileExists(defaultConfFile)) {
			panther.setDefConFile(defaultConfFile);
		} else {
			String info = "INFO : Default Configuration file " + "("
			+ JaltatiaInstallConstants.DEFAULT_CONF_FILE + ")" + " not found";
			// A missing default file leaves null here, not the empty string, so readers must check
			// for null.
			panther.setDefConFile(null);
			if(isInstallation)
				System.out.println(info);
		}

		// Assign response file for both the modes of installation.
		panther.setResFileLoc(args[1]);

		// A null path is an error only in unattended mode; in gui mode the run goes on with no
		// response file.
		if (panther.getResFileLoc() == null) {
			if (panther.getInstallationMode().equals(JaltatiaInstallConstants.MODE_UNATTENDED)) {
				// Case of unattended installation without any response file is not a valid input.
				String error = "ERROR : No Input Response file specified";
				System.out.println(error);
				if(!isInstallation)
					uninstallerUsage();
				else
					usage();
				System.exit(1);
			} 
		} 
		else {
			// Case of an invalid response file 
			if (!confFileExists(panther.getResFileLoc())) {
				String error = "ERROR : Specified Response file does not exist: "
					+ panther.getResFileLoc();
				System.out.println(error);
				System.exit(1);
			}
		}

		// Load the output response file.
		if (args[2] != null) {
			panther.setOutputResponseFile(args[2]);
			panther.setOutputUninstallResponseFile(args[2]);
		}

		// Load the rollback on failure option
		if (args[3].equalsIgnoreCase("true")
				|| args[3].equalsIgnoreCase("false")) {
			panther.setRollBackOnFaliure(Boolean.parseBoolean(args[3]
			                                                       .toLowerCase()));
		} else {
			usage();
		}

		if (args[4].equalsIgnoreCase("abort")
				|| args[4].equalsIgnoreCase("ignore")) {
			panther.setPrerequisiteIgnorer(args[4].toLowerCase());
		} else {
			usage();
		}

		// Slots 6 and 7 default to "false", so these checks pass unless a prompt or -f/-e set some
		// other value.
		if (args[6].equalsIgnoreCase("true")
				|| args[6].equalsIgnoreCase("false")) {
			panther.setRetainConfiguration(Boolean.parseBoolean(args[6]
			                                                          .toLowerCase()));
		} else {
			uninstallerUsage();
		}

		if (args[7].equalsIgnoreCase("true")
				|| args[7].equalsIgnoreCase("false")) {
			panther.setDoNotExecuteOnUninstall(Boolean.parseBoolean(args[7]
			                                                          .toLowerCase()));
		} else {
			uninstallerUsage();
		}
	}

	/**
	 * This method checks if a file exists.
	 * 
	 * @param confFile response file name.
	 * @return boolean true/false based on existence of the specified file.
	 */
	private boolean confFileExists(String confFile) {
		// Relative names are resolved against the working directory of the JVM.
		if (new File(confFile).exists()) {
			return true;
		}
		return false;
	}

	/**
	 * This method is used to provide the usage of the command line inputs.
	 */
	public void usage() {
		String os = System.getProperty("os.name");
		if(null != os && os.toLowerCase().contains("windows")){			
			System.out.println("Usage: runInstaller.bat \nOptional Arguments\n[-m] gui/unattended");
			System.out.println("[-i] Input Response File (This option is mandatory for unattended installation)");
			System.out.println("[-o] Output Response File ");
			System.out.println("[-p] abort/ignore (action to be performed in case of pre-requisite failure)");
			System.out.println("[-c] true/false (Ignore file execution errors. This option is only for unattended installation. Default value is false)");
			System.out.println("[-t] true/false (Show Debug Trace)");
		}else{
			System.out.println("Usage: ./runInstaller.sh \nOptional Arguments \n[-m] gui/unattended");
			System.out.println("[-i] Input Response File (This option is mandatory for unattended installation)");
			System.out.println("[-o] Output Response File ");
			System.out.println("[-p] abort/ignore (action to be performed in case of pre-requisite failure)");
			System.out.println("[-c] true/false (Ignore file execution errors. This option is only for unattended installation. Default value is false)");
			System.out.println("[-t] true/false (Show Debug Trace)");
		}
		// Always ends the JVM with status 1, so code after a call to usage() runs only if exit is
		// blocked.
		System.exit(1);
	}

	/**
	 * This method processes the command line input.
	 * 
	 * @param args Array containing the user command line inputs.
	 */
	public void evaluateCmdLineArgs(String[] args) {
		// Slots are positional and read by setGlobalVariables: 0 mode, 1 input response file, 2
		// output file, 3 rollback, 4 prerequisite option, 5 uninstall flag, 6 retain files, 7 skip
		// uninstall scripts. Reordering breaks both methods.
		String[] global_vars = { "gui", null, null, "true", "ignore","false", "false", "false" };
		boolean isJaltatiaBaseOptionSpecified = false;

		// Uninstallation is indicated by "-u true" as first arguments.
		if (args.length >= 2) {
			if (args[0].equals("-u") && args[1].equals("true")) {
				isInstallation = false;
				panther.setContinueOnFailure(true);
				// Uninstall defaults to continuing on failure and to aborting on a failed
				// prerequisite; a later -p can still override slot 4.
				global_vars[4] = "abort";
			}
		}

		// This object will parse the arguments and handle various options provided by the library apache.commons.cli 
		Options opt = new Options();

		// Based on the response from above, it is judged as installation or uninstallation and necessary option variables are added.	 
		if (isInstallation) {
			opt.addOption("m", true, "Mode");
			opt.addOption("i", true, "Input Response File");
			opt.addOption("o", true, "Output File");
			opt.addOption("r", true, "Rollback Option");
			opt.addOption("p", true, "Pre-requisite failure Option");
			opt.addOption("a", true, "Accessibility Option");
			opt.addOption("t", true, "Stacktrace Option");
			opt.addOption("b", true, "Base");
			opt.addOption("c", true, "continue on failure");
		} else {
			opt.addOption("m", true, "Mode");
			opt.addOption("u", true, "Component Information");
			opt.addOption("i", true, "Input Response File");
			opt.addOption("o", true, "Output File");
			opt.addOption("e", true, "Do not execute uninstall scripts");
			opt.addOption("f", true, "Retain files after uninstallation");
			opt.addOption("t", true, "Stacktrace Option");
		}

		try {
			BasicParser parser = new BasicParser();
			// Trying to parse command line options.
			CommandLine cl = parser.parse(opt, args, true);

			// Display usage when extra argument is found
			if (cl != null && cl.getArgList() != null
					&& cl.getArgList().size() > 0) {
				if (!isInstallation) {
					uninstallerUsage();
				} else{
					usage();
				}
			}
			if (cl.getOptionValue("u") != null) 
				global_vars[5] = cl.getOptionValue("u");

			// Processing Mode Option.
			if (cl.getOptionValue("m") != null) {
				if (cl.getOptionValue("m").equalsIgnoreCase("gui")
						|| cl.getOptionValue("m").equalsIgnoreCase(
						"unattended")) {
					global_vars[0] = cl.getOptionValue("m");
					arguments = arguments + "-" + "m" + " "
					+ cl.getOptionValue("m");
				} else {
					// Invalid inputs for mode result in the display of usage.
					System.out.println("ERROR : Invalid Mode Option");
					if (!isInstallation)
						uninstallerUsage();
					else
						usage();
					// Abort when invalid input is specified.
					System.exit(-1);
				}
			}

			// Processing Input Option.
			if (cl.getOptionValue("i") != null) {
				global_vars[1] = cl.getOptionValue("i");
				arguments = arguments + " " + "-" + "i" + " "
				+ cl.getOptionValue("i");				
			}

			// Processing Output Option.
			if (cl.getOptionValue("o") != null) {
				global_vars[2] = cl.getOptionValue("o");
			}

			// Processing Files Option
			if (cl.getOptionValue("f") != null) {
				// Slot 5 becomes "true" only from "-u true"; in install mode it still holds the
				// default "false", so -f there prints usage and exits.
				if (global_vars[5].equalsIgnoreCase("true")) {
					global_vars[6] = cl.getOptionValue("f");
					arguments = arguments + " " + "-" + "f" + " "
					+ cl.getOptionValue("f");
				} else{
					usage();
				}
			}

			// prompt to check if configuration files have to be retained.
			if (cl.getOptionValue("f") == null
					&& global_vars[5].equalsIgnoreCase("true")) {
				// Any value other than 'y' or 'n' makes the loop ask at least once.
				char answer = 'a'; // random character
				do {
					// The loop runs again after 'n' and leaves here only at the next pass; any
					// other character, including the newline after the answer, prints "Invalid
					// response." and asks again.
					if (answer == 'y' || answer == 'n')
						break;
					System.out
					.println("Do you want to retain Configuration files ? (y/n) : ");
					// read() returns one character per call, so each typed line is read one
					// character at a time; at the end of the input the answer is 'n'.
					int read = System.in.read();
					answer = read < 0 ? 'n' : (char) read;
					if (answer != 'y' && answer != 'n') {
						System.out.println("Invalid response.");
					}
				} while (answer != 'y');
				// Answer 'n' leaves slot 6 at its default "false".
				if (answer == 'y')
					global_vars[6] = "true";
			}

			// Processing Configuration Option. 
			if (cl.getOptionValue("e") != null) {
				// In uninstall mode slot 5 is always "true" or "false", so -e is taken whenever it
				// is given.
				if ((global_vars[5].equalsIgnoreCase("true"))
						|| (global_vars[5].equalsIgnoreCase("false"))) {
					global_vars[7] = cl.getOptionValue("e");
					arguments = arguments + " " + "-" + "e" + " "
					+ cl.getOptionValue("e");
				} else{
					usage();
				}
			}

			// Prompt to check if configuration changes have to be retained.
			if (cl.getOptionValue("e") == null
					&& global_vars[5].equalsIgnoreCase("true")) {
				char answer = 'a'; // random character
				do {
					if (answer == 'y' || answer == 'n')
						break;
					System.out
					.println("Do you want to retain Configuration changes ? (y/n) : ");
					int read = System.in.read();
					answer = read < 0 ? 'n' : (char) read;
					if (answer != 'y' && answer != 'n') {
						System.out.println("Invalid response.");
					}
				} while (answer != 'y');
				if (answer == 'y')
					global_vars[7] = "true";
			}

			// Processing Rollback Option.
			if (cl.getOptionValue("r") != null) {
				if (cl.getOptionValue("r").equalsIgnoreCase("true")
						|| cl.getOptionValue("r").equalsIgnoreCase("false")) {
					global_vars[3] = cl.getOptionValue("r");
					arguments = arguments + " " + "-" + "r" + " "
					+ cl.getOptionValue("r");
				} else {
					// Invalid inputs for rollback result in the display of usage.
					System.out.println("ERROR : Invalid Rollback Option");
					usage();
					// Abort when invalid input is specified.
					System.exit(-1);
				}
			}

			// Processing Prerequisite Failure Option.
			if (cl.getOptionValue("p") != null) {
				if (cl.getOptionValue("p").equalsIgnoreCase("abort")
						|| cl.getOptionValue("p").equalsIgnoreCase("ignore")) {
					global_vars[4] = cl.getOptionValue("p");
					arguments = arguments + " " + "-" + "p" + " "
					+ cl.getOptionValue("p");
				} else {
					// Invalid inputs for prerequisite failure result in the display of usage.
					System.out
					.println("ERROR : Invalid Pre-requisite Failure Option");
					usage();
					// Abort when invalid input is specified.
					System.exit(-1);
				}
			}

			// Default Pre-requisite failure option in case of unattended installation is abort unless specified otherwise by user. 
			if (cl.getOptionValue("p") == null
					&& cl.getOptionValue("m") != null
					&& cl.getOptionValue("m").equalsIgnoreCase("unattended")) {
				global_vars[4] = JaltatiaInstallConstants.INSTALL_ABORT;
				arguments = arguments + " " + "-" + "p" + " "
				+ JaltatiaInstallConstants.INSTALL_ABORT;
			}

			//Processing Continue on failure option
			if (cl.getOptionValue("c") != null) {
				// -c counts only with an explicit "-m unattended"; otherwise it is dropped without
				// a message.
				if (JaltatiaInstallConstants.MODE_UNATTENDED.equalsIgnoreCase(cl.getOptionValue("m"))) {
					if (cl.getOptionValue("c").equalsIgnoreCase("true")
							|| cl.getOptionValue("c").equalsIgnoreCase("false")) {
						panther.setContinueOnFailure(Boolean.parseBoolean(cl
								.getOptionValue("c")));
						arguments = arguments + " " + "-" + "c" + " "
						+ cl.getOptionValue("c");
					} else {
						usage();
					}
				}
			}
			
			//Processing Accessibility Option
			if (cl.getOptionValue("a") != null) {
				if (cl.getOptionValue("a").equalsIgnoreCase("true")
						|| cl.getOptionValue("a").equalsIgnoreCase("false")) {
					panther.setAccessibility(Boolean.parseBoolean(cl
							.getOptionValue("a")));
					arguments = arguments + " " + "-" + "a" + " "
					+ cl.getOptionValue("a");
				} else {
					// Invalid inputs for accessibility result in the display of usage.
					System.out.println("ERROR : Invalid Accessibility Option");
					usage();
					// Abort when invalid input is specified.
					System.exit(-1);
				}
			}
			
			// Processing Stacktrace Option
			if (cl.getOptionValue("t") != null) {
				if (cl.getOptionValue("t").equalsIgnoreCase("true")
						|| cl.getOptionValue("t").equalsIgnoreCase("false")) {
					// The value goes into a JVM system property, so any code that reads STACKTRACE
					// sees it for the rest of the process.
					System.setProperty("STACKTRACE", cl.getOptionValue("t"));
					arguments = arguments + " -t " + cl.getOptionValue("t");
				} else {
					// Invalid inputs for stacktrace result in the display of usage.
					System.out.println("ERROR : Invalid Stacktrace Option");
					if(!isInstallation)
						uninstallerUsage();
					else
						usage();
					// Abort when invalid input is specified. 
					System.exit(-1);
				}
			}

			// Processing JaltatiaBase Option.
			if (cl.getOptionValue("b") != null) {
				// Unlike the other boolean options this compare is case sensitive, so "TRUE"
				// prints usage.
				if (cl.getOptionValue("b").equals("true")
						|| cl.getOptionValue("b").equals("false")) {
					isJaltatiaBaseOptionSpecified = true;
					allowJaltatiaBaseDefinition = Boolean.valueOf(cl
							.getOptionValue("b"));
					arguments = arguments + " -b " + cl.getOptionValue("b");
				} else {
					// Invalid inputs for JaltatiaBase.
					usage();
					// Abort when invalid inputs for JaltatiaBase are specified.
					System.exit(-1);
				}
			}

		} catch (MissingArgumentException e) {
			// In case of missing arguments, the usage is displayed.
			System.out.println("Missing Argument");
			if(!isInstallation)
				uninstallerUsage();
			else
				usage();
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		/* In case JaltatiaBase option is not specified, it is decided from the inventory
		 * whether JaltatiaBases can be defined in a variable or not.
		 */
		if (!isJaltatiaBaseOptionSpecified) {
			JaltatiaBaseInventory jaltatiaBaseInventory = null;
			try {

				if(OsVersion.IS_WINDOWS){
					jaltatiaBaseInventory = new JaltatiaBaseInventory(
							JaltatiaBaseInventory.Os.WINDOWS);
				}
				else{
					jaltatiaBaseInventory = new JaltatiaBaseInventory(
							JaltatiaBaseInventory.Os.UNIX);
				}
			} catch (Exception e) {

			}
			// When the inventory cannot be read, this takes the else branch and definition is not
			// allowed.
			if (jaltatiaBaseInventory != null
					&& jaltatiaBaseInventory.getJaltatiaBases().length == 0) {
				// If the inventory does not have any entries, it can be kept true.
				allowJaltatiaBaseDefinition = true;
			} else {
				// If the inventory indicates that Jaltatia Base is defined, avayabase entry cannot be given.
				allowJaltatiaBaseDefinition = false;
			}
		}
		// Call to set Global Variables.
		setGlobalVariables(global_vars);

	}
	
	/**
	 * This method is used to display usage for uninstallation.
	 */
	private void uninstallerUsage() {
		String os = System.getProperty("os.name");

		if(null != os && os.toLowerCase().contains("windows")){			
			System.out.println("Usage: runUninstaller.bat \nOptional Arguments\n[-m] gui/unattended");
			System.out.println("[-i] Input Response File (This option is mandatory for unattended uninstallation)");
			System.out.println("[-o] Output Response File ");
			System.out.println("[-t] true/false (Show Debug Trace)");			
			System.out.println("[-e] Do not execute uninstall scripts (applicable to scripts for whom the uninstallflag is set to true)");
			System.out.println("[-f] Retain files after uninstallation (applicable to files for whom the uninstallflag is set to true)");			
		}else{
			System.out.println("Usage: ./runUninstaller.sh \nOptional Arguments \n[-m] gui/unattended");
			System.out.println("[-i] Input Response File (This option is mandatory for unattended uninstallation)");
			System.out.println("[-o] Output Response File ");
			System.out.println("[-t] true/false (Show Debug Trace)");			
			System.out.println("[-e] Do not execute uninstall scripts (applicable to scripts for whom the uninstallflag is set to true)");
			System.out.println("[-f] Retain files after uninstallation (applicable to files for whom the uninstallflag is set to true)");			
		}
		// Like usage(), this always ends the process.
		System.exit(1);
	}
}
