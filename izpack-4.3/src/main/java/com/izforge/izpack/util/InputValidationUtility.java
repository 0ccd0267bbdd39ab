package com.izforge.izpack.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Input checks shared by the validators.
 */
public class InputValidationUtility {

	/**
	 * One shared instance, since success carries no message.
	 */
	private static final ValidationResult SUCCESS = new ValidationResult(true, null);

	/**
	 * Fails when the value is missing or still holds the placeholder of an unedited response
	 * file, for example INSTALL_PATH left at @INSTALLATION_PATH@.
	 */
	public static ValidationResult checkInputPlaceholder(String name, String placeholder, String value,
			OpsHubLogger logger) {
		// The null test must come first. Any occurrence fails, for example
		// "@INSTALLATION_PATH@/sub". A null placeholder throws NullPointerException.
		if (value == null || value.contains(placeholder)) {
			OpsHubLogger.addLog(logger, name + " holds no value or the placeholder " + placeholder);
			return new ValidationResult(false, "Please provide a value for " + name + " in place of " + placeholder + ".");
		}
		return SUCCESS;
	}

	/**
	 * Fails when no Oracle database type was selected.
	 */
	public static ValidationResult validateOracleDbType(String oracleDbType, OpsHubLogger logger) {
		// Null, empty and whitespace-only input all count as not selected.
		if (StringUtils.isBlank(oracleDbType)) {
			OpsHubLogger.addLog(logger, "No Oracle database type selected");
			return new ValidationResult(false, "Please select the Oracle database type.");
		}
		OpsHubLogger.addLog(logger, "Oracle database type selected : " + oracleDbType);
		return SUCCESS;
	}
}
