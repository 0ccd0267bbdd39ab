/*
 * A pack version that also names the versions it requires, as one comma-separated attribute;
 * equality, hashing and display come from Version.
 */
package com.jaltatia.panther.inventory.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType
public class PatchVersion extends Version{

	@XmlAttribute
	private String requiredVersion;
	
	public PatchVersion(){
		super();
	}
	
	public PatchVersion(String patchId){
		super(patchId);		
	}
	
	public PatchVersion(String patchId, String requiredVersion){
		super(patchId);
		this.requiredVersion = requiredVersion;		
	}
	
	/**
	 * Splits requiredVersion on commas and trims each token, e.g. "2.1, 2.2,,2.3" gives [2.1, 2.2,
	 * 2.3]; a null or empty value yields an empty list.
	 */
	public List<String> getRequiredVersion(){
	
		List<String> depenedsList = new ArrayList<String>();
	
		if(requiredVersion != null && !requiredVersion.equals("")){
			StringTokenizer st = new StringTokenizer(requiredVersion, ",");
	
			while (st.hasMoreTokens()) {
				depenedsList.add(st.nextToken().trim());
			}
		}
		
		return depenedsList;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	
}
