/*
 * Reads debug-record module files into per-source-file tables of class descriptions and serves
 * them to the browser as JavaBrowseInfo objects. addModule parses a file with DebugModule and
 * keeps classes that declare at least one member. It groups them by source file name, merges them
 * into _classesByFile, records which source files each module named, and passes the module's keys
 * to the IDE. getFileInfo wraps one source file's table in a DebugToBrowserShim, which filters out
 * excluded classes and builds BrowseClass objects lazily in getClass. reset closes the streams
 * kept by addModule and drops all tables, so isSeeding reports false until the next addModule.
 */
package net.rim.ide;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.tools.compiler.debug.DebugArrayType;
import net.rim.tools.compiler.debug.DebugClassType;
import net.rim.tools.compiler.debug.DebugField;
import net.rim.tools.compiler.debug.DebugMethod;
import net.rim.tools.compiler.debug.DebugModule;
import net.rim.tools.compiler.debug.DebugType;

class DebugInfoParser {

    /**
     * Inner tables map short class name to DebugClassType; several modules naming the same source
     * file share one inner table.
     */
    private Hashtable _classesByFile = new Hashtable();  // as table of all relevant debug classes, keyed by source file
    /**
     * Holds the buffered and raw input streams opened by addModule, two per module, so reset can
     * close them; a non-empty vector is what isSeeding reports.
     */
    private Vector _streams = new Vector();
    /**
     * Maps each module File given to addModule to a Vector of the distinct source Files its kept
     * classes name.
     */
    private Hashtable _sourceList = new Hashtable();  // the source files for each object file.

    /**
     * Shared live-instance counter: the constructor adds one and finalize subtracts one.
     */
    private static ObjectCounter _objectCounter = new ObjectCounter("DebugInfoParser");
    public void finalize() throws Throwable {
        _objectCounter.count(-1);
        super.finalize();
    }

    // ---------------------------------------------------------------------
    // ctor
    // ---------------------------------------------------------------------
    DebugInfoParser() {
        _objectCounter.count(1);
    }

    // ---------------------------------------------------------------------
    // getFileInfo
    // ---------------------------------------------------------------------
    JavaBrowseInfo getFileInfo(File f) {
        // * return what info we've got from debug records (if any) while
        //   avoiding expanding function bodies just yet
        Hashtable ht  =(Hashtable)_classesByFile.get(f);
        // Lookup uses File equality, so the path must match the one built from the debug record's
        // file name in addModule.
        if(ht == null)
            return null;
        DebugToBrowserShim ds =new DebugToBrowserShim(f, ht);
        // Every class recorded for this file was removed by the IDE's browse exclusions in the
        // shim constructor.
        if(ds.isEmpty())
            return null;
        return ds;
    }

    // ---------------------------------------------------------------------
    // getSourceList
    // ---------------------------------------------------------------------
    Vector getSourceList(File f) {
        // * return a vector of Files that are the source files for an object file.  "f" should be complete path of obj file in question

        Vector list = (Vector)_sourceList.get(f);

        if(list != null)
        {
            return list;
        }
        // Unknown object files get a fresh empty Vector, so callers get an empty list rather than
        // null.
        return new Vector();
    }

    // ---------------------------------------------------------------------
    // addModule
    // ---------------------------------------------------------------------
    void addModule(File f) {
        // An IOException from opening or parsing stops processing with no report; merging into the
        // shared tables happens only after the type loop, so a failure while reading types leaves
        // _classesByFile and _sourceList unchanged for this module.
        try
        {
            // * parse passed debug record file and retain all there-in classes
            //   such that we can fulfill requests to getFileInfo() up until
            //   a reset.
            Hashtable sourceFiles =new Hashtable();
            // Both streams are registered before parsing starts, so reset can still close them
            // when DebugModule fails.
            InputStream in   =new FileInputStream(f);
            BufferedInputStream bin   =new BufferedInputStream(in, 1024);
            _streams.add(bin);
            _streams.addElement(in);
            DebugModule dm        =new DebugModule(new DataInputStream(bin));
            Hashtable byFile      =new Hashtable();
    
            for(int i =0, numTypes =dm.getNumTypes(); i < numTypes; i++) {
                DebugType t =dm.getType(i);
                if(t instanceof DebugClassType) {
                    DebugClassType ct =(DebugClassType)t;
                    // Classes with no fields, statics, interfaces or methods are dropped entirely,
                    // so they also contribute no source file.
                    if(!(ct.getNumFields() == 0
                            && ct.getNumStatics() == 0
                            && ct.getNumInterfaces() == 0
                            && ct.getNumMethods() == 0)) {
                            
                        String name =ct.getName();
                        // A name whose text after the first '$' parses as an int, such as Outer$1,
                        // is skipped; Outer$Inner or Outer$1$Inner fails the parse and is kept.
                        int dollar =name.indexOf('$');
    
                        // Skip numeric references.
                        if(dollar != -1) {
                            try {
                                Integer.parseInt(name.substring(dollar + 1));
                                continue;
                            }
                            catch(NumberFormatException nfe) {}
                        }

                        String fileName =ct.getFileName();
                        File sourceFile =new File(fileName);
                        // The Hashtable serves as a set, so a source file shared by several
                        // classes is listed once.
                        sourceFiles.put(sourceFile, sourceFile);
                        // byFile is keyed by the raw file-name string and covers only this module.
                        Hashtable fileClasses =(Hashtable)byFile.get(fileName);
    
                        if(fileClasses == null) {
                            fileClasses =new Hashtable();
                            byFile.put(fileName, fileClasses);
                        }
    
                        // Short names are the keys, so of two classes with the same short name in
                        // one file only the later one is kept.
                        fileClasses.put(ct.getShortName(), ct);
                    }
                }
            }
    
            // Merges this module's per-file tables: the first module to name a file stores its
            // table as is, later ones copy entries into it, replacing classes with equal short
            // names.
            for(Enumeration e =byFile.keys(); e.hasMoreElements();) {
                String fileName    =(String)e.nextElement();
                Hashtable classes =(Hashtable)byFile.get(fileName);
                File key          =new File(fileName);
                Hashtable otherClasses =(Hashtable)_classesByFile.get(key);
                if(otherClasses == null)
                    _classesByFile.put(key, classes);
                else {
                    for(Enumeration e2 =classes.keys(); e2.hasMoreElements();) {
                        Object key2      =e2.nextElement();
                        Object value2   =classes.get(key2);
                        otherClasses.put(key2, value2);
                    }
                }
    
            }
 
            // retrieve the source file list for this object file.
            Vector v = new Vector();
            for(Enumeration e2 = sourceFiles.keys(); e2.hasMoreElements();) {
                Object o = e2.nextElement();
                v.addElement(o);
            }
            // Calling addModule again for the same object file replaces its earlier list.
            _sourceList.put(f, v);

            // Add all debug keys to the IDE's keys
            for(int i =dm.getNumKeys() - 1; i >= 0; --i)
                IDE.TheIDE.addKey(dm.getKey(i));

        }
        catch(IOException ioe) {
            // ignore
        }
    
    }

    // ---------------------------------------------------------------------
    // reset
    // ---------------------------------------------------------------------
    void reset() {
        // * used to get us ready for next module to be seeded, and releases
        //   all related resources.
        for(int i =0; i < _streams.size(); ++i) {
            // Each close failure is swallowed so the remaining streams still get closed.
            try {
                ((InputStream)_streams.elementAt(i)).close();
            }
            catch(IOException ioe) {
                // Ignore.
            }
        }
        // After this, getFileInfo returns null and getSourceList returns empty vectors until
        // addModule runs again.
        _classesByFile =new Hashtable();
        _sourceList =new Hashtable();
        _streams =new Vector();
        
    }

    // ---------------------------------------------------------------------
    // isSeeding
    // ---------------------------------------------------------------------
    boolean isSeeding() {
        // * TRUE only after at least one debug rec file has been "added" via
        //   addModule() and we have not yet been reset()
        return _streams.size() != 0;
    }


    // ---------------------------------------------------------------------
    // class DebugToBrowserShim
    // ---------------------------------------------------------------------
    class DebugToBrowserShim implements JavaBrowseInfo {
        private File _file;
        /**
         * Classes left after exclusion filtering, keyed by short name.
         */
        private Hashtable _classes;
        /**
         * BrowseClass objects built so far, keyed by short name; filled only by getClass.
         */
        private Hashtable _browseClasses;
        /**
         * Per-class sorted constructor lists keyed by short class name, filled by resolveMembers.
         */
        private Hashtable _constructors;
        /**
         * Per-class sorted method lists keyed by short class name, filled by resolveMembers.
         */
        private Hashtable _methods;
        /**
         * Index order for getClass; it follows the Hashtable's value order, not source order.
         */
        private DebugClassType[] _classArray;
        /**
         * Lazily filled cache parallel to _classArray.
         */
        private BrowseClass[] _browseClassArray;

        // ---------------------------------------------------------------------
        // ctor
        // ---------------------------------------------------------------------
        DebugToBrowserShim(File file, Hashtable classes) {
            _file =file;
            
            // Ignore the classes and package that are excluded by the user.
            Hashtable newClasses = new Hashtable();
            for(Enumeration e = classes.keys(); e.hasMoreElements();) {
                Object key          =e.nextElement();
                DebugClassType ct   =(DebugClassType)classes.get(key);
                // A trailing dot is added before the package and class exclusion checks;
                // resolveMembers builds the same form for interfaces.
                String pakkage      =ct.getPackageName()+".";

                if(IDE.TheIDE.excludeBrowsePackage(pakkage) ||
                            IDE.TheIDE.excludeBrowseClass(pakkage, ct.getShortName())) {
                    continue;
                } else {
                    newClasses.put(key, ct);
                }
            }
            _classes = newClasses;
            
            _browseClasses =new Hashtable();
            _classArray =new DebugClassType[_classes.size()];
            _browseClassArray =new BrowseClass[_classes.size()];
            // toArray fills the presized array, fixing the index order that getClass and
            // _browseClassArray share.
            _classes.values().toArray(_classArray);
            _constructors =new Hashtable();
            _methods =new Hashtable();
        }

    
        // ---------------------------------------------------------------------
        // isEmpty
        // ---------------------------------------------------------------------
        public boolean isEmpty() {
            return _classes.size() == 0;
        }
    
        // ---------------------------------------------------------------------
        // isParseGood
        // ---------------------------------------------------------------------
        public boolean isParseGood() {
            return true;
        }
    
        public boolean isFromDebugInfo() {
            return true;
        }
    
        // ---------------------------------------------------------------------
        // getFile
        // ---------------------------------------------------------------------
        public File getFile() {
            return _file;
        }
    
        // ---------------------------------------------------------------------
        // getPackage
        // ---------------------------------------------------------------------
        public String getPackage() {
            // ONLY ONE "package" per .o file
            String name =_classArray[0].getPackageName();
            return name;
        }
    

        // ---------------------------------------------------------------------
        // mapAttributes
        // ---------------------------------------------------------------------
        private int mapAttributes(int debugAttributes) {
            // Translates debug-record attribute bits into the browser's layout one test at a time;
            // for example 0x81 becomes 0x20 | 2 = 0x22, and 0x140 becomes 3 because the 0x100 test
            // wins over 0x040.
            int attrib =0;
    
            if((debugAttributes & 0x01) != 0)
                attrib |= 0x20;
            if((debugAttributes & 0x02) != 0)
                attrib |= 4;
            if((debugAttributes & 0x20) != 0)
                attrib |= 0x10;
            if((debugAttributes & 0x800) != 0)
                attrib |= 0x40; 
			// Bits 0x100, 0x080 and 0x040 are tested in that order and only the first one set is
			// mapped, to 3, 2 or 1; if none is set these low bits stay zero.
			if((debugAttributes & 0x100) != 0)
                attrib |= 3;
            else if((debugAttributes & 0x080) != 0)
                attrib |= 2;
            else if((debugAttributes & 0x040) != 0)
                attrib |= 1;    
            else
                attrib |= 0;
            if((debugAttributes & 0x010) != 0)
                attrib |= 0x400;
            
            return attrib;
        }
    
        // ---------------------------------------------------------------------
        // getClassCount
        // ---------------------------------------------------------------------
        public int getClassCount() {
            return _classArray.length;
        }
    
        // ---------------------------------------------------------------------
        // getClass
        // ---------------------------------------------------------------------
        public BrowseClass getClass(int i) {
            // Built on first request only; this also runs resolveMembers, which the field,
            // constructor and method getters depend on.
            if(_browseClassArray[i] == null) {
                DebugClassType ct  =_classArray[i];
                int attrib         =ct.getAttributes();
                DebugClassType superType  =ct.getSuper();
                String superClass  =superType == null
                                    ? null
                                    : superType.getFullName();
                // Empty when there is no super type, otherwise "extends " followed by the super
                // type's full name, e.g. "extends a.B".
                String extension   =superType == null
                                    ? ""
                                    : "extends " + superClass;
                // Raw bit 0x400 is passed as a separate flag, 0x200 is added to the mapped bits,
                // and the line is given as 0.
                BrowseClass bc =new BrowseClass(new Vector(),
                                        mapAttributes(attrib) | 0x200,
                                        (attrib & 0x400) != 0,
                                        true,
                                        getPackage(),
                                        ct.getShortName(),
                                        superClass, extension,
                                        _file, 0, ct.getKeyId());
    
                _browseClasses.put(ct.getShortName(), bc);
                _browseClassArray[i] =bc;
                resolveMembers(bc, ct);
            }
    
            return _browseClassArray[i];
        }
    
        // ---------------------------------------------------------------------
        // getFieldCount
        // ---------------------------------------------------------------------
        public int getFieldCount(String className) {
            // getClass must already have built this class, since getBrowseClass reads only the
            // cache.
            return getBrowseClass(className).getFieldCount();
        }
    
        // ---------------------------------------------------------------------
        // getField
        // ---------------------------------------------------------------------
        public BrowseField getField(String className, int i) {
            return getBrowseClass(className).getField(i);
        }
    
        // ---------------------------------------------------------------------
        // overloadName
        // ---------------------------------------------------------------------
        private String overloadName(DebugType type) {
            // Class types use their full name; arrays recurse on the base type and add one "[]"
            // per nesting level, so a base named X with nesting 2 gives "X[][]"; other types use
            // getName.
            if(type instanceof DebugClassType)
                return ((DebugClassType)type).getFullName();
            else if(type instanceof DebugArrayType) {
                StringBuffer buff =new StringBuffer();
                DebugArrayType at =(DebugArrayType)type;
    
                buff.append(overloadName(at.getBaseType()));
    
                for(int i =at.getNesting(); i > 0; --i)
                    buff.append("[]");
    
                return buff.toString();
            }
            else
                return type.getName();
        }
    
        // ---------------------------------------------------------------------
        // getParms
        // ---------------------------------------------------------------------
        private String getParms(int attrib, DebugMethod method, boolean forOverload) {
            // * return parameters of a function, opting to omit mundane info
            //   such as void arglsts and instance methods' "this" param
            StringBuffer buff =new StringBuffer();
            int numParms =method.getNumParameters();
            int firstParm =0;
    
            // When raw bit 0x02 is clear, parameter 0 is skipped; with 3 parameters this leaves
            // indices 1 and 2 and numParms 2.
            if((attrib & 2) == 0) {
                firstParm++;
                numParms--;
            }
    
            int parmIndex =firstParm;
    
            // Also covers a method whose only parameter was the skipped one.
            if(numParms == 0)
                return "()";
    
            if(forOverload) {
                // Full signature without names
                buff.append("(");

                // Appends a comma after every type but the last, giving e.g. "(a.B,X[])" with no
                // spaces; resolveMembers passes this string as the overload key to
                // excludeBrowseMember.
                for(;;) {
                    buff.append(overloadName(method.getParameter(parmIndex)));
                    parmIndex++;
                    if(--numParms == 0) {
                        buff.append(")");
                        break;
                    }
                    buff.append(",");
                }
                
            } else {
                // Parameter types, followed by their names where known
                buff.append("( ");

                for(;;) {
                    buff.append(method.getParameter(parmIndex).getName());
                    // The local slot with the same index as the parameter holds its name.
                    String parmName =method.getLocal(parmIndex).getName();
    
                    // Names of the form _n, where n counts from the first shown parameter, are
                    // omitted; parameters int and String named _0 and key give "( int, String key
                    // )".
                    if(!parmName.equals("_" + (parmIndex - firstParm)))
                    {
                        buff.append(" ");
                        buff.append(parmName);
                    }
                    parmIndex++;
                    if(--numParms == 0) {
                        buff.append(" )");
                        break;
                    }
                    buff.append(", ");
                }
                
            }
    
            return buff.toString();
        }
    
        // ---------------------------------------------------------------------
        // getBrowseClass
        // ---------------------------------------------------------------------
        private BrowseClass getBrowseClass(String className) {
            // className must be a short name present in _classes, and the BrowseClass comes from
            // the cache that getClass fills.
            DebugClassType ct  =(DebugClassType)_classes.get(className);
            return (BrowseClass)_browseClasses.get(ct.getShortName());
        }
    
        // ---------------------------------------------------------------------
        // resolveMembers
        // ---------------------------------------------------------------------
        private void resolveMembers(BrowseClass bc, DebugClassType ct) {
            int attrib;
            String type;
            
            // fields first
            Vector fields =new Vector();
            DebugField field;
    
            for(int i =0; i < ct.getNumFields(); i++) {
                field =ct.getField(i);
                
                // Fields are checked against the member filter with a null overload.
                if(!IDE.TheIDE.excludeBrowseMember(bc.getPackage(), bc.getShortName(), field.getName(), null)) {
                    attrib =field.getAttributes();
                    type =field.getType().toString();
    
                    BrowseField bf =new BrowseField(bc,
                                          mapAttributes(attrib) | 0x200,
                                          type, field.getName(), _file,
                                          0);
                    fields.addElement(bf);
                }
            }
    
            for(int i =0; i < ct.getNumStatics(); i++) {
                field =ct.getStatic(i);
                
                if(!IDE.TheIDE.excludeBrowseMember(bc.getPackage(), bc.getShortName(), field.getName(), null)) {
                    attrib =field.getAttributes();
                    type =field.getType().toString();
    
                    // Statics get bit 4 set on top of their mapped attributes.
                    BrowseField bf =new BrowseField(bc,
                                          mapAttributes(attrib) | 4 | 0x200,
                                          type, field.getName(), _file, 0);
    
                    fields.addElement(bf);
                }
            }
    
            // fields are sorted by name
            Util.stringSort(fields);
    
            int numFields =fields.size();
            // Fields reach addField in the sorted order.
            for(int i =0; i < numFields; i++)
                bc.addField((BrowseField)fields.elementAt(i));
    
    
            // interfaces
            for(int i =0; i < ct.getNumInterfaces(); i++) {
                DebugClassType iface  =ct.getInterface(i);

                // An excluded interface is left out of this class's interface list only.
                if(!IDE.TheIDE.excludeBrowseClass(iface.getPackageName()+".", iface.getShortName())) {
                    bc.addInterface(iface.getFullName());
                }
            }
    
            // methods
            int numMethods =ct.getNumMethods();
            Vector constructors =new Vector();
            Vector methods =new Vector();
            String className =ct.getShortName();
            DebugMethod method;
            String overload, name;
    
            for(int i =0; i < numMethods; i++) {
                method =ct.getMethod(i);
                attrib =method.getAttributes();
    
                // The overload string is built before the exclusion check because the filter takes
                // it as an argument.
                overload =getParms(attrib, method, true);
                String funcName;
                
                // Raw bit 0x10 marks a constructor: it is shown under the class's short name and
                // checked against the filter with a null member name.
                if((attrib & 0x10) != 0) {
                    name =className;
                    funcName =null;
                }
                else
                {
                    name =method.getName();
                    funcName =name;
                }
                
                if(!IDE.TheIDE.excludeBrowseMember(bc.getPackage(), bc.getShortName(), funcName, overload)) {
                    int line =0;
                    int endLine =0;
    
                    // Starting and ending line
                    int numLines =method.getNumLines();
                    // With no line entries both start and end stay 0; otherwise they are the first
                    // and last entries' lines.
                    if(numLines > 0) {
                        line =method.getLine(0).getLine();
                        endLine =method.getLine(numLines - 1).getLine();
                    }
                    type =method.getType().toString();
    
                    BrowseMethod bm =new BrowseMethod(bc, 
                        mapAttributes(attrib) | 0x200, 
                                                   type, name, getParms(attrib, method, false),
                                                   _file, line);
    
                    bm.setEndScope(endLine);
                    // static initializers are not listed
                    if(!bm.isClinit()) {
                        if((attrib & 0x10) != 0)
                            constructors.addElement(bm);
                        else
                            methods.addElement(bm);
                        // Every method kept goes into the BrowseClass and into one of the two
                        // per-class lists served by getConstructor and getMethod.
                        bc.addMethod(bm);
                    }
                }
            }
    
            Util.stringSort(constructors);
            Util.stringSort(methods);
            bc.sort();
    
            // Keyed by short name, which is what getConstructorCount and getMethodCount expect as
            // className.
            _constructors.put(className, constructors);
            _methods.put(className, methods);
        }
    
        // ---------------------------------------------------------------------
        // getConstructorCount
        // ---------------------------------------------------------------------
        public int getConstructorCount(String className) {
            // Requires that getClass has already resolved this class; otherwise there is no list
            // under this name.
            return ((Vector)_constructors.get(className)).size();
        }
    
        // ---------------------------------------------------------------------
        // getConstructor
        // ---------------------------------------------------------------------
        public BrowseMethod getConstructor(String className, int i) {
            return (BrowseMethod)((Vector)_constructors.get(className)).elementAt(i);
        }
    
        // ---------------------------------------------------------------------
        // getMethodCount
        // ---------------------------------------------------------------------
        public int getMethodCount(String className) {
            return ((Vector)_methods.get(className)).size();
        }
    
        // ---------------------------------------------------------------------
        // getMethod
        // ---------------------------------------------------------------------
        public BrowseMethod getMethod(String className, int i) {
            return (BrowseMethod)((Vector)_methods.get(className)).elementAt(i);
        }
    }

}
