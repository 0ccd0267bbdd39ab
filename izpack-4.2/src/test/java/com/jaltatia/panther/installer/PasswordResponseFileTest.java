/*
 * Tests that run the password example installer unattended in a child process, with an encryption
 * key given on standard input, and then inspect the files it leaves behind. The install helper
 * starts ExampleInstaller with fixed arguments and fails the test on any non-zero exit.
 * assertEncrypted accepts a value that carries the encryption prefix and does not contain the
 * clear text. The first test follows a response file through two installs. The second rewrites a
 * categorised property file twice through JaltatiaInstallerBase.generatePropertyFile. The third
 * installs with a key other than the one that encrypted the value.
 */
package com.jaltatia.panther.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.panther.util.PasswordEncryptionandDecrpytion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Password fields of response files (ALL_PASSWD_FIELDS), encrypted under the key given on standard
 * input, through the start of the example installer with a panel of password fields; and the
 * categorised property files of JaltatiaInstallerBase.
 */
public class PasswordResponseFileTest {

	/**
	 * Gives each test a fresh folder that is removed afterwards. Each test creates its response
	 * files in this folder and passes the folder to ExampleInstaller.start as dir.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private ExampleInstaller.Run install(File dir, String key, String responseFile) throws Exception {
		// The key plus a newline is the whole of standard input. The -o file out.properties is
		// looked for later under the install path, not in dir.
		ExampleInstaller.Run run = ExampleInstaller.start(ExampleInstaller.jar("password-installer.jar"), dir,
				key + "\n", "-m", "unattended", "-i", responseFile, "-o", "out.properties", "-b", "false");
		// The run's output is used as the failure message, so a failed install shows the
		// installer's log.
		assertEquals(run.output, 0, run.exitStatus);
		return run;
	}

	private static void assertEncrypted(Properties file, String name, String clear) {
		String value = file.getProperty(name);
		// Encryption is judged only by the prefix; a missing property makes startsWith throw,
		// which fails the test.
		assertTrue(name + "=" + value, value.startsWith(PasswordEncryptionandDecrpytion.SUB_STRING_FOR_ENCRYPTION));
		assertFalse(value.contains(clear));
	}

	@Test
	public void passwordFieldsAreEncryptedInResponseFilesAndClearForTheInstall() throws Exception {
		File dir = temp.getRoot();
		File first = new File(dir, "first");
		// ALL_PASSWD_FIELDS names the two password properties, separated by a comma and a space.
		File input = ExampleInstaller.responseFile(dir, "in.properties", "INSTALL_PATH", first.getPath(),
				"packs", "core", "localeISO3", "eng", "DB_PASSWORD", "db-secret", "ADMIN_PASSWORD", "admin-secret",
				"ALL_PASSWD_FIELDS", "DB_PASSWORD, ADMIN_PASSWORD");

		ExampleInstaller.Run run = install(dir, "key-1", "in.properties");
		// The prompt in the output shows the installer asked for the key that was given on
		// standard input.
		assertTrue(run.output, run.output.contains("Enter the Encryption Key"));

		// The input response file is read again because the installer rewrites it with the
		// passwords encrypted.
		Properties in = ExampleInstaller.load(input);
		assertEncrypted(in, "DB_PASSWORD", "db-secret");
		assertEncrypted(in, "ADMIN_PASSWORD", "admin-secret");
		Properties out = ExampleInstaller.load(new File(first, "out.properties"));
		assertEncrypted(out, "DB_PASSWORD", "db-secret");
		assertEncrypted(out, "ADMIN_PASSWORD", "admin-secret");

		// The installed configuration must receive the clear passwords, so decryption took place
		// before the install used them.
		Properties conf = ExampleInstaller.load(new File(first, "etc/example.conf"));
		assertEquals("db-secret", conf.getProperty("db.password"));
		assertEquals("admin-secret", conf.getProperty("admin.password"));

		// .confParam keeps the password names and EncryptionKey, but with empty values.
		Properties confParam = ExampleInstaller.load(new File(first, "installdata/.confParam"));
		assertEquals("", confParam.getProperty("DB_PASSWORD"));
		assertEquals("", confParam.getProperty("ADMIN_PASSWORD"));
		assertEquals("", confParam.getProperty("EncryptionKey"));
		// no other file in the install path holds them or the key in clear
		for (File file : FileUtils.listFiles(first, null, true)) {
			// ISO-8859-1 maps every byte to a character, so binary files can be read too. The (?s)
			// flag lets the dots cross line ends, so a match anywhere in the file counts.
			String text = FileUtils.readFileToString(file, StandardCharsets.ISO_8859_1);
			assertTrue(file.getPath(), file.getName().equals("example.conf")
					|| !text.matches("(?s).*(db-secret|admin-secret|key-1).*"));
		}

		// the output response file, read again with the same key
		File second = new File(dir, "second");
		// This response file has no ALL_PASSWD_FIELDS and carries the already encrypted values
		// from out.properties. The same key must turn them back into the clear passwords for the
		// second install.
		ExampleInstaller.responseFile(dir, "again.properties", "INSTALL_PATH", second.getPath(), "packs", "core",
				"DB_PASSWORD", out.getProperty("DB_PASSWORD"), "ADMIN_PASSWORD", out.getProperty("ADMIN_PASSWORD"));
		install(dir, "key-1", "again.properties");

		conf = ExampleInstaller.load(new File(second, "etc/example.conf"));
		assertEquals("db-secret", conf.getProperty("db.password"));
		assertEquals("admin-secret", conf.getProperty("admin.password"));
	}

	@Test
	public void aCategorisedPropertyFileKeepsItsValuesWhenWrittenAgain() throws Exception {
		File file = temp.newFile("categorised.properties");
		// The Java literal writes the file line data=D:\\data, which a Properties load reads as
		// D:\data. The file also holds a #paths line, a blank line and an old url.
		FileUtils.writeStringToFile(file, "#paths\n\nurl=http://old/?a=b\ndata=D:\\\\data\n", StandardCharsets.UTF_8);
		Properties variables = new Properties();
		// The category paths lists the keys url and home as its members.
		variables.setProperty("ALL_CATEGORIES_LIST", "paths");
		variables.setProperty("paths", "url,home");
		variables.setProperty("url", "http://new/?a=c");
		variables.setProperty("home", "C:\\Program Files\\Example");

		// the second run reads back what the first wrote
		for (int i = 0; i < 2; i++) {
			// The second pass reads the file written by the first, so a value that changes when
			// written again, or a duplicated key, would show up.
			JaltatiaInstallerBase.generatePropertyFile(variables, file.getPath(), false);
		}

		// Splitting with limit -1 keeps empty trailing pieces, so the number of pieces minus one
		// is the number of url lines; it must be exactly one.
		assertEquals(1, FileUtils.readFileToString(file, StandardCharsets.UTF_8).split("\nurl=", -1).length - 1);
		Properties written = ExampleInstaller.load(file);
		assertEquals("http://new/?a=c", written.getProperty("url"));
		assertEquals("C:\\Program Files\\Example", written.getProperty("home"));
		// data is not among the variables and must survive both rewrites unchanged from the
		// original file.
		assertEquals("D:\\data", written.getProperty("data"));
	}

	@Test
	public void aWrongKeyLeavesTheFieldEncrypted() throws Exception {
		File dir = temp.getRoot();
		File product = new File(dir, "product");
		// The value is encrypted with key-1, but the install below is given key-2.
		String encrypted = PasswordEncryptionandDecrpytion.instance("key-1").encrypt("db-secret");
		File input = ExampleInstaller.responseFile(dir, "in.properties", "INSTALL_PATH", product.getPath(),
				"packs", "core", "DB_PASSWORD", encrypted, "ADMIN_PASSWORD", "admin-secret");

		install(dir, "key-2", "in.properties");

		// Decryption with the wrong key fails quietly. The input keeps the encrypted text, and the
		// configuration receives it verbatim.
		assertEquals(encrypted, ExampleInstaller.load(input).getProperty("DB_PASSWORD"));
		Properties conf = ExampleInstaller.load(new File(product, "etc/example.conf"));
		assertEquals(encrypted, conf.getProperty("db.password"));
		// ADMIN_PASSWORD is in clear text and is not listed in ALL_PASSWD_FIELDS, so it passes
		// through unchanged.
		assertEquals("admin-secret", conf.getProperty("admin.password"));
	}
}
