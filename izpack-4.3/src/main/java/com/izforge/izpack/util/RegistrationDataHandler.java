/*
 * Collects user form input and machine details into a UserDetail and turns it into an encrypted
 * registration payload. The payload is then either posted to a registration endpoint or written as
 * a properties file inside a zip in the install folder. The usual order is prepareUserDetails,
 * then encryptUserData, then prepareRegistrationData, then registerUserOnline or createFile. The
 * static encryptionKey, encryptionSalt and uniqueCode are shared by every instance and must be
 * assigned before those calls. The user data is encrypted with that key and salt, and the key and
 * salt are then RSA-encrypted and Base64-encoded to travel alongside it.
 */
package com.izforge.izpack.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.ResourceNotFoundException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RegistrationDataHandler {
	/**
	 * Returned when no suitable IPv4 address is found or the interface list cannot be read.
	 */
	private static final String DEFAULT_IP = "127.0.0.1";
	private static final String COMMA = ",";
	/**
	 * Public static state that this class never assigns. Any code in the program can set it, and
	 * every instance shares it.
	 */
	public static byte[] encryptionKey;
	public static byte[] encryptionSalt;
	public static String uniqueCode;

	protected OpsHubLogger logger;

	public RegistrationDataHandler() {
	}

	/**
	 * Only the key and salt are transformed here, each RSA-encrypted and then Base64-encoded.
	 * encryptedData is expected to be the output of encryptUserData and passes through unchanged.
	 */
	public RegistrationData prepareRegistrationData(String encryptedData)
			throws InvalidKeyException, UnsupportedEncodingException, FileNotFoundException,
			NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException, IOException, ResourceNotFoundException {
		byte[] encryptedKey = OpsHubEncryptionUtil.rsaEncrypt(encryptionKey);
		String strEncryptedKey = OpsHubEncryptionUtil.encodeBase64(encryptedKey);
		byte[] encryptedSalt = OpsHubEncryptionUtil.rsaEncrypt(encryptionSalt);
		String strEncryptedSalt = OpsHubEncryptionUtil.encodeBase64(encryptedSalt);

		return new RegistrationData(strEncryptedKey, strEncryptedSalt,
				encryptedData);
	}

	public ServerResponse registerUserOnline(RegistrationData registrationData)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			ResourceNotFoundException {
		// The form field names key, salt and data match the three parts of RegistrationData.
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", registrationData.getKey());
		params.put("salt", registrationData.getSalt());
		params.put("data", registrationData.getData());
		return OpsHubHttpUtil.executePostRequest("https://www.vendor.example/freemium/oh/UserRegistration.php",
				params);
	}

	public String encryptUserData(UserDetail userDetail) throws UnsupportedEncodingException,
            GeneralSecurityException, JsonProcessingException {
		// Jackson writes the UserDetail to a JSON string, which is then encrypted with the same
		// static key and salt that prepareRegistrationData wraps.
		ObjectMapper objectMapper = new ObjectMapper();
		String userData = objectMapper.writeValueAsString(userDetail);
		return OpsHubEncryptionUtil.encrypt(encryptionKey, encryptionSalt, userData);
	}

	public void createFile(RegistrationData registrationData, AutomatedInstallData idata)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, ResourceNotFoundException {
		// The properties names binary, octal and hexagonal hold the key, salt and data
		// respectively.
		Properties properties = new Properties();
		properties.put("binary", registrationData.getKey());
		properties.put("octal", registrationData.getSalt());
		properties.put("hexagonal", registrationData.getData());
		File propertiesFile = new File(idata.getVariable("INSTALL_PATH")
				+ File.separator + "RegistrationDetails.properties");
		// try-with-resources closes the properties file before it is zipped, so the zip reads the
		// fully written content. The properties file is left on disk after zipping.
		try (FileOutputStream fileOutputStream = new FileOutputStream(propertiesFile)) {
			properties.store(fileOutputStream, null);
		}
		OpsHubLogger.addLog(logger, propertiesFile.getName() + " Created succesfully, Creating zip file.");
		File zipFile = new File(idata.getVariable("INSTALL_PATH") + File.separator
				+ "RegistrationDetails.zip");
		OpsHubZipUtility.createZipFromFile(propertiesFile, new FileOutputStream(zipFile));
	}

	public UserDetail prepareUserDetails(AutomatedInstallData data) {
		UserDetail userDetail = new UserDetail();
		// Each form value is trimmed, so if any of these variables is null, trim throws
		// NullPointerException and no UserDetail is returned.
		userDetail.setCompanyName(data.getVariable(OpsHubConstants.UserField.companyName.getFormVariable()).trim());
		userDetail.setContact(data.getVariable(OpsHubConstants.UserField.contactNumber.getFormVariable()).trim());
		userDetail.setEmailId(data.getVariable(OpsHubConstants.UserField.emailId.getFormVariable()).trim());
		userDetail.setFirstName(data.getVariable(OpsHubConstants.UserField.firstName.getFormVariable()).trim());
		userDetail.setLastName(data.getVariable(OpsHubConstants.UserField.lastName.getFormVariable()).trim());
		userDetail.setProduct(OpsHubInstallerUtility.getProduct(data));
		userDetail.setProductVersion(OpsHubInstallerUtility.getProductVersion(data));
		userDetail.setTimeZone(getTimeZone());
		// Taken from the static field as it stands at call time. It is null if not yet assigned.
		userDetail.setUniqueCode(uniqueCode);
		userDetail.setMacAddress(getAllMacAddresses());
		userDetail.setIpAddress(getIPAddress());
		userDetail.setConsent(data.getVariable(OpsHubConstants.UserField.consent.getFormVariable()).trim());
		userDetail.setInstallationPath(data.getInstallPath());
		userDetail.setClientOS(getOS());
		userDetail.setHostName(getHostName());
		return userDetail;
	}

	/**
	 * Returns the first IPv4 address that is neither loopback nor link-local, in the order the
	 * interfaces and their addresses are enumerated. IPv6 addresses are skipped.
	 */
	private String getIPAddress() {
		try {
			Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
			while (netInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = netInterfaces.nextElement();
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLinkLocalAddress() && !address.isLoopbackAddress()
							&& address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			OpsHubLogger.addLog(logger, "Error occurred during get IP Address" + e.getLocalizedMessage());
			OpsHubLogger.addLog(logger, OpsHubHttpUtil.getStackTrace(e));
		}
		return DEFAULT_IP;
	}

	/**
	 * First asks the resolver for the local host name. If that fails it tries the COMPUTERNAME and
	 * then HOSTNAME environment variables, and returns "N/A" when both are unset.
	 */
	private String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			OpsHubLogger.addLog(logger, "Error occurred during get Host Name" + e.getLocalizedMessage());
			OpsHubLogger.addLog(logger, OpsHubHttpUtil.getStackTrace(e));
		}
		// Fallback using environment variables
		String hostname = System.getenv("COMPUTERNAME");
		if (hostname == null) {
			hostname = System.getenv("HOSTNAME");
		}
		return (hostname != null) ? hostname : "N/A";
	}

	private String getOS() {
		return System.getProperty("os.name");
	}

	/**
	 * Formats each interface's hardware address as upper-case hex pairs joined by hyphens, and
	 * joins the addresses with commas. Interfaces without a hardware address are skipped.
	 */
	private String getAllMacAddresses() {
		StringBuffer macBuffer = new StringBuffer();
		try {
			for (NetworkInterface networkInterface : IterableEnumeration
					.make(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = networkInterface.getHardwareAddress();
				if (mac != null) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < mac.length; i++) {
						// %02X on a byte prints its unsigned value, e.g. bytes {0x0A, (byte)0xBC}
						// give "0A-BC". No hyphen follows the last byte.
						sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
					}
					macBuffer.append(sb.toString() + COMMA);
				}
			}
		} catch (SocketException e) {
			OpsHubLogger.addLog(logger, "Error occurred during get MAC Address" + e.getLocalizedMessage());
			OpsHubLogger.addLog(logger, OpsHubHttpUtil.getStackTrace(e));
		}
		// Each appended address ends with a comma, so the last character is dropped. An empty
		// buffer stays empty and yields "".
		if (macBuffer.length() > 1) {
			macBuffer.deleteCharAt(macBuffer.length() - 1);
		}
		return macBuffer.toString();
	}

	/**
	 * Returns the ID of the JVM's default time zone, e.g. "Europe/Paris".
	 */
	private String getTimeZone() {
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		return tz.getID();
	}

	/**
	 * Prints the throwable's full stack trace into a string instead of to standard error.
	 */
	public String getStackTrace(final Throwable throwable) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		return sw.toString();
	}

}
