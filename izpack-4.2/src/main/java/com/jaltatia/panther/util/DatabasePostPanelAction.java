package com.jaltatia.panther.util;

import com.jaltatia.panther.installer.JaltatiaInstallData;
import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.jaltatia.panther.installer.JaltatiaInstallerBase;
import com.jaltatia.panther.installer.IJaltatiaPostPanelAction;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.Installer;
import com.izforge.izpack.util.Debug;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DatabasePostPanelAction implements IJaltatiaPostPanelAction {
	private Connection mConnection;
	private Statement mStatement;
	/**
	 * Set by any probe that finds existing data and never reset, so it stays true across repeated
	 * calls on the same instance.
	 */
	boolean databaseExists = false;
	
	/*
	 *  If postgres is selected, call to postgresCheck()
	 *  
	 *  If oracle is selected, add oracle lib path to URLClasspath and call to oracleCheck()
	 */
	public boolean performPostPanelAction(AutomatedInstallData idata) {

		// A null "Database1" variable throws here, and any value that is neither "Postgres" nor
		// starts with "Oracle" falls through to return false.
		if (idata.getVariable("Database1").equals("Postgres")) {
			return postgresCheck(idata);

		} else if (idata.getVariable("Database1").startsWith("Oracle")) {
			// The driver jar has to be on the classpath before oracleCheck loads the driver class,
			// so a missing jar stops the Oracle path early.
			boolean result = addOracleDriverInClasspath(idata);
			if (result == false) {
				return false;
			}

			return oracleCheck(idata);
		}

		return false;
	}

	/*
	 * This method contains tests for following aspects: Admin DB Connect App DB
	 * Connect Tables exists or not Table AV_MGMT_PLUGINMGMT_EP exists or not
	 * Table spm_application exists or not Table schemaversion exists or not
	 * Table csuser exists or not
	 * 
	 * It also sets panther variables installEP, installSPMProfile,
	 * upgradeNRPTable, createDBTables and popSeedData accordingly
	 */
	public boolean postgresCheck(AutomatedInstallData idata) {
		String driver = "org.postgresql.Driver";
		String url = null;
		String sql = null;
		ResultSet resultSet = null;
		String errMsg;

		errMsg = idata.langpack.getString("admin.database.invalid.conn.details");
		url = "jdbc:postgresql://"
				+ idata.getVariable("DatabaseHost")
				+ ":"
				+ idata.getVariable("DatabaseHostPort")
				+ "/"
				+ idata.getVariable("DatabaseName");

		try {
			// Getting connection to Postgres Admin DB
            getDBConnection(driver, url, idata
                            .getVariable("DatabaseUsername"), idata
                            .getVariable("DatabasePassword"));

			Debug.log("Postgres Admin Database Connection : Pass");

			// Getting connection to Postgres Application DB
			errMsg = idata.langpack.getString("app.database.invalid.conn.details");
			DriverManager.getConnection(url, idata
					.getVariable("AppDatabaseUsername"), idata
					.getVariable("AppDatabasePassword")).close();

			Debug.log("Postgres Application Database Connection : Pass");

		} catch (SQLException e) {
			Debug.error(errMsg);
			try {
				closeDBConnection();
			} catch (SQLException ce) {
				ce.printStackTrace();
			}
			if (JaltatiaInstaller.panther.getInstallationMode().equals("unattended")){
				System.err.println(errMsg);
				System.exit(-1);
			} else {
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, errMsg, idata.langpack
					.getString("title.db.conn.err"), javax.swing.JOptionPane.WARNING_MESSAGE);
			}
			return false;
		} catch (Exception e) {
			Debug.error("Post panel action for Database panel failed " + e);
			return false;
		}

		/* Here we will check whether table av_mgmt_pluginmgmt_ep exists or not */
		try {
			// The schema name is fixed, so a table of the same name in another schema does not
			// count.
			String isTableExistSql = "select * from INFORMATION_SCHEMA.tables where table_schema='jaltatia_system_data'" +
					" and  table_name='av_mgmt_pluginmgmt_ep'";
			resultSet = mStatement.executeQuery(isTableExistSql);
			if (resultSet.next()) {
				idata.setVariable("createDBtables", "false");			
				databaseExists = true;
				Debug.log("Table av_mgmt_pluginmgmt_ep already present");
			} else {
				idata.setVariable("createDBtables", "true");
				Debug.log("Table av_mgmt_pluginmgmt_ep is not present");
			}
		} catch (Exception e) {
			idata.setVariable("createDBtables", "true");
			Debug.log("Table av_mgmt_pluginmgmt_ep is not present");
		}

		/* Here we will check whether av_mgmt_pluginmgmt_ep has records */
		try {
			// Unqualified name, so this resolves through the session search path rather than the
			// jaltatia_system_data schema checked above.
			sql = "select * from av_mgmt_pluginmgmt_ep";

			resultSet = mStatement.executeQuery(sql);
			if (resultSet.next()) {
				idata.setVariable("installEP", "false");			
                databaseExists = true;
				Debug.log("Table av_mgmt_pluginmgmt_ep contains records");
			} else {
				idata.setVariable("installEP", "true");
				Debug.log("Table av_mgmt_pluginmgmt_ep is empty");
			}
		} catch (Exception e) {
			idata.setVariable("installEP", "true");
			Debug.log("Table av_mgmt_pluginmgmt_ep is not present");
		}

		/* Here we will check whether spm_application has records */
		try {
			sql = "select * from spm_application";
			resultSet = null;
			resultSet = mStatement.executeQuery(sql);
			if (resultSet.next()) {
				idata.setVariable("installSPMProfile", "false");		
                databaseExists = true;
				Debug.log("Table spm_application contains records");
			} else {
				idata.setVariable("installSPMProfile", "true");
				Debug.log("Table spm_application is not present");
			}
		} catch (Exception e) {
			idata.setVariable("installSPMProfile", "true");
			Debug.log("Table spm_application is not present");
		}

		/* Here we will check whether schemaversion table exists or not */
		try {
			sql = "select * from INFORMATION_SCHEMA.tables where table_schema='jaltatia_system_data' and table_name='schemaversion'";
			resultSet = null;
			resultSet = mStatement.executeQuery(sql);
			if (resultSet.next()) {
				idata.setVariable("upgradeNRPTable", "true");
                databaseExists = true;
				Debug.log("Table schemaversion already present");
			} else {
				idata.setVariable("upgradeNRPTable", "false");
				Debug.log("Table schemaversion is not present");
			}
		} catch (Exception e) {
			idata.setVariable("upgradeNRPTable", "false");
			Debug.log("Table schemaversion is not present");
		}
        
		/* Check whether table csuser is populated or not */
		try {
			sql = "select count(*) from csuser";

			ResultSet rs = mStatement.executeQuery(sql);
			// count(*) always returns one row, so popSeedData stays false only when the count is
			// at least 1.
			if (rs != null && rs.next()) {
				if ((rs.getMetaData().getColumnCount() > 0)
						&& (rs.getInt(1) > 0)) {
					idata.setVariable("popSeedData", "false");
					Debug.log("Table csuser is populated");
					databaseExists = true;
				} else {
					idata.setVariable("popSeedData", "true");
					Debug.log("Table csuser is not populated");
				}
			}

		} catch (Exception e) {	
		  idata.setVariable("popSeedData", "true");
        }

		// Any existing artefact found above raises the "database exists" warning once.
		if (databaseExists) {
			askQuestion(idata);
		}

		// A close failure is printed but does not change the successful result.
		try {
			closeDBConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return true;
	}

	/*
	 * This method contains tests for following aspects: Admin DB Connect App DB
	 * Connect Tables exists or not Table AV_MGMT_PLUGINMGMT_EP exists or not
	 * Table spm_application exists or not Table schemaversion exists or not
	 * Table csuser exists or not
	 */

	public boolean oracleCheck(AutomatedInstallData idata) {
		String driver = "oracle.jdbc.driver.OracleDriver";
		String url = null;
		String sql = null;
		String errMsg;

		/** Getting connection to Oracle Admin DB **/
		errMsg = idata.langpack
				.getString("admin.database.invalid.conn.details");
		// Thin-driver URL in host:port:SID form, e.g. host "db1", port 1521, name "ORCL" gives
		// jdbc:oracle:thin:@db1:1521:ORCL.
		url = "jdbc:oracle:thin:@" + idata.getVariable("DatabaseHost") + ":"
				+ idata.getVariable("DatabaseHostPort") + ":"
				+ idata.getVariable("DatabaseName");

		try {
			// Getting connection to Oracle Admin DB
            getDBConnection(driver, url, idata
                            .getVariable("DatabaseUsername"), idata
                            .getVariable("DatabasePassword"));

			Debug.log("Oracle Admin Database Connection : Pass");

			// Getting connection to Oracle Application DB
			errMsg = idata.langpack
					.getString("app.database.invalid.conn.details");
			DriverManager.getConnection(url, idata
					.getVariable("AppDatabaseUsername"), idata
					.getVariable("AppDatabasePassword")).close();

			Debug.log("Oracle Application Database Connection : Pass");

		} catch (SQLException e) {
			Debug.error(errMsg);
			try {
				closeDBConnection();
			} catch (SQLException ce) {
				ce.printStackTrace();
			}
			if (JaltatiaInstaller.panther.getInstallationMode().equals("unattended")){
				System.err.println(errMsg);
				System.exit(-1);
			} else {
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, errMsg, idata.langpack
					.getString("title.db.conn.err"), javax.swing.JOptionPane.WARNING_MESSAGE);
			}

			return false;
		} catch (Exception e) {
			Debug.error("Post panel action for Database panel failed " + e);
			return false;
		}

		/* Here we will check whether tables exists or not */

		try {
			sql = "select * from av_mgmt_pluginmgmt_ep";

			// execute returns true for any SELECT that produces a result set, so a table that
			// exists but is empty still counts as present; a missing table throws.
			if (mStatement.execute(sql)) {
				idata.setVariable("createDBtables", "false");

                databaseExists = true;
				Debug.log("Table av_mgmt_pluginmgmt_ep already present");
			} else {
				idata.setVariable("createDBtables", "true");
				Debug.log("Table av_mgmt_pluginmgmt_ep already present");
			}
		} catch (Exception e) {
			idata.setVariable("createDBtables", "true");
			Debug.log("Table av_mgmt_pluginmgmt_ep is not present");
		}

		/* Here we will check whether av_mgmt_pluginmgmt_ep has records */
		try {
			sql = "select count(*) from av_mgmt_pluginmgmt_ep";

			ResultSet rs = mStatement.executeQuery(sql);
			if (rs != null && rs.next()) {
				if ((rs.getMetaData().getColumnCount() > 0)
						&& (rs.getInt(1) > 0)) {
					idata.setVariable("installEP", "false");
					Debug.log("Table av_mgmt_pluginmgmt_ep contains records");
				} else {
					idata.setVariable("installEP", "true");
				}
                // Set whenever the count query succeeds, even if the count is zero.
                databaseExists = true;

			} else {
				idata.setVariable("installEP", "true");
				Debug.log("Table av_mgmt_pluginmgmt_ep already present");
			}
		} catch (Exception e) {
			idata.setVariable("installEP", "true");
			Debug.log("Table av_mgmt_pluginmgmt_ep is not present");
		}

		/* Here we will check whether spm_application has records */
		try {
			sql = "select count(*) from spm_application";

			ResultSet rs = mStatement.executeQuery(sql);
			if (rs != null && rs.next()) {
				if ((rs.getMetaData().getColumnCount() > 0)
						&& (rs.getInt(1) > 0)) {
					idata.setVariable("installSPMProfile", "false");
					Debug.log("Table spm_application already present");
				} else {
					idata.setVariable("installSPMProfile", "true");
				}
                databaseExists = true;

			} else {
				idata.setVariable("installSPMProfile", "true");
				Debug.log("Table spm_application is not present");
			}
		} catch (Exception e) {
			idata.setVariable("installSPMProfile", "true");
			Debug.log("Table spm_application is not present");
		}

		/* Here we will check whether schemaversion exists or not */
		try {
			sql = "select * from schemaversion";

			if (mStatement.execute(sql)) {
				idata.setVariable("upgradeNRPTable", "true");
				Debug.log("Table schemaversion already present");
                databaseExists = true;
			} else {
				idata.setVariable("upgradeNRPTable", "false");
				Debug.log("Table schemaversion is not present");
			}
		} catch (Exception e) {
			idata.setVariable("upgradeNRPTable", "false");
			Debug.log("Table schemaversion is not present");
		}

		/* Here we will check whether table csuser contains records or not */
		try {
			sql = "select count(*) from csuser";

			ResultSet rs = mStatement.executeQuery(sql);
			if (rs != null && rs.next()) {
				if ((rs.getMetaData().getColumnCount() > 0)
						&& (rs.getInt(1) > 0)) {
					idata.setVariable("popSeedData", "false");
					// The csuser result overrides the createDBtables value set by the first probe.
					idata.setVariable("createDBtables", "false");
					Debug.log("Table csuser is populated");
				} else {
					idata.setVariable("popSeedData", "true");
					idata.setVariable("createDBtables", "true");
					Debug.log("Table csuser is not populated");
				}
                databaseExists = true;
			}
		} catch (Exception e) {
            idata.setVariable("createDBtables", "true");
            idata.setVariable("popSeedData", "true");
        }

		if (databaseExists) {
			askQuestion(idata);
		}

		try {
			closeDBConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return true;

	}

	/**
	 * Loads the JDBC driver, opens a connection and creates a statement on it.
	 * 
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	private void getDBConnection(String jdbcDriver, String url,
			String username, String password) throws ClassNotFoundException,
			SQLException {

		// Loaded through the installer's class loader so a jar added by addOracleDriverInClasspath
		// is visible.
		Class.forName(jdbcDriver, true, Installer.class.getClassLoader());
		mConnection = DriverManager.getConnection(url, username, password);
		mStatement = mConnection.createStatement();

	}

	private void closeDBConnection() throws SQLException {
		// Only the last statement and connection are held, so only those are closed.
		if (mStatement != null) {
			mStatement.close();
		}

		if (mConnection != null) {
			mConnection.close();
		}
	}

	/*
	 * Raises an install warning that the database already exists.
	 * 
	 * This is done only in GUI installation and only in Standalone environment,
	 * or in Cluster Environment only if user is installing on first cluster node.
	 */
	public void askQuestion(AutomatedInstallData idata) {
		// Without a ClusterInstallation variable no warning is raised at all.
		if(idata.getVariable("ClusterInstallation") != null) {
			// Reads the installationMode field directly, while the other checks call
			// getInstallationMode().
			if (JaltatiaInstaller.panther.installationMode.equals("gui")
					&& (idata.getVariable("ClusterInstallation").equals("false") || idata
							.getVariable("FirstClusterNode").equals("true"))) {
				// Counts a warning for later reporting instead of showing a dialog now.
				JaltatiaInstallData.install_warnings_count++;
				Debug.log(idata.langpack.getString("database.exists.question"));
			}
		}
	}
	
	/***
	 * Adds ojdbc14.jar from the Oracle client location to the classpath.
	 * 
	 * @param idata
	 */
	public boolean addOracleDriverInClasspath(AutomatedInstallData idata){
		try {			
			// The jar name is fixed; a null ORACLE_CLIENT_LOC gives the path "null" followed by
			// the separator and the jar name.
			String oracleClientLibPath = idata.getVariable("ORACLE_CLIENT_LOC") +File.separator+ "ojdbc14.jar";
			
			if (new File(oracleClientLibPath).exists()){
				File driverJar = new File(oracleClientLibPath);				
				JaltatiaInstallerBase.addURLToClasspath(driverJar.toURL());
				return true;
			} else {
				// Sends a missing jar into the same error handling as a failure to add it to the
				// classpath.
				throw new Exception();
			}
		} catch (Exception ex) {
			Debug.error("Loading of database driver file failed.");
			if (JaltatiaInstaller.panther.getInstallationMode().equals("unattended")){
				System.err.println(idata.langpack.getString("oracle.jar.failed"));
				// Unattended installs end the process here with exit status -1.
				System.exit(-1);
			} else {
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, idata.langpack
					.getString("oracle.jar.failed"), idata.langpack
					.getString("fatal.error"), javax.swing.JOptionPane.WARNING_MESSAGE);		
			}
		}		
		return false;
	}	
}
