package com.jaltatia.panther.util;

import com.jaltatia.panther.panels.SimpleProcessingClient;
import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Host, port and address checks for installer panels; most return false rather than throwing on
 * bad input.
 */
public class ValidatorUtil {
    // Set up the base folder path.
    private static final String executablePath = "." + File.separator + "utils" + File.separator;

    /**
     * This method validates the input ipAddress.
     * @param ipAddress - String value
     * @return boolean specifying the validity of the ip address.
     */
    public static boolean validateIPAddress(String ipAddress) {

        try
        {
            // getByName also resolves host names, so any resolvable name passes, not just IP
            // literals; it never returns null on success.
            if (InetAddress.getByName(ipAddress) != null) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException ex) {
            return false;
        } catch(UnknownHostException ex) {
            return false;
        }
    }

    /**
     * This method checks the port availability on the host computer.
     * @param hostName - String value
     * @param portNumber - String value
     * @return boolean value depending on the availability.
     */
    public static boolean validatePort(String hostName, String portNumber) {
        // Checks availability by binding a server socket on the address; a port already in use, a
        // non-numeric port, or an unknown host yields false.
        boolean isValid = false;
        InetAddress inetAddress = null;
        ServerSocket serverSocket = null;
        try {
            inetAddress = InetAddress.getByName(hostName.trim());
            serverSocket = new ServerSocket(new Integer(portNumber).intValue(), 0, inetAddress);
            isValid = serverSocket.isBound();
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (Exception ex) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * This method returns the WAS host name on which it is built.
     * @param wasPath - WAS installation path
     * @param wasNodeName - WAS node name
     * @param wasUserName - WAS username (Note:This is optional)
     * @param wasPassword - WAS password (Note:This is optional)
     * @return WAS Host name
     */
    public static String getWASHostName(String wasPath, String wasNodeName, String wasUserName, String wasPassword) {

        Process process = null;
        Runtime runtime = null;
        InputStream inputStream = null;
        String batchFilePath = null;
        String pythonPath = null;
        int ch = 0;
        StringBuffer hostName = new StringBuffer();
        String[] hostNameArray = null;

        // Validating the WAS Path variable.
        if (!wasPath.endsWith("\\") && !wasPath.endsWith("/"))
            wasPath += File.separator;

        // Setting up the constant file names as per the OS.
        String fileName = System.getProperty("os.name").toLowerCase().indexOf("windows") > -1 ? 
                "getWASHost.bat" : "getWASHost.sh";

        File batchFile = new File(executablePath + fileName);
        File pythonFile = new File(executablePath + "serverHostIP.py");

        if (batchFile.exists())
                    batchFilePath = batchFile.getAbsolutePath();

            if (pythonFile.exists())
                    pythonPath = pythonFile.getAbsolutePath();

        	// Process to execute the getWASHost script for the current platform.
        try {
            runtime = Runtime.getRuntime();
            File file = new File(wasPath);
            String[] cmd = null;
            // Throws, caught and returned as null, when the script is absent because batchFilePath
            // stays null.
            if (batchFilePath.endsWith("sh"))
            	cmd = new String[]{"sh", batchFilePath, wasPath, wasUserName, wasPassword,
                        pythonPath, wasNodeName};
            else
            	cmd = new String[]{batchFilePath, wasPath, wasUserName, wasPassword, pythonPath, wasNodeName};
            		
            process = runtime.exec(cmd, null, file);
            inputStream = process.getInputStream();
            while((ch = inputStream.read()) != -1) {
                hostName.append((char)ch);
            }
            inputStream.close();
            process.destroy();
            if (hostName.length() > 0)
                hostNameArray = hostName.toString().split("\\n");
    
        }catch(Exception ex){
            return null;
        }
        // Only the last output line is returned as the host name, so earlier script output is
        // discarded.
        if (hostNameArray != null && hostNameArray.length > 0) {
            return hostNameArray[hostNameArray.length-1];
        }
        return null;
    }

    /**
     * This method validates the address entered in the field.
     * @param address - host address related to Postgres , WAS or DB2 etc.
     * @return - boolean value based on IP format > Host exists > Host reachable.
     */
    public boolean validateAddress(String address) {

        if (address != null && address.length() > 0) {
            // Dotted-quad input is checked by resolution alone; anything else sets the format
            // error message first and then tries name resolution.
            boolean isValidIpFormat = validateIPAddressFormat(address.trim());           
            String hostName = address.trim();        
            try {
                if (isValidIpFormat) {
                    if (!validateIPAddress(hostName)) {
                        SimpleProcessingClient.setErrorMsg(AutomatedInstallData.getInstance().
                                langpack.getString("database.invalid.error"));
                    }
                    return validateIPAddress(hostName);
                } else {
                    SimpleProcessingClient.setErrorMsg(AutomatedInstallData.getInstance().
                            langpack.getString("database.ipformat.error"));
                    // The literal text "null" is rejected as a host name.
                    if(hostName != null && !"null".equalsIgnoreCase(hostName)
                                && hostName.trim().length() > 0) {
                        if(InetAddress.getByName(hostName) == null) {
                                SimpleProcessingClient.setErrorMsg(AutomatedInstallData.getInstance().
                                    langpack.getString("database.notreachable.error"));
                        }
                        return (InetAddress.getByName(hostName) != null);
                     }
                     return false;
                }
            }catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    /**
     * This method validates the IP address entered for valid format.
     * @param ipAddress
     * @return true if the address has four numeric parts between 0 and 255.
     */
    public boolean validateIPAddressFormat(String ipAddress)
    {
        // Splits on any punctuation, so "10-0-0-1" also passes as four parts; a leading sign or
        // empty part fails parsing.
        String[] ipArray = ipAddress.split("\\p{Punct}");

        if (ipArray.length != 4) {
            return false;
        }
        boolean isIPAddress = true;
        try {
            for (int i = 0; i < 4; ++i) {
                int value = Integer.parseInt(ipArray[i]);
                if (value < 0 || value > 255) {
                    isIPAddress = false;
                }
            }
        }  catch (Throwable ex) {
                isIPAddress = false;
        }
        return isIPAddress;
    }

    /**
     * Validates the port input format. Not to be mistaken with the 
     * production port or port availability on the machine.
     * @param portNumber
     * @return boolean value whether port is ok or not.
     */
    public boolean validatePortFormat(String portNumber) {
    
        int port = 0;
        if (portNumber != null && portNumber.length() > 0) {
            try {
                port = Integer.parseInt(portNumber);
                // Accepts 1 to 65535.
                if (port <= 0 || port > 65535) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns whether OS port-number is ok or not.
     * @param portNumber
     * @return boolean value depending on validity of port number
     */
    public boolean validateOSPortFormat(String portNumber) {
        
        int port = 0;
        if (portNumber != null && portNumber.length() > 0) {
            try {
                port = Integer.parseInt(portNumber);
                // Both branches return true, so any parsable integer, including zero or negatives,
                // is accepted.
                if (port <= 0 || port >= 1023) {
                    return true;
                } else {
                    return true;
                }
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    /**
     * This validates the field and returns whether the field is empty or 
     * has data.
     * @param dataToValidate
     * @return boolean value
     */
    public boolean notEmptyValidator(String dataToValidate) {
        return (dataToValidate != null && dataToValidate.length() > 0);
    }

    /**
     * This method checks the client port availability on the host.
     * @param hostName
     * @param portNumber
     * @return boolean value
     */
    public boolean validateClientPort(String hostName, int portNumber) {
        // Succeeds only if a TCP connection to the host and port opens, so it checks that
        // something is listening there.
        try{
            Socket socket = new Socket(InetAddress.getByName(hostName.trim()),
                                        portNumber);
            socket.close();
        }catch(Exception ex) {
            return false;
        }
        return true;
    }
}
