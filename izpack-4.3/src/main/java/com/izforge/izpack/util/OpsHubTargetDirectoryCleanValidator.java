/*
 * Decides whether the chosen install path is an existing installation to migrate, a partial
 * installation to migrate (only the AppData layout is present), or a fresh install, and records
 * that choice in installer variables. validateData runs the checks in this order: full
 * installation first, then partial migration, then fresh install. The first two routes skip
 * directory validation and go straight to the registration lookup. The fresh route validates the
 * path, creates it and then runs the pre-validation step. The migration probes also run the
 * preference-registry update, and on Linux they set the JVM system property OPSHUB_TEMP_DATA. The
 * logger and errorMessage fields carry state between the helpers during one validateData call.
 */
package com.izforge.izpack.util;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.DataValidator;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.regex.Pattern;

import org.apache.commons.lang3.SystemUtils;

/**
 * OpsHub Installation directory cleanup check.
 *
 */
public class OpsHubTargetDirectoryCleanValidator implements DataValidator
{

    /**
     * Start of the allowed folder name characters
     */
    private final static String    INSTALLER_FOLDER_PREFIX_PATTERN  = "^[a-zA-Z\\d-_!@#/";

    /**
     * End of the allowed folder name characters
     */
    private final static String    INSTALLER_FOLDER_SUFFIX_PATTERN  = "]+$";

    /**
     * Windows installer folder pattern
     */
    private final static Pattern   WINDOWS_INSTALL_FOLDER_PATTERN   = Pattern.compile(INSTALLER_FOLDER_PREFIX_PATTERN
                                                                                           + " $():\\\\"
                                                                                           + INSTALLER_FOLDER_SUFFIX_PATTERN);

    /**
     * Linux installer folder pattern
     */
    private final static Pattern   LINUX_INSTALL_FOLDER_PATTERN     = Pattern.compile(INSTALLER_FOLDER_PREFIX_PATTERN + INSTALLER_FOLDER_SUFFIX_PATTERN);

    /**
     * Suffix of directory entries that a fresh install tolerates, for example "setup.tmp".
     */
    private static final String    TMP                              = ".tmp";

    /**
     * Installer variable set to "1" only when the partial-migration route is taken.
     */
    public static final String     IS_ONLY_APPDATA_AVAILABLE        = "isOnlyAppDataAvailable";

    /**
     * Installer variable holding the install type: "0" selects fresh install, and any other
     * integer selects migration in getInstallationType. OpsHubVersionUpdater reads the same name
     * and treats only "1" as migration.
     */
    public static final String     INSTALLATION_SELECTION           = "installationSelection";

    public static final String     APP_DATA                         = "AppData";

    /**
     * Set by whichever check fails, just before an ERROR is returned. It is never cleared, so
     * after a later successful run it still holds the last failure text.
     */
    private String                 errorMessage;

    /**
     * Exact file names, case-sensitive, that may already sit in a non-empty fresh-install
     * directory.
     */
    private final List<String>     allowedFileNames                 = Arrays.asList("Installation.log",
                                                                                    "RegistrationDetails.zip");

    /**
     * Installer variable that receives the value of the OPSHUB_TEMP_DATA system property.
     */
    private static final String    OPSHUB_TEMP_DIR                  = "opshubTempDir";

    private static final String    OPSHUB_RESOURCES                 = "OpsHub_Resources";

    /**
     * Reassigned at the start of every validateData call. Helpers that log through this field,
     * rather than through their parameter, rely on that assignment having happened first.
     */
    private OpsHubLogger           logger;


    /**
     * Default constructor
     */
    public OpsHubTargetDirectoryCleanValidator()
    {
    }


    @Override
    public boolean getDefaultAnswer()
    {
        return false;
    }


    @Override
    public String getErrorMessageId()
    {
        // Returns the message from the most recent failure, or null if no check has failed yet.
        return errorMessage;
    }


    @Override
    public String getWarningMessageId()
    {
        return "OPS-000";
    }


    @Override
    public Status validateData( AutomatedInstallData adata )
    {
        // A missing INSTALL_PATH becomes an empty string here, so the later checks see "" instead
        // of null.
        String installationPath = adata.getVariable( "INSTALL_PATH" ) == null ? ""
                : adata.getVariable( "INSTALL_PATH" ).trim();

        // The logger location comes from adata.getInstallPath(), not from the trimmed variable
        // read above.
        logger = OpsHubLogger.getLogger( adata.getInstallPath() );

        OpsHubLogger.addLog( logger, "Starting validation for target directory - OpsHubTargetDirectoryCleanValidator" );
        OpsHubLogger.addLog( logger, "Target directory found - " + installationPath, null );

        // The migration checks come before any path validation. If the path already holds an
        // installation, the fresh-install rules never reject it.
        if( isAlreadyInstalled( adata, logger ) )
        {
            // Marks the run as a migration. Besides the directory checks, this also affects
            // getInstallationType and OpsHubVersionUpdater.isMigration.
            adata.setVariable( INSTALLATION_SELECTION, "1" );
            OpsHubLogger.addLog( logger, "Migration will start as Product is installed at given installation path. " );
            OpsHubLogger.addLog( logger, "Installation Type:  " + adata.getVariable( INSTALLATION_SELECTION ) );
            // The migration route returns without validateInstallationDirectory,
            // createInstallationDirectory or performPreValidationActivities.
            return assignAndValidateForMigration( adata );
        }

        OpsHubLogger.addLog( logger,
                "At the install directory product is not installed. Checking partial migration and Fresh installation" );
        // Checked only when the full-installation test has failed. A directory that holds both
        // layouts is treated as a full installation.
        if( isPartialMigration( adata, logger ) )
        {
            adata.setVariable( INSTALLATION_SELECTION, "1" );
            adata.setVariable( IS_ONLY_APPDATA_AVAILABLE, "1" );

            OpsHubLogger.addLog( logger, "Migration will start as AppData is only present." );
            OpsHubLogger.addLog( logger, "Installation Type:  " + adata.getVariable( INSTALLATION_SELECTION ) );
            OpsHubLogger.addLog( logger, "Only AppData Available:  " + adata.getVariable( IS_ONLY_APPDATA_AVAILABLE ) );
            return assignAndValidateForMigration( adata );
        }

        OpsHubLogger.addLog( logger,
                "At the install directory product is not partially installed. Checking for Fresh installation." );
        // The default "0" is applied only when no value exists yet. A "1" left by an earlier call
        // keeps the later checks in migration mode.
        if( adata.getVariable( INSTALLATION_SELECTION ) == null )
            adata.setVariable( INSTALLATION_SELECTION, "0" );

        // Validate installation directory
        if( !validateInstallationDirectory( installationPath, adata ) )
            return Status.ERROR;

        // Runs only after validation has passed, so an invalid path is never created on disk.
        if( !createInstallationDirectory( installationPath ) )
        {
            errorMessage = "Installation path can not be created. "
                    + "Please check that the installation path contains valid folder name characters.";
            OpsHubLogger.addLog( logger, errorMessage );
            return Status.ERROR;
        }

        // The pre-validation step reports a Linux migration without a resources folder through
        // IllegalArgumentException, and its message becomes the error text.
        try
        {
            performPreValidationActivities( adata, logger );
        }
        catch( IllegalArgumentException iae )
        {
            errorMessage = iae.getLocalizedMessage();
            OpsHubLogger.addLog( logger, "IllegalArgumentException error", iae );
            return Status.ERROR;
        }

        // Registration lookup runs last, after the directory exists.
        if( !assignAndValidate( adata ) )
            return Status.ERROR;

        OpsHubLogger.addLog( logger, "Finishing validation for target directory - OpsHubTargetDirectoryCleanValidator" );
        return Status.OK;
    }


    private Status assignAndValidateForMigration( AutomatedInstallData adata )
    {
        if( !assignAndValidate( adata ) )
            return Status.ERROR;
        return Status.OK;
    }


    /**
     * Check whether its already installed or not
     *
     * @param adata
     * @param logger
     * @return true if the resources folder and the installation information file exist
     */
    private boolean isAlreadyInstalled( AutomatedInstallData adata, OpsHubLogger logger )
    {
        // True only when both the resources folder and the .installationinformation file exist
        // under the install path.
        boolean isAlreadyInstalled = false;
        try
        {
            String installpath = adata.getInstallPath();
            String prefsPath = installpath + File.separator + OPSHUB_RESOURCES;
            String installInfoFile = installpath + File.separator + ".installationinformation";

            if( new File( prefsPath ).exists() && new File( installInfoFile ).exists() )
            {
                isAlreadyInstalled = true;
            }
            // Runs whether or not the installation was found. A BackingStoreException from it is
            // logged and does not change the result.
            checkJavaPrefsAndChange( adata, logger, prefsPath );
        }

        catch( BackingStoreException e )
        {
            OpsHubLogger.addLog( this.logger, "Error occurred during migration of existing preferences", e );
        }

        return isAlreadyInstalled;
    }


    /**
     * Runs the Linux preference-path selection first, then the registry update. The order matters
     * because the selection sets OPSHUB_TEMP_DATA before the update runs.
     */
    private void checkJavaPrefsAndChange( AutomatedInstallData adata, OpsHubLogger logger, String prefsPath )
            throws BackingStoreException
    {
        // On Linux, point the preference location at a folder holding an existing .java directory
        if( SystemUtils.IS_OS_LINUX )
        {
            checkLinuxJavaFolder( prefsPath, adata );
        }
        // Runs on every operating system, not only Linux.
        runMigrationForOIM( logger );
    }


    /**
     * True only when AppData, AppData/OpsHubData and AppData/logs all exist under the install
     * path.
     */
    private boolean isPartialMigration( AutomatedInstallData adata, OpsHubLogger logger )
    {
        boolean isPartialMigration = false;
        try
        {
            String installpath = adata.getInstallPath();
            String appDataFolder = installpath + File.separator + APP_DATA;
            String opsHubDataFolder = installpath + File.separator + APP_DATA + File.separator
                    + "OpsHubData";
            String logsFolder = installpath + File.separator + APP_DATA + File.separator + "logs";

            if( new File( appDataFolder ).exists() && new File( opsHubDataFolder ).exists()
                    && new File( logsFolder ).exists() )
            {
                isPartialMigration = true;
            }
            // Passes the AppData folder as the preference path, so both .java probes in
            // checkLinuxJavaFolder look at the same folder.
            checkJavaPrefsAndChange( adata, logger, appDataFolder );
        }

        catch( BackingStoreException e )
        {
            OpsHubLogger.addLog( this.logger, "Error occurred during migration of existing preferences", e );
        }

        return isPartialMigration;
    }


    private void checkLinuxJavaFolder( String prefsPath, AutomatedInstallData adata )
    {
        // Probes two candidate .java folders and points OPSHUB_TEMP_DATA at the parent of the
        // first one found. AppData/.java wins over prefsPath/.java.
        String userPrefsPath = prefsPath + File.separator + ".java";
        String partialInstallPath = adata.getInstallPath() + File.separator + APP_DATA;

        if( new File( partialInstallPath + File.separator + ".java" ).exists() )
        {
            setOpsHubTempDataForSystemProperty( partialInstallPath );
        }
        else if( new File( userPrefsPath ).exists() )
        {
            setOpsHubTempDataForSystemProperty( prefsPath );
        }
        else
        {
            OpsHubLogger.addLog( logger, "Skip setting the pref path for Linux from the installation folder." );
        }
        // The property is read after the branches. When neither .java folder exists, any value set
        // earlier in the JVM, or none, is what gets copied into the variable.
        OpsHubLogger.addLog( logger, "Set Property : " + OPSHUB_TEMP_DIR + " to "
                + System.getProperty( "OPSHUB_TEMP_DATA" ) );
        adata.setVariable( OPSHUB_TEMP_DIR, System.getProperty( "OPSHUB_TEMP_DATA" ) );
    }


    private void setOpsHubTempDataForSystemProperty( String prefsPath )
    {
        OpsHubLogger.addLog( logger, "Set java preference path for migration to : " + prefsPath );
        // A JVM-wide system property, so it persists across validator calls in the same installer
        // process.
        System.setProperty( "OPSHUB_TEMP_DATA", prefsPath );
    }


    /**
     * Runs the preference migration; on a Linux migration the resources folder must exist in the installation path.
     *
     * @param adata
     * @param logger
     */
    private void performPreValidationActivities( AutomatedInstallData adata, OpsHubLogger logger )
    {
        // A Linux migration must have the resources folder and then re-runs the .java selection.
        // The registry update runs on every platform.
        try
        {
            if( SystemUtils.IS_OS_LINUX )
            {
                // Throws NumberFormatException if installationSelection is not an integer; it is not
                // caught here.
                if( OpsHubConstants.InstallationType.MIGRATION == getInstallationType( adata ) )
                {
                    String installpath = adata.getInstallPath();
                    String prefsPath = installpath + File.separator + OPSHUB_RESOURCES;

                    // This exception is not caught here. validateData catches it and shows its
                    // message as the error.
                    if( !new File( prefsPath ).exists() )
                    {
                        throw new IllegalArgumentException(
                                "OpsHub is not installed on provided directory, Please choose correct directory!" );
                    }

                    checkLinuxJavaFolder( prefsPath, adata );
                }
            }
            runMigrationForOIM( logger );
        }

        catch( BackingStoreException e )
        {
            OpsHubLogger.addLog( this.logger, "Error occurred during migration of existing preferences", e );
        }
    }


    /**
     * Updates the registry if required
     *
     * @param logger
     * @throws BackingStoreException
     */
    private void runMigrationForOIM( OpsHubLogger logger ) throws BackingStoreException
    {
        OpsHubEncryptionUtil.updateRegistryIfRequired();
    }


    /**
     * Unless registration is skipped, checks whether the installation path is registered and sets the registration
     * variables correspondingly.
     *
     * @param adata
     * @return always true
     */
    private boolean assignAndValidate( AutomatedInstallData adata )
    {
        // Reads INSTALL_PATH again instead of reusing the trimmed path from validateData.
        String installationPath = adata.getVariable( "INSTALL_PATH" ).trim();

        // When registration is skipped, the isRegistered variables are left untouched.
        if( OpsHubEncryptionUtil.isRegistrationSkipped( adata ) )
        {
            OpsHubLogger.addLog( logger, "Skipping registration and marking user as registered" );
        }
        else
        {
            checkInstallationPathRegistered( adata, installationPath );
        }
        return true;
    }


    private OpsHubConstants.InstallationType getInstallationType( AutomatedInstallData adata )
    {

        // Trims the value, then parses it as an integer. For example, " 0 " gives INSTALLATION,
        // "1" or "2" gives MIGRATION, and a non-integer throws NumberFormatException.
        if( Integer.valueOf( adata.getVariable( INSTALLATION_SELECTION ).trim() ) == 0 )
        {
            return OpsHubConstants.InstallationType.INSTALLATION;
        }
        else
        {
            return OpsHubConstants.InstallationType.MIGRATION;
        }
    }


    private boolean validateInstallationDirectory( String installationPath, AutomatedInstallData adata )
    {
        OpsHubConstants.InstallationType installationType = getInstallationType( adata );

        File installationDirectory = new File( installationPath );

        // The placeholder check applies to both install types. Its error text is used as is.
        ValidationResult result = InputValidationUtility.checkInputPlaceholder( "INSTALL_PATH",
                "@INSTALLATION_PATH@", installationPath, logger );

        if( !result.isSuccess() )
        {
            errorMessage = result.getErrorMessage();
            OpsHubLogger.addLog( logger, errorMessage );
            System.err.println( errorMessage );
            return false;
        }

        // The character rules apply only to fresh installs, and only on Windows or Linux. Other
        // systems skip them.
        if( OpsHubConstants.InstallationType.INSTALLATION == installationType )
        {
            // The Windows set adds space, $, (, ), colon and backslash to the Linux set. So
            // "C:\Program Files\App" passes here, while "/opt/my app" fails on Linux because of
            // the space.
            if( SystemUtils.IS_OS_WINDOWS
                    && !WINDOWS_INSTALL_FOLDER_PATTERN.matcher( installationPath ).matches() )
            {
                errorMessage = "Installation path is invalid. It can only contain Alphabets (a-z,A-Z), Numbers (0-9) and the following special characters -_!@#$()/ including space.";
                OpsHubLogger.addLog( logger, errorMessage );
                System.err.println( errorMessage );
                return false;
            }

            else if( SystemUtils.IS_OS_LINUX
                    && !LINUX_INSTALL_FOLDER_PATTERN.matcher( installationPath ).matches() )
            {
                errorMessage = "Installation path is invalid. It can only contain Alphabets (a-z,A-Z), Numbers (0-9) and the following special characters -_!@#/";
                OpsHubLogger.addLog( logger, errorMessage );
                System.err.println( errorMessage );
                return false;
            }
        }

        // Each entry of an existing directory is checked against the allowed list.
        if( installationDirectory.isDirectory() && OpsHubConstants.InstallationType.INSTALLATION == installationType
                && installationDirectory.list().length > 0 )
        {
            // Any single disallowed entry rejects the directory. For example, "Installation.log"
            // and "x.tmp" pass, but "notes.txt" fails.
            for( String fileName : installationDirectory.list() )
            {
                if( !fileName.endsWith( TMP ) && !allowedFileNames.contains( fileName ) )
                {
                    errorMessage = "The mentioned installation directory is not clean. Please clean the directory and retry installation.";
                    OpsHubLogger.addLog( logger, errorMessage );
                    return false;
                }
            }
        }
        return true;
    }


    private void checkInstallationPathRegistered( AutomatedInstallData adata, String installationPath )
    {
        OpsHubLogger.addLog( logger, "Check user registered or not" );
        OpsHubLogger.addLog( logger, "Installation directory: " + installationPath );

        // On the registered branch, isRegistered must be set to "1" before updateUserVersion is
        // called, because that method sends nothing unless the variable is "1".
        if( OpsHubEncryptionUtil.isPathRegistered( installationPath ) )
        {
            OpsHubLogger.addLog( logger, "User registered" );
            adata.setVariable( "isRegistered", "1" );
            OpsHubEncryptionUtil.setUniqueCodeForRegisteredUser( adata, null, logger );
            OpsHubVersionUpdater.updateUserVersion( adata );
        }
        else
        {
            OpsHubLogger.addLog( logger, "User not registered" );
            // Clears the verification code and selects a new registration, so later panels start
            // registration from scratch.
            adata.setVariable( "isRegistered", "0" );
            adata.setVariable( "VerificationCode", "" );
            adata.setVariable( "RegistrationType", "NewRegistration" );
        }
    }


    /**
     * An existing path counts as success without further checks. Otherwise mkdirs creates any
     * missing parents and reports false if that fails.
     */
    private boolean createInstallationDirectory( String installationPath )
    {
        File installationDirectory = new File( installationPath );
        boolean installationDirectoryExists = false;
        if( !installationDirectory.exists() )
        {
            installationDirectoryExists = installationDirectory.mkdirs();
        }
        else
        {
            installationDirectoryExists = true;
        }

        return installationDirectoryExists;
    }

}
