/*
 * Runs a CAFWorker for an automated install and acts as its process handler, printing job progress
 * to standard output. runAutomated keeps the install data and takes the next number from a counter
 * shared by all instances. It passes both, plus the panel's id attribute, to the worker and
 * returns the worker's result. The progress callbacks read their messages from iData's langpack,
 * so iData must be set first. The question and warning callbacks return fixed answers, and the
 * error and notification callbacks do nothing.
 */
package com.jaltatia.panther.panels;

import com.jaltatia.panther.installer.JaltatiaPanelAutomation;
import com.jaltatia.panther.installer.CAFWorker;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProcessHandler;

import java.io.IOException;

import net.n3.nanoxml.XMLElement;

public class AvCAFPanelAutomationHelper extends JaltatiaPanelAutomation
	implements AbstractUIProcessHandler
{
	
	private int noOfJobs = 0;

	private int currentJob = 0;

	/**
	 * Shared by every instance of this helper in the JVM; runAutomated and setInstanceCount are
	 * the only writers.
	 */
	private static int instanceCount = 0;

	// instance number passed on to the CAFWorker
	protected int instanceNumber = 0;
	
	public AutomatedInstallData iData = null;
	
	// Data arrives to the helper - keep it
	@Override
	public void makeXMLData( AutomatedInstallData idata, XMLElement panelRoot) 
	{
		this.iData = idata;
		
	}
	
	@Override
	public boolean runAutomated(AutomatedInstallData idata, XMLElement panelRoot)
	{
		this.iData = idata;
		try
		{
			// Post-increment: the first call gets 0 and leaves the counter at 1, and the next call
			// gets 1.
			instanceNumber = instanceCount++;
			CAFWorker worker = new CAFWorker(idata, this, Integer.toString(instanceNumber));
			if (panelRoot.getAttribute("id") != null)
			{
				worker.setPanelID(panelRoot.getAttribute("id"));
			}
			worker.run();
			return worker.getResult();
		} catch (IOException e)
		{
			// An IOException anywhere in this block is printed and turned into a false result.
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Args: String message- message to be output boolean stderr - true if this
	 * needs to be output on stderr.
	 */
	public void logOutput(String message, boolean stderr) {
		if (stderr) {
			System.err.println(message);
		} else {
			System.out.println(message);
		}
	}

	public void startProcessing(int noOfJobs) {
		System.out.println("[ " + this.iData.langpack.getString("automated.processing.start") + " ]");
		this.noOfJobs = noOfJobs;
	}

	public void finishProcessing() {
		System.out.println("[ " + this.iData.langpack.getString("automated.processing.finished") + " ]");
	}

	public void startProcess(String jobName) {
		currentJob++;
		// Example: the second startProcess after startProcessing(4) prints the starting message,
		// the job name and (2/4).
		System.out.println(this.iData.langpack.getString("automated.process.starting") + jobName + " (" + Integer.toString(currentJob) + "/" + Integer.toString(noOfJobs) + ")");
	}

	public void finishProcess() {
		
	}

	
	public int askQuestion(String title, String question, int choices) {
		return 0;
	}

	public int askQuestion(String title, String question, int choices,
			int default_choice) {
		return 0;
	}

	public void emitError(String title, String message) {
		
	}

	public void emitNotification(String message) {
		
	}

	public boolean emitWarning(String title, String message) {
		return false;
	}

	/**
	 * @return Returns the instanceCount.
	 */
	public static int getInstanceCount() {
		return instanceCount;
	}

	/**
	 * @param instanceCount The instanceCount to set.
	 */
	public static void setInstanceCount(int instanceCount) {
		// Lets the numbering handed to later workers start again from a chosen value.
		AvCAFPanelAutomationHelper.instanceCount = instanceCount;
	}

}
