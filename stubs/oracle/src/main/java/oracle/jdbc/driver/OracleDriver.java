/*
 * Stand-in for the Oracle JDBC thin driver (ojdbc14.jar), for the installer's Oracle database checks where no
 * Oracle server can be had. It takes the thin URL form jdbc:oracle:thin:@<host>:<port>:<SID> and hands the
 * connection to the PostgreSQL server at <host>:<port>, database <SID>, through the PostgreSQL JDBC driver
 * (which must be on the same class path), so the same plain SQL runs there.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {

	private static final String PREFIX = "jdbc:oracle:thin:@";

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String[] hostPortSid = url.substring(PREFIX.length()).split(":");
		// Only host:port:SID is taken; service-name and descriptor URLs, which the Oracle thin
		// driver accepts, fail here.
		if (hostPortSid.length != 3) {
			throw new SQLException("Invalid Oracle URL, expected " + PREFIX + "<host>:<port>:<SID>: " + url);
		}
		try {
			Class.forName("org.postgresql.Driver");
		} catch (ClassNotFoundException e) {
			throw new SQLException("The PostgreSQL JDBC driver is not on the class path", e);
		}
		return DriverManager.getConnection(
				"jdbc:postgresql://" + hostPortSid[0] + ":" + hostPortSid[1] + "/" + hostPortSid[2], info);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
