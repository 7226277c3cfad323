/*
 * Builds two lookup tables once at class load from the JDK's list of two-letter language codes:
 * two-letter to three-letter and back. If two codes share a three-letter form, the later one wins
 * in the reverse table. A few entries are then forced to preferred codes. Unknown codes look up as
 * null.
 */
package net.rim.utility.text;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ISOLanguageCode {
	private static Map isoToIso3 = new HashMap(188);
    private static Map iso3ToIso = new HashMap(185);
    
    static{
        String[] isoLanguages = Locale.getISOLanguages();
        for (String lang : isoLanguages)  {
            Locale loc = new Locale(lang);
            String isoc = loc.getISO3Language();
            isoToIso3.put(lang,isoc);
            iso3ToIso.put(isoc,lang);
        }
        // preferred codes that override the generated mappings
        iso3ToIso.put("heb", "he");
        iso3ToIso.put("yid", "yi");
        iso3ToIso.put("ind", "id");
        // Only the forward table changes here.
        isoToIso3.put("cs", "cze");
    }
    
    public static String toIso3Language(String iso2Language) {
    	return (String)isoToIso3.get(iso2Language);
    }
    
    public static String toIsoLanguage(String iso3Language) {
    	return (String)iso3ToIso.get(iso3Language);
    }
    
    
	public static void main(String[] args) {
		System.out.println(isoToIso3.size());
		System.out.println(iso3ToIso.size());
		System.out.println(toIso3Language("cs"));
	}

	
}
