/*
 * Reports the installed product version to the registration server after a migration. The public
 * method runs only when the installer variables say "migration" and "registered". It also needs
 * the connection check to pass and stored encryption details to be present. The private overload
 * serializes the details to JSON and encrypts them with the stored key and salt. It RSA-encrypts
 * and Base64-encodes that key and salt, then posts all three as form fields. Failures are only
 * logged, never thrown to the caller.
 */
package com.izforge.izpack.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.ResourceNotFoundException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Class to update oim version on server
 *
 */
public class OpsHubVersionUpdater
{

	/**
	 * Static, and assigned only when an update is attempted. The private overload logs through it,
	 * so it must run after this assignment.
	 */
	private static OpsHubLogger logger;


    /**
     * Method to update the opshub version on server. It will be used on migration.
     *
     * @param data
     */
    public static void updateUserVersion( AutomatedInstallData data )
    {
        // Both variables are set by the target-directory validator. isRegistered is set to "1"
        // just before this method is called.
        if( isMigration( data ) && isRegistered( data ) )
        {
        	logger = OpsHubLogger.getLogger(data.getInstallPath());
            try
            {
                // When the server is unreachable, the method returns without logging or retrying.
                if( OpsHubHttpUtil.isConnected() )
                {
                    OpsHubLogger.addLog( logger,"Successfully connected registration server" );
                    Optional<EncryptionDetail> optionalDetails = OpsHubEncryptionUtil.getEncyptionDetails(logger);

                    // Missing encryption details end the update quietly with just a log line.
                    if( !optionalDetails.isPresent() )
                    {
	                    OpsHubLogger.addLog( logger," Encryption details is not found" );
	                    return;
                    }

                    OpsHubLogger.addLog( logger,"Got data from preferences : " + optionalDetails.get().getUniqueCode() );

                    // The payload combines the product version, the stored unique code and the
                    // product, taken from the install data.
                    UpgradationDetail detail = new UpgradationDetail( OpsHubInstallerUtility.getProductVersion( data ),
                            optionalDetails.get().getUniqueCode(), OpsHubInstallerUtility.getProduct( data ) );

                    OpsHubLogger.addLog( logger,"OIM version upgradation detail prepared" );
                    updateUserVersion( detail, optionalDetails.get() );
                }
            }
            catch( Exception e )
            {
	                // Every exception is swallowed here, so a failed version report never stops
	                // the installation.
	                OpsHubLogger.addLog( logger,"Exception occurred during update OIm version on server." );
	                OpsHubLogger.addLog( logger, OpsHubHttpUtil.getStackTrace( e ) );
            }
        }
    }


    /**
     * Serializes the detail to JSON, then decodes the stored key and salt from Base64. The raw key
     * and salt encrypt the JSON, while their RSA-encrypted, Base64-encoded forms travel alongside
     * it as the key and salt fields.
     */
    private static void updateUserVersion( UpgradationDetail detail, EncryptionDetail encryptionDetail )
            throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException,
            FileNotFoundException, InvalidKeySpecException, IOException, ResourceNotFoundException
    {
        ObjectMapper mapper = new ObjectMapper();
        String json;

        json = mapper.writeValueAsString( detail );

        // getBytes uses the platform default charset to turn the decoded key and salt strings into
        // bytes.
        byte[] rawKey = OpsHubEncryptionUtil.decodeBase64( encryptionDetail.getKey() ).getBytes();
        byte[] rawSalt = OpsHubEncryptionUtil.decodeBase64( encryptionDetail.getSalt() ).getBytes();

        RegistrationData registrationData = new RegistrationData(
                OpsHubEncryptionUtil.encodeBase64( OpsHubEncryptionUtil.rsaEncrypt( rawKey ) ),
                OpsHubEncryptionUtil.encodeBase64( OpsHubEncryptionUtil.rsaEncrypt( rawSalt ) ),
                OpsHubEncryptionUtil.encrypt( rawKey, rawSalt, json ) );

        OpsHubLogger.addLog( logger,"Registration server data prepared" );

        Map<String, String> params = new HashMap<>();
        params.put( "key", registrationData.getKey() );
        params.put( "salt", registrationData.getSalt() );
        params.put( "data", registrationData.getData() );
        String url = "https://registration.example/freemium/UserModification.php";
        ServerResponse response = OpsHubHttpUtil.executePostRequest( url, params );
        // The response status decides only which log line is written. Nothing is retried or
        // returned.
        if( response.isStatus() )
        {
	        OpsHubLogger.addLog( logger,"OIM version successfully updated on registration server." );
        }
        else
        {
	        OpsHubLogger.addLog( logger,"OIM version updation failed due to : " + response.getMessage() );
        }
    }


    private static boolean isRegistered( AutomatedInstallData data )
    {
        // A missing variable yields false, because the literal "1" is the receiver of equals.
        return "1".equals( data.getVariable( "isRegistered" ) );
    }


    private static boolean isMigration( AutomatedInstallData data )
    {
        // Only the exact string "1" counts here, unlike the validator, which treats any non-zero
        // integer as migration.
        return "1".equals( data.getVariable( "installationSelection" ) );
    }

}
