package net.rim.ippp.groupwise.model.parser;

/**
 * Holder for a font name and size; the fields are public and can change after construction.
 */
class Font {
	/**
	 * Size
	 */
	public int size;

	/**
	 * Name
	 */
	public String name;



	/**
	 * Create a font description from its name and size
	 * 
	 * @param name
	 *           name of the font
	 * @param size
	 *           size of the font
	 */
	public Font( String name, int size ) {
		this.name = name;
		this.size = size;
	}

	/**
	 * Get the name of the font
	 * 
	 * @return the name of the font
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the size of the font
	 * 
	 * @return the size of the font
	 */
	public int getSize() {
		return size;
	}
}
