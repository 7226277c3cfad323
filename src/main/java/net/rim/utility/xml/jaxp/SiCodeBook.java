/*
 * Holds fixed tables that map text/vnd.wap.si element names, attribute names joined to a value
 * prefix, and common value fragments to one-byte tokens. It also gives the source and target MIME
 * types, the public identifier byte and a doc type string. The static initializer fills the tables
 * once when the class loads. Every getter returns the same static maps, so all instances share one
 * set of tables.
 */
package net.rim.utility.xml.jaxp;

import java.util.Hashtable;

import net.rim.utility.IntObjectHashMap;

/**
 * <code>SiCodeBook</code> is the code book for the WAP MIME type text/vnd.wap.si.
 */
public class SiCodeBook implements CodeBook {
	/**
	 * Only key 0 is registered in each map. The maps are public and returned as they are, so an
	 * edit made anywhere changes them for all users.
	 */
	public static IntObjectHashMap tagTables = new IntObjectHashMap(1);
	public static IntObjectHashMap attrStartTables = new IntObjectHashMap(1);
	public static IntObjectHashMap attrValueTables = new IntObjectHashMap(1);
	public static final byte publicIdentifier = (byte)0x05;

	static {
		Hashtable t;

		t = new Hashtable(7);
		tagTables.put(Integer.valueOf(0), t);
		t.put("si", Integer.valueOf(0x05));
		t.put("indication", Integer.valueOf(0x06));
		t.put("info", Integer.valueOf(0x07));
		t.put("item", Integer.valueOf(0x08));

		t = new Hashtable(19);
		attrStartTables.put(Integer.valueOf(0), t);
		// Each action value has a full "name=value" key, so one token stands for the whole
		// attribute.
		t.put("action=signal-none", Integer.valueOf(0x05));
		t.put("action=signal-low", Integer.valueOf(0x06));
		t.put("action=signal-medium", Integer.valueOf(0x07));
		t.put("action=signal-high", Integer.valueOf(0x08));
		t.put("action=delete", Integer.valueOf(0x09));
		t.put("created", Integer.valueOf(0x0a));
		t.put("href", Integer.valueOf(0x0b));
		// These keys extend "href" by ever longer URL prefixes, and each length has its own token.
		t.put("href=http://", Integer.valueOf(0x0c));
		t.put("href=http://www.", Integer.valueOf(0x0d));
		t.put("href=https://", Integer.valueOf(0x0e));
		t.put("href=https://www.", Integer.valueOf(0x0f));
		t.put("si-expires", Integer.valueOf(0x10));
		t.put("si-id", Integer.valueOf(0x11));
		t.put("class", Integer.valueOf(0x12));

		t = new Hashtable(7);
		attrValueTables.put(Integer.valueOf(0), t);
		// Value fragment tokens start at 0x85, so they do not overlap the attribute start tokens
		// 0x05 to 0x12 above.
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
		return "text/vnd.wap.si";
	}

	@Override
	public String getToMIME() {
		return "application/vnd.wap.sic";
	}

	@Override
	public byte getPublicIdentifier() {
		return publicIdentifier;
	}

	@Override
	public String getDocType() {
		return "-//ALNOLIO//DTD SI 1.0//EN";
	}

}
