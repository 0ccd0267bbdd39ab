/*
 * Encrypts and decrypts install variables whose names are listed, comma-separated, in the
 * ALL_PASSWD_FIELDS variable, using one encryptor obtained at construction. A value counts as
 * encrypted when it starts with a fixed prefix, so each method can skip values already in the
 * wanted state. The methods rewrite variables in place, copy them under a "_encr" suffix, or
 * rewrite the matching keys of a properties response file.
 */
package com.jaltatia.panther.util;

import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

public class PasswordUtility {

	/**
	 * Set once by the constructor and shared by every instance method; callers check its results
	 * for null and then leave the value as it was.
	 */
	PasswordEncryptionandDecrpytion ped = null;
	
	public PasswordUtility() {
		ped = PasswordEncryptionandDecrpytion.instance(PasswordEncryptionandDecrpytion.USER_INPUT_KEY);
	}
	
	/**
	 * Null counts as not encrypted, so unset variables pass through the encrypt and decrypt
	 * methods unchanged.
	 */
	public static boolean isPasswdEncrypted(String pwd){
		if(pwd != null && pwd.startsWith(PasswordEncryptionandDecrpytion.SUB_STRING_FOR_ENCRYPTION)){
			return true;
		}
		return false;
	}
	
	public void decryptPasswdFields(AutomatedInstallData installData){
		
		// Like the encrypt methods, nothing is done when ALL_PASSWD_FIELDS is not set.
		if(installData.getVariable("ALL_PASSWD_FIELDS") == null){
			return;
		}
		StringTokenizer strTok = 
			new StringTokenizer(installData.getVariable("ALL_PASSWD_FIELDS"),",");
		
		// StringTokenizer skips empty tokens, so "A,,B" yields only A and B; each name is trimmed
		// before lookup.
		while(strTok.hasMoreTokens()){
			String varName  = strTok.nextToken().trim();
			String varValue = installData.getVariable(varName);
			if(isPasswdEncrypted(varValue)){
				varValue = ped.decrypt(varValue);
				if(varValue != null){
					installData.setVariable(varName, varValue);
				}			
			}
		}
	}
	
	public void encryptPasswdFields(AutomatedInstallData installData){		
		String allPassWdFields = installData.getVariable("ALL_PASSWD_FIELDS");
		
		if(allPassWdFields != null){
			StringTokenizer strTok = 
				new StringTokenizer(installData.getVariable("ALL_PASSWD_FIELDS"),",");
			
			while(strTok.hasMoreTokens()){
				String varName  = strTok.nextToken().trim();
				String varValue = installData.getVariable(varName);
				if(varValue != null && !varValue.equals("") && !isPasswdEncrypted(varValue)){
					varValue = ped.encrypt(varValue);
					if(varValue != null){
						installData.setVariable(varName, varValue);
					}
				}				
			}
		}		
	}
	
	
	/**
	 * Unlike encryptPasswdFields, the original variable is kept: for a field PWD the encrypted
	 * form goes to PWD_encr, and a value that is already encrypted is copied as it is.
	 */
	public void createEncryptPasswdFields(AutomatedInstallData installData){		
		String allPassWdFields = installData.getVariable("ALL_PASSWD_FIELDS");
		
		if(allPassWdFields != null){
			StringTokenizer strTok = 
				new StringTokenizer(installData.getVariable("ALL_PASSWD_FIELDS"),",");
			
			while(strTok.hasMoreTokens()){
				String varName  = strTok.nextToken().trim();
				String varValue = installData.getVariable(varName);
				if(varValue != null && !varValue.equals("")){
					if(!isPasswdEncrypted(varValue)){
						varValue = ped.encrypt(varValue);
						if(varValue != null){
							installData.setVariable(varName + "_encr", varValue);
						}
					}else{
						installData.setVariable(varName + "_encr", varValue);					
					}				
				}
			}
		}		
	}
	
	public void encryptResponseFile(File fileName,AutomatedInstallData installData){
		
		try{
			FileInputStream responseIn = new FileInputStream(fileName);
			JaltatiaProperties responseProperties = new JaltatiaProperties();
			responseProperties.load(responseIn);
			responseIn.close();
			StringTokenizer strTok = 
				new StringTokenizer(installData.getVariable("ALL_PASSWD_FIELDS"),",");
	    
			while(strTok.hasMoreTokens()){
				String varName  = strTok.nextToken().trim();
				String varValue = responseProperties.getProperty(varName);
				if(null != varValue && !varValue.equals("")){
					if(!isPasswdEncrypted(varValue)){
						varValue = ped.encrypt(varValue);
					}
					// A null encryption result is stored as a single space rather than dropped, so
					// the key stays in the file.
					responseProperties.put(varName, varValue == null ? " " : varValue);
				}
			}
			// The file is reopened for writing only after loading has finished, since the output
			// stream truncates it.
			FileOutputStream responseOut = new FileOutputStream(fileName);
			responseProperties.store(responseOut,"");
			responseOut.close();
		}catch(Exception e){
			e.printStackTrace();
	
	}		
		
	}	
	
}
