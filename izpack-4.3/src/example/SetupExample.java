/*
 * The calling installer's part for the izpack-4.3 library pieces (README "izpack-4.3 setup components"):
 * a frame with the title panel over the summary page, a panel and its help notified to the statistics
 * handler and posted on cleanUp, the DMC consumer's answers, a registration sent online and one written
 * offline. Argument: a properties file with the install path, the DMC home and the registration form.
 */
import com.inet.setup.TitlePanel;
import com.izforge.izpack.GUIPrefs;
import com.izforge.izpack.LocaleDatabase;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.ResourceManager;
import com.izforge.izpack.panels.InvisiblePostinstallPanel;
import com.izforge.izpack.uninstaller.HtmlHelper;
import com.izforge.izpack.util.DMPUtils;
import com.izforge.izpack.util.EncryptionDetail;
import com.izforge.izpack.util.OpsHubEncryptionUtil;
import com.izforge.izpack.util.RegistrationData;
import com.izforge.izpack.util.RegistrationDataHandler;
import com.izforge.izpack.util.StatisticHandler;

import java.awt.BorderLayout;
import java.io.FileInputStream;
import java.util.UUID;

import javax.swing.JEditorPane;
import javax.swing.JFrame;

public class SetupExample {

    public static void main(String[] args) throws Exception {
        // InstallData is created through an empty anonymous subclass; the locale and GUI prefs are
        // set by hand before anything reads them.
        InstallData idata = new InstallData() { };
        idata.localeISO3 = "eng";
        idata.guiPrefs = new GUIPrefs();
        // The properties file named by the first argument is required; without an argument this
        // throws ArrayIndexOutOfBoundsException.
        idata.getVariables().load(new FileInputStream(args[0]));
        // Must follow the load, since INSTALL_PATH comes from the properties file.
        idata.setInstallPath(idata.getVariable("INSTALL_PATH"));
        // Created before TitlePanel is built: TitlePanel loads its images through
        // ResourceManager.getInstance() and uses the class path only when that is null.
        ResourceManager.create(idata);

        String dmc = idata.getVariable("DMC_HOME");
        System.out.println("DMC configuration " + DMPUtils.getDMPConfigLocation(dmc) + ", consumer running "
                + DMPUtils.isConsumerRunning(dmc) + ", multivolume " + DMPUtils.isMultivolumeConsumer(dmc));

        // The registration panel's part: the form sent online, the offline file, the path kept as registered
        String path = idata.getInstallPath();
        // Key, salt and unique code are static fields and must be set before the handler prepares
        // and encrypts the user data; the same values are stored below.
        RegistrationDataHandler.encryptionKey = OpsHubEncryptionUtil.generateKey(16);
        RegistrationDataHandler.encryptionSalt = OpsHubEncryptionUtil.generateKey(16);
        RegistrationDataHandler.uniqueCode = UUID.randomUUID().toString();
        RegistrationDataHandler handler = new RegistrationDataHandler();
        // Order matters: the details are read from idata, encrypted, then wrapped as registration
        // data.
        RegistrationData registration = handler.prepareRegistrationData(handler.encryptUserData(handler.prepareUserDetails(idata)));
        System.out.println("Online registration: " + handler.registerUserOnline(registration).getMessage());
        // The same registration data is used for the online request and the offline file.
        handler.createFile(registration, idata);
        System.out.println("Offline registration: " + path + "/RegistrationDetails.zip");
        OpsHubEncryptionUtil.isPathRegistered(path);
        // Key and salt are stored Base64 encoded, next to the unique code and the install path.
        OpsHubEncryptionUtil.storeEncyptionDetails(new EncryptionDetail(OpsHubEncryptionUtil.encodeBase64(RegistrationDataHandler.encryptionKey),
                OpsHubEncryptionUtil.encodeBase64(RegistrationDataHandler.encryptionSalt), RegistrationDataHandler.uniqueCode, path));
        OpsHubEncryptionUtil.markUserRegistered(path);

        LocaleDatabase langpack = new LocaleDatabase(ResourceManager.getInstance().getInputStream("CustomLangpack.xml"));
        String summary = new HtmlHelper(langpack).getSummary("summary.html", "/install-summary.log");
        // A null icon name loads no panel icon; the background image is still loaded.
        TitlePanel title = new TitlePanel(null);
        title.setHeading("OpsHub " + idata.getVariable("APP_VER"));
        title.setSubtitle("Summary");
        title.setDescription("The packs installed into " + path);
        JFrame frame = new JFrame("OpsHub setup");
        frame.add(title, BorderLayout.NORTH);
        frame.add(new JEditorPane("text/html", summary), BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);

        StatisticHandler statistics = new StatisticHandler(idata);
        InvisiblePostinstallPanel panel = new InvisiblePostinstallPanel(null, idata);
        statistics.notifyPanelActivation(panel);
        statistics.notifyHelpActivation(panel);
        // Runs after both notifications, so the panel and its help are included when it posts.
        statistics.cleanUp();
        Thread.sleep(5000); // the frame stays on screen for 5 s
        // A visible JFrame keeps the AWT thread alive, so the program ends only through this exit.
        System.exit(0);
    }
}
