package net.rim.ippp.xml.resolver;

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

public class DtdCatalog {
   /**
    * Chunk size, in bytes, for copying a resource into memory; it limits each read, not the size
    * of an entity.
    */
   private static final int BUFFER_SIZE = 102400;
   private static final String BUNDLE_PATH = "classpath/resourcebundle.jar";
   private static final String RDF_EXTENSION = ".rdf";
   /**
    * Maps a public identifier to entity bytes. It is static and only loadEntity fills it, during
    * construction. 800 is only the initial capacity, so more entries still fit. A later loadEntity
    * with the same key replaces the earlier bytes.
    */
   private static Map publicIdCache = new HashMap(800);
   /**
    * Maps a system id, lowercased and then URL-encoded, to the same byte array stored under the
    * public id. Store and lookup must build the key the same way, or matches are lost.
    */
   private static Map systemIdCache = new HashMap(800);
   /**
    * Shared encoder that builds system-id keys. The constructor widens its safe-character set, and
    * the set must be complete before the first loadEntity call encodes a key.
    */
   private static URLEncoder urlEncoder = new URLEncoder();
   private static DtdCatalog instance;

   private DtdCatalog() {
      // Safe characters pass through encode unchanged. With these marks added, a plain system id
      // made of letters, digits and these marks encodes to itself, so its key is just its
      // lowercase form. Marking '%' safe keeps an existing escape such as %2f as it is, instead of
      // escaping its '%' again.
      urlEncoder.addSafeCharacter(':');
      urlEncoder.addSafeCharacter('/');
      urlEncoder.addSafeCharacter('.');
      urlEncoder.addSafeCharacter('-');
      urlEncoder.addSafeCharacter('*');
      urlEncoder.addSafeCharacter('_');
      urlEncoder.addSafeCharacter('%');
      // Each call pairs a class-path resource name with the public id and system id its bytes are
      // cached under. The resource name resembles the system id without its scheme, but not in
      // every row. A resource that is absent from the class path is skipped, so lookups for its
      // ids miss.
      this.loadEntity("www.phone.com/dtd/wml11.dtd", "-//PHONE.COM//DTD WML 1.1//EN", "http://www.phone.com/dtd/wml11.dtd");
      this.loadEntity("www.phone.com/dtd/wml13.dtd", "-//PHONE.COM//DTD WML 1.3//EN", "http://www.phone.com/dtd/wml13.dtd");
      this.loadEntity("www.w3.org/TR/xhtml1/DTD/xhtml1-frameset.dtd", "-//W3C//DTD XHTML 1.0 Frameset//EN", "http://www.w3.org/TR/xhtml1/DTD/xhtml1-frameset.dtd");
      this.loadEntity("www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd", "-//W3C//DTD XHTML 1.0 Strict//EN", "http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd");
      this.loadEntity("www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd", "-//W3C//DTD XHTML 1.0 Transitional//EN", "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd");
      this.loadEntity("www.w3.org/TR/xhtml11/DTD/xhtml11.dtd", "-//W3C//DTD XHTML 1.1//EN", "http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd");
      this.loadEntity("www.w3.org/TR/xhtml-basic/xhtml-basic10.dtd", "-//W3C//DTD XHTML Basic 1.0//EN", "http://www.w3.org/TR/xhtml-basic/xhtml-basic10.dtd");
      this.loadEntity("www.w3.org/TR/xhtml-basic/xhtml-basic10-model-1.mod", "-//W3C//ENTITIES XHTML Basic 1.0 Document Model 1.0//EN", "http://www.w3.org/TR/xhtml-basic/xhtml-basic10-model-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-applet-1.mod", "-//W3C//ELEMENTS XHTML Java Applets 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-applet-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-arch-1.mod", "-//W3C//ELEMENTS XHTML Base Architecture 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-arch-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-attribs-1.mod", "-//W3C//ENTITIES XHTML Common Attributes 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-attribs-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-base-1.mod", "-//W3C//ELEMENTS XHTML Base Element 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-base-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-basic-form-1.mod", "-//W3C//ELEMENTS XHTML Basic Forms 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-basic-form-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-basic-table-1.mod", "-//W3C//ELEMENTS XHTML Basic Tables 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-basic-table-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-bdo-1.mod", "-//W3C//ELEMENTS XHTML BDO Element 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-bdo-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkphras-1.mod", "-//W3C//ELEMENTS XHTML Block Phrasal 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkphras-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkpres-1.mod", "-//W3C//ELEMENTS XHTML Block Presentation 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkpres-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkstruct-1.mod", "-//W3C//ELEMENTS XHTML Block Structural 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-blkstruct-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-charent-1.mod", "-//W3C//ENTITIES XHTML Character Entities 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-charent-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-csismap-1.mod", "-//W3C//ELEMENTS XHTML Client-side Image Maps 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-csismap-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-datatypes-1.mod", "-//W3C//ENTITIES XHTML Datatypes 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-datatypes-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-edit-1.mod", "-//W3C//ELEMENTS XHTML Editing Markup 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-edit-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-events-1.mod", "-//W3C//ENTITIES XHTML Intrinsic Events 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-events-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-form-1.mod", "-//W3C//ELEMENTS XHTML Forms 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-form-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-frames-1.mod", "-//W3C//ELEMENTS XHTML Frames 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-frames-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-framework-1.mod", "-//W3C//ENTITIES XHTML Modular Framework 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-framework-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-hypertext-1.mod", "-//W3C//ELEMENTS XHTML Hypertext 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-hypertext-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-iframe-1.mod", "-//W3C//ELEMENTS XHTML Inline Frame Element 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-iframe-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-image-1.mod", "-//W3C//ELEMENTS XHTML Images 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-image-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlphras-1.mod", "-//W3C//ELEMENTS XHTML Inline Phrasal 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlphras-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlpres-1.mod", "-//W3C//ELEMENTS XHTML Inline Presentation 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlpres-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlstruct-1.mod", "-//W3C//ELEMENTS XHTML Inline Structural 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlstruct-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlstyle-1.mod", "-//W3C//ENTITIES XHTML Inline Style 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-inlstyle-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-lat1.ent", "-//W3C//ENTITIES Latin 1 for XHTML//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-lat1.ent");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-legacy-1.mod", "-//W3C//ELEMENTS XHTML Legacy Markup 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-legacy-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-legacy-redecl-1.mod", "-//W3C//ELEMENTS XHTML Legacy Redeclarations 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-legacy-redecl-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-link-1.mod", "-//W3C//ELEMENTS XHTML Link Element 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-link-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-list-1.mod", "-//W3C//ELEMENTS XHTML Lists 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-list-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-meta-1.mod", "-//W3C//ELEMENTS XHTML Metainformation 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-meta-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-nameident-1.mod", "-//W3C//ELEMENTS XHTML Name Identifier 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-nameident-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-notations-1.mod", "-//W3C//NOTATIONS XHTML Notations 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-notations-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-object-1.mod", "-//W3C//ELEMENTS XHTML Embedded Object 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-object-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-param-1.mod", "-//W3C//ELEMENTS XHTML Param Element 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-param-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-pres-1.mod", "-//W3C//ELEMENTS XHTML Presentation 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-pres-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-qname-1.mod", "-//W3C//ENTITIES XHTML Qualified Names 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-qname-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-script-1.mod", "-//W3C//ELEMENTS XHTML Scripting 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-script-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-special.ent", "-//W3C//ENTITIES Special for XHTML//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-special.ent");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-ssismap-1.mod", "-//W3C//ELEMENTS XHTML Server-side Image Maps 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-ssismap-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-struct-1.mod", "-//W3C//ELEMENTS XHTML Document Structure 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-struct-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-style-1.mod", "-//W3C//ELEMENTS XHTML Style Sheets 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-style-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-symbol.ent", "-//W3C//ENTITIES Symbols for XHTML//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-symbol.ent");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-table-1.mod", "-//W3C//ELEMENTS XHTML Tables 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-table-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-target-1.mod", "-//W3C//ELEMENTS XHTML Target 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-target-1.mod");
      this.loadEntity("www.w3.org/TR/xhtml-modularization/DTD/xhtml-text-1.mod", "-//W3C//ELEMENTS XHTML Text 1.0//EN", "http://www.w3.org/TR/xhtml-modularization/DTD/xhtml-text-1.mod");
      this.loadEntity("www.alnolio.org/dtd/pap_1.0.dtd", "-//ALNOLIO//DTD PAP 1.0//EN", "http://www.alnolio.org/DTD/pap_1.0.dtd");
      this.loadEntity("www.alnolio.org/dtd/pap_2.0.dtd", "-//ALNOLIO//DTD PAP 2.0//EN", "http://www.alnolio.org/DTD/pap_2.0.dtd");
      this.loadEntity("www.alnolio.org/dtd/wml_1_1.dtd", "-//ALNOLIO//DTD WML 1.1//EN", "http://www.alnolio.org/DTD/wml_1.1.xml");
      this.loadEntity("www.alnolio.org/dtd/wml12.dtd", "-//ALNOLIO//DTD WML 1.2//EN", "http://www.alnolio.org/DTD/wml12.dtd");
      this.loadEntity("www.alnolio.org/dtd/wml13.dtd", "-//ALNOLIO//DTD WML 1.3//EN", "http://www.alnolio.org/DTD/wml13.dtd");
      this.loadEntity("www.alnolio.org/dtd/wml20.dtd", "-//ALNOLIO//DTD WML 2.0//EN", "http://www.alnolio.org/dtd/wml20.dtd");
      this.loadEntity("www.alnolio.org/dtd/wml20-model-1.mod", "-//ALNOLIO//ENTITIES WML 2.0 Document Model 1.0//EN", "http://www.alnolio.org/DTD/wml20-model-1.mod");
      this.loadEntity("www.alnolio.org/dtd/wml-deprecated-1.mod", "-//ALNOLIO//ELEMENTS WML Deprecated 1.0//EN", "http://www.alnolio.org/DTD/wml-deprecated-1.mod");
      this.loadEntity("www.alnolio.org/dtd/wml-framework-1.mod", "-//ALNOLIO//ENTITIES WML Modular Framework 1.0//EN", "http://www.alnolio.org/DTD/wml-framework-1.mod");
      this.loadEntity("www.alnolio.org/dtd/wml-special-1.mod", "-//ALNOLIO//ELEMENTS WML Special 1.0//EN", "http://www.alnolio.org/DTD/wml-special-1.mod");
      this.loadEntity("www.alnolio.org/dtd/wml-qname-1.mod", "-//ALNOLIO//ENTITIES WML Qualified Names 1.0//EN", "http://www.alnolio.org/DTD/wml-qname-1.mod");
      // In these rows the resource path also serves as the public id, so a parser that passes that
      // path as the public identifier hits the public-id map directly.
      this.loadEntity("www.blackberry.net/go/mobile/mds/http/codebook2prop.xsl", "www.blackberry.net/go/mobile/mds/http/codebook2prop.xsl", "http://www.blackberry.net/go/mobile/mds/http/codebook2prop.xsl");
      this.loadEntity("www.blackberry.net/go/mobile/mds/http/codebook_1.0.xml", "www.blackberry.net/go/mobile/mds/http/codebook_1.0.xml", "http://www.blackberry.net/go/mobile/mds/http/codebook_1.0.xml");
      this.loadEntity("www.blackberry.net/go/mobile/mds/http/mappings2prop.xsl", "www.blackberry.net/go/mobile/mds/http/mappings2prop.xsl", "http://www.blackberry.net/go/mobile/mds/http/mappings2prop.xsl");
      this.loadEntity("www.blackberry.net/go/mobile/mds/http/mappings.xml", "www.blackberry.net/go/mobile/mds/http/mappings.xml", "http://www.blackberry.net/go/mobile/mds/http/mappings.xml");
      // also register every .rdf entry of the resource bundle jar
      JarFile bundle = null;

      // The jar path is relative to the process working directory. This path is tried first, and a
      // failure to open it is ignored so that the second path can be tried.
      try {
         bundle = new JarFile("../../classpath/resourcebundle.jar");
      } catch (IOException e) {
      }

      // Reached only when the first path failed. If both paths fail, the .rdf pass is skipped and
      // the catalog holds just the fixed entries above.
      if (bundle == null) {
         try {
            bundle = new JarFile("classpath/resourcebundle.jar");
         } catch (IOException e) {
         }
      }

      if (bundle != null) {
         Enumeration entries = bundle.entries();

         while(entries.hasMoreElements()) {
            Object entry = entries.nextElement();
            if (entry instanceof JarEntry) {
               String name = ((JarEntry)entry).getName();
               // The match is case-sensitive, so an entry ending in .RDF is not registered.
               if (name.endsWith(".rdf")) {
                  this.loadEntity(name, name, "http://" + name);
               }
            }
         }
      }

   }

   /**
    * Reads one class-path resource fully into memory and registers it under both ids. A null
    * stream means the resource was not found, and nothing is stored. An IOException while reading
    * is swallowed, and because the puts come after the read loop, a failed read also stores
    * nothing.
    */
   private void loadEntity(String resourceName, String publicId, String systemId) {
      try {
         ClassLoader loader = this.getClass().getClassLoader();
         // The lookup goes through this class's own loader, so resource names are class-path paths
         // with no leading slash.
         InputStream resourceStream = loader.getResourceAsStream(resourceName);
         if (resourceStream != null) {
            BufferedInputStream input = new BufferedInputStream(resourceStream);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];

            int read;
            // Copies chunk by chunk until read returns -1. The write sits in the loop's update
            // clause, so each chunk is appended right after it is read and the loop body stays
            // empty.
            for(; (read = input.read(buffer, 0, BUFFER_SIZE)) != -1; output.write(buffer, 0, read)) {
            }

            // Both maps share one array, so a hit through either id returns the same bytes.
            byte[] content = output.toByteArray();
            publicIdCache.put(publicId, content);
            // The system id is lowercased before encoding, the same way findEntityBytes does it,
            // so ids that differ only in letter case share one key.
            systemIdCache.put(urlEncoder.encode(systemId.toLowerCase()), content);
         }
      } catch (IOException e) {
      }

   }

   /**
    * Synchronized so that concurrent first callers build only one instance. All loading happens in
    * the constructor, so the first caller pays for reading every resource. Because the maps are
    * static, every caller sees the same entries.
    */
   public static synchronized DtdCatalog getInstance() {
      if (instance == null) {
         instance = new DtdCatalog();
      }

      return instance;
   }

   public InputSource resolveInput(String publicId, String systemId) throws SAXException {
      byte[] content = this.findEntityBytes(publicId, systemId);
      if (content != null) {
         // A fresh ByteArrayInputStream on each call gives every parse its own read position over
         // the shared array, and the array itself is never consumed.
         InputSource source = new InputSource(new ByteArrayInputStream(content));
         // The caller's ids are set on the source, so the parser reports positions against the ids
         // the document declared and resolves relative references against them.
         source.setPublicId(publicId);
         source.setSystemId(systemId);
         return source;
      } else {
         return null;
      }
   }

   /**
    * Looks up the cached bytes without wrapping them. The returned array is the cached one, so
    * writing into it changes what later lookups return.
    */
   public byte[] findEntityBytes(String publicId, String systemId) throws SAXException {
      byte[] content = null;
      // The public id takes priority: when both ids are cached, the public-id entry wins even if
      // the system id names a different resource.
      if (publicId != null) {
         content = (byte[])publicIdCache.get(publicId);
      }

      if (content == null && systemId != null) {
         // The key is built exactly as in loadEntity, so a system id that differs from a stored
         // one only in letter case still matches.
         content = (byte[])systemIdCache.get(urlEncoder.encode(systemId.toLowerCase()));
      }

      if (content != null) {
         return content;
      } else {
         // Every miss is logged at info level with both ids, and a null id appears as the text
         // null, before the method either returns null or throws.
         SharedLogger.log(LogService.LEVEL_INFO, SharedLogger.getResource("UNABLE_TO_LOAD_ENTITY") + " [" + publicId + "," + systemId + "]");
         // unknown local files are refused instead of being read by the parser
         if (systemId != null && systemId.startsWith("file://")) {
            throw new SAXException(SharedLogger.getResource("UNABLE_TO_LOAD_ENTITY"));
         } else {
            return null;
         }
      }
   }
}
