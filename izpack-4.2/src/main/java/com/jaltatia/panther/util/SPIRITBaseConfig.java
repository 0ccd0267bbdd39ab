/*
 * Edits an agent base configuration XML file made of entry elements keyed by a key attribute,
 * driven by "-option:value" arguments. updateBaseConfig parses the file with readXMLDoc and
 * changes the alarm id, product type or log file entries, which it finds through getEntryNode and
 * appendLOG_Entry. It then rewrites the whole file through writeXMLDoc and writeFile. The file
 * paths come from install variables that are read once, when the class loads. Other classes also
 * use the static helpers to read and write XML. Results are 0 for success and 1 for any failure.
 */
package com.jaltatia.panther.util;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.InstallData;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SPIRITBaseConfig implements IExecutableClass {

	static String SPIRITBaseConfigLocalFilePath = null;
	static String filePath = null;
	
	static{
		// Runs at first use of the class, so SPIRIT_AGENT_CONFIG and SPIRIT_AGENT_CONFIG_AGENT
		// must already be set; an unset variable becomes the text "null" at the start of the path.
		AutomatedInstallData idata = InstallData.getInstance();		
		SPIRITBaseConfigLocalFilePath = idata.getVariable("SPIRIT_AGENT_CONFIG")+ File.separator + "local_SPIRIT_BaseConfig_DTD.dtd";
		filePath = idata.getVariable("SPIRIT_AGENT_CONFIG_AGENT") + File.separator + "SPIRITAgent_1_0_BaseAgentConfig_orig.xml"; 
	}
	
	@Override
	public int execute(final String[] args) {
		return updateBaseConfig(args);
	}	

	/**
	 * Updates the base xml file for SPIRIT
	 */
	public  int updateBaseConfig(final String... args) {
		
		Document doc = readXMLDoc(filePath);
		Node node = null;
		if(doc == null) {
			return 1;
		}

		try {
			
			// each argument has the form "-option:value"
			for(String parameter : args) {		
				String type;
				// Splits at the first colon: "-lgfile:a.log" gives type "-lgfile" and value
				// "a.log". An argument with no colon throws, and the method returns 1 before
				// anything is written.
				type = parameter.substring(0, parameter.indexOf(":"));
				parameter = parameter.substring(parameter.indexOf(":") + 1, parameter.length());
				if("-alrmID".equalsIgnoreCase(type)){
					node = getEntryNode("SPIRIT.alarmid", doc);	
					// The alarm id is set only while it still holds "0", so a second run keeps the
					// first value.
					if(node != null && node.getTextContent().equals("0")){
						node.setTextContent(parameter);
					}
				}
				else if("-prdTyp".equalsIgnoreCase(type)){
					node = getEntryNode("SPIRIT.productType", doc);
					if(node != null){
						node.setTextContent(parameter);
					}
				}
				else if("-lgfile".equalsIgnoreCase(type)){
					appendLOG_Entry(doc, parameter);
				}		
			}
			
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://java.sun.com/dtd/properties.dtd");
			if(false == writeXMLDoc(transformer, doc, filePath)) {
				return 1;
			}
		}
		catch(Exception e) {
			return 1;
		}
		return 0;
	}

	public static void  appendLOG_Entry(Document doc, String newValue) {

		Node lastEntry = null;
		Node entry = null;
		int i = 0;
		// Scans SPIRIT.tailFileName.1 upward. An empty or "null" first entry is reused; otherwise
		// the scan stops at the first missing number. With entries 1 and 2 set, i ends at 3 and
		// the new entry goes beside entry 2; if all 99 exist, i ends at 100.
		for(i = 1; i < 100; i++) {
			lastEntry = entry;
			entry = getEntryNode("SPIRIT.tailFileName." + i, doc);
			if(i == 1 && entry != null) {
				if("null".equalsIgnoreCase(entry.getTextContent()) || entry.getTextContent().length() <= 0) {
					entry.setTextContent(newValue);
					return;
				}
			}
			else if(entry == null) {
				break;
			}
		}

		try {						
			Node newEntry = doc.createElement("entry");
			Attr keyAttribute = doc.createAttribute("key");
			keyAttribute.setValue("SPIRIT.tailFileName." + i);
			newEntry.getAttributes().setNamedItem(keyAttribute);
			newEntry.setTextContent(newValue);
			// If no tailFileName entry exists at all, lastEntry is null here and the resulting
			// exception is swallowed, so nothing is added.
			lastEntry.getParentNode().appendChild(newEntry);
		}
		catch (Exception e) {		
		}
	}

	public static Node getEntryNode(String keyValue, Document doc) {
		Node nodeTraverse = null;
		Node keyAttribute = null;

		try {
			NodeList nList = doc.getElementsByTagName("entry");  
			for(int i = 0; i < nList.getLength(); i++) {
				nodeTraverse = nList.item(i);		
				NamedNodeMap attributeMap = nodeTraverse.getAttributes();									              
				keyAttribute = attributeMap.getNamedItem("key"); 				
				// Keys are compared ignoring case, and the first match in document order wins; an
				// entry without a key attribute throws, which ends the search with null.
				if(keyAttribute.getTextContent().equalsIgnoreCase(keyValue)) {                   
					return nodeTraverse;
				}			
			}			
		}
		catch(Exception e) {
			return null;
		}
		return null;
	}
		
	public static Document readXMLDoc(String filePath){
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			SPIRITBaseConfigLOCALEntity  spiritBaseConfigLOCALEntity = new SPIRITBaseConfigLOCALEntity("http://java.sun.com/dtd/properties.dtd", new File(SPIRITBaseConfigLocalFilePath));
			docFactory.setNamespaceAware(false);
			docFactory.setValidating(false);			
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			docBuilder.setEntityResolver(spiritBaseConfigLOCALEntity);
			// Any parse or setup failure yields null, which callers treat as failure.
			return docBuilder.parse(filePath);
		}
		catch(Exception e){			
		}
		return null;
	}

	public static boolean writeXMLDoc(Transformer defaultTransformer, Document doc, String fileName){
		try {
			Transformer transformer = defaultTransformer;
			if(transformer == null) {
				transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://java.sun.com/dtd/properties.dtd");
			}
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(doc);
			// The document is rendered into memory first, so a transform failure returns false
			// before the file is opened.
			transformer.transform(source, result);
			String xmlString = result.getWriter().toString();						
			return writeFile(fileName, xmlString);
		}			
		catch(Exception e) {
			return false;
		}
	}

	public static boolean writeFile(String filePath, String data){
		try{						
			// FileWriter replaces the file contents, and any I/O failure gives false.
			FileWriter writer = new FileWriter(filePath);
			writer.write(data);
			writer.flush();
			writer.close();
			return true;
		}
		catch(Exception e){
			return false;
		}
	}
}
