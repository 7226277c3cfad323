package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model;

/**
 * Folders form a tree through parent, firstChild and nextSibling links. Visibility defaults to 1.
 */
public class Folder {

    public int id;

    public String name = null;

    public int visibility = 1;

    // Reference to the parent folder
    public Folder parent = null;

    // Reference to the first subfolder
    public Folder firstChild = null;

    // Reference to the next folder
    public Folder nextSibling = null;

}
