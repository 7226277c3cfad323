package net.rim.ide;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

class IDE implements VMConst {

  // Components
  Bookmarks       _bookmarks       = new Bookmarks(this); // bookmarks
  WindowManager   _windowManager   = new WindowManager(this); // window manager
  Debugger        _debugger        = new Debugger(this); // the debugger
  private Menu           _menu;
  private FindReplace    _findReplace; // search for text
  private boolean        _dumpCoverage;
  private IDEProperties  _properties;

  // #################### Search ##############################

  // Search forward through the current window
  private boolean searchForward() {
    // A direction of 1 searches forward.
    return searchNoWrap(1);
  }

  // Search backward through the current window
  private boolean searchBackward() {
    // A direction of -1 searches backward.
    return searchNoWrap(-1);
  }

  // Return true if find in files is currently running
  boolean isFindInFilesSearching() {
    return _findReplace.isSearching();
  }

  // Find in a project
  void findInProject(String project) throws IDEError{
    setSearchString();
    findInFiles(_findReplace.findInProjectDialog(project));
  }

  // Find in a folder
  void findInFolders(String folder) throws IDEError{
    setSearchString();
    findInFiles(_findReplace.findInFolderDialog(folder));
  }

  // Find in a single file
  void findInFile(String folder, String name) throws IDEError{
    setSearchString();
    findInFiles(_findReplace.findInFileDialog(folder, name));
  }

  // Find in the entire workspace
  void findInWorkspace() throws IDEError{
    setSearchString();
    findInFiles(_findReplace.findInProjectDialog(""));
  }

  
  // #################### The Edit Menu ###################################

  // Return true if edit next message should be enabled
  boolean enableMenuEditNextMessage() {
    // Output messages take priority over build messages when both are active.
    if(getOutputMessages().getHaveActiveOutput())
      return true;
    return getBuildMessages().getHaveActiveOutput();
  }

  // Edit the next message if there is one
  void menuEditNextMessage() throws IDEError {
    // Uses the same priority as the enable check: output messages first, then build messages.
    if(getOutputMessages().getHaveActiveOutput())
      getOutputMessages().editNextMessage();
    else
      getBuildMessages().editNextMessage();
  }

  // Return true if edit previous message should be enabled
  boolean enableMenuEditPreviousMessage() {
    // Previous is enabled under exactly the same conditions as next.
    return enableMenuEditNextMessage();
  }

  // Edit the previous message if there is one
  void menuEditPreviousMessage() throws IDEError {
    // Same priority as menuEditNextMessage.
    if(getOutputMessages().getHaveActiveOutput())
      getOutputMessages().editPreviousMessage();
    else
      getBuildMessages().editPreviousMessage();
  }

  // Return true if toggle view should be enabled
  boolean enableMenuEditToggleView() {
    // If there is no active window we can't enable
    if(_windowManager.getActiveContents() == null)
      return false;

    // If the active window is source contents then enable if there is a file
    if(_windowManager.getActiveContents() instanceof SourceContents)
      return ((SourceContents) _windowManager.getActiveContents()).getFile() != null;

    // If the active window is a workspace file tree, it is enabled if there
    // is a workspace
    if(_windowManager.getActiveContents() instanceof WorkspaceContents)
      return isWorkspaceOpen();

    // otherwise the active window is a window set to a filesource
    return _windowManager.getTopMostSource() != null;
  }

  // Toggle the view in the given window from workspace
  // to source or vice versa
  void menuEditToggleView() throws IDEError {
    // If the active window is the workspace files contents, then call toggleView
    // on it
    if(_windowManager.getActiveContents() instanceof WorkspaceContents){
      WorkspaceContents wrk = getWorkspace();
      WindowContents selected = wrk.getSelectedContents();
      if(selected instanceof WorkspaceFilesContents)
        ((WorkspaceFilesContents) selected).toggleView();
      else if(selected instanceof WorkspacePackagesContents)
        ((WorkspacePackagesContents) selected).doubleClick();
      // Returns so a workspace window never falls through to the source handling below.
      return;
    }

    // If the active window is a sourcecontents, then show it in the
    // workspace
    if(_windowManager.getActiveContents() instanceof SourceContents){
      // The topmost source window is shown in the workspace, together with its current line.
      SourceContents source = _windowManager.getTopMostSource();
      showInWorkspace(WorkspaceContents.getFilesContents(), source.getSource(), source.getCurrentLine(),true);
    }else
      // otherwise show the topmost window
      _windowManager.activateWindow(_windowManager.getTopMostSource());
  }

  // Show the options dialog
  void menuEditOptions() throws IDEError {
    new OptionsDialog(this).show();
  }

  // Activate the first source window
  void activateTopMostSource() {
    _windowManager.activateWindow(_windowManager.getTopMostSource());
  }

  // Bookmark the current location
  void bookmarkCurrentLocation(){
    _bookmarks.bookmarkCurrentLocation();
  }

  // Toggle the bookmark at the current location
  void menuEditToggleBookmark() throws IDEError{
    _bookmarks.toggleBookmark();
  }

  // Return true if there is a bookmark to delete
  boolean canDeleteBookmark(){
    return _bookmarks.canDeleteBookmark();
  }

  // Return true if toggle bookmark should be enabled
  boolean enableMenuEditToggleBookmark() {
    return _bookmarks.canToggleBookmark();
  }

  // Show the dropdown combo of all bookmarks
  void menuEditBookmarks() throws IDEError{
    _bookmarks.showDropDownCombo();
  }

  // Return true if edit next bookmark should be enabled
  boolean enableMenuEditNextBookmark() {
    return _bookmarks.hasNext();
  }

  // Go to the next bookmark if there is one
  void menuEditNextBookmark() throws IDEError{
    _bookmarks.next();
  }
  
  // Return true if return to last bookmark should be enabled
  boolean enableMenuEditReturnToLastLocation() {
    return _bookmarks.haveLastLocation();
  }

  // Return to last location, if there is one
  void menuEditReturnToLastLocation() throws IDEError{
    if(_bookmarks.haveLastLocation())
      _bookmarks.gotoLastLocation();
  }

  // Enable edit find (search in current file)
  boolean enableMenuEditFind(){
    return _windowManager.getActiveContents() != null;
  }

  // Search in the current file
  void menuEditFind() throws IDEError{

    // Called before getActiveContents, which is used below without a null check.
    _windowManager.needActive();

    // Set the current selection as the search item
    String str = _windowManager.getActiveContents().getHilite();
    if(str != null)
      _findReplace.setSearchStringNotMeta(str);

    // Show the dialog
    while(true){
      FindReplace.Dialog dlg = _findReplace.getFindDialog();
      if(!dlg.doModal())
        return;
      try{
        _findReplace.getSearchPattern();
      }catch(IDEError e){
        error(e);
        continue;
      }
      break;
    }
    
    // Do the search
    search(1, true, true);
  }


  // Enable edit goto (go to specified line number)
  boolean enableMenuEditGoto(){
    return _windowManager.getActiveContents() instanceof EditorContents;
  }

  // Go to a specified  line number in the active window
  void menuEditGoto() throws IDEError{

    // Called before getActiveContents is read.
    _windowManager.needActive();

    // If the current contents does not support lines, do nothing
    WindowContents activeContents = _windowManager.getActiveContents();
    if(!(activeContents instanceof EditorContents))
      return;
    EditorContents editorContents = (EditorContents) activeContents;

    // Get the current line number
    int currentLine = editorContents.getCurrentLine();

    // Ask which line
    String line = ask("QuestionGotoLine", Integer.toString(currentLine + 1));
    if(line == null)
      return;

    // Parse the line
    int lineNumber;
    try{
      lineNumber = Integer.parseInt(line);
    }catch(Throwable th){
      throwError("ErrorBadLineNumber", line);
      // throwError always throws, but the compiler cannot know that, so this return is needed for
      // lineNumber to be definitely assigned below.
      return; // never reached
    }

    // Range check it
    if( lineNumber< 1)
      throwError("ErrorBadLineNumber", line );

    // Move to the line (internally 0 based)
    ((EditorContents) activeContents).moveToLine(lineNumber - 1);

    // Redraw and grab focus
    activeContents.redraw();
    activeContents.grabFocus();
  }


  // Move the active editor contents to the specified line (1 based)
  void moveToLine(int line) throws IDEError {
    // The line given here is 1 based and is converted to 0 based before moving.
    _windowManager.needActive();
    // If the current contents does not support lines, do nothing
    WindowContents activeContents = _windowManager.getActiveContents();
    if(!(activeContents instanceof EditorContents))
      return;
    ((EditorContents) activeContents).moveToLine(line - 1);
  }
  
  // Enable edit next (move cursor to next occurrance of search string)
  boolean enableMenuEditNext(){
    return _windowManager.getActiveContents() != null;
  }

  // Search forward through the current window
  void menuEditNext() throws IDEError{
    _windowManager.needActive();
    // The arguments are the direction, whether to report failure and whether to allow wrapping, as
    // in the replace listener's doSearch.
    search(1, true, true);
  }

  // Enable edit previous  (move cursor to previous occurrance)
  boolean enableMenuEditPrevious(){
    return _windowManager.getActiveContents() != null;
  }

  // Search backward through the current window
  void menuEditPrevious() throws IDEError{
    _windowManager.needActive();
    search(-1, true, true);
  }

  // Set the search string in the find and replace component from the current selection
  void setSearchString(){
    if(_windowManager.getActiveContents() != null){
      String str = _windowManager.getActiveContents().getHilite();
      if(str != null)
        _findReplace.setSearchStringNotMeta(str);
    }
  }

  // Set the search string in the find and replace component,
  // indicating that the string contains no meta characters
  void setSearchStringNoMeta(String str){
    _findReplace.setSearchStringNotMeta(str);
  }

 // Set the search string in the find and replace component,
  // indicating that the string contains meta characters
  void setSearchStringMeta(String str){
    _findReplace.setSearchStringMeta(str);
  }

  // Show the find in files dialog
  void menuEditFindInFiles() throws IDEError{
    setSearchString();
    findInFiles(_findReplace.findInFilesDialog());
  }

  // Run the find-in-files search
  void findInFiles(FindReplace.FindInFilesDialog fif) throws IDEError{
    // A null dialog means there is nothing to search, so nothing is saved or shown.
    if(fif == null)
      return;
    // Open files are saved before the search starts, so the files on disk match what the editors
    // show.
    saveOpenFiles();
    fif.show();
  }
  
  // Return true if replace should be enabled
  boolean enableMenuEditReplace() {
    return _windowManager.getActiveContents() != null && _windowManager.getActiveContents().supportsReplace();
  }

  // Replace in the current file
  void menuEditReplace() throws IDEError{

    _windowManager.needActive();
    // Checked again here, so a call while replace is unsupported does nothing.
    if(!enableMenuEditReplace())
      return;
    // The active contents can refuse the replace, in which case no dialog is shown.
    if(!_windowManager.getActiveContents().prepareForReplace())
      return;
    
    // Set the current selection as the search item
    String str = _windowManager.getActiveContents().getHilite();
    if(str != null)
      _findReplace.setSearchStringNotMeta(str);

    // Show the dialog
    FindReplace.Dialog dlg = _findReplace.getReplaceDialog(new FindReplace.ReplaceListener(){
      // Perform a search
      public void doSearch(boolean reportFailure, boolean allowWrap) throws IDEError{
        // The listener always searches forward.
        IDE.this.search(1, reportFailure, allowWrap);
      }
      
      // Get the current match string
      public String getMatch(){
        return _windowManager.getActiveContents().getHilite();
      }

      // Perform the specified replacement
      public void doReplace(String replacement){
        _windowManager.getActiveContents().replaceHilite(replacement);
      }

      // Prepare for a replace all operation
      public void beginReplaceAll(){
        // Each beginReplaceAll opens a replacement group that endReplaceAll closes, so the two
        // must stay paired.
        _windowManager.getActiveContents().top(1);
        _windowManager.getActiveContents().beginReplacementGroup();
      }

      // Replace all is over
      public void endReplaceAll(){
        _windowManager.getActiveContents().endReplacementGroup();
      }

      // Undo a single replace
      public void undoReplace(){
        // A failed undo of a single replace is ignored.
        try{
          _windowManager.getActiveContents().undoReplace();
        }catch(IDEError e){
        }
      }
    });
   
    // Do the search
    dlg.doModal();
    return;
  }


  // Return true if menu edit cut should be enabled
  boolean enableMenuEditCut(){
    return _windowManager.getActiveContents() != null && _windowManager.getActiveContents().canCut();
  }
  
  // Cut the selection and put it in the system clipboard
  void menuEditCut() throws IDEError{
    editCut();
  }

  // Return true if menu edit copy should be enabled
  boolean enableMenuEditCopy(){
    return _windowManager.getActiveContents() != null && _windowManager.getActiveContents().canCopy();
  }
  
  // Copy the selection and put it in the system clipboard
  void menuEditCopy() throws IDEError{
    editCopy();
  }

  // Return true if the menu edit paste should be enabled
  boolean enableMenuEditPaste(){
    // Paste is also disabled when the clipboard text is empty.
    return _windowManager.getActiveContents() != null &&
           _windowManager.getActiveContents().canPaste() && fromClipboard().length() != 0;
  }

  // Paste the contents of the system clipboard
  void menuEditPaste() throws IDEError{
    editPaste();
  }

  // Return true if the menu edit undo should be enabled
  boolean enableMenuEditUndo(){
    return _windowManager.getActiveContents() != null && _windowManager.getActiveContents().canUndo();
  }

  // Undo the last edit
  void menuEditUndo() throws IDEError{
    editUndo();
  }

  // Return true if menu edit redo should be enabled
  boolean enableMenuEditRedo(){
    return _windowManager.getActiveContents() != null && _windowManager.getActiveContents().canRedo();
  }

  // Redo the last undo
  void menuEditRedo() throws IDEError{
    editRedo();
  }

  // Show a line in a source window if needed
  SourceContents showCodeAt(SourceLine source) throws IDEError{
    // A line with a debugger location is shown through the debugger; otherwise the file is opened
    // by its path at the line's index.
    if(source.getLocation(0) != null)
      return getDebugger().showCodeAt(source.getLocation(0));
    File f = new File(source.getFileSource().getFilePath());
    return _windowManager.openSourceFile(f, source.getIndex());
  }


  //
  // Debugging
  //


  // Enable the attach debugger menu
  boolean enableMenuDebugAttach(String type){
    if(inDebugger())
      return false;
    return true;
  }
  
  // attach to an existing target
  void menuDebugAttach(String type) throws IDEError {
    if(inDebugger())
      return;
    getDebugger().reset(type);
    // Set after reset and before startDebugger, so the start sees the attach flag.
    _debugger.setAttachToExisting(true);
    getDebugger().startDebugger();
  }
  
  // Return true if break at cursor can be enabled
  boolean enableMenuDebugBreakAtCursor(){
    if(_windowManager.getActiveContents() == null)
      return false;
    if(_windowManager.getActiveContents() instanceof SourceContents)
      return true;
    if(_windowManager.getActiveContents() instanceof  ByteCodeContents)
      return getDebugAPI().isPaused();
    return false;
  }

  // Set a breakpoint at the cursor
  void menuDebugBreakAtCursor() throws IDEError{
    getDebugger().debugBreakAtCursor();
  }

  // Return true if enable break at cursor can be enabled
  boolean enableMenuDebugBreakEnableAtCursor(){
    // An IDEError while looking up the break is treated as "no break", which disables the menu
    // item.
    try{
      return findBreakTypeAtCursor() != 0;
    }catch(IDEError idee){ }
    return false;
  }


  // Break enable at the cursor
  void menuDebugBreakEnableAtCursor() throws IDEError{
    getDebugger().debugBreakEnableAtCursor();
  }


  // Return the break type at the cursor: 0 if there is none, 1 if disabled, 2 if enabled
  int findBreakTypeAtCursor() throws IDEError{
    SourceBreak brk = getDebugger().getBreakAtCursor();
    if(brk == null)
      return 0;
    if(brk.getEnabled())
      return 2;
    return 1;
  }

  // Return true if break delete all can be enabled
  boolean enableMenuDebugBreakDeleteAll(){
    return true;
  }

  // Delete all breakpoints
  void menuDebugBreakDeleteAll() throws IDEError{
    getDebugger().debugBreakDeleteAll();
  }

  // Return true if break enable all can be enabled
  boolean enableMenuDebugBreakEnableAll(){
    return true;
  }

  // Enable all breakpoints
  void menuDebugBreakEnableAll() throws IDEError{
    getDebugger().debugBreakEnableAll();
  }

  // Return true if break disable all can be enabled
  boolean enableMenuDebugBreakDisableAll(){
    return true;
  }

  // Disable all breakpoints
  void menuDebugBreakDisableAll() throws IDEError{
    getDebugger().debugBreakDisableAll();
  }

  // Toggle the menu for break on start up
  void menuDebugBreakOnStartup() throws IDEError{
  }

  // Return true if break on startup is checked
  boolean wantBreakOnStartup(){
    // automatically break if we are dumping coverage
    return _dumpCoverage || getChecked("MenuDebugBreakOnStartup");
  }

  // check to see if break on startup should be enabled
  boolean enableMenuDebugBreakOnStartup(){
    return !inDebugger();
  }

  // Switch on the correct break on xxx menu item
  void menuDebugBreakOnXXX() throws IDEError{
    // Options are changed in the target only while it is running; otherwise nothing happens here.
    if(getDebugAPI().isRunning())
      getDebugAPI().interruptAndChangeOptions();
  }

  // Return true if break on throw can be enabled
  boolean enableMenuDebugBreakOnThrow(){
    // Break on throw is disabled while MenuDebugBreakOnException is checked.
    return !getChecked("MenuDebugBreakOnException");
  }

  // Show the break on throw dialog
  void menuDebugBreakOnThrow() throws IDEError{
    // Errors from the dialog are only printed, so the options are still passed to a running target
    // afterwards.
    try{
      BreakOnDialog dlg = new BreakOnDialog(this, true);
      dlg.show();
    }catch(Throwable th){
      th.printStackTrace();
    }
    menuDebugBreakOnXXX();
  }

  // Return true if break on creation can be enabled
  boolean enableMenuDebugBreakOnCreation(){
    // Break on creation is disabled while MenuDebugBreakOnNew is checked.
    return !getChecked("MenuDebugBreakOnNew");
  }

  // Show the break on creation dialog
  void menuDebugBreakOnCreation() throws IDEError{
    try{
      BreakOnDialog dlg = new BreakOnDialog(this, false);
      dlg.show();
    }catch(Throwable th){
      th.printStackTrace();
    }
    menuDebugBreakOnXXX();
  }

  // Enable debug set next if the debugger is paused
  boolean enableMenuDebugSetNext(){
    return getDebugAPI().isPaused();
  }

  // Set the execution pointer
  void menuDebugSetNext() throws IDEError{
    getDebugger().debugSetNext();
  }

  // Enable debug break now if the debugger is running
  boolean enableMenuDebugBreakNow(){
    return getDebugAPI().isRunning();
  }
  
  // Break at the next point in execution
  void menuDebugBreakNow() throws IDEError{
    getDebugger().debugBreakNow();
  }

  // Enable debug go if the debugger is not running or if it is paused
  boolean enableMenuDebugGo(){
    // Go is enabled both to start a new session and to resume a paused one.
    return !inDebugger() || getDebugAPI().isPaused();
  }

  // Launch a simulator instance
  void menuDebugGo() throws IDEError{
    getDebugger().debugGo();
  }

  // Launch a simulator instance, ignoring inter project dependencies
  void menuDebugGoIgnore() throws IDEError{
    // The user's own setting is read first so the finally block can put it back; forcing it to
    // true only lasts for this one launch, and the restore still happens if menuDebugGo throws.
    boolean ignoreIPDs = _properties.getBoolProperty("IgnoreInterProjectDependencies");
    try{
      _properties.putBoolProperty("IgnoreInterProjectDependencies", true);
      menuDebugGo();
    }finally{
      _properties.putBoolProperty("IgnoreInterProjectDependencies", ignoreIPDs);
    }
  }
  
  // Return true if the debug stop menu should be enabled (true if there is a simulator)
  boolean enableMenuDebugStop(){
    return inDebugger();
  }

  // Return true if the debug get debug info menu should be enabled (true if there is a simulator)
  boolean enableMenuDebugGetDebugInfo(){
    return inDebugger();
  }

  // Ask the simulator for a debug info dump
  void menuDebugGetDebugInfo(){
    // Debug info can only be dumped while paused; on failure both the error and an explanation are
    // shown.
    try{
      getDebugger().mustBePaused();
      getDebugAPI().dump();
    }catch(IDEError idee){
      error(idee);
      info("DebugInfoMustBePaused", idee.toString());
    }

  }

  // Stop the simulator
  void menuDebugStop() throws IDEError{
    getDebugger().stopSimulator();
  }

  // Return true if menu debug continue should be enabled (true if the debugger is paused)
  boolean enableMenuDebugContinue(){
    return getDebugAPI().isPaused();
  }

  // Continue execution if paused
  void menuDebugContinue() throws IDEError{
    getDebugger().debugContinue();
  }

  // Return true if menu debug "step over" should be enabled (true if the debugger is paused)
  boolean enableMenuDebugOver(){
    return getDebugAPI().isPaused();
  }

  // Step over if paused
  void menuDebugOver() throws IDEError{
    getDebugger().debugOver();
  }

  // Return true if menu debug "step into" should be enabled (true if the debugger is paused)
  boolean enableMenuDebugInto (){
    return getDebugAPI().isPaused();
  }

  // Step into the next function if paused
  void menuDebugInto() throws IDEError{
    getDebugger().debugInto();
  }

  // Return true if menu debug "step out" should be enabled (true if the debugger is paused)
  boolean enableMenuDebugOut(){
    return getDebugAPI().isPaused();
  }

  // Step out of the current function if paused
  void menuDebugOut() throws IDEError {
    getDebugger().debugOut();
  }

  // Return true if menu debug "call stack up" should be enabled (true if the call stack is not at the top)
  boolean enableMenuDebugUp() {
    // Up needs both a paused target and a frame above the current one.
    return getDebugAPI().isPaused() && getDebugAPI().canUp();
  }

  // Set the current call stack item to the one above the currently selected one
  void menuDebugUp() throws IDEError {
    getDebugger().debugUp();
  }

  // Return true if menu debug "call stack down" should be enabled (true if the call stack is not at the bottom)
  boolean enableMenuDebugDown() {
    // Down needs both a paused target and a frame below the current one.
    return getDebugAPI().isPaused() && getDebugAPI().canDown();
  }

  // Set the current call stack item to the one below the currently selected one
  void menuDebugDown() throws IDEError {
    getDebugger().debugDown();
  }

  // Return true if menu debug "call stack home" should be enabled (true if the debugger is paused)
  boolean enableMenuDebugHome() {
    return getDebugAPI().isPaused();
  }

  // Set the current call stack item to the auto-update one
  void menuDebugHome() throws IDEError {
    getDebugger().debugHome();
  }

  // Return true if run to cursor should be enabled
  boolean enableMenuDebugRunToCursor() {
    return getDebugAPI().isPaused();
  }

  // Run to the cursor
  void menuDebugRunToCursor() throws IDEError {
    getDebugger().debugRunToCursor();
  }

  // Return true if debug GC should be enabled
  boolean enableMenuDebugGC() {
    return getDebugAPI().isPaused();
  }

  // Run a GC
  void menuDebugGC() throws IDEError {
    getDebugger().debugGC();
  }

  //
  // Building
  //

  // Called to generate the full project
  private void buildGenerate() throws IDEError{

    // if there is no workspace, we are done
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    if(wrk == null)
      error("ErrorNoWorkspace");
    else
      wrk.generate();
  }

  // stop the current make
  private void buildStopBuild() throws IDEError{

    // Verify that there is a build
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    // throwError throws, so stopBuilding below is only reached when a workspace exists and is
    // building.
    if(wrk == null || !wrk.isBuilding())
      throwError("ErrorNotBuilding");
    getWorkspaceFilesContents().stopBuilding();
  }

  // Return true if the builder is not building, but there is a workspace open
  private boolean notBuilding(){
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    return wrk != null && !wrk.isBuilding();
  }

  
  boolean enableMenuBuildBuildAllAndRun(){
    return enableMenuDebugGo();
  }
  
  void menuBuildBuildAllAndRun()throws IDEError{
    // Outside the debugger this calls go(true); inside it the call is the same as Debug Go.
    if(!inDebugger())
      getDebugger().go(true);
    else
      menuDebugGo();
  }
  
  // Build the configuration menu
  boolean enableMenuBuildConfiguration(){

    // Find the workspace and get the list of build configs
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    // With no workspace an empty list is used, so the configuration menu is cleared rather than
    // left stale.
    Vector v;
    if(wrk ==  null)
      v = new Vector();
    else
      v = wrk.getBuildConfigList();
    // The workspace name is null when no workspace is open.
    _menu.resetBuildConfigurationMenu(v,
      getBuildConfig((wrk == null ? null : wrk.getName())));
    // Always enabled; this method is called for its side effect of rebuilding the configuration
    // menu.
    return true;
  }

  // Select a config from the menu
  void menuBuildConfig(String name){
    loadBuildConfig(name);
  }

  // Return true if the menu to edit configuration is enabled
  boolean enableMenuBuildConfigurationEdit(){
    return isWorkspaceOpen();
  }

  // Edit the configuration if there is a workspace
  void menuBuildConfigurationEdit(){
    new ConfigEditDialog(this).show();
  }

  // Enable generate if not building
  boolean enableMenuBuildGenerate(){
    return notBuilding();
  }

  // generate
  void menuBuildGenerate() throws IDEError{
    buildGenerate();
  }

  // Enable sigtool
  boolean enableMenuBuildSigTool(){
    findWorkspaceFilesContents();
    File sigFile = new File(_properties.getStringProperty("SigToolHome"));
    // The order matters: notBuilding is false when there is no workspace, so activeCodFilesExist,
    // which uses the workspace without a null check, is only reached when one is open.
    return notBuilding() && sigFile.exists() && activeCodFilesExist();
  }

  // Check and make sure that all the .cod files in a project exist
  boolean activeCodFilesExist(){
    // Get the list of files to sign
    String[] files = findWorkspaceFilesContents().getProjectOutputFiles();
    for(int i = 0; i < files.length; i++){
      if(!new File(files[i]).exists())
        return false;
    }
    return true;
  }

  // Sign a project
  void menuBuildSigTool() throws IDEError{

    // f is declared outside the try so it exists before the temp file is created.
    File f = null;
    try{
      // Get the list of files to sign
      String[] files = findWorkspaceFilesContents().getProjectOutputFiles();

      // Write out the list of files to a temporary file
      f = File.createTempFile("RIMSigTool", null);
      // The list file holds one output file path per line, in the order getProjectOutputFiles
      // returns them.
      FileWriter fw = new FileWriter(f);
      for(int i = 0; i < files.length; i++){
        fw.write(files[i]);
        fw.write('\n');
      }

      // close the temp file
      fw.close();

      // Construct the options portion of the command line
      String options = Util.quoteFile(_properties.getStringProperty("SigToolHome"));
      String host;
      // The proxy settings become JVM system properties on the command line, and each one is added
      // only when its property is not empty.
      if((host = _properties.getStringProperty("SigningProxyHost")).length() != 0)
        options += " -Dhttp.proxyHost=" +host;
      String port;
      if((port = _properties.getStringProperty("SigningProxyPort")).length() != 0)
        options += " -Dhttp.proxyPort=" + port;
      
      // Construct and execute the command line
      String file = Util.quoteFile(f.getCanonicalPath());
      // The SigToolCommand template receives the options and the quoted path of the list file.
      String cmd = Util.subst(_properties.getStringProperty("SigToolCommand"), options, file);
      runExternalCommand(cmd, false, true);

    }catch(Throwable ioe){
      error(new IDEError(ioe));
    }

  }
  // Return true if stop build should be enabled
  boolean enableMenuBuildStopBuild(){
    WorkspaceFilesContents wrk = findWorkspaceFilesContents();
    return wrk != null && wrk.isBuilding();
  }

  // Stop the current build
  void menuBuildStopBuild() throws IDEError{
    buildStopBuild();
  }

  // Enable build if not building
  boolean enableMenuBuildBuild(){
    return notBuilding();
  }

  // Build the active project(s)
  void menuBuildBuild() throws IDEError{
    // A build while debugging needs the simulator stopped first; the build is abandoned if the
    // user declines or the stop fails.
    if(inDebugger()){
      if(!askYesNo("QuestionStopDebugger"))
          return;
      if(!getDebugger().stopSimulator())
        return;
    }
    getWorkspaceFilesContents().buildActiveProjects();
  }

}
