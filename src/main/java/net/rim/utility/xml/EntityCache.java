package net.rim.utility.xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

import org.apache.catalina.util.URLEncoder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/*
 * Default Entity resolver which loads entities from the CLASSPATH.
 */
public class EntityCache {

    // Constants
    private static final int MAXCHUNK = 100 * 1024;
    /**
     * Relative path, resolved against the process working directory.
     */
    private static final String JAR_PATH = "classpath/resourcebundle.jar";
    /**
     * Only jar entries whose names end with this suffix are cached.
     */
    private static final String PROFILE_EXT = ".rdf";

    // private members
    private static Map pubIdToEntity = new HashMap(800);
    /**
     * Both maps are static, so their entries last as long as the class is loaded. Keys in this map
     * are in the lowercased, encoded form.
     */
    private static Map sysIdToEntity = new HashMap(800);
    /**
     * Shared by every store and every lookup. Characters outside its safe set are replaced by
     * percent escapes, so a stored key and a lookup key match only when both pass through this
     * same configured object.
     */
    private static URLEncoder encoder = new URLEncoder();
    /**
     * Stays null until the first getInstance call. Lookup methods are instance methods and the
     * constructor is private, so any lookup runs after the constructor has configured the encoder
     * and filled the maps.
     */
    private static EntityCache instance;

    // Constructor
    private EntityCache() {
        // Stored keys and lookup keys both pass through this encoder, so these characters must be
        // marked safe before any cacheEntity call. Keeping '%' safe leaves an already escaped
        // system ID as it is instead of escaping it a second time.
        encoder.addSafeCharacter(':');
        encoder.addSafeCharacter('/');
        encoder.addSafeCharacter('.');
        encoder.addSafeCharacter('-');
        encoder.addSafeCharacter('*');
        encoder.addSafeCharacter('_');
        encoder.addSafeCharacter('%');

        /*
         * WML
         */
        cacheEntity("www.phone.com/dtd/wml11.dtd",
                "-//PHONE.COM//DTD WML 1.1//EN",
                "http://www.phone.com/dtd/wml11.dtd");
        // Each call passes the class-path resource name first. The same bytes are then reachable
        // by either the public ID or the system ID that follows it.
        cacheEntity("www.phone.com/dtd/wml13.dtd",
                "-//PHONE.COM//DTD WML 1.3//EN",
                "http://www.phone.com/dtd/wml13.dtd");

        /*
         * XHTML 1.0
         */
        cacheEntity(
                "www.w3.org/TR/xhtml1/DTD/xhtml1-frameset.dtd",
                "-//W3C//DTD XHTML 1.0 Frameset//EN",
                "http://www.w3.org/TR/xhtml1/DTD/xhtml1-frameset.dtd");
        // Only the system ID is lowercased before storage. The public IDs here keep their
        // capitals, and lookups must match them exactly.
        cacheEntity(
                "www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd",
                "-//W3C//DTD XHTML 1.0 Strict//EN",
                "http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd");
        cacheEntity(
                "www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd",
                "-//W3C//DTD XHTML 1.0 Transitional//EN",
                "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd");

        /*
         * XHTML 1.1
         */
        cacheEntity(
                "www.w3.org/TR/xhtml11/DTD/xhtml11.dtd",
                "-//W3C//DTD XHTML 1.1//EN",
                "http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd");

        /*
         * XHTML Basic
         */
        cacheEntity("www.w3.org/TR/xhtml-basic/xhtml-basic10.dtd",
                "-//W3C//DTD XHTML Basic 1.0//EN",
                "http://www.w3.org/TR/xhtml-basic/xhtml-basic10.dtd");
        // Module files are cached alongside the DTDs. A reference made from inside a cached DTD to
        // one of these system IDs can therefore also be answered from the maps.
        cacheEntity("www.w3.org/TR/xhtml-basic/xhtml-basic10-model-1.mod",
                "-//W3C//ENTITIES XHTML Basic 1.0 Document Model 1.0//EN",
                "http://www.w3.org/TR/xhtml-basic/xhtml-basic10-model-1.mod");

        /*
         * XHTML 1.1 Modules
         */
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-applet-1.mod",
                "-//W3C//ELEMENTS XHTML Java Applets 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-applet-1.mod");
        // If a listed resource is not on the class path, only that entry is missing. The remaining
        // calls still run and cache their own entities.
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-arch-1.mod",
                "-//W3C//ELEMENTS XHTML Base Architecture 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-arch-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-attribs-1.mod",
                "-//W3C//ENTITIES XHTML Common Attributes 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-attribs-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-base-1.mod",
                "-//W3C//ELEMENTS XHTML Base Element 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-base-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-basic-form-1.mod",
                "-//W3C//ELEMENTS XHTML Basic Forms 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-basic-form-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-basic-table-1.mod",
                "-//W3C//ELEMENTS XHTML Basic Tables 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-basic-table-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-bdo-1.mod",
                "-//W3C//ELEMENTS XHTML BDO Element 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-bdo-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkphras-1.mod",
                "-//W3C//ELEMENTS XHTML Block Phrasal 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkphras-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkpres-1.mod",
                "-//W3C//ELEMENTS XHTML Block Presentation 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkpres-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkstruct-1.mod",
                "-//W3C//ELEMENTS XHTML Block Structural 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkstruct-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-charent-1.mod",
                "-//W3C//ENTITIES XHTML Character Entities 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-charent-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-csismap-1.mod",
                "-//W3C//ELEMENTS XHTML Client-side Image Maps 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-csismap-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-datatypes-1.mod",
                "-//W3C//ENTITIES XHTML Datatypes 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-datatypes-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-edit-1.mod",
                "-//W3C//ELEMENTS XHTML Editing Markup 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-edit-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-events-1.mod",
                "-//W3C//ENTITIES XHTML Intrinsic Events 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-events-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-form-1.mod",
                "-//W3C//ELEMENTS XHTML Forms 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-form-1.mod");
        // Frameset and iframe modules get separate entries. Each public ID maps to exactly one
        // resource, so neither call overwrites the other.
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-frames-1.mod",
                "-//W3C//ELEMENTS XHTML Frames 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-frames-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-framework-1.mod",
                "-//W3C//ENTITIES XHTML Modular Framework 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-framework-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-hypertext-1.mod",
                "-//W3C//ELEMENTS XHTML Hypertext 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-hypertext-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-iframe-1.mod",
                "-//W3C//ELEMENTS XHTML Inline Frame Element 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-iframe-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-image-1.mod",
                "-//W3C//ELEMENTS XHTML Images 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-image-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlphras-1.mod",
                "-//W3C//ELEMENTS XHTML Inline Phrasal 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlphras-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlpres-1.mod",
                "-//W3C//ELEMENTS XHTML Inline Presentation 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlpres-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlstruct-1.mod",
                "-//W3C//ELEMENTS XHTML Inline Structural 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlstruct-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlstyle-1.mod",
                "-//W3C//ENTITIES XHTML Inline Style 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlstyle-1.mod");
        // The .ent character entity files go through the same path as .mod files. The suffix plays
        // no part in caching; only the three strings matter.
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-lat1.ent",
                "-//W3C//ENTITIES Latin 1 for XHTML//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-lat1.ent");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-legacy-1.mod",
                "-//W3C//ELEMENTS XHTML Legacy Markup 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-legacy-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-legacy-redecl-1.mod",
                "-//W3C//ELEMENTS XHTML Legacy Redeclarations 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-legacy-redecl-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-link-1.mod",
                "-//W3C//ELEMENTS XHTML Link Element 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-link-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-list-1.mod",
                "-//W3C//ELEMENTS XHTML Lists 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-list-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-meta-1.mod",
                "-//W3C//ELEMENTS XHTML Metainformation 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-meta-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-nameident-1.mod",
                "-//W3C//ELEMENTS XHTML Name Identifier 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-nameident-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-notations-1.mod",
                "-//W3C//NOTATIONS XHTML Notations 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-notations-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-object-1.mod",
                "-//W3C//ELEMENTS XHTML Embedded Object 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-object-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-param-1.mod",
                "-//W3C//ELEMENTS XHTML Param Element 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-param-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-pres-1.mod",
                "-//W3C//ELEMENTS XHTML Presentation 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-pres-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-qname-1.mod",
                "-//W3C//ENTITIES XHTML Qualified Names 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-qname-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-script-1.mod",
                "-//W3C//ELEMENTS XHTML Scripting 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-script-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-special.ent",
                "-//W3C//ENTITIES Special for XHTML//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-special.ent");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-ssismap-1.mod",
                "-//W3C//ELEMENTS XHTML Server-side Image Maps 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-ssismap-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-struct-1.mod",
                "-//W3C//ELEMENTS XHTML Document Structure 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-struct-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-style-1.mod",
                "-//W3C//ELEMENTS XHTML Style Sheets 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-style-1.mod");
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-symbol.ent",
                "-//W3C//ENTITIES Symbols for XHTML//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-symbol.ent");
        // Every call reads its whole resource into memory right away. All listed entities
        // therefore stay resident from first use until the class is unloaded.
        cacheEntity(
                "www.w3.org/TR/xhtml-modularization/DTD/xhtml-table-1.mod",
                "-//W3C//ELEMENTS XHTML Tables 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-table-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-target-1.mod",
                "-//W3C//ELEMENTS XHTML Target 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-target-1.mod");
        cacheEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-text-1.mod",
                "-//W3C//ELEMENTS XHTML Text 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-text-1.mod");

        /*
         * WAP FORUM
         */
        cacheEntity("www.alnolio.org/dtd/pap_1.0.dtd",
                "-//ALNOLIO//DTD PAP 1.0//EN",
                "http://www.alnolio.org/DTD/pap_1.0.dtd");

        // Version 1.0 and 2.0 have distinct public IDs, system IDs and paths, so both can be
        // cached side by side.
        cacheEntity("www.alnolio.org/dtd/pap_2.0.dtd",
                "-//ALNOLIO//DTD PAP 2.0//EN",
                "http://www.alnolio.org/DTD/pap_2.0.dtd");
        // The class-path name and the system ID need not match. The bytes come from wml_1_1.dtd,
        // but lookups must use the .xml system ID given here.
        cacheEntity("www.alnolio.org/dtd/wml_1_1.dtd",
                "-//ALNOLIO//DTD WML 1.1//EN",
                "http://www.alnolio.org/DTD/wml_1.1.xml");
        cacheEntity("www.alnolio.org/dtd/wml12.dtd",
                "-//ALNOLIO//DTD WML 1.2//EN",
                "http://www.alnolio.org/DTD/wml12.dtd");
        cacheEntity("www.alnolio.org/dtd/wml13.dtd",
                "-//ALNOLIO//DTD WML 1.3//EN",
                "http://www.alnolio.org/DTD/wml13.dtd");
        // Letter case in the system ID has no effect on lookup, because keys are lowercased before
        // they are stored.
        cacheEntity("www.alnolio.org/dtd/wml20.dtd",
                "-//ALNOLIO//DTD WML 2.0//EN",
                "http://www.alnolio.org/dtd/wml20.dtd");
        cacheEntity("www.alnolio.org/dtd/wml20-model-1.mod",
                "-//ALNOLIO//ENTITIES WML 2.0 Document Model 1.0//EN",
                "http://www.alnolio.org/DTD/wml20-model-1.mod");
        cacheEntity("www.alnolio.org/dtd/wml-deprecated-1.mod",
                "-//ALNOLIO//ELEMENTS WML Deprecated 1.0//EN",
                "http://www.alnolio.org/DTD/wml-deprecated-1.mod");
        cacheEntity("www.alnolio.org/dtd/wml-framework-1.mod",
                "-//ALNOLIO//ENTITIES WML Modular Framework 1.0//EN",
                "http://www.alnolio.org/DTD/wml-framework-1.mod");
        cacheEntity("www.alnolio.org/dtd/wml-special-1.mod",
                "-//ALNOLIO//ELEMENTS WML Special 1.0//EN",
                "http://www.alnolio.org/DTD/wml-special-1.mod");
        cacheEntity("www.alnolio.org/dtd/wml-qname-1.mod",
                "-//ALNOLIO//ENTITIES WML Qualified Names 1.0//EN",
                "http://www.alnolio.org/DTD/wml-qname-1.mod");
        
        // These resources have no formal public ID, so the path itself is used as one.
        cacheEntity("www.blackberry.net/go/mobile/mds/http/codebook2prop.xsl",
                "www.blackberry.net/go/mobile/mds/http/codebook2prop.xsl",
                "http://www.blackberry.net/go/mobile/mds/http/codebook2prop.xsl");
        
        cacheEntity("www.blackberry.net/go/mobile/mds/http/codebook_1.0.xml",
                "www.blackberry.net/go/mobile/mds/http/codebook_1.0.xml",
                "http://www.blackberry.net/go/mobile/mds/http/codebook_1.0.xml");
        
        cacheEntity("www.blackberry.net/go/mobile/mds/http/mappings2prop.xsl",
                "www.blackberry.net/go/mobile/mds/http/mappings2prop.xsl",
                "http://www.blackberry.net/go/mobile/mds/http/mappings2prop.xsl");
        
        cacheEntity("www.blackberry.net/go/mobile/mds/http/mappings.xml",
                "www.blackberry.net/go/mobile/mds/http/mappings.xml",
                "http://www.blackberry.net/go/mobile/mds/http/mappings.xml");
        
        //
        // resource bundle jar의 내용중에 rdf file이 있으면 로딩
        //
        JarFile jarFile = null;
        // An IOException from either open is swallowed. The only sign that no jar was found is
        // that no .rdf entries get cached.
        try {
            
            // The jar is first looked for two directories above the working directory and then in
            // the working directory itself. If neither opens, only the fixed list above is cached.
            jarFile = new JarFile("../../"+JAR_PATH);
            
        } catch (IOException exe) {
        }

        // The working-directory path is tried only when the first open failed.
        if (jarFile == null) {
            try {
                jarFile = new JarFile(JAR_PATH);
            } catch (IOException exe) {
            }
        }
        // Without an open jar, the constructor ends with just the fixed list cached.
        if (jarFile != null) {
            // The enumeration covers every entry in the jar, including directory entries and
            // entries in nested folders with slash-separated names.
            Enumeration enu = jarFile.entries();
            while(enu.hasMoreElements()) {
                JarEntry je = null;
                Object obj = enu.nextElement();
                // Anything the enumeration yields that is not a JarEntry is passed over.
                if (obj instanceof JarEntry) {
                    je = (JarEntry)obj;
                    String fileName = je.getName();
                    // Directory entries end with "/" and so never pass this test. Only file names
                    // ending in ".rdf" go on to be cached.
                    if (fileName.endsWith(PROFILE_EXT)) {                    	
                    	cacheEntity(fileName, fileName, "http://"+fileName);
                    }
                }
            }
        }
    }

    /*
     * Cache an entity
     */
    private void cacheEntity(String path, String publicId, String systemId) {
        // A missing resource or a read error leaves the entry out with no message. Lookups for it
        // then fall through to the miss handling in getEntityAsByteArray.
        try {
            // ClassLoader.getResourceAsStream resolves the name from the class-path root with no
            // leading slash, and returns null when nothing matches.
            InputStream stream = getClass().getClassLoader()
                    .getResourceAsStream(path);
            // A null stream means the resource is absent. Neither map is touched, so an older
            // entry under the same IDs stays in place.
            if (stream != null) {
                // The buffer wraps the raw stream so that each chunked read is served from memory
                // where possible.
                BufferedInputStream bufStream = new BufferedInputStream(stream);
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // The chunk size only limits a single read. An entity larger than 102,400 bytes is
                // read across several loop passes.
                byte[] chunk = new byte[MAXCHUNK];
                int read = 0;
                // read returns -1 only at end of stream. Any other count, even a short one, is
                // appended and the loop continues.
                while ((read = bufStream.read(chunk, 0, MAXCHUNK)) != -1) {
                    // Only the bytes actually read are written, so a short final read adds no
                    // stale data from the previous pass.
                    byteStream.write(chunk, 0, read);
                }
                // toByteArray returns an array of exactly the total length read. For example, a
                // 250,000-byte file gives three passes of 102,400, 102,400 and 45,200 bytes and
                // one 250,000-byte array.
                byte[] contents = byteStream.toByteArray();
                // A later call with the same public ID or system ID replaces the earlier bytes.
                // Both maps hold the same array, and getEntityAsByteArray returns that array
                // directly, so callers must not modify it.
                pubIdToEntity.put(publicId, contents);
                // The system ID key is lowercased and then encoded, the same two steps
                // getEntityAsByteArray applies. Because of this, system IDs that differ only in
                // letter case find the same entry.
                sysIdToEntity.put(encoder.encode(systemId.toLowerCase()),
                        contents);
            }
        } catch (IOException e) {
        }
    }

    
    /**
     * The first call runs the constructor, which reads every listed resource and scans the jar.
     * Later calls return the same instance.
     */
    public static synchronized EntityCache getInstance() {
        // The check runs inside the class-level lock, so two threads calling at the same time
        // cannot both build and fill the maps.
        if (instance == null) {
            instance = new EntityCache();
        }

        return instance;
    }

    public InputSource getEntityAsInputSource(String pubId, String sysId) throws SAXException {
        InputSource retval = null;
        byte[] entity = getEntityAsByteArray(pubId, sysId);
        // No InputSource is built on a miss, so the caller cannot tell whether an entity was not
        // cached or was looked up with null IDs.
        if (entity != null) {
            retval = new InputSource(new ByteArrayInputStream(entity));
            // The caller's own IDs are copied, not the lowercased key. The parser sees the system
            // ID in the same form it asked for, and can resolve relative references against it.
            retval.setPublicId(pubId);
            retval.setSystemId(sysId);
        }

        return retval;
    }

    /*
     * Resolve the entity
     */
    public byte[] getEntityAsByteArray(String pubId, String sysId)
            throws SAXException {

        // Stays null unless one of the two map lookups hits. That null decides between returning
        // the bytes and the miss path below.
        byte[] retval = null;

        // The public ID takes precedence. The system ID is consulted only when no public ID is
        // given or the public ID is not cached.
        if (pubId != null) {
            // Public IDs are matched exactly, with case and spacing significant. For example,
            // "-//w3c//dtd xhtml 1.0 strict//en" misses this map, while the matching system ID in
            // any letter case still hits the next one.
            retval = (byte[]) pubIdToEntity.get(pubId);
        }

        if (retval == null && sysId != null) {
            retval = (byte[]) sysIdToEntity
                    .get(encoder.encode(sysId.toLowerCase()));
        }

        // A hit returns the array held in the maps, shared with every other caller.
        if (retval != null) {
            return retval;
        } else {
            // Misses are logged at level 3 with both IDs, even when the method then throws.
            SharedLogger.log(LogService.LEVEL_INFO,
                    SharedLogger.getResource("UNABLE_TO_LOAD_ENTITY") + " ["
                            + pubId + "," + sysId + "]");
        }

        if (sysId != null && sysId.startsWith("file://")) {
            throw new SAXException(
                    SharedLogger.getResource("UNABLE_TO_LOAD_ENTITY"));
        }

        // Null tells the caller the entity is not cached, after the miss has already been logged
        // above.
        return null;
    }
}
