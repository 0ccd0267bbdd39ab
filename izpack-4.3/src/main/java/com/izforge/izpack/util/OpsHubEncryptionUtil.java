/*
 * Keeps an installation's registration record in Java system preferences and supplies the ciphers
 * used around it. isPathRegistered scans the child nodes under the registration node for one whose
 * RegisteredPath matches the install path and is flagged isRegistered. It sets the shared static
 * registryKeyName to that node or to a new numbered name, so it must run before
 * isEncryptionDataExists, getEncyptionDetails, storeEncyptionDetails or markUserRegistered, which
 * read or write that node. storeEncyptionDetails saves key, salt, unique code and path with
 * isRegistered false, and markUserRegistered later sets it to true. Separately, AES/CBC encrypt
 * and decrypt exchange Base64 text, and rsaEncrypt uses a public key loaded from an installer
 * resource.
 */
package com.izforge.izpack.util;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.ResourceManager;
import com.izforge.izpack.installer.ResourceNotFoundException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Optional;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.text.RandomStringGenerator;

@SuppressWarnings("deprecation")
public class OpsHubEncryptionUtil {

	private static final String FORWARD_SLASH = "/";

	private static final String OPS_HUB_REGISTRATION = "OpsHub_Registration";

	private static final String RSA = "RSA";

	private static final String AES = "AES";

	private static final String PUBLIC_KEY_FILENAME = "OpsHub_publicKey.der";

	private static final String RSA_PADDING = "RSA/ECB/PKCS1PADDING";

	private static final String AES_PADDING = "AES/CBC/PKCS5PADDING";

	private static final String REGISTRY_NAME_SEPARATOR = "_";

	private static final String REGISTRY_NAME_PREFIX = "OpsHubRegistration";

	/**
	 * Matches any string that contains at least one of & > < ' or a double quote anywhere, because
	 * matches() must cover the whole input and the class is wrapped in .*; for example C:/a&b
	 * matches.
	 */
	private static final Pattern XML_SPECIAL_CHAR_PATTERN = Pattern.compile(".*[&><'\"].*");

	/**
	 * Name of the preference child node that every per-registration read and write uses; it is
	 * null until isPathRegistered assigns it.
	 */
	private static String registryKeyName;

	/**
	 * Encrypts the UTF-8 bytes of value with AES in CBC mode with PKCS5 padding and returns Base64
	 * text. keyBytes must be a valid AES key length (16, 24 or 32 bytes) and ivBytes must be 16
	 * bytes, or init throws. Output is padded up to the next 16-byte block, so a 5-byte value
	 * gives 16 cipher bytes and 24 Base64 characters.
	 */
	public static String encrypt(byte[] keyBytes, byte[] ivBytes, String value)
			throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {

		AlgorithmParameterSpec iv = new IvParameterSpec(ivBytes);
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, AES);
		Cipher cipher = Cipher.getInstance(AES_PADDING);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
		byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
		return encodeBase64(encrypted);
	}

	/**
	 * Reverses encrypt: it Base64-decodes value, decrypts with the same key and IV, and reads the
	 * plain bytes as UTF-8. A wrong key usually surfaces as BadPaddingException.
	 */
	public static String decrypt(byte[] keyBytes, byte[] ivBytes, String value)
			throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {

		AlgorithmParameterSpec iv = new IvParameterSpec(ivBytes);
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, AES);
		Cipher cipher = Cipher.getInstance(AES_PADDING);
		cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
		byte[] decrypted = cipher.doFinal(Base64.decodeBase64(value.getBytes("UTF-8")));
		return new String(decrypted, "UTF-8");
	}

	/**
	 * The single-argument commons-codec encodeBase64 does not insert line breaks, so the result is
	 * one unbroken line.
	 */
	public static String encodeBase64(byte[] bytes) throws UnsupportedEncodingException {
		return new String(Base64.encodeBase64(bytes), "UTF-8");
	}

	/**
	 * Returns the decoded bytes read as UTF-8 text, so it suits encoded text rather than arbitrary
	 * binary data.
	 */
	public static String decodeBase64(String value) throws UnsupportedEncodingException {
		return new String(Base64.decodeBase64(value), "UTF-8");
	}

	/**
	 * Reads the installer resource as Base64 text of an X.509 DER-encoded RSA public key, then
	 * encrypts with PKCS#1 v1.5 padding. Input may be at most the modulus size minus 11 bytes, for
	 * example 245 bytes for a 2048-bit key, or doFinal throws IllegalBlockSizeException.
	 */
	public static byte[] rsaEncrypt(byte[] plainBytes)
			throws FileNotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException,
			ResourceNotFoundException {

		byte[] encodedKey = Base64.decodeBase64(IOUtils
				.toString(ResourceManager.getInstance().getURL(PUBLIC_KEY_FILENAME).openStream(), "UTF-8"));
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(encodedKey);

		KeyFactory keyFactory = KeyFactory.getInstance(RSA);
		RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);

		Cipher cipher = Cipher.getInstance(RSA_PADDING);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);

		return cipher.doFinal(plainBytes);
	}

	/**
	 * True once a key value exists on the current registry node; depends on registryKeyName having
	 * been set.
	 */
	public static boolean isEncryptionDataExists() throws BackingStoreException {
		return getRootPrefrence().node(registryKeyName).get("key", null) != null;
	}

	/**
	 * Returns a detail only when all four stored values are non-blank. The first blank one is
	 * logged and gives an empty Optional.
	 */
	public static Optional<EncryptionDetail> getEncyptionDetails(OpsHubLogger logger) {
		OpsHubLogger.addLog(logger, "Registery Name :- " + registryKeyName);

		Preferences preferences = getRootPrefrence().node(registryKeyName);
		if (preferences == null) {
			OpsHubLogger.addLog(logger,  "Registration preferences are found to be null for registry key" + registryKeyName);
			return Optional.empty();
		}
		String key = preferences.get("key", null);
		String salt = preferences.get("salt", null);
		String uniqueCode = preferences.get("uniqueCode", null);
		String registeredPath = preferences.get("RegisteredPath", null);

		if (StringUtils.isBlank(key)) {
			OpsHubLogger.addLog(logger,  "Key in registration preferences is blank");
			return Optional.empty();
		}
		if (StringUtils.isBlank(salt)) {
			OpsHubLogger.addLog(logger,  "Salt in registration preferences is blank");
			return Optional.empty();
		}
		if (StringUtils.isBlank(uniqueCode)) {
			OpsHubLogger.addLog(logger,  "Unique Code in registration preferences is blank");
			return Optional.empty();
		}
		if (StringUtils.isBlank(registeredPath)) {
			OpsHubLogger.addLog(logger,  "Registered Path in registration preferences is blank");
			return Optional.empty();
		}
		return Optional.of(new EncryptionDetail(key, salt, uniqueCode, registeredPath));
	}

	/**
	 * Overwrites all four values and resets isRegistered to false, so markUserRegistered is still
	 * needed before the node counts as registered. flush pushes the writes to the backing store
	 * before returning.
	 */
	public static void storeEncyptionDetails(EncryptionDetail encryptionDetail) throws BackingStoreException {
		Preferences preferences = getRootPrefrence().node(registryKeyName);
		preferences.put("key", encryptionDetail.getKey());
		preferences.put("salt", encryptionDetail.getSalt());
		preferences.put("uniqueCode", encryptionDetail.getUniqueCode());
		preferences.put("RegisteredPath", encryptionDetail.getInstallationPath());
		preferences.putBoolean("isRegistered", false);
		preferences.flush();
	}

	/**
	 * Reuses an existing child whose RegisteredPath matches installPath, registered or not.
	 * Otherwise it returns the prefix plus one more than the highest numeric suffix seen: children
	 * OpsHubRegistration_1 and OpsHubRegistration_3 give OpsHubRegistration_4, and with no
	 * children it gives OpsHubRegistration_1. If listing the children fails, the highest index
	 * found so far is used.
	 */
	private static String getNewRegistrationNodeName(String installPath) {
		int index = 0;
		Preferences preferences = getRootPrefrence();
		try {
			for (String name : preferences.childrenNames()) {
				if (isPathMatch(name, installPath)) {
					return name;
				}
				int currentIndex = getIndexFromRegistryName(name);
				if (currentIndex > index) {
					index = currentIndex;
				}
			}
		} catch (BackingStoreException e) {
		}
		index = index + 1;
		return REGISTRY_NAME_PREFIX + REGISTRY_NAME_SEPARATOR + index;
	}

	/**
	 * Parses the text after the last "_"; a child name without a numeric suffix counts as 0.
	 */
	public static Integer getIndexFromRegistryName(String registryName) {
		try {
			// For a name with no separator lastIndexOf returns -1, so the whole name is parsed.
			return Integer.valueOf(registryName.substring(registryName.lastIndexOf(REGISTRY_NAME_SEPARATOR) + 1,
					registryName.length()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Flags the current node as registered and records currentPath, which may differ from the path
	 * stored earlier.
	 */
	public static void markUserRegistered(String currentPath) throws BackingStoreException {
		Preferences preferences = getRootPrefrence().node(registryKeyName);
		preferences.putBoolean("isRegistered", true);
		preferences.put("RegisteredPath", currentPath);
		preferences.flush();
	}

	/**
	 * Produces size random lowercase letters from a to z, so each byte is one ASCII letter and the
	 * array length equals size. For example, size 16 gives a 16-byte value usable as an AES-128
	 * key or IV.
	 */
	public static byte[] generateKey(int size) throws UnsupportedEncodingException {
		SecureRandom random = new SecureRandom();
		return new RandomStringGenerator.Builder().withinRange('a', 'z').usingRandom(random::nextInt).build()
				.generate(size).getBytes("UTF-8");
	}

	/**
	 * As a side effect, sets registryKeyName to the first child that matches installPath and is
	 * flagged registered. Otherwise it sets it to the name from getNewRegistrationNodeName, which
	 * may be an unflagged matching node. A failure while listing the children leaves the result
	 * false.
	 */
	public static boolean isPathRegistered(String installPath) {
		Preferences preferences = getRootPrefrence();
		boolean isRegistered = false;
		OpsHubLogger logger = OpsHubLogger.getLogger(installPath);
		try {
			for (String name : preferences.childrenNames()) {
				OpsHubLogger.addLog(logger,  "Registry key found : " + name);
				if (isPathMatch(name, installPath) && isUserRegisteredOnPreference(name)) {
					isRegistered = true;
					registryKeyName = name;
					break;
				}
			}
		} catch (BackingStoreException e) {
		}

		OpsHubLogger.addLog(logger,  "Registration found : " + isRegistered + " , registration key : " + registryKeyName);

		if (!isRegistered) {
			registryKeyName = getNewRegistrationNodeName(installPath);
			OpsHubLogger.addLog(logger,  "Registration Key Name: " + registryKeyName);
		}

		return isRegistered;
	}

	/**
	 * Migrates nodes that have no isRegistered entry. A node with a RegisteredPath is marked
	 * registered and one without a path is removed. Nodes that already carry the flag are left
	 * unchanged.
	 */
	public static void updateRegistryIfRequired() throws BackingStoreException {
		Preferences preferences = getRootPrefrence();
		for (String name : preferences.childrenNames()) {
			Preferences node = getRootPrefrence().node(name);
			String path = node.get("RegisteredPath", null);
			String flag = node.get("isRegistered", null);
			if (flag == null) {
				if (path != null) {
					node.putBoolean("isRegistered", true);
				} else {
					node.removeNode();
				}
				node.flush();
			}
		}
	}

	/**
	 * A node without the flag counts as not registered.
	 */
	public static boolean isUserRegisteredOnPreference(String registryKeyname) {
		return getRootPrefrence().node(registryKeyname).getBoolean("isRegistered", false);
	}

	/**
	 * Normalises a path for comparison: backslashes become forward slashes and one trailing slash
	 * is dropped. For example, C:\Apps\Tool\ becomes C:/Apps/Tool, and null becomes the empty
	 * string.
	 */
	private static String transformPath(String path) {
		String retVal = path;
		if (retVal != null) {
			retVal = retVal.replaceAll("\\\\", FORWARD_SLASH);
			if (retVal.endsWith(FORWARD_SLASH)) {
				retVal = retVal.substring(0, retVal.length() - 1);
			}
		} else {
			retVal = "";
		}
		OpsHubLogger.addLog(OpsHubLogger.getLogger(path),  path + " tansformed to " + retVal);
		return retVal;
	}

	/**
	 * Compares a node's RegisteredPath with installPath after both pass through transformPath. The
	 * comparison is case-sensitive on Unix-like systems and ignores case elsewhere, and a node
	 * with no path compares as the empty string.
	 */
	private static boolean isPathMatch(String registrykey, String installPath) {
		Preferences preferences = getRootPrefrence().node(registrykey);
		String regPath = preferences.get("RegisteredPath", null);
		OpsHubLogger logger = OpsHubLogger.getLogger(installPath);
		OpsHubLogger.addLog(logger,  "Registered Path found : " + regPath);
		regPath = transformPath(regPath);
		installPath = transformPath(installPath);
		if (SystemUtils.IS_OS_UNIX) {
			OpsHubLogger.addLog(logger, "Detecting Unix OS , comparing Registered Path " + regPath + " to install path with case sensitive "
					+ installPath);
			return regPath.equals(installPath);
		} else {
			OpsHubLogger.addLog(logger, "Considering Windows OS , comparing Registered Path " + regPath
					+ " to install path with case in-sensitive " + installPath);
			return regPath.equalsIgnoreCase(installPath);
		}
	}

	/**
	 * Every registration record is a child of this one node under the system root chosen by
	 * OpsHubPreferenceUtil.
	 */
	public static Preferences getRootPrefrence() {
		return OpsHubPreferenceUtil.getRootPreference().node(OPS_HUB_REGISTRATION);
	}

	/**
	 * Stores userName as the UniqueCode install variable. When userName is null, the unique code
	 * saved on the current registry node is used instead.
	 */
	public static void setUniqueCodeForRegisteredUser(AutomatedInstallData installdata, String userName,
			OpsHubLogger logger) {
		String userUniqueCode = userName;
		if (userUniqueCode == null) {
			Optional<EncryptionDetail> details = OpsHubEncryptionUtil.getEncyptionDetails(logger);
			if (!details.isPresent()) {
				OpsHubLogger.addLog(logger,  " Encryption details is not found");

			}
			userUniqueCode = details.get().getUniqueCode();
		}
		installdata.setVariable("UniqueCode", userUniqueCode);
	}

	/**
	 * Only a skipRegistration value of exactly "1" counts, and it also marks the installation as
	 * registered in the install data.
	 */
	public static boolean isRegistrationSkipped(AutomatedInstallData installdata) {
		if ("1".equals(installdata.getVariable("skipRegistration"))) {
			installdata.setVariable("isRegistered", "1");
			return true;
		}
		return false;
	}

	/**
	 * True when the path contains an XML special character.
	 */
	public static boolean isInValidXmlPath(String path) {
		return XML_SPECIAL_CHAR_PATTERN.matcher(path).matches();
	}

}
