/*
 * JAXB root element of the install inventory, holding the target machine details, one pack element
 * per installed pack, and a version attribute that stays "1.0" unless the full constructor or the
 * XML sets it.
 */
package com.jaltatia.panther.inventory.beans;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class JaltatiaInstallInventory {
	
	@XmlElement(name= "targetMachineDetails")
	public TargetMachineDetails targetMachineDetails;
	
	@XmlElement(name= "pack")
	public List<Pack> packs;
	
	@XmlAttribute
	private String version = "1.0";

	/**
	 * JAXB needs this no-argument constructor to unmarshal.
	 */
	public JaltatiaInstallInventory() {
	}
		
	public JaltatiaInstallInventory(String version,
			TargetMachineDetails targetMachineDetails, List<Pack> packs) {
		this.version = version;
		this.targetMachineDetails = targetMachineDetails;
		this.packs = packs;
	}

	public List<Pack> getPack() {
		return packs;
	}

	public TargetMachineDetails getTargetMachineDetails() {
		return targetMachineDetails;
	}

	public String getVersion() {
		return version;
	}
}
