/*
 * Prints a table of installed packs and their versions. The versions come from the install
 * inventory at the path in the first argument, and the table can be narrowed to the pack ID in the
 * second. main loads localized labels, prints the header and borders, then calls
 * processVersionInfo once per pack ID in sorted order, and that method prints the pack's rows
 * newest first. Cells are space strings from generatePaddedString, overwritten with
 * StringBuffer.replace.
 */
package com.jaltatia.panther.inventory;

import com.jaltatia.panther.inventory.beans.Pack;
import com.jaltatia.panther.inventory.beans.Version;
import com.izforge.izpack.LocaleDatabase;
import com.izforge.izpack.installer.ResourceManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeSet;

public class VersionInfoUtil {
	
	public static void main(String[] args){
		
		try {
		
			VersionInfoUtil versionInfoUtilObj = new VersionInfoUtil();
			
			String installPath =  args[0];
			
			
			AIFInventory aifInventory = InventoryUtil.getInventory(installPath);
			
			List<String> packIDs = new ArrayList<String>();
			
		 	packIDs = aifInventory.getInstalledPackIDs();
		 	
		 	InputStream in = com.izforge.izpack.installer.ResourceManager.class.getResourceAsStream("/langpacks/eng.xml");
		 	
		 	LocaleDatabase ld = new LocaleDatabase(in);
		 	// the installer's own strings, as IzPack adds them to its langpack
		 	InputStream custom = ResourceManager.class.getResourceAsStream("/res/CustomLangpack.xml_eng");
		 	if (custom != null)
		 		ld.add(custom);
			
		 	if(args.length >1){
		 		// The trimmed second argument must match an installed ID exactly; otherwise the
		 		// localized no.such.pack message is printed and the JVM exits with status 0.
		 		if(packIDs.contains(args[1].trim())){
		 			packIDs.clear();
		 			packIDs.add(args[1].trim());
		 		}else{
		 			System.out.println(ld.getString("no.such.pack"));
		 			System.exit(0);
		 		}
		 	}
			
			if(packIDs != null && packIDs.size() > 0){
			
				String strPackName 		 	 = ld.getString("pack.name");     
			    String strVersion 			 = ld.getString("pack.version");   
			    String strPackInstallDate	 = ld.getString("pack.install.date");  

			    StringBuffer pack 		 = new StringBuffer(VersionInfoUtil.generatePaddedString(' ', 35));
				StringBuffer version	 = new StringBuffer(VersionInfoUtil.generatePaddedString(' ', 10));
				StringBuffer date   	 = new StringBuffer(VersionInfoUtil.generatePaddedString(' ', 25));
				
				// replace ends at the label length, not after the label, so a 9-character label
				// replaces characters 2 to 8 of 35 spaces and yields a 37-character cell; every
				// cell ends two wider than its base, so header lines are 80 characters.
				String str = "|" + pack.replace(2,strPackName.length(), strPackName).toString()
						+ "|" + version.replace(2,strVersion.length(), strVersion).toString() 
						+ "|" + date.replace(2, strPackInstallDate.length(), strPackInstallDate).toString()
						+ "|";

				System.out.println("\n");
				// 1 + 78 + 1 matches the 80 characters of a table line: cells of 37, 12 and 27
				// plus four bars.
				System.out.println(" " + generatePaddedString('=',78) + " ");
				System.out.println(str);
				System.out.println("|" + generatePaddedString('=',78) + "|");
				
				// Pack IDs print in natural string order, with duplicates dropped.
				TreeSet<String> packIDSet = new TreeSet<String>();
				packIDSet.addAll(packIDs);
				
				boolean separatorNeeded = false;
				
				for(String packID:packIDSet){
					if(separatorNeeded){
						System.out.println("|" + generatePaddedString('-',78) + "|");
					}
					versionInfoUtilObj.processVersionInfo(packID, installPath, ld);
					separatorNeeded = true;
				}
				
				System.out.println(" " + generatePaddedString('=',78) + " ");
				System.out.println("\n");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void processVersionInfo(String packID, String installPath, LocaleDatabase ld){

		AIFInventory aifInventory = InventoryUtil.getInventory(installPath);
		
		String name = aifInventory.getPackName(packID);
			
		Pack installedPack = aifInventory.getPack(packID);
		
		Version version = null;
		
		TreeSet<Version> allVersions 		= new TreeSet<Version>();
		
		try {

			// Adding normal versions
			if(installedPack.getVersion() != null)
				allVersions.addAll(installedPack.getVersion());
			
			// Adding patch version
			if(installedPack.getPatchversion() != null)
				allVersions.addAll(installedPack.getPatchversion());
			
		
			 // last() gives the highest remaining version and throws NoSuchElementException once
			 // the set is empty, which ends the loop.
			 while(true){
				 
				 version = null;
				 
				 try{
					 version = allVersions.last();
				 }catch(NoSuchElementException nse){
					 break;
				 }
				 
				 StringBuffer pack 		 = new StringBuffer(VersionInfoUtil.generatePaddedString(' ', 35));
					
					// Only the first row shows the pack name; an empty name gets two spaces
					// appended so the cell grows by the same two characters a replaced name does.
					if(!name.equals(""))
						pack.replace(2, name.length(), name);
					else
						pack.append("  ");
					
					StringBuffer sbVersion	 = new StringBuffer(VersionInfoUtil.generatePaddedString(' ', 10));
					sbVersion.replace(2, version.toString().length(), version.toString());
					
					StringBuffer date   	 = new StringBuffer(VersionInfoUtil.generatePaddedString(' ', 25));
					date.replace(2, version.getDate().length(), version.getDate());
					
					String str = "|" + pack.toString() 
							+ "|" + sbVersion.toString() 
							+ "|" + date.toString()
							+ "|";
					
					System.out.println(str);
					
					name="";

					allVersions.remove(version);
			 }
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	
	}
	
	/**
	 * Returns noOfSpace copies of charToPad; a zero or negative count gives an empty string.
	 */
	private static String generatePaddedString(char charToPad, int noOfSpace){
		String str="";
		
		for(int i = 0; i < noOfSpace;i++){
			str += charToPad;
		}
		
		return str;
	}
}
