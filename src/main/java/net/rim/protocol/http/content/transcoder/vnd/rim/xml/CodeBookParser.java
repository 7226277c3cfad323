/*
 * Builds three token tables from codebook XML as a SAX handler: the mdscodebook element supplies
 * the codebook name, each page element sets the current page, and each tag, attrStart or attrValue
 * element adds its name under that page. Each table maps a page number to a Hashtable of name to
 * Integer token. Name hash codes are XORed into two running hashes that getCodeBookHash joins. A
 * page element must come before the entries it owns, or they are filed under page -1.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

import java.util.Hashtable;

import net.rim.utility.IntObjectHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *	Handler for parsing a codebook XML file using SAX.
 *
 */
public class CodeBookParser extends DefaultHandler
{
	private IntObjectHashMap tagTable;
	private IntObjectHashMap attrStartTable;
	private IntObjectHashMap attrValueTable;
	
	private int tagHash = 0;
	private int attrHash = 0;

	private String codeBookName;
	
	private int page;
	
	public CodeBookParser()
	{
		tagTable = new IntObjectHashMap();
		attrStartTable = new IntObjectHashMap();
		attrValueTable = new IntObjectHashMap();
		page = -1;
		codeBookName = null;
	}
	
	public IntObjectHashMap getTagTable()
	{
		return tagTable;
	}
	
	public IntObjectHashMap getAttrStartTable()
	{
		return attrStartTable;
	}
	
	public IntObjectHashMap getAttrValueTable()
	{
		return attrValueTable;
	}
	
	public String getCodeBookName()
	{
		return codeBookName;
	}
	
	public long getCodeBookHash()
	{
		// Clearing the sign bit keeps the result non-negative, and masking attrHash stops its sign
		// spreading into the high half; tagHash 0x80000001 becomes 1, giving 0x00000001 in the top
		// word.
		tagHash &= 0x7FFFFFFF;

		return ((long)tagHash << 32) | ((long)attrHash & 0xFFFFFFFFL);
	}
	
	public void startElement(String namespaceUri, String localName, String qName, Attributes attrs) throws SAXException
	{
		if(localName.equals("mdscodebook"))
		{
			codeBookName = attrs.getValue("name");
		}
		else
		{
			String valueString = attrs.getValue("value");		
			int value = -1;
			
			try
			{
				// Values are hex with a "0x" prefix or decimal, so "0x0A" and "10" both give 10;
				// anything else, or a missing value, fails.
				if(valueString.startsWith("0x"))
				{
					value = Integer.parseInt(valueString.substring(2), 16);
				}
				else
				{
					value = Integer.parseInt(valueString, 10);
				}
			}
			catch(NumberFormatException e)
			{
				throw new SAXException("Error parsing codebook");
			}
			
			if(localName.equals("page"))
			{
				page = value;
			}
			else
			{
				String name = attrs.getValue("name");
				IntObjectHashMap owningTable = null;
				
				if(localName.equals("tag"))
				{
					owningTable = tagTable;
					// XOR ignores order, and a name added twice cancels itself out; attrStart and
					// attrValue share attrHash.
					tagHash ^= name.hashCode();
				}
				else if(localName.equals("attrStart"))
				{
					owningTable = attrStartTable;
					attrHash ^= name.hashCode();
				}
				else if(localName.equals("attrValue"))
				{
					owningTable = attrValueTable;
					attrHash ^= name.hashCode();
				}
				else
				{
					throw new SAXException("Error parsing codebook");
				}		
						
				Hashtable pageTable = null;
			
				// Created on the first entry for a page.
				if((pageTable = (Hashtable)owningTable.get(page)) == null)
				{
					pageTable = new Hashtable();
					owningTable.put(page, pageTable);
				}
				
				// A repeated name within one page replaces the earlier token.
				pageTable.put(name, new Integer(value));
			}
		}
	}
}
