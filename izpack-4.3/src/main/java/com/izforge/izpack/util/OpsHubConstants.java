package com.izforge.izpack.util;

/**
 * Constants shared by the installer's validators and handlers.
 */
public final class OpsHubConstants {

	/**
	 * Taken from the JVM running the installer: "\r\n" on Windows, "\n" elsewhere.
	 */
	public static final String LINE_SEPARATOR = System.lineSeparator();

	/**
	 * What the installationSelection variable chose: 0 is a fresh installation, any other value a
	 * migration.
	 */
	public enum InstallationType {
		INSTALLATION, MIGRATION
	}

	/**
	 * The registration form's fields, each with the installer variable its input is stored in.
	 */
	public enum UserField {
		/**
		 * Every field's variable name equals its constant name.
		 */
		firstName("firstName"), lastName("lastName"), emailId("emailId"), companyName("companyName"),
		contactNumber("contactNumber"), consent("consent");

		private final String formVariable;

		UserField(String formVariable) {
			this.formVariable = formVariable;
		}

		public String getFormVariable() {
			return formVariable;
		}
	}

	private OpsHubConstants() {
	}
}
