/*
 * Draws each tree row by refilling one shared check box with the node's text and checked state, so
 * every value passed in must be a JaltatiaCheckBoxNode.
 */
package com.jaltatia.panther.installer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws each {@link JaltatiaCheckBoxNode} of a tree as a check box with the node's text.
 */
public class JaltatiaCheckBoxNodeRenderer implements TreeCellRenderer {

	private final JCheckBox checkBox = new JCheckBox();

	public JaltatiaCheckBoxNodeRenderer(Component owner) {
		checkBox.setFont(owner.getFont());
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		JaltatiaCheckBoxNode node = (JaltatiaCheckBoxNode) value;
		checkBox.setText(node.getText());
		checkBox.setSelected(node.isSelected());
		// The box is opaque only on a selected row, so other rows show the tree's own background.
		checkBox.setOpaque(selected);
		checkBox.setBackground(UIManager.getColor(selected ? "Tree.selectionBackground" : "Tree.textBackground"));
		return checkBox;
	}
}
