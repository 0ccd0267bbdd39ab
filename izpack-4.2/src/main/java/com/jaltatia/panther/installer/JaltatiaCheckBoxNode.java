package com.jaltatia.panther.installer;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the inventory panel's check-box tree: a pack's id, the text shown (name and version)
 * and whether it is checked.
 */
public class JaltatiaCheckBoxNode extends DefaultMutableTreeNode {

	private final String id;

	private final String text;

	private boolean selected;

	public JaltatiaCheckBoxNode(String id, String text, boolean selected) {
		// The text also becomes the tree node's user object, so the default string form of the
		// node shows the same text.
		super(text);
		this.id = id;
		this.text = text;
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Only the checked flag changes after construction; the id and the text are fixed.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
