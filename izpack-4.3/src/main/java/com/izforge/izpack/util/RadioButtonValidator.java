/*
 * Checks the Oracle database type chosen in the installer. It passes the "oracleDbType" variable
 * and a logger to InputValidationUtility.validateOracleDbType and turns a failed result into an
 * ERROR status, keeping the result's message for getErrorMessageId.
 */
package com.izforge.izpack.util;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.DataValidator;

public class RadioButtonValidator implements DataValidator {
    /**
     * Null until a validation fails. A later successful call does not clear it.
     */
    private String errorMessage;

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
        OpsHubLogger.addLog(logger,
                "Starting validation for oracle database type selection - RadioButtonValidator");
        ValidationResult result = InputValidationUtility.validateOracleDbType(data.getVariable("oracleDbType"), logger);
        // On failure the method returns before the closing log line, so only the start message is
        // logged.
        if (!result.isSuccess()) {
            errorMessage = result.getErrorMessage();
            return Status.ERROR;
        }
        OpsHubLogger.addLog(logger,
                "Finishing validation for oracle database type selection - RadioButtonValidator");
        return Status.OK;
    }
}
