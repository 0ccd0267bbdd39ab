package com.jaltatia.panther.compiler;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import net.n3.nanoxml.XMLElement;

/**
 * Adds one listener entry naming JaltatiaInstallListener and JaltatiaUninstallListener to the listeners
 * element of a parsed IzPack installation tree.
 */
public class ModifyListeners {
	XMLElement data;
	File installXMLDir;
	File outputInstallXML;

	public ModifyListeners(XMLElement xmlElement, File dir) {
		data = xmlElement;
		installXMLDir = dir;
	}

	public void getModifiedListenerElement() throws IOException {
		addListenerToInstallXML();
	}

	private void addListenerToInstallXML() throws IOException {

		Vector listenerElement = data.getChildrenNamed("listeners");
		XMLElement listeners;
		// *** We already have a listeners element. use it
		if (listenerElement != null && listenerElement.size() != 0) {
			listeners = (XMLElement) listenerElement.get(0);
		}
		// *** We don't have a listeners element. Create one
		else {
			listeners = new XMLElement("listeners");
		}
		XMLElement listener = new XMLElement("listener");
		listener.setAttribute("installer","JaltatiaInstallListener");
		listener.setAttribute("uninstaller","JaltatiaUninstallListener");
		listeners.addChild(listener);
		// Well if there wasn't a listener element before then we
		// need to add the new one we created
		if (listenerElement == null || listenerElement.isEmpty()) {
			data.addChild(listeners);
		}
	}
}
