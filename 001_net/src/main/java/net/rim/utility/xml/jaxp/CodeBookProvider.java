package net.rim.utility.xml.jaxp;

/**
 * Interface to code book provider, responsible for converting an
 * identifier into a CodeBook instance.
 * 
 */
public interface CodeBookProvider {
	/**
	 * This method retrieves the CodeBook for the given codeBook argument. The
	 * codeBook argument is a string that contains an arbitrary identifier
	 */
	public CodeBook getCodeBook(String codeBook);
}
