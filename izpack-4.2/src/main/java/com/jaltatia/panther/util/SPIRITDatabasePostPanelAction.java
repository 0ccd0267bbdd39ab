/*
 * Validates the database panel by opening JDBC connections as both the SPIRIT user and the SPIRIT
 * admin user, choosing PostgreSQL or Oracle from the Database1 variable. Each check opens one
 * connection, closes it, then opens the second; the current connection sits in a shared field and
 * is closed in finally. A failed login logs a localized message, then either exits the process in
 * unattended mode or shows a warning dialog. The panel action returns true only when both logins
 * succeed.
 */
package com.jaltatia.panther.util;

import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.jaltatia.panther.installer.IJaltatiaPostPanelAction;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.Installer;
import com.izforge.izpack.util.Debug;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class SPIRITDatabasePostPanelAction implements IJaltatiaPostPanelAction {

	/**
	 * Holds only the most recent connection; getDBConnection overwrites it, so each open must be
	 * closed by closeDBConnection before the next.
	 */
	private Connection mConnection;

	@Override
	public boolean performPostPanelAction(final AutomatedInstallData installData) {
		// Only the exact value "Postgres" and values starting with "Oracle" are checked; any other
		// database type fails the panel.
		if (installData.getVariable("Database1").equals("Postgres")) {
			return postgresCheck(installData);
		} else if (installData.getVariable("Database1").startsWith("Oracle")) {
			return oracleCheck(installData);
		} else
			return false;
	}
	
	public boolean postgresCheck(AutomatedInstallData installData){
		
		String errMsg = installData.langpack.getString("spirit.database.invalid.conn.details");
		final String driver = "org.postgresql.Driver";		
		// Host, port and database name are joined as host:port/name; for example, DatabaseHostPort
		// 5432 and DatabaseName spirit end the URL with :5432/spirit.
		final String url = "jdbc:postgresql://" +installData.getVariable("DatabaseHost") +":" +installData.getVariable("DatabaseHostPort") + "/" +installData.getVariable("DatabaseName");
		
		try {
			// The first connection is closed before the second opens; the last one is closed in
			// finally.
			getDBConnection(driver, url,installData.getVariable("SPIRITDatabaseUsername"), installData.getVariable("SPIRITDatabasePassword"));
			Debug.log("Oracle SPIRIT Database Connection : Pass");
			closeDBConnection();
			// The message is switched before the admin login, so a failure there reports the admin
			// message rather than the SPIRIT user one.
			errMsg = installData.langpack.getString("spirit.admin.database.invalid.conn.details");
			getDBConnection(driver, url, installData.getVariable("SPIRITAdminDatabaseUsername"), installData.getVariable("SPIRITAdminDatabasePassword"));
			Debug.log("Oracle SPIRIT Admin Database Connection : Pass");
		
		} catch (SQLException e) {
			Debug.error(errMsg);
			if (JaltatiaInstaller.panther.getInstallationMode().equals("unattended")) {
				System.err.println(errMsg);
				System.exit(-1);
			} else {

				final JFrame frame = new JFrame();
				JOptionPane.showMessageDialog(frame, errMsg, installData.langpack.getString("title.db.conn.err"), JOptionPane.WARNING_MESSAGE);
			}
			return false;
		} catch (Exception e) {
			Debug.error("Post panel action for SPIRIT Database panel failed " + e);
			return false;
		} finally {
			// The field is not cleared after a close, so this can close the already closed first
			// connection; JDBC treats closing a closed connection as a no-op.
			try {
				closeDBConnection();
			} catch (SQLException e) {
				Debug.error("Error in closing Connection " + e);
			}
		}
		return true;
	}
	
	public boolean oracleCheck(AutomatedInstallData installData){

		final String driver = "oracle.jdbc.driver.OracleDriver";		
		String errMsg = installData.langpack.getString("spirit.database.invalid.conn.details");
		
		// Oracle thin URLs end in host:port:name, with a colon before the database name instead of
		// a slash.
		final String url = "jdbc:oracle:thin:@" +installData.getVariable("DatabaseHost") +":" +installData.getVariable("DatabaseHostPort") + ":" +installData.getVariable("DatabaseName");
		try {
			getDBConnection(driver, url,installData.getVariable("SPIRITDatabaseUsername"), installData.getVariable("SPIRITDatabasePassword"));
			Debug.log("Oracle SPIRIT Database Connection : Pass");
			closeDBConnection();
			
			errMsg = installData.langpack.getString("spirit.admin.database.invalid.conn.details");
			getDBConnection(driver, url, installData.getVariable("SPIRITAdminDatabaseUsername"), installData.getVariable("SPIRITAdminDatabasePassword"));
			Debug.log("Oracle SPIRIT Admin Database Connection : Pass");

		} catch (SQLException e) {
			Debug.error(errMsg);
			if (JaltatiaInstaller.panther.getInstallationMode().equals("unattended")) {
				System.err.println(errMsg);
				System.exit(-1);
			} else {

				final JFrame frame = new JFrame();
				JOptionPane.showMessageDialog(frame, errMsg, installData.langpack.getString("title.db.conn.err"), JOptionPane.WARNING_MESSAGE);
			}
			return false;
		} catch (Exception e) {
			Debug.error("Post panel action for SPIRIT Database panel failed " + e);
			return false;
		} finally {
			try {
				closeDBConnection();
			} catch (SQLException e) {
				Debug.error("Error in closing Connection " + e);
			}
		}
		return true;
	}

	private void getDBConnection(final String jdbcDriver, final String url, final String username, final String password) throws ClassNotFoundException, SQLException {

		// Loading the driver class through the installer's class loader, with initialization, lets
		// it register with DriverManager before getConnection.
		Class.forName(jdbcDriver, true, Installer.class.getClassLoader());
		mConnection = DriverManager.getConnection(url, username, password); 
	}

	private void closeDBConnection() throws SQLException {
		if (mConnection != null) {
			mConnection.close();
		}
	}
}
