/*
 * Defines a fixed, built-in WML code book. A static initializer fills name-to-code tables for
 * tags, attribute starts and attribute values, each held under page 0 of an outer map. The getters
 * hand out those maps together with the textual and compiled MIME types, a public identifier byte
 * and a document type string. Because the tables are static, every instance and every caller sees
 * the same objects, filled once the class is loaded.
 */
package net.rim.utility.xml.jaxp;

import java.util.Hashtable;

import net.rim.utility.IntObjectHashMap;

/**
 * The inner tables map String names to Integer codes, the reverse of the code-to-name maps that
 * CodeBookParser builds from a codebook file.
 */
class WmlCodeBook implements CodeBook {
    /**
     * The outer maps are keyed by code page, and only page 0 is put, so each holds one Hashtable;
     * being public and static, they are shared by every instance.
     */
    public static IntObjectHashMap tagTable = new IntObjectHashMap(1);
    public static IntObjectHashMap attrStartTable = new IntObjectHashMap(1);
    public static IntObjectHashMap attrValueTable = new IntObjectHashMap(1);
    public static final byte PUBLIC_ID_CODE = 10;

    /**
     * Runs once when the class loads, so the tables are full before any getter is called.
     */
    static // initializer
    {
        // The initial capacities 36, 85 and 27 equal the number of entries put into each table
        // below. With the default load factor, each table still grows once while filling, and
        // adding entries costs at most another rehash.
        Hashtable tagTab = new Hashtable(36);
        tagTable.put(0, tagTab);

        Hashtable attrStartTab = new Hashtable(85);
        attrStartTable.put(0, attrStartTab);

        Hashtable attrValTab = new Hashtable(27);
        attrValueTable.put(0, attrValTab);

        // Codebook for tags
        tagTab.put("pre", new Integer(0x1B));
        // Tag codes rise by one from 0x1B (pre, put just above) to 0x3F (wml), with 0x3A unused. A
        // new tag must take a code no other tag uses, since nothing here checks for clashes.
        tagTab.put("a", new Integer(0x1C));
        tagTab.put("td", new Integer(0x1D));
        tagTab.put("tr", new Integer(0x1E));
        tagTab.put("table", new Integer(0x1F));
        tagTab.put("p", new Integer(0x20));
        tagTab.put("postfield", new Integer(0x21));
        tagTab.put("anchor", new Integer(0x22));
        tagTab.put("access", new Integer(0x23));
        tagTab.put("b", new Integer(0x24));
        tagTab.put("big", new Integer(0x25));
        tagTab.put("br", new Integer(0x26));
        tagTab.put("card", new Integer(0x27));
        tagTab.put("do", new Integer(0x28));
        tagTab.put("em", new Integer(0x29));
        tagTab.put("fieldset", new Integer(0x2A));
        tagTab.put("go", new Integer(0x2B));
        tagTab.put("head", new Integer(0x2C));
        tagTab.put("i", new Integer(0x2D));
        tagTab.put("img", new Integer(0x2E));
        tagTab.put("input", new Integer(0x2F));
        tagTab.put("meta", new Integer(0x30));
        tagTab.put("noop", new Integer(0x31));
        tagTab.put("prev", new Integer(0x32));
        tagTab.put("onevent", new Integer(0x33));
        tagTab.put("optgroup", new Integer(0x34));
        tagTab.put("option", new Integer(0x35));
        tagTab.put("refresh", new Integer(0x36));
        tagTab.put("select", new Integer(0x37));
        tagTab.put("small", new Integer(0x38));
        tagTab.put("strong", new Integer(0x39));
        tagTab.put("template", new Integer(0x3B));
        tagTab.put("timer", new Integer(0x3C));
        tagTab.put("u", new Integer(0x3D));
        tagTab.put("setvar", new Integer(0x3E));
        tagTab.put("wml", new Integer(0x3F));

        // Codebook for attribute start
        attrStartTab.put("accept-charset", new Integer(0x05));
        // A key with '=' joins an attribute name to the start of its value, so one code covers
        // both. The bare name has its own entry where one is put, such as align at 0x52 or type at
        // 0x37.
        attrStartTab.put("align=bottom", new Integer(0x06));
        attrStartTab.put("align=center", new Integer(0x07));
        attrStartTab.put("align=left", new Integer(0x08));
        attrStartTab.put("align=middle", new Integer(0x09));
        attrStartTab.put("align=right", new Integer(0x0A));
        attrStartTab.put("align=top", new Integer(0x0B));
        attrStartTab.put("alt", new Integer(0x0C));
        attrStartTab.put("content", new Integer(0x0D));
        attrStartTab.put("domain", new Integer(0x0F));
        attrStartTab.put("emptyok=false", new Integer(0x10));
        attrStartTab.put("emptyok=true", new Integer(0x11));
        attrStartTab.put("format", new Integer(0x12));
        attrStartTab.put("height", new Integer(0x13));
        attrStartTab.put("hspace", new Integer(0x14));
        attrStartTab.put("ivalue", new Integer(0x15));
        attrStartTab.put("iname", new Integer(0x16));
        attrStartTab.put("label", new Integer(0x18));
        attrStartTab.put("localsrc", new Integer(0x19));
        attrStartTab.put("maxlength", new Integer(0x1A));
        attrStartTab.put("method=get", new Integer(0x1B));
        attrStartTab.put("method=post", new Integer(0x1C));
        attrStartTab.put("mode=nowrap", new Integer(0x1D));
        attrStartTab.put("mode=wrap", new Integer(0x1E));
        attrStartTab.put("multiple=false", new Integer(0x1F));
        attrStartTab.put("multiple=true", new Integer(0x20));
        attrStartTab.put("name", new Integer(0x21));
        attrStartTab.put("newcontext=false", new Integer(0x22));
        attrStartTab.put("newcontext=true", new Integer(0x23));
        attrStartTab.put("onpick", new Integer(0x24));
        attrStartTab.put("onenterbackward", new Integer(0x25));
        attrStartTab.put("onenterforward", new Integer(0x26));
        attrStartTab.put("ontimer", new Integer(0x27));
        attrStartTab.put("optional=false", new Integer(0x28));
        attrStartTab.put("optional=true", new Integer(0x29));
        attrStartTab.put("path", new Integer(0x2A));
        attrStartTab.put("scheme", new Integer(0x2E));
        attrStartTab.put("sendreferer=false", new Integer(0x2F));
        attrStartTab.put("sendreferer=true", new Integer(0x30));
        attrStartTab.put("size", new Integer(0x31));
        attrStartTab.put("src", new Integer(0x32));
        attrStartTab.put("ordered=true", new Integer(0x33));
        attrStartTab.put("ordered=false", new Integer(0x34));
        attrStartTab.put("tabindex", new Integer(0x35));
        attrStartTab.put("title", new Integer(0x36));
        attrStartTab.put("type", new Integer(0x37));
        // The type family runs from 0x37 to 0x3F and resumes at 0x45; 0x40 to 0x44 are not used in
        // this table.
        attrStartTab.put("type=accept", new Integer(0x38));
        attrStartTab.put("type=delete", new Integer(0x39));
        attrStartTab.put("type=help", new Integer(0x3A));
        attrStartTab.put("type=password", new Integer(0x3B));
        attrStartTab.put("type=onpick", new Integer(0x3C));
        attrStartTab.put("type=onenterbackward", new Integer(0x3D));
        attrStartTab.put("type=onenterforward", new Integer(0x3E));
        attrStartTab.put("type=ontimer", new Integer(0x3F));
        attrStartTab.put("type=options", new Integer(0x45));
        attrStartTab.put("type=prev", new Integer(0x46));
        attrStartTab.put("type=reset", new Integer(0x47));
        attrStartTab.put("type=text", new Integer(0x48));
        attrStartTab.put("type=vnd.", new Integer(0x49));
        attrStartTab.put("href", new Integer(0x4A));
        attrStartTab.put("href=http://", new Integer(0x4B));
        attrStartTab.put("href=https://", new Integer(0x4C));
        attrStartTab.put("value", new Integer(0x4D));
        attrStartTab.put("vspace", new Integer(0x4E));
        attrStartTab.put("width", new Integer(0x4F));
        attrStartTab.put("xml:lang", new Integer(0x50));
        attrStartTab.put("align", new Integer(0x52));
        attrStartTab.put("columns", new Integer(0x53));
        attrStartTab.put("class", new Integer(0x54));
        attrStartTab.put("id", new Integer(0x55));
        attrStartTab.put("forua=false", new Integer(0x56));
        attrStartTab.put("forua=true", new Integer(0x57));
        attrStartTab.put("src=http://", new Integer(0x58));
        attrStartTab.put("src=https://", new Integer(0x59));

        // These are put out of code order, 0x5D before 0x5A; a Hashtable keeps no order, so the
        // sequence of put calls has no effect on lookups.
        attrStartTab.put("http-equiv=Expires", new Integer(0x5D));
        attrStartTab.put("http-equiv", new Integer(0x5A));
        attrStartTab.put("http-equiv=Content-Type", new Integer(0x5B));
        // The key ends at charset=, covering only the fixed start of such a value.
        attrStartTab.put("content=application/vnd.wap.wmlc;charset=", new Integer(0x5C));

        attrStartTab.put("accesskey", new Integer(0x5E));
        attrStartTab.put("enctype", new Integer(0x5F));
        attrStartTab.put("enctype=application/x-www-form-urlencoded", new Integer(0x60));
        attrStartTab.put("enctype=multipart/form-data", new Integer(0x61));
        attrStartTab.put("xml:space=preserve", new Integer(0x62));
        attrStartTab.put("xml:space=default", new Integer(0x63));

        // 0x64 is the highest attribute-start code, so every code in this table stays below 0x80.
        attrStartTab.put("cache-control=no-cache", new Integer(0x64));

        // Codebook for attribute values
        attrValTab.put(".com/", new Integer(0x85));
        // Value codes run from 0x85 to 0xA1, all at or above 0x80, so none overlaps the
        // attribute-start codes; 0x92 and 0x9C are not used.
        attrValTab.put(".edu/", new Integer(0x86));
        attrValTab.put(".net/", new Integer(0x87));
        attrValTab.put(".org/", new Integer(0x88));
        attrValTab.put("accept", new Integer(0x89));
        attrValTab.put("bottom", new Integer(0x8A));
        attrValTab.put("clear", new Integer(0x8B));
        attrValTab.put("delete", new Integer(0x8C));
        attrValTab.put("help", new Integer(0x8D));
        attrValTab.put("http://", new Integer(0x8E));
        attrValTab.put("http://www.", new Integer(0x8F));
        attrValTab.put("https://", new Integer(0x90));
        attrValTab.put("https://www.", new Integer(0x91));
        attrValTab.put("middle", new Integer(0x93));
        attrValTab.put("nowrap", new Integer(0x94));
        // onpick is also a key in the attribute-start table, with code 0x24; the tables are
        // separate maps, so one name can carry a different code in each.
        attrValTab.put("onpick", new Integer(0x95));
        attrValTab.put("onenterbackward", new Integer(0x96));
        attrValTab.put("onenterforward", new Integer(0x97));
        attrValTab.put("ontimer", new Integer(0x98));
        attrValTab.put("options", new Integer(0x99));
        attrValTab.put("password", new Integer(0x9A));
        attrValTab.put("reset", new Integer(0x9B));
        attrValTab.put("text", new Integer(0x9D));
        attrValTab.put("top", new Integer(0x9E));
        attrValTab.put("unknown", new Integer(0x9F));
        attrValTab.put("wrap", new Integer(0xA0));
        attrValTab.put("www.", new Integer(0xA1));
    }

    /*
         * @see
         * net.rim.utility.xml.jaxp.CodeBook#getTagTables()
         */
    public IntObjectHashMap getTagTables() {
        // Returns the static map itself, not a copy, so a change made through it is seen by every
        // instance and caller.
        return tagTable;
    }

    /*
         * @see
         * net.rim.utility.xml.jaxp.CodeBook#getAttrStartTables()
         */
    public IntObjectHashMap getAttrStartTables() {
        return attrStartTable;
    }

    /*
         * @see
         * net.rim.utility.xml.jaxp.CodeBook#getAttrValueTables()
         */
    public IntObjectHashMap getAttrValueTables() {
        return attrValueTable;
    }

    /*
         * @see net.rim.utility.xml.jaxp.CodeBook#getFromMIME()
         */
    public String getFromMIME() {
        // The textual WML type, paired with getToMIME.
        return "text/vnd.wap.wml";
    }

    /*
         * @see net.rim.utility.xml.jaxp.CodeBook#getToMIME()
         */
    public String getToMIME() {
        // The compiled WMLC type, as opposed to the textual one from getFromMIME.
        return "application/vnd.wap.wmlc";
    }

    /*
         * @see net.rim.utility.xml.jaxp.CodeBook#getPublicIdentifier()
         */
    public byte getPublicIdentifier() {
        return PUBLIC_ID_CODE;
    }

    /**
     * Returns a fixed string, the same on every call.
     */
    public String getDocType() {
        return "-//ALNOLIO//DTD WML 1.3//EN";

    }
}
