/*
 * Supplies the WBXML code tables for WML content through WapDocumentType: a static block fills
 * three page-keyed maps, each holding only a page 0 Hashtable from strings to Integer codes, for
 * element names, attribute starts and attribute values. The getters hand out those shared static
 * maps, and the other methods return fixed MIME types, a public identifier and the version byte as
 * page id. Nothing is computed per instance, so every instance sees the same tables, including any
 * change a caller makes to them.
 */
package net.rim.ippp.wap.wbxml.tokens;

import java.util.Hashtable;

import net.rim.utility.IntObjectHashMap;

public class WmlTokenSet implements WapDocumentType
{
    /**
     * Public and mutable. getTagTable hands out this same object rather than a separate table.
     */
    static public IntObjectHashMap tagCodes = new IntObjectHashMap(1);
    static public IntObjectHashMap attrCodes = new IntObjectHashMap(1);
    /**
     * Keys are strings that may occur inside attribute values, each code standing for that whole
     * run of characters.
     */
    static public IntObjectHashMap valueCodes = new IntObjectHashMap(1);
    
    /**
     * Returned by getPageId as the page id.
     */
    static public final byte version = 0x0A;
    
    static
    {
        // Initial capacities equal the number of entries later put in each page: 36 tags, 85
        // attribute starts and 27 values.
        Hashtable tagPage0 = new Hashtable(36);
        // Only page 0 is registered in each map; no other page key is ever added here.
        tagCodes.put(0, tagPage0);
        Hashtable attrPage0 = new Hashtable(85);
        attrCodes.put(0, attrPage0);
        Hashtable valuePage0 = new Hashtable(27);
        valueCodes.put(0, valuePage0);
        
        // Tags
        tagPage0.put("pre",        new Integer(0x1b));
        tagPage0.put("a",          new Integer(0x1c));
        tagPage0.put("td",         new Integer(0x1d));
        tagPage0.put("tr",         new Integer(0x1e));
        tagPage0.put("table",      new Integer(0x1f));
        tagPage0.put("p",          new Integer(0x20));
        tagPage0.put("postfield",  new Integer(0x21));
        tagPage0.put("anchor",     new Integer(0x22));
        tagPage0.put("access",     new Integer(0x23));
        tagPage0.put("b",          new Integer(0x24));
        tagPage0.put("big",        new Integer(0x25));
        tagPage0.put("br",         new Integer(0x26));
        tagPage0.put("card",       new Integer(0x27));
        tagPage0.put("do",         new Integer(0x28));
        tagPage0.put("em",         new Integer(0x29));
        tagPage0.put("fieldset",   new Integer(0x2a));
        tagPage0.put("go",         new Integer(0x2b));
        tagPage0.put("head",       new Integer(0x2c));
        tagPage0.put("i",          new Integer(0x2d));
        tagPage0.put("img",        new Integer(0x2e));
        tagPage0.put("input",      new Integer(0x2f));
        tagPage0.put("meta",       new Integer(0x30));
        tagPage0.put("noop",       new Integer(0x31));
        tagPage0.put("prev",       new Integer(0x32));
        tagPage0.put("onevent",    new Integer(0x33));
        tagPage0.put("optgroup",   new Integer(0x34));
        tagPage0.put("option",     new Integer(0x35));
        tagPage0.put("refresh",    new Integer(0x36));
        tagPage0.put("select",     new Integer(0x37));
        tagPage0.put("small",      new Integer(0x38));
        tagPage0.put("strong",     new Integer(0x39));
        // No key maps to 0x3a, so the codes jump from "strong" at 0x39 to "template" at 0x3b.
        tagPage0.put("template",   new Integer(0x3b));
        tagPage0.put("timer",      new Integer(0x3c));
        tagPage0.put("u",          new Integer(0x3d));
        tagPage0.put("setvar",     new Integer(0x3e));
        tagPage0.put("wml",        new Integer(0x3f));
        
        // Attributes
        attrPage0.put("accept-charset",         new Integer(0x05));
        attrPage0.put("align=bottom",           new Integer(0x06));
        attrPage0.put("align=center",           new Integer(0x07));
        attrPage0.put("align=left",             new Integer(0x08));
        attrPage0.put("align=middle",           new Integer(0x09));
        attrPage0.put("align=right",            new Integer(0x0a));
        attrPage0.put("align=top",              new Integer(0x0b));
        attrPage0.put("alt",                    new Integer(0x0c));
        attrPage0.put("content",                new Integer(0x0d));
        attrPage0.put("domain",                 new Integer(0x0f));
        // Boolean attributes get one code per value, so "emptyok=true" is the single byte 0x11
        // covering the whole attribute.
        attrPage0.put("emptyok=false",          new Integer(0x10));
        attrPage0.put("emptyok=true",           new Integer(0x11));
        attrPage0.put("format",                 new Integer(0x12));
        attrPage0.put("height",                 new Integer(0x13));
        attrPage0.put("hspace",                 new Integer(0x14));
        attrPage0.put("ivalue",                 new Integer(0x15));
        attrPage0.put("iname",                  new Integer(0x16));
        attrPage0.put("label",                  new Integer(0x18));
        attrPage0.put("localsrc",               new Integer(0x19));
        attrPage0.put("maxlength",              new Integer(0x1a));
        attrPage0.put("method=get",             new Integer(0x1b));
        attrPage0.put("method=post",            new Integer(0x1c));
        attrPage0.put("mode=nowrap",            new Integer(0x1d));
        attrPage0.put("mode=wrap",              new Integer(0x1e));
        attrPage0.put("multiple=false",         new Integer(0x1f));
        attrPage0.put("multiple=true",          new Integer(0x20));
        attrPage0.put("name",                   new Integer(0x21));
        attrPage0.put("newcontext=false",       new Integer(0x22));
        attrPage0.put("newcontext=true",        new Integer(0x23));
        attrPage0.put("onpick",                 new Integer(0x24));
        attrPage0.put("onenterbackward",        new Integer(0x25));
        attrPage0.put("onenterforward",         new Integer(0x26));
        attrPage0.put("ontimer",                new Integer(0x27));
        attrPage0.put("optional=false",         new Integer(0x28));
        attrPage0.put("optional=true",          new Integer(0x29));
        attrPage0.put("path",                   new Integer(0x2a));
        attrPage0.put("scheme",                 new Integer(0x2e));
        attrPage0.put("sendreferer=false",      new Integer(0x2f));
        attrPage0.put("sendreferer=true",       new Integer(0x30));
        attrPage0.put("size",                   new Integer(0x31));
        attrPage0.put("src",                    new Integer(0x32));
        attrPage0.put("ordered=true",           new Integer(0x33));
        attrPage0.put("ordered=false",          new Integer(0x34));
        attrPage0.put("tabindex",               new Integer(0x35));
        attrPage0.put("title",                  new Integer(0x36));
        // The bare "type" (0x37) serves any value not listed below; "type=accept" (0x38) could
        // also be written as 0x37 followed by the value code for "accept" (0x89), the combined key
        // being one byte shorter.
        attrPage0.put("type",                   new Integer(0x37));
        attrPage0.put("type=accept",            new Integer(0x38));
        attrPage0.put("type=delete",            new Integer(0x39));
        attrPage0.put("type=help",              new Integer(0x3a));
        attrPage0.put("type=password",          new Integer(0x3b));
        attrPage0.put("type=onpick",            new Integer(0x3c));
        attrPage0.put("type=onenterbackward",   new Integer(0x3d));
        attrPage0.put("type=onenterforward",    new Integer(0x3e));
        attrPage0.put("type=ontimer",           new Integer(0x3f));
        attrPage0.put("type=options",           new Integer(0x45));
        attrPage0.put("type=prev",              new Integer(0x46));
        attrPage0.put("type=reset",             new Integer(0x47));
        attrPage0.put("type=text",              new Integer(0x48));
        // Only the prefix "vnd." is fixed here, so the rest of the type value has to follow as
        // further value data.
        attrPage0.put("type=vnd.",              new Integer(0x49));
        attrPage0.put("href",                   new Integer(0x4a));
        attrPage0.put("href=http://",           new Integer(0x4b));
        attrPage0.put("href=https://",          new Integer(0x4c));
        attrPage0.put("value",                  new Integer(0x4d));
        attrPage0.put("vspace",                 new Integer(0x4e));
        attrPage0.put("width",                  new Integer(0x4f));
        attrPage0.put("xml:lang",               new Integer(0x50));
        attrPage0.put("align",                  new Integer(0x52));
        attrPage0.put("columns",                new Integer(0x53));
        attrPage0.put("class",                  new Integer(0x54));
        attrPage0.put("id",                     new Integer(0x55));
        attrPage0.put("forua=false",            new Integer(0x56));
        attrPage0.put("forua=true",             new Integer(0x57));
        attrPage0.put("src=http://",            new Integer(0x58));
        attrPage0.put("src=https://",           new Integer(0x59));
        // Hashtable lookups do not depend on insertion order, so putting 0x5d before 0x5a changes
        // nothing.
        attrPage0.put("http-equiv=Expires",     new Integer(0x5d));
        attrPage0.put("http-equiv",             new Integer(0x5a));
        attrPage0.put("http-equiv=Content-Type",new Integer(0x5b));
        // Covers the content attribute up to the charset name, which is left to the value that
        // follows.
        attrPage0.put("content=application/vnd.wap.wmlc;charset=",
                                                new Integer(0x5c));
        attrPage0.put("accesskey",              new Integer(0x5e));
        attrPage0.put("enctype",                new Integer(0x5f));
        attrPage0.put("enctype=application/x-www-form-urlencoded",
                                                new Integer(0x60));
        attrPage0.put("enctype=multipart/form-data",new Integer(0x61));
        attrPage0.put("xml:space=preserve",     new Integer(0x62));
        attrPage0.put("xml:space=default",      new Integer(0x63));
        attrPage0.put("cache-control=no-cache", new Integer(0x64));
        
        // Attribute Values
        valuePage0.put(".com/",             new Integer(0x85));
        valuePage0.put(".edu/",             new Integer(0x86));
        valuePage0.put(".net/",             new Integer(0x87));
        valuePage0.put(".org/",             new Integer(0x88));
        valuePage0.put("accept",            new Integer(0x89));
        valuePage0.put("bottom",            new Integer(0x8a));
        valuePage0.put("clear",             new Integer(0x8b));
        valuePage0.put("delete",            new Integer(0x8c));
        valuePage0.put("help",              new Integer(0x8d));
        valuePage0.put("http://",           new Integer(0x8e));
        valuePage0.put("http://www.",       new Integer(0x8f));
        valuePage0.put("https://",          new Integer(0x90));
        valuePage0.put("https://www.",      new Integer(0x91));
        valuePage0.put("middle",            new Integer(0x93));
        valuePage0.put("nowrap",            new Integer(0x94));
        valuePage0.put("onpick",            new Integer(0x95));
        valuePage0.put("onenterbackward",   new Integer(0x96));
        valuePage0.put("onenterforward",    new Integer(0x97));
        valuePage0.put("ontimer",           new Integer(0x98));
        valuePage0.put("options",           new Integer(0x99));
        valuePage0.put("password",          new Integer(0x9a));
        valuePage0.put("reset",             new Integer(0x9b));
        valuePage0.put("text",              new Integer(0x9d));
        valuePage0.put("top",               new Integer(0x9e));
        valuePage0.put("unknown",           new Integer(0x9f));
        valuePage0.put("wrap",              new Integer(0xa0));
        valuePage0.put("www.",              new Integer(0xa1));
    }
    
    public IntObjectHashMap getTagTable()
    {
        return tagCodes;  
    }
    
    /**
     * Returns the shared attribute-start map, whose keys carry an optional "=" value prefix as set
     * up above.
     */
    public IntObjectHashMap getAttrStartTable()
    {
        return attrCodes;
    }
    
    /**
     * Returns the shared value map, whose codes are all 0x80 or higher.
     */
    public IntObjectHashMap getAttrValueTable()
    {
        return valueCodes;
    }
    
    /**
     * This is the textual type; getWbxmlMimeType gives the encoded form, the same
     * application/vnd.wap.wmlc string that appears in the 0x5c attribute-start key.
     */
    public String getMimeType()
    {
        return "text/vnd.wap.wml";
    }
    
    public String getWbxmlMimeType()
    {
        return "application/vnd.wap.wmlc";
    }
    
    public String getPublicId()
    {
        return "-//ALNOLIO//DTD WML 1.3//EN";
    }
    
    public byte getPageId()
    {
        return version;
    }
}
