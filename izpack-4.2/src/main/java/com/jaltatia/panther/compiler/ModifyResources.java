/*
 * Writes an AutomatedInstallation XML file built from the panels element of a parsed installation
 * tree into the given directory, then registers that file in the tree's resources element as a res
 * entry with id dummy. getModifiedResourceElement is the only entry point; addDummyXMLFile writes
 * the file and sets outputInstallXML, which addDummytoInstallXML then reads, so the write has to
 * come first. The file is kept only until the JVM exits.
 */
package com.jaltatia.panther.compiler;

import com.izforge.izpack.compiler.CompilerException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLWriter;

public class ModifyResources {
	XMLElement data;
	File installXMLDir;
	File outputInstallXML;

	ModifyResources(XMLElement xmlElement, File dir) {
		data = xmlElement;
		installXMLDir = dir;

	}

	public void getModifiedResourceElement() throws IOException {
		addDummyXMLFile();

	}

	private void addDummyXMLFile() throws IOException {
		XMLElement panelsElement = requireChildNamed(data, "panels");
		Vector<XMLElement> panels = panelsElement.getChildrenNamed("panel");
		// The current millisecond time in the name keeps files from successive runs in the same
		// directory apart.
		String fileName = "dummy" + System.currentTimeMillis() + ".xml";
		outputInstallXML = new File(installXMLDir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(outputInstallXML);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Rethrown so that no resource entry is added for a file that was never opened.
			throw e;
		}
		XMLWriter writer = new XMLWriter(out);
		// create a dummy XML Element
		XMLElement root = new XMLElement("AutomatedInstallation");
		root.setAttribute("langpack", "eng");

		Iterator iter = panels.iterator();

		while (iter.hasNext()) {
			XMLElement xmlPanel = (XMLElement) iter.next();
			Properties attributes = xmlPanel.getAttributes();
			Enumeration enumeration = attributes.keys();
			String name = xmlPanel.getAttribute("classname");
			// Each panel becomes an element named after its full class name, as IzPack's automated
			// installer looks it up, carrying every other attribute of the panel unchanged.
			if (name.indexOf('.') < 0)
				name = "com.izforge.izpack.panels." + name;
			XMLElement panelElement = new XMLElement(name);
			while (enumeration.hasMoreElements()) {
				String attributeName = (String) enumeration.nextElement();
				String attributeValue = attributes.getProperty(attributeName);
				// classname is dropped because it already became the element name; a panel with
				// classname HelloPanel and id p1 becomes com.izforge.izpack.panels.HelloPanel with
				// id p1.
				if(!attributeName.equals("classname")){
				panelElement.setAttribute(attributeName, attributeValue);
				}
			}
			root.addChild(panelElement);
		}
		try {
			writer.write(root);
			out.flush();
			out.close();
		} catch (IOException e) {
			// A failed write is only printed, so the file is still registered as a resource.
			e.printStackTrace();
		}
		// Deletion waits for JVM exit, so the file is still there when the compiler runs later in
		// the same JVM.
		outputInstallXML.deleteOnExit();
		addDummytoInstallXML();
	}

	private void addDummytoInstallXML() throws IOException {
		XMLElement resources = data.getFirstChildNamed("resources");
		// Without a resources element the file is still written but never registered.
		if (resources == null)
			return;
		XMLElement dummyRes = new XMLElement("res");
		dummyRes.setAttribute("id", "dummy");
		dummyRes.setAttribute("src", outputInstallXML.getPath());
		resources.addChild(dummyRes);

	}

	protected XMLElement requireChildNamed(XMLElement parent, String name)
			throws CompilerException {
		return parent.getFirstChildNamed(name);
	}
}
