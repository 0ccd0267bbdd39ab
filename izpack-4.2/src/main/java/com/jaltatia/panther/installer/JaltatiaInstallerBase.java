package com.jaltatia.panther.installer;

import com.jaltatia.panther.inventory.IInventoryUtil;
import com.jaltatia.panther.inventory.InventoryUtil;
import com.jaltatia.panther.inventory.beans.Version;
import com.jaltatia.panther.util.HidePassword;
import com.jaltatia.panther.util.PasswordEncryptionandDecrpytion;
import com.jaltatia.panther.util.PasswordUtility;
import com.izforge.izpack.LocaleDatabase;
import com.izforge.izpack.Panel;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.GUIInstaller;
import com.izforge.izpack.installer.ResourceManager;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.Debug;
import com.jaltatia.panther.framework.puur.RestoreUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class JaltatiaInstallerBase {

	/**
	 * The language codes of IzPack's GUIInstaller (ISO3 code, locale code).
	 */
	private static String[][] langCodes() throws Exception {
		java.lang.reflect.Field field = GUIInstaller.class.getDeclaredField("LANG_CODES");
		field.setAccessible(true);
		return (String[][]) field.get(null);
	}

	private static FileOutputStream lockStream = null;
	
	private static List<String> allPasswordValues = null;
	
	/**
     * This method loads variables from the specified properties file and adds them to installData.
     * It validates the localeISO3 variable, if present, and handles the encryption of password fields.
     * 
     * @param installData  The collection that holds all variable values.
     * @param customVariablesPath  The path of the file holding the variables.
     * @throws Exception
     */
    public static void loadCustomVariables(AutomatedInstallData installData, String customVariablesPath) throws Exception
	{
    	InputStream instream = (new File(customVariablesPath)).toURL().openStream();
        Properties variables = null;

        if (null != instream) {
        	// Parse custom variables.
            variables = new Properties();
            variables.load(instream);
        }
            
        // Make sure custom localeISO3 is valid, if present
        if (null != variables) {
        	// get localeISO3 from custom variables
            String varValue = variables.getProperty("localeISO3");
            if (varValue != null) {
                // check for localeISO3 in the available LANG_CODES
                Boolean validLocale = false;
                for (int i = 0; i < langCodes().length; i++) {
                    if (langCodes()[i][0].equals(varValue)) {
                        // if found localeISO3 in the available LANG_CODES
                        installData.localeISO3 = varValue;
                        validLocale = true;
                    }
                }
                if (!validLocale) {
                	// if localeISO3 not found in available LANG_CODES throw error and terminate 
                	String error = "Invalid Locale: " + varValue;
                	System.out.println(error);
                    Debug.error(error);
                	System.exit(1);
                }
            }

            // Add custom variables to installData.
            for (String name : variables.stringPropertyNames()) {
                installData.setVariable(name, variables.getProperty(name));
            }
        }

        // Make sure localeISO3 is now valid
        if (null == installData.localeISO3) {
            // fallback to eng
            installData.localeISO3 = "eng";
        }
        String allPwdFields = installData.getVariable("ALL_PASSWD_FIELDS");
        if(null != allPwdFields && !"".equals(allPwdFields) && (null == PasswordEncryptionandDecrpytion.USER_INPUT_KEY || 
       		 PasswordEncryptionandDecrpytion.USER_INPUT_KEY.equals(""))) {
       	 PasswordEncryptionandDecrpytion.USER_INPUT_KEY = HidePassword.readPassword("Enter the Encryption Key :");
          }
  
          if (null != allPwdFields && !"".equals(allPwdFields))
          {  	   
       	    	  
       	    	installData.setVariable("EncryptionKey", PasswordEncryptionandDecrpytion.USER_INPUT_KEY);
       	            PasswordUtility passwdUtil = new PasswordUtility();           
       	            // Creates encrypt Value of Pwd Fields.
       	           
       	           passwdUtil.createEncryptPasswdFields(installData);
   	                // Decrypts the Pwd Fields in installData.
       	          
       	         passwdUtil.decryptPasswdFields(installData);
        	        // Replace the Pwd Fields with encypted value in the variables file.
       	          
       	         passwdUtil.encryptResponseFile(new File(customVariablesPath), installData);
          }
	}
    
    /**
     * Find out the locale code from locale ISO3 and set the corresponding variable.
     * 
     * @param installData
     */
    public static void resolveLocale(AutomatedInstallData installData) throws Exception
    {        
        String localeCode = null;
        for (int i = 0; i < langCodes().length; i++)
        {
            if (langCodes()[i][0].equals(installData.localeISO3))            
                localeCode = langCodes()[i][1];
        }
        Locale locale = new Locale(localeCode);
        installData.setVariable("SelectedLocale", locale.getDisplayName());
        Debug.log(localeCode);        
    }

    /**
     * Sets the langpack and language variables from the selected locale.
     * 
     * @param installData
     */
    public static void setSpecialInstallVariables(AutomatedInstallData installData) throws Exception
    {
        //---------------------- set language ----------------
        if (null != installData.localeISO3)
        {
            InputStream in = ResourceManager.class
                    .getResourceAsStream("/langpacks/"
                            + installData.localeISO3 + ".xml");
            if ( in == null)
            {
            	Debug.log("The selected locale is not supported. Please enter 'eng' as 'language selection code' in input response file");
            	System.out.println("Please enter 'eng' as 'language selection locale' in input response file");
            	System.exit(1);
            }
            installData.langpack = new LocaleDatabase(in);
            try {
                // the installer's own strings (resource CustomLangpack.xml_<iso3>), as IzPack adds them
                installData.langpack.add(ResourceManager.getInstance().getInputStream("CustomLangpack.xml"));
            } catch (Exception e) {
                Debug.trace("No custom langpack available.");
            }

            installData.setVariable("ISO3_LANG", installData.localeISO3);

            // set language panel to installData-supplied locale
            installData.setVariable("SelectedLocale", installData.localeISO3);
        }
    }
    
    /**
     * This method instantiates an instance of the automation helper class for each panel.  The name of
     * the helper class is "com.jaltatia.panther.panels.Av" followed by the panel's simple class name and
     * "AutomationHelper".  It then calls the method within the automation helper class that sets all of
     * the variables required by each panel.
     * 
     * @param installData
     */
    public void setPanelVariables(AutomatedInstallData installData) {
    	//Process panels only if installer is in gui mode
		
      
        if(JaltatiaInstaller.panther.getInstallationMode().equals("gui"))
        {
        	Iterator panelsIterator = installData.panelsOrder .iterator();
            while (panelsIterator.hasNext()) {
                Panel p = (Panel) panelsIterator.next();
                String panelClassName = p.className.substring(p.className.lastIndexOf(".") + 1);
                String prefix = "com.jaltatia.panther.panels.Av";
                String automationHelperClassName = prefix + panelClassName + "AutomationHelper";

                Class automationHelperClass = null;
                try {
    	            automationHelperClass = Class.forName(automationHelperClassName);
    	    	} catch (ClassNotFoundException e) {
    	    		Debug.trace("ClassNotFoundException-skip :"+automationHelperClassName);   	    		
    	    		continue;
    	    	}

    	    	JaltatiaPanelAutomation automationHelperInstance = null;
    	    	if (automationHelperClass != null) {
    	    		try {
    	    			Debug.trace("Instantiate :"+ automationHelperClassName);
    	    			automationHelperInstance = (JaltatiaPanelAutomation)automationHelperClass.newInstance();
    	    		} catch (Exception e) {
    	    			Debug.trace("ERROR: no default constructor for "+automationHelperClassName+", skipping...");
    	    			continue;
    	    		}
    	    	}

    	    	//Set required variables for current panel.
    	    	automationHelperInstance.setVariables(installData);
            }
        }
    }

    /**
     * This method gets the list of dependency packs belong to a selected pack
     * 
     * @param installData, pack
     * @return List
     */
    public static List<Pack> getDependencyPackList(AutomatedInstallData installData, com.izforge.izpack.Pack pack)
    {        
    	List<Pack> dependencyPackList = new ArrayList<Pack>();
    	if(null != pack.dependencies)
    	{
    		Iterator dependencyIterator = pack.dependencies.iterator();
	        while(dependencyIterator.hasNext())
	        {
	        	String dependencyPackName = (String)dependencyIterator.next();
	        	
	        	Iterator availableIterator = installData.availablePacks.iterator();
	        	while(availableIterator.hasNext())
	        	{
	        		Pack availablePack = (Pack)availableIterator.next();
	        		if(availablePack.name.equals(dependencyPackName))
	        		{
	        			dependencyPackList.add(availablePack);
	        		}
	        	}
	        }
	        return dependencyPackList;
    	}
    	else
    	{
    		return null;
    	}
    }
    
    
    /**
     * This method generates the metadata path for a pack from its last installed version
     * 
     * @param packId
     * @return
     */  
    public static String generatePackMetadataPath(String packId)
    {
    	return generatePackMetadataPath(packId, null, null);
    }
    
    
    /**
     * This method generates the metadata path for a pack and a particular version. If passed version is empty then prepares
     * the metadata path from last installed version
     * 
     * @param packId
     * @param version
     * @param installpath
     * @return
     */
    public static String generatePackMetadataPath(String packId, String version, String installpath)
    {
    	String strPath = "";
        IInventoryUtil inventoryUtil = InventoryUtil.getInventory();
        
        if(version == null  || version.equals(""))
        {
        	Version objVersion = inventoryUtil.getLastInstalledVersion(packId, false);
            if(objVersion != null)
            	version = objVersion.toString();
            else
            	version = "";
        }

        if(!version.equals(""))
        {
        	version = new Version(version).toString();
        	
            // set installpath if null
            if(installpath == null)
            	installpath = inventoryUtil.getInstallPath();

            strPath = installpath + File.separator + "Uninstaller" + File.separator + packId + File.separator + version;
        }
        Debug.log("Metadata path for pack: "+packId+" :- "+strPath);
        return strPath;
    }
    
    /**
     * This method gets version type whether it belongs to Patch or Non-Patch
     * 
     * @param version
     * @return String
     */
    public static String getVersionType(String version) {
		String versionType = "NON-PATCH";
		if (version != null) {
			version = new Version(version).toString();
			StringTokenizer st = new StringTokenizer(version, ".");
			int i = 0;
			while (st.hasMoreTokens()) {
				String currToken = st.nextToken();
				if ((i == 3) && (Integer.parseInt(currToken) != 0)) {
					return "PATCH";
				}
				i++;
			}
		}
		return versionType;
	}
    
    /**
     * This method is used to hide password values in logging
     * @param strMessage
     * @return String
     */
    public static String replacePassword(String strMessage)
    {
        if (allPasswordValues == null) {
            populateAllPasswordValueList();
        }
    	String mask = "*****";        
        if (strMessage == null || strMessage.equals("")) {
           return strMessage;
        }
        String strReturn ="";
        StringTokenizer st = new StringTokenizer(strMessage, " ");
        while(st.hasMoreTokens())
        {
        	String currentWord = st.nextToken();

        	// Checking the current word for single quote
            if (allPasswordValues.indexOf(currentWord.replaceFirst("^'(.*)'$", "$1")) > -1) {
                currentWord = mask;
            }

            // Checking the current word for double quote
            else if (allPasswordValues.indexOf(currentWord.replaceFirst("^\"(.*)\"$", "$1")) > -1) {
                currentWord = mask;
            }

            // No quote cases
            else if (allPasswordValues.indexOf(currentWord) > -1) {
                currentWord = mask;
            }

            // A word with trailing newline
            else if (currentWord.endsWith("\n") && allPasswordValues.indexOf(currentWord.substring(0, currentWord.length() - 1)) > -1) {
                currentWord = mask + "\n";
            }
            strReturn = strReturn.isEmpty() ? currentWord : strReturn + " " + currentWord ;
        }
        return strReturn;
    }
    
    /**
     * This method creates the lock file and opens an output stream to it
     * @param lockFilePath
     */
    public static void createLockFile(String lockFilePath){
        boolean fileCreated = false;
    	File dir =new File(lockFilePath);    	
    	dir.mkdirs();

    	File lockFile =new File(lockFilePath+File.separator+"lock");
		if (!lockFile.exists())			 
        {
			try {
				fileCreated = lockFile.createNewFile();
			} catch (IOException e) {
				Debug.error(e);
				e.printStackTrace();
			}
			Debug.log((fileCreated ? "Lock file created successfully" : "Error in creating lock file"));
			
			if(fileCreated){
				try {
					lockStream = new FileOutputStream(lockFile,true);	
				} catch (FileNotFoundException e) {
					Debug.error(e);
					e.printStackTrace();
				}	
			}else{
				System.exit(-1);
			}
		}
    }
    
    /**
     * This method write text message in the lock
     * @param message
     */
  public static void writeToLockFile(String message){
    try{
    	lockStream.write("\n".getBytes());
        lockStream.write(message.getBytes());
        lockStream.flush();
    }catch(Exception e){
        Debug.error(e);        
    }
}
  
  /**
   * This method close the output stream of lock
   */
  public static void closeLockStream(){
	  try{
		  lockStream.close();
	  }catch(Exception e){
	    Debug.error(e);        
	  }
}
  
  /**
   * This method check whether installtype is valid for this version
   * @param installtypes and its corresponding version
   */
public static boolean isInstallTypeValid(List<String> installtype, String version)
  {
     if(installtype == null || installtype.isEmpty()){
        return true;
     }
     String type = InventoryUtil.getInventory().getInstallType(version);
     return (installtype.contains(type));
  }

/**
 * This method is used to find out whether the passed pack is already installed or not.
 * Finds out by pack id and pack version.
 * @param pack
 * 
 * @return boolean
 */
  public static boolean isPackVersionInstalled(Pack pack)
  {
      List<com.jaltatia.panther.inventory.beans.Pack> installedPacksList = null;
	  if (pack == null) 
		  return false;  
	  // Get the list of installed packs from the inventory
      if (installedPacksList == null)
          installedPacksList = InventoryUtil.getInventory().getInstalledPacks();
	  
          // installedPacksList is not present
          if (installedPacksList == null)
             return false;
          Iterator<com.jaltatia.panther.inventory.beans.Pack> packItr = installedPacksList.iterator();
          while (packItr.hasNext()) {
          com.jaltatia.panther.inventory.beans.Pack installedPack = packItr.next();
              if (installedPack.getId().equals(pack.id)) {
	      if ((installedPack.getVersion() != null) && (installedPack.getVersion().contains(new Version(pack.getVersion()))))
	  	     return true;
	      else if ((installedPack.getPatchversion() != null) && (installedPack.getPatchversion().contains(new Version(pack.getVersion()))))
	          return true;
	           }
       }
          return false;
  }
  
  /**
   * Writes categorised properties file in alphabetic order w.r.t Categories.
   * @param variables - Properties 
   * @param fileName - fileName in which we want to write the categorised property file.
   * @param writeAllPaswdField - whether to write the ALL_PASSWD_FIELDS entry.
   * @throws Exception
   */
  public static void generatePropertyFile(Properties variables, String fileName,boolean writeAllPaswdField) throws Exception
  {
  	String allCategoryList = variables.getProperty("ALL_CATEGORIES_LIST");
  	// If no categories are present
  	if(allCategoryList == null || allCategoryList.equals(""))
  	{
  		variables.store(new FileOutputStream(fileName), "#default");
  	}
  	else
  	{
  		StringTokenizer categoryTokenizer = new StringTokenizer(allCategoryList,",");
  		String category = "";
  		TreeMap<String, HashMap<String,String>> catMap = new TreeMap<String, HashMap<String,String>>();

  		// In case the file is already present. Need to add new key-value under existing 
  		// category or need to create new one
  		if(new File(fileName).exists())
  		{
  			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
  			String line = "";
  			String categoryName = "default";
  			HashMap<String,String> keyVal = new HashMap<String, String>();
  			while((line = br.readLine()) != null)
  			{
  				if(line.startsWith("###"))
  				{	
  					continue;
  				}	
  				else if(line.startsWith("#"))
  				{
  					categoryName = line.substring(1);
  					keyVal = (HashMap) keyVal.clone();
  					keyVal.clear();
  					catMap.put(categoryName, keyVal);
  					continue;
  				}
  				int index = line.indexOf("=");
  				// A blank line or a line without "=" holds no key-value pair.
  				if(index < 0)
  					continue;
  				keyVal.put(line.substring(0,index).trim(), line.substring(index+1).trim().replace("\\\\", "\\"));
  			}	
  			br.close();
  		}
  		
  		while(categoryTokenizer.hasMoreTokens())
  		{
  			category = categoryTokenizer.nextToken().trim();
  			//If category is not null or ""
  			if(category != null && !category.equals(""))
  			{
  				// Read the corresponding keys of the present category
  				String allKeys = variables.getProperty(category);
  				if(allKeys != null && !allKeys.equals(""))
  				{
  					StringTokenizer allKeyTokenizer = new StringTokenizer(allKeys,",");
  					String key = "";
  					String value = "";
  					HashMap<String,String> tmpMap = new HashMap<String,String>();
  					// For each key read the value and put them in a Map.
  					while(allKeyTokenizer.hasMoreTokens())
  					{
  						key = allKeyTokenizer.nextToken();
  						if(key.equals(""))
  							continue;

  						value = variables.getProperty(key);

  						if(catMap.containsKey(category))
  							catMap.get(category).put(key, value);
  						else
  						{
  							tmpMap = (HashMap) tmpMap.clone();
  							tmpMap.clear();
  							tmpMap.put(key, value);
  							catMap.put(category,tmpMap);
  						}
  					}
  				}
  			}
  		}	
  		// Now write them in file.
  		{	new File(fileName).createNewFile();	}
  		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName,false)));
  		bw.write("###Do not edit other part except key-value pair.\n");
  		Iterator<String> catItr = catMap.keySet().iterator();
  		// Loop through category 
  		while(catItr.hasNext())
  		{
  			String nwCategory = catItr.next();
  			bw.write("### "+"Variables for "+nwCategory+" ###\n");
  			bw.write("#"+nwCategory+"\n");
  			HashMap<String,String> keyValPair = catMap.get(nwCategory);
  			Iterator<String> keyValPairItr = keyValPair.keySet().iterator();
  			// Loop through all key-value pair
  			while(keyValPairItr.hasNext())
  			{
  				String nwKey = keyValPairItr.next();
  				String nwValue = keyValPair.get(nwKey);
  				// Backslashes are escaped, as Properties.load reads them.
  				bw.write(nwKey+"="+String.valueOf(nwValue).replace("\\", "\\\\")+"\n");
  			}
  		}
  		
	  		//Adding the ALL_PASSWD_FIELDS entry.
  		   
	  		 if(writeAllPaswdField)
	  		   bw.write("ALL_PASSWD_FIELDS"+"="+variables.getProperty("ALL_PASSWD_FIELDS")+"\n");
	  			
  			
  		bw.close();
  	}	
  }
  
  /**
   * This method check whether this is silent uninstall or not
   */
  public static boolean isUninstall()
  {
      AutomatedInstallData installData = AutomatedInstallData.getInstance();
      if (installData.getVariable("INSTALLER_MODE") != null && installData.getVariable("INSTALLER_MODE").equals("uninstall")) {
          return true;
      }
      else {
          return false;
      }
  }
  
  /**
   * This method replaces a password argument value with "*****"
   * @param arg
   */
  public static String encryptArgValues(String arg)
  {
      if(arg == null || arg.equals("")) {return arg;}
      
     if(allPasswordValues == null)
          populateAllPasswordValueList();

      String mask = "*****";

      if (allPasswordValues != null)
      {
     	 if(allPasswordValues.size() ==0)
     		    return arg;  // no password values known, No need to encrypt.
     	 else if (allPasswordValues.indexOf(arg) < 0)
     	    return arg; // not a password
         else
          return mask; // encrypted password   
     	 
      }

      return mask;
   }
  
  private static void populateAllPasswordValueList()
  {
     AutomatedInstallData installData = AutomatedInstallData.getInstance();
     String allPasswordFields = installData.getVariable("ALL_PASSWD_FIELDS");

     allPasswordValues = new ArrayList<String>();

     if (allPasswordFields != null && !allPasswordFields.trim().equals(""))
     {
    	allPasswordFields= allPasswordFields+","+"EncryptionKey";   
        StringTokenizer st = new StringTokenizer(allPasswordFields, ",");      
        String passwordField;
        while (st.hasMoreTokens() )
        {     
          passwordField = st.nextToken();
          passwordField = passwordField.trim();
          if ( !passwordField.equals("") )
             allPasswordValues.add(installData.getVariable(passwordField));
        }
     }
  }
  
  /**
   * This method puts extra jars onto the primary classloader for custom action
   * @param url
   */
  public static void addURLToClasspath(URL url) throws IOException {

	    ClassLoader systemLoader = ClassLoader.getSystemClassLoader();
	    if (!(systemLoader instanceof URLClassLoader)) {
	      // Java 9 and later: the application class loader appends to its class path as it does for
	      // agents; the start opens jdk.internal.loader for this (--add-opens).
	      try {
	        Method method = systemLoader.getClass().getDeclaredMethod(
	            "appendToClassPathForInstrumentation", new Class[] { String.class });
	        method.setAccessible(true);
	        method.invoke(systemLoader, new Object[] { new File(url.toURI()).getPath() });
	        return;
	      } catch (Throwable t) {
	        Debug.error( t.getMessage());
	        throw new IOException(
	            "Error, could not add URL to system classloader");
	      }
	    }
	    URLClassLoader urlClassLoader = (URLClassLoader) systemLoader;
	    URL[] urls = urlClassLoader.getURLs();
	    for(int i=0; i< urls.length; i++) {
	    	if (urls[i].toString().equalsIgnoreCase(url.toString())) {
	    		Debug.log("URL "+url+ " is already in the CLASSPATH");
	    		return;
	    	}
	    }
	    Class<URLClassLoader> clazz = URLClassLoader.class;

	    try {
	      Method method =
	          clazz.getDeclaredMethod("addURL", new Class[] { URL.class });
	      method.setAccessible(true);
	      method.invoke(urlClassLoader, new Object[] { url });
	    } catch (Throwable t) {
	      Debug.error( t.getMessage());
	      throw new IOException(
	          "Error, could not add URL to system classloader");
	    }
	  }

  /**
   * Runs the uninstaller of one pack version: IzPack's Destroyer, loaded from that version's
   * uninstaller jar (whose install.log names the version's files), then removes the version from
   * the inventory. A rollback first restores the files that the version's install backed up.
   */
  public static void runUninstaller(Pack pack, File uninstallerJar,
      AbstractUIProgressHandler handler, boolean rollback) throws Exception {
    IInventoryUtil inventory = InventoryUtil.getInventory();
    URLClassLoader loader = new URLClassLoader(new URL[] { uninstallerJar.toURI().toURL() },
        JaltatiaInstallerBase.class.getClassLoader());
    try {
      Thread destroyer = (Thread) loader.loadClass("com.izforge.izpack.uninstaller.Destroyer")
          .getConstructor(String.class, boolean.class, AbstractUIProgressHandler.class)
          .newInstance(inventory.getInstallPath(), false, handler);
      destroyer.run();
    } finally {
      loader.close();
    }
    if (rollback) {
      RestoreUtil.restore(Collections.singletonList(pack), handler);
    }
    List<Version> versions = new ArrayList<Version>();
    for (Version version : inventory.getPackVersions(pack.id)) {
      if (version.compareTo(new Version(pack.getVersion())) == 0)
        versions.add(version);
    }
    if ("PATCH".equals(getVersionType(pack.getVersion()))) {
      inventory.removePatchVersion(pack.id, versions);
    } else {
      inventory.removePackVersion(pack.id, versions);
    }
  }

}
