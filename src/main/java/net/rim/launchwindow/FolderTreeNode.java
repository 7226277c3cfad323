/*
 * A tree node that pairs a display label with a javax.mail Folder, so a tree selection can lead
 * back to the folder it shows.
 */
package net.rim.launchwindow;

import javax.mail.Folder;
import javax.swing.tree.DefaultMutableTreeNode;

final class FolderTreeNode extends DefaultMutableTreeNode {
	private Folder folder;
	final LaunchWindow frame;

	/**
	 * Here the label comes from the caller, so folder may be null.
	 */
	public FolderTreeNode(LaunchWindow frame, Folder folder, String name) {
		super(name);
		this.frame = frame;
		this.folder = folder;
	}
		
	/**
	 * Takes the label from folder.getName(), so folder must not be null.
	 */
	public FolderTreeNode(LaunchWindow frame, Folder folder) {
		super(folder.getName());
		this.frame = frame;
		this.folder = folder;
	}
	
	public void setFolder(Folder folder) {
		this.folder = folder;
	}
	
	public Folder getFolder() {
		return folder;
	}
}
