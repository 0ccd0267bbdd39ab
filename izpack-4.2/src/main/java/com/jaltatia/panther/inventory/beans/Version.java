package com.jaltatia.panther.inventory.beans;

import com.izforge.izpack.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * This is a class representing Version of a pack.
 */

@XmlType
public class Version implements Comparable{
	
	@XmlAttribute
	protected String id = null;
	
	@XmlAttribute
	protected String date = null;
	
	@XmlAttribute
	public String releaseInfo = "";
	
	@XmlAttribute
	protected String buildNo = "0.0.0.0";
	
	public String getBuildNo() {
		return buildNo;
	}

	public Version() {
	}
	
	public Version(String id) {
	
		this.id = id;
		
		Format formatter = new SimpleDateFormat("dd-MMM-yy HH:mm");
		
		this.date = formatter.format(new Date());
		
		Pattern buildNoPattern = Pattern.compile("[0-9].[0-9].[0-9]*.[0-9]*.[0-9]*");
		String versionFileName = "installer_relno.txt";
		BufferedReader reader = null;
		String versionLine = null;
		
		File versionFile = new File("./" + versionFileName);
		
		if(versionFile.exists()){
			
			try{
				
				reader = new BufferedReader( new FileReader ( versionFile ));
				
			    while( ( versionLine = reader.readLine() ) != null ){
			    	Matcher buildNoMatcher = buildNoPattern.matcher(versionLine);
			    	
			    	// find() matches anywhere in the line, and each unescaped dot matches any
			    	// character; a matching line sets buildNo, any other line sets releaseInfo,
			    	// and the last line of each kind wins.
			    	if(buildNoMatcher.find()){
			    		Debug.trace("Build Number Found");
			    		this.buildNo = versionLine.trim();
			    	}else{
			    		Debug.trace("Release Info Found");
			    		this.releaseInfo = versionLine.trim();
			    	}
			    }
			    
			}catch (FileNotFoundException ex){
				ex.printStackTrace();
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
			catch(Exception ex){
				
			}finally{
				try{
					if(reader != null)
						reader.close();
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
			}
		}else{
			Debug.trace("File does not exists");
		}
	}

	public String getReleaseInfo() {
		return releaseInfo;
	}

	public String getId() {
		return id;
	}

	public String getDate() {
		return date;
	}
	
	public boolean equals(Object o) {
		
		if(o == null) return false;
		
		try{
			Version v = (Version)o;

			// "2.1" and "2.1.0.0" are one version, as compareTo and hashCode have them
			if(v.getId().equals(this.id) || compareTo(v) == 0)
				return true;
		}catch(Exception ex){
			return false;
		}
		return super.equals(o);
	}
	

	public String toString() {
		String newId = this.id;
		
		if(this.id != null){
			StringTokenizer st = new StringTokenizer(newId,".");
			
			int tokenCnt = st.countTokens();

			while(tokenCnt<4){
				newId = newId + ".0";
				tokenCnt++;
			}
			this.id = newId;
		}
		
		return id;
	}
	
	public int hashCode(){
		
		int hash = 9742;
		
		// The hash is 9742 times the padded id's digits read as one int, e.g. 2.1 gives 9742 *
		// 2100; parseInt throws once those digits exceed int range.
		String v = this.toString();
		
		if(v != null){
			v = v.replace(".", "");
			hash = hash * Integer.parseInt(v);
			return hash;
		}
		
		
		return super.hashCode();
	}
	
	public int compareTo(Object o){
		int LESS = -1;
		int GREATER = 1;
		int EQUAL = 0;
		
		
		Version version  = (Version)o;
		
		String v2Str = version.getId();
		String v1Str = this.id;
		
		// A null id on this side gives LESS even when the other id is null too.
		if(v1Str == null ) {
			return LESS;
		}
		if(v2Str == null ) {
			return GREATER;
		}

		StringTokenizer version1_st = new StringTokenizer(v1Str,".");
		int i=0;

		int v1[] = new int[4];
		while (version1_st.hasMoreTokens()) {
			v1[i] = Integer.valueOf(version1_st.nextToken());
			i++;
		}
		
		StringTokenizer version2_st = new StringTokenizer(v2Str,".");
		i=0;
		int v2[] = new int[4];
		
		while (version2_st.hasMoreTokens()) {
			v2[i] = Integer.valueOf(version2_st.nextToken());
			i++;
		}
		
		i=0;
		while (i < 4) {
			if (v2[i] == v1[i]) {
				i++;
				continue;
			}
			if (v2[i] < v1[i]) return GREATER; else return LESS;
		}
		return EQUAL;
	}


	public String getInstallationType(Version prevVersion) throws Exception{
		
		// prevVersion must be non-null and strictly lower than this version, or an Exception is
		// thrown.
		if (prevVersion == null) throw new Exception("NULL version passed");
		
		if (compareTo(prevVersion) <= 0) throw new Exception("Passed version should be less than current version.");
		
		// fill the current version
		id = toString();
		
		String prevId = prevVersion.toString();
		
		StringTokenizer idTokenizer = new StringTokenizer(id, ".");
		StringTokenizer prevIdTokenizer = new StringTokenizer(prevId, ".");
		
		int i = 0;
		
		// the first differing segment decides the installation type
		while(idTokenizer.hasMoreTokens() && prevIdTokenizer.hasMoreTokens()){
			
			i++;
			
			int idNum = Integer.parseInt(idTokenizer.nextToken());
			int prevIdNum = Integer.parseInt(prevIdTokenizer.nextToken());
			
			if(idNum == prevIdNum)
				continue;
			
			//Upgrade
			if(i == 1 || i == 2)
				return "UPGRADE";
			//Update
			else if (i == 3)
				return "UPDATE";
			//Patch
			else if(i == 4)
				return "PATCH";
		}
		
		return "NEW";
	}
}
