/*
 * Keeps an in-memory catalog of DTDs, entity modules, style sheets and other XML resources read
 * from the class path, so parsers can resolve external entities without fetching them. The private
 * constructor runs once through getInstance. It reads each listed class-path resource fully into a
 * byte array and registers it under its public ID and under a normalized form of its system ID,
 * then does the same for the .rdf entries named in a resource jar on disk. Both maps are static
 * and are written only during construction. findEntityBytes looks up by public ID first and system
 * ID second, and getInputSource wraps the bytes in a fresh stream.
 */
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
import net.rim.utility.formatting.URIEncoder;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Singleton with no instance fields of its own: its methods work on the static maps that its
 * constructor fills.
 */
public class EntityCatalog {

    /**
     * Chunk size for each read in loadResource, 102400 bytes. A resource larger than this is read
     * over several loop passes, so this limits the chunk and not the resource size.
     */
    private static final int BUFFER_SIZE        = 1024 * 100;    // create a 100KB buffer
    /**
     * Relative path that JarFile resolves against the working directory. The constructor first
     * tries it two levels up ("../../classpath/resourcebundle.jar") and then tries it as given.
     */
    private static final String RESOURCE_JAR_PATH      = "classpath/resourcebundle.jar";
    /**
     * Only jar entries whose names end with this suffix are registered. String.endsWith is
     * case-sensitive, so an entry ending in .RDF is skipped.
     */
    private static final String RDF_SUFFIX        = ".rdf";
    /**
     * Starting capacity for both maps. HashMap rounds 886 up to a table of 1024 buckets, so with
     * the default 0.75 load factor neither map resizes before 768 entries.
     */
    private static final int INITIAL_CAPACITY = 886;
    
    /**
     * Maps a public ID to resource bytes. Keys are stored exactly as given, so public-ID lookups
     * are case-sensitive.
     */
    private static Map publicIdMap = new HashMap(INITIAL_CAPACITY);
    /**
     * Maps a normalized system ID to resource bytes. Keys are lowercased and then URI-encoded, the
     * same transform findEntityBytes applies to a lookup, so system IDs match regardless of letter
     * case. Both maps hold the same array for a given resource.
     */
    private static Map systemIdMap = new HashMap(INITIAL_CAPACITY);
    /**
     * Used both when storing and when looking up system IDs; the two paths must apply the same
     * transform or stored keys would never be found.
     */
    private static URIEncoder uriEncoder = new URIEncoder();
    /**
     * Lazily created sole instance, set only inside the synchronized getInstance.
     */
    private static EntityCatalog instance;

    /**
     * Registrations run in the order written. A later put under an existing key replaces the
     * earlier bytes, so a jar entry whose derived IDs equal a listed one would win.
     */
    private EntityCatalog() {
        loadResource("www.openmobilealliance.org/tech/DTD/pap_2.1.dtd", "-//OMA//DTD PAP 2.1//EN",
                "http://www.openmobilealliance.org/tech/DTD/pap_2.1.dtd");
        loadResource("www.phone.com/dtd/wml11.dtd", "-//PHONE.COM//DTD WML 1.1//EN", "http://www.phone.com/dtd/wml11.dtd");
        loadResource("www.phone.com/dtd/wml13.dtd", "-//PHONE.COM//DTD WML 1.3//EN", "http://www.phone.com/dtd/wml13.dtd");
        loadResource("www.w3.org/TR/xhtml1/DTD/xhtml1-frameset.dtd", "-//W3C//DTD XHTML 1.0 Frameset//EN",
                "http://www.w3.org/TR/xhtml1/DTD/xhtml1-frameset.dtd");
        loadResource("www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd", "-//W3C//DTD XHTML 1.0 Strict//EN",
                "http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd");
        loadResource("www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd", "-//W3C//DTD XHTML 1.0 Transitional//EN",
                "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd");
        loadResource("www.w3.org/TR/xhtml11/DTD/xhtml11.dtd", "-//W3C//DTD XHTML 1.1//EN",
                "http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd");
        loadResource("www.w3.org/TR/xhtml-basic/xhtml-basic10.dtd", "-//W3C//DTD XHTML Basic 1.0//EN",
                "http://www.w3.org/TR/xhtml-basic/xhtml-basic10.dtd");
        loadResource("www.w3.org/TR/xhtml-basic/xhtml-basic10-model-1.mod", "-//W3C//ENTITIES XHTML Basic 1.0 Document Model 1.0//EN",
                "http://www.w3.org/TR/xhtml-basic/xhtml-basic10-model-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-applet-1.mod",
                "-//W3C//ELEMENTS XHTML Java Applets 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-applet-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-arch-1.mod", "-//W3C//ELEMENTS XHTML Base Architecture 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-arch-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-attribs-1.mod",
                "-//W3C//ENTITIES XHTML Common Attributes 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-attribs-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-base-1.mod", "-//W3C//ELEMENTS XHTML Base Element 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-base-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-basic-form-1.mod", "-//W3C//ELEMENTS XHTML Basic Forms 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-basic-form-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-basic-table-1.mod",
                "-//W3C//ELEMENTS XHTML Basic Tables 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-basic-table-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-bdo-1.mod", "-//W3C//ELEMENTS XHTML BDO Element 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-bdo-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkphras-1.mod", "-//W3C//ELEMENTS XHTML Block Phrasal 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkphras-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkpres-1.mod",
                "-//W3C//ELEMENTS XHTML Block Presentation 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkpres-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkstruct-1.mod",
                "-//W3C//ELEMENTS XHTML Block Structural 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkstruct-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-charent-1.mod",
                "-//W3C//ENTITIES XHTML Character Entities 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-charent-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-csismap-1.mod",
                "-//W3C//ELEMENTS XHTML Client-side Image Maps 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-csismap-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-datatypes-1.mod",
                "-//W3C//ENTITIES XHTML Datatypes 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-datatypes-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-edit-1.mod", "-//W3C//ELEMENTS XHTML Editing Markup 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-edit-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-events-1.mod",
                "-//W3C//ENTITIES XHTML Intrinsic Events 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-events-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-form-1.mod", "-//W3C//ELEMENTS XHTML Forms 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-form-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-frames-1.mod", "-//W3C//ELEMENTS XHTML Frames 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-frames-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-framework-1.mod",
                "-//W3C//ENTITIES XHTML Modular Framework 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-framework-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-hypertext-1.mod",
                "-//W3C//ELEMENTS XHTML Hypertext 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-hypertext-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-iframe-1.mod",
                "-//W3C//ELEMENTS XHTML Inline Frame Element 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-iframe-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-image-1.mod", "-//W3C//ELEMENTS XHTML Images 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-image-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlphras-1.mod", "-//W3C//ELEMENTS XHTML Inline Phrasal 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlphras-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlpres-1.mod",
                "-//W3C//ELEMENTS XHTML Inline Presentation 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlpres-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlstruct-1.mod",
                "-//W3C//ELEMENTS XHTML Inline Structural 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlstruct-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlstyle-1.mod", "-//W3C//ENTITIES XHTML Inline Style 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlstyle-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-lat1.ent", "-//W3C//ENTITIES Latin 1 for XHTML//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-lat1.ent");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-legacy-1.mod", "-//W3C//ELEMENTS XHTML Legacy Markup 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-legacy-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-legacy-redecl-1.mod",
                "-//W3C//ELEMENTS XHTML Legacy Redeclarations 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-legacy-redecl-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-link-1.mod", "-//W3C//ELEMENTS XHTML Link Element 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-link-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-list-1.mod", "-//W3C//ELEMENTS XHTML Lists 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-list-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-meta-1.mod", "-//W3C//ELEMENTS XHTML Metainformation 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-meta-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-nameident-1.mod",
                "-//W3C//ELEMENTS XHTML Name Identifier 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-nameident-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-notations-1.mod", "-//W3C//NOTATIONS XHTML Notations 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-notations-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-object-1.mod", "-//W3C//ELEMENTS XHTML Embedded Object 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-object-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-param-1.mod", "-//W3C//ELEMENTS XHTML Param Element 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-param-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-pres-1.mod", "-//W3C//ELEMENTS XHTML Presentation 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-pres-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-qname-1.mod", "-//W3C//ENTITIES XHTML Qualified Names 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-qname-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-script-1.mod", "-//W3C//ELEMENTS XHTML Scripting 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-script-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-special.ent", "-//W3C//ENTITIES Special for XHTML//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-special.ent");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-ssismap-1.mod",
                "-//W3C//ELEMENTS XHTML Server-side Image Maps 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-ssismap-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-struct-1.mod",
                "-//W3C//ELEMENTS XHTML Document Structure 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-struct-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-style-1.mod", "-//W3C//ELEMENTS XHTML Style Sheets 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-style-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-symbol.ent", "-//W3C//ENTITIES Symbols for XHTML//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-symbol.ent");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-table-1.mod", "-//W3C//ELEMENTS XHTML Tables 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-table-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-target-1.mod", "-//W3C//ELEMENTS XHTML Target 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-target-1.mod");
        loadResource("www.w3.org/TR/xhtml-modularization/DTD/xhtml-text-1.mod", "-//W3C//ELEMENTS XHTML Text 1.0//EN",
                "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-text-1.mod");

        // These resource paths use a lower-case dtd directory while the system IDs use DTD.
        // Because loadResource lowercases system IDs before storing them, the stored key is the
        // same either way.
        loadResource("www.alnolio.org/dtd/pap_1.0.dtd", "-//ALNOLIO//DTD PAP 1.0//EN", "http://www.alnolio.org/DTD/pap_1.0.dtd");
        loadResource("www.alnolio.org/dtd/pap_2.0.dtd", "-//ALNOLIO//DTD PAP 2.0//EN", "http://www.alnolio.org/DTD/pap_2.0.dtd");
        loadResource("www.alnolio.org/dtd/wml_1_1.dtd", "-//ALNOLIO//DTD WML 1.1//EN", "http://www.alnolio.org/DTD/wml_1.1.xml");
        loadResource("www.alnolio.org/dtd/wml12.dtd", "-//ALNOLIO//DTD WML 1.2//EN", "http://www.alnolio.org/DTD/wml12.dtd");
        loadResource("www.alnolio.org/dtd/wml13.dtd", "-//ALNOLIO//DTD WML 1.3//EN", "http://www.alnolio.org/DTD/wml13.dtd");
        loadResource("www.alnolio.org/dtd/wml20.dtd", "-//ALNOLIO//DTD WML 2.0//EN", "http://www.alnolio.org/dtd/wml20.dtd");
        loadResource("www.alnolio.org/dtd/wml20-model-1.mod", "-//ALNOLIO//ENTITIES WML 2.0 Document Model 1.0//EN",
                "http://www.alnolio.org/DTD/wml20-model-1.mod");
        loadResource("www.alnolio.org/dtd/wml-deprecated-1.mod", "-//ALNOLIO//ELEMENTS WML Deprecated 1.0//EN",
                "http://www.alnolio.org/DTD/wml-deprecated-1.mod");
        loadResource("www.alnolio.org/dtd/wml-framework-1.mod", "-//ALNOLIO//ENTITIES WML Modular Framework 1.0//EN",
                "http://www.alnolio.org/DTD/wml-framework-1.mod");
        loadResource("www.alnolio.org/dtd/wml-special-1.mod", "-//ALNOLIO//ELEMENTS WML Special 1.0//EN",
                "http://www.alnolio.org/DTD/wml-special-1.mod");
        loadResource("www.alnolio.org/dtd/wml-qname-1.mod", "-//ALNOLIO//ENTITIES WML Qualified Names 1.0//EN",
                "http://www.alnolio.org/DTD/wml-qname-1.mod");

        loadResource("www.blackberry.net/go/mobile/mds/http/codebook2prop.xsl",
                "www.blackberry.net/go/mobile/mds/http/codebook2prop.xsl",
                "http://www.blackberry.net/go/mobile/mds/http/codebook2prop.xsl");
        
        loadResource("www.blackberry.net/go/mobile/mds/http/codebook_1.0.xml",
                "www.blackberry.net/go/mobile/mds/http/codebook_1.0.xml",
                "http://www.blackberry.net/go/mobile/mds/http/codebook_1.0.xml");
        
        loadResource("www.blackberry.net/go/mobile/mds/http/mappings2prop.xsl",
                "www.blackberry.net/go/mobile/mds/http/mappings2prop.xsl",
                "http://www.blackberry.net/go/mobile/mds/http/mappings2prop.xsl");
        
        loadResource("www.blackberry.net/go/mobile/mds/http/mappings.xml",
                "www.blackberry.net/go/mobile/mds/http/mappings.xml",
                "http://www.blackberry.net/go/mobile/mds/http/mappings.xml");
        
        // Extract and load any resources contained in the RDF resource bundle

        JarFile jarFile = null;

        // A failed open is ignored at each location. If neither location opens, jarFile stays null
        // and only the resources listed above are available.
        try {
            jarFile = new JarFile("../../" + RESOURCE_JAR_PATH);
        } catch (IOException exception) {
            // swallow
        }

        // Falls back to the path relative to the working directory; this is tried only when the
        // first location failed.
        if (jarFile == null) {
            try {
                jarFile = new JarFile(RESOURCE_JAR_PATH);
            } catch (IOException exception) {
                // swallow
            }
        }

        // Reached with a null jar when both opens failed; in that case construction ends with just
        // the fixed list.
        if (jarFile != null) {
            try {
                for (Enumeration enumeration = jarFile.entries(); enumeration.hasMoreElements();) {
                    // Entry names are jar-internal paths using forward slashes, which is also the
                    // form class-path resource names take.
                    String resourcePath = ((JarEntry) enumeration.nextElement()).getName();

                    // Directories and every other file type are passed over here.
                    if (resourcePath.endsWith(RDF_SUFFIX)) {
                        loadResource(resourcePath, resourcePath, "http://" + resourcePath);
                    }
                }
            } finally {
                try {
                    // Runs in finally so the jar is released even if iterating its entries throws;
                    // a failure to close is only printed.
                    jarFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Reads one class-path resource through this class's class loader and stores the bytes under
     * both IDs. The puts happen only after the whole read, so a missing resource (null stream) or
     * an IOException partway through leaves both maps unchanged.
     */
    private void loadResource(String resource, String publicId, String systemId) {
        try {
            InputStream inputStream = getClass().getClassLoader().getResourceAsStream(resource);
            // getResourceAsStream yields null when no resource has this name; that is the normal
            // way a listed item is left out.
            if (inputStream != null) {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                // The loop stops when read returns -1 at end of stream. Only the first bytesRead
                // bytes of each chunk are copied, so a short final read does not append leftovers
                // from the previous chunk.
                while ((bytesRead = bufferedInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                // Holds the complete resource; for example, a 250000-byte file arrives in three
                // chunks (102400, 102400, 45200) but ends up as one array here.
                byte[] byteArray = outputStream.toByteArray();
                // The same array object goes into both maps.
                publicIdMap.put(publicId, byteArray);
                // This normalization must stay identical to the one in findEntityBytes, or
                // system-ID lookups stop matching.
                systemIdMap.put(uriEncoder.encode(systemId.toLowerCase()), byteArray);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Synchronized so that concurrent first calls build the catalog only once. The constructor
     * does all jar and class-path reading, so the first call is slow and later calls return at
     * once.
     */
    public static synchronized EntityCatalog getInstance() {

        // Null only until the first call; afterwards the same object is returned for the life of
        // the class.
        if (instance == null) {
            instance = new EntityCatalog();
        }

        return instance;
    }

    /**
     * Each call builds a new ByteArrayInputStream over the shared array, so separate parses each
     * read independently from position 0. The IDs set on the source are the caller's originals,
     * not the normalized keys. Returns null when nothing matches, and lets the SAXException from
     * findEntityBytes pass through for an unmatched file: system ID.
     */
    public InputSource getInputSource(String publicId, String systemId) throws SAXException {
        byte[] byteArray = findEntityBytes(publicId, systemId);

        if (byteArray != null) {
            InputSource inputSource = new InputSource(new ByteArrayInputStream(byteArray));
            inputSource.setPublicId(publicId);
            inputSource.setSystemId(systemId);
            return inputSource;
        } else {
            return null;
        }

    }

    /**
     * Looks up the public ID first and the system ID second, skipping whichever is null. Example:
     * a known public ID paired with an unknown system ID still resolves through the first map. If
     * both IDs are null, the miss is logged and null is returned.
     */
    public byte[] findEntityBytes(String publicId, String systemId) throws SAXException {

        byte[] byteArray = null;

        if (publicId != null) {
            byteArray = (byte[]) publicIdMap.get(publicId);
        }

        // Applies the same lowercasing and encoding as loadResource, so a system ID that differs
        // from a registered one only by letter case still matches.
        if (byteArray == null && systemId != null) {
            byteArray = (byte[]) systemIdMap.get(uriEncoder.encode(systemId.toLowerCase()));
        }

        if (byteArray != null) {
            return byteArray;
        }

        // A miss is logged at info level with both IDs, printed as null where absent, before the
        // method decides between throwing and returning null.
        SharedLogger.log(LogService.LEVEL_INFO, SharedLogger.getResource("UNABLE_TO_LOAD_ENTITY") + " [" + publicId + ","
                + systemId + "]");

        // Local files are never resolved for external entities
        if (systemId != null && systemId.regionMatches(true, 0, "file:", 0, 5)) {
            // regionMatches with ignoreCase true compares the first five characters, so FILE: and
            // File: also throw. A system ID shorter than five characters does not match and falls
            // through.
            throw new SAXException(SharedLogger.getResource("UNABLE_TO_LOAD_ENTITY"));
        }

        // Any other miss returns null, leaving the fallback to the caller.
        return null;
    }
}
