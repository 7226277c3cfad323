/*
 * Runs the resource tools in batch mode from command-line arguments: the constructor parses the
 * options into flags and then runs them. runCmd loads the workspace contents, optionally lists the
 * projects, and hands the project list to inspectProjects. That method can build a resource
 * database, then walks every bundle of the first project, compiling it and applying the requested
 * filters and actions in a fixed order. errorMsg, -help, -pl, -vk and -list failures call done,
 * which hands control to Util.normalExit. Logging goes through a static level that starts at OFF.
 */
package net.rim.ide;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/** Used when IDE has invoked with command-line arguments
 *
 */
class ResourceCmdLine {
    /**
     * Log levels: a message is printed when its level is at or below _setLogLevel, so at OFF
     * neither INFO nor DEBUG prints.
     */
    final static int OFF = 0;
    final static int INFO = 1;
    final static int DEBUG = 2;
    private static int _setLogLevel = OFF;

    private boolean _doAll = false;

    private boolean _doesNeedTranslating = false;
    private boolean _validateHotKeys = false;
    private boolean _printKeyList = false;
    private boolean _printAllKeys = false;
    private boolean _doListAll = false;
    private boolean _doListJustResourceName = false;
    private boolean _doValidate = false;
    private boolean _validateFormat = false;
    private boolean _doListProjects = false;
    private boolean _doCompareLengths= false;
    private boolean _markTranslated = false;
    private boolean _markUntranslated = false;
    private boolean _doExamineBundle = false;
    private boolean _strictMatching = false;
    private boolean _fixResourceFiles = false;

    private String _workspace = null;
    private String _resourceName = null;
    /**
     * Locale codes passed with -l, used to filter each bundle's locales.
     */
    private Vector _givenCountryCodes = new Vector();
    /**
     * Locales passed with -e or -ec that each bundle must contain; the root locale is stored as
     * "".
     */
    private Vector _verifyLocalesExist = new Vector();
    private boolean _createIfDoesntExist = false;
    private IDE _ide;

    private File _resourceDB;
    private boolean _updateFromDB;
    private boolean _generateFromDB;
    private boolean _createDB;

    ResourceCmdLine(IDE ide, String[] args) {
        _ide = ide;
        log("ResourceCmdLine started",DEBUG);
        log(" ---- ",DEBUG);

        // Parsing must finish first, because runCmd reads the flags it sets.
        parseArgs(args);
        runCmd();
    }

    void usage() {
        out(_ide.getResource("ResourceCmdLineUsage"));
    }

    void runCmd() {
        WorkspaceFilesContents wfc = null;
        WorkspaceProjectNode pn = null;

        try {
            // Any failure to load the workspace is reported through errorMsg.
            wfc = WorkspaceContents.getFilesContents();
        }
        catch(Throwable t) {
            errorMsg(_ide.getResource("ResourceCmdLineNoWorkspace"));
        }

        // iterate all projects
        Vector projectList = wfc.getProjects();
        if(_doListProjects) {
            log("Listing projects...", DEBUG);
            for(int i = 0; i < projectList.size(); i++) {
                pn = (WorkspaceProjectNode)projectList.elementAt(i);
                out(pn.getDisplayName());
            }
            // Listing projects is a standalone action that finishes the run through done.
            done();
        }

        inspectProjects(projectList, wfc);
    }

    void parseArgs(String[] args) {
        // args[0] is skipped and args[1] is the workspace name, so at least two entries are
        // required.
        if (args.length < 2) {
            errorMsg(_ide.getResource("ResourceCmdLineArgsTooShort"));
            return;
        }

        try {
            _workspace =  args[1];
            _ide.getProperties().putStringProperty("WorkspaceName", _workspace);
            log("workspace is: "+_workspace, DEBUG);

            // Options are read from index 2; options that take a value consume the next entry with
            // ++i, and a missing value raises ArrayIndexOutOfBoundsException, which is caught
            // below.
            for(int i=2; i < args.length; i++) {
                if ( (args[i].equals("-a") || args[i].equalsIgnoreCase("-all")) ) {
                    _doAll = true;
                } else if ( (args[i].equals("-r") || args[i].equalsIgnoreCase("-resource")) ) {
                    _doAll = false;
                    _resourceName =  args[++i];
                } else if ( (args[i].equals("-l") || args[i].equalsIgnoreCase("-locale")) ) {
                    // A comma-separated list is split into codes, e.g. "-l fr,de" adds "fr" and
                    // "de".
                    String countryCodes =  args[++i];
                    StringTokenizer st = new StringTokenizer(countryCodes, ",");
                    while(st.hasMoreTokens() == true) {
                        String cc = st.nextToken();
                        log("examine cc-> "+cc, INFO);
                        _givenCountryCodes.add(cc);
                    }
                }  else if ( (args[i].equals("-e") || args[i].equalsIgnoreCase("-exist")) ||
                             (args[i].equals("-ec") || args[i].equalsIgnoreCase("-existCreate")) ) {
                    // -ec behaves like -e but also asks for missing locales to be created.
                    if((args[i].equals("-ec") || args[i].equalsIgnoreCase("-existCreate"))) {
                        _createIfDoesntExist = true;
                    }
                    String countryCodes =  args[++i];
                    StringTokenizer st = new StringTokenizer(countryCodes, ",");
                    while(st.hasMoreTokens() == true) {
                        String cc = st.nextToken();
                        log("exist cc-> "+cc, INFO);
                        // The root tab name matches case-insensitively and becomes "", the same
                        // form RdbLine uses for the root locale.
                        if(cc.equalsIgnoreCase(_ide.getResource("ResourceEditorContentsTabRoot"))) {
                            cc = "";
                        }
                        _verifyLocalesExist.add(cc);
                    }
                } else if ( (args[i].equalsIgnoreCase("-fix"))) {
                    _fixResourceFiles = true;
                } else if ( (args[i].equalsIgnoreCase("-hotkeys")) ) {
                    _validateHotKeys = true;
                } else if ( (args[i].equalsIgnoreCase("-resourcedb")) ) {
                    String rdbFile =  args[++i];
                    _resourceDB = new File(rdbFile);
                } else if ( (args[i].equalsIgnoreCase("-createdb")) ) {
                    _createDB = true;
                } else if ( (args[i].equalsIgnoreCase("-debug")) ) {
                    String homePath = _ide.getHomePath();
                    // Registers the next argument with DebugLog against the IDE home path.
                    DebugLog.add(homePath,args[++i]);
                } else if ( (args[i].equalsIgnoreCase("-update")) ) {
                    _updateFromDB = true;
                } else if ( (args[i].equalsIgnoreCase("-generate")) ) {
                    _generateFromDB = true;
                } else if ( (args[i].equalsIgnoreCase("-keylist")) ) {
                    _printKeyList = true;
                } else if ( (args[i].equalsIgnoreCase("-printAllKeys")) ) {
                    // Printing all keys implies hotkey validation.
                    _validateHotKeys = true;
                    _printAllKeys = true;
                } else if ( (args[i].equals("-t") || args[i].equalsIgnoreCase("-translate")) ) {
                    _doesNeedTranslating = true;
                } else if ( (args[i].equals("-v") || args[i].equalsIgnoreCase("-validate")) ) {
                    _doValidate = true;
                } else if ( (args[i].equalsIgnoreCase("-format")) ) {
                    _validateFormat= true;
                } else if ( (args[i].equalsIgnoreCase("-markTranslated")) ) {
                    _markTranslated= true;
                } else if ( (args[i].equalsIgnoreCase("-markUntranslated")) ) {
                    // -markUntranslated also turns on marking, so markTranslated runs with its
                    // argument set to true.
                    _markTranslated= true;
                    _markUntranslated= true;
                } else if ( (args[i].equals("-list")) ) {
                    _doListAll = true;
                } else if ( (args[i].equals("-f") || args[i].equalsIgnoreCase("-friendly")) ) {
                    _doListJustResourceName= true;
                } else if ( (args[i].equalsIgnoreCase("-length")) ) {
                    _doCompareLengths = true;
                } else if ( (args[i].equals("-pl") || args[i].equalsIgnoreCase("-projectList")) ) {
                    _doListProjects = true;
                } else if ( (args[i].equals("-vk") || args[i].equalsIgnoreCase("-validatekeys")) ) {
                    _doExamineBundle = true;
                    // Only the word "true", in any case, turns on strict matching; any other value
                    // keeps it off.
                    String strictChecking =  args[++i];
                    if(strictChecking.equalsIgnoreCase("true")) {
                        _strictMatching = true;
                    }
                } else if ( (args[i].equals("-vv")) ) {
                    // The level is raised before the log call, so this message is printed.
                    _setLogLevel = INFO;
                    log("Setting verbose INFO",INFO);
                } else if ( (args[i].equals("-vvv")) ) {
                    _setLogLevel = DEBUG;
                    log("Setting verbose DEBUG",DEBUG);
                } else if ( (args[i].equals("-h") || args[i].equalsIgnoreCase("-help")) ) {
                    usage();
                    done();
                }
                else out(Util.subst(_ide.getResource("ResourceCmdLineUnknownCmd"),args[i]));
            }
        } catch (ArrayIndexOutOfBoundsException ai) {
            // Reports the bad index and finishes through errorMsg.
            errorMsg(ai.toString());
            return;
        }
    }

    void errorMsg(String msg) {
        if (msg != null) {
            // A null message skips printing but still reaches done.
            System.err.println(msg);
        }
        done();
    }

    static void log(String msg, int level) {
        // Example: after -vv the level is INFO (1), so INFO messages print and DEBUG (2) messages
        // do not.
        if (level <= _setLogLevel) {
            out(msg);
        }
    }

    static void log(String msg) {
        log(msg,INFO);
    }

    static void out(String msg) {
        Util.sayln(msg);
    }

    static void done() {
        Util.normalExit();
    }

    // use first Project
    void inspectProjects(Vector projectList, WorkspaceFilesContents wfc) {

        if(projectList == null || projectList.size() < 1) {
            errorMsg(_ide.getResource("ResourceCmdLineNoProjects"));
        }
        WorkspaceProjectNode pn = null;
        ResourceSet rs = null;

        // One examiner collects results across every project, so unused keys are printed once at
        // the end.
        if(_doExamineBundle) {
            log("Examining resource bundle:" + _resourceName);
            ResourceExaminer ex = new ResourceExaminer(_ide);
            for(int i = 0, size = projectList.size(); i < size; i++) {
                pn = (WorkspaceProjectNode)projectList.elementAt(i);
                log("launching validateResourceKeysInProject:" +pn.getDisplayName());
                ex.validateResourceKeysInProject(wfc, pn, _resourceName, _strictMatching);
            }
            ex.printOutUnusedResourceKeysInProjects();
            done();
        }

        // With -createdb the file named by -resourcedb is created empty if absent, loaded through
        // the "Rdb" window, and saved.
        if(_createDB) {
            if(_resourceDB == null) {
                _ide.info("ErrorFileNotFound",_resourceDB == null?"":_resourceDB.toString());
                return;
            } else if(!_resourceDB.exists()) {
                try {
                    _resourceDB.createNewFile();
                 } catch(IOException ioe) {
                    _ide.error(ioe.toString());
                 }
            }
            ResourceDB rdb = _ide.openResourceDB(_resourceDB);
            RdbContents rc = (RdbContents)_ide.getWindowManager().openWindow("Rdb");
            // wait releases the monitor on rc, so loading can continue; the loop rechecks
            // isLoading at least once a second and ignores interrupts.
            synchronized(rc) {
                rc.setResourceDB(rdb);
                rc.updateContents();
                rc.loadResourceDB(false);
                while (rc.isLoading()) {
                    try {
                        rc.wait(1000);
                    } catch (InterruptedException ie) {
                    }
                }
                rc.saveResourceDB(false);
            }
        }


        // use first project
        pn = (WorkspaceProjectNode)projectList.elementAt(0);
        rs = pn.getResourceSet();

        // Each key maps to a TreeSet of files that together form one bundle.
        Enumeration enu = rs.keys();
        while(enu.hasMoreElements() == true) {
            String key = (String)enu.nextElement();
            log("Inspecting: "+key,DEBUG);
            // restrict the examination of the bundle only if
            // resource was specified
            if(_resourceName != null && !key.endsWith(_resourceName)) {
                continue;
            }

            TreeSet ts = (TreeSet)rs.get(key);
            IDEResourceBundle rb = new IDEResourceBundle(_ide, ts);

            // ensure all locales with just the rrh and no rrcs are saved on disk before compile
            if(_generateFromDB) {
                // Locales known only from the header get files on disk, so compileBundle below
                // sees them.
                rb.ensureFilesExist();
            }

            ResourceExaminer ex = new ResourceExaminer(_ide, rb);

            boolean compiled = ex.compileBundle();
            log("Compiled ("+compiled+") "+key);
            // A bundle that fails to compile is reported and skipped; the rest continue.
            if(!compiled) {
                System.out.println("*****"+_ide.getResource("RCCouldNotCompile")+key);
                continue;
            }

            String friendlyName = ex.getResourceName(ex.getHeader());

            // Restricts the examiner to the locales given with -l before any action runs.
            if(_givenCountryCodes.size() > 0) {
                log("Filter Locale: <"+_givenCountryCodes.size()+"><"+_givenCountryCodes.elementAt(0)+">",INFO);
                ex.filterLocale(_givenCountryCodes);
            }

            if(_verifyLocalesExist.size() > 0) {
                log("verifying that the given locales exist:"+_verifyLocalesExist.size());
                ex.verifyLocalesExist(_verifyLocalesExist, _createIfDoesntExist);
            }

            // -list and -friendly only print, then skip every later action for this bundle.
            if(_doListAll) {
                try {
                    ex.listAllResourceFilePaths();
                } catch(Throwable t) {
                    errorMsg(t.toString());
                }
                continue;
            }

            if(_doListJustResourceName) {
                out(friendlyName);
                continue;
            }

            // A missing database file ends the whole loop with an info message, not just this
            // bundle.
            if(_updateFromDB) {
                log("Update from ResourceDB");
                if(_resourceDB == null || !_resourceDB.exists()) {
                    _ide.info("ErrorFileNotFound",_resourceDB == null?"":_resourceDB.toString());
                    return;
                }
                Vector rFiles = ex.getResourceFiles();
                IDEResourceBundle bundle = ex.getResourceBundle();
                ResourceFile origFile = bundle.getOriginalResource();
                _ide.openResourceDB(_resourceDB);
                int size = rFiles.size();
                log("Update from ResourceDB:"+size);
                // Each resource file is updated against the original resource; a changed file is
                // checked out, marked changed and saved.
                for(int i = 0; i < size; i++) {
                    ResourceFile rFile = (ResourceFile) rFiles.elementAt(i);
                    log("Update from ResourceDB fFile:"+rFile);
                    boolean hasChanged = _ide.updateResourceFile(rFile, origFile);
                    if(hasChanged) { // force writing
                        try {
                            ResourceEditorContents.triggerCheckout(rFile);
                            rFile.setChanged(true);
                            rFile.save(true);
                        } catch (IDEError idee) {
                            _ide.error(idee);
                        }
                    }
                }
            }

            if(_generateFromDB) {
                log("Generate from resources");
                // Same requirement as the update step: without the database file the loop ends.
                if(_resourceDB == null || !_resourceDB.exists()) {
                    _ide.info("ErrorFileNotFound",_resourceDB == null?"":_resourceDB.toString());
                    return;
                }
                ResourceFile rrhFile = ex.getHeader();
                IDEResourceBundle bundle = ex.getResourceBundle();

                ResourceFile origFile = bundle.getOriginalResource();
                _ide.openResourceDB(_resourceDB);
                log(" rrh:"+rrhFile.getFileName());
                Vector rFiles = ex.getResourceFiles();
                for(int i = 0, size = rFiles.size(); i < size; i++) {
                    ResourceFile rFile = (ResourceFile) rFiles.elementAt(i);
                    // Regenerates each resource file against the original resource; only files
                    // reported as changed are checked out and saved.
                    boolean hasChanged = _ide.generateResourceFile(rFile, origFile);
                    log(" rrc:"+rFile.getFileName()+":"+hasChanged);

                    if(hasChanged) { // force saving
                        try {
                            ResourceEditorContents.triggerCheckout(rFile);
                            rFile.save(true);
                        } catch (IDEError idee) {
                            _ide.error(idee);
                        }
                    }
                }
            }

            // This exact-name filter comes after update and generate, so those steps run for every
            // bundle whose key ends with the name.
            if(_resourceName != null) {
                log("Filter Resource <"+_resourceName+">, current name is <" + friendlyName + ">", DEBUG);
                if(!friendlyName.equals(_resourceName)) {
                    continue;
                }
            }

            if(_doesNeedTranslating) {
                log("Determine Lines Needing Translation <"+friendlyName+">", INFO);
                // The two flags are opposite: without -fix the call is (true, false), with -fix it
                // is (false, true).
                ex.determineLinesNeedingTranslation(!_fixResourceFiles, _fixResourceFiles);
            }

            if(_doValidate) {
                log("Validating Resources <"+friendlyName+">", INFO);
                ex.validateResourceFiles();
            }

            if(_doCompareLengths) {
                log("Comparing string lengths <"+friendlyName+">", INFO);
                ex.compareStringLengths();
            }

            if(_validateFormat) {
                log("Validating formats <"+friendlyName+">", INFO);
                ex.validateFormat();
            }

            if(_markTranslated) {
                log("Marking translated <"+friendlyName+">", INFO);
                // InfoInDialog is forced on while marking and set back afterwards when it had been
                // false.
                boolean val = _ide.getProperties().getBoolProperty("InfoInDialog");
                _ide.getProperties().putBoolProperty("InfoInDialog", true);
                ex.markTranslated(_markUntranslated);
                if(!val) {
                    _ide.getProperties().putBoolProperty("InfoInDialog", val);
                }
            }


            if(_validateHotKeys) {
                log("Validating HotKeys in Resource <"+friendlyName+">", INFO);
                log("Printing key list <"+_printKeyList+">", INFO);
                log("Printing all keys <"+_printAllKeys+">", INFO);
                // Hotkey checks run last, with -keylist and -printAllKeys choosing what is
                // printed.
                ex.validateHotKeys(_printKeyList, _printAllKeys);
            }
        }
    }
}
