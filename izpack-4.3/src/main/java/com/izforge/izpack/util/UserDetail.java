/*
 * Mutable bean of fifteen String properties, each getter returning exactly what its setter stored,
 * with no checks or conversion; any property stays null until set.
 */
package com.izforge.izpack.util;

/**
 * The user's registration, sent to the registration server as JSON.
 */
public class UserDetail {
	/**
	 * Under JavaBeans naming each getter and setter pair defines a property named like its field,
	 * so renaming an accessor renames that property for any bean-based mapper.
	 */
	private String firstName;
	private String lastName;
	private String emailId;
	private String companyName;
	private String contact;
	/**
	 * Consent is held as text, not a boolean, so whatever string the caller supplies is kept as
	 * is.
	 */
	private String consent;
	private String product;
	private String productVersion;
	private String timeZone;
	private String uniqueCode;
	/**
	 * The machine details are properties separate from the user's answers, and each is left null
	 * unless a caller sets it.
	 */
	private String macAddress;
	private String ipAddress;
	private String installationPath;
	private String clientOS;
	private String hostName;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getContact() {
		return contact;
	}

	/**
	 * Setters overwrite without validation; passing null clears the value.
	 */
	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getConsent() {
		return consent;
	}

	public void setConsent(String consent) {
		this.consent = consent;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getUniqueCode() {
		return uniqueCode;
	}

	public void setUniqueCode(String uniqueCode) {
		this.uniqueCode = uniqueCode;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getInstallationPath() {
		return installationPath;
	}

	public void setInstallationPath(String installationPath) {
		this.installationPath = installationPath;
	}

	public String getClientOS() {
		return clientOS;
	}

	public void setClientOS(String clientOS) {
		this.clientOS = clientOS;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
}
