package com.izforge.izpack.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Opshub parent validator class will contain common methods which are used by validators.
 *
 */
public class OpsHubValidator
{

    /**
     * The URL for API call
     */
    private final String    url     = "http://registration.example/InstallationVerifier/NewCustomerEntry.php";


    /**
     * buffer required for logging
     */
    private StringBuffer    logging = new StringBuffer();

    /**
     * log file
     */
    private File            log_file = new File( "Installation.log" );


    /**
     * @return the URL for the API call
     */
    public String getUrl()
    {
        // Fixed endpoint that subclasses post registration requests to.
        return url;
    }


    /**
     * To Execute the request
     *
     * @param client
     * @param httpPost
     * @param data
     *            key-value pair data to add as form data
     * @return the server response, or null on an error
     */
    protected String executeRequest( HttpClient client, HttpPost httpPost, Map<String, String> data )
    {
        String response = null;
        HttpResponse httpResponse = null;
        // Any reply containing the text "error", anywhere in the body, is treated as a failure and
        // yields null.
        try
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>( 1 );
            for( Entry<String, String> singleData : data.entrySet() )
            {
                // Adding form data in request object
                nameValuePairs.add( new BasicNameValuePair( singleData.getKey(), singleData.getValue() ) );
            }
            httpPost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
            httpResponse = client.execute( httpPost );

            // Reading responseJson
            InputStream stream = httpResponse.getEntity().getContent();
            BufferedReader reader = new BufferedReader( new InputStreamReader( stream ) );
            String line = "";
            StringBuffer sb = new StringBuffer();
            // Lines are joined without separators, so line breaks in the reply are lost.
            try
            {
                while( ( line = reader.readLine() ) != null )
                {
                    sb.append( line );
                }
            }
            finally
            {
                reader.close();
            }
            response = sb.toString();

            // Error packet
            if( response.contains( "error" ) )
            {
                addLog( "\n error from server : " + response, null );
                return null;
            }
            else
            {
                return response;
            }

        }
        catch( IOException e )
        {
            addLog( "IO Exception from while connecting to server.", e );

        }
        return null;

    }


    /**
     * logwriter to write log into file
     */
    protected void logWriter()
    {
        // Appends the whole buffer on every call, so calling it twice writes the same entries
        // twice.
        PrintWriter writer = null;
        try
        {
            if( !log_file.exists() )
            {
                log_file.createNewFile();
            }
            writer = new PrintWriter( new BufferedWriter( new FileWriter( log_file, true ) ) );
            writer.println( logging.toString() );

        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        finally
        {
            if( writer != null )
            {
                writer.close();
            }
        }
    }


    /**
     * To add the log to writer
     * 
     * @param string
     * @param e
     */
    protected void addLog( String string, Throwable e )
    {
        // Null or empty messages are skipped; a throwable is still recorded on its own.
        if( string != null && !string.isEmpty() )
        {
            logging.append( "\n" + string );
        }
        if( e != null )
        {
            logging.append( "\n" + getStackTrace( e ) );
        }

    }


    /**
     * Get the stack-trace as string
     * 
     * @param e
     * @return the stack trace text
     */
    protected String getStackTrace( Throwable e )
    {
        StringWriter sw = new StringWriter();
        e.printStackTrace( new PrintWriter( sw ) );
        return sw.toString();
    }

}
