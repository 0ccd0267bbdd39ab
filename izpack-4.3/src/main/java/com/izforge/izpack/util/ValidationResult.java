package com.izforge.izpack.util;

/**
 * Outcome of an input check: success, or failure with the message shown to the user.
 */
public class ValidationResult {
	private final boolean success;
	private final String errorMessage;

	public ValidationResult(boolean success, String errorMessage) {
		this.success = success;
		// Neither field is checked: a success may carry a message, and a failure may carry none.
		this.errorMessage = errorMessage;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
