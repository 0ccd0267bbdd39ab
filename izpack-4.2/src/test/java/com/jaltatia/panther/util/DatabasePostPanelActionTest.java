/*
 * Tests that run the database example installer unattended against a live PostgreSQL at
 * SQLFileParserTest.URL and check the variables it writes to settings.properties. Before each
 * test, the four tables are dropped as the administrator; tests that need them call
 * createTheTables. install writes a full response file for a fresh productN folder on each call,
 * so one test can install several times. Pairs of keysAndValues that start with "-" go to the
 * command line instead of the response file. settings asserts success and loads the result.
 */
package com.jaltatia.panther.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatia.panther.installer.ExampleInstaller;

import java.io.File;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database checks that run after their UserInputPanel (install-db.xml's post-panel actions) in an
 * unattended install of the database example installer, against the PostgreSQL that .ci/run sets up:
 * the administrator (pg.admin.user, pg.admin.password; default jaltatia_system_data) owns the checked
 * tables in its own schema, the application user is pg.user (see SQLFileParserTest).
 */
public class DatabasePostPanelActionTest {

	/**
	 * SQLFileParserTest.setting supplies the administrator name; if no password is configured, the
	 * name is used as the password too.
	 */
	static final String ADMIN = SQLFileParserTest.setting("pg.admin.user", "PG_ADMIN_USER", "jaltatia_system_data");
	static final String ADMIN_PASSWORD = SQLFileParserTest.setting("pg.admin.password", "PG_ADMIN_PASSWORD", ADMIN);
	static final String[] TABLES = { "av_mgmt_pluginmgmt_ep", "spm_application", "schemaversion", "csuser" };

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File product;
	/**
	 * Counts installs in one test, so the product folders are product1, product2 and so on.
	 */
	private int installs;

	@Before
	public void dropTheTables() throws Exception {
		try (Connection c = admin(); Statement s = c.createStatement()) {
			for (String table : TABLES) {
				// IF EXISTS lets a test start on a database where the tables were never created.
				s.execute("DROP TABLE IF EXISTS " + table);
			}
		}
	}

	static Connection admin() throws Exception {
		return DriverManager.getConnection(SQLFileParserTest.URL, ADMIN, ADMIN_PASSWORD);
	}

	/** The administrator's tables, each with one row except schemaversion. */
	static void createTheTables() throws Exception {
		try (Connection c = admin(); Statement s = c.createStatement()) {
			for (String table : TABLES) {
				// All four tables are created, but the insert below covers only three, so
				// schemaversion stays empty.
				s.execute("CREATE TABLE " + table + " (id int)");
			}
			for (String table : new String[] { "av_mgmt_pluginmgmt_ep", "spm_application", "csuser" }) {
				try (PreparedStatement insert = c.prepareStatement("INSERT INTO " + table + " VALUES (?)")) {
					insert.setInt(1, 1);
					insert.executeUpdate();
				}
			}
		}
	}

	/** Installs the database example with the response file's defaults, changed by keysAndValues. */
	ExampleInstaller.Run install(String... keysAndValues) throws Exception {
		File dir = temp.getRoot();
		// Pre-increment makes the first folder product1.
		product = new File(dir, "product" + ++installs);
		// A minimal JBoss tree with an empty run.sh is shared by every install in the test.
		File jboss = new File(dir, "jboss");
		new File(jboss, "server/avmgmt").mkdirs();
		new File(jboss, "bin").mkdirs();
		new File(jboss, "bin/run.sh").createNewFile();
		// Removing jdbc: leaves a URI that java.net.URI can parse for host, port and path. getPort
		// returns -1 when no port is given, which selects 5432. The path without its leading slash
		// is the database name.
		URI db = URI.create(SQLFileParserTest.URL.substring("jdbc:".length()));
		List<String> response = new ArrayList<String>(Arrays.asList("INSTALL_PATH", product.getPath(),
				"packs", "core,db", "localeISO3", "eng", "JBOSSDIR", jboss.getPath(),
				"https.local.port", "8443", "https.remote.port", "65535", "JBossJMSPort", "8093",
				"Database1", "Postgres", "DatabaseHost", db.getHost(),
				"DatabaseHostPort", String.valueOf(db.getPort() < 0 ? 5432 : db.getPort()),
				"DatabaseName", db.getPath().substring(1),
				"ORACLE_CLIENT_LOC", new File(ExampleInstaller.jar("db-installer.jar").getParentFile(), "oracle").getPath(),
				"DatabaseUsername", ADMIN, "DatabasePassword", ADMIN_PASSWORD,
				"AppDatabaseUsername", SQLFileParserTest.USER, "AppDatabasePassword", SQLFileParserTest.PASSWORD,
				"SPIRITDatabaseUsername", SQLFileParserTest.USER, "SPIRITDatabasePassword", SQLFileParserTest.PASSWORD,
				"SPIRITAdminDatabaseUsername", ADMIN, "SPIRITAdminDatabasePassword", ADMIN_PASSWORD,
				"ClusterInstallation", "false", "FirstClusterNode", "false",
				"local_host_ip_address", "127.0.0.1", "jboss.loadbalancer.node", "node1"));
		List<String> args = new ArrayList<String>(Arrays.asList("-m", "unattended", "-i", "autoInstall.properties", "-b", "false"));
		// keysAndValues is read in pairs, so an odd length throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (keysAndValues[i].startsWith("-")) {
				args.addAll(Arrays.asList(keysAndValues[i], keysAndValues[i + 1]));
			} else {
				response.addAll(Arrays.asList(keysAndValues[i], keysAndValues[i + 1]));
			}
		}
		ExampleInstaller.responseFile(dir, "autoInstall.properties", response.toArray(new String[0]));
		return ExampleInstaller.start(ExampleInstaller.jar("db-installer.jar"), dir, "", args.toArray(new String[0]));
	}

	Properties settings(ExampleInstaller.Run run) throws Exception {
		assertEquals(run.output, 0, run.exitStatus);
		return ExampleInstaller.load(new File(product, "settings.properties"));
	}

	static void assertDatabaseVariables(Properties settings, String createDBtables, String installEP,
			String installSPMProfile, String upgradeNRPTable, String popSeedData) {
		assertEquals(createDBtables, settings.getProperty("createDBtables"));
		assertEquals(installEP, settings.getProperty("installEP"));
		assertEquals(installSPMProfile, settings.getProperty("installSPMProfile"));
		assertEquals(upgradeNRPTable, settings.getProperty("upgradeNRPTable"));
		assertEquals(popSeedData, settings.getProperty("popSeedData"));
	}

	@Test
	public void theChecksAfterTheDatabasePanelSetTheVariablesFromTheAdministratorsTables() throws Exception {
		Properties absent = settings(install());
		// Without the tables, the checks choose to create the tables, install EP, SPM profile and
		// seed data, and not to upgrade the NRP table.
		assertDatabaseVariables(absent, "true", "true", "true", "false", "true");
		assertEquals("the cluster action changes nothing outside a cluster", "8443", absent.getProperty("https.local.port"));

		createTheTables();
		// the application user cannot see the administrator's tables: the probes run as the administrator
		Properties settings = settings(install("ClusterInstallation", "true", "FirstClusterNode", "true"));
		assertDatabaseVariables(settings, "false", "false", "false", "true", "false");
		// the first node of a cluster prepares the second node's settings
		assertEquals("true", settings.getProperty("generateDBProperties"));
		// The second node's settings move each port up by one and name the node node2.
		assertEquals("8444", settings.getProperty("https.local.port"));
		assertEquals("8094", settings.getProperty("JBossJMSPort"));
		assertEquals("node2", settings.getProperty("jboss.loadbalancer.node"));
	}

	@Test
	public void theOraclePathLoadsTheDriverFromTheOracleClientFolder() throws Exception {
		createTheTables();
		// Oracle with the default client folder, next to db-installer.jar, ends with the same
		// variables as the Postgres run over the created tables.
		assertDatabaseVariables(settings(install("Database1", "Oracle")), "false", "false", "false", "true", "false");

		// The temporary root has no ojdbc14.jar, so loading the Oracle driver fails.
		ExampleInstaller.Run noDriver = install("Database1", "Oracle", "ORACLE_CLIENT_LOC", temp.getRoot().getPath());
		assertNotEquals(noDriver.output, 0, noDriver.exitStatus);
		assertTrue(noDriver.output, noDriver.output.contains("Cannot load the Oracle JDBC driver ojdbc14.jar"));
	}

	@Test
	public void aWrongPasswordFailsThePanel() throws Exception {
		ExampleInstaller.Run run = install("DatabasePassword", "wrong");
		assertNotEquals(run.output, 0, run.exitStatus);
		assertTrue(run.output, run.output.contains("Cannot log in to the database as its administrator"));
		// A failed login stops the install before settings.properties is written.
		assertFalse(new File(product, "settings.properties").exists());

		run = install("AppDatabasePassword", "wrong");
		assertNotEquals(run.output, 0, run.exitStatus);
		assertTrue(run.output, run.output.contains("Cannot log in to the database as the application user"));
	}

	@Test
	public void aFailedCheckStopsTheInstallWithPAbortAndIsSkippedWithPIgnore() throws Exception {
		// a database that is neither Postgres nor Oracle fails the post-panel actions
		ExampleInstaller.Run abort = install("Database1", "DB2", "-p", "abort");
		// With -p abort, the failed check ends the run with status 1 and installs no files.
		assertEquals(abort.output, 1, abort.exitStatus);
		assertTrue(abort.output, abort.output.contains("Automated installation FAILED"));
		assertFalse(new File(product, "bin/example.sh").exists());

		ExampleInstaller.Run ignore = install("Database1", "DB2", "-p", "ignore");
		// With -p ignore, the same failure is skipped and the install completes.
		assertEquals(ignore.output, 0, ignore.exitStatus);
		assertTrue(new File(product, "bin/example.sh").isFile());
	}
}
