package com.jaltatia.panther.panels;

import com.jaltatia.panther.installer.CAFWorker;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.panels.ProcessPanel;

import java.io.IOException;

/**
 * The CAF panel of an install: stock IzPack's ProcessPanel (its progress bar and output) shows the
 * CAF jobs that CAFWorker runs from the CAFPanel.Spec.xml entry of this panel's order or id. In an
 * unattended install AvCAFPanelAutomationHelper runs them; both count the panels in one sequence.
 */
public class CAFPanel extends ProcessPanel {

	private static final long serialVersionUID = 1L;

	private final CAFWorker worker;

	private boolean started = false;

	private boolean validated = false;

	public CAFPanel(InstallerFrame parent, InstallData idata) throws IOException {
		super(parent, idata);
		// The counter is shared with AvCAFPanelAutomationHelper and read before it is raised, so
		// the first panel built gets "0".
		int instanceNumber = AvCAFPanelAutomationHelper.getInstanceCount();
		AvCAFPanelAutomationHelper.setInstanceCount(instanceNumber + 1);
		worker = new CAFWorker(idata, this, Integer.toString(instanceNumber));
	}

	/**
	 * Runs the jobs once, in their own thread, with Next locked until they end.
	 */
	public void panelActivate() {
		parent.lockNextButton();
		// The jobs start only on the first activation; revisiting the panel locks Next again
		// without rerunning them.
		if (!started) {
			started = true;
			worker.setPanelID(getMetadata().getPanelid());
			worker.startThread();
		}
	}

	public void finishProcessing() {
		overallProgressBar.setIndeterminate(false);
		processLabel.setText(" ");
		// isValidated stays false until the jobs end, so the panel cannot be left before then.
		validated = true;
		idata.installSuccess = worker.getResult();
		// On the last panel Next stays locked after the jobs end.
		if (idata.panels.indexOf(this) != idata.panels.size() - 1) {
			parent.unlockNextButton();
		}
	}

	public boolean isValidated() {
		return validated;
	}
}
