/*
 * Builds a profiling result tree from raw samples reported as module and IP pairs. addFlat records
 * time spent at an address, and addCall records either a call edge or, when the target is 0/0, the
 * whole-method time at the source address. Each raw address becomes a ProfileAddress, resolved
 * through DebugAPI to its module, method and source line. It is then routed down module, method,
 * line and bytecode nodes, each created on first lookup. summarize must run after all samples are
 * added, because _allMethod, read by getProfileMethod and getAllMethods, is only created there.
 * Static comparators order children by ticks, line index or IP.
 */
package net.rim.ide;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.tools.compiler.debug.DebugMethod;
import net.rim.tools.compiler.debug.DebugModule;

/**
 * Root of the tree; its own children are ProfileModule nodes keyed by DebugModule, while GC and
 * idle time are kept as separate items.
 */
class ProfileData implements ProfileItemSource {
    /**
     * The GC and idle items are supplied by the caller and counted by getTotalTicks, but never by
     * _totalTicks.
     */
    private ProfileItem _gcRam;
    private ProfileItem _gcFull;
    private ProfileItem _idle;
    /**
     * Sum of the ticks passed to addFlat only; call and method-time records do not add to it.
     */
    private long _totalTicks;
    DebugAPI _debugAPI;

    ProfileData(DebugAPI debugAPI, ProfileItem gcRam, ProfileItem gcFull, ProfileItem idle) {
        _debugAPI = debugAPI;
        _gcRam = gcRam;
        _gcFull = gcFull;
        _idle = idle;
    }

    ProfileItem getGCRam() {
        return _gcRam;
    }

    ProfileItem getGCFull() {
        return _gcFull;
    }

    ProfileItem getIdle() {
        return _idle;
    }

    long getTotalTicks() {
        // For example, 100 execution ticks plus 5 GC RAM, 3 GC full and 2 idle gives 110; the
        // three items follow the current tick mode.
        return _totalTicks + _gcRam.getTicks() + _gcFull.getTicks() + _idle.getTicks();
    }

    long getTotalExecutionTicks() {
        return _totalTicks;
    }

    // ProfileItemSource
    public ProfileItem get(Object key) {
        // Unlike ProfileItemWithChildren.get, this never creates a node, so an unknown module key
        // yields null.
        return (ProfileItem) _allModule.get(key);
    }

    public Enumeration getChildrenKeys() {
        return _allModule.keys();
    }

    public int getChildCount() {
        return _allModule.size();
    }

    public Comparator getComparator() {
        return _ticksCompare;
    }

    public ProfileMethod getProfileMethod(DebugMethod m) {
        // Keys are DebugMethod objects or the shared no-method placeholder.
        return (ProfileMethod) _allMethod.get(m);
    }

    ProfileItemSource getAllMethods() {
        // The returned view reads _allMethod on each call, so it sees the table that the latest
        // summarize built.
        return new ProfileItemSource() {
            public ProfileItem get(Object key) {
                return (ProfileItem) _allMethod.get(key);
            }

            public Enumeration getChildrenKeys() {
                return _allMethod.keys();
            }

            public int getChildCount() {
                return _allMethod.size();
            }

            public Comparator getComparator() {
                return _ticksCompare;
            }
        };
    }

    void addFlat(int module, int ip, long ticks, int count) throws IDEError {
        // The constructor resolves module, method and line and may throw IDEError before
        // _totalTicks changes.
        ProfileAddress addr = new ProfileAddress(ticks, count, module, ip);
        getProfileModule(addr.getDebugModule()).addFlat(addr);
        _totalTicks += ticks;
    }

    void addCall(int moduleFrom, int ipFrom, int moduleTo, int ipTo, long ticks, int count) throws IDEError {
        // A 0/0 target marks a record of a method's own total time at the source address rather
        // than a call edge.
        if (moduleTo == 0 && ipTo == 0) {
            ProfileAddress addr = new ProfileAddress(ticks, count, moduleFrom, ipFrom);
            getProfileModule(addr.getDebugModule()).addMethodTime(addr);
        } else {
            ProfileAddress from = new ProfileAddress(ticks, count, moduleFrom, ipFrom);
            ProfileAddress to = new ProfileAddress(ticks, count, moduleTo, ipTo);
            // The edge is stored twice: under the caller's line and bytecode node, and as a caller
            // entry on the callee method, possibly in another module.
            getProfileModule(from.getDebugModule()).addCall(from, to);
            getProfileModule(to.getDebugModule()).addCaller(from, to);
        }
    }

    void summarize() {
        // Flattens every module's method children into one table; a key present in several
        // modules, such as the shared no-method placeholder, keeps only the entry from the module
        // enumerated last.
        _allMethod = new Hashtable();
        for (Enumeration moduleKeys = _allModule.keys(); moduleKeys.hasMoreElements();) {
            ProfileModule mod = (ProfileModule) _allModule.get(moduleKeys.nextElement());
            for (Enumeration methodKeys = mod.getChildrenKeys(); methodKeys.hasMoreElements();) {
                Object key = methodKeys.nextElement();
                ProfileMethod method = (ProfileMethod) mod.get(key);
                _allMethod.put(key, method);
            }
        }
    }

    private Hashtable _allModule = new Hashtable();
    private Hashtable _allMethod;

    /**
     * Creates and registers a module node the first time an address in that module is seen.
     */
    private ProfileModule getProfileModule(DebugModule module) {
        ProfileModule result = (ProfileModule) _allModule.get(module);
        if (result == null) {
            result = new ProfileModule(module);
            _allModule.put(module, result);
        }
        return result;
    }

    /**
     * Sorts by descending ticks using comparisons, since a long difference cannot be returned as
     * an int; for 10 against 20 it returns 1, so 20 comes first.
     */
    private static Comparator _ticksCompare = new Comparator() {
        public int compare(Object o1, Object o2) {
            long ticks1 = ((ProfileItem) o1).getTicks();
            long ticks2 = ((ProfileItem) o2).getTicks();
            return ticks2 > ticks1 ? 1 : ticks2 < ticks1 ? -1 : 0;
        }
    };

    /**
     * Real source lines sort ascending by index, for example 12 against 7 returns 5 so 7 comes
     * first; placeholder names sort after all real lines.
     */
    private static Comparator _lineCompare = new Comparator() {
        public int compare(Object o1, Object o2) {
            Object name1 = ((ProfileLine) o1).getName();
            Object name2 = ((ProfileLine) o2).getName();
            if (name1 instanceof ProfileSourceLine) {
                if (name2 instanceof ProfileSourceLine) {
                    return ((ProfileSourceLine) name1).getIndex() - ((ProfileSourceLine) name2).getIndex();
                } else {
                    return -1;
                }
            } else {
                if (name2 instanceof ProfileSourceLine) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    };

    /**
     * Orders bytecode nodes by ascending IP within their line.
     */
    private static Comparator _byteCodeCompare = new Comparator() {
        public int compare(Object o1, Object o2) {
            ProfileAddress pa1 = (ProfileAddress) ((ProfileByteCode) o1).getName();
            ProfileAddress pa2 = (ProfileAddress) ((ProfileByteCode) o2).getName();
            return pa1.getDebugAddress().getIP() - pa2.getDebugAddress().getIP();
        }
    };

    /**
     * Placeholder used as a method or line key when the debugger has no information; its toString
     * gives the label shown.
     */
    class ProfileDummy {
        private String _name;

        ProfileDummy(String name) {
            _name = name;
        }

        public String toString() {
            return _name;
        }
    }

    /**
     * Single shared instances; because equality is by identity, all addresses lacking a method
     * group under one key, and likewise for lines.
     */
    private ProfileDummy _profileNoMethod = new ProfileDummy(
            "ProfileNoMethod");
    private ProfileDummy _profileNoSource = new ProfileDummy(
            "ProfileNoSource");

    /**
     * Static reentry guard shared by every instance: while one toString is resolving a line,
     * nested calls return an empty string.
     */
    private static boolean _inProfileSourceLineToString = false;

    class ProfileSourceLine {
        private DebugAddress _addr;
        private int _index;

        private ProfileSourceLine(DebugAddress addr, int index) {
            _addr = addr;
            _index = index;
        }

        public String toString() {
            if (_inProfileSourceLineToString) return "";
            _inProfileSourceLineToString = true;
            SourceLine line = getSourceLine();
            _inProfileSourceLineToString = false;
            return line != null ? line.toString() : "";
        }

        int getIndex() {
            return _index;
        }

        SourceLine getSourceLine() {
            try {
                // A source line is only resolved while the debugger is paused; otherwise, or on
                // IDEError, the result is null and toString yields "".
                return _debugAPI.isPaused() ? _debugAPI.findSourceLine(_addr) : null;
            } catch (IDEError e) {
                return null;
            }
        }
    }

    private Hashtable _profileSourceLines = new Hashtable();

    /**
     * Caches one ProfileSourceLine per method and line number, so all addresses on the same line
     * share one key and fall into one ProfileLine; the stored address is the first one seen for
     * that line.
     */
    ProfileSourceLine getProfileSourceLine(DebugMethod method, DebugAddress addr) {
        int line = _debugAPI.getLine(method, addr.getIP());
        // -1 means no line is known; ProfileAddress then substitutes the no-source placeholder.
        if (line == -1) return null;
        Hashtable methodLines = (Hashtable) _profileSourceLines.get(method);
        if (methodLines == null) {
            methodLines = new Hashtable();
            _profileSourceLines.put(method, methodLines);
        }
        Integer lineKey = new Integer(line);
        ProfileSourceLine sourceLine = (ProfileSourceLine) methodLines.get(lineKey);
        if (sourceLine == null) {
            sourceLine = new ProfileSourceLine(addr, line);
            methodLines.put(lineKey, sourceLine);
        }
        return sourceLine;
    }

    /**
     * One sample at a module and IP, carrying its ticks and count, with its resolved method and
     * line used to route it through the tree.
     */
    class ProfileAddress extends ProfileItem {
        private DebugModule _module;
        private DebugAddress _address;
        private Object _method;
        private Object _line;
        private String _byteCode;

        ProfileAddress(long ticks, int count, int module, int ip) throws IDEError {
            // The name is left null here and set to the method once resolved, since the super call
            // must come first.
            super(ticks, count, null);
            _module = _debugAPI.getDebugModule(module);
            _address = new DebugAddress(module, ip);
            _method = _debugAPI.getDebugMethod(_address);
            if (_method == null) {
                _method = _profileNoMethod;
                _line = _profileNoSource;
            } else {
                _line = getProfileSourceLine((DebugMethod) _method, _address);
                if (_line == null) {
                    _line = _profileNoSource;
                }
            }
            _name = _method;
        }

        /**
         * Module plus IP, consistent with equals; (1,5) and (2,4) both hash to 6 but equals still
         * tells them apart.
         */
        public int hashCode() {
            return _address.getModule() + _address.getIP();
        }

        /**
         * Equality ignores ticks and counts, so two samples at the same address act as one key and
         * share a bytecode node; a non-ProfileAddress argument gives false via the caught cast.
         */
        public boolean equals(Object other) {
            try {
                DebugAddress addr = ((ProfileAddress) other).getDebugAddress();
                return addr.getModule() == _address.getModule()
                        && addr.getIP() == _address.getIP();
            } catch (ClassCastException e) {
                return false;
            }
        }

        DebugAddress getDebugAddress() {
            return _address;
        }

        Object getDebugMethod() {
            return _method;
        }

        DebugModule getDebugModule() {
            return _module;
        }

        Object getSourceLine() {
            return _line;
        }

        public String toString() {
            // The text is computed once and cached; it starts as the address followed by " IDE
            // Error", which remains if lookup fails or no bytecode line has a matching IP.
            if (_byteCode == null) {
                _byteCode = _address.toString() + " IDE Error";
                try {
                    if (_method instanceof DebugMethod) {
                        Vector byteCode = _debugAPI.getByteCode((DebugMethod) _method);
                        // Linear scan of the method's bytecode for the line at this sample's IP.
                        for (int i = 0; i < byteCode.size(); i++) {
                            DebugByteCodeLine dbcl = (DebugByteCodeLine) byteCode.elementAt(i);
                            if (dbcl.getWhere().getIP() == _address.getIP()) {
                                _byteCode = dbcl.toString();
                                break;
                            }
                        }
                    } else {
                        // Without a known method, the bytecode is read directly at the address and
                        // the first line returned is used.
                        DebugByteCodeLine dbcl = (DebugByteCodeLine) _debugAPI.getByteCode(_address.getModule(), _address.getIP(), 10).elementAt(0);
                        _byteCode = dbcl.toString();
                    }
                } catch (IDEError e) { }
            }
            return _byteCode;
        }
    }

    /**
     * Base for tree nodes; they start at zero ticks and accumulate from the samples routed into
     * them.
     */
    abstract class ProfileItemWithChildren extends ProfileItem {
        protected Hashtable _children = new Hashtable();

        ProfileItemWithChildren(Object name) {
            super(0, 0, name);
        }

        /**
         * Missing children are created by newElement and stored, so lookups by routing code always
         * yield a node.
         */
        public ProfileItem get(Object key) {
            ProfileItem result = (ProfileItem) _children.get(key);
            if (result == null) {
                result = newElement(key);
                _children.put(key, result);
            }
            return result;
        }

        protected void add(Object key, Object value) {
            _children.put(key, value);
        }

        protected abstract ProfileItem newElement(Object key);

        public int getChildCount() {
            return _children.size();
        }

        public Enumeration getChildrenKeys() {
            return _children.keys();
        }

        public Comparator getComparator() {
            return _ticksCompare;
        }
    }

    /**
     * Leaf node for one address; its children are the call targets added through addCall.
     */
    class ProfileByteCode extends ProfileItemWithChildren {
        ProfileByteCode(Object addr) {
            super(addr);
        }

        void addFlat(ProfileAddress addr) {
            // Flat time counts as both cumulative and self time.
            _ticks += addr.getTicks();
            _ticksNonCumulative += addr.getTicks();
            _count += addr.getCount();
        }

        void addCall(ProfileAddress from, ProfileAddress to) {
            // Call time raises only cumulative ticks: flat 30 then a call of 70 gives 100
            // cumulative and 30 self; repeated calls to an equal target address replace the entry.
            _ticks += to.getTicks();
            add(to, to);
        }

        protected ProfileItem newElement(Object key) {
            return null;
        }
    }

    class ProfileLine extends ProfileItemWithChildren {
        ProfileLine(Object line) {
            super(line);
        }

        void addFlat(ProfileAddress addr) {
            ProfileByteCode byteCode = getProfileByteCode(addr);
            byteCode.addFlat(addr);
            _ticks += addr.getTicks();
            _ticksNonCumulative += addr.getTicks();
            // A line's count is the largest of its addresses' counts, not their sum: counts 3 and
            // 5 give 5.
            if (addr.getCount() > _count) {
                _count = addr.getCount();
            }
        }

        void addCall(ProfileAddress from, ProfileAddress to) {
            // Calls are filed under the caller's address node.
            ProfileByteCode byteCode = getProfileByteCode(from);
            byteCode.addCall(from, to);
            _ticks += to.getTicks();
        }

        private ProfileByteCode getProfileByteCode(ProfileAddress addr) {
            return (ProfileByteCode) super.get(addr);
        }

        protected ProfileItem newElement(Object key) {
            return new ProfileByteCode(key);
        }

        public Comparator getComparator() {
            return _byteCodeCompare;
        }
    }

    class ProfileMethod extends ProfileItemWithChildren {
        private Hashtable _callers = new Hashtable();

        ProfileMethod(Object method) {
            super(method);
        }

        /**
         * Only self time is added here; the method's cumulative ticks and count come from
         * addMethodTime.
         */
        void addFlat(ProfileAddress addr) {
            ProfileLine line = getProfileLine(addr.getSourceLine());
            line.addFlat(addr);
            _ticksNonCumulative += addr.getTicks();
        }

        void addCall(ProfileAddress from, ProfileAddress to) {
            ProfileLine line = getProfileLine(from.getSourceLine());
            line.addCall(from, to);
        }

        void addCaller(ProfileAddress from, ProfileAddress to) {
            // Callers are kept as a set keyed by call-site address, so repeated calls from one
            // site collapse to one entry.
            _callers.put(from, from);
        }

        void addMethodTime(ProfileAddress addr) {
            // Assigns rather than adds, so a later method-time record for the same method
            // overwrites an earlier one.
            _count = addr.getCount();
            _ticks = addr.getTicks();
        }

        ProfileItemSource getCallers() {
            return new ProfileItemSource() {
                public ProfileItem get(Object key) {
                    return (ProfileItem) _callers.get(key);
                }

                public Enumeration getChildrenKeys() {
                    return _callers.keys();
                }

                public int getChildCount() {
                    return _callers.size();
                }

                public Comparator getComparator() {
                    return _ticksCompare;
                }
            };
        }

        private ProfileLine getProfileLine(Object line) {
            return (ProfileLine) super.get(line);
        }

        protected ProfileItem newElement(Object key) {
            return new ProfileLine(key);
        }

        public Comparator getComparator() {
            return _lineCompare;
        }
    }

    class ProfileModule extends ProfileItemWithChildren {
        ProfileModule(DebugModule module) {
            super(module);
        }

        /**
         * Module totals add flat time to both cumulative and self ticks.
         */
        void addFlat(ProfileAddress addr) {
            ProfileMethod method = getProfileMethod(addr.getDebugMethod());
            method.addFlat(addr);
            _ticks += addr.getTicks();
            _ticksNonCumulative += addr.getTicks();
        }

        void addCall(ProfileAddress from, ProfileAddress to) {
            ProfileMethod method = getProfileMethod(from.getDebugMethod());
            method.addCall(from, to);
        }

        void addCaller(ProfileAddress from, ProfileAddress to) {
            // The caller is registered on the callee's method, found through the target address.
            ProfileMethod method = getProfileMethod(to.getDebugMethod());
            method.addCaller(from, to);
        }

        void addMethodTime(ProfileAddress addr) {
            ProfileMethod method = getProfileMethod(addr.getDebugMethod());
            method.addMethodTime(addr);
            // The module's count sums the counts of all method-time records.
            _count += addr.getCount();
        }

        private ProfileMethod getProfileMethod(Object method) {
            return (ProfileMethod) super.get(method);
        }

        protected ProfileItem newElement(Object key) {
            return new ProfileMethod(key);
        }
    }
}
