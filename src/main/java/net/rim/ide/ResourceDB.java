package net.rim.ide;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.rim.sdk.rc.ResourceCollection;
import net.rim.sdk.rc.ResourceItemDB;

/**
 * <p>
 * Provides methods to load, update, and update resource files using an existing resource database and provides access
 * to the resource database.
 * </p>
 * <p>
 * This class extends ResourceFile.
 * </p>
 * 
 */
class ResourceDB extends ResourceFile {
  private IDE _ide;
  private ResourceCollection _collection;
  private ResourceStore _resourceStore;

  /**
   * Constructor
   */
  ResourceDB(IDE ide, Vector lines, File f) {
    super(ide, lines, f);
    _ide = ide;
    _resourceStore = new ResourceStore(this);
  }

  /**
   * Creates the resource collection for this file and clears the resource store.
   */
  void init() throws IOException {
    // Replaces any previous collection. The store is cleared, but its counters are not reset.
    _collection = new ResourceCollection(getFile().getCanonicalPath());
    _collection.setListErrors();
    _resourceStore.clear();
  }

  /**
   * Displays an error message with a stack trace.
   */
  void logError(Throwable t) {
    // Prints the stack trace to standard error and also passes the error to Util.logError.
    t.printStackTrace();
    Util.logError(t);
  }

  /**
   * Clears the resource database and marks it as changed.
   */
  void clearResourceDB() {
    _resourceStore.clear();
    // Marks the database as different from disk so that the next save writes the emptied database.
    setDifferentFromFileOnDisk(true);
  }

  /**
   * Gets the lines from the resource file as a Vector.
   * 
   * @return A vector of lines from the resource file.
   */
  public Vector getLines() {
    // A subclass field is still null while the superclass constructor runs. A call made during
    // construction therefore gets an empty Vector.
    if (_resourceStore == null)
      return new Vector();
    return _resourceStore.getLines();
  }

  /**
   * Saves the resource database.
   * @throws IDEError
   */
  void saveResourceDB() throws IDEError {
    GeneralProgress gp = new GeneralProgress() {
      public void run(Progress progress) throws IDEError {
        setProgress(progress);
        save(false);
        done();
      }
    };
    try {
      // Passes false for cancel, while loadResourceDB passes true through the one-argument
      // startProgress.
      gp.startProgress(_ide.getResource("ResourceDBSavingMsg"), false);
    } catch (Throwable t) {
      logError(t);
    }
  }

  /**
   * Generates a resource file corresponding to the given locale, that is consistent with the original locale.
   * @param rFile
   * @param origFile
   * @return true if the file was updated
   */
  boolean generateResourceFile(ResourceFile rFile, ResourceFile origFile) {
    // Ignore for original resources
    if (rFile.isOriginalLocaleResource())
      return false;

    // Clear the vector
    rFile.getLines().clear();

    // Update the resource file
    boolean changed = updateResourceFile(rFile, origFile, true);

    // Update fields
    if (changed) {
      // The lines were cleared above either way. If nothing matched, rFile is left empty and is
      // not flagged as changed.
      rFile.setDifferentFromFileOnDisk(true);
      rFile.setChanged(true);
    }

    return changed;
  }

  /**
   * Updates each ResourceLine in the given resourceFile using attributes (such as Version) in the corresponding entry
   * in the originalResourceFile.
   * @param rFile
   * @param origFile
   */
  private void updateHashValues(ResourceFile rFile, ResourceFile origFile) {

    if (rFile == null || origFile == null)
      return;

    // Iterate through each line in the original file.
    Vector oLines = origFile.getLines();
    int count = oLines.size();
    for (int i = 0; i < count; i++) {

      // Get the original line
      ResourceLine oLine = (ResourceLine)oLines.elementAt(i);
      // Original lines with an empty value are skipped, so their matching resource lines keep
      // their version.
      if (oLine.getValue().toString().length() == 0)
        continue;

      ResourceLine rLine = updateVersionResourceLine(rFile, oLine);
      if (rLine == null)
        continue;

      // Ignore if there is a single value that is empty
      if (rLine.hasSingleValue() && rLine.getValue().toString().length() == 0)
        continue;

      // If the ResourceLine is new, add it to the resource file, or replace the existing line.
      rFile.getLines().remove(rLine);
      rFile.getLines().add(rLine);
    }
  }

  /**
   * Checks the version of the entry in rFile for the matching key in oLine. If the versions are different, removes the
   * entry from rFile and updates the file Progress with the error message.
   * @param gp
   * @param rFile
   * @param origFile
   */
  private void validateHashValues(GeneralProgress gp, ResourceFile rFile, ResourceFile origFile) {

    if (rFile == null || origFile == null)
      return;

    // Iterate through each line in the original file.
    Vector oLines = origFile.getLines();
    Vector lines = rFile.getAllLines();
    int count = oLines.size();
    for (int i = 0; i < count; i++) {

      // Get the original line
      ResourceLine oLine = (ResourceLine)oLines.elementAt(i);
      if (oLine.getValue().toString().length() == 0)
        continue;

      validateVersionResourceLine(gp, rFile, oLine, lines);
    }
  }

  /**
   * Given a line in the original file, removes the corresponding resource file entry if its Version value differs and
   * reports the line.
   * @param gp
   * @param rFile
   * @param oLine
   * @param lines
   */
  private void validateVersionResourceLine(GeneralProgress gp, ResourceFile rFile, ResourceLine oLine, Vector lines) {
    // Get the matching line
    ResourceLine rLine = rFile.getLine(oLine);
    if (rLine == null)
      return;

    // Compare the versions
    if (rLine.getVersion() != oLine.getVersion()) {
      // Log a message with the bad line.
      String path = rFile.getFilePath();
      // lines holds escaped source text, so the lookup is by text. If the text is not found, the
      // entry is neither removed nor reported.
      int index = lines.indexOf(rLine.getEscapedSourceLine());
      if (index == -1) // line not found
        return;
      // The stored index is zero-based; the message shows a one-based line number, e.g. index 4 is
      // reported as line 5.
      index++; // line number = index + 1
      // Removing from rFile is safe here because the caller iterates origFile's lines, not
      // rFile's.
      rFile.getLines().remove(rLine); // delete entry
      gp.addMessage(Util.subst(_ide.getResource("RdbContentsCantLoadBadVersionError"), path, index + "", rLine
          .getEscapedSourceLine()));
    }
  }

  /**
   * Given a line in the original file, updates the Version value of the corresponding resource file entry.
   * @param rFile
   * @param oLine
   * @return ResourceLine, the updated line, or null if there is no matching line
   */
  private ResourceLine updateVersionResourceLine(ResourceFile rFile, ResourceLine oLine) {
    // Get the matching line
    ResourceLine rLine = rFile.getLine(oLine);
    if (rLine != null)
      rLine.setVersion(oLine.getVersion());
    return rLine;
  }

  /**
   * Updates the resource file keeping the entries that were in the file originally.
   * @param rFile
   * @param origFile
   * @return true if the file was updated
   */
  boolean updateResourceFile(ResourceFile rFile, ResourceFile origFile) {
    return updateResourceFile(rFile, origFile, false);
  }

  /**
   * Updates the rFile's entries with those in origFile.
   * @param rFile
   * @param origFile
   * @param deleteAll - true if the entries in rFile should be replaced.
   * @return true if rFile has changed.
   */
  boolean updateResourceFile(ResourceFile rFile, ResourceFile origFile, boolean deleteAll) {

    if (rFile == null || origFile == null)
      return false;

    Hashtable updates = new Hashtable();

    // Update the hashs for each entry in the resource file that
    // is also in the original file to contain the correct VERSION
    // value, as this value is different potentially for old locale
    // files, and remove any old VERSION values for that key in the
    // resource file.
    updateHashValues(rFile, origFile);

    // Obtain all lines from the resource file
    rFile.getLines();

    // Lines were added or deleted from the resource file
    boolean hasChanged = false;

    // Iterate through each line in the original file.
    int i = 0;
    int size = 0;
    Vector oLines = origFile.getLines();
    // Nothing is removed or added while this loop runs. Changes are collected in updates and
    // applied after the loop, so the index into oLines stays valid.
    for (i = 0, size = oLines.size(); i < size; i++) {

      // Get the original line
      ResourceLine oLine = (ResourceLine)oLines.elementAt(i);

      // Update the version of the line even if the value is empty. Deleting lines at this point
      // will throw this index off.
      ResourceLine rLine = updateVersionResourceLine(rFile, oLine);

      // Get the updated line
      ResourceLine newLine = updateResourceLine(rLine);
      if (newLine == null)
        continue;

      // Ignore empty values.
      if (newLine.getValue().toString().length() == 0)
        continue;

      // Save the line.
      updates.put(rLine, newLine);
    }

    // Update the file with the new lines.
    Enumeration enu = updates.keys();

    // Only delete the resource file entries if the entries is going to be
    // replaced in order to avoid accidentally adding a bad entry to the
    // resource file be deleting all the entries.
    if (deleteAll && enu.hasMoreElements())
      rFile.getLines().clear();

    // Add the new lines.
    while (enu.hasMoreElements()) {
      ResourceLine origLine = (ResourceLine)enu.nextElement();
      ResourceLine newLine = (ResourceLine)updates.get(origLine);

      // Remove the old line and add the new if the resource file's entries are
      // not being replaced.
      if (!deleteAll)
        rFile.getLines().remove(origLine);

      // Ignore empty values.
      if (newLine.hasSingleValue() && newLine.getSingleValue().length() == 0)
        continue;

      // Add the line.
      rFile.getLines().add(newLine);
      hasChanged = true;
    }

    // If the file has changed, mark it so.
    if (hasChanged) {
      rFile.setDifferentFromFileOnDisk(true);
      rFile.setChanged(true);
    }
    return hasChanged;
  }

  /**
   * Given a ResourceLine, gets a line from the db, if it exists, with the same key, and versions and updates the source
   * line of the first line
   * @param rLine
   * @return A ResourceLine with the updated source, or null
   */
  ResourceLine updateResourceLine(ResourceLine rLine) {
    if (rLine == null)
      return null;
    // The line is wrapped in an RdbLine so that the lookup uses the same bundle string and
    // toString() key as the store.
    RdbLine newLine = new RdbLine(_ide, this, rLine);
    // see if the line is in the db and get it.
    Vector matchedLines = _resourceStore.containsLine(newLine);
    int size = matchedLines.size();
    if (size < 1)
      return null;

    // get a line from the db
    RdbLine rdbLine = null;
    if (size == 1) {
      // just get the first line
      rdbLine = (RdbLine)matchedLines.elementAt(0);
    } else // Multiple possible entries. Choosing first.
    if (_ide.inBatchMode()) {
      Util.sayln("*** Warning. Multiple possible entries. Taking first.");
      rdbLine = (RdbLine)matchedLines.elementAt(0);
    } else {
      // have user choose though
      rdbLine = askForChoice(matchedLines);
    }

    // If the values are the same then don't return any line
    if (rdbLine.getValue().equals(newLine.getValue()))
      return null;

    // copyLine changes rLine in place and returns it, so the caller gets back the same object it
    // passed in.
    return copyLine(rdbLine, rLine);
  }

  /**
   * Updates the source line of a ResourceLine. The source line will be updated to contain the information of the db
   * Line
   * @param source -
   *            The db Line.
   * @param dest -
   *            The ResourceLine.
   * @return A ResourceLine with the updated source, or null
   */
  ResourceLine copyLine(RdbLine source, ResourceLine dest) {
    if (source == null || dest == null)
      return null;
    // An empty database value never overwrites the resource line.
    if ("".equals(source.getValue().toString()))
      return null;

    boolean checkEscape = true;
    // change the value of the source line
    dest.setValue(source.getValue());
    dest.setComment(source.getComment(true), checkEscape);
    dest.setVersion(source.getVersion());
    return dest;
  }

  /**
   * Prompts the user with possible db values for the resouce key.
   * @param lines -
   *            Vector of RdbLines
   * @return The selected Rdb line, or null
   */
  RdbLine askForChoice(Vector lines) {
    // getChosenLine is null unless the user confirmed a selection.
    ResourceChooser rc = new ResourceChooser(this, lines);
    rc.show();
    return rc.getChosenLine();
  }

  /**
   * Instructions dialog
   */
  static class ResourceChooser extends OptionsPanel {
    JList _list;
    JScrollPane _listScrollPane;
    RdbLine _rdbLine;
    Hashtable _str2line;

    /**
     * Builds the dialog listing the values of the given lines.
     * @param resourceDB
     * @param list
     */
    ResourceChooser(ResourceDB resourceDB, Vector list) {
      JLabel instruct = new JLabel(resourceDB._ide.getResource("ResourceDBChooseTxt"));
      _str2line = new Hashtable();

      // iterate through list and create a list for display
      Vector strList = new Vector();
      for (int i = 0, size = list.size(); i < size; i++) {
        RdbLine rdbLine = (RdbLine)list.elementAt(i);
        String val = rdbLine.getValue().toString();
        // Keyed by value text. If two candidates share a value, only the last one is reachable
        // from the list.
        _str2line.put(val, rdbLine);
        strList.add(val);
      }
      _list = new JList(strList);
      _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Shows every candidate without scrolling, within the scroll pane's size limits.
      _list.setVisibleRowCount(list.size());
      _listScrollPane = new JScrollPane(_list);
      _listScrollPane.setMinimumSize(new Dimension(20, 100));
      _listScrollPane.setMaximumSize(new Dimension(500, 200));
      _listScrollPane.setPreferredSize(new Dimension(450, 100));
      JComponent[] comp = { instruct, _listScrollPane };
      JComponent[][] contents = { comp };
      boolean[] addFiller = { true };
      String[] titles = { "ResourceDB" };
      create(resourceDB._ide, "ResourceDBName", resourceDB._ide.getResource("ResourceDBDialogTitle"),
          "GeneralPropertiesPanel", titles, contents, addFiller);
    }

    /**
     * Saves the line selected in the list.
     */
    public void ok() {
      String txt = (String)_list.getSelectedValue();
      // With nothing selected, _rdbLine keeps its previous value, and the dialog closes anyway.
      if (txt != null)
        _rdbLine = (RdbLine)_str2line.get(txt);
      // then exit
      cancel();
    }

    RdbLine getChosenLine() {
      return _rdbLine;
    }
  }

  /**
   * Loads the Resources into Memory.
   */
  void loadResourceDB() {

    // Get the resource set of the current project
    Hashtable rs = _ide.getCurrentProjectResourceSet();
    if (rs == null)
      return;
    // Copied into a final Vector so that the anonymous GeneralProgress can read it.
    final Vector rrhList = new Vector(rs.keySet());
    final int size = rrhList.size();

    // Iterate through each resource header
    GeneralProgress gp = new GeneralProgress() {
      public void run(Progress progress) throws IDEError {
        setProgress(progress);

        setTotal(size);
        _resourceStore.clearCounters();
        clearMessages();
        // doStop is checked before each bundle, so a cancel takes effect between bundles, not in
        // the middle of one.
        for (int i = 0; !doStop() && i < size; i++) {

          try {
            // Set before the bundle is processed, so the meter shows the number of bundles already
            // finished.
            setNumCompleted(i);

            String rrhPath = (String)rrhList.elementAt(i);

            Vector rrc = new Vector();

            IDEResourceBundle rb = _ide.getResourceBundle(rrhPath);
            ResourceFile rrhFile = _ide.getResourceFiles(rb, rrc);

            // No resources for this bundle. Continue as some bundles
            // have no resources but will still
            // be listed in this resource set.
            if (rrhFile == null)
              continue;

            // Load the file and check errors.
            loadResourceFiles(this, rrc, rb.getOriginalResource());

          }
          // Catch Exception for each bundle so that if there is a problem with
          // one, the others will still be loaded.
          catch (Throwable t) {
            // A failure in one bundle is logged and the loop continues with the next.
            logError(t);
          }
        }
        done();
      }
    };

    try {
      gp.startProgress(_ide.getResource("ResourceDBLoadingMsg"));

    }
    // Not expecting to catch anything as the exceptions are caught and logged above.
    catch (Throwable t) {
      logError(t);
    } finally {
      // Runs even when startProgress throws, so the database is flagged as changed after any load
      // attempt.
      setDifferentFromFileOnDisk(true);
    }
  }

  /**
   * Loads the resource files in the rrc List.
   * @param rrc
   */
  private void loadResourceFiles(GeneralProgress gp, Vector rrc, ResourceFile origFile) {

    // Exit if there are no files.
    if (rrc == null || rrc.size() < 1)
      return;

    // Iterate through each resource file and update the hash based on Version
    for (int i = 0, size = rrc.size(); i < size; i++) {
      ResourceFile rFile = (ResourceFile)rrc.elementAt(i);

      // don't do anything for the original file
      if (rFile.isOriginalLocaleResource())
        continue;

      // Reload the file if it is stale.
      if (rFile.checkIfStale()) {
        // The stale check runs before the origFile check, so a stale file is reloaded even if
        // loading then stops.
        gp.addMessage(Util.subst(_ide.getResource("RdbContentsReloading"), rFile.getFileName()));
        rFile.reloadSourceLines();
      }

      // Exit if there is no resource for this locale.
      if (origFile == null) {
        // Reports the header path rather than the .rrc path: "x_fr.rrc" loses its last 4
        // characters and becomes "x_fr.rrh".
        String path = rFile.getFilePath();
        if (path.endsWith(".rrc")) {
          path = path.substring(0, path.length() - 4);
          path += ".rrh";
        }
        Util.errorTone();
        System.err.println(Util.subst(_ide.getResource("RdbContentsCantLoadNoLocaleError"), path));
        gp.addMessage(Util.subst(_ide.getResource("RdbContentsCantLoadNoLocaleError"), path));
        // Returns on the first non-original file when there is no original resource, so the
        // remaining files of this bundle are not loaded.
        return;
      }

      // The following update the hashs for each ResourceLine to contain the correct VERSION
      // values
      updateHashValues(rFile, origFile);
      validateHashValues(gp, rFile, origFile);

      // Load the file
      loadResourceFile(gp, rFile);
    }
  }

  private boolean loadResourceFile(GeneralProgress gp, ResourceFile rFile) {
    Vector lines = rFile.getLines();
    int size = lines.size();
    boolean fileAdded = false;
    // All lines are loaded; the result is true if any one line was added or updated.
    for (int i = 0; i < size; i++) {
      boolean added = loadResourceLine(gp, rFile, (ResourceLine)lines.elementAt(i));
      if (added)
        fileAdded = true;
    }
    return fileAdded;
  }

  /**
   * @param rFile
   * @param rLine
   * @return true if the line was added or updated.
   */
  private boolean loadResourceLine(GeneralProgress gp, ResourceFile rFile, ResourceLine rLine) {

    Locale locale = null;
    String bundleName = null;

    // Empty values are not stored and not counted in any counter.
    if (rLine.getValue().toString().length() == 0)
      return false;

    RdbLine rdbLine = new RdbLine(_ide, this, rLine);
    return _resourceStore.add(gp, rdbLine);
  }

  /**
   * Reads the source lines of the underlying file.
   * @param in
   * @param v
   */
  void readSourceLines(FileInputStream in, Vector v) throws IDEError {
    IDEFile.readSourceLines(_ide, this, in, v);
    sourceLinesRead(v);
  }

  /**
   * Gets the escaped source lines of all lines in the resource database.
   */
  Vector getAllLines() {
    Vector v = new Vector();
    Vector lines = _resourceStore.getLines();
    int size = lines.size();
    for (int i = 0; i < size; i++) {
      // Every stored line is an RdbLine, because the only adds are RdbLines.
      v.add(((RdbLine)lines.elementAt(i)).getEscapedSourceLine());
    }
    return v;
  }

  /**
   * @return The collection containing the resource database values.
   */
  ResourceCollection getResourceCollection() {
    return _collection;
  }

  /**
   * Updates the list of lines after the resource collection is loaded.
   * @throws IDEError
   */
  void getResourceLinesFromCollection() throws IDEError {
    // Counters are reset, but no GeneralProgress is passed, so replacements are counted without
    // being reported.
    _resourceStore.clearCounters();
    Vector dbLines = _collection.getDBLines();
    for (int i = 0, count = dbLines.size(); i < count; i++) {
      ResourceItemDB rItem = (ResourceItemDB)dbLines.elementAt(i);
      _resourceStore.add(createRdbLine(rItem, this));
    }
  }

  /**
   * @return false Rdb file's are not HEADER files.
   */
  boolean isHeader() {
    return false;
  }

  /**
   * Creates a line from a line provided by the resource collection.
   * @param rdb
   * @param db
   * @return A ResourceLine
   */
  private RdbLine createRdbLine(ResourceItemDB rdb, ResourceDB db) {
    RdbLine rLine = new RdbLine(_ide, db);
    rLine.setKey(rdb.getIdString(), false);
    rLine.setValue(rdb.getData(), false);
    rLine.setVersion(rdb.getVersion());
    rLine.setError(rdb.getError());
    rLine.setComment(rdb.getComment(), false);
    rLine.setLocale(rdb.getLocale());
    rLine.setBundle(rdb.getBundle());
    rLine.setIDE(_ide);
    // Called last so that the cached line reflects all of the fields set above.
    rLine.updateCachedLine();
    return rLine;
  }

  int getAdded() {
    return _resourceStore.getAdded();
  }

  int getNotAdded() {
    return _resourceStore.getNotAdded();
  }

  int getUpdated() {
    return _resourceStore.getUpdated();
  }

  /**
   * ResourceStore is a Hashtable that provides methods to add to and lookup lines to the resource database.
   */
  static class ResourceStore extends Hashtable {
    /**
     * Totals since the last clearCounters: new lines, lines with an unchanged value, and lines
     * whose value was replaced.
     */
    private int _added;
    private int _notAdded;
    private int _updated;
    private final ResourceDB resourceDB;

    /**
     * Constructor
     * @param resourceDB
     */
    ResourceStore(ResourceDB resourceDB) {
      this.resourceDB = resourceDB;
      _added = 0;
      _notAdded = 0;
      _updated = 0;
    }

    /**
     * @param rdbLine -
     *            The RdbLine to add to the hashtable.
     * @return The same as putting it in to a Hashtable.
     */
    public boolean add(RdbLine rdbLine) {
      return add(null, rdbLine);
    }

    /**
     * Adds a line to the store.
     * @param gp
     * @param rdbLine -
     *            The RdbLine to add to the hashtable.
     * @return True if the line was added or updated.
     */
    public boolean add(GeneralProgress gp, RdbLine rdbLine) {

      // The store is two-level: bundle string to a table keyed by the line's toString(), so a line
      // replaces any earlier line that has the same bundle and the same string form.
      Hashtable ht = getHashtable(rdbLine);
      if (ht == null) {
        // new locale
        String loc = rdbLine.getBundleString();
        ht = new Hashtable();
        put(loc, ht);
      }

      // put always stores the new line, even when the previous value was equal. Only the counters
      // and the return value tell the cases apart.
      Object prev = ht.put(rdbLine.toString(), rdbLine);
      // log update of translated lines
      if (prev != null) {
        RdbLine prevLine = (RdbLine)prev;
        if (!prevLine.getValue().equals(rdbLine.getValue())) {
          _updated++;
          if (gp != null) {
            String msg = getMsg("RdbContentsReplace", prevLine + ":" + prevLine.getValue(), rdbLine + ":"
                + rdbLine.getValue());
            gp.addMessage(msg);
          }
          return true;
        }

      }
      // Counting rule: no previous entry adds to _added, a different value adds to _updated, and
      // an equal value adds to _notAdded. The result is true only for the first two.
      if (prev == null)
        _added++;
      else
        _notAdded++;
      return prev == null;
    }

    /**
     * Gets a localized messages with one substitution.
     * @param res
     * @param add
     * @return A substituted message.
     */
    String getMsg(String res, String add) {
      return Util.subst(resourceDB._ide.getResource(res), add);
    }

    /**
     * Gets a localized messages with two substitutions.
     * @param res
     * @param add
     * @return A substituted message.
     */
    String getMsg(String res, String add, String add1) {
      return Util.subst(resourceDB._ide.getResource(res), add, add1);
    }

    /**
     * Gets the Hashtable for the locale of the RdbLine.
     * @param rdbLine
     * @return
     */
    private Hashtable getHashtable(RdbLine rdbLine) {
      String loc = rdbLine.getBundleString();
      Hashtable ht = (Hashtable)get(loc);
      return ht;
    }

    /**
     * Gets the number of lines added to the DB.
     * @return
     */
    int getAdded() {
      return _added;
    }

    /**
     * Gets lines that could not be added because they were already (exactly) in the DB.
     * @return
     */
    int getNotAdded() {
      return _notAdded;
    }

    /**
     * Gets the number of lines from previous versions replaced by more recent versions with the same key.
     * @return
     */
    int getUpdated() {
      return _updated;
    }

    /**
     * Sets counters for added, not added, and updated lines to 0.
     */
    void clearCounters() {
      _added = 0;
      _notAdded = 0;
      _updated = 0;
    }

    /**
     * Gets the lines stored in the resource database.
     * @return A Vector of ResourceLines
     */
    Vector getLines() {

      // Builds a new Vector on every call, so changing it does not change the store.
      Vector allLines = new Vector();
      Enumeration enu = elements();
      while (enu.hasMoreElements()) {
        Hashtable ht = (Hashtable)enu.nextElement();
        allLines.addAll(ht.values());
      }
      return allLines;
    }

    /**
     * Finds and returns lines in the database with the key and version matching the given line.
     * @param rdbLine
     * @return Vector of RdbLines equal to the ones found, or empty Vector on error
     */
    Vector containsLine(RdbLine rdbLine) {

      Vector matches = new Vector();
      Hashtable ht = getHashtable(rdbLine);
      if (ht == null)
        return matches;

      // A key maps to one entry per bundle table, so the result holds zero or one line.
      if (ht.containsKey(rdbLine.toString())) {
        matches.add(ht.get(rdbLine.toString()));
      }
      return matches;
    }

    /**
     * @param one -
     *            a ResourceLine
     * @param two -
     *            a ResourceLine
     * @return true if they are equal
     */
    private boolean simpleCompare(RdbLine one, RdbLine two) {
      // Compares key, version string and value. All three must be equal.
      if (!one.getKey().equals(two.getKey()))
        return false;
      if (!one.getVersionString().equals(two.getVersionString()))
        return false;
      if (!one.getValue().equals(two.getValue()))
        return false;
      return true;
    }
  }

  /**
   * GeneralProgress implements ProgressRunnable and provides methods for file operations with a progress dialog.
   */
  class GeneralProgress implements ProgressRunnable, Runnable {
    /**
     * -1 until setTotal is called. _messages is set only in interactive mode, so addMessage falls
     * back to Util.sayln otherwise.
     */
    int _total = -1;
    int _done;
    boolean _cancel;
    Progress _progress;
    OutputMessages _messages;

    /**
     * Constructs and starts the progress meter with the given message.
     * @param msg
     * @throws IDEError
     */
    public void startProgress(String msg) throws IDEError {
      startProgress(msg, true);
    }

    /**
     * Constructs and starts the progress meter with the given message.
     * @param msg
     * @param cancel
     * @throws IDEError
     */
    public void startProgress(String msg, boolean cancel) throws IDEError {
      // In batch mode the work is queued on the Swing event thread, and this method returns before
      // it runs. _messages stays null, so messages go to Util.sayln, and no Progress is given, so
      // the meter calls are skipped.
      if (_ide.inBatchMode()) {
        SwingUtilities.invokeLater(this);
      } else {
        _messages = _ide.getBuildMessages();
        _ide.setOutputIndex(0);
        new Progress(_ide, msg, this, cancel).run();
      }
    }

    /**
     * Displays the message.
     * @param msg
     */
    void addMessage(String msg) {
      if (msg == null)
        return;
      if (_messages != null)
        _messages.addLine(msg);
      else
        Util.sayln(msg);
    }

    /**
     * Clears any messages displayed.
     */
    void clearMessages() {
      if (_messages != null)
        _messages.clearOutput();
    }

    /**
     * Runs the progress.
     * @param progress -
     *            The progress.
     * @throws IDEError
     */
    public void run(Progress progress) throws IDEError {
      _progress = progress;
    }

    /**
     * Sets the progress.
     * @param progress -
     *            The progress.
     */
    public void setProgress(Progress progress) {
      _progress = progress;
    }

    /**
     * Runs the progress without an outer argument.
     */
    public void run() {
      try {
        // Passing null is what batch mode relies on. setProgress(null) leaves _progress null, so
        // updateProgress and done skip the meter.
        run(null);
      } catch (Throwable t) {
        logError(t);
      }
    }

    /**
     * Stops the progress.
     */
    public void stop() {
      // Setting _cancel only stops loops that poll doStop. The bundle being processed still
      // finishes.
      _cancel = true;
      done();
    }

    /**
     * Returns false by default.
     * @return true if the operation should stop
     */
    public boolean doStop() {
      return _cancel;
    }

    /**
     * Sets the total for the progress meter.
     */
    public void setTotal(int total) {
      _total = total;
    }

    /**
     * Sets the number completed in the progress meter.
     */
    public void setNumCompleted(int done) {
      _done = done;
      updateProgress();
    }

    /**
     * Updates the progress.
     */
    public void updateProgress() {
      if (_progress != null)
        _progress.setProgress(_done, _total);
    }

    /**
     * Indicates that progress is done and displays outstanding messages..
     */
    public void done() {
      // Error messages are parsed before the meter is closed, so they are shown with the finished
      // run.
      parseErrors();
      if (_progress != null)
        _progress.done();
    }

    /**
     * Parses and reports errors.
     */
    public void parseErrors() {
      if (_messages != null)
        _messages.parseErrorMessages();
    }
  }
}
