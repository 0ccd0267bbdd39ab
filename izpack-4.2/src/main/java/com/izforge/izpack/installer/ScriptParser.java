package com.izforge.izpack.installer;

import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.izforge.izpack.LocaleDatabase;
import com.izforge.izpack.ParsableFile;
import com.izforge.izpack.panels.InstallPanel;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.Debug;
import com.izforge.izpack.util.OsConstraint;
import com.izforge.izpack.util.VariableSubstitutor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Replaces placeholders in each listed file in place. The substituted text goes to a temporary
 * file in the same directory, which is then renamed over the original.
 */
public class ScriptParser
{

    /**
     * INSTALL_PATH.
     */
    public static final String INSTALL_PATH = "INSTALL_PATH";
    /**
     * Environment java.home property.
     */
    public static final String JAVA_HOME = "JAVA_HOME";

    /**
     * Environment java.class.path property.
     */
    public static final String CLASS_PATH = "CLASS_PATH";

    /**
     * Environment user.home property.
     */
    public static final String USER_HOME = "USER_HOME";

    /**
     * Environment user.name property.
     */
    public static final String USER_NAME = "USER_NAME";

    /**
     * Environment host.name property.
     */
    public static final String HOST_NAME = "HOST_NAME";

    /**
     * Environment ip address.
     */
    public static final String IP_ADDRESS = "IP_ADDRESS";

    /**
     * Environment file separator.
     */
    public static final String FILE_SEPARATOR = "FILE_SEPARATOR";

    /**
     * Application name.
     */
    public static final String APP_NAME = "APP_NAME";

    /**
     * Application URL.
     */
    public static final String APP_URL = "APP_URL";

    /**
     * Application version.
     */
    public static final String APP_VER = "APP_VER";

    /**
     * ISO3 language code (iso3).
     */
    public static final String ISO3_LANG = "ISO3_LANG";

    public static final String LOCALE = "LOCALE_IDENTIFIER";

    /** The files to parse. */
    private Collection files;

    /** The variable substitutor. */
    private VariableSubstitutor vs;

    /** The language pack info. */
    protected LocaleDatabase langpack = null;

    /** The handler for progress notification. */
    AbstractUIProgressHandler handler;

    /**
     * The constructor.
     * 
     * @param files The files to parse.
     * @param vs The variable substitutor
     */
    public ScriptParser(Collection files, VariableSubstitutor vs)
    {
        this.files = files;
        this.vs = vs;
    }

    /**
     * Parses all files in the files.
     * 
     * @throws Exception if a file cannot be read, written or renamed
     */
    public void parseFiles() throws Exception
    {
        int count = 0;
        Iterator iter = files.iterator();
        int pcount = 0;
        while (iter.hasNext())
        {
            // We stop this if someone has canceled the installation.
            if (Unpacker.isInterruptDesired())
                return;
            ParsableFile pfile = (ParsableFile) iter.next();
            Debug.log("Parsing file: " + pfile.path);
            if (JaltatiaInstaller.panther.getInstallationMode().equals("unattended"))
            {
                // In unattended mode one dot is printed per file. On every 20th file the console
                // line is blanked first, so the line shows 1 to 19 dots and then starts over.
                if (++pcount >= 20)
                {
                    System.out.print("\r                    \r");
                    pcount = 0;
                }
                System.out.print(".");
            }

            // Files for other systems are left untouched but still advance the progress count.
            if (!OsConstraint.oneMatchesCurrentSystem(pfile.osConstraints))
            {
                // It's for other OSs.
                if (handler instanceof InstallPanel)
                {
                    ((InstallPanel) handler).fileProgress(count++, langpack.getString("file.parse"));
                }
                count++;
                continue;
            }

            File file = new File(pfile.path);
            File parsedFile = null;
            // Substitute the placeholders with real values.
            try
            {
                String prefix = "izpp";
                // The temporary file is created beside the target so the later rename stays within
                // one directory. A null suffix makes createTempFile use ".tmp".
                parsedFile = File.createTempFile(prefix, (String) null, file.getParentFile());
            }
            catch (Exception e)
            {
                Debug.error(e + pfile.path);
                throw e;
            }

            if (handler instanceof InstallPanel)
            {
                String msg = langpack.getString("file.parse") + " " + file.getName();
                ((InstallPanel) handler).fileProgress(count++, msg);
            }

            // Parse the file
            FileInputStream inFile = new FileInputStream(file);
            BufferedInputStream in = new BufferedInputStream(inFile, 5120);
            BufferedOutputStream out = null;
            try
            {
                FileOutputStream outFile = new FileOutputStream(parsedFile);
                out = new BufferedOutputStream(outFile, 5120);
                // Substitution honours the file's type, encoding and line-feed style.
                vs.substitute(in, out, pfile.type, pfile.encoding, pfile.lineFeedType);
            }
            finally
            {
                // Both streams are closed before the delete and rename, also when substitution
                // fails. Some platforms refuse to delete or rename open files.
                in.close();
                if (out != null)
                    out.close();
            }

            // Delete the old file and replaces it with the parsed one.
            file.delete();
            // renameTo reports failure through its return value rather than an exception, so the
            // result is checked.
            if (!parsedFile.renameTo(file))
                throw new IOException("Could not rename file " + parsedFile + " to " + file);
        }
    }

    /**
     * Sets the properties.
     * 
     * @param handler The handler for progress notification.
     * @param langpack The locale database.
     */
    public void setProperties(AbstractUIProgressHandler handler, LocaleDatabase langpack)
    {
        // When the handler is an InstallPanel, parseFiles reads langpack. Call this before
        // parsing.
        this.langpack = langpack;
        this.handler = handler;
    }

}
