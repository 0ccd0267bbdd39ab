/*
 * Hooks Jaltatia-specific work into the IzPack install lifecycle. Before installation it checks
 * the OS and publishes host details as install variables. Before the packs it sets up SPIRIT_HOME
 * and registers a cleanup that splits IzPack's uninstaller per pack. While files unpack,
 * beforePack, beforeFile, afterFile and afterPack share the currentPackFiles and backup fields to
 * record each pack's paths and zip up files about to be replaced. afterPacks then records the
 * selected packs in the inventory and writes the uninstaller wrapper, its launch script, the
 * version-info script and autoUninstall.properties.
 */
package com.jaltatia.panther.inventory.listeners;

import com.jaltatia.panther.framework.puur.ConfigParamFileHandler;
import com.jaltatia.panther.installer.JaltatiaInstallConstants;
import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.jaltatia.panther.installer.JaltatiaInstallerBase;
import com.jaltatia.panther.inventory.JaltatiaBaseInventory;
import com.jaltatia.panther.inventory.IInventoryUtil;
import com.jaltatia.panther.inventory.InventoryUtil;
import com.jaltatia.panther.inventory.beans.Pack;
import com.jaltatia.panther.inventory.beans.PatchVersion;
import com.jaltatia.panther.inventory.beans.TargetMachineDetails;
import com.jaltatia.panther.inventory.beans.Version;
import com.jaltatia.panther.util.JaltatiaBaseUtil;
import com.jaltatia.panther.util.OSValidator;
import com.jaltatia.panther.util.OsBitSize;
import com.jaltatia.panther.util.SPIRIT_HOME_Initialiser;
import com.izforge.izpack.event.SimpleInstallerListener;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.UnpackerBase;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.Debug;
import com.izforge.izpack.util.FileExecutor;
import com.izforge.izpack.util.CleanupClient;
import com.izforge.izpack.util.Housekeeper;
import com.izforge.izpack.util.OsVersion;
import com.izforge.izpack.PackFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBException;

public class JaltatiaInstallListener extends SimpleInstallerListener {

	/**
	 * Host lookup failures inside the try are only logged, so the host variables may be unset for
	 * the later inventory step.
	 */
	public void beforeInstallation(AutomatedInstallData idata){

		//Validate that the Operating System for installation is supported by Panther	
		OSValidator.validateOperatingSystem(idata);

		//Set the OS bit variable
		idata.setVariable("OS_BIT_SIZE", OsBitSize.getBitSize().toString());

		try{  // Make the local host name and address available as install variables

			idata.setVariable("local_host_full_name",Inet4Address.getLocalHost().getHostName());
			idata.setVariable("local_host_ip_address", Inet4Address.getLocalHost().getHostAddress());

			if(Inet4Address.getLocalHost().getHostAddress() != null) 
			{
				String peerId = Inet4Address.getLocalHost().getHostAddress();
				int index = 0;
				index = peerId.lastIndexOf(".");
				if(index > 0 && index+1 <= peerId.length()) 
				{
					peerId = peerId.substring(index+1, peerId.length());
					idata.setVariable("jboss.messaging.ServerPeerID", peerId);
				}
			}
		}
		catch(Exception e)
		{
			Debug.error(e.toString());
		}

	}

	//SPIRIT HOME has to be initialized before the packs are copied
	@Override
	public void beforePacks(AutomatedInstallData idata, Integer npacks, AbstractUIProgressHandler handler) throws Exception {

		SPIRIT_HOME_Initialiser.Initialise_SPIRIT_HOME(idata);
		// IzPack writes its uninstaller (the run's file list) beside the wrapper, not over it;
		// at the end each pack version gets its own copy (writePackUninstallers).
		idata.info.setUninstallerName(STOCK_UNINSTALLER);
		// The split is deferred to Housekeeper cleanup, so it runs at installer shutdown rather
		// than here. It reads the global install data instance, not this idata.
		Housekeeper.getInstance().registerForCleanup(new CleanupClient() {
			public void cleanUp() {
				writePackUninstallers(AutomatedInstallData.getInstance());
			}
		});
	}

	/**
	 * The name IzPack gives its uninstaller jar in the Uninstaller directory.
	 * writePackUninstallers looks for it there and deletes it once every pack copy is written.
	 */
	private static final String STOCK_UNINSTALLER = "izpack-uninstaller.jar";

	/** The files each pack installed, by pack id. */
	private final Map<String, Set<String>> packFiles = new HashMap<String, Set<String>>();

	/**
	 * The set of the pack being unpacked, also held in packFiles. beforePack must run before
	 * afterFile, or this is null.
	 */
	private Set<String> currentPackFiles;

	/**
	 * Returning true makes IzPack call beforeFile and afterFile for each unpacked file, which feed
	 * the backup and the per-pack file lists.
	 */
	@Override
	public boolean isFileListener() {
		return true;
	}

	/** The installed files that an update, upgrade or patch of the current pack replaces. */
	private ZipOutputStream backup;

	/**
	 * A pack gets a backup only when an <id>_INSTALLTYPE variable is set for it. Otherwise backup
	 * stays null and beforeFile copies nothing.
	 */
	@Override
	public void beforePack(com.izforge.izpack.Pack pack, Integer i, AbstractUIProgressHandler handler) throws Exception {
		currentPackFiles = new HashSet<String>();
		// Running the same pack id again replaces its earlier set.
		packFiles.put(pack.id, currentPackFiles);
		// kept in this version's backup.zip, which a rollback of it puts back (RestoreUtil)
		AutomatedInstallData idata = AutomatedInstallData.getInstance();
		if (idata.getVariable(pack.id + "_INSTALLTYPE") != null) {
			File dir = new File(JaltatiaInstallerBase.generatePackMetadataPath(pack.id,
					((com.jaltatia.panther.installer.Pack) pack).getVersion(), idata.getInstallPath()));
			dir.mkdirs();
			// Each pack version has its own metadata directory, so the backup sits beside that
			// version's uninstaller.
			backup = new ZipOutputStream(new FileOutputStream(new File(dir, JaltatiaInstallConstants.BACKUP_FILE)));
		}
	}

	@Override
	public void beforeFile(File file, PackFile packFile) throws Exception {
		// Only a regular file that exists before being overwritten is saved, since a file new to
		// this install has nothing to restore. The entry name is the absolute path, so a restore
		// knows where the file goes.
		if (backup != null && file.isFile()) {
			backup.putNextEntry(new ZipEntry(file.getAbsolutePath()));
			FileUtils.copyFile(file, backup);
			backup.closeEntry();
		}
	}

	@Override
	public void afterFile(File file, PackFile packFile) {
		// Stored as absolute paths because writePackUninstallers keeps only install.log lines
		// equal to one of these strings.
		currentPackFiles.add(file.getAbsolutePath());
	}

	@Override
	public void afterPack(com.izforge.izpack.Pack pack, Integer i, AbstractUIProgressHandler handler) throws Exception {
		// Closing finishes the zip. Nulling it keeps the next pack, if it has no install type,
		// from writing into this pack's backup.
		if (backup != null) {
			backup.close();
			backup = null;
		}
	}

	/**
	 * Once IzPack has written its uninstaller, copies it to Uninstaller/&lt;id&gt;/&lt;version&gt;/uninstaller.jar
	 * for each installed pack, its install.log holding that pack's files only, and removes it.
	 */
	void writePackUninstallers(AutomatedInstallData idata) {
		// If the stock jar is absent, no per-pack copies are made and nothing is deleted.
		File stock = new File(idata.getInstallPath() + File.separator + "Uninstaller", STOCK_UNINSTALLER);
		if (!stock.isFile()) {
			return;
		}
		try {
			for (Object selected : idata.selectedPacks) {
				com.jaltatia.panther.installer.Pack pack = (com.jaltatia.panther.installer.Pack) selected;
				// A pack that never reached beforePack has no set, so its log keeps only the first
				// line.
				Set<String> files = packFiles.get(pack.id);
				File dir = new File(JaltatiaInstallerBase.generatePackMetadataPath(pack.id,
						pack.getVersion(), idata.getInstallPath()));
				dir.mkdirs();
				ZipInputStream in = new ZipInputStream(new FileInputStream(stock));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, "uninstaller.jar")));
				// Every entry is copied unchanged except install.log, which is filtered per pack.
				for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
					out.putNextEntry(new ZipEntry(entry.getName()));
					if ("install.log".equals(entry.getName())) {
						BufferedReader log = new BufferedReader(new InputStreamReader(in, "UTF-8"));
						PrintWriter packLog = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
						// The first line is copied unconditionally, and each later line is kept
						// only if it is one of this pack's files. With files A and B for pack X
						// and a log listing A, B and C, X's log gets the first line plus A and B.
						packLog.println(log.readLine());
						for (String line; (line = log.readLine()) != null;) {
							if (files != null && files.contains(line))
								packLog.println(line);
						}
						// Flushing pushes the buffered text into the current entry before
						// closeEntry. The writer is not closed, since that would close out.
						packLog.flush();
					} else {
						IOUtils.copy(in, out);
					}
					out.closeEntry();
				}
				in.close();
				out.close();
			}
			// Reached only when every pack copy succeeded. Any exception skips the delete and is
			// just logged.
			stock.delete();
		} catch (Exception e) {
			Debug.error(e);
		}
	}



	@Override
	public void afterPacks(AutomatedInstallData idata, AbstractUIProgressHandler handler)throws Exception {

		IInventoryUtil inventory = InventoryUtil.getInventory();

		try{

			List<Pack> packList =new ArrayList<Pack>();

			Pack pack=null;


			//Sets the Configuration parameters in the conf param property file.
			ConfigParamFileHandler configParamHandler=new ConfigParamFileHandler();
			// These properties are also written to installdata/.confParam when packs are selected.
			Properties variables = configParamHandler.setConfParamProperties(idata);

			//If any packs are selected, then generate the config param file.
			if(idata.selectedPacks !=null && idata.selectedPacks.size()>0 ){

				String fileName=idata.getInstallPath() + File.separator + "installdata";
				new File(fileName).mkdirs();

				fileName+=File.separator + ".confParam";
				JaltatiaInstallerBase.generatePropertyFile( variables, fileName, true );
			}

			// Collects the selected pack ids, each followed by a comma. The trailing comma is
			// trimmed before autoUninstall.properties is written.
			String selectedPacks=new String();
			for( com.jaltatia.panther.installer.Pack selectedPack:(ArrayList<com.jaltatia.panther.installer.Pack>)idata.selectedPacks){

				selectedPacks=selectedPacks+ selectedPack.id+",";

				ArrayList<Version> versionList=new ArrayList<Version>();
				
				ArrayList<PatchVersion> patchVersionList= new ArrayList<PatchVersion>();

				// A PATCH pack is recorded as a patch version with its prerequisites, and any
				// other pack as a plain version. So each Pack gets exactly one of the two lists
				// filled.
				if(JaltatiaInstallerBase.getVersionType(selectedPack.getVersion()).equals("PATCH")) {
    
					String requiredVersions=null;
                    //For a non-cumulative patch, join the pack's required versions with commas
					if(!Boolean.parseBoolean(idata.getVariable("CUMULATIVE"))){
					      for(String reqdVersion :selectedPack.getRequiredVersions()){
					    	  
					    	  // Null entries are skipped, so required versions 1.0, null and 1.1
					    	  // give "1.0,1.1". When CUMULATIVE is true the loop is skipped and
					    	  // the prerequisite stays null.
					    	  if(reqdVersion!=null) {
					    		  
					    		  if(requiredVersions==null) {
					    			  
					    			  requiredVersions=reqdVersion;
					    			  
					    		  }
					    		  else {
					    			  
					    			  requiredVersions=requiredVersions+","+reqdVersion;
					    		  }
					    		  
					    	  }
					      }
					}
					patchVersionList.add(new PatchVersion(selectedPack.getVersion(),requiredVersions));	
				}
				else {
					versionList.add(new Version(selectedPack.getVersion()));
				}				
				
				
				pack=new Pack(selectedPack.id, selectedPack.name, versionList, patchVersionList);
				packList.add(pack);
				// Each pack is registered with the host name, IP and install path set in
				// beforeInstallation. If those lookups failed, the host values are null here.
				inventory.addPack(pack, new TargetMachineDetails(idata.getVariable("local_host_full_name"),idata.getVariable("local_host_ip_address"), idata.getInstallPath()));
				if ( ! "Panther".equalsIgnoreCase(selectedPack.id)){
				}
			}

			// The base entry is added once, after all packs, and only when the panther definition
			// allows it.
			if(JaltatiaInstaller.panther.isAllowJaltatiaBaseDefinition()){
				JaltatiaBaseInventory jaltatiaBaseInventory = null;
				if(OsVersion.IS_WINDOWS){
					jaltatiaBaseInventory = new JaltatiaBaseInventory(JaltatiaBaseInventory.Os.WINDOWS);
				}else{
					jaltatiaBaseInventory = new JaltatiaBaseInventory(JaltatiaBaseInventory.Os.UNIX);
				}

				jaltatiaBaseInventory.addJaltatiaBase(idata.getInstallPath());
			}


			//Code to add uninstaller in the location ${INSTALL_PATH}\Uninstaller

			InputStream inputStream = JaltatiaInstallListener.class.getResourceAsStream("/res/Jaltatia.uninstaller");
			String uninstallerPath = idata.getVariable("INSTALL_PATH") + File.separator + "Uninstaller";
			String installDataPath = idata.getVariable("INSTALL_PATH") + File.separator + "installdata";


			File uninstallWrapper = new File(uninstallerPath + File.separator + "uninstaller.jar");

			// Any earlier wrapper is removed so the copy below starts from an empty file.
			if(uninstallWrapper.exists()){
				uninstallWrapper.delete();
			}

			File uninstallerDir= new File(uninstallerPath);
			uninstallerDir.mkdirs();

			Debug.log("Uninstaller created successfully at location: " +  uninstallerPath);

			int totalCount = 0;
			// A second stream over the same resource only counts entries, giving the progress step
			// its total before the real copy.
			ZipInputStream zipStream = new ZipInputStream(JaltatiaInstallListener.class.getResourceAsStream("/res/Jaltatia.uninstaller"));
			while (zipStream.getNextEntry() !=null)
			{
				zipStream.closeEntry();
				totalCount++;
			}

			// The step number follows the per-pack steps, hence size + 1.
			handler.nextStep("Creating uninstaller wrapper", idata.selectedPacks.size() + 1, totalCount);

			FileOutputStream fileOutputStream = new FileOutputStream(uninstallWrapper);
			BufferedOutputStream bufferedOutputStream= new BufferedOutputStream(fileOutputStream);

			ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream);

			ZipInputStream zipInputStream = new ZipInputStream(inputStream);

			ZipEntry zipEntry = zipInputStream.getNextEntry();

			int count = 0;

			while (zipEntry !=null)
			{

				// Only the entry name is carried over, so each entry is written with the output
				// stream's default settings.
				zipOutputStream.putNextEntry(new ZipEntry(zipEntry.getName()));

				for(int nextByte=zipInputStream.read();nextByte!=-1;nextByte=zipInputStream.read())
				{

					zipOutputStream.write(nextByte);
				}

				// Progress advances once per copied entry, up to totalCount.
				handler.progress(++count, zipEntry.getName());

				zipInputStream.closeEntry();
				zipOutputStream.closeEntry();

				zipEntry = zipInputStream.getNextEntry();

			}

			// closes  streams

			zipInputStream.close();
			zipOutputStream.close();

			bufferedOutputStream.close();
			fileOutputStream.close();

			//Code for adding the uninstaller script/batch File.

			File unInstallerScriptFileName = new File(uninstallerPath + File.separator + "runUninstaller" +
					(System.getProperty("os.name").indexOf("Windows") > -1 ? ".bat" : ".sh") );
			// The script kind follows os.name. A name containing "Windows" gives
			// runUninstaller.bat from the batch resource; anything else gives runUninstaller.sh
			// from the shell resource.
			FileOutputStream outputStream = new FileOutputStream(unInstallerScriptFileName);
			BufferedOutputStream stream = new BufferedOutputStream(outputStream);

			String path = System.getProperty("os.name").indexOf("Windows") > -1 ? "/res/Jaltatia.uninstallerbatch" : "/res/Jaltatia.uninstallerscript" ;

			InputStream uninstallerScriptStream = UnpackerBase.class.getResourceAsStream(path);

			int bytesRead = 0;
			byte[] buff = new byte[1024];
			// read returns -1 at end of stream, which ends the loop. Each chunk is at most 1024
			// bytes.
			while((bytesRead = uninstallerScriptStream.read(buff, 0, 1024)) > -1)
			{
				stream.write(buff, 0, bytesRead);
			}

			stream.flush();
			stream.close();
			outputStream.flush();
			outputStream.close();

			File versionInfoScriptFileName =null;
			String versioninfoscriptpath= null;

			if(!OsVersion.IS_WINDOWS)
			{

				// The script goes into installdata, which was created above only when packs were
				// selected.
				versionInfoScriptFileName= new File(installDataPath + File.separator + "versionInfo.sh");
				versioninfoscriptpath = "/res/Jaltatia.VersionInfoscript";

			}
			else
			{
				versionInfoScriptFileName = new File(installDataPath + File.separator + "versionInfo.bat");
				versioninfoscriptpath = "/res/Jaltatia.VersionInfoBatch";
			}

			FileOutputStream versionOutputStream = new FileOutputStream(versionInfoScriptFileName);
			BufferedOutputStream versionScriptStream = new BufferedOutputStream(versionOutputStream);

			InputStream versionInfoStream = UnpackerBase.class.getResourceAsStream(versioninfoscriptpath);

			int versionBytesRead  = 0;
			byte[] pbuff = new byte[1024];

			while((versionBytesRead = versionInfoStream.read(pbuff, 0, 1024)) > -1)
			{
				versionScriptStream.write(pbuff, 0, versionBytesRead);
			}

			versionScriptStream.flush();
			versionScriptStream.close();

			versionScriptStream.flush();
			versionScriptStream.close();

			String unInstallerScriptFilePath= unInstallerScriptFileName.getAbsolutePath();

			// Only a .sh script needs the executable bit. chmod a+x runs through FileExecutor and
			// its output is ignored.
			if(unInstallerScriptFilePath.endsWith(".sh"))
			{

				String[] execBitCommandForUninstallerScript = {"/bin/chmod","a+x",unInstallerScriptFilePath};
				Debug.trace("Setting exec bit to: " + unInstallerScriptFileName);
				FileExecutor.getExecOutput(execBitCommandForUninstallerScript);

			}

			String versionScriptFilePath= versionInfoScriptFileName.getAbsolutePath();

			// Same treatment for the Unix version-info script. The Windows .bat is left as
			// written.
			if(versionScriptFilePath.endsWith(".sh"))
			{

				String[] execBitCommandForVersionScript = {"/bin/chmod","a+x",versionScriptFilePath};
				Debug.trace("Setting exec bit to: " + versionScriptFilePath);
				FileExecutor.getExecOutput(execBitCommandForVersionScript);
			}

			// For example, "A,B," becomes "A,B". With no packs the string stays empty.
			if(selectedPacks.endsWith(","))
			{
				selectedPacks=selectedPacks.substring(0,selectedPacks.lastIndexOf(","));
			}

			Properties properties=new Properties();
			properties.put("Uninstall", "uninstall");
			properties.put("packs", selectedPacks);
			// Uninstall=uninstall plus the pack list let the uninstaller run unattended. The
			// header stored in the file explains how to switch to rollback.
			properties.store(new FileOutputStream(uninstallerPath +File.separator +"autoUninstall.properties"), "Set the Uninstall variable to uninstall (Uninstall=uninstall) for uninstallation and rollback (Uninstall=rollback)  for rolling back the previously applied patch/update/upgrade. Specify the id's of the pack's which are to be uninstalled/rolled back.");

			// The inventory is backed up only after every pack was added, and then the lock file
			// in the install path is removed. An earlier exception leaves the lock in place.
			JaltatiaBaseUtil.backupInventoryFile(idata);
			new File(idata.getInstallPath() + File.separator + "lock").delete();

		}catch (FileNotFoundException e) {

			// These two are rethrown as they are. Any other exception also propagates, since the
			// method declares Exception.
			throw e;
		}catch (JAXBException e) {

			throw e;
		}
	}

}
