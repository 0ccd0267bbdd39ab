/*
 * JAXB-mapped record of the machine an inventory describes, with its name, IP address and install
 * path as XML attributes; only the three-argument constructor or unmarshalling sets the fields.
 */
package com.jaltatia.panther.inventory.beans;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType
public class TargetMachineDetails {
	
	@XmlAttribute
	private String name;
	
	@XmlAttribute
	private String ipAddress;
	
	@XmlAttribute
	private String installPath;

	public TargetMachineDetails(){
	}
	
	public TargetMachineDetails(String name, String ipAddress,
			String installPath) {
		this.name = name;
		this.ipAddress = ipAddress;
		this.installPath = installPath;
	}

	public String getName() {
		return name;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getInstallPath() {
		return installPath;
	}
}
