package net.rim.utility.xml.jaxp;

import net.rim.utility.PageTable;

/**
 * Generic interface to code books
 */
public interface CodeBook {
	/**
	 * Retrieve tag tables
	 * @return tag tables
	 */
	public PageTable getTagTables();

	/**
	 * Retrieve attribute start tables
	 * @return attribute start tables
	 */
	public PageTable getAttrStartTables();

	/**
	 * Retrieve attribute value codebooks
	 * @return attribute value codebooks
	 */
	public PageTable getAttrValueTables();

	/**
	 * Retrieve MIME type for codebook definitions
	 * @return MIME type for codebook definitions
	 */
	public String getFromMIME();

	/**
	 * Retrieve MIME type for tokens
	 * @return MIME type for tokens
	 */
	public String getToMIME();

	/**
	 * Retrieve public identifier to be used for encoder
	 * @return public identifier to be used for encoder
	 */
	public byte getPublicIdentifier();
	
	/**
	 * Retrieve DTD doctype string for code book
	 * @return DTD doctype string
	 */
	public String getDocType();
}
