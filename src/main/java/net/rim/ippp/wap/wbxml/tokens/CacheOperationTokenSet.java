/*
 * Holds three static code maps, each keyed by page number and holding only page 0, a Hashtable
 * from strings to Integer codes for tags, attribute starts and attribute values. The static block
 * fills them once at class load, and the instance methods hand the shared maps out with fixed MIME
 * types and a public identifier through WapDocumentType. Because the maps are public and mutable,
 * a caller's change is seen by every instance.
 */
package net.rim.ippp.wap.wbxml.tokens;

import java.util.Hashtable;

import net.rim.utility.IntObjectHashMap;

public class CacheOperationTokenSet implements WapDocumentType
{
    static public IntObjectHashMap tagCodes = new IntObjectHashMap(1);
    static public IntObjectHashMap attrCodes = new IntObjectHashMap(1);
    static public IntObjectHashMap valueCodes = new IntObjectHashMap(1);
    
    static public final byte version = 0X07;
    
    static
    {
        Hashtable tagPage0 = new Hashtable(7);
        tagCodes.put(0, tagPage0);
        Hashtable attrPage0 = new Hashtable(11);
        attrCodes.put(0, attrPage0);
        Hashtable valuePage0 = new Hashtable(7);
        valueCodes.put(0, valuePage0);
        
        // Tags
        tagPage0.put("co",                 new Integer(0x05));
        tagPage0.put("invalidate-object",  new Integer(0x06));
        tagPage0.put("invalidate-service", new Integer(0x07));
                
        // Attributes
        attrPage0.put("uri",               new Integer(0x05));
        attrPage0.put("uri=http://",       new Integer(0x06));
        attrPage0.put("uri=http://www.",   new Integer(0x07));
        attrPage0.put("uri=https://",      new Integer(0x08));
        attrPage0.put("uri=https://www.",  new Integer(0x09));
                
        // Attribute Values
        valuePage0.put(".com/",            new Integer(0x85));
        valuePage0.put(".edu/",            new Integer(0x86));
        valuePage0.put(".net/",            new Integer(0x87));
        valuePage0.put(".org/",            new Integer(0x88));       
    }
    
    public IntObjectHashMap getTagTable()
    {
        return valueCodes;  
    }
    
    public IntObjectHashMap getAttrStartTable()
    {
        return tagCodes;
    }
    
    public IntObjectHashMap getAttrValueTable()
    {
        return attrCodes;
    }
    
    public String getMimeType()
    {
        return "text/vnd.wap.co";
    }
    
    public String getWbxmlMimeType()
    {
        return "application/vnd.wap.coc";
    }
    
    public String getPublicId()
    {
        return "-//ALNOLIO//DTD CO 1.0//EN";
    }
    
    public byte getPageId()
    {
        return version;
    }
}
