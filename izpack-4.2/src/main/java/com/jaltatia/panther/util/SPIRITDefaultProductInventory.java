/*
 * Adds one product record, with a name, id and IP address taken from "-option:value" arguments, to
 * the default product inventory XML in the SPIRIT_AGENT_CONFIG_INVENTORY directory. It reuses
 * SPIRITBaseConfig to parse and write the file, and returns 0 on success or 1 on any failure.
 */
package com.jaltatia.panther.util;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.InstallData;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SPIRITDefaultProductInventory implements IExecutableClass {
	
	@Override
	public int execute(final String[] args) {
		return updateBaseConfig(args);
	}	

	public  int updateBaseConfig(final String... args) {
		
		String productID = null;
		String productName = null;
		String productIP = null;
		
		AutomatedInstallData idata = InstallData.getInstance();
		// Read on every call, unlike the paths that SPIRITBaseConfig fixes when it loads.
		String filePath = idata.getVariable("SPIRIT_AGENT_CONFIG_INVENTORY")+ File.separator + "default_product_inventory.xml";
		
		Document doc = SPIRITBaseConfig.readXMLDoc(filePath);
		Node node = null;	
		
		if(doc == null) {
			return 1;
		}
		
		try {			
			// each argument has the form "-option:value"
			for(String parameter : args) {		
				String type;
				type = parameter.substring(0, parameter.indexOf(":"));
				parameter = parameter.substring(parameter.indexOf(":") + 1, parameter.length());
				// Empty values are ignored, and a later option of the same name overrides an
				// earlier one; "-pID:" alone leaves productID null, so the method returns 1.
				if("-pID".equalsIgnoreCase(type)) {
					if(parameter.length() > 0)
					productID = parameter;
				}
				else if("-pName".equalsIgnoreCase(type)) {
					if(parameter.length() > 0)
					productName = parameter;
				}
				else if("-pIP".equalsIgnoreCase(type)) {
					if(parameter.length() > 0)
					productIP = parameter;
				}
			}
			
			if(productID == null || productIP == null || productName == null) {
				return 1;
			}
			
			addElement(doc, productName, productID, productIP);
			// A null transformer makes writeXMLDoc build its default one with the properties
			// doctype.
			if(false == SPIRITBaseConfig.writeXMLDoc(null, doc, filePath)) {
				return 1;
			}
		}
		catch(Exception e) {
			return 1;
		}
		return 0;
	}

	public static void addElement(Document doc,	String productName, String productID, String IPAddress) {
				
		// The record goes under the first product_inventory element; if there is none, parentNode
		// is null, the append throws, and updateBaseConfig returns 1.
		NodeList nodeList = doc.getElementsByTagName("product_inventory");
		Node parentNode = nodeList.item(0);
		
		Node tmp_product_element_Node = doc.createElement("product_element");
		Node tmp_productname_Node = doc.createElement("productname");
		tmp_productname_Node.setTextContent(productName);
		
		Node tmp_productid_Node = doc.createElement("productid");
		tmp_productid_Node.setTextContent(productID);
		
		Node tmp_ipAddress_Node = doc.createElement("ipAddress");
		tmp_ipAddress_Node.setTextContent(IPAddress);		
		
		tmp_product_element_Node.appendChild(tmp_productname_Node);
		tmp_product_element_Node.appendChild(tmp_productid_Node);
		tmp_product_element_Node.appendChild(tmp_ipAddress_Node);
				
		parentNode.appendChild(tmp_product_element_Node);				
	}	
}
