/*
 * Builds an HTML page that shows the uninstall summary inside a surrounding page loaded as a
 * resource. getSummary reads that page and splits it into a header, which runs up to the page div,
 * and a footer, which starts at the footer div. Between them it places a heading and the starred
 * lines of a text resource. If loading the surrounding page fails, the header and footer fields
 * keep their previous values, which start as a bare html/body frame.
 */
package com.izforge.izpack.uninstaller;

import com.izforge.izpack.LocaleDatabase;
import com.izforge.izpack.installer.ResourceManager;
import com.izforge.izpack.installer.ResourceNotFoundException;
import com.izforge.izpack.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

public class HtmlHelper {

    private static final String PARAGRAPH_START = "<p>";

    private static final String PARAGRAPH_END = "</p>";

    private static final String HEADLINE2_START = "<h2>";
    
    private static final String HEADLINE2_END = "</h2>\n";

    private static final String DIV_START = "<div id=\"page\">";
    
    private static final String DIV_ENDING = "<div id=\"inetFooter\">";

    /**
     * Replaced by the cut-out page header on each successful getSummary call; otherwise it is used
     * as is, together with htmlFooter.
     */
    private String htmlHeader = "<html><head/><body>";

    private String htmlFooter = "</body>";

    /**
     * Static, so every instance shares the locale database passed to the most recently constructed
     * HtmlHelper.
     */
    private static LocaleDatabase langpack;

    public HtmlHelper(LocaleDatabase langpack) {
        HtmlHelper.langpack = langpack;
    }

    /**
     * Delivers the html formated installation summary.
     *
     * @return the summary
     */
    public String getSummary(String htmlBaseReference, String htmlInsertReference) {
        StringBuffer sb = new StringBuffer(2048);

        try {
            // Load the baking html
            String resource = ResourceManager.getInstance().getTextResource(htmlBaseReference);
            // Fix dokuwiki path
            resource = resource.replace("../../", "../");
            // Get data
            URL resourceUrl = ResourceManager.getInstance().getURL(htmlBaseReference);
            
            Debug.error(resourceUrl);
            Debug.error(resourceUrl.getPath());
            Debug.error(resourceUrl.getFile());
            Debug.error(resourceUrl.toURI().toString());

            Debug.error(new File(resourceUrl.getFile()));
            Debug.error(new File(resourceUrl.getFile()).getParentFile());

            URLEncoder.encode(resourceUrl.toString(), "UTF-8");
            
            // The base element makes relative links in the page resolve against the URL the page
            // was loaded from.
            String base = "\n<base href=\"" + resourceUrl + "\" />";
            
            htmlHeader = returnBeginning(resource, base);
            htmlFooter = returnEnd(resource);
        } catch (ResourceNotFoundException e) {
            Debug.error(e);
        } catch (FileNotFoundException e) {
            Debug.error(e);
        } catch (IOException e) {
            Debug.error(e);
        } catch (URISyntaxException e) {
            Debug.error(e);
        }

        // Reached even after a failure above, so a summary is always returned, framed by the
        // default or an earlier header and footer.
        sb.append(htmlHeader);
        sb.append(loadInstallInfoLog(htmlInsertReference));
        sb.append(htmlFooter);
        
        Debug.error(sb.toString());

        return sb.toString();
    }

    /**
     * Returns the footer: everything from the footer div to the end, prefixed with one closing div
     * tag. Without that div the whole content is returned.
     */
    private String returnEnd(String content) {
        int indexOfDiv = content.indexOf(DIV_ENDING);
        if(indexOfDiv > -1) {
            return "</div>" + content.substring(indexOfDiv);
        } else {
            return content;
        }
    }

    /**
     * Returns everything up to and including the opening page div. If that part has a <head> tag,
     * the base element goes right after it and a wrapper div is opened at the end. For example,
     * "<html><head></head><body><div id="page">x" becomes "<html><head>" + base +
     * "</head><body><div id="page">" + wrapper div. Without a head tag no base is added, and
     * without the page div the whole content is returned.
     */
    private String returnBeginning(String content, String base) {
        int indexOfDiv = content.indexOf(DIV_START);
        if(indexOfDiv > -1) {
            String substring = content.substring(0, indexOfDiv + DIV_START.length());
            
            String stringHead = "<head>";
            int indexOfHead = substring.indexOf(stringHead);
            if(indexOfHead > -1) {
                StringBuilder sb = new StringBuilder();
                sb.append(substring.substring(0, indexOfHead + stringHead.length()));
                sb.append(base);
                sb.append(substring.substring(indexOfHead + stringHead.length()));
                sb.append("<div class=\"dokuwiki\">");
                substring = sb.toString();
            }
            
            return substring;
        } else {
            return content;
        }
    }

    /**
     * Reads the given classpath resource line by line. The first line is only a guard: when the
     * resource is empty, nothing is appended and the result is empty. Every later line starting
     * with "*" is added without that star and followed by <br>, inside one paragraph under the two
     * localized headings; other lines are skipped.
     */
    private String loadInstallInfoLog(String infoLog) {
        // load install summary information
        StringBuilder sb = new StringBuilder();
        try {
            InputStream in =  HtmlHelper.class.getResourceAsStream(infoLog);
            InputStreamReader inReader = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(inReader);
            String version = reader.readLine();

            if (version == null) {
                version = "";
            } else {
                sb.append("<h1>" + langpack.getString("uninstaller.uninstall_heading") + "</h1>");
                sb.append(HEADLINE2_START).append(langpack.getString("CCPacksPanel.summaryCaption")).append(HEADLINE2_END);
                sb.append(PARAGRAPH_START);
                String pack = reader.readLine();
                while (pack != null) {
                    if(pack.startsWith("*")) {
                        pack = pack.substring(1);
                        sb.append(pack).append("<br>");
                    }
                    pack = reader.readLine();
                }
                
                sb.append(PARAGRAPH_END);               
            }
            reader.close();
        } catch (IOException e) {
            Debug.error(e);
        }
        return sb.toString();
    }
}
