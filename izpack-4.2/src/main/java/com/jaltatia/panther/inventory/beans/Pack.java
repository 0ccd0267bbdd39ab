/*
 * JAXB-mapped pack record with id and name as attributes, plus lists of version and patchversion
 * elements that stay null until a constructor, unmarshalling or updatePack sets them.
 */
package com.jaltatia.panther.inventory.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
public class Pack{
	
	@XmlAttribute
	private String id;
	
	@XmlAttribute
	private String name;
	
	@XmlElement(name = "version")
	List<Version> version = null;
	
	@XmlElement(name = "patchversion")
	List<PatchVersion> patchversion = null;

	public Pack() {
	}
	
	public Pack(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public Pack(String id, String name, List<Version> version,
			List<PatchVersion> patchversion) {
		this.id = id;
		this.name = name;
		this.version = version;
		this.patchversion = patchversion;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Version> getVersion() {
		return version;
	}

	public List<PatchVersion> getPatchversion() {
		return patchversion;
	}
	
	/**
	 * Only the version lists change; updatedId and updatedName are not used. New entries are
	 * inserted at the front, ahead of existing ones, and a null or empty update list leaves its
	 * list untouched.
	 */
	public void updatePack(String updatedId, String updatedName, List<Version> updateVersion, List<PatchVersion> updatePatchversion){
		if(updateVersion != null && updateVersion.size() >0){
			if(version == null)
				version = new ArrayList<Version>();
			version.addAll(0, updateVersion);
		}
		
		if(updatePatchversion != null && updatePatchversion.size() >0){
			if(patchversion == null)
				patchversion = new ArrayList<PatchVersion>();
			patchversion.addAll(0, updatePatchversion);
		}
	}
	
	/**
	 * Packs with the same id are equal; a non-Pack argument or a null id on the other pack throws
	 * inside the try, which yields false.
	 */
	@Override
	public boolean equals(Object o) {
	
		if(o == null) return false;
		
		try{
			Pack p = (Pack)o;
					
			if(p.id.equals(id))
				return true;
		}catch(Exception ex){
			return false;
		}
		
		return super.equals(o);
	}
}
