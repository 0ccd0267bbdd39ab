/*
 * Each test writes a SQL file, runs the parser's main as a separate java process and checks its
 * exit code, then queries the database directly where the effect matters.
 */
package com.jaltatia.panther.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SQLFileParser's command on the PostgreSQL that .ci/run starts; the connection comes from the
 * system properties pg.url, pg.user and pg.password (or the environment's PG_URL, PG_USER,
 * PG_PASSWORD). It calls System.exit, so it runs in a child JVM.
 */
public class SQLFileParserTest {

	/**
	 * Each setting prefers the system property, then the environment variable, then the built-in
	 * default.
	 */
	static final String URL = setting("pg.url", "PG_URL", "jdbc:postgresql://localhost:5432/installer");
	static final String USER = setting("pg.user", "PG_USER", "installer");
	static final String PASSWORD = setting("pg.password", "PG_PASSWORD", "installer");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String setting(String property, String env, String fallback) {
		// The environment value serves as the property's default, so the fallback applies only
		// when both are unset.
		String value = System.getProperty(property, System.getenv(env));
		return value != null ? value : fallback;
	}

	static int sqlFileParser(String url, File sqlFile) throws Exception {
		// The child uses this JVM's java binary and class path, so it finds the parser and the
		// PostgreSQL driver; inheritIO shows its output in the test log and waitFor returns its
		// exit code.
		File java = new File(System.getProperty("java.home"), "bin/java");
		Process process = new ProcessBuilder(java.getPath(), "-cp", System.getProperty("java.class.path"),
				SQLFileParser.class.getName(), url, USER, PASSWORD, "org.postgresql.Driver", sqlFile.getPath())
				.inheritIO().start();
		return process.waitFor();
	}

	@Test
	public void runsTheStatementsOfASqlFile() throws Exception {
		File sql = tmp.newFile("create.sql");
		// Each statement here ends with a semicolon on its own line, and CREATE spans two lines;
		// the leading DROP lets a rerun start from no table.
		Files.write(sql.toPath(), ("DROP TABLE IF EXISTS sqlfileparser_items\n;\n"
				+ "CREATE TABLE sqlfileparser_items (id int,\n name varchar(20))\n;\n"
				+ "INSERT INTO sqlfileparser_items VALUES (1, 'one')\n;\n"
				+ "INSERT INTO sqlfileparser_items VALUES (2, 'two')\n;\n").getBytes("UTF-8"));
		assertEquals(0, sqlFileParser(URL, sql));
		try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement s = c.createStatement()) {
			ResultSet rows = s.executeQuery("SELECT count(*) FROM sqlfileparser_items");
			rows.next();
			assertEquals(2, rows.getInt(1));
			// Dropping the table leaves the database as the test found it.
			s.execute("DROP TABLE sqlfileparser_items");
		}
	}

	@Test
	public void exitsOneWhenItCannotConnectTwoWhenTheFileIsMissingAndThreeWhenAStatementOtherThanDropFails() throws Exception {
		File sql = tmp.newFile("empty.sql");
		// Port 1 has no server, so the connection fails before the empty file matters.
		assertEquals(1, sqlFileParser("jdbc:postgresql://localhost:1/installer", sql));
		assertEquals(2, sqlFileParser(URL, new File(tmp.getRoot(), "missing.sql")));
		File drop = tmp.newFile("drop.sql");
		Files.write(drop.toPath(), "DROP TABLE sqlfileparser_missing\n;\n".getBytes("UTF-8"));
		// A failing DROP of a missing table is tolerated and still exits 0, while an INSERT into
		// that same table gives 3.
		assertEquals(0, sqlFileParser(URL, drop));
		File insert = tmp.newFile("insert.sql");
		Files.write(insert.toPath(), "INSERT INTO sqlfileparser_missing VALUES (1)\n;\n".getBytes("UTF-8"));
		assertEquals(3, sqlFileParser(URL, insert));
	}
}
