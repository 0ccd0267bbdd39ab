/*
 * Exercises the registration handlers and validators against a RegistrationServiceStub holding the
 * private key read from the example folder. setUp points the server system property at the stub,
 * and tearDown clears it. The first test registers online, then repeats validation with no server
 * listening and writes the offline file. The second test records a registered path in the
 * preferences and checks how validation treats it and a fresh path.
 */
package com.izforge.izpack.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.DataValidator.Status;
import com.izforge.izpack.installer.ResourceManager;

import installer.toolkit.stubs.RegistrationServiceStub;

import java.io.File;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Registration through the public calls of the handlers, against the registration service
 * stand-in, which decrypts what it receives with the private half of the build's key pair.
 */
public class RegistrationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static RegistrationServiceStub service;

    @BeforeClass
    public static void setUp() throws Exception {
        // The resource manager finds the public key in the example installer (on the test class path)
        ResourceManager.create(AutomatedInstallData.getInstance() == null ? new AutomatedInstallData()
                : AutomatedInstallData.getInstance());
        service = new RegistrationServiceStub(0, RegistrationServiceStub.readPrivateKey("example/registration.key"));
        service.start();
        System.setProperty(OpsHubHttpUtil.SERVER_PROPERTY, service.getUrl());
    }

    @AfterClass
    public static void tearDown() {
        service.stop();
        System.clearProperty(OpsHubHttpUtil.SERVER_PROPERTY);
    }

    private AutomatedInstallData installData(File installPath) {
        // One install data a run, as in the installer
        AutomatedInstallData data = AutomatedInstallData.getInstance() == null ? new AutomatedInstallData()
                : AutomatedInstallData.getInstance();
        // Clearing the variables removes values such as isOffline or isRegistered left on the
        // shared instance by an earlier test.
        data.getVariables().clear();
        data.setInstallPath(installPath.getAbsolutePath());
        // This version comes back as productVersion in the JSON the service receives.
        data.setVariable("APP_VER", "7.173");
        data.setVariable("partnerName", "OpsHub");
        data.setVariable("APP_NAME", "OpsHub");
        for (String[] v : new String[][] { { "firstName", "Ada" }, { "lastName", "Lovelace" },
                { "emailId", "ada@example.org" }, { "companyName", "Example Ltd" }, { "contactNumber", "123" },
                { "consent", "true" } }) {
            data.setVariable(v[0], v[1]);
        }
        return data;
    }

    @Test
    public void registrationIsSentOnlineOrWrittenToTheOfflineFile() throws Exception {
        File installPath = tmp.newFolder("fresh");
        AutomatedInstallData data = installData(installPath);
        // The key, salt and unique code are static fields, shared by all handler instances, so
        // they are set before the handler is built.
        RegistrationDataHandler.encryptionKey = OpsHubEncryptionUtil.generateKey(16);
        RegistrationDataHandler.encryptionSalt = OpsHubEncryptionUtil.generateKey(16);
        RegistrationDataHandler.uniqueCode = "UC-1";
        RegistrationDataHandler handler = new RegistrationDataHandler();
        // User details are read from the variables and encrypted, then wrapped into the
        // registration used by both registerUserOnline and createFile.
        RegistrationData registration = handler
                .prepareRegistrationData(handler.encryptUserData(handler.prepareUserDetails(data)));

        assertEquals(Status.OK, new OpshubConnectionValidator().validateData(data));
        assertTrue(handler.registerUserOnline(registration).isStatus());
        // The newest request is the one registerUserOnline just sent. Its uniqueCode comes from
        // the static field set above.
        RegistrationServiceStub.Received received = service.getReceived().get(service.getReceived().size() - 1);
        assertTrue(received.path.endsWith("/UserRegistration.php"));
        assertTrue(received.json, received.json.contains("\"firstName\":\"Ada\"")
                && received.json.contains("\"uniqueCode\":\"UC-1\"") && received.json.contains("\"productVersion\":\"7.173\""));

        // The service is down: a warning, offline registration, and the registration file
        int closedPort;
        // Opens a server socket on a free port and closes it right away, leaving a port nothing in
        // this test listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(OpsHubHttpUtil.SERVER_PROPERTY, "http://localhost:" + closedPort);
        try {
            OpshubConnectionValidator validator = new OpshubConnectionValidator();
            assertEquals(Status.WARNING, validator.validateData(data));
            assertTrue(validator.getWarningMessageId().startsWith("Unable to connect to the registration server."));
            // When the connection fails, the validator returns a warning rather than an error and
            // sets isOffline to "1".
            assertEquals("1", data.getVariable("isOffline"));
        } finally {
            // Restoring the stub's URL keeps later requests, including those in the other test,
            // pointed at the running service.
            System.setProperty(OpsHubHttpUtil.SERVER_PROPERTY, service.getUrl());
        }
        // The registration is written zipped, and no plain properties file is left. Inside the
        // zip, hexagonal holds the data and binary holds the key.
        handler.createFile(registration, data);
        assertTrue(!new File(installPath, "RegistrationDetails.properties").exists());
        try (ZipFile zip = new ZipFile(new File(installPath, "RegistrationDetails.zip"))) {
            Properties stored = new Properties();
            stored.load(zip.getInputStream(zip.getEntry("RegistrationDetails.properties")));
            assertEquals(registration.getData(), stored.getProperty("hexagonal"));
            assertEquals(registration.getKey(), stored.getProperty("binary"));
        }
    }

    @Test
    public void registeredMigrationLoadsTheRegistrationAndReportsTheVersion() throws Exception {
        File installPath = tmp.newFolder("registered");
        new File(installPath, "OpsHub_Resources").mkdir();
        new File(installPath, ".installationinformation").createNewFile();
        String path = installPath.getAbsolutePath();
        // A node of another kind beside the registrations
        OpsHubEncryptionUtil.getRootPrefrence().node("Settings").put("a", "b");
        // Registered as the registration panel does it
        OpsHubEncryptionUtil.isPathRegistered(path);
        // The stored detail holds the Base64 key and salt, the unique code UC-7 and the path.
        // markUserRegistered then flags that path.
        OpsHubEncryptionUtil.storeEncyptionDetails(new EncryptionDetail(
                OpsHubEncryptionUtil.encodeBase64(OpsHubEncryptionUtil.generateKey(16)),
                OpsHubEncryptionUtil.encodeBase64(OpsHubEncryptionUtil.generateKey(16)), "UC-7", path));
        OpsHubEncryptionUtil.markUserRegistered(path);

        AutomatedInstallData data = installData(installPath);
        data.setVariable("INSTALL_PATH", path);
        // Counting first makes get(before) the first request this validation sends.
        int before = service.getReceived().size();
        assertEquals(Status.OK, new OpsHubTargetDirectoryCleanValidator().validateData(data));
        // For the registered path, the validator takes the existing installation, loads UC-7 from
        // the preferences and reports the version through UserModification.php.
        assertEquals("1", data.getVariable("installationSelection"));
        assertEquals("1", data.getVariable("isRegistered"));
        assertEquals("UC-7", data.getVariable("UniqueCode"));
        RegistrationServiceStub.Received received = service.getReceived().get(before);
        assertTrue(received.path.endsWith("/UserModification.php"));
        assertTrue(received.json, received.json.contains("\"uniqueCode\":\"UC-7\"") && received.json.contains("\"productVersion\":\"7.173\""));

        // A fresh path gets the next registration node and a new registration
        AutomatedInstallData fresh = installData(tmp.newFolder("other"));
        // The new folder has no entry in the preferences, so it is treated as a new installation
        // with a new registration.
        fresh.setVariable("INSTALL_PATH", fresh.getInstallPath());
        assertEquals(Status.OK, new OpsHubTargetDirectoryCleanValidator().validateData(fresh));
        assertEquals("0", fresh.getVariable("installationSelection"));
        assertEquals("0", fresh.getVariable("isRegistered"));
        assertEquals("NewRegistration", fresh.getVariable("RegistrationType"));
    }
}
