/*
 * Holds the fixed string-to-token tables for WML, paired with the text/vnd.wap.wml source type and
 * the binary application/vnd.wap.wmlc target type. The static initializer runs once when the class
 * is initialised, before any instance method can run. It fills code page 0 of three static maps:
 * element names, attribute starts and attribute value fragments, each a Hashtable from String to
 * Integer token. The table getters return these same static map objects, so every WmlCodeBook
 * instance, and every caller that changes a table, shares one set of data. The other getters
 * return constants: the MIME pair, a one-byte public identifier and a doctype string.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

import java.util.Hashtable;

import net.rim.utility.IntObjectHashMap;

/**
 * Has no instance fields and no declared constructor, so all instances are interchangeable views
 * onto the static tables below.
 */
class WmlCodeBook implements CodeBook
{
    /**
     * Maps a code page number to a Hashtable of element names; page 0 is the only page this class
     * fills.
     */
    public static IntObjectHashMap tagTables = new IntObjectHashMap(1);
    public static IntObjectHashMap attrStartTables = new IntObjectHashMap(1);
    /**
     * Same layout for attribute value fragments, whose tokens on page 0 run from 133 to 161 and so
     * never coincide with the tag tokens (27 to 63) or the start tokens (5 to 100).
     */
    public static IntObjectHashMap attrValueTables = new IntObjectHashMap(1);
    public final static byte publicIdentifier = 10; //WML 1.3

    /**
     * Every put below uses a non-null String key and a new Integer value, as Hashtable requires:
     * it throws NullPointerException on a null key or value.
     */
    static
    {
        //Populate the WML 1.3 tag table (page 0)
        Hashtable codePage = new Hashtable(36);
        // Element tokens on this page rise from 27 for "pre" to 63 for "wml", with one key per
        // element name in ascending token order.
        tagTables.put(0, codePage);
            codePage.put("pre", new Integer(27));   //page 0
            codePage.put("a", new Integer(28));     //page 0
            codePage.put("td", new Integer(29));    //page 0
            codePage.put("tr", new Integer(30));    //page 0
            codePage.put("table", new Integer(31)); //page 0
            codePage.put("p", new Integer(32));     //page 0
            codePage.put("postfield", new Integer(33)); //page 0
            codePage.put("anchor", new Integer(34));//page 0
            codePage.put("access", new Integer(35));//page 0
            codePage.put("b", new Integer(36));     //page 0
            codePage.put("big", new Integer(37));   //page 0
            codePage.put("br", new Integer(38));    //page 0
            codePage.put("card", new Integer(39));  //page 0
            codePage.put("do", new Integer(40));    //page 0
            codePage.put("em", new Integer(41));    //page 0
            codePage.put("fieldset", new Integer(42)); //page 0
            codePage.put("go", new Integer(43));    //page 0
            codePage.put("head", new Integer(44));  //page 0
            codePage.put("i", new Integer(45));     //page 0
            codePage.put("img", new Integer(46));   //page 0
            codePage.put("input", new Integer(47)); //page 0
            codePage.put("meta", new Integer(48));  //page 0
            codePage.put("noop", new Integer(49));  //page 0 
            codePage.put("prev", new Integer(50));  //page 0
            codePage.put("onevent", new Integer(51));   //page 0
            codePage.put("optgroup", new Integer(52));  //page 0
            codePage.put("option", new Integer(53));    //page 0
            codePage.put("refresh", new Integer(54));   //page 0  
            codePage.put("select", new Integer(55));    //page 0    
            codePage.put("small", new Integer(56));     //page 0  
            codePage.put("strong", new Integer(57));    //page 0    
            // Token 58 is not assigned to any element, so "template" takes 59 directly after
            // "strong" at 57.
            codePage.put("template", new Integer(59));  //page 0
            codePage.put("timer", new Integer(60));     //page 0
            codePage.put("u", new Integer(61));         //page 0
            codePage.put("setvar", new Integer(62));    //page 0
            // Hashtable.put replaces any earlier value for the same key, so adding a name that
            // already appears would silently change its token rather than add a second entry.
            codePage.put("wml", new Integer(63));       //page 0

        // The 85 is only an initial capacity for the Hashtable, which grows as needed, so it does
        // not bound how many entries can follow.
        attrStartTables.put(0, new Hashtable(85));
        Hashtable attrStartPage0 = (Hashtable)attrStartTables.get(0);
            //Populate the WML 1.3 start attribute tokens (code page 0)  
            attrStartPage0.put("accept-charset", new Integer(5));        //page 0
            // Attributes with a small fixed set of values get one key per value, so align="center"
            // is keyed "align=center" and yields 7, while the bare "align" key further down yields
            // 82.
            attrStartPage0.put("align=bottom", new Integer(6));          //page 0
            attrStartPage0.put("align=center", new Integer(7));          //page 0
            attrStartPage0.put("align=left", new Integer(8));            //page 0
            attrStartPage0.put("align=middle", new Integer(9));          //page 0
            attrStartPage0.put("align=right", new Integer(10));          //page 0
            attrStartPage0.put("align=top", new Integer(11));            //page 0
            attrStartPage0.put("alt", new Integer(12));                  //page 0
            attrStartPage0.put("content", new Integer(13));              //page 0
            // Token 14 has no key, so "domain" takes 15 after "content" at 13.
            attrStartPage0.put("domain", new Integer(15));               //page 0
            attrStartPage0.put("emptyok=false", new Integer(16));        //page 0
            attrStartPage0.put("emptyok=true", new Integer(17));         //page 0
            attrStartPage0.put("format", new Integer(18));               //page 0
            attrStartPage0.put("height", new Integer(19));               //page 0
            attrStartPage0.put("hspace", new Integer(20));               //page 0
            attrStartPage0.put("ivalue", new Integer(21));               //page 0
            attrStartPage0.put("iname", new Integer(22));                //page 0
            // Token 23 is unassigned, falling between "iname" at 22 and "label" at 24.
            attrStartPage0.put("label", new Integer(24));                //page 0
            attrStartPage0.put("localsrc", new Integer(25));             //page 0
            attrStartPage0.put("maxlength", new Integer(26));            //page 0
            attrStartPage0.put("method=get", new Integer(27));           //page 0
            attrStartPage0.put("method=post", new Integer(28));          //page 0
            attrStartPage0.put("mode=nowrap", new Integer(29));          //page 0
            attrStartPage0.put("mode=wrap", new Integer(30));            //page 0
            attrStartPage0.put("multiple=false", new Integer(31));       //page 0
            attrStartPage0.put("multiple=true", new Integer(32));        //page 0
            attrStartPage0.put("name", new Integer(33));                 //page 0
            attrStartPage0.put("newcontext=false", new Integer(34));     //page 0
            attrStartPage0.put("newcontext=true", new Integer(35));      //page 0
            attrStartPage0.put("onpick", new Integer(36));               //page 0
            attrStartPage0.put("onenterbackward", new Integer(37));      //page 0
            attrStartPage0.put("onenterforward", new Integer(38));       //page 0
            attrStartPage0.put("ontimer", new Integer(39));              //page 0
            attrStartPage0.put("optional=false", new Integer(40));       //page 0
            attrStartPage0.put("optional=true", new Integer(41));        //page 0
            attrStartPage0.put("path", new Integer(42));                 //page 0
            // Tokens 43 to 45 are skipped, so "scheme" follows "path" (42) at 46.
            attrStartPage0.put("scheme", new Integer(46));               //page 0
            attrStartPage0.put("sendreferer=false", new Integer(47));    //page 0
            attrStartPage0.put("sendreferer=true", new Integer(48));     //page 0
            attrStartPage0.put("size", new Integer(49));                 //page 0
            attrStartPage0.put("src", new Integer(50));                  //page 0
            attrStartPage0.put("ordered=true", new Integer(51));         //page 0
            attrStartPage0.put("ordered=false", new Integer(52));        //page 0
            attrStartPage0.put("tabindex", new Integer(53));             //page 0
            attrStartPage0.put("title", new Integer(54));                //page 0
            // The bare "type" key (55) and the "type=..." keys are separate entries; "type=accept"
            // is 56, and the family continues through 63 before jumping to 69.
            attrStartPage0.put("type", new Integer(55));                 //page 0
            attrStartPage0.put("type=accept", new Integer(56));          //page 0
            attrStartPage0.put("type=delete", new Integer(57));          //page 0
            attrStartPage0.put("type=help", new Integer(58));            //page 0
            attrStartPage0.put("type=password", new Integer(59));        //page 0
            attrStartPage0.put("type=onpick", new Integer(60));          //page 0
            attrStartPage0.put("type=onenterbackward", new Integer(61)); //page 0
            attrStartPage0.put("type=onenterforward", new Integer(62));  //page 0
            attrStartPage0.put("type=ontimer", new Integer(63));         //page 0
            // Tokens 64 to 68 have no key in this table, so "type=options" resumes at 69.
            attrStartPage0.put("type=options", new Integer(69));         //page 0
            attrStartPage0.put("type=prev", new Integer(70));            //page 0
            attrStartPage0.put("type=reset", new Integer(71));           //page 0
            attrStartPage0.put("type=text", new Integer(72));            //page 0
            // The value part here stops at "vnd.", so this key covers only the opening of such a
            // type value, not a complete value.
            attrStartPage0.put("type=vnd.", new Integer(73));            //page 0
            attrStartPage0.put("href", new Integer(74));                 //page 0
            attrStartPage0.put("href=http://", new Integer(75));         //page 0
            attrStartPage0.put("href=https://", new Integer(76));        //page 0
            attrStartPage0.put("value", new Integer(77));                //page 0
            attrStartPage0.put("vspace", new Integer(78));               //page 0
            attrStartPage0.put("width", new Integer(79));                //page 0
            attrStartPage0.put("xml:lang", new Integer(80));             //page 0
            // Token 81 is skipped between "xml:lang" (80) and "align" (82).
            attrStartPage0.put("align", new Integer(82));                //page 0
            attrStartPage0.put("columns", new Integer(83));              //page 0
            attrStartPage0.put("class", new Integer(84));                //page 0
            attrStartPage0.put("id", new Integer(85));                   //page 0
            attrStartPage0.put("forua=false", new Integer(86));          //page 0
            attrStartPage0.put("forua=true", new Integer(87));           //page 0
            attrStartPage0.put("src=http://", new Integer(88));          //page 0
            attrStartPage0.put("src=https://", new Integer(89));         //page 0
            //Must be 0x5a.
            attrStartPage0.put("http-equiv", new Integer(90));           //page 0
            attrStartPage0.put("http-equiv=Content-Type", new Integer(91)); //page 0
            // The value prefix in this key runs up to "charset=", leaving the charset name itself
            // outside the key.
            attrStartPage0.put("content=application/vnd.wap.wmlc;charset=", new Integer(92));             //page 0
            attrStartPage0.put("http-equiv=Expires", new Integer(93));   //page 0
            attrStartPage0.put("accesskey", new Integer(94));            //page 0
            attrStartPage0.put("enctype", new Integer(95));              //page 0
            attrStartPage0.put("enctype=application/x-www-form-urlencoded", new Integer(96)); //page 0
            attrStartPage0.put("enctype=multipart/form-data", new Integer(97)); //page 0
            attrStartPage0.put("xml:space=preserve", new Integer(98));   //page 0
            attrStartPage0.put("xml:space=default", new Integer(99));    //page 0
            // This is the highest start token on the page, so start tokens span 5 to 100 with the
            // gaps noted above.
            attrStartPage0.put("cache-control=no-cache", new Integer(100)); //page 0
        
        //Populate the WML 1.3 attr value table (code page 0)
        attrValueTables.put(0, new Hashtable(27));
        Hashtable attrValuePage0 = (Hashtable)attrValueTables.get(0);
            // These four domain-ending fragments carry the same tokens, 133 to 136, as the CO code
            // book's value table.
            attrValuePage0.put(".com/", new Integer(133));        //page 0      
            attrValuePage0.put(".edu/", new Integer(134));        //page 0      
            attrValuePage0.put(".net/", new Integer(135));        //page 0      
            attrValuePage0.put(".org/", new Integer(136));        //page 0     
            attrValuePage0.put("accept", new Integer(137));       //page 0       
            attrValuePage0.put("bottom", new Integer(138));       //page 0       
            attrValuePage0.put("clear", new Integer(139));        //page 0        
            attrValuePage0.put("delete", new Integer(140));       //page 0       
            attrValuePage0.put("help", new Integer(141));         //page 0         
            attrValuePage0.put("http://", new Integer(142));      //page 0         
            attrValuePage0.put("http://www.", new Integer(143));  //page 0       
            attrValuePage0.put("https://", new Integer(144));     //page 0         
            attrValuePage0.put("https://www.", new Integer(145)); //page 0     
            attrValuePage0.put("middle", new Integer(147));       //page 0       
            attrValuePage0.put("nowrap", new Integer(148));       //page 0        
            attrValuePage0.put("onpick", new Integer(149));       //page 0        
            attrValuePage0.put("onenterbackward", new Integer(150)); // page 0 
            attrValuePage0.put("onenterforward", new Integer(151)); //page 0   
            attrValuePage0.put("ontimer", new Integer(152));      //page 0        
            attrValuePage0.put("options", new Integer(153));      //page 0        
            attrValuePage0.put("password", new Integer(154));     //page 0     
            attrValuePage0.put("reset", new Integer(155));        //page 0        
            // Token 156 is likewise unassigned, falling between "reset" (155) and "text" (157).
            attrValuePage0.put("text", new Integer(157)); 
            attrValuePage0.put("top", new Integer(158));          //page 0        
            attrValuePage0.put("unknown", new Integer(159));      //page 0     
            attrValuePage0.put("wrap", new Integer(160));         //page 0        
            attrValuePage0.put("www.", new Integer(161));         //page 0  
    }

    /**
     * Returns the shared static map itself, so a caller that adds or removes pages or entries
     * changes them for every WmlCodeBook and every later caller.
     */
    public IntObjectHashMap getTagTables()
    {
        return tagTables;
    }

    public IntObjectHashMap getAttrStartTables()
    {
        return attrStartTables;
    }

    /**
     * Has the same shared-reference behaviour as the other two table getters.
     */
    public IntObjectHashMap getAttrValueTables()
    {
        return attrValueTables;
    }

    /**
     * Gives the source content type this code book handles; getToMIME names the binary WML type it
     * maps to.
     */
    public String getFromMIME()
    {
        return "text/vnd.wap.wml";
    }

    public String getToMIME()
    {
        return "application/vnd.wap.wmlc";
    }

    /**
     * Returns the static byte constant 10, the same for every instance.
     */
    public byte getPublicIdentifier()
    {
        return publicIdentifier;
    }

    /**
     * Returns a constant doctype public identifier string for WML 1.3.
     */
    public String getDocType()
    {
        return "-//ALNOLIO//DTD WML 1.3//EN";
    }
}
