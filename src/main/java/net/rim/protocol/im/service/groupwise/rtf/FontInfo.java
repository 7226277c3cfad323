/*
 * Holds one font's name and charset number, which the RTF parser maps to a code page.
 */
package net.rim.protocol.im.service.groupwise.rtf;

class FontInfo {
	  String name;
	  int charset;
	  
	  public FontInfo(String name, int charset) {
	    this.name = name;
	    this.charset = charset;    
	  }

	  public String getName() {
	    return name;
	  }


	  public int getCharset() {
	    return charset;
	  }
	}
