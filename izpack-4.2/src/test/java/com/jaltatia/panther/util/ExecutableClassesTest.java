/*
 * Drives each install-time job class through IzPack's own worker, so the tests see the same
 * variable substitution and reflective run call an installer would make. A one-time setup makes a
 * temporary config folder with agent and inventory subfolders, points install variables at them
 * and writes a DTD there. All tests then share that folder and the one install-data instance. Each
 * test writes an input file, runs a job with processPanelJob, and reads the file back to check the
 * job's boolean result and its edits, including that failed jobs leave the file's bytes unchanged.
 */
package com.jaltatia.panther.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProcessHandler;
import com.izforge.izpack.util.VariableSubstitutor;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The executable classes as stock IzPack 4.2.1's ProcessPanel runs an {@code <executeclass>} job:
 * through its ProcessPanelWorker$ExecutableClass, which substitutes variables in the arguments and
 * calls run(handler, args) by reflection.
 */
public class ExecutableClassesTest {

	/**
	 * As a class rule the folder is created once before the first test and removed after the last,
	 * so files one test writes in it stay visible to later tests of the same run.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by all tests; processPanelJob builds its substitutor from
	 * AutomatedInstallData.getInstance(), so variables set here reach the jobs only while this is
	 * that same instance.
	 */
	static AutomatedInstallData idata;
	static File agent, inventory;
	/**
	 * Every handler message of every job in the run is appended here as "methodName: text", and
	 * nothing clears it between tests.
	 */
	static final List<String> output = new ArrayList<String>();

	/**
	 * Runs once before any test: the subfolders must exist first because the jobs write files into
	 * them, and the variables must be set before a job's arguments or lookups need them.
	 */
	@BeforeClass
	public static void spiritConfig() throws Exception {
		idata = installData();
		File config = tmp.newFolder("config");
		agent = new File(config, "agent");
		inventory = new File(config, "inventory");
		agent.mkdir();
		inventory.mkdir();
		idata.setVariable("SPIRIT_AGENT_CONFIG", config.getPath());
		idata.setVariable("SPIRIT_AGENT_CONFIG_AGENT", agent.getPath());
		idata.setVariable("SPIRIT_AGENT_CONFIG_INVENTORY", inventory.getPath());
		// A DTD for the properties XML format, written into the config folder that the first
		// variable points to.
		write(new File(config, "local_SPIRIT_BaseConfig_DTD.dtd"),
				"<!ELEMENT properties ( comment?, entry* ) >\n<!ATTLIST properties version CDATA #FIXED \"1.0\">\n"
						+ "<!ELEMENT comment (#PCDATA) >\n<!ELEMENT entry (#PCDATA) >\n<!ATTLIST entry key CDATA #REQUIRED>\n");
	}

	/** The run's install data: IzPack allows one per JVM. */
	public static AutomatedInstallData installData() {
		// Reuses the existing instance when there is one, so repeated calls and the static idata
		// all refer to the same variables.
		AutomatedInstallData idata = AutomatedInstallData.getInstance();
		return idata != null ? idata : new AutomatedInstallData();
	}

	/** Runs one job as ProcessPanelWorker does. */
	public static boolean processPanelJob(Class<?> executable, String... args) throws Exception {
		// getConstructor and getMethod return only public members; setAccessible switches off the
		// access check, so the calls also work when the nested class itself is not public.
		Class<?> job = Class.forName("com.izforge.izpack.installer.ProcessPanelWorker$ExecutableClass");
		Constructor<?> create = job.getConstructor(String.class, List.class);
		create.setAccessible(true);
		// The arguments go in raw; placeholders such as $OLD_DIR are resolved only when run
		// receives the substitutor.
		Object worker = create.newInstance(executable.getName(), Arrays.asList(args));
		Method run = job.getMethod("run", AbstractUIProcessHandler.class, VariableSubstitutor.class);
		run.setAccessible(true);
		// A proxy handler that accepts any callback. Calls whose first argument is a String are
		// logged, taking the second argument instead when it is also a String, so a (title,
		// message) pair logs the message. Boolean methods answer true, int methods 0 and all
		// others null, which covers void methods and object results.
		AbstractUIProcessHandler handler = (AbstractUIProcessHandler) Proxy.newProxyInstance(
				ExecutableClassesTest.class.getClassLoader(), new Class<?>[] { AbstractUIProcessHandler.class },
				(proxy, method, margs) -> {
					if (margs != null && margs.length > 0 && margs[0] instanceof String) {
						output.add(method.getName() + ": " + margs[margs.length > 1 && margs[1] instanceof String ? 1 : 0]);
					}
					return method.getReturnType() == boolean.class ? Boolean.TRUE
							: method.getReturnType() == int.class ? Integer.valueOf(0) : null;
				});
		// A fresh substitutor per job reads the variables as they stand now, so a variable set
		// just before the call, like OLD_DIR, is substituted; the Boolean that the reflected run
		// returns is the job's success.
		return (Boolean) run.invoke(worker, handler, new VariableSubstitutor(AutomatedInstallData.getInstance().getVariables()));
	}

	/**
	 * Both helpers use UTF-8, so reading back an unchanged file returns exactly the string
	 * written, which the equality checks after failed jobs rely on.
	 */
	static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void deleteUtilRemovesTreesAndSkipsMissingPaths() throws Exception {
		// Three cases in one job: a non-empty tree named through a variable, a plain file, and a
		// path that does not exist, which must not make the job fail.
		File dir = tmp.newFolder("old");
		new File(dir, "sub").mkdir();
		write(new File(dir, "sub/a.txt"), "a");
		File file = tmp.newFile("b.txt");
		idata.setVariable("OLD_DIR", dir.getPath());
		assertTrue(processPanelJob(DeleteUtil.class, "$OLD_DIR", file.getPath(), dir.getPath() + "-missing"));
		assertFalse(dir.exists());
		assertFalse(file.exists());
	}

	@Test
	public void setVariableSetsAnInstallVariable() throws Exception {
		assertTrue(processPanelJob(SetVariable.class, "DB_NAME", "panther"));
		assertEquals("panther", idata.getVariable("DB_NAME"));
	}

	@Test
	public void productInventoryUpdatesAndRemovesFeatures() throws Exception {
		File file = new File(inventory, "product_inventory.xml");
		write(file, "<Root><JaltatiaInstalledSoftwareFeature><ProductVendorName>Old</ProductVendorName>"
				+ "<ProductVersionNumber>1.0</ProductVersionNumber><JaltatiaInstalledSoftwareFeatureType>OLD</JaltatiaInstalledSoftwareFeatureType>"
				+ "<InstalledDate>Jan  1 00:00:00</InstalledDate><Status>Active</Status></JaltatiaInstalledSoftwareFeature></Root>");
		assertTrue(processPanelJob(ProductInventory.class, file.getPath(), "update", "EMS", "Vendor", "2.1", "Active", "Mar  5 09:07:03"));
		String text = read(file);
		// The existing OLD feature survives an update that adds a feature of another type.
		assertTrue(text, text.contains("<JaltatiaInstalledSoftwareFeatureType>OLD<"));
		assertTrue(text, text.contains("<ProductVersionNumber>2.1</ProductVersionNumber>"));
		// The description joins the feature type and the version with a space: EMS and 2.1 give
		// "EMS 2.1".
		assertTrue(text, text.contains("<CimSoftwareFeatureDescription>EMS 2.1</CimSoftwareFeatureDescription>"));

		// Remove takes only the feature type, and the EMS entry added above must remain.
		assertTrue(processPanelJob(ProductInventory.class, file.getPath(), "remove", "OLD"));
		text = read(file);
		assertFalse(text, text.contains(">OLD<"));
		assertTrue(text, text.contains(">EMS<"));

		// a job missing its arguments writes nothing and fails
		assertFalse(processPanelJob(ProductInventory.class, file.getPath(), "update", "NEW", "Vendor"));
		// Like the short update above, a remove without its type must fail and leave the file
		// exactly as the previous successful job wrote it.
		assertFalse(processPanelJob(ProductInventory.class, file.getPath(), "remove"));
		assertEquals(text, read(file));
	}

	@Test
	public void productInventoryStartsAMissingFile() throws Exception {
		// The parent folder "new" does not exist either, so the job has to create it as well as
		// the file.
		File file = new File(inventory, "new/product_inventory.xml");
		assertTrue(processPanelJob(ProductInventory.class, file.getPath(), "update", "EMS", "Vendor", "2.1", "Active", "Mar  5 09:07:03"));
		assertTrue(read(file).contains("<JaltatiaInstalledSoftwareFeatureType>EMS<"));
	}

	@Test
	public void inventoryJobsFailAndKeepAFileTheyCannotParse() throws Exception {
		String cut = "<Root><JaltatiaInstalledSoftwareFeature><ProductVendorName>Old</ProductVendorName>";
		File file = new File(inventory, "cut_product_inventory.xml");
		write(file, cut);
		// The file is cut off mid-element, so parsing fails; the job returns false and the
		// original bytes stay.
		assertFalse(processPanelJob(ProductInventory.class, file.getPath(), "update", "EMS", "Vendor", "2.1", "Active", "Mar  5 09:07:03"));
		assertEquals(cut, read(file));

		cut = "<supportedProducts><product><mgdElementId>old</mgdElementId>";
		file = new File(agent, "cut_supportedproducts.xml");
		write(file, cut);
		// Here the action comes first and the file second, the reverse of the product-inventory
		// job's order.
		assertFalse(processPanelJob(SupportedProduct.class, "remove", file.getPath(), "me7"));
		assertEquals(cut, read(file));
	}

	@Test
	public void supportedProductUpdatesTheAgentFileAndRemovesFromTheGivenFile() throws Exception {
		File file = new File(agent, "SPIRITAgent_1_0_supportedproducts_orig.xml");
		write(file, "<supportedProducts><product><mgdElementId>old</mgdElementId><prodType>T</prodType>"
				+ "<prodVersion>1</prodVersion><prodPatch></prodPatch><ipAddr>10.0.0.1</ipAddr></product></supportedProducts>");
		// The update gets no file path; the test writes the agent file in the agent folder under
		// the name the job edits, and the entry for me7 is added beside the existing one.
		assertTrue(processPanelJob(SupportedProduct.class, "update", "me7", "EMS", "2.1.0", "10.0.0.5", "3", "LOG", "host7", "12", "me9"));
		String text = read(file);
		assertTrue(text, text.contains("<mgdElementId>old</mgdElementId>"));
		assertTrue(text, text.contains("<hostName>host7</hostName>"));
		assertTrue(text, text.contains("<inventoryCollectionIntervalInHours>12</inventoryCollectionIntervalInHours>"));
		assertTrue(text, text.contains("<overrideMeId>me9</overrideMeId>"));

		// Remove names its file explicitly and drops the product by its element id.
		assertTrue(processPanelJob(SupportedProduct.class, "remove", file.getPath(), "old"));
		text = read(file);
		assertFalse(text, text.contains(">old<"));
		assertTrue(text, text.contains(">me7<"));
	}

	@Test
	public void baseConfigSetsAlarmIdProductTypeAndAppendsATailFile() throws Exception {
		File file = new File(agent, "SPIRITAgent_1_0_BaseAgentConfig_orig.xml");
		write(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
				+ "<entry key=\"SPIRIT.alarmid\">0</entry>\n<entry key=\"SPIRIT.productType\">none</entry>\n"
				+ "<entry key=\"SPIRIT.tailFileName.1\">/var/log/a.log</entry>\n</properties>\n");
		// Options take the form -name:value. The existing tail-file entry at index 1 is kept, and
		// the new log file goes to the next index, 2.
		assertTrue(processPanelJob(SPIRITBaseConfig.class, "-alrmID:42", "-prdTyp:EMS", "-lgfile:/var/log/b.log"));
		Properties props = new Properties();
		// loadFromXML also checks that the rewritten file is still valid properties XML; the JDK
		// resolves that standard DOCTYPE itself.
		try (FileInputStream in = new FileInputStream(file)) {
			props.loadFromXML(in);
		}
		assertEquals("42", props.getProperty("SPIRIT.alarmid"));
		assertEquals("EMS", props.getProperty("SPIRIT.productType"));
		assertEquals("/var/log/a.log", props.getProperty("SPIRIT.tailFileName.1"));
		assertEquals("/var/log/b.log", props.getProperty("SPIRIT.tailFileName.2"));
	}

	@Test
	public void defaultProductInventoryAddsAnEntryAndNeedsAllThreeValues() throws Exception {
		File file = new File(inventory, "default_product_inventory.xml");
		write(file, "<product_inventory></product_inventory>");
		// Without -pIP the job fails; only the call with all three options succeeds.
		assertFalse(processPanelJob(SPIRITDefaultProductInventory.class, "-pID:7", "-pName:EMS"));
		assertTrue(processPanelJob(SPIRITDefaultProductInventory.class, "-pID:7", "-pName:EMS", "-pIP:10.0.0.5"));
		// Whitespace is stripped before comparing, so indentation and line breaks in the written
		// XML do not matter.
		String text = read(file).replaceAll("\\s", "");
		assertTrue(text, text.contains("<product_element><productname>EMS</productname><productid>7</productid>"
				+ "<ipAddress>10.0.0.5</ipAddress></product_element>"));
	}
}
