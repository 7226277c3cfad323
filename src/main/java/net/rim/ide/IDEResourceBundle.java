package net.rim.ide;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import net.rim.sdk.rc.ResourceCollection;
import net.rim.sdk.rc.ResourceItem;
import net.rim.sdk.rc.ResourceItemDefinition;

/*
 * This class is a holder of ResourceFile objects. It also holds the
 * resource header file (.rrh) separately.
 * <p>
 * The contents of the files are compiled into a central ResourceCollection,
 * and changes to a key can be applied across all files of the bundle.
 * </p>
 */
class IDEResourceBundle  {
  
  final static String HEADER_KEY = "!!HEADER!!";
  
  private IDE _ide;
  
  

  /**
   * Stays null when no header path was known at construction.
   */
  private ResourceCollection _collection;
  
  /**
   * Map is key'd by a String file path, having a ResourceFile as the value.
   * Of course the actual key/values in this Map may be null.  
   */
  private HashMap _rrcPaths2resourceFiles =  new HashMap();
  
  
  private String _rrhPath = null; 

  private ResourceFile _rrhFile;
  
  /**
   * Set only by updateOriginalLocale; null when no rrc file matches the header's original locale.
   */
  private ResourceFile _originalLocaleFile;
  
  
  /**
   * Create and initialise a ResourceBundle from the contents of the supplied
   * collection. The rrh path is taken from the collection.
   *
   * @param ide An <code>IDE</code> reference, required for such things as
   * error reporting
   * @param cResourcePaths A collection of rrc files and an rrh file to include in the bundle
   */
  public IDEResourceBundle(IDE ide, AbstractCollection cResourcePaths) {
    _ide = ide;
    // The header path comes from the collection. Without an .rrh in it, isValidBundle reports the
    // error, init is skipped and _collection stays null.
    _rrhPath = setResourcePaths(cResourcePaths);
    if(isValidBundle()) {
      init();
    }
  }

  
  /**
   * Create and initialise a ResourceBundle from the contents of the supplied
   * collection and the rrh path defined explicitly.
   * @param ide
   * @param cResourcePaths
   * @param rrh
   */
  public IDEResourceBundle(IDE ide, AbstractCollection cResourcePaths, String rrh) {
    _ide = ide;
    _rrhPath = rrh;
    // The .rrh found in the collection is ignored; the explicit rrh path is used instead.
    setResourcePaths(cResourcePaths);
    if(isValidBundle()) {
      init();
    }
  }

  
  /**
   * Ensure that the rrc files stored in this class exist.
   */
  void ensureFilesExist() {
    Iterator iter = _rrcPaths2resourceFiles.keySet().iterator();
    while(iter.hasNext()) {
      String path = (String)iter.next(); 
      try {
        File f = new File(path);
        if(!f.exists()) {
          f.createNewFile();
        }
      }catch(IOException ioe) {
        _ide.error(ioe.toString());
      }
    }
    return;
  }

  
  /**
   * Set the full File paths of all the resources using an AbstractCollection.
   * 
   * @param cResourcePaths Include .rrc and .rrh files
   * @return String the path to the .rrh file
   */
  String setResourcePaths(AbstractCollection cResourcePaths) {
    if(cResourcePaths == null) {
      return null;
    }
    Iterator iter = cResourcePaths.iterator();
    return setResourcePaths(iter);
  }
  
  
  /**
   * Set the full File paths of files included in this Iterator.
   * 
   * @param iter Iterator containing the paths of all .rrc files
   * and possibly one .rrh file.
   * @return String the path to one .rrh file
   */
  String setResourcePaths(Iterator iter) {
    // Drops any ResourceFile already bound. Paths start with null values until addResourceFile
    // fills them.
    _rrcPaths2resourceFiles.clear();
    String headerPath = null; 
    while(iter.hasNext()) {
      String path = (String)iter.next();
      if(path == null) {
        continue;
      }
      File f = new File(path);
      try {
        // If canonicalisation fails, the path is kept as given. Map keys are otherwise canonical,
        // so lookups by path must use canonical paths.
        path = f.getCanonicalPath();
      }catch(IOException ioe) {
       
      }
      if(path.endsWith(".rrh")) {
        // With several .rrh paths, the last one wins. Paths with other extensions are ignored.
        headerPath = path;
      }else if(path.endsWith(".rrc")) {
        _rrcPaths2resourceFiles.put(path,null);
      }
    }
    return headerPath;
  }
  
  
  String getHeaderPath() {
    return _rrhPath;
  }


  ResourceFile getResourceHeader() {
    return _rrhFile;
  }


  ResourceFile getOriginalResource() {
    return _originalLocaleFile;
  }
  
  
  boolean isOriginalLocaleSet() {
    return _originalLocaleFile != null;
  }
  

  void setResourceHeader(ResourceFile rFile) throws IDEError {
    if(rFile == null || !rFile.getFilePath().equals(getHeaderPath() )) {
      throw new IDEError(_ide.getResource("REErrorGivenHeaderFileIsWrong") + " <" + rFile + ">");
    }
    _rrhFile = rFile;
  }

  
  /**
   * Return the separate paths of the rrc file that are included in this bundle.
   * The paths are guaranteed to be alphabetical.
   * @return
   */
  Vector getRRCPaths() {
    Iterator iter = _rrcPaths2resourceFiles.keySet().iterator();
    Vector paths  = new Vector();
    while(iter.hasNext()) {
      String p = (String)iter.next();
      if(p != null) {
        paths.add(p);
      }
    }
    // Sorted with String.compareTo, which is case-sensitive.
    Collections.sort(paths);
    return paths;
  }

  
  /**
   * Overrides super.toString()
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    // HashMap order, unsorted, one path per line with a trailing newline.
    Iterator iter = _rrcPaths2resourceFiles.keySet().iterator();
    while(iter.hasNext()) {
      sb.append((String)iter.next());
      sb.append('\n');
    }
    return sb.toString();
  }

  
  /**
   * Return a Vector of ResourceFiles held in this class.
   * 
   * @return Vector
   */
  Vector getResourceFiles() {
    Collection col = _rrcPaths2resourceFiles.values();
    Vector v = new Vector(col);
    // Each Vector.remove(null) removes one null, so this loops until files not yet loaded are all
    // gone.
    while(v.remove(null)) {
      // do nothing
    }
    sortResourceFiles(v);
    return v;
  }

  
  /**
   * Sort the supplied Vector of ResourceFiles.
   * @param v Vector of ResourceFiles
   */
  static void sortResourceFiles(Vector v) {
    Collections.sort(v,new Comparator() {
      public int compare(Object o1, Object o2) {
        if(o1 == null || o2 == null ) {
          return -1;
        }
        String one = ((ResourceFile)o1).toString();
        String two = ((ResourceFile)o2).toString();
        if(one == null || two == null) {
          return -1;
        }else {
          return one.compareTo(two);
        }
      }
    });
  }

  
  /**
   * Is this Bundle set up such that it can be used.
   * @return
   */
  boolean isValidBundle() {
    // An empty set of rrc paths still counts as valid; only a missing header path makes the bundle
    // unusable.
    boolean b = _rrcPaths2resourceFiles != null && _rrhPath != null ;
    if(!b) {
      if(_rrhPath == null) {
        _ide.error("ResourceCompilerExceptionRRHFilesNull");
      }
    }
    return b;
  }

  
  /**
   * Initialise the contents of this bundle.
   */
  void init() {
    // The collection is created from the header path; the rrc contents are compiled into it as
    // files are added.
    _collection = new ResourceCollection(_rrhPath);
    _collection.setListErrors();
  }
  

  /**
   * Get the ResourceCollection object used to 
   * prepare this resource bundle
   * @return
   */
  ResourceCollection  getResourceCollection() {
    return _collection;
  }
  

  /**
   * Clear all of the values for this ResourceFile's locale.
   * 
   * @param rFile
   */
  void clearBundle(ResourceFile rFile) {
    if(rFile == null) {
     return; 
    }
    // A header change affects every locale, so the whole collection is cleared.
    if(rFile.isHeader()) {
      _collection.clearAll();
      return;
    }
    Locale loc = rFile.getLocale();
    // A file with no locale clears nothing.
    if(loc  == null) {
      return;
    }
    _collection.clearBundle(loc);
    return;
  }
  
  
  /**
   * Clear the collection for this file's locale.
   * @param f
   */
  void clearBundle(File f) {
    if(f == null) {
      return;
    }
    String filePath = f.getPath();
    // Chosen by file extension only; other extensions clear nothing.
    if(filePath.endsWith(".rrh")) {
      _collection.clearAll();
      return;
    }
    if(filePath.endsWith(".rrc")) {
      _collection.clearBundle(ResourceFile.getLocale(f));
    }
  }

  
  /**
   * Get the ResourceFile for a given file path to the ResourceFile.
   * 
   * @param filePath
   * @return ResourceFile
   */
  ResourceFile getResourceFile(String filePath) {
    return (ResourceFile)_rrcPaths2resourceFiles.get(filePath);
  }

  
  HashMap getAllResourcePathsAndFiles() {
    // Shallow copy: a changed map does not affect the bundle, but the ResourceFile values are
    // shared.
    return (HashMap)_rrcPaths2resourceFiles.clone();
  }
  
  
  
  
  /**
   * Get the ResourceLine named by a key from the supplied ResourceFile.
   * Convenience wrapper to a method that otherwise requires creating
   * a new ResourceLine.
   * 
   * @param key
   * @param rFile
   * @return
   */
  static ResourceLine getResourceLine(String key, ResourceFile rFile) {
    if(key == null || rFile == null) {
      return null;
    }
    // The probe line has only the key and an empty value. Matching relies on how ResourceLine
    // defines equality for indexOf.
    ResourceLine rLine = new ResourceLine(null, rFile, key, "");
    return getResourceLine(rLine, rFile);
  }
  
  
  /**
   * Get a matching ResourceLine from another ResourceFile.
   * @param rLine
   * @param rFile
   * @return
   */
  static ResourceLine getResourceLine(ResourceLine rLine, ResourceFile rFile) {
    if(rLine == null || rFile == null) {
      return null;
    }
    int index = -1;
    // indexOf returns the first equal line, so a duplicate later in the file is never returned.
    if((index = rFile.getLines().indexOf(rLine)) != -1) {
      return (ResourceLine)rFile.getLines().elementAt(index);
    }
    return null;
  }
  
  
  /**
   * Read the keys of the header into a HashSet.
   * 
   * @return HashSet of all the keys in the rrh, or null if there is no header
   */
  HashSet readHeaderKeys() {
    if(_rrhFile == null) {
      return null;
    }
    // Null keys are skipped and duplicate keys collapse into one entry.
    int keys = _rrhFile.getSize();
    HashSet rrhKeys = new HashSet();
    for(int i = 0; i < keys; i++) {
      ResourceLine rLine = _rrhFile.getLine(i);
      String key  = rLine.getKey();
      if(key != null) {
        rrhKeys.add(key);
      }
    }
    return rrhKeys;
  }
  
  
  /**
   * Check whether the version of the given resource in ResourceFile is the
   * same as in the original locale.  If the version numbers match up,
   * then we return true; otherwise false.
   * 
   * @param rFile
   * @param rLine
   * @return boolean indicating whether the version matches the original resource
   * @throws IDEError in case the original locale resource does not exist
   */
  boolean isValidVersusOriginalLocale(ResourceFile rFile, ResourceLine rLine) throws IDEError{
    ResourceFile olFile = getOriginalResource();
    
    // This throws even when rLine is null.
    if(olFile == null) {
      throw new IDEError(_ide.getResource("ResourceEditorLocaleDoesNotExist"));
    }
    
    // A line missing from either side counts as valid
    ResourceLine olLine = getResourceLine(rLine, olFile);
    // A line missing from either side counts as valid.
    if(olLine == null || rLine == null) {
      return true;
    }
    
    return olLine.getVersion() == rLine.getVersion();
  }
  
  
  /**
   * Check if the key of the ResourceLine exists in this file or in a locale 
   * from which this file derived.
   * @param rLine
   * @return boolean
   */
  static boolean validateFile(ResourceFile rFile, ResourceLine rLine) {
    // rLine must not be null.
    return validateFile(rFile,rLine.getKey());
  }

  
  
  /**
   * Check if the key exists in this file or exists in a locale 
   * from which this file derived.
   * @param key to look for
   * @return boolean passed if it is found in the file or file keys
   */
  static boolean validateFile( ResourceFile rFile, String key ) {
    // First, test the file's own keys
    if( rFile.validate(key) ) {
      return true;
    }
    
    // root files have no parents to check
    if(rFile.isRoot()) {
      return false;
    }

    // Parents are checked in Vector order, and the first match returns.
    Vector p = rFile.getParentResources();
    int pcount = p.size();
    
    // Loop over the parents and call validate()
    for ( int i=0; i < pcount; i++) {
      rFile = (ResourceFile)p.elementAt(i);
      if( rFile.validate(key) ) {
        return true;
      }
    }
    return false;
  }

  
  /* perform ResourceFile.validate() on all the keys in this ResourceBundle.
   */
  void validateResources() {
    ResourceFile currentRoot = null;
    ResourceFile current1st = null;
    
    if(_rrcPaths2resourceFiles.size() < 1) {
      return;
    }else {
     getResourceHeader();
    }
    
    // File relationships depend on this order, which is the sort by toString. Each first-level
    // file links to the latest root seen before it, and deeper files link to the latest
    // first-level file plus the root. A file that sorts before any root gets no root parent.
    Vector rrcFiles = (Vector)getResourceFiles().clone();
    int size = rrcFiles.size();
    
    // Make or update relationships between all of the loaded files
    for (int i = 0; i < size; i++) {
      ResourceFile resource = (ResourceFile)rrcFiles.elementAt(i);
      
      
        if(resource != null) {
          // Called on every file before it is linked again, so repeated runs start from whatever
          // clearResources leaves.
          resource.clearResources();
          if(resource.isRoot()) {
            currentRoot = resource;
          }else if(resource.isFirstLevel()) {
            current1st = resource;
            if(currentRoot != null) {
              currentRoot.addChildResource(resource);
              resource.addParentResource(currentRoot);
            }
          }else {
            if(current1st != null) {
              current1st.addChildResource(resource);
              resource.addParentResource(current1st);
              if(currentRoot != null) {
                resource.addParentResource(currentRoot);
              }
            }else {
              if(currentRoot != null) {
                currentRoot.addChildResource(resource);
                resource.addParentResource(currentRoot);
              }
            }
          }
        }
    }
    // Only the last root found is validated, and only against the header's keys. Without a root or
    // a loaded header, nothing is validated.
    if(currentRoot == null) {
      return;
    }
    HashSet headerKeys = readHeaderKeys();
    if(headerKeys == null) {
      return;
    }
    Iterator hIter = headerKeys.iterator();
    while(hIter.hasNext()) {
      String testKey = (String)hIter.next();
      currentRoot.validate(testKey);
    }
    return;
  }
  
  
  /**
   * Can one modify a given resource file or not?  The file must be a real
   * file and writable.
   *
   * @param rFile the file that wishes to be modified
   * @return <code>true</code> if the resource can be modified
   */
  private static boolean canModifyResource(ResourceFile rFile) {
    // All three must hold.
    if (rFile != null
       && rFile.getIsRealFile()
       && rFile.canWrite()) {
      return true;
    }
    return false;
  }

  
  /** An abstract class that performs changes to resources.
   */
  abstract class ResourceChange {
    String _key;
    ResourceChange(String key) {
      // A null key is rejected here, so the lookup in alterResource never uses a null key.
      if(key == null) {
        throw new IllegalArgumentException("The resource key cannot be null");
      }
      _key = key;
    }
    String getKey() {
      return _key;
    }
    abstract void doit(ResourceFile rFile, ResourceLine rLine);
  }
  
  
  /**
   * Flag indicating whether alterations are being performed on the resource files
   */
  private boolean _beingAltered;

  
  private void alterAllResourceLines(final ResourceChange rc) {

    // True for the whole pass, header included.
    _beingAltered = true;
    
    Vector rrcFiles = getResourceFiles();
    int size = rrcFiles.size();
    
    for (int i = 0; i < size; i++) {
      ResourceFile resourceFile = (ResourceFile)rrcFiles.elementAt(i);
      alterResource(resourceFile, rc);
    } 
    
    // Then the header
    ResourceFile rrhFile = getResourceHeader();
    // The header is altered after all rrc files.
    alterResource(rrhFile, rc);
    
    _beingAltered = false;
  }
  
  
  /**
   * Alters a resource with a resource change
   * @param resourceFile
   * @param rc
   */
  private void alterResource(ResourceFile resourceFile, ResourceChange rc) {
    if(resourceFile == null) {
      return;
    }
    
    ResourceLine rLine = getResourceLine(rc.getKey(), resourceFile);
    if(rLine == null) {
      return;
    }
    // Checkout is attempted before the write check, so it can make the file writable. A file that
    // stays read-only is skipped silently and not marked changed.
    resourceFile.autoCheckout();
    if(!canModifyResource(resourceFile)) {
      return;
    }    
    
    rc.doit(resourceFile, rLine);
    
    // Set only for files where a line was found and doit ran.
    resourceFile.setChanged(true);    
  }
  
  
  
  /**
   * Method to reset the version of the given key to the file's version hash
   * across all files in the resource bundle
   * 
   * @param key
   */
  void clearVersionFromAll(final String key) {
    alterAllResourceLines(new ResourceChange(key){
      void doit(ResourceFile rFile,ResourceLine rLine) {
        // Resets the version to the file's hash for that line.
        rLine.setVersion(rFile.getVersionHash(rLine));
      }
    });
  }
  
  
  /**
   * Method to clear the row from all files in the resource bundle, that match the
   * provided key
   * 
   * @param key
   */
  void deleteLineFromAll(final String key){
    alterAllResourceLines(new ResourceChange(key){
      void doit(ResourceFile rFile, ResourceLine rLine){
        rFile.getLines().remove(rLine);
      }
    });
  }
  
  
  void singleToMultipleValuesInAll(final String key){
    alterAllResourceLines(new ResourceChange(key){
      void doit(ResourceFile rFile, ResourceLine rLine){
        rLine.singleToMultiple();
        // The version is bumped in every file that has the key, the original locale included.
        rLine.incrementVersion();
      }
    });
  }

  
  void multipleToSingleValuesInAll(final String key){
    alterAllResourceLines(new ResourceChange(key){
      void doit(ResourceFile rFile, ResourceLine rLine){
        rLine.multipleToSingle();
        rLine.incrementVersion();
      }
    });
  }

  
  void renameRowInAll(final String oldKey, final String nKey){
    final String newKey = nKey;
    
    // A null old key returns here rather than reaching the ResourceChange constructor, which would
    // throw. An empty new key is also ignored.
    if(oldKey == null || newKey == null || newKey.length() == 0){
      return;
    }
    
    alterAllResourceLines(new ResourceChange(oldKey){
      void doit(ResourceFile rFile,ResourceLine rLine){
        rLine.setKey(newKey,false);
        rLine.incrementVersion();
      }
    });
  }
  
  
  /**
   * Add a ResourceFile for the given file to this bundle and return it. 
   * The ResourceFile is created if the IDE does not know it already.
   * 
   * @param f
   * @return ResourceFile or null, if the file is null or does not exist
   */
  ResourceFile addResourceFile(File f) throws IDEError {
    if(f == null) {
      return null;
    }
    if(!f.exists()) {
      return null;
    }
    // Canonicalised so the map key matches the keys set by setResourcePaths.
    f = Util.getCanonicalFile(f);
    ResourceFile resourceFile = _ide.findResource(f);
    if(resourceFile == null) {
      resourceFile = createResourceFile(f);
      _ide.notifyResourceAdded(f, resourceFile);
    }
    // A file the IDE already knows may be bound to another bundle, so it is rebound here.
    if(!resourceFile.isPartOfBundle(this)) {
      resourceFile.setResourceBundle(this);
    }
    try {
      // If the canonical path cannot be found, the file is still returned but not registered in
      // this bundle.
      String path = f.getCanonicalPath();
      if(path != null && path.endsWith(".rrc")) {
        _rrcPaths2resourceFiles.put(path,resourceFile);
      }else if(path != null && path.endsWith(".rrh")){
        // This replaces the header path the collection was created with.
        _rrhPath = path;
        _rrhFile = resourceFile;
      }
    }catch(IOException ioe) {
      // the canonical path could not be determined
    }
    
    return resourceFile;
  }

  
  /**
   * Creation of a new ResourceFile from an existing file. All lines will be compiled into
   * the central ResourceCollection object.
   * 
   * @param f
   * @return ResourceFile newly created ResourceFile
   */
  ResourceFile createResourceFile(File f) throws IDEError {
    Vector lines = new Vector();
    
    try {
      FileInputStream in = new FileInputStream( f );
      IDEFile.readSourceLines( this._ide, null, in, lines );
      in.close();
    } catch( IOException e ) {
      throw new IDEError(e);
    }

    // Clears this file's locale, or the whole collection for an .rrh, so the compile below starts
    // without stale entries.
    clearBundle(f);
    IDEResourceCompiler.compileResourceLines(_ide, this, f.getPath(), lines);
    
    ResourceFile resourceFile = new ResourceFile(_ide,new Vector(),f,this);
    // The new file starts with an empty line Vector that is filled from the compiled collection.
    getResourceLinesFromCollection(resourceFile);
    // The collection is cleared again once the lines are copied. For a header this empties every
    // locale, not just this file's.
    clearBundle(resourceFile);
    
    return resourceFile;
  }
  
  
  
  /**
   * Get all the ResourceLine objects for this ResourceFile.
   * 
   * @throws IDEError when a header file does not match this bundle's header path. 
   */
  void getResourceLinesFromCollection(ResourceFile rFile) throws IDEError {
    if(rFile == null) {
      return;
    }
    // Existing lines are discarded and rebuilt from the collection.
    rFile.getLines().clear();
    if(rFile.isHeader()) {
      Enumeration enu = _collection.enumerateIds();
      while(enu.hasMoreElements()) {
        String idString = (String)enu.nextElement();
        ResourceItem rItem = _collection.getResourceItem(idString);
        rFile.getLines().add(createResourceLine(rItem,rFile));
      }
      rFile.setPackage(_collection.getPackage());
      rFile.setOriginalLocaleResource(_collection.getOriginalLocale());
      rFile.setDNDTemplateString(_collection.getDNDTemplateString(),false);
      // Throws IDEError if the path differs from the bundle's header path, after the lines have
      // already been filled.
      setResourceHeader(rFile);
    }else {
      // Hashtable order, so the lines come out unsorted.
      Hashtable bundle = _collection.getBundle(rFile.getLocale());
      Enumeration enu = bundle.elements();
      ResourceItemDefinition rid = null;
      while(enu.hasMoreElements()) {
        rid = (ResourceItemDefinition)enu.nextElement();
        rFile.getLines().add(createResourceLine(rid,rFile));
      }
      
    }
    // Runs after every load, so the original-locale marking follows the header's current setting.
    updateOriginalLocale();
  }
  
  
  
  /**
   * Mark the rrc file matching the header's original locale as the
   * original locale resource of this bundle.
   */
  void updateOriginalLocale() {
    // The header must already be set, or this dereferences null.
    String nlr = getResourceHeader().getOriginalLocaleResource();
    ResourceFile rFile  = null;
    String abbr = "";
    Vector rrc = getResourceFiles();
    int size = rrc.size();
    boolean isOriginal = false;
    for(int i = 0; i < size; i++) {
      rFile = (ResourceFile)rrc.elementAt(i);
      abbr = ResourceEditorContents.getFriendlyAbbreviation(_ide,rFile);
      // A null or empty original locale name matches no file, so no original is set. If several
      // files match, the last one in sorted order wins.
      if(nlr != null && nlr.length() != 0 && nlr.equals(abbr)) {
        rFile.isOriginalLocaleResource(true);
        _originalLocaleFile = rFile;
        isOriginal = true;
        // Version hashes are recomputed only for the original-locale file.
        rFile.updateVersionHashes();
      }else {
        rFile.isOriginalLocaleResource(false);
      }
    }
    if(!isOriginal) {
      _originalLocaleFile = null;
    }
    return;
  }
  
  
  /**
   * Create a ResourceLine representing this ResourceItemDefinition.
   * 
   * @param rid
   * @return ResourceLine just read into a file
   */
  private ResourceLine createResourceLine(ResourceItemDefinition rid, ResourceFile rFile) {
    ResourceLine rLine = new ResourceLine(_ide,rFile);
    rLine.setKey(rid.getIdString(),false);
    // Locale lines carry a value and an error; header lines below carry an integer id and no
    // value.
    rLine.setValue(rid.getData(),false);
    rLine.setVersion(rid.getVersion());
    rLine.setError(rid.getError());
    rLine.setComment(rid.getComment(),false);
    rLine.setIDE(_ide);
    return rLine;
  }

  
  
  /**
   * Create a ResourceLine representing this ResourceItem.
   * 
   * @param ri
   * @return ResourceLine just read into a file
   */
  private ResourceLine createResourceLine(ResourceItem ri, ResourceFile rFile) {
    ResourceLine rLine = new ResourceLine(_ide,rFile);
    rLine.setKey(ri.getIdString(),false);
    rLine.setVersion(ri.getVersion());
    rLine.setComment(ri.getComment(),false);
    rLine.setId(ri.getIdInt());
    rLine.setIDE(_ide);
    return rLine;
  }

  
  /**
   * Get all the errors given in the ResourceCollection object being held.
   * @return a Vector of ResourceLines with the error flag set to true.
   */
  Vector getErrors(ResourceFile rFile) {
    if(_collection == null) {
      return null;
    }
    // rFile must not be null.
    Hashtable errs = _collection.getErrors(rFile.getLocale());
    if(errs == null) {
      return null;
    }
    Vector newErrs = new Vector();
    Enumeration enu = errs.keys();
    ResourceItemDefinition rid = null;
    while(enu.hasMoreElements()) {
      rid = (ResourceItemDefinition)errs.get(enu.nextElement());
      // Null entries are skipped.
      if(rid == null) {
        continue;
      }
      newErrs.add(createResourceLine(rid,rFile));
    }
    return newErrs;
  }

  
  /**
   * Remove the given ResourceFile from the values held in this bundle.
   * @param rFile
   */
  private void removeResourceFile(ResourceFile rFile) {
    if(rFile == null) {
      return;
    }
    Collection col = _rrcPaths2resourceFiles.values();
    // Removing through the values view removes the first entry mapping to rFile, its path key
    // included.
    col.remove(rFile);
  }
}
