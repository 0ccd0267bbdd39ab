/*
 * Calls several installer validators and one path handler directly on the single
 * AutomatedInstallData instance, which installData resets for each use. Each test prepares
 * variables or files under the temporary folder. It then checks the returned Status, the message
 * id and any variables the validator writes back.
 */
package com.izforge.izpack.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.DataValidator.Status;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ValidatorsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AutomatedInstallData installData(File installPath) {
        // One install data a run, as in the installer
        AutomatedInstallData data = AutomatedInstallData.getInstance() == null ? new AutomatedInstallData()
                : AutomatedInstallData.getInstance();
        // The instance is shared, so clearing removes variables left by earlier tests. The path is
        // then set both as install path and as INSTALL_PATH.
        data.getVariables().clear();
        data.setInstallPath(installPath.getAbsolutePath());
        data.setVariable("INSTALL_PATH", installPath.getAbsolutePath());
        return data;
    }

    @Test
    public void windowsCredentialsMustNotBeBlankAndAreEscaped() throws Exception {
        AutomatedInstallData data = installData(tmp.getRoot());
        // An empty user name with a non-empty password is an error.
        data.setVariable("windowsUser", "");
        data.setVariable("windowsPassword", "x");
        SpecialCharacterValidator validator = new SpecialCharacterValidator();
        assertEquals(Status.ERROR, validator.validateData(data));
        assertEquals("Username or Password can't be blank", validator.getErrorMessageId());

        // A valid pair is escaped in place: & becomes ^&amp;, < becomes ^&lt;, a double quote
        // becomes &quot; without a caret, and ^ is doubled. So svc&user ends up as svc^&amp;user.
        data.setVariable("windowsUser", "svc&user");
        data.setVariable("windowsPassword", "p<w\"^");
        assertEquals(Status.OK, validator.validateData(data));
        assertEquals("svc^&amp;user", data.getVariable("windowsUser"));
        assertEquals("p^&lt;w&quot;^^", data.getVariable("windowsPassword"));
    }

    @Test
    public void oldMssqlJarIsAnErrorForSqlServerAndAWarningForAnUnknownDatabase() throws Exception {
        File installPath = tmp.getRoot();
        new File(installPath, "Connector_Jars").mkdirs();
        // With only the old connector jar and no database settings file, the database type is
        // unknown and the check only warns.
        new File(installPath, "Connector_Jars/sqljdbc42.jar").createNewFile();
        AutomatedInstallData data = installData(installPath);
        PreMigrationChecksForOldMssqlJAR validator = new PreMigrationChecksForOldMssqlJAR();
        assertEquals(Status.WARNING, validator.validateData(data));
        assertTrue(validator.getWarningMessageId().startsWith("Deprecated MSSQL Connector Detected"));

        new File(installPath, "AppData/OpsHubData").mkdirs();
        // Setting DATABASE_TYPE in the settings file turns the same jar into an error. A new
        // validator instance performs this second check.
        Files.write(new File(installPath, "AppData/OpsHubData/opshubdbcon.properties").toPath(),
                "DATABASE_TYPE=MS SQL Server\n".getBytes(StandardCharsets.UTF_8));
        validator = new PreMigrationChecksForOldMssqlJAR();
        assertEquals(Status.ERROR, validator.validateData(data));
        assertTrue(validator.getErrorMessageId().startsWith("MSSQL Connector JAR Update Required"));
    }

    @Test
    public void oracleDbTypeMustBeChosen() {
        AutomatedInstallData data = installData(tmp.getRoot());
        RadioButtonValidator validator = new RadioButtonValidator();
        assertEquals(Status.ERROR, validator.validateData(data));
        assertEquals("Please select the Oracle database type.", validator.getErrorMessageId());
        // Setting oracleDbType, here to sid, is enough to pass.
        data.setVariable("oracleDbType", "sid");
        assertEquals(Status.OK, validator.validateData(data));
    }

    @Test
    public void targetPathRulesForAFreshInstallation() throws Exception {
        OpsHubTargetDirectoryCleanValidator validator = new OpsHubTargetDirectoryCleanValidator();
        // The literal @INSTALLATION_PATH@ used as a path is rejected and quoted back in the
        // message.
        AutomatedInstallData data = installData(new File("@INSTALLATION_PATH@"));
        assertEquals(Status.ERROR, validator.validateData(data));
        assertTrue(validator.getErrorMessageId().contains("@INSTALLATION_PATH@"));

        // A percent sign makes the path invalid, and the rejected folder is not created.
        data = installData(new File(tmp.getRoot(), "bad%name"));
        assertEquals(Status.ERROR, validator.validateData(data));
        assertTrue(validator.getErrorMessageId().startsWith("Installation path is invalid."));
        assertTrue(!new File(tmp.getRoot(), "bad%name").exists());

        // Only the data folder of an earlier installation is left
        File dataOnly = tmp.newFolder("dataOnly");
        new File(dataOnly, "AppData/OpsHubData").mkdirs();
        new File(dataOnly, "AppData/logs").mkdirs();
        // Using the same validator, a folder with only these two AppData subfolders passes and
        // sets both flags checked below to "1".
        data = installData(dataOnly);
        assertEquals(Status.OK, validator.validateData(data));
        assertEquals("1", data.getVariable("installationSelection"));
        assertEquals("1", data.getVariable("isOnlyAppDataAvailable"));
    }

    @Test
    public void registeredPathHandlerLeavesTheInstallPathOnLinux() {
        AutomatedInstallData data = installData(tmp.getRoot());
        // executeAction gets a null second argument, and the install path must come back
        // unchanged.
        new OpsHubRegisteredPathHandler().executeAction(data, null);
        assertEquals(tmp.getRoot().getAbsolutePath(), data.getInstallPath());
    }
}
