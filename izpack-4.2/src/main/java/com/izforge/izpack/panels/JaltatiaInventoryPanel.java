/*
 * Shows the packs that the inventory records as installed as a checkbox tree, lets the user tick
 * some, and stores the ticked ones as the installer's selected packs. Each time the panel is
 * shown, panelActivate rebuilds the tree. A press on a row toggles a node through changeValue, and
 * isValidated reads the ticks back out of the node labels. When the "Uninstall" variable is
 * "rollback", each pack shows its rollback version and the rollback message database is loaded. If
 * no pack has a version to list, a message is shown and the program exits.
 */
package com.izforge.izpack.panels;

import com.jaltatia.panther.installer.JaltatiaCheckBoxNode;
import com.jaltatia.panther.installer.JaltatiaCheckBoxNodeRenderer;
import com.jaltatia.panther.installer.JaltatiaInstaller;
import com.jaltatia.panther.inventory.IInventoryUtil;
import com.jaltatia.panther.inventory.InventoryUtil;
import com.jaltatia.panther.inventory.beans.Pack;
import com.jaltatia.panther.inventory.beans.Version;
import com.izforge.izpack.LocaleDatabase;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.installer.IzPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeSelectionModel;

public class JaltatiaInventoryPanel extends IzPanel implements MouseListener {
	private JTree tree = null;

	public JaltatiaInventoryPanel(InstallerFrame parent, final InstallData idata) {
		super(parent, idata);
	}

	/**
	 * Toggles the selected node and keeps the root and its children in sync.
	 */

	private void changeValue() {
		// Acts on the tree's current selection; if nothing is selected the click changes nothing.
		JaltatiaCheckBoxNode node = (JaltatiaCheckBoxNode) tree
				.getLastSelectedPathComponent();

		if (node == null)
			return;
		JaltatiaCheckBoxNode rootNode = (JaltatiaCheckBoxNode) tree.getModel()
				.getRoot();

		node.setSelected(!node.isSelected());

		// After a child is toggled, the root ends up ticked only if any child is ticked: for
		// children [off, on] the root is set false, then true, and the loop stops.
		if (!node.isRoot()) {
			Enumeration<JaltatiaCheckBoxNode> childNodes = rootNode.children();
			while (childNodes.hasMoreElements()) {
				if (childNodes.nextElement().isSelected()) {
					rootNode.setSelected(true);
					break;
				} else
					rootNode.setSelected(false);
			}
		} else {
			// Here node is the root, so its new state is copied to every child.
			Enumeration<JaltatiaCheckBoxNode> childNodes = node.children();
			while (childNodes.hasMoreElements()) {
				childNodes.nextElement().setSelected(rootNode.isSelected());
			}
		}

		// Repaints the tree so the renderer shows the changed ticks.
		tree.treeDidChange();

	}

	/**
	 * Creates the tree of installed packs.
	 */
	private JaltatiaCheckBoxNode createNodes() {
		JaltatiaCheckBoxNode rootNode = null;
		JaltatiaCheckBoxNode packNode = null;

		IInventoryUtil inventoryUtil = InventoryUtil.getInventory();
		List<Pack> packList = inventoryUtil.getInstalledPacks();
		boolean rollback = "rollback".equals(idata.getVariable("Uninstall"));

		// With no installed packs there is nothing to choose, so the user sees the rollback or
		// uninstall exit message and the program ends with status -1.
		if (packList == null || packList.size() == 0) {
			String msg = "";
			if (rollback) {
				msg = idata.langpack.getString("rollback.exit.message");
			}

			else {
				msg = idata.langpack.getString("uninstaller.exit.message");
			}
			JOptionPane.showMessageDialog(this, msg);
			System.exit(-1);
		}
		rootNode = new JaltatiaCheckBoxNode("Installed Packs", "Installed Packs",
				false);

		Pack pack = null;
		Version version = null;

		Iterator<Pack> packIterator = packList.iterator();

		while (packIterator.hasNext()) {
			pack = packIterator.next();
			if (rollback) {
				// A pack whose lookup returns null gets no node.
				version = inventoryUtil.getRollbackVersion(pack.getId());
			} else {
				version = inventoryUtil.getLastInstalledVersion(pack.getId(),
						true);
			}
			if (version != null) {
				// The label "name - version" is split apart again in isValidated.
				packNode = new JaltatiaCheckBoxNode(pack.getId(), pack.getName()
						+ " - " + version.toString(), false);
				rootNode.add(packNode);
			}
		}
		// Reached when every pack lacked a version.
		if (rootNode.getChildCount() == 0) {
			String msg = idata.langpack.getString("uninstaller.exit.message");
			if (rollback) {
				msg = idata.langpack.getString("rollback.exit.message");
			}
			JOptionPane.showMessageDialog(this, msg);
			System.exit(-1);
		}

		return rootNode;
	}

	/**
	 * Returns true if the GUI elements contain valid values.
	 * 
	 * @return True if the GUI elements contain valid values.
	 */

	public boolean isValidated() {

		List<com.izforge.izpack.Pack> selectedPacks = new ArrayList<com.izforge.izpack.Pack>();
		JaltatiaCheckBoxNode rootNode = (JaltatiaCheckBoxNode) getTree().getModel()
				.getRoot();
		Enumeration<JaltatiaCheckBoxNode> enumeration = rootNode
				.depthFirstEnumeration();
		String version = null;
		String text = null;
		String name = null;

		// The depth-first order visits the children before the root, and the root is skipped
		// because it only groups the packs.
		while (enumeration.hasMoreElements()) {
			JaltatiaCheckBoxNode checkBoxNode = enumeration.nextElement();
			if (checkBoxNode.isSelected() && !checkBoxNode.isRoot()) {
				text = checkBoxNode.getText();

				// Splitting at the last hyphen keeps hyphens inside the name: "My-Pack - 1.2"
				// gives name "My-Pack" and version "1.2".
				name = text.substring(0, text.lastIndexOf("-")).trim();
				version = text.substring(text.lastIndexOf("-") + 1).trim();
				// The pack id comes from the node, and the name and version are joined into one
				// string ("My-Pack1.2").
				selectedPacks.add(new com.jaltatia.panther.installer.Pack(name, checkBoxNode.getId(), version,
						name + version, null, null, false, false, false, null,
						true));
			}

		}

		IInventoryUtil inventoryUtil = InventoryUtil.getInventory();

		idata.setVariable("InstallPath", inventoryUtil.getInstallPath());

		idata.setAttribute("SelectedPacks", selectedPacks);
		idata.selectedPacks = selectedPacks;

		// With nothing ticked, OK or closing the dialog returns false and the panel stays open;
		// Cancel exits with the CANCEL_OPTION value as status.
		if (selectedPacks.size() == 0) {
			int result = JOptionPane
					.showConfirmDialog(
							this,
							idata.langpack
									.getString("uninstaller.select.message"),
							idata.langpack.getString("uninstaller.select.title"),
							JOptionPane.OK_CANCEL_OPTION);
			if (result != JOptionPane.CANCEL_OPTION) {
				return false;
			}
			System.exit(result);
		}
		return true;
	}

	public void panelActivate() {

		boolean rollback = "rollback".equals(idata.getVariable("Uninstall"));

		if (rollback) {
			String logMsgFile = "ifmessages_rollback.xml";
			InputStream stream = getClass().getResourceAsStream(
					"/langpacks/" + logMsgFile);
			try {
				JaltatiaInstaller.panther.logMessages = new LocaleDatabase(
						stream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// On re-activation the old tree and its scroll pane are removed, so the panel never holds
		// two views.
		if (tree != null) {
			this.removeAll();
			tree = null;
		}

		tree = new JTree(createNodes());
		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		tree.addMouseListener(this);
		tree.setCellRenderer(new JaltatiaCheckBoxNodeRenderer(this));

		JScrollPane treeView = new JScrollPane(tree);
		treeView.setPreferredSize(new Dimension(511, 511));
		setLayout(new BorderLayout());

		this.remove(treeView);
		add(treeView, BorderLayout.WEST);

		tree.treeDidChange();
		// Takes its width from the panels container and fixes the height at 150.
		Dimension dim = parent.getPanelsContainerSize();
		dim.height = 150;
		setMinimumSize(dim);
		setMaximumSize(dim);
		setPreferredSize(dim);
	}

	public JTree getTree() {
		return tree;
	}

	public void setTree(JTree tree) {
		this.tree = tree;
	}

	public void mouseClicked(MouseEvent event) {

	}

	public void mouseEntered(MouseEvent event) {

	}

	public void mouseExited(MouseEvent event) {

	}

	public void mousePressed(MouseEvent e) {

		// getRowForLocation gives -1 when the press is not on a row, so presses on empty space
		// change no ticks.
		int row = tree.getRowForLocation(e.getX(), e.getY());
		if (row == -1) {
			return;
		}

		changeValue();

	}

	public void mouseReleased(MouseEvent event) {

	}

}
