package com.jaltatia.panther.util;

import com.jaltatia.panther.installer.IJaltatiaPostPanelAction;
import com.izforge.izpack.installer.AutomatedInstallData;

/**
 * This Class has custom action for cluster panel.
 *
 * 
 */
public class ClusterPostPanelAction implements IJaltatiaPostPanelAction {

	/**
	 * Executes custom panel action code.
	 * @param idata
	 */
	public boolean performPostPanelAction(AutomatedInstallData idata)
	{	
		boolean isClusterEnabled = false;
		boolean isClusterFirstNode = false;
		
		// Boolean.valueOf gives false for a missing variable, so the action does nothing unless
		// both variables are "true".
		isClusterEnabled = Boolean.valueOf(idata.getVariable("ClusterInstallation"));
		isClusterFirstNode = Boolean.valueOf(idata.getVariable("FirstClusterNode"));
		
		/* Only for the first node of a cluster installation
		 * */
		if (isClusterEnabled && isClusterFirstNode) 
		{
			//Request DB properties generation and prepare the variables for the second node
			idata.setVariable("generateDBProperties", "true");
			idata.setVariable("TMHostIP", idata.getVariable("local_host_ip_address"));
			idata.setVariable("remote_host_ip_address", idata.getVariable("local_host_ip_address"));
			// Clearing FirstClusterNode means this block runs only once, so the ports are shifted
			// a single time.
			idata.setVariable("FirstClusterNode", "false");
			idata.setVariable("jboss.loadbalancer.firstnodename", idata.getVariable("jboss.loadbalancer.node"));
			idata.setVariable("jboss.loadbalancer.node", "node2");
			idata.setVariable("https.remote.firstnodeport", idata.getVariable("https.remote.port"));
			// Ports of the second node are the first node's ports plus one, e.g. 8443 becomes
			// 8444; a non-numeric value throws NumberFormatException.
			idata.setVariable("https.local.port", String.valueOf(Integer.valueOf(idata.getVariable("https.local.port")).intValue()+1));
			idata.setVariable("https.remote.port", String.valueOf(Integer.valueOf(idata.getVariable("https.remote.port")).intValue()+1));
			idata.setVariable("JBossJMSPort", String.valueOf(Integer.valueOf(idata.getVariable("JBossJMSPort")).intValue()+1));
			idata.setVariable("hide.cluster.panel.fields","true");
		}
		return true;
	}
	
}
