/*
 * Holds fixed tables that map text/vnd.wap.sl element names, attribute names joined to a value
 * prefix, and common value fragments to one-byte tokens. It also gives the MIME types, the public
 * identifier byte and a doc type string. A static block fills them once, and the getters return
 * the same shared static maps.
 */
package net.rim.utility.xml.jaxp;

import java.util.Hashtable;

import net.rim.utility.IntObjectHashMap;

/**
 * <code>SlCodeBook</code> is the code book for the WAP MIME type text/vnd.wap.sl.
 */
public class SlCodeBook implements CodeBook {
	public static IntObjectHashMap tagTables = new IntObjectHashMap(1);
	public static IntObjectHashMap attrStartTables = new IntObjectHashMap(1);
	public static IntObjectHashMap attrValueTables = new IntObjectHashMap(1);
	public static final byte publicIdentifier = (byte)0x06;

	static {
		Hashtable t;

		t = new Hashtable(3);
		tagTables.put(Integer.valueOf(0), t);
		// The tag table has a single entry, for the root element.
		t.put("sl", Integer.valueOf(0x05));

		t = new Hashtable(13);
		attrStartTables.put(Integer.valueOf(0), t);
		// The three action keys each pair the name with a full value, so one token encodes the
		// whole attribute.
		t.put("action=execute-low", Integer.valueOf(0x05));
		t.put("action=execute-high", Integer.valueOf(0x06));
		t.put("action=cache", Integer.valueOf(0x07));
		t.put("href", Integer.valueOf(0x08));
		// The href keys grow from the bare name to longer URL prefixes, each with its own token.
		t.put("href=http://", Integer.valueOf(0x09));
		t.put("href=http://www.", Integer.valueOf(0x0a));
		t.put("href=https://", Integer.valueOf(0x0b));
		t.put("href=https://www.", Integer.valueOf(0x0c));

		t = new Hashtable(7);
		attrValueTables.put(Integer.valueOf(0), t);
		// Value fragment tokens begin at 0x85, clear of the attribute start tokens 0x05 to 0x0c.
		t.put(".com/", Integer.valueOf(0x85));
		t.put(".edu/", Integer.valueOf(0x86));
		t.put(".net/", Integer.valueOf(0x87));
		t.put(".org/", Integer.valueOf(0x88));
	}

	@Override
	public IntObjectHashMap getTagTables() {
		return tagTables;
	}

	@Override
	public IntObjectHashMap getAttrStartTables() {
		return attrStartTables;
	}

	@Override
	public IntObjectHashMap getAttrValueTables() {
		return attrValueTables;
	}

	@Override
	public String getFromMIME() {
		return "text/vnd.wap.sl";
	}

	@Override
	public String getToMIME() {
		return "application/vnd.wap.slc";
	}

	@Override
	public byte getPublicIdentifier() {
		return publicIdentifier;
	}

	@Override
	public String getDocType() {
		return "-//ALNOLIO//DTD SL 1.0//EN";
	}

}
