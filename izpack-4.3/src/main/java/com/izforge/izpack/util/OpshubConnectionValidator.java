package com.izforge.izpack.util;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.DataValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This validator checks whether user has connectivity to registration server or not. If unable to connect due to some reason, it will inform the user with warning
 * and offer to do offline registration.
 *
 */
public class OpshubConnectionValidator implements DataValidator
{

    /**
     * Value stored in isOffline when the server cannot be reached.
     */
    private final static String    YES         = "1";

    private final static String    IS_OFFLINE  = "isOffline";

    /**
     * error message string to show error on installer
     */
    private String                 errorMessage;

    /**
     * Log file
     */
    private File                   logfile     = new File( "Installation.log" );

    /**
     * Log text written to the log file.
     */
    private String                 logging     = "";


    public OpshubConnectionValidator()
    {
        super();
    }


    @Override
    public boolean getDefaultAnswer()
    {
        return false;
    }


    @Override
    public String getErrorMessageId()
    {
        // Failures are reported only as warnings, so there is never an error message.
        return null;
    }


    @Override
    public String getWarningMessageId()
    {
        return errorMessage;
    }


    @Override
    public Status validateData( AutomatedInstallData adata )
    {
        ServerResponse response = null;
        try
        {
            // Check Url connectivity continue offline registration if user is unable to connect to the server
            response = OpsHubHttpUtil.executeGetRequest( "https://registration.example/freemium/CheckConnection.php" );
            if( !response.isStatus() )
            {
                logging = logging + OpsHubConstants.LINE_SEPARATOR + response.getMessage();
                errorMessage = "Unable to connect to the registration server. "
                        + "May be you are working behind a proxy server or internet connectivity is unavailable. "
                        + "Click OK to proceed with offline registration.";
                // Both the failed reply and an IOException lead to offline registration with a
                // warning instead of an error.
                adata.setVariable( IS_OFFLINE, YES );
                return Status.WARNING;
            }
        }
        catch( IOException e )
        {
            logging = logging + OpsHubConstants.LINE_SEPARATOR + e.getLocalizedMessage() + OpsHubHttpUtil.getStackTrace( e );
            errorMessage = "Unable to connect to the registration server. "
                    + "May be you are working behind a proxy server or internet connectivity is unavailable. "
                    + "Click OK to proceed with offline registration.";
            adata.setVariable( IS_OFFLINE, YES );
            return Status.WARNING;
        }

        finally
        {
            // Runs on every outcome, including success, when there is nothing new to log.
            logWriter();
        }
        return Status.OK;
    }


    /**
     * logwriter to write log into file
     */
    private void logWriter()
    {
        try
        {
            if( !logfile.exists() )
            {
                logfile.createNewFile();
            }
            // Opens without append, so each call replaces the file contents with this validator's
            // log text.
            FileOutputStream out = new FileOutputStream( logfile );
            out.write( logging.getBytes() );
            out.flush();
            out.close();
        }

        catch( IOException e )
        {

        }
    }
}
