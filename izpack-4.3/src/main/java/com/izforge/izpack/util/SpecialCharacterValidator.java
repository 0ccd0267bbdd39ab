/*
 * Checks the Windows service account fields "windowsUser" and "windowsPassword" wherever they are
 * present. A blank value is rejected. Otherwise the value is rewritten in place in the installer
 * variables, with command-shell escaping applied first and XML escaping second. Running it again
 * on the same data escapes the already escaped text a second time.
 */
package com.izforge.izpack.util;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.DataValidator;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringEscapeUtils;

public class SpecialCharacterValidator implements DataValidator {


    private String errorMessage;
    private static final List<String> FIELDS_TO_VALIDATE = Arrays.asList("windowsUser", "windowsPassword");
    protected OpsHubLogger logger;

    @Override
    public boolean getDefaultAnswer() {
        return false;
    }

    @Override
    public String getErrorMessageId() {
        return errorMessage;
    }

    @Override
    public String getWarningMessageId() {
        return null;
    }

    @Override
    public Status validateData(AutomatedInstallData data) {
        logger = OpsHubLogger.getLogger(data.getVariable("INSTALL_PATH"));
        OpsHubLogger.addLog(logger, "Starting validation for windows authentication service credentials - SpecialCharacterValidator");
        Properties variables = data.getVariables();
        // Clears any earlier error, so only a blank found in this call is reported.
        errorMessage = null;
        for (String field : FIELDS_TO_VALIDATE) {
            // A field that is absent from the variables is skipped, not treated as blank.
            if (variables.containsKey(field)) {
               String value = (String) variables.get(field);
               if (value.isEmpty()) {
            	   errorMessage = "Username or Password can't be blank";
            	   OpsHubLogger.addLog(logger, errorMessage, null);
            	   return Status.ERROR;
               } 
               // The order matters. For example "a&b" becomes "a^&b" and then "a^&amp;b".
               variables.setProperty(field, StringEscapeUtils.escapeXml(escapeCharactersForCMD(value)));
            }
        }
        OpsHubLogger.addLog(logger, "Finishing validation for windows authentication service credentials - SpecialCharacterValidator");
        return Status.OK;
    }


    public String escapeCharactersForCMD(String input) {
        // For example "<" becomes "^<". If carets were escaped last, that would turn into "^^<".
        return input.replace("^", "^^")  // Caret must be escaped first
                .replace(">", "^>")
                .replace("<", "^<")
                .replace("&", "^&")
                .replace("|", "^|")
                .replace("'", "^'");
    }
}
