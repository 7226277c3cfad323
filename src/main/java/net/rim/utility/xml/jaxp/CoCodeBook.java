/*
 * Holds fixed tables that map text/vnd.wap.co element names, attribute names joined to a value
 * prefix, and common value fragments to one-byte tokens. It also gives the source and target MIME
 * types, a public identifier byte and a doc type string. A static initializer builds the tables
 * once, and the getters return those same shared maps.
 */
package net.rim.utility.xml.jaxp;

import java.util.Hashtable;

import net.rim.utility.IntObjectHashMap;

/**
 * <code>CoCodeBook</code> is the code book for the WAP MIME type text/vnd.wap.co.
 */
public class CoCodeBook implements CodeBook {
	/**
	 * Each map holds a single Hashtable under key 0. The getters return these static objects, not
	 * copies, so any change made through them is seen by every instance.
	 */
	public static IntObjectHashMap tagTables = new IntObjectHashMap(1);
	public static IntObjectHashMap attrStartTables = new IntObjectHashMap(1);
	public static IntObjectHashMap attrValueTables = new IntObjectHashMap(1);
	public static final byte publicIdentifier = (byte)0x07;

	static {
		Hashtable t;

		t = new Hashtable(7);
		tagTables.put(Integer.valueOf(0), t);
		t.put("co", Integer.valueOf(0x05));
		t.put("invalidate-object", Integer.valueOf(0x06));
		t.put("invalidate-service", Integer.valueOf(0x07));

		t = new Hashtable(11);
		attrStartTables.put(Integer.valueOf(0), t);
		t.put("uri", Integer.valueOf(0x05));
		t.put("uri=http://", Integer.valueOf(0x06));
		t.put("uri=http://www.", Integer.valueOf(0x07));
		t.put("uri=https://", Integer.valueOf(0x08));
		t.put("uri=https://www.", Integer.valueOf(0x09));

		t = new Hashtable(7);
		attrValueTables.put(Integer.valueOf(0), t);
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
		return "text/vnd.wap.co";
	}

	@Override
	public String getToMIME() {
		return "application/vnd.wap.coc";
	}

	@Override
	public byte getPublicIdentifier() {
		return publicIdentifier;
	}

	@Override
	public String getDocType() {
		return "-//ALNOLIO//DTD CO 1.0//EN";
	}

}
