/*
 * Drives a debugging session with a VM, either a simulator or a device, over a Transport. Each
 * request is framed by the cmd overloads and flushed by turnaround, and its reply is then read
 * field by field with the get and Reply helpers, all big-endian. Per-module .debug files are
 * loaded and indexed so that a module number plus an instruction pointer maps to a class, method,
 * source line and FileSource. Everything read from the VM while it is stopped is kept in one
 * CachedInfo, which is replaced whenever execution state changes; setThread carries the
 * thread-independent tables over. Running, stepping and stopping are coordinated by NotifyThread
 * and the _running counter. Breakpoints live in _breaks and reach the VM directly while stopped,
 * or through interrupt hooks while running, and profiling, coverage, object-graph, process, lock
 * and event-log queries reuse the same request and cache helpers.
 */
package net.rim.ide;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.Timer;

import net.rim.tools.compiler.debug.DebugArrayType;
import net.rim.tools.compiler.debug.DebugBaseType;
import net.rim.tools.compiler.debug.DebugClassType;
import net.rim.tools.compiler.debug.DebugField;
import net.rim.tools.compiler.debug.DebugFieldConstant;
import net.rim.tools.compiler.debug.DebugLine;
import net.rim.tools.compiler.debug.DebugLocal;
import net.rim.tools.compiler.debug.DebugMethod;
import net.rim.tools.compiler.debug.DebugModule;
import net.rim.tools.compiler.debug.DebugScope;
import net.rim.tools.compiler.debug.DebugType;

/**
 * Most VM queries are synchronized on the instance, and NotifyThread holds the same lock while it
 * processes a stop, so a query from another thread waits until that stop's event exchange has
 * finished.
 */
class DebugAPI implements VMConst
{
    /**
     * Live-instance counter; the constructor raises it and finalize lowers it.
     */
    private static ObjectCounter _objectCounter = new ObjectCounter( "DebugAPI" );

    private class MyDataOutputStream /* mimic part of java.io.DataOutputStream */
    {
        MyDataOutputStream() { }

        void flush() throws IOException
        {
            _transport.flush();
        }

        /**
         * Every multi-byte write goes through here one value at a time, so byte order is decided
         * entirely by the callers above; nothing reaches the VM until flush is called from
         * turnaround.
         */
        void writeByte( int i ) throws IOException
        {
            _transport.writeByte( i );
        }

        void writeInt( int i ) throws IOException
        {
            // Sends the high 16 bits before the low 16 bits; the argument handed to writeShort is
            // not masked, so it receives the whole shifted int.
            writeShort( i >> 16 );
            writeShort( i );
        }

        void writeLong( long l ) throws IOException
        {
            // Upper 32 bits first, then the lower 32, so together with writeInt the eight bytes go
            // out most significant first.
            writeInt( (int)( l >> 32 ) );
            writeInt( (int)l );
        }

        void writeShort( int i ) throws IOException
        {
            // The high byte (i >> 8) is sent before i itself.
            writeByte( i >> 8 );
            writeByte( i );
        }

    }

    /**
     * Every wider read here is built from readByte, so all masking and byte-order decisions for
     * replies live in these few methods.
     */
    private class MyDataInputStream /* mimic part of java.io.DataInputStream */
    {
        DataInputStream _din;

        MyDataInputStream()
        {
        }

        int readByte() throws IOException
        {
            int i = _transport.readByte();
            // Masking keeps the result in 0..255 even if the transport returns a sign-extended
            // byte.
            return i & 0xff;
        }

        int readChar() throws IOException
        {
            // Unsigned 16-bit value, high byte first: the bytes 0x12 and 0xFF give 0x12FF.
            int i = readByte() << 8;
            i += readByte();
            return i & 0xffff;
        }

        int readInt() throws IOException
        {
            // Both halves are unsigned, so 0xFFFF and 0xFFFF combine to 0xFFFF0000 + 0xFFFF, which
            // overflows to -1, exactly the signed 32-bit value.
            int i = readChar() << 16;
            i += readChar();
            return i;
        }

        long readLong() throws IOException
        {
            long l = readInt();
            l <<= 32;
            // The low word is masked to its unsigned value before adding; without the mask a low
            // word of -1 would subtract one from the high part. A high word of 1 and a low word of
            // -1 give 0x1FFFFFFFF.
            l += readInt() & 0xffffffffL;
            return l;
        }

        short readShort() throws IOException
        {
            int s = readChar();
            // Narrowing makes 0x8000..0xFFFF negative, so 0xFFFF becomes -1; getUnsignedShort
            // masks that back to 65535.
            return (short) s;
        }

        String readUTF() throws IOException
        {
            // The length is an unsigned 16-bit byte count, and each byte becomes one char in
            // 0..255 with no multi-byte decoding; a length of 0 gives an empty string.
            int len = readChar();
            StringBuffer s = new StringBuffer( len );
            while ( --len >= 0 )
                s.append( (char)readByte() );
            String str = s.toString();
            return str;
        }

    }

    private MyDataOutputStream _out;
    private MyDataInputStream _in;
    private Transport _transport;
    private DebugNotifier _notifier;
    /**
     * Number of runs in progress. setNotifier and the SourceStepThread constructor raise it, and
     * the code that reports programStopped lowers it, so any non-zero value makes isRunning true
     * and getStatus report 132.
     */
    private int _running;
    private NotifyThread _notifyThread;
    /**
     * Last status byte read by NotifyThread. 136 is its starting value, and loadCache, isPaused
     * and getCachedHitBreaks treat that value as having no stopped state to read.
     */
    private int _status = 136;
    private int _frames;
    private int _opcode;
    /**
     * Index of the selected stack frame into the per-frame arrays of _cache; each stop resets it
     * to 0, and setFrame only accepts 0..numFrames-1.
     */
    private int _frame;
    /**
     * Addresses planted by setTempBreak for the current run. After the next stop NotifyThread
     * clears each one in the VM and moves the vector to _lastTempBreak, so continUe can plant them
     * again.
     */
    private Vector _tempBreak;
    private Vector _lastTempBreak;
    private IDE _ide;
    /**
     * Raised through setBreakLost and setBreakMoved while modules load; loadModules resets and
     * reports them, and while _breakLost is set NotifyThread does not auto-resume an unwanted
     * event.
     */
    private boolean _breakLost;
    private boolean _breakMoved;
    /**
     * One-shot timer started with each run. Its monitor also guards every change of _notifier,
     * which the timer callback, setNotifier and NotifyThread all take.
     */
    private Timer _programRanForAWhileTimer;
    /**
     * Object reference of the last exception or object-creation event, with _exceptionCaught
     * telling whether that exception will be caught.
     */
    private int _object;
    private boolean _exceptionCaught;
    /**
     * Hooks queued while the VM runs; the first one queued triggers the transport interrupt, and
     * wasInterruptToPerformHook runs and clears them all.
     */
    private Vector _hooksToPerformOnInterrupt = new Vector();
    private Hashtable _noDebugInfo = new Hashtable();
    /**
     * Bumped by every go, continue and step, so a hit-break list built during an earlier stop can
     * be recognised as old.
     */
    private int _runGeneration;
    /**
     * Input streams opened for .debug files; fini closes every one.
     */
    private Vector _streams = new Vector();
    private int _versionMajor;
    private int _versionMinor;
    /**
     * Taken from the device code of the version reply: non-zero means a device and 2 a secure
     * device, on which notSecure refuses every change.
     */
    private boolean _isDevice;
    private boolean _isSecureDevice;
    /**
     * Static, so it is shared by every instance; it holds the SHA-1 digest of the last accepted
     * password, which login tries once before prompting.
     */
    private static byte[] _cachedPwd;

    // Profiler Stuff
    private ProfileData _profileData;
    /**
     * Profile snapshot taken right after clearProfile; canClearProfileData compares the shown data
     * against it to tell whether anything new was collected.
     */
    private ProfileData _clearedProfileData;

    // End Profiler Stuff

    // Simulator Session Name
    private String _simulatorSessionName = null;

    // Modules
    private Vector _modules = new Vector();

    /**
     * Full class name to the DebugClassType that won registration. Only classes with fields,
     * statics, methods or interfaces are entered, and resolveClassType uses this table to merge
     * same-named types coming from different modules.
     */
    private Hashtable _classLookup = new Hashtable();
    /**
     * Class name to the FileSource holding its lines, filled by getSourceLines, addSourceFile and
     * lookInOtherClassesWithSameFileName.
     */
    private WeakHashtable _classSource = new WeakHashtable();
    /**
     * Source file name to every class whose debug info names that file; used to find sibling
     * classes so that they share one FileSource.
     */
    private Hashtable _fileClasses = new Hashtable();

    // Class/Method/Local mapping
    private Hashtable _sortedMethods = new Hashtable();

    /**
     * Modules already passed through resolve, with the module as both key and value. The next two
     * tables map a module to its classes indexed by class offset (used by getClassType) and to the
     * list of classes it claimed (used by getSortedMethods).
     */
    private Hashtable _resolvedModules = new Hashtable();
    private Hashtable _indexedClasses = new Hashtable();
    private Hashtable _moduleClasses = new Hashtable();

    // Disassembled byte code per method
    private Hashtable _byteCode = new Hashtable();

    // These classes are sorted, so they can be binary searched
    private Vector _sortedClasses;
    /**
     * While true, resolve only sets _classesNeedSort instead of sorting after every module;
     * loadModules sets it for a whole batch and sorts once at the end.
     */
    private boolean _dontSortClasses;
    private boolean _classesNeedSort;

    /**
     * FileSources given partial locations by resolve; loadModules finishes them after every module
     * has loaded and then empties the list.
     */
    private Vector _partiallyResolved = new Vector();

    // Break Points
    private Vector _breaks = new Vector();
    /**
     * Reused result vector of getHitBreaks, stamped with the run generation in which it was built.
     */
    private Vector _cachedHitBreaks = new Vector();
    private int _cachedHitBreaksRunGeneration;

    // Options
    private boolean _printStrings;
    /**
     * Option values last sent to the VM; runCmd resends an option only when the IDE's wanted value
     * differs, or on the first run.
     */
    private boolean _catchExceptions;
    private boolean _breakOnNew;
    private boolean _breakOnGC;
    private int _profileType;
    /**
     * True until the first runCmd, so every option is sent once whatever these mirrors hold.
     */
    private boolean _firstRun;

    /**
     * Resource patterns for process display names, read once in the constructor and filled in by
     * unnamedProcessName and getProcesses.
     */
    private String _namedProcess;
    private String _unnamedProcess;

    private int _lastRequest;

    /**
     * Mask that turns a reference into its object number; 0 means it has not been fetched yet.
     */
    private int _objNumberMask;

    /**
     * Indexed by type id. The constructor fills ids 1 to 6, 10, 11 and 12, so every other id,
     * including 7 and 8 which are handled as class and array elsewhere, gives null from
     * getBaseType.
     */
    private DebugBaseType[] _baseTypes = new DebugBaseType[ 13 ];

    /**
     * Set by bulkObjectLoad when a load request was sent; bulkObjectLoadBatch and
     * bulkObjectLoadCodeReferences do nothing without it, and bulkObjectLoadDone clears it.
     */
    private boolean _bulkObjectLoadStarted;

    /**
     * Replies read since the last state change; see clearCache and loadCache.
     */
    private CachedInfo _cache;

    /**
     * Ends a request: flushes the buffered frame and reads the leading short of the reply, whose
     * value no caller here uses. Any failure goes to _ide.comError; if that returns, 0 comes back
     * and the caller continues reading.
     */
    private short turnaround() throws IDEError
    {
        try
        {
            _out.flush();
            return _in.readShort();
        }
        catch ( Throwable x )
        {
            _ide.comError( x );
        }
        return 0;
    }

    /**
     * For requests whose reply carries nothing beyond the leading short; still needed so that
     * short is consumed before the next request is framed.
     */
    private void noReply() throws IDEError
    {
        turnaround();
    }

    /**
     * The get methods read the next field of a reply already started by turnaround, so they must
     * follow a Reply helper or noReply, in exactly the order the VM writes the fields. Each
     * returns 0, or null for strings, if comError returns after a failure.
     */
    private int getByte() throws IDEError
    {
        try
        {
            // Masked again to 0..255; callers that need a signed byte cast the result, as
            // readOpcode and disasm do.
            int i = _in.readByte() & 0xff;
            if ( DebugLog.want_request() )
                DebugLog.log( "Reply: byte " + Util.hex( i, 2 ) );
            return i;
        }
        catch ( Throwable e )
        {
            _ide.comError( e );
        }
        return 0;
    }

    /**
     * Unsigned 16-bit field in 0..65535.
     */
    private int getChar() throws IDEError
    {
        try
        {
            int i =  _in.readChar() & 0xffff;
            if ( DebugLog.want_request() )
                DebugLog.log( "Reply: char " + Util.hex( i, 4 ) );
            return i;
        }
        catch ( Throwable e )
        {
            _ide.comError( e );
        }
        return 0;
    }

    private int getShort() throws IDEError
    {
        try
        {
            // Keeps the sign: a wire value of 0xFFFF returns -1, whereas getChar and
            // getUnsignedShort return 65535.
            int i = (int) _in.readShort();
            if ( DebugLog.want_request() )
                DebugLog.log( "Reply: short " + Util.hex( i, 4 ) );
            return i;
        }
        catch ( Throwable e )
        {
            _ide.comError( e );
        }
        return 0;
    }

    /**
     * Same 16 bits as getShort, masked back to 0..65535.
     */
    private int getUnsignedShort() throws IDEError
    {
        try
        {
            int i =  _in.readShort() & 0xffff;
            if ( DebugLog.want_request() )
                DebugLog.log( "Reply: unsigned short " + Util.hex( i, 4 ) );
            return i;
        }
        catch ( Throwable e )
        {
            _ide.comError( e );
        }
        return 0;
    }

    /**
     * Signed 32-bit field, high half first.
     */
    private int getInt() throws IDEError
    {
        try
        {
            int i = _in.readInt();
            if ( DebugLog.want_request() )
                DebugLog.log( "Reply: int " + Util.hex( i, 8 ) );
            return i;
        }
        catch ( Throwable e )
        {
            _ide.comError ( e );
        }
        return 0;
    }

    /**
     * Length-prefixed text read by readUTF, one char per byte.
     */
    private String getString() throws IDEError
    {
        try
        {
            String str = _in.readUTF();
            if ( DebugLog.want_request() )
                DebugLog.log( "Reply: String " + str );
            return str;
        }
        catch ( Throwable e )
        {
            _ide.comError( e );
        }
        return null;
    }

    /**
     * 64-bit field, high word first.
     */
    private long getLong() throws IDEError
    {
        try
        {
            long l = _in.readLong();
            if ( DebugLog.want_request() )
                DebugLog.log( "Reply: long " + Util.hex( l, 16 ) );
            return l;
        }
        catch ( Throwable e )
        {
            _ide.comError( e );
        }
        return 0;
    }

    /**
     * The Reply helpers flush the request and read the first field of its reply; any further
     * fields are then read with the get methods in order.
     */
    private int unsignedShortReply() throws IDEError
    {
        turnaround();
        return getUnsignedShort();
    }

    private int byteReply() throws IDEError
    {
        turnaround();
        return getByte();
    }

    private int intReply() throws IDEError
    {
        turnaround();
        return getInt();
    }

    private long longReply() throws IDEError
    {
        turnaround();
        return getLong();
    }

    private String stringReply() throws IDEError
    {
        turnaround();
        return getString();
    }

    /**
     * A frame is a 2-byte length counting the bytes that follow (1 for the request byte plus the
     * payload), then the request byte, then the payload. Nothing is flushed here; turnaround sends
     * the frame.
     */
    private void cmd( int req ) throws IDEError
    {
        // Records the request just framed, before any write can fail.
        _lastRequest = req;
        try
        {
            // Length 1: only the request byte follows.
            _out.writeShort( 1 );
            _out.writeByte( req );
            if ( DebugLog.want_request() )
                DebugLog.log( VMDebugData.requestNames[ req ] );
        }
        catch ( Throwable e )
        {
            _ide.comError( e );
        }
    }

    private void cmd( int req, int i ) throws IDEError
    {
        _lastRequest = req;
        try
        {
            // 5 = 1 request byte + 4 bytes of int.
            _out.writeShort( 5 );
            _out.writeByte( req );
            _out.writeInt( i );
            if ( DebugLog.want_request() )
                DebugLog.log( VMDebugData.requestNames[ req ] + " " + Util.hex( i, 8 ) );
        }
        catch ( Throwable e )
        {
            _ide.comError( e );
        }
    }

    /**
     * Sends a 4-byte character count, then one byte per char. Strings are cut to 1019 chars so
     * that the frame length 5 + len never exceeds 1024; a 1500-char string sends only its first
     * 1019.
     */
    private void cmd( int req, String str ) throws IDEError
    {
        _lastRequest = req;
        try
        {
            int len = str.length();
            if (len > 1019)
                len = 1019;
            _out.writeShort( 5 + len );
            _out.writeByte( req );
            _out.writeInt( len );
            // Only the low 8 bits of each char are sent.
            for ( int i = 0 ; i < len ; ++i )
                _out.writeByte( (byte) str.charAt( i ) );
            if ( DebugLog.want_request() )
                DebugLog.log( VMDebugData.requestNames[ req ] + " " + str );
        }
        catch ( Throwable e )
        {
            _ide.comError( e );
        }
    }

    /**
     * Same layout and 1019-byte cap as the String form; the log line decodes the whole array with
     * the platform charset, not only the bytes sent.
     */
    private void cmd( int req, byte[] str ) throws IDEError
    {
        _lastRequest = req;
        try
        {
            int len = str.length;
            if (len > 1019)
                len = 1019;
            _out.writeShort( 5 + len );
            _out.writeByte( req );
            _out.writeInt( len );
            for ( int i = 0 ; i < len ; ++i )
                _out.writeByte( str[ i ] );
            if ( DebugLog.want_request() )
                DebugLog.log( VMDebugData.requestNames[ req ] + " " + new String( str ) );
        }
        catch ( Throwable e )
        {
            _ide.comError( e );
        }
    }

    private void cmd( int req, int i, int j ) throws IDEError
    {
        _lastRequest = req;
        try
        {
            // 9 = 1 request byte + two 4-byte ints.
            _out.writeShort( 9 );
            _out.writeByte( req );
            _out.writeInt( i );
            _out.writeInt( j );
            if ( DebugLog.want_request() )
                DebugLog.log( VMDebugData.requestNames[ req ] + " " + Util.hex( i, 8 ) + " " + Util.hex( j, 8 ) );
        }
        catch ( Throwable e )
        {
            _ide.comError( e );
        }
    }

    private void cmd( int req, long l ) throws IDEError
    {
        _lastRequest = req;
        try
        {
            // 9 = 1 request byte + one 8-byte long.
            _out.writeShort( 9 );
            _out.writeByte( req );
            _out.writeLong( l );
            if ( DebugLog.want_request() )
                DebugLog.log( VMDebugData.requestNames[ req ] + " " + Util.hex( l, 16 ) );
        }
        catch ( Throwable e )
        {
            _ide.comError( e );
        }
    }

    private void cmd( int req, int i, long j ) throws IDEError
    {
        _lastRequest = req;
        try
        {
            // 13 = 1 request byte + 4 + 8.
            _out.writeShort( 13 );
            _out.writeByte( req );
            _out.writeInt( i );
            _out.writeLong( j );
            if ( DebugLog.want_request() )
                DebugLog.log( VMDebugData.requestNames[ req ] + " " + Util.hex( i, 8 ) + " " + Util.hex( j, 16 ) );
        }
        catch ( Throwable e )
        {
            _ide.comError( e );
        }
    }

    private void cmd( int req, int i, int j, int k ) throws IDEError
    {
        _lastRequest = req;
        try
        {
            // 13 = 1 request byte + three 4-byte ints.
            _out.writeShort( 13 );
            _out.writeByte( req );
            _out.writeInt( i );
            _out.writeInt( j );
            _out.writeInt( k );
            if ( DebugLog.want_request() )
                DebugLog.log( VMDebugData.requestNames[ req ] + " " + Util.hex( i, 8 ) + " " + Util.hex( j, 8 ) + " " + Util.hex( k, 8 ) );
        }
        catch ( Throwable e )
        {
            _ide.comError( e );
        }
    }

    private void cmd( int req, int i, int j, long k ) throws IDEError
    {
        _lastRequest = req;
        try
        {
            // 17 = 1 request byte + 4 + 4 + 8.
            _out.writeShort( 17 );
            _out.writeByte( req );
            _out.writeInt( i );
            _out.writeInt( j );
            _out.writeLong( k );
            if ( DebugLog.want_request() )
                DebugLog.log( VMDebugData.requestNames[ req ] + " " + Util.hex( i, 8 ) + " " + Util.hex( j, 8 ) + " " + Util.hex( k, 16 ) );
        }
        catch ( Throwable e )
        {
            _ide.comError( e );
        }
    }

    /**
     * Fields of one event-log entry; getEventLogInfo refills them only when a different handle is
     * asked for.
     */
    private class CachedEventLogInfo
    {
        int handle;
        long GUID;
        String Name;
        int EventType;
        long Time;
        int Severity;
        byte[] Data;
    }


    /**
     * Everything read from the VM for the current stop. Sentinels mark what has not been fetched:
     * -1 for numFrames and currentThread, null for arrays, a missing key in the tables, and 0
     * entries in frameModule and frameIP. Replacing the whole object is how stale data is dropped.
     */
    private class CachedInfo
    {
        DebugMethod localInfoMethod;
        int localInfoIP;
        Vector localInfo;
        Hashtable localValues = new Hashtable();
        int[] memStats;
        /**
         * -1 until getNumFrames or bulkLoadTraceInfo sets it; readNumFrames then sizes every
         * per-frame array to this count.
         */
        int numFrames = -1;
        int[] frameModule;
        int[] frameIP;
        int currentThread = -1;
        /**
         * One array per frame, created on first use; null slots inside an array are fetched one at
         * a time by getLocal and getStack.
         */
        Integer[][] frameLocals;
        Integer[][] frameStack;
        /**
         * threads and the arrays after it are parallel: index i of threadState, threadStateInfo,
         * threadDeadlocked and threadProcess all describe threads[ i ].
         */
        int[] threads;
        int[] monitors;
        int[] threadState;
        int[] threadStateInfo;
        boolean[] threadDeadlocked;
        int[] threadProcess;
        /**
         * processes, processHeapSize, processHeapQuota and processObjects are parallel by process
         * index, not by process id.
         */
        int[] processes;
        int[] processHeapSize;
        int[] processHeapQuota;
        int[] processObjects;
        /**
         * modules, moduleNames and moduleTimes are parallel by module index.
         */
        int[] modules;
        String[] moduleNames;
        int[] moduleTimes;
        /**
         * statics, fields and arrays are keyed by longKey with the module or object in the high 32
         * bits; the object tables below are keyed by Integer reference.
         */
        Hashtable statics = new Hashtable();
        Hashtable fields = new Hashtable();
        Hashtable arrays = new Hashtable();
        Hashtable nextLock = new Hashtable();
        Hashtable objectTypes = new Hashtable();
        Hashtable objectSizes = new Hashtable();
        Hashtable stringTypes = new Hashtable();
        Hashtable validRefs = new Hashtable();
        Hashtable nextRefInGroup = new Hashtable();
        Hashtable numValidRefs = new Hashtable();
        Hashtable refInfo = new Hashtable();
        Hashtable refInfoEx = new Hashtable();
        Hashtable objectOwners = new Hashtable();
        Hashtable objectWaiters = new Hashtable();
        Hashtable objectSynchers = new Hashtable();
        Hashtable cheapStringValues = new Hashtable();
        Hashtable fullStringValues = new Hashtable();
        Hashtable bulkLoadedObjects = new Hashtable();
        Hashtable codeReferences = new Hashtable();
        Hashtable opcodes = new Hashtable();
        CachedEventLogInfo eventLogInfo = new CachedEventLogInfo();
        Hashtable arrayAsString = new Hashtable();
        /**
         * Return value and method of the last return, filled by returnValue, returnMethod or the
         * bulk trace reply.
         */
        DebugValue returnValue;
        DebugMethod returnMethod;
        ProfileData profileData;

    }

    /**
     * Tables for one (referenced object, recursive flag) pair, keyed by code-reference number,
     * except nextCodeReference, which links one Long key to the next; see
     * bulkObjectLoadCodeReferences.
     */
    static class CodeReferenceCache
    {
        Hashtable nextCodeReference = new Hashtable();
        Hashtable codeReferenceLocal = new Hashtable();
        Hashtable codeReferenceWhere = new Hashtable();
        Hashtable codeReferenceRef = new Hashtable();
        Hashtable codeReferenceThread = new Hashtable();
        Hashtable codeReferenceOffset = new Hashtable();
        Hashtable codeReferenceModule = new Hashtable();
        Hashtable codeReferenceInfo = new Hashtable();
    }

    /**
     * Disassembly listings keyed by module and range; not part of CachedInfo, so they survive
     * stops. _processNames below likewise keeps process display names across stops.
     */
    private Hashtable _byteCodeCache = new Hashtable();
    private Hashtable _processNames = new Hashtable();
    /**
     * _where is where the VM is stopped in the selected frame; _display can be moved elsewhere by
     * setDisplayLocation without changing _where.
     */
    private LocationInfo _where;
    private LocationInfo _display;

    /**
     * Sent as the name answer to a reflection query when the class has no debug info.
     */
    private final static String noDebugInfo = "No_debug_info_available__Possible_cause__duplicate_class_definitions";

    /**
     * Indentation depth of the dump helpers, four spaces per level.
     */
    int _indent;

    /**
     * Installs an empty CachedInfo and returns the old one, so setThread can copy its
     * thread-independent parts across.
     */
    CachedInfo clearCache()
    {
        CachedInfo oldCache = _cache;
        _cache = new CachedInfo();
        return oldCache;
    }

    /**
     * Fetches current thread, frames, locals of frame 0, return location and return value with one
     * request instead of many. Needs VM 1.8 or later and does nothing once currentThread is known,
     * so it runs at most once per cache.
     */
    private void bulkLoadTraceInfo( CachedInfo oldCache ) throws IDEError
    {
        if ( !versionCheck( 1, 8 ) )
            return;

        if ( _cache.currentThread != -1 )
            return;

        // The reply is read in this order: current thread, frame count, each frame's module, IP
        // and code hunk, local count, locals, return module and IP, then a type byte and the
        // return value.
        cmd( 100 );

        int saveFrame = _frame;

        try
        {
            // readNumLocals and the frameLocals store below both index by _frame, so it is forced
            // to 0 here and restored in the finally block even when a read fails.
            _frame = 0;
            _cache.currentThread = intReply();
            readNumFrames( getInt() );
            int numFrames = _cache.numFrames;
            // At most 32 frames are read from this reply. The entries of higher frames stay 0 and
            // are fetched on demand by getFrameModule and getFrameIP; with 40 frames, entries 32
            // to 39 are filled later.
            if ( numFrames > 32 )
                numFrames = 32;

            for ( int i = 0 ; i < numFrames ; ++i )
            {
                int module = getInt();
                _cache.frameModule[ i ] = module;
                int ip = getInt();
                _cache.frameIP[ i ] = ip;

                // Also caches the opcode at each frame's IP, so setFrame finds it without another
                // request.
                readOpcode( module, ip, getByteArray() );
            }

            // The local count is read even when there are no frames, so the fields that follow are
            // read from the right position.
            int numLocals = getInt();

            if ( _cache.numFrames != 0 )
            {
                readNumLocals( numLocals );

                // Same 32 cap: a frame with 50 locals gets 50 slots, the first 32 filled here and
                // the rest left null for getLocal.
                if ( numLocals > 32 )
                    numLocals = 32;

                for ( int i = 0 ; i < numLocals ; ++i )
                {
                    Integer iv = new Integer( getInt() );
                    _cache.frameLocals[ _frame ][ i ] = iv;
                }
            }

            // readReturnLocation reads the IP too, whether or not the module is 0.
            readReturnLocation( getInt() );

            _cache.returnValue = getValue( getByte() );
        }
        finally
        {
            _frame = saveFrame;
        }
    }

    /**
     * Drops every cached reply. When there is a stopped state (status other than 136) it refills
     * the basics and calls setFrame( _frame ) to rebuild _where, _display and the opcode; if the
     * frame is now out of range, setFrame leaves _frame and the locations as they were.
     */
    private void loadCache() throws IDEError
    {
        CachedInfo oldCache = clearCache();
        if ( _status != 136 )
        {
            bulkLoadTraceInfo( oldCache );
            getNumFrames();
            setFrame( _frame );
        }
    }

    /**
     * Snapshot of a location: thread, address, enclosing method and source line, all computed once
     * in the constructor.
     */
    private class LocationInfo
    {
        private int _thread;
        private DebugAddress _where;
        private DebugMethod _method;
        private int _line;

        LocationInfo( int thread, DebugAddress where )
        {
            _thread = thread;
            _where = where;
            _method = getDebugMethod( _where );
            if ( _method == null )
            {
                _line = 0;
            }
            else
            {
                _line = DebugAPI.this.getLine( _method, where.getIP() );
                if ( _line == -1 )
                    _line = 0;
            }
        }

        DebugAddress getWhere()
        {
            return _where;
        }

        DebugMethod getMethod()
        {
            return _method;
        }

        int getLine()
        {
            return _line;
        }

        int getThread() { return _thread; }
    }

    /**
     * Deferred breakpoint change, run by wasInterruptToPerformHook once the VM has been
     * interrupted. A null _where selects the watch form (reference, field, length), and _on
     * chooses between setting and clearing.
     */
    private class BreakToSetOnInterrupt implements ExecutionInterruptHook
    {
        private DebugAddress _where;
        private int _ref;
        private int _field;
        private int _len;
        private boolean _on;

        BreakToSetOnInterrupt( DebugAddress where, boolean on )
        {
            _where = where;
            _on = on;
        }

        BreakToSetOnInterrupt( int ref, int field, int len, boolean on )
        {
            _ref = ref;
            _field = field;
            _len = len;
            _on = on;
        }

        public void onInterrupt() throws IDEError
        {
            if ( _where == null )
            {
                if ( _on )
                    rawSetBreak( _ref, _field, _len );
                else
                    rawClearBreak( _ref, _field );
            }
            else
            {
                if ( _on )
                    rawSetBreak( _where );
                else
                    rawClearBreak( _where );
            }
        }
    }

    /**
     * Keeps the instance counter in step with garbage collection.
     */
    public void finalize() throws Throwable
    {
        _objectCounter.count( -1 );
        super.finalize();
    }

    /**
     * Sets up base types, the timer and option defaults only; no VM traffic happens until init.
     */
    DebugAPI( IDE ide, Transport t )
    {
        _objectCounter.count( 1 );

        _ide = ide;
        _namedProcess = _ide.getResource( "ProcessNamed" );
        _unnamedProcess = _ide.getResource( "ProcessUnnamed" );

        _transport = t;

        // Void takes its display name from IDE resources and has size 0; the other entries give
        // the Java name, type id and size in bytes.
        _baseTypes[ 10 ] = new DebugBaseType( _ide.getResource( "NameVoidType" ), 10, 0 );
        _baseTypes[ 1  ] = new DebugBaseType( "boolean", 1 , 1 );
        _baseTypes[ 2  ] = new DebugBaseType( "byte",    2 , 1 );
        _baseTypes[ 3  ] = new DebugBaseType( "char",    3 , 2 );
        _baseTypes[ 4  ] = new DebugBaseType( "short",   4 , 2 );
        _baseTypes[ 5  ] = new DebugBaseType( "int",     5 , 4 );
        _baseTypes[ 6  ] = new DebugBaseType( "long",    6 , 8 );
        _baseTypes[ 11 ] = new DebugBaseType( "float",   11, 4 );
        _baseTypes[ 12 ] = new DebugBaseType( "double",  12, 8 );

        // Starts with room for 2000 classes and grows by 1000, since it collects classes from
        // every module.
        _sortedClasses = new Vector( 2000, 1000 );
        // Fires once, one second after a run starts, unless the run ends first and NotifyThread
        // stops it; javax.swing.Timer delivers the action on the Swing event thread.
        _programRanForAWhileTimer = new Timer( 1000,
            new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    programRanForAWhileTimerFired();
                }
            } );
        _programRanForAWhileTimer.setRepeats( false );

        clearCache();

        _printStrings = true;
        _catchExceptions = true;
        // Forces runCmd to send every option on the first run, whatever the mirrored values hold.
        _firstRun = true;
    }

    /**
     * Type references inside one module's debug info can be objects separate from the registered
     * class of the same name; this swaps in the registered one, so identity comparisons and module
     * ids agree. Null and unregistered classes come back unchanged.
     */
    DebugClassType resolveClassType( DebugClassType type )
    {
        if ( type == null )
            return type;
        DebugClassType otherType = (DebugClassType) _classLookup.get( type.getFullName() );
        if ( otherType != null )
            type = otherType;
        return type;
    }

    DebugType resolveType( DebugType type )
    {
        if ( type instanceof DebugClassType )
            return resolveClassType( (DebugClassType)type );
        return type;
    }

    /**
     * Null for ids without an entry; an id outside 0..12 throws ArrayIndexOutOfBoundsException.
     */
    DebugBaseType getBaseType( int id )
    {
        return _baseTypes[ id ];
    }

    /** Looks for the file as given, then in the simulator path and the configured path; null if not found */
    private File lookInPathForFile( String name, String defaultExtension )
    {
        // A name that exists as given, relative to the working directory, wins before any search
        // path is tried.
        File f = new File( name );
        if ( f.exists() )
            return f;
        Vector v = _ide.getProperties().getStringVectorProperty( "path" + defaultExtension );
        f = null;
        // The simulator path is inserted and then the whole list is sorted, so it is tried at its
        // place in text order, not first.
        v.insertElementAt( _ide.getSimulatorPath(), 0 );
        Util.stringSort( v, true );
        File rc = null;
        // For each directory both dir/name and dir/name.ext are tried; with ext java, Foo is found
        // as either Foo or Foo.java.
        for ( int i = 0; i < v.size(); i++ )
        {
            String s = v.elementAt( i ).toString();
            s += File.separator + name;
            f = new File( s );
            if ( f.exists() )
            {
                rc = f;
                break;
            }
            f = new File( s + "." + defaultExtension );
            if ( f.exists() )
            {
                rc = f;
                break;
            }
        }
        return rc;
    }

    /**
     * Finds a source or debug file for a class, prompting the user when the search paths fail.
     * Returns null for system packages or when the prompt is cancelled, and a manually chosen file
     * adds its root directory to the search path.
     */
    private File findFile( String clsName, String pakkage, String name, String defaultExtension ) // pakkage uses .'s always
    {
        // Any package starting with a system package prefix is never searched, so no prompt
        // appears for such classes.
        Vector v = _ide.getSystemPackages();
        for ( int i = 0; i < v.size(); i++ )
            if ( pakkage.startsWith( (String)v.elementAt( i ) ) )
                return null;

        // Package a.b becomes a/b/ with the platform separator; the default package stays empty.
        pakkage = pakkage.replace('.', File.separatorChar );
        if ( pakkage.length() != 0 )
            pakkage += File.separator;

        File f;
        // Repeats while the chosen file does not exist or has no parent directory, searching the
        // paths again on each round before prompting again.
        do
        {
            f = lookInPathForFile( pakkage + name, defaultExtension );
            if ( f != null )
                return f;

            f = lookInPathForFile( name, defaultExtension );
            if ( f != null )
                return f;

            f = _ide.getFileChooser().promptForFile( clsName, name, defaultExtension );
            if ( f == null )
                return null;
        }
        while ( !f.exists() || f.getParent() == null );

        // The file was located manually: add its root directory to the path property.
        name = f.getPath();
        v = _ide.getProperties().getStringVectorProperty( "path" + defaultExtension );
        // Root directory = parent minus the package part. For /src/com/x/Foo.java in package
        // com.x, parent plus separator is /src/com/x/, which ends with com/x/, leaving /src/ and
        // then /src once the trailing separator is cut.
        String newPath = f.getParent()+File.separator;
        if (newPath.endsWith( pakkage ))
        {
            newPath = newPath.substring( 0, newPath.length() - pakkage.length() );
        }
        newPath = newPath.substring( 0, newPath.length() - 1 );  // no trailing slash
        // Added only once, so repeated prompts do not grow the property.
        if (!v.contains( newPath ))
            v.addElement(newPath);

        _ide.getProperties().putStringVectorProperty( "path" + defaultExtension, v );
        name = name.substring( f.getParent().length() + 1);

        return f;
    }

    /**
     * Rebuilds _sortedClasses in full-name order; getClasses and getClassNames rely on that order.
     */
    private void sortClasses()
    {
        Object[] oa = _sortedClasses.toArray();
        Arrays.sort( oa, new ClassCompare() );
        _sortedClasses = new Vector( oa.length, 1000 );
        for ( int i = 0; i < oa.length; i++ )
            _sortedClasses.addElement( oa[ i ] );
    }

    /**
     * Registers one module's classes: drops duplicates already registered by another module, lets
     * the first module to claim a class keep it, builds the offset-indexed class table used by
     * getClassType, and groups classes by source file. Runs once per module; later calls return at
     * once.
     */
    private void resolve( DebugModule dm, int module )
    {
        if ( _resolvedModules.get( dm ) != null )
            return;

        Vector moduleClasses = new Vector();

        int maxOffset = 0;
        int numClasses = 0;

        for ( int i = 0 ; i < dm.getNumTypes(); i++ )
        {
            DebugType t = dm.getType( i );
            if ( t instanceof DebugClassType )
            {
                DebugClassType ct = (DebugClassType) t;
                // A class with no fields, statics, methods or interfaces counts as synthetic and
                // is never treated as a duplicate.
                if ( ct.getNumFields() != 0 || ct.getNumStatics() != 0 || ct.getNumMethods() != 0 || ct.getNumInterfaces() != 0 )        // Duplicate classes
                {
                    DebugClassType otherClass = (DebugClassType) _classLookup.get( ct.getFullName() );
                    if ( otherClass != null )
                    {
                        // Only a clash between two non-synthetic classes of the same name counts;
                        // the later class is skipped entirely, so its module gets no table entry
                        // for it.
                        if ( otherClass.getNumFields() != 0 || otherClass.getNumStatics() != 0 || otherClass.getNumMethods() != 0 || otherClass.getNumInterfaces() != 0 )
                        {
                            // With DebugIgnoreDuplicateClass set the duplicate is skipped without
                            // a message.
                            if ( _ide.getProperties().getBoolProperty( "DebugIgnoreDuplicateClass" ) )
                                continue;
                            try
                            {
                                _ide.getDebugMessages().print( Util.subst( _ide.getResource( "ErrorDuplicateClass" ),
                                                                           ct.getFullName(), otherClass.getFileName(),
                                                                           getModuleName( otherClass.getModuleId() ),
                                                                           ct.getFileName(), getModuleName( module ) ) );
                                _ide.getDebugMessages().print( "\n" );
                            }
                            catch ( IDEError idee ) { }
                            // Errors while printing the message are ignored; the duplicate is
                            // skipped either way.
                            continue;
                        }
                    }
                }

                // First module to claim this class wins
                if ( ct.getModuleId() == 0 )
                {
                    // Classes already tagged with a module id were claimed by an earlier module
                    // and stay out of this module's list.
                    ct.setModuleId( module );
                    moduleClasses.addElement( ct );

                    int offset = ct.getOffset();
                    // Tracks the largest offset so the index array can hold every class; offsets 0
                    // and 3 give an array of length 4 with nulls at 1 and 2.
                    if ( offset > maxOffset )
                        maxOffset = offset;

                    numClasses++;
                }
            }
        }

        DebugClassType[] classes = new DebugClassType[ maxOffset + 1 ];

        for ( int i = 0; i < moduleClasses.size(); i++ )
        {
            DebugClassType ct = (DebugClassType) moduleClasses.elementAt( i );

            // Fill the classes for selection in the breakpoints
            if ( ct.getNumFields() != 0 || ct.getNumStatics() != 0 || ct.getNumMethods() != 0 || ct.getNumInterfaces() != 0 )          // synthetic classes: not interesting
            {
                _classLookup.put( ct.getFullName(), ct );
                _sortedClasses.addElement( ct );
            }

            // Negative offsets are not indexed.
            if ( ct.getOffset() >= 0 )
                classes[ ct.getOffset() ] = ct;

            // group the classes by source file name

            String fileName = ct.getFileName();

            Vector v = (Vector)_fileClasses.get( fileName );
            if ( v == null )
            {
                v = new Vector();
                _fileClasses.put( fileName, v );
            }
            v.addElement( ct );
        }

        // During loadModules the sort is deferred and done once for all modules.
        if ( !_dontSortClasses )
            sortClasses();
        else
            _classesNeedSort = true;

        // These three entries are what getClassType and getSortedMethods read for this module.
        _resolvedModules.put( dm, dm );
        _indexedClasses.put( dm, classes );
        _moduleClasses.put( dm, moduleClasses );

        // Classes whose source was already loaded get their locations partly resolved now;
        // loadModules completes them and plants their source breaks.
        for ( int i = 0; i < moduleClasses.size(); i++ )
        {
            DebugClassType ct = (DebugClassType) moduleClasses.elementAt( i );
            FileSource source = (FileSource) _classSource.get( ct.getFullName() );
            if ( source != null )
            {
                if ( ct.getNumFields() != 0 || ct.getNumStatics() != 0 || ct.getNumMethods() != 0 || ct.getNumInterfaces() != 0 )          // synthetic classes: not interesting
                {
                    source.partiallyResolveLocations( ct );
                    _partiallyResolved.add( source );
                }
            }
        }
    }

    /**
     * Builds once per module a list of every method of the classes it claimed, sorted by scope
     * start for the binary search in getDebugMethod. resolve must have run for the module, since
     * _moduleClasses is read.
     */
    private DebugMethod[] getSortedMethods( DebugModule dm )
    {
        DebugMethod[] ma = (DebugMethod[]) _sortedMethods.get( dm );
        if ( ma != null )
            return ma;

        Vector methods = new Vector();
        Vector moduleClasses = (Vector) _moduleClasses.get( dm );

        for ( int i = 0; i < moduleClasses.size(); i++ )
        {
            DebugClassType ct = (DebugClassType) moduleClasses.elementAt( i );
            for ( int j = 0; j < ct.getNumMethods(); j++ )
                methods.addElement( ct.getMethod( j ) );
        }

        ma = new DebugMethod[ methods.size() ];
        for ( int i = 0; i < ma.length; i++ )
            ma[ i ] = (DebugMethod)methods.elementAt( i );
        Arrays.sort( ma, new MethodCompare() );

        _sortedMethods.put( dm, ma );

        return ma;
    }

    /**
     * Returns the cached DebugModule for a module number, or locates, reads and verifies its
     * .debug file. The file is looked for in the DeviceDirectory property when debugging a device,
     * then in a directory the VM reports (VM 1.1 or later), then by findFile, which may prompt.
     * Null when nothing is found, the read fails or the timestamp does not match.
     */
    DebugModule loadDebugModule( int module ) throws IDEError
    {
        if ( module == 0 )
        {
            Util.logError( new Exception( "module==0" ) );
            return null;
        }

        // Grows the table with 10 spare slots so elementAt below stays in range; module 25 on a
        // 12-entry table grows it to 35.
        if ( module >= _modules.size() )
            _modules.setSize( module + 10 );

        DebugModule dm = (DebugModule) _modules.elementAt( module );

        String dmName = dm == null ? "*none*" : dm.toString();

        if ( dm != null )
            return dm;

        String moduleName = getModuleName( module );
        String debugFileName = moduleName + ".debug";

        if ( _noDebugInfo.get( debugFileName ) != null )
            return null;

        File f = null;

        if ( _isDevice )
        {
            String path = _ide.getProperties().getStringProperty( "DeviceDirectory" ) + System.getProperty( "file.separator" ) + debugFileName;
            f = new File( path );
            if ( !f.exists() )
                f = null;
        }
        if ( f == null && versionCheck( 1, 1 ) )
        {
            // The VM answers with a directory or an empty string.
            cmd( 110, moduleName );
            String path = stringReply();
            if ( path.length() != 0 )
            {
                f = new File( path + File.separator + debugFileName );
                if ( !f.exists() )
                    f = null;
            }
        }
        if ( f == null )
            f = findFile( null, "", debugFileName, "debug"  );

        if ( f == null )
            return null;

        try
        {
            FileInputStream in = new FileInputStream( f );
            BufferedInputStream bin = new BufferedInputStream( in, 1024 );
            dm = new DebugModule( new DataInputStream( bin ) );
            // Both streams stay open after reading and are closed by fini.
            _streams.add( bin );
            _streams.addElement( in );
        }
        catch ( IOException e )
        {
            Util.logError( e );
            return null;
        }

        // Timestamps are in seconds, scaled by 1000 for Date; a mismatch means the file does not
        // describe the module the VM has loaded.
        if ( dm.getTimeStamp() != getModuleTime( module ) )
        {
            if ( _ide.getProperties().getBoolProperty( "DebugIgnoreBadDebugInfo" ) )
                return null;

            Date debugInfoTime = new Date( ((long) dm.getTimeStamp()) *1000 );
            Date moduleTime = new Date( ((long) getModuleTime( module )) *1000 );

            // On the Swing thread the error is reported through errorDontTell together with the
            // DebugIgnoreBadDebugInfo property; on other threads it is thrown as an IDEError.
            if ( _ide.onSwingThread() )
                _ide.errorDontTell( "DebugIgnoreBadDebugInfo", "ErrorInfoMismatch", f.getPath(), debugInfoTime, getModuleName( module ), moduleTime );
            else
                _ide.throwError( "ErrorInfoMismatch", f.getPath(), debugInfoTime, getModuleName( module ), moduleTime );
            return null;
        }

        // Stored only after verification, so a rejected file is searched for again on the next
        // call.
        _modules.setElementAt( dm, module );

        resolve( dm, module );

        return dm;
    }

    /**
     * Asked once; VMs before 1.1 get an empty name, which is cached as well.
     */
    String getSimulatorSessionName() throws IDEError
    {
        if ( _simulatorSessionName == null )
        {
            if ( versionCheck( 1, 1 ) )
            {
                cmd( 111 );
                _simulatorSessionName = stringReply();
            }
            else
                _simulatorSessionName = "";
        }

        return _simulatorSessionName;
    }

    /**
     * Only returns modules already loaded by loadDebugModule and never reads a file, so null means
     * unknown or not loaded yet.
     */
    DebugModule getDebugModule( int module ) throws IDEError
    {
        if ( module == 0 )
        {
            Util.logError( new Exception( "module==0" ) );
            return null;
        }

        if ( module < 0 || module >= _modules.size() )
            return null; // Unknown module

        return (DebugModule) _modules.elementAt( module );
    }

    /**
     * Orders by scope start and accepts either a DebugMethod or a bare DebugScope on each side, so
     * a probe scope can serve as the search key.
     */
    private class MethodCompare implements Comparator
    {
        public int compare( Object o1, Object o2 )
        {
            DebugScope scope1, scope2;
            if ( o1 instanceof DebugMethod )
                scope1 = ( (DebugMethod) o1 ).getScope();
            else
                scope1 = (DebugScope) o1;
            if ( o2 instanceof DebugMethod )
                scope2 = ( (DebugMethod) o2 ).getScope();
            else
                scope2 = (DebugScope) o2;
            return scope1.getStart() - scope2.getStart();
        }
    }

    /**
     * Maps an address to the method whose scope contains its IP, using the module's start-sorted
     * method list. Null when the address is null, the module is not loaded, or the IP lies before
     * the first method or in a gap between methods.
     */
    DebugMethod getDebugMethod( DebugAddress where )
    {
        if ( where == null )
            return null;

        int ip = where.getIP();

        DebugModule dm;

        try
        {
            dm = getDebugModule( where.getModule() );
        }
        catch ( IDEError e )
        {
            return null;
        }

        if ( dm == null )
            return null;

        DebugMethod[] ma = getSortedMethods( dm );

        // The probe scope [ip, ip + 1) matters only through its start, which is all the comparator
        // reads.
        int index = Arrays.binarySearch( ma, new DebugScope( ip, ip + 1 ), new MethodCompare() );

        if ( index >= 0 )
            return ma[ index ];

        // Not an exact method start: take the method starting just before the IP
        index = -index - 2;
        if ( index < 0 ) // Before the first method
            return null;

        DebugMethod method = ma[ index ];

        DebugScope scope = method.getScope();

        // The preceding method may end before ip, as in a gap between methods, so its scope is
        // checked.
        if ( !scope.inScope( ip ) )
            return null;

        return method;
    }

    private class LineCompare implements Comparator
    {
        public int compare( Object o1, Object o2 )
        {
            return ( (DebugLine) o1 ).getOffset() - ( (DebugLine) o2 ).getOffset();
        }
    }

    private class ClassCompare implements Comparator
    {
        public int compare( Object o1, Object o2 )
        {
            return ( (DebugClassType) o1 ).getFullName().compareTo( ( (DebugClassType) o2 ).getFullName() );
        }
    }

    /**
     * Returns the live vector, not a copy; sortClasses replaces it with a new one.
     */
    Vector getClasses()
    {
        return _sortedClasses;
    }

    /**
     * Walks superclasses through resolveClassType until it reaches java.lang.Throwable (true),
     * java.lang.Object or a missing superclass (false).
     */
    boolean isThrowable( DebugClassType cls )
    {
        if ( cls == null )
            return false;
        if ( cls.getFullName().equals( "java.lang.Throwable" ) )
            return true;
        if ( cls.getFullName().equals( "java.lang.Object" ) )
            return false;

        return isThrowable( resolveClassType( cls.getSuper() ) );
    }

    /**
     * Appends names in the sorted order of _sortedClasses; with justThrowable only Throwable and
     * its subclasses are added.
     */
    void getClassNames( boolean justThrowable, Vector v )
    {
        for ( int i = 0; i < _sortedClasses.size(); i++ )
        {
            DebugClassType cls = (DebugClassType) _sortedClasses.elementAt( i );
            if (justThrowable)
            {
                if ( !isThrowable( cls ) )
                    continue;
            }
            v.addElement( ( (DebugClassType) _sortedClasses.elementAt( i ) ).getFullName() );
        }
    }

    /**
     * Finds the last line entry whose offset is at or before ip. Offsets 0, 5 and 12 with ip 7:
     * binarySearch returns -3, index becomes 1, giving the line at offset 5. An ip before the
     * first offset uses the first entry, and an empty table gives -1.
     */
    int getLine( DebugMethod method, int ip )
    {
        Object[] la = method.getLines();
        if ( la.length == 0 )
            return -1;
        int index = Arrays.binarySearch( la, new DebugLine( ip, 0 ), new LineCompare() );
        DebugLine dl;
        if ( index >= 0 )
            dl = method.getLine( index );
        else
        {
            index = -index - 2;
            if ( index < 0 )
                index = 0;
            dl = method.getLine( index );
        }
        return dl.getLine();
    }

    /**
     * Fills v with one placeholder per source line up to the largest line number in the class's
     * line tables, so debug line numbers still index the lines (line n is element n - 1).
     */
    private void noSourceLines( FileSource source, DebugClassType cls, Vector v )
    {
        int maxLine = 0;
        for ( int i = 0; i < cls.getNumMethods(); i++ )
        {
            DebugMethod m = cls.getMethod( i );
            for ( int j = 0; j < m.getNumLines(); j++ )
            {
                DebugLine line = m.getLine( j );
                if ( line.getLine() > maxLine )
                    maxLine = line.getLine();
            }
        }

        String noSource = _ide.getResource( "SourceNotAvailable" );
        for ( int i = 0; i < maxLine; i++ )
            v.addElement( new SourceLine( source, noSource ) );
    }

    /**
     * Only non-synthetic classes registered by resolve are found.
     */
    DebugClassType findClass( String name )
    {
        return (DebugClassType) _classLookup.get( name );
    }

    /**
     * Registers a source file opened by the user and links it to the classes it declares. Null or
     * missing files give null. A FileSource already known to the IDE is reused; otherwise the
     * lines are read, and if debug info already knows a declared class, its source from the class
     * mapping or from getSourceLines is returned instead.
     */
    FileSource addSourceFile( File f ) throws IDEError
    {
        if ( f == null )
            return null;

        if (!f.exists())
            return null;

        // Canonical form, so the same file reached through different paths is found by
        // _ide.findSource.
        f = Util.getCanonicalFile( f );
        FileSource source;

        source = _ide.findSource( f );

        Vector v;

        if ( source == null )
        {
            v = new Vector();
            try
            {
                FileInputStream in = new FileInputStream( f );
                // IOExceptions while reading are rethrown as IDEError.
                FileSource.readSourceLines( _ide, null, in, v );

                in.close();
            }
            catch ( IOException e )
            {
                throw new IDEError(e);
            }

            // Before init a FileSource is created at once, so the class lookups below are skipped.
            if ( !initialized() )
                source = new FileSource( _ide, v, f );
        }
        else
            v = source.getLines();

        int numClasses = 0;

        // Parses the lines to learn which package-qualified classes the file declares.
        JavaParser info = new JavaParser( f, v, false );

        numClasses = info.getClassCount();

        if ( source == null ) // didn't find file by path, look by nested class name
        {
            // The first declared class with a known FileSource or known debug info decides the
            // result, and the file's other classes are not mapped in that case.
            for ( int i = 0; i < numClasses; i++ )
            {
                String className = info.getPackageClassName( i );
                source = (FileSource) _classSource.get( className );
                if ( source != null )
                    return source;

                DebugClassType cls = findClass( className );
                if ( cls != null )
                    return getSourceLines( f, cls );
            }

            source = new FileSource( _ide, v, f );
        }

        // Every declared class is mapped to this source, so later getSourceLines calls find it at
        // the first step.
        for ( int i = 0; i < info.getClassCount(); i++ )
            _classSource.put( info.getPackageClassName( i ), source );

        return source;
    }

    Vector getClassesInSameFile( DebugClassType cls )
    {
        return (Vector)_fileClasses.get( cls.getFileName() );
    }

    /**
     * Shares one FileSource among classes compiled from the same file name in the same package.
     * Each sibling with a source maps cls to it; the result of the last resolveLocations is
     * returned, or null when no sibling has a source.
     */
    private FileSource lookInOtherClassesWithSameFileName( DebugClassType cls )
    {
        FileSource otherSource = null;
        String fileName = cls.getFileName();
        Vector otherClasses = (Vector)_fileClasses.get( fileName );
        for ( int i = 0 ; i < otherClasses.size(); i++ )
        {
            DebugClassType otherCls = (DebugClassType)otherClasses.elementAt( i );
            if ( !otherCls.getPackageName().equals( cls.getPackageName() ) )
                continue;

            FileSource source = (FileSource) _classSource.get( otherCls.getFullName() );
            if ( source != null )
            {
                _classSource.put( cls.getFullName(), source );
                otherSource = source.resolveLocations( cls );
            }
        }
        return otherSource;
    }

    FileSource getSourceLines( DebugClassType cls ) throws IDEError
    {
        return getSourceLines( null, cls );
    }

    /**
     * Finds or builds the FileSource for a class and resolves the class's code locations in it.
     * Tried in order: the class's cached source, a sibling's source, f or the debug info's file
     * name, the same name under the package directory, then findFile, which can prompt. When no
     * file is found the source holds placeholder lines, so line numbers still work.
     */
    FileSource getSourceLines( File f, DebugClassType cls  ) throws IDEError
    {
        FileSource source = (FileSource) _classSource.get( cls.getFullName() );
        if ( source != null )
        {
            source = source.resolveLocations( cls );
            return source;
        }

        source = lookInOtherClassesWithSameFileName( cls );
        if ( source != null )
            return source;

        if ( f == null )
            f =  new File( cls.getFileName() );

        File found;

        if ( f.exists() )
            found = f;
        else
        {
            // try the file under its package directory
            File newFile = new File( f.getParent() + File.separator
                                       + Util.replace( cls.getPackageName(), ".", File.separator )
                                       + File.separator + f.getName() );

            // For f = /src/Foo.java in package com.x this checks /src/com/x/Foo.java.
            if ( newFile.exists() )
                found = newFile;
            else
            {
                if ( !_ide.inRIMMode() )
                    f = new File( File.separator + "NoSuchFile.java" );
                String name = newFile.getName(); // just the file name
                String parent =  newFile.getParent();
                if (parent != null && name.indexOf( parent ) == 0)
                    name = name.substring( parent.length() + 1 );
                found = findFile( cls.getFullName(), cls.getPackageName(), name, "java"  );
            }
        }

        // A file already open in the IDE keeps its existing FileSource, so its lines are not read
        // twice.
        if ( found != null )
            source = _ide.findSource( found ); // If it is already open, add lines

        if ( source == null )
        {
            // a new (unadded) FileSource or one with no matching filename

            source = new FileSource( _ide, new Vector(), found );

            if ( found == null )
            {
                noSourceLines( source, cls, source.getLines() );
                found = f;
            }
            else
            {
                try
                {
                    FileInputStream in = new FileInputStream( found );
                    FileSource.readSourceLines( _ide, source, in, source.getLines() );

                    in.close();
                }
                catch ( IOException e )
                {
                    // Do nothing
                }
            }

            found = Util.getCanonicalFile( found );

            // The canonical path of the file, or of f when nothing was found, becomes the source's
            // path.
            source.resolveLines( found.getPath() );
        }

        // Cached under the class name, so the next call returns at the first step.
        _classSource.put( cls.getFullName(), source );

        return source.resolveLocations( cls );
    }

    /**
     * Lists the locals of m that are live at ip, with the scope end inclusive, and caches the last
     * (method, ip) pair. An empty vector comes back for a null method, a frame without locals, or
     * when the count cannot be read; those empty results are not cached.
     */
    Vector getLocalInfo( DebugMethod m, int ip )
    {
        if ( _cache.localInfo != null && _cache.localInfoMethod == m && _cache.localInfoIP == ip )
            return _cache.localInfo;

        Vector v = new Vector();

        if ( m == null )
            return v;

        try
        {
            if ( getNumLocals() == 0 )
                return v;
        }
        catch ( IDEError e )
        {
            Util.logError( e );
            return v;
        }

        for ( int i = 0; i < m.getNumLocals(); i++ )
        {
            DebugLocal l = m.getLocal( i );
            if ( ip >= l.getScope().getStart() && ip <= l.getScope().getEnd() )
                v.addElement( l );
        }

        _cache.localInfo = v;
        _cache.localInfoIP = ip;
        _cache.localInfoMethod = m;

        return v;
    }

    /**
     * Caches per frame and per local object: the key puts _frame in the high 32 bits and the
     * local's identity hash below it, so the same local read in frames 0 and 1 gives two entries.
     */
    DebugValue localValue( DebugLocal l ) throws IDEError
    {
        Long key = new Long( ( ( (long) _frame ) << 32 ) + System.identityHashCode( l ) );
        DebugValue v = (DebugValue) _cache.localValues.get( key );
        if ( v == null )
        {
            DebugType t = resolveType( l.getType() );
            int i = l.getLocalNum();
            switch ( t.getId() )
            {
                // Long and double fill two slots and are read as a pair by getLongLocal.
                case 6:  // long
                case 12: // double
                    v = new DebugValue( _ide, t, getLongLocal( i ) );
                    break;
                default:
                    v = new DebugValue( _ide, t, getLocal( i ) );
                    break;
            }
            _cache.localValues.put( key, v );
        }
        return v;
    }

    /**
     * Constant statics come from debug info without reading the VM; other statics are read by the
     * module of the declaring class and the field's offset.
     */
    DebugValue staticValue( DebugField f ) throws IDEError
    {
        DebugType t = resolveType( f.getType() );
        int i = f.getOffset();
        int module = resolveClassType( f.getClassType() ).getModuleId();
        DebugValue v;

        if ( f instanceof DebugFieldConstant )
        {
            DebugFieldConstant fc = (DebugFieldConstant)f;
            switch ( t.getId() )
            {
                case 7: // class
                    // A String constant is created as a new string in the VM through newString, so
                    // the value holds a live reference; any other class-typed constant raises
                    // ErrorStaticFinalClassNotSupported.
                    if ( ( (DebugClassType)t ).getFullName().equals( "java.lang.String" ) ) // Strings ONLY for now
                        v = new DebugValue( _ide, t, newString( fc.getString() ) );
                    else
                    {
                        _ide.throwError( "ErrorStaticFinalClassNotSupported" );
                        v = null;
                    }
                    break;
                default:
                    v = new DebugValue( _ide, t, fc.getValue() );
                    break;
            }
        }
        else
        {
            switch ( t.getId() )
            {
                case 6:  // long
                case 12: // double
                    v = new DebugValue( _ide, t, getLongStatic( module, i ) );
                    break;
                default:
                    v = new DebugValue( _ide, t, getStatic( module, i ) );
                    break;
            }
        }
        return v;
    }

    /**
     * Runs on the Swing thread, under the same lock that setNotifier and NotifyThread take when
     * changing _notifier, so a notifier being cleared at a stop is not called here.
     */
    private void programRanForAWhileTimerFired()
    {
        synchronized ( _programRanForAWhileTimer )
        {
            if ( _notifier != null )
                _notifier.programRanForAWhile();
        }
    }

    void setBreakLost()
    {
        _breakLost = true;
    }

    void setBreakMoved()
    {
        _breakMoved = true;
    }

    /**
     * Waits for each run started by setNotifier, then reads VM status events on the connection,
     * answering or resuming those that should not stop the program; at a real stop it reloads the
     * cache and reports programStopped. A null notifier on wake-up ends the thread.
     */
    private static class NotifyThread  extends Thread implements Runnable
    {
        private final DebugAPI api;

        NotifyThread ( DebugAPI api )
        {
            this.api = api;
            setDaemon( true );
        }

        public void run()
        {
            synchronized ( this )
            {
                // Wakes init, which started this thread while holding this monitor and then waits
                // on it; because init gives up the monitor only inside wait, this notify cannot be
                // lost.
                this.notify();
                try
                {
                    for ( ; ; )
                    {
                        // Woken by setNotifier after each run request.
                        wait();

                        if ( api._notifier == null )
                            return;

                        // Holds the DebugAPI lock for the whole event exchange, so synchronized
                        // queries from other threads wait until the stop is processed.
                        synchronized ( api )
                        {
                            events: for ( ; ; )
                            {
                                // Each status byte starts a new reply from the VM.
                                api._status = api.byteReply();
                                stop:
                                {
                                    switch ( api._status )
                                    {
                                    case 131: // exception thrown
                                        {
                                            // Fetches the thrown object and whether it will be
                                            // caught. An uncaught exception, or any exception when
                                            // MenuDebugBreakOnException is checked, stops; a
                                            // caught one stops only if its class is on the
                                            // break-on-throw list, and otherwise reaches the
                                            // resume check after the switch.
                                            api.cmd( 43 );
                                            api._object = api.intReply();
                                            api._exceptionCaught = api.getByte() != 0;
                                            if ( !api._exceptionCaught || api._ide.getChecked( "MenuDebugBreakOnException" ) )
                                                break stop;
                                            api.clearObjectTypeCache();
                                            DebugClassType t = (DebugClassType) api.getObjectType( api._object );
                                            if ( api._ide.getBreakOnThrow( t.getFullName() ) )
                                                break stop;
                                        }
                                        // Leaving the switch this way marks an unwanted event for
                                        // the resume check that follows it.
                                        break;
                                    case 135: // object created
                                        {
                                            // Same pattern for object creation:
                                            // MenuDebugBreakOnNew stops on every new object,
                                            // otherwise only class types accepted by getBreakOnNew
                                            // stop.
                                            api.cmd( 44 );
                                            api._object = api.intReply();
                                            if ( api._ide.getChecked( "MenuDebugBreakOnNew" ) )
                                                break stop;
                                            api.clearObjectTypeCache();
                                            Object type = api.getObjectType( api._object );
                                            if ( type instanceof DebugClassType
                                                 && api._ide.getBreakOnNew( ( (DebugClassType) type ).getFullName() ) )
                                                break stop;
                                        }
                                        break;
                                    case 137:
                                        // Status 137 always stops, bypassing both the resume check
                                        // and ignoreAllDebugEvents.
                                        break events;
                                    case 141: // debug output available
                                        // Drains output strings until an empty one arrives and
                                        // prints each, then sends request 6, the same request
                                        // continUe runs with, and waits for the next status.
                                        for ( ;; )
                                        {
                                            api.cmd( 64 );
                                            String str = api.stringReply();
                                            if ( str.length() == 0 )
                                                break;
                                            api._ide.getDebugMessages().print( str );
                                        }
                                        api.cmd( 6 );
                                        api.noReply();
                                        continue events;
                                    case 142: // before garbage collection
                                        // Stops only when the matching GC menu option is checked;
                                        // otherwise resumes and waits for the next status.
                                        if ( api._ide.getChecked( "MenuDebugBreakBeforeGC" ) )
                                            break stop;
                                        api.cmd( 6 );
                                        api.noReply();
                                        continue events;
                                    case 143: // after garbage collection
                                        if ( api._ide.getChecked( "MenuDebugBreakAfterGC" ) )
                                            break stop;
                                        api.cmd( 6 );
                                        api.noReply();
                                        continue events;
                                    case 151:
                                    case 152:
                                    case 153:
                                    case 154:
                                    case 155:
                                    case 156:
                                        // Reflection queries are answered from debug info by
                                        // doReflection, then the program resumes.
                                        api.doReflection();
                                        api.cmd( 6 );
                                        api.noReply();
                                        continue events;
                                    default:
                                        // Any other status stops the program.
                                        break stop;
                                    }
                                    // Unwanted event: resume unless a breakpoint was lost
                                    if ( !api._breakLost )
                                    {
                                        api.cmd( 6 );
                                        api.noReply();
                                        continue events;
                                    }
                                }
                                // Reached for every stopping status except 137, and for unwanted
                                // events while a break is lost; when the IDE ignores all debug
                                // events the VM is resumed and the loop reads the next status.
                                if ( !api._ide.ignoreAllDebugEvents() )
                                    break;
                                api.cmd( 6 );
                                api.noReply();
                            }
                            // At a real stop frame 0 is selected and the cache rebuilt before the
                            // temporary breaks are removed from the VM.
                            api._frame = 0;
                            api.loadCache();
                            // Remembered before clearing, so continUe can plant the same temporary
                            // breaks again.
                            api._lastTempBreak = api._tempBreak;
                            if ( api._tempBreak != null )
                            {
                                for ( int index = 0; index < api._tempBreak.size(); index++ )
                                {
                                    DebugAddress addr = (DebugAddress)api._tempBreak.elementAt( index );
                                    api.cmd( 34, addr.getModule(), addr.getIP() );
                                    api.noReply();
                                }
                                api._tempBreak = null;
                            }
                        }
                        // Clearing _notifier and lowering _running happen under the timer lock,
                        // and the timer is stopped afterwards; a timer callback that still fires
                        // finds a null notifier.
                        synchronized ( api._programRanForAWhileTimer )
                        {
                            DebugNotifier notifier = api._notifier;
                            api._notifier = null;
                            --api._running;
                            notifier.programStopped();
                            api._programRanForAWhileTimer.stop();
                        }
                    }
                }
                catch ( IDEError e )
                {
                }
                catch ( Throwable e )
                {
                    // Any other failure is logged and the thread ends; an IDEError ends it
                    // silently.
                    Util.logError( e );
                }
            }
        }
    }


    /**
     * Index counts only constant statics: with statics a (constant), b and c (constant), index 1
     * returns c. Null when the index is past the last constant.
     */
    private DebugFieldConstant getConstantField( DebugClassType ct, int index )
    {
        int numFields = 0;

        for ( int i= 0; i < ct.getNumStatics(); i++ )
        {
            DebugField f = ct.getStatic( i );
            if (f instanceof DebugFieldConstant)
            {
                if (numFields == index)
                    return (DebugFieldConstant) f;
                numFields++;
            }
        }

        return null;
    }

    /**
     * Answers a reflection query from the VM with the debug info of the class it names; the query
     * kind is the status byte 151 to 156 left in _status. Each branch sends one answer request
     * followed by noReply, and IDEErrors are swallowed.
     */
    private void doReflection()
    {
        try
        {
            // The reply holds module, class index and item index, plus one more int that is read
            // and discarded.
            cmd( 105 );
            int module = intReply();
            int clsIndex = getInt();
            int index = getInt();
            getInt();

            DebugClassType ct = getClassType( module, clsIndex );

            // Without debug info for the class the VM still gets an answer: the noDebugInfo text
            // for name queries, zeros for the count and value queries, and 13 for the type query,
            // the id also used below for string constants.
            if ( ct == null )
            {
                switch ( _status )
                {
                case 151:
                case 152:
                case 155:
                    cmd( 106, noDebugInfo );
                    noReply(); // failure
                    break;
                case 153:
                    cmd( 107, 0, 0 );
                    noReply();
                    break;
                case 154:
                    cmd( 107, 0, 0 );
                    noReply();
                    break;
                case 156:
                    cmd( 107, 13, 0 );
                    noReply();
                    break;
                default: break;
                }
                return;
            }

            switch ( _status )
            {
            case 151:
                // The top bit of the index marks a static field: it is stripped and matched
                // against non-constant static offsets, while instance fields are matched by
                // fieldOffset, which includes superclass sizes.
                if ( ( index & 0x80000000 ) != 0 )        // static field
                {
                    index &= 0x7fffffff;
                    for ( int i = 0; i < ct.getNumStatics(); i++ )
                    {
                        DebugField f = ct.getStatic( i );
                        if ( ( f instanceof DebugFieldConstant ) )
                            continue;
                        if ( f.getOffset() == index )
                        {
                            cmd( 106, f.getName() );
                            noReply();
                            break;
                        }
                    }
                }
                else                // instance field
                {
                    for ( int i = 0; i < ct.getNumFields(); i++ )
                    {
                        DebugField f = ct.getField( i );
                        if ( fieldOffset( f ) == index )
                        {
                            cmd( 106, f.getName() );
                            noReply();
                            break;
                        }
                    }
                }
                break;
            case 152:
                for ( int i = 0; i < ct.getNumMethods(); i++ )
                {
                    DebugMethod f = ct.getMethod( i );
                    if ( f.getOffset() == index )
                    {
                        cmd( 106, f.getName() );
                        noReply();
                        break;
                    }
                }
                break;
            case 153:
                {
                    int numFields = 0;
                    for ( int i = 0; i < ct.getNumStatics(); i++ )
                    {
                        DebugField f = ct.getStatic( i );
                        if ( (f instanceof DebugFieldConstant) )
                            numFields++;
                    }

                    // Counts the constant statics, the same set getConstantField indexes.
                    cmd( 107, numFields, 0 );
                    noReply();
                }
                break;
            case 154:
                {
                    DebugFieldConstant f = getConstantField( ct, index );
                    String s = f.getString();
                    // A string constant is answered with a reference to a newly created VM string;
                    // any other constant's 64-bit value is split into its low and then high 32
                    // bits.
                    if ( s != null )
                        cmd( 107, newString( s ), 0 );
                    else
                        cmd( 107, (int) f.getValue(), (int) ( f.getValue() >> 32 ) );
                    noReply();
                }
                break;
            case 155:
                {
                    DebugFieldConstant f = getConstantField( ct, index );
                    cmd( 106, f.getName() );
                    noReply();
                }
                break;
            case 156:
                {
                    DebugFieldConstant f = getConstantField( ct, index );
                    // String constants report type 13, all others their debug-info type id.
                    if ( f.getString() != null )
                        cmd( 107, 13, 0 );
                    else
                        cmd( 107, f.getType().getId(), 0 );
                    noReply();
                }
                break;
            default:
                break;
            }
        }
        catch ( IDEError idee )
        {
        }
    }

    /**
     * Loads debug info for every module the VM reports, sorting classes once at the end, then lets
     * partially resolved sources finish and plant their source breaks. Lost or moved breaks raised
     * meanwhile are reported afterwards, a lost break taking precedence.
     */
    void loadModules() throws IDEError
    {
        _breakLost = false;
        _breakMoved = false;

        _dontSortClasses = true;
        _classesNeedSort = false;

        int[] modules = getModules();

        for ( int i = 0; i < modules.length; i++ )
            loadDebugModule( modules[ i ] );

        _dontSortClasses = false;

        if ( _classesNeedSort )
            sortClasses();

        int size = _partiallyResolved.size();

        for ( int i = 0; i < size; i++ )
            ((FileSource)_partiallyResolved.elementAt( i )).
                markResolvedAndPlantSourceBreaks();

        // Emptied so each source is finished only once.
        _partiallyResolved.clear();

        if ( _breakLost )
            _ide.error( "ErrorBreakLost" );
        else
        if ( _breakMoved )
            _ide.info( "InfoBreakMoved" );
    }

    int getFrame()
    {
        return _frame;
    }

    void clearMemStatsCache()
    {
        _cache.memStats = null;
    }

    /**
     * Reads MemStatsContents.getNumStats() ints after the reply header and caches them per stop;
     * callers get a copy, so changing it cannot alter the cache.
     */
    synchronized int[] getMemStats() throws IDEError
    {
        if ( _cache.memStats == null )
        {
            cmd( 46 );
            int[] values = new int[ MemStatsContents .getNumStats() ];
            noReply();
            for ( int i = 0; i < values.length; i++ )
                values[ i ] = getInt();
            _cache.memStats = values;
        }

        int[] stats = new int[ _cache.memStats.length ];
        System.arraycopy( _cache.memStats, 0, stats, 0, stats.length );

        return stats;
    }

    /**
     * Moves the IP within the current method only; another method raises ErrorCantSwitchMethods.
     * Refused on secure devices, and afterwards frame 0 is selected with a fresh cache.
     */
    synchronized void setWhere( DebugAddress where ) throws IDEError
    {
        notSecure();
        DebugMethod method = getDebugMethod( where );
        if ( method != getMethod() )
            _ide.throwError( "ErrorCantSwitchMethods" );

        cmd( 45, where.getIP() );
        noReply();
        _frame = 0;
        loadCache();
    }

    /**
     * 0 in the cache marks an entry not fetched yet for the selected frame; getNumFrames first
     * makes sure the per-frame arrays exist.
     */
    private synchronized int getFrameModule() throws IDEError
    {
        getNumFrames();
        if ( _cache.frameModule[ _frame ] == 0 )
        {
            cmd( 15, _frame );
            _cache.frameModule[ _frame ] = intReply();
        }
        return _cache.frameModule[ _frame ];
    }

    private synchronized int getFrameIP() throws IDEError
    {
        getNumFrames();
        if ( _cache.frameIP[ _frame ] == 0 )
        {
            cmd( 16, _frame );
            _cache.frameIP[ _frame ] = intReply();
        }
        return _cache.frameIP[ _frame ];
    }

    /**
     * -1 marks the thread as unfetched; the bulk trace reply may already have filled it.
     */
    private synchronized int getCurrentThread() throws IDEError
    {
        if ( _cache.currentThread == -1 )
        {
            cmd( 10 );
            _cache.currentThread = intReply();
        }
        return _cache.currentThread;
    }

    static class InterlacedSyncInfo
    {
        int o1;
        int o2;
        DebugAddress a1;
        DebugAddress a2;
        DebugAddress a3;
        DebugAddress a4;
    }

    /**
     * The reply holds two object references, four IPs, then the four matching modules; a1 pairs
     * the first IP with the first module, and so on.
     */
    synchronized InterlacedSyncInfo getInterlacedSyncInfo() throws IDEError
    {
        cmd( 81 );
        InterlacedSyncInfo info = new InterlacedSyncInfo();
        info.o1 = intReply();
        info.o2 = getInt();
        int ip1 = getInt();
        int ip2 = getInt();
        int ip3 = getInt();
        int ip4 = getInt();
        int mod1 = getInt();
        int mod2 = getInt();
        int mod3 = getInt();
        int mod4 = getInt();
        info.a1 = new DebugAddress( mod1, ip1 );
        info.a2 = new DebugAddress( mod2, ip2 );
        info.a3 = new DebugAddress( mod3, ip3 );
        info.a4 = new DebugAddress( mod4, ip4 );
        return info;
    }

    synchronized boolean canDown()
    {
        return _frame > 0;
    }

    /**
     * True when a frame above the selected one exists; a failed frame-count request gives false.
     */
    synchronized boolean canUp()
    {
        try
        {
            return _frame + 1 < getNumFrames();
        }
        catch ( IDEError e )
        {
            return false;
        }
    }

    /**
     * Selects a stack frame and rebuilds _where and _display for it. An out-of-range frame only
     * sounds a tone and shows a status message, leaving _frame and both locations unchanged.
     */
    synchronized void setFrame( int frame ) throws IDEError
    {
        if ( frame < 0 )
        {
            Util.errorTone();
            _ide.getWindowManager().setStatus( _ide.getResource( "StatusBottomOfStack" ) );
            return;
        }
        if ( frame >= getNumFrames() )
        {
            Util.errorTone();
            _ide.getWindowManager().setStatus( _ide.getResource( "StatusTopOfStack" ) );
            return;
        }

        _frame = frame;

        int module = getFrameModule();
        int ip = getFrameIP();
        int thread = getCurrentThread();

        _display = _where = new LocationInfo( thread, new DebugAddress( module, ip ) );

        // The opcode at the new location is what currOpcodeIsEnter examines during source
        // stepping.
        _opcode = getOpcode( module, ip );
    }

    /**
     * Reads the byte patches that follow a code hunk in the reply: pairs of a non-zero byte and an
     * int index, ended by a zero byte, each overwriting hunk[ index ]. The patched first byte is
     * cached as the opcode for the address. For an empty hunk 0 is returned and no pairs are read.
     */
    int readOpcode( int module, int ip, byte[] hunk ) throws IDEError
    {
        if ( hunk.length == 0 )
            return 0;

        // Packs the module into the high 32 bits and the IP into the low ones, as longKey does.
        Long key = new Long( ( (long) module << 32 ) + ip );

        for ( ; ; )
        {
            byte op = (byte) getByte();
            if ( op == 0 )
                break;
            hunk[ getInt() ] = op;
        }

        Integer opcode = new Integer( hunk[ 0 ] & 0xff );

        _cache.opcodes.put(key, opcode);

        return opcode;
    }

    /**
     * Cached per address per stop; on a miss a one-byte code read (request 37 with length 1) is
     * decoded by readOpcode.
     */
    int getOpcode( int module, int ip ) throws IDEError
    {
        Long key = new Long( ( (long) module << 32 ) + ip );

        Integer opcode = (Integer)_cache.opcodes.get( key );

        if ( opcode == null )
        {
            cmd( 37, module, ip, 1 );

            return readOpcode( module, ip, byteArrayReply() );
        }

        return opcode;
    }

    /**
     * Changes only what the UI shows; _where stays at the real stop location. Returns false when
     * no method covers the address.
     */
    boolean setDisplayLocation( DebugAddress where )
    {
        DebugMethod method = getDebugMethod( where );
        if ( method == null )
            return false;

        _display = new LocationInfo( getThread(), where );

        return true;
    }

    private Thread getNotifyThread()
    {
        return _notifyThread;
    }

    /**
     * Starts watching a run: stores the notifier, raises _running and wakes NotifyThread, then
     * starts the timer. fini passes null, which still wakes the thread so that it returns.
     */
    private void setNotifier( DebugNotifier notifier )
    {
        synchronized( _programRanForAWhileTimer )
        {
            _notifier = notifier;
            synchronized ( _notifyThread )
            {
                _running++;
                _notifyThread.notify();
            }
            if ( _notifier != null )
                _programRanForAWhileTimer.start();
        }
    }

    /**
     * Paused means nothing is running and a stop status other than the starting 136 has been read.
     */
    boolean isPaused()
    {
        return _running == 0 && _status != 136;
    }

    boolean isRunning()
    {
        return _running != 0;
    }

    /**
     * True once init has created the notify thread.
     */
    boolean initialized()
    {
        return _notifyThread != null;
    }

    /**
     * login sends this value as-is on its first round in place of a typed password's digest.
     */
    void setCachedPassword( byte[] pwd )
    {
        _cachedPwd = pwd;
    }

    /**
     * The name SHA selects SHA-1 in the standard provider, giving a 20-byte digest of the
     * password's bytes in the platform charset; null after logging if the algorithm is missing.
     */
    static byte[] SHA1( String password )
    {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(password.getBytes());
            return md.digest();
        } catch (NoSuchAlgorithmException nsae) {
            Util.logError(new IDEError( nsae ));
            return null;
        }
    }

    //
    // for debugging
    //
    static char nibble( int i )
    {
        // Hex digit for 0..15; other values throw StringIndexOutOfBoundsException.
        return "0123456789ABCDEF".charAt( i );
    }

    private void printArray( String note, byte[] array )
    {
    }

    /**
     * Repeats until the VM accepts a password or says none is needed. Each round asks for the
     * failure count and login type: type 0 refuses, type 1 answers with an HMAC-SHA1 of the VM's
     * challenge keyed by the password digest, and type 2 sends the digest itself. An empty
     * challenge or security level 0 returns without asking for a password.
     */
    private void login() throws IDEError
    {
        byte[] challenge = null;
        boolean firstTime = true;
        for ( ; ; )
        {
            cmd( 83 );
            int failureCount = intReply();
            int loginType = getInt();
            switch ( loginType )
            {
            case 0: // login not allowed
                {
                    _ide.throwError( "ErrorLoginNotAllowed" );
                }
                break;
            case 1: // challenge/response
                {
                    challenge = getByteArray();
                    printArray( "challenge", challenge );
                    if ( challenge.length == 0 )
                        return;
                }
                break;
            case 2: // plain password
                {
                    int securityLevel = getInt();
                    if ( securityLevel == 0 )
                        return;
                }
                break;
            default:
                break;
            }

            JTextField edit;

            byte[] password;

            // The cached digest is tried once, without prompting, and only on the first round.
            if ( firstTime && _cachedPwd != null )
            {
                password = _cachedPwd;
                firstTime = false;
            }
            else
            {
                _ide.jumpToFront();

                // The attempt number is the VM's failure count plus one. Attempt 10 requires two
                // confirmations, attempts 1 to 5 use a masked field, and from 6 on a plain text
                // field whose title shows the attempt number.
                int tryNumber = failureCount + 1;
                String title;
                if ( tryNumber == 10 )
                {
                    if ( !_ide.askYesNo( "QuestionLastPasswordAttempt" ) )
                        _ide.throwError( "ErrorCantConnectBadPassword" );
                    if ( !_ide.askYesNo( "QuestionLastPasswordAreYouSure" ) )
                        _ide.throwError( "ErrorCantConnectBadPassword" );
                }
                if ( tryNumber <= 5 )
                {
                    title = _ide.getResource( "TitleEnterPassword" );
                    edit = new JPasswordField();
                }
                else
                {
                    title = Util.subst( _ide.getResource( "TitleEnterPasswordAttempt" ), Integer.toString( tryNumber ) );
                    edit = new JTextField();
                }

                // Cancelling the dialog ends the login with ErrorCantConnectBadPassword.
                if ( !_ide.optionsDialog( "PasswordDialog", edit, title ) )
                    _ide.throwError( "ErrorCantConnectBadPassword" );

                password = SHA1( edit.getText() );
            }

            printArray( "password", password );

            try
            {
                switch ( loginType )
                {
                case 1:
                    {
                        HMAC_SHA1 hmac = new HMAC_SHA1( password );
                        hmac.update( challenge );
                        byte[] mac = hmac.getMAC();
                        printArray( "mac", mac );
                        cmd( 82, mac );
                    }
                    break;
                case 2:
                    {
                        cmd( 82, password );
                    }
                    break;
                default:
                    break;
                }
                // A non-zero reply means accepted and the digest is cached for the next
                // connection; zero starts another round, which prompts again.
                if ( intReply() != 0 )
                {
                    _cachedPwd = password;
                    return;
                }
            }
            catch ( NoSuchAlgorithmException nsae ) { }
        }
    }

    /**
     * True when the VM version is at least major.minor. With VM 1.8, checks for 1.6 and 1.8 pass
     * and 1.10 fails, while any 2.x VM would pass every 1.x check.
     */
    private boolean versionCheck( int major, int minor )
    {
        if ( _versionMajor == major )
            return _versionMinor >= minor;
        return _versionMajor > major;
    }

    /**
     * Prepares a session in a fixed order: transport, reply streams, notify thread, login, version
     * query, breakpoint reload, then session name. Every later request depends on _out and _in,
     * which are created here.
     */
    void init() throws IDEError
    {
        try
        {
            _transport.init( _ide );
            _out = new MyDataOutputStream();
            _in = new MyDataInputStream();
            _notifyThread = new NotifyThread( this );
            // Starting the thread and waiting inside the same monitor means init continues only
            // after the thread has reached its own wait, so the first setNotifier wake-up is not
            // missed.
            synchronized ( _notifyThread )
            {
                _notifyThread.start();
                _notifyThread.wait();
            }
        }
        catch ( Throwable e )
        {
            _ide.comError( e );
        }

        login();

        cmd( 1 );
        _versionMajor = intReply();
        _versionMinor = getInt();
        int devCode =  getInt();

        // Device code 0 means simulator, any other value a device, and 2 a secure device.
        _isDevice = devCode != 0;

        _isSecureDevice = ( devCode == 2 );

        // Only major version 1 is accepted; minor versions gate features through versionCheck.
        if ( _versionMajor != 1 )
            _ide.throwError( "ErrorVersionIncompatible" );

        // Storing and then restoring re-creates every stored breakpoint through
        // SourceBreak.addBreak, starting from the empty list saveBreakpoints leaves.
        saveBreakpoints();
        restoreBreakpoints();
        getSimulatorSessionName();
    }

    /**
     * Guard called by every method that changes VM state; throws ErrorCantModifySecure on a secure
     * device.
     */
    void notSecure() throws IDEError
    {
        if ( !_isSecureDevice )
            return;
        _ide.throwError( "ErrorCantModifySecure" );
    }

    boolean inSimulator()
    {
        return !_isDevice;
    }

    boolean isSecureDevice()
    {
        return _isSecureDevice;
    }

    void mustBeSimulator() throws IDEError
    {
        if ( _isDevice )
            _ide.throwError( "ErrorOnlyInSimulator" );
    }

    /**
     * Tears down in order: closes debug-info streams, stores breakpoints, shuts the transport
     * while ignoring its errors, and wakes NotifyThread with a null notifier so it exits.
     */
    void fini()
    {
        for ( int i = 0; i < _streams.size(); i++ )
        {
            try {
                ( (InputStream) _streams.elementAt( i ) ).close();
            }
            catch ( IOException ioe ) { }
        }
        saveBreakpoints();
        try
        {
            if ( _transport != null )
                _transport.fini();
        }
        catch ( Throwable e )
        {
        }

        if ( _notifyThread != null )
            setNotifier( null );

        if ( !initialized() )
            return;
    }

    /**
     * Sends each option only when it changed since the last run, or on the first run, then the run
     * request itself, then arms NotifyThread and the timer; every option request precedes the run
     * request.
     */
    private synchronized void runCmd( DebugNotifier notifier, int req ) throws IDEError
    {
        boolean wantExceptions = _ide.haveBreakOnThrow() || _ide.getChecked( "MenuDebugBreakOnException" );

        if ( _firstRun || wantExceptions != _catchExceptions )
        {
            // Exceptions are wanted when any class is on the break-on-throw list or break on all
            // exceptions is checked.
            cmd( 68, wantExceptions ? 1 : 0 );
            noReply();
            _catchExceptions = wantExceptions;
        }

        boolean wantNew = _ide.haveBreakOnNew() || _ide.getChecked( "MenuDebugBreakOnNew" );

        if ( _firstRun || wantNew != _breakOnNew )
        {
            cmd( 69, wantNew ? 1 : 0 );
            noReply();
            _breakOnNew = wantNew;
        }

        boolean wantGC = _ide.getChecked( "MenuDebugBreakBeforeGC" ) || _ide.getChecked( "MenuDebugBreakAfterGC" );

        if ( _firstRun || wantGC != _breakOnGC )
        {
            cmd( 84, wantGC? 1 : 0 );
            noReply();
            _breakOnGC = wantGC;
        }

        int wantProfileType = _ide.getProperties().getIntProperty( "ProfilerProfileWhat" );

        // setProfileType may send a lower type to older VMs, but the wanted value is still what
        // gets recorded.
        if ( _firstRun || wantProfileType != _profileType )
        {
            setProfileType( wantProfileType );
            _profileType = wantProfileType;
        }

        boolean wantStrings = _ide.getDebugPrintStrings();

        if ( _firstRun || wantStrings != _printStrings )
        {
            cmd( 70, wantStrings ? 1 : 0 );
            noReply();
            _printStrings = wantStrings;
        }

        cmd( req );
        noReply();
        setNotifier( notifier );
        _firstRun = false;
    }

    /**
     * Request 2 starts the run; the new run generation marks earlier hit-break lists as old.
     */
    void go( DebugNotifier notifier ) throws IDEError
    {
        ++_runGeneration;
        runCmd( notifier, 2 );
    }

    /**
     * Temporary breaks removed at the last stop are planted again before resuming with request 6.
     */
    void continUe( DebugNotifier notifier ) throws IDEError
    {
        if ( _lastTempBreak != null )
            for ( int i = 0 ; i < _lastTempBreak.size() ; ++i )
                setTempBreak( (DebugAddress)_lastTempBreak.elementAt( i ) );

        ++_runGeneration;
        runCmd( notifier, 6 );
    }

    /**
     * 0 on VMs before 1.10, without a request.
     */
    int objectSize( int ref ) throws IDEError
    {
        if ( !versionCheck( 1, 10 ) )
            return 0;
        cmd( 103, ref );
        return intReply();
    }

    /**
     * Fetched once per instance: VM 1.11 and later report the mask, older ones use 0xffff.
     */
    private void getObjNumberMask() throws IDEError
    {
        if ( _objNumberMask != 0 )
            return;

        if ( versionCheck( 1, 11 ) )
        {
            cmd( 104 );
            _objNumberMask = intReply();
        }
        else
            _objNumberMask = 0xffff;
    }

    /**
     * With mask 0xffff, reference 0x00A31234 gives object number 0x1234.
     */
    int refToObjNumber( int ref ) throws IDEError
    {
        getObjNumberMask();
        return ref & _objNumberMask;
    }

    /**
     * Two references name the same object when their object numbers match, even if other bits
     * differ.
     */
    boolean sameRef( int refa, int refb ) throws IDEError
    {
        getObjNumberMask();
        return ( refa & _objNumberMask ) == ( refb & _objNumberMask );
    }

    /**
     * Implements source-level stepping by repeating byte-code steps on its own thread until the
     * method or line changes, then reports one programStopped to the caller's notifier. The
     * constructor raises _running, so the whole source step counts as running.
     */
    private static class SourceStepThread extends Thread implements Runnable
    {
        private DebugNotifier _notifier;
        private int _mode;
        private DebugMethod _method;
        private int _line;


        static final int OVER = 0;
        static final int INTO = 1;
        static final int OUT  = 2;

        private final DebugAPI api;

        SourceStepThread ( DebugAPI api, DebugNotifier notifier, int mode ) throws IDEError
        {
            this.api = api;
            setDaemon( true );
            _mode = mode;
            _notifier = notifier;
            _method = api._where.getMethod();
            _line = api._where.getLine();
            ++api._running;
        }

        /**
         * Receives each byte-code step's callbacks: programStopped wakes the stepping loop, and
         * programRanForAWhile is passed on to the outer notifier at most once per source step.
         */
        class StepThreadNotifier implements DebugNotifier
        {
            private boolean _programRanForAWhileCalled;

            public void programStopped()
            {
                synchronized ( this )
                {
                    notify();
                }
            }

            public void programRanForAWhile()
            {
                synchronized ( this )
                {
                    if ( _programRanForAWhileCalled )
                        return;
                    _notifier.programRanForAWhile();
                    _programRanForAWhileCalled = true;
                }
            }
        }

        public void run()
        {
            try
            {
                long startTime = System.currentTimeMillis();
                StepThreadNotifier stepThreadNotifier = new StepThreadNotifier();

                for ( ;; )
                {
                    // After one second of stepping the outer notifier is told, once, that the
                    // program has run a while.
                    if ( System.currentTimeMillis() - startTime > 1000 )
                        stepThreadNotifier.programRanForAWhile();

                    try
                    {
                        // The step is started while holding the notifier's monitor, which is
                        // released only by wait, so the programStopped notify from NotifyThread
                        // cannot arrive before the wait and be lost.
                        synchronized ( stepThreadNotifier )
                        {
                            switch ( _mode )
                            {
                            case OVER:
                                api.stepOverByteCode( stepThreadNotifier );
                                break;
                            case INTO:
                                api.stepIntoByteCode( stepThreadNotifier );
                                break;
                            case OUT:
                                api.stepOutByteCode( stepThreadNotifier );
                            }
                            try
                            {
                                stepThreadNotifier.wait();
                            }
                            catch ( InterruptedException ie )
                            {
                                Util.logError( ie );
                            }
                        }
                    }
                    catch ( IDEError x )
                    {
                        api._ide.error( x );
                        break;
                    }

                    DebugMethod newMethod = api.getMethod();
                    int newLine = api.getLine();

                    // Code without a method or line information is stepped through without
                    // stopping.
                    if ( newMethod == null || newLine == 0 )
                        continue;

                    switch ( api._status )
                    {
                    // Status 133 stops once the method or line changed, and always after one step
                    // when stepping into.
                    case 133:
                        if ( _method != newMethod || _line != newLine || _mode == INTO )
                            break;
                        continue;
                    case 134:
                        // Status 134 stops when the location changed, except that before VM 1.9
                        // landing on an instruction accepted by currOpcodeIsEnter keeps stepping.
                        if ( ( _method != newMethod || _line != newLine )
                             && ( api.versionCheck( 1, 9 ) || !api.currOpcodeIsEnter() )
                             )
                            break;
                        continue;
                    default:
                        break;
                    }
                    break;
                }

                // _running is lowered under the outer notifier's lock just before the stop is
                // reported.
                synchronized ( _notifier )
                {
                    --api._running;
                    _notifier.programStopped();
                }
            }
            catch ( Throwable th )
            {
                Util.logError( th );
            }
        }
    }


    /**
     * Tests the opcode cached by setFrame for the current location against a fixed set.
     */
    boolean currOpcodeIsEnter()
    {
        switch ( _opcode )
        {
        case 14:
        case 15:
        case 16:
        case 17:
        case 221:
        case 252:
        case 254:
        case 255:
            return true;
        }
        return false;
    }

    void stepIntoSource( DebugNotifier notifier ) throws IDEError
    {
        ++_runGeneration;
        new SourceStepThread( this, notifier, SourceStepThread.INTO ).start();
    }

    void stepIntoByteCode( DebugNotifier notifier ) throws IDEError
    {
        ++_runGeneration;
        runCmd( notifier, 3 );
    }

    void stepOverSource( DebugNotifier notifier ) throws IDEError
    {
        ++_runGeneration;
        new SourceStepThread( this, notifier, SourceStepThread.OVER ).start();
    }

    void stepOverByteCode( DebugNotifier notifier ) throws IDEError
    {
        ++_runGeneration;
        runCmd( notifier, 4 );
    }

    void stepOutSource( DebugNotifier notifier ) throws IDEError
    {
        ++_runGeneration;
        new SourceStepThread( this, notifier, SourceStepThread.OUT ).start();
    }

    void stepOutByteCode( DebugNotifier notifier ) throws IDEError
    {
        ++_runGeneration;
        runCmd( notifier, 5 );
    }

    int getRunGeneration()
    {
        return _runGeneration;
    }

    /**
     * Type name of the last exception or created object; Unknown Type when the lookup fails.
     */
    String getObjectName()
    {
        try
        {
            DebugType t = getObjectType( _object );
            return t.getName();
        }
        catch ( IDEError e )
        {
            return "Unknown Type";
        }
    }

    int getObject()
    {
        return _object;
    }

    boolean getExceptionCaught()
    {
        return _exceptionCaught;
    }

    /**
     * While anything runs, reports 132 instead of the last status byte.
     */
    int getStatus()
    {
        return _running != 0 ? 132 : _status;
    }

    int getThread()
    {
        if ( _where == null )
            return 0;
        return _where.getThread();
    }

    DebugAddress getWhere()
    {
        if ( _where == null )
            return null;
        return _where.getWhere();
    }

    DebugMethod getMethod()
    {
        if ( _where == null )
            return null;
        return _where.getMethod();
    }

    int getLine()
    {
        if ( _where == null )
            return 0;
        return _where.getLine();
    }


    DebugAddress getDisplayWhere()
    {
        if ( _display == null )
            return null;
        return _display.getWhere();
    }


    DebugMethod getDisplayMethod()
    {
        if ( _display == null )
            return null;
        return _display.getMethod();
    }


    DebugClassType getDisplayClass()
    {
        if ( _display == null )
            return null;
        if ( _display.getMethod() == null )
            return null;
        return resolveClassType( _display.getMethod().getClassType() );
    }

    /**
     * -1 without a display location, whereas getLine returns 0 without a location.
     */
    int getDisplayLine()
    {
        if ( _display == null )
            return -1;
        return _display.getLine();
    }

    /**
     * Little-endian 16-bit read, unlike the big-endian replies: bytes 0x34, 0x12 give 0x1234. The
     * high byte is sign-extended before shifting, but the char narrowing keeps 16 bits, so 0x00,
     * 0x80 gives 0x8000.
     */
    private char fetchChar( byte[] b, int i )
    {
        char c = (char) ( b[ i ] & 0xff );
        c += b[ i + 1 ] << 8;
        return c;
    }


    //
    // Disassemble a range of code.
    //
    private Vector disasm( DebugMethod method ) throws IDEError
    {
        // Covers the method's whole scope within its class's module.
        DebugScope scope = method.getScope();
        return disasm( resolveClassType( method.getClassType() ).getModuleId(), scope.getStart(), scope.getEnd() - scope.getStart() );
    }

    /**
     * Reads code bytes in hunks until len bytes arrived or an empty hunk comes back, applies the
     * byte patches after each hunk as readOpcode does, and decodes the joined bytes into one
     * DebugByteCodeLine per instruction from the opcode name and size tables. Results are cached
     * by module, IP and length.
     */
    private synchronized Vector disasm( int module, int ip, int len ) throws IDEError
    {
        Long key = longKey( module, ( ip << 16 ) + len );
        Vector v = (Vector) _byteCodeCache.get( key );
        if ( v != null )
            return v;

        v = new Vector();

        int got = 0;
        Vector hunks = new Vector();
        while ( got < len )
        {
            cmd( 37, module, ip + got, len - got );
            byte[] hunk = byteArrayReply();
            for ( ;; )
            {
                byte op = (byte) getByte();
                if ( op == 0 )
                    break;
                hunk[ getInt() ] = op;
            }
            // An empty hunk ends the loop, so a shorter range than asked is disassembled.
            got += hunk.length;
            if ( hunk.length == 0 )
                break;
            hunks.addElement( hunk );
        }

        byte[] code = new byte[ got ];
        got = 0;

        int i;
        for ( i = 0; i < hunks.size(); i++ )
        {
            byte[] hunk = (byte[]) hunks.elementAt( i );
            System.arraycopy( hunk, 0, code, got, hunk.length );
            got += hunk.length;
        }

        i = 0;

        if ( got > 0 && code[ 0 ] == 0x10 )
            len = fetchChar( code, 1 ) - 1;

        try
        {
            while ( i < got )
            {
                int insIP = ip + i;
                int opcode = code[ i++ ] & 0xff;
                String line = VMDebugData.opNames[ opcode ];
                int opLen = VMDebugData.opSizes[ opcode ];
                // A size of -1 marks a variable-length instruction whose operand length comes from
                // a 16-bit count read by fetchChar at the first operand byte. With count 3: opcode
                // 0x2f takes 6 + 2 × 3 = 12 bytes, 0xa3 takes 2 + 4 × 3 + 2 = 16, and the others 2
                // + 6 × 3 + 2 = 22.
                if ( opLen == -1 )
                {
                    if ( opcode == 0x2f )
                        opLen = 6 + 2 * fetchChar( code, i );
                    else
                        opLen = 2 + ( opcode == 0xa3 ? 4 : 6 ) * fetchChar( code, i ) + 2;
                }
                // Each operand byte is appended as two hex digits after the opcode name.
                while ( --opLen >= 0 )
                    line = line + " " + Util.rawHex( code[ i++ ] & 0xff, 2 );
                DebugByteCodeLine dbcl = new DebugByteCodeLine( line, new DebugAddress( module, insIP ) );
                v.addElement( dbcl );
            }
        }
        catch ( Throwable x ) // stop at the first instruction that cannot be decoded
        {
        }
        // A decode failure ends the listing at the last complete instruction, and that partial
        // list is cached like a full one.
        _byteCodeCache.put( key, v );
        return v;
    }



    //
    // Byte code listings
    //

    Vector getByteCode( DebugMethod method ) throws IDEError
    {
        // Method listings are also kept in _byteCode, keyed by method, across stops.
        Vector v = (Vector)_byteCode.get( method );
        if ( v != null )
            return v;
        v = disasm( method );

        _byteCode.put( method, v );
        return v;
    }

    Vector getByteCode( int module, int ip, int len ) throws IDEError
    {
        return disasm( module, ip, len );
    }

    /**
     * Creates the null-filled slot array for the selected frame, sized to its local count.
     */
    int readNumLocals( int numLocals )
    {
        _cache.frameLocals[ _frame ] = new Integer[ numLocals ];
        return numLocals;
    }

    synchronized int getNumLocals() throws IDEError
    {
        Integer[] locals = _cache.frameLocals[ _frame ];

        if ( locals == null )
        {
            cmd( 17, _frame );
            return readNumLocals( intReply() );
        }

        return locals.length;
    }

    /**
     * Fetches slot i of the selected frame on first use; i must be below getNumLocals, or the
     * array access throws.
     */
    synchronized int getLocal( int i ) throws IDEError
    {
        getNumLocals();
        Integer iv = _cache.frameLocals[ _frame ][ i ];
        if ( iv == null )
        {
            cmd( 18, _frame, i );
            iv = new Integer( intReply() );
            _cache.frameLocals[ _frame ][ i ] = iv;
        }
        return iv.intValue();
    }

    synchronized long getLongLocal( int i ) throws IDEError
    {
        // Slot i holds the low word and slot i + 1 the high word; the mask keeps the low word's
        // sign from spreading. Slots holding -1 and 1 give 0x1FFFFFFFF.
        return getLocal( i ) & 0xffffffffL | ( (long)getLocal( i + 1 ) ) << 32;
    }

    synchronized void setLocal( DebugLocal l, DebugValue value ) throws IDEError
    {
        setLocal( l.getLocalNum(), value );
    }

    /**
     * Two-word values go as a long with request 21, others as an int with request 20; the whole
     * cache is reloaded afterwards, so every value shown is read again.
     */
    synchronized void setLocal( int i, DebugValue value ) throws IDEError
    {
        notSecure();
        getNumLocals();
        if ( value.isTwoWords() )
        {
            cmd( 21, _frame, i, value.getRawLong() );
            noReply();
        }
        else
        {
            cmd( 20, _frame, i, value.getRawInt() );
            noReply();
        }
        loadCache();
    }

    /**
     * Owner (module or reference) in the high 32 bits and index in the low ones: longKey( 2, 5 )
     * is 0x200000005.
     */
    private Long longKey( int module, int i )
    {
        return new Long( ( ( (long) module ) << 32 ) + i );
    }

    /**
     * int statics are stored as Long in the same table as long statics.
     */
    synchronized int getStatic( int module, int i ) throws IDEError
    {
        Long key = longKey( module, i );
        Long l = (Long) _cache.statics.get( key );
        if ( l == null )
        {
            cmd( 38, module, i );
            l = new Long( intReply() );
            _cache.statics.put( key, l );
        }
        return (int)l.longValue();
    }

    synchronized long getLongStatic( int module, int i ) throws IDEError
    {
        Long key = longKey( module, i );
        Long l = (Long) _cache.statics.get( key );
        if ( l == null )
        {
            cmd( 39, module, i );
            l = new Long( longReply() );
            _cache.statics.put( key, l );
        }
        return l.longValue();
    }

    void setStatic( DebugField f, DebugValue value ) throws IDEError
    {
        setStatic( resolveClassType( f.getClassType() ).getModuleId(), f.getOffset(), value );
    }

    /**
     * The cached entry is dropped first, so the next read asks the VM for the new value.
     */
    synchronized void setStatic( int module, int i, DebugValue value ) throws IDEError
    {
        notSecure();
        Long key = longKey( module, i );
        _cache.statics.remove( key );
        if ( value.isTwoWords() )
        {
            cmd( 41, module, i, value.getRawLong() );
            noReply();
        }
        else
        {
            cmd( 40, module, i, value.getRawInt() );
            noReply();
        }
    }

    /**
     * Converts the field's declared offset to an object offset first.
     */
    synchronized void setObjectField( int ref, DebugField f, DebugValue value ) throws IDEError
    {
        setObjectField( ref, fieldOffset( f ), value );
    }

    synchronized void setObjectField( int ref, int offset, DebugValue value ) throws IDEError
    {
        notSecure();
        Long key = longKey( ref, offset );
        _cache.fields.remove( key );
        if ( value.isTwoWords() )
        {
            cmd( 30, ref, offset, value.getRawLong() );
            noReply();
        }
        else
        {
            cmd( 29, ref, offset, value.getRawInt() );
            noReply();
        }
    }

    /**
     * Always sends the value as a raw long, whatever the element width.
     */
    synchronized void setArrayElement( int ref, int offset, DebugValue value ) throws IDEError
    {
        notSecure();
        Long key = longKey( ref, offset );
        _cache.arrays.remove( key );
        cmd( 32, ref, offset, value.getRawLong() );
        noReply();
    }

    synchronized void setLocal( int i, int value ) throws IDEError
    {
        notSecure();
        getNumLocals();
        cmd( 20, _frame, i, value );
        noReply();
        loadCache();
    }

    synchronized int getNumStack() throws IDEError
    {
        Integer[] o = _cache.frameStack[ _frame ];
        if ( o == null )
        {
            cmd( 22, _frame );
            _cache.frameStack[ _frame ] = o = new Integer[ intReply() ];
        }
        return o.length;
    }

    synchronized int getStack( int i ) throws IDEError
    {
        getNumStack();
        Integer o = _cache.frameStack[ _frame ][ i ];
        if ( o == null )
        {
            cmd( 23, _frame, i );
            o = new Integer( intReply() );
            _cache.frameStack[ _frame ][ i ] = o;
        }
        return o.intValue();
    }

    synchronized void setStack( int i, int value ) throws IDEError
    {
        notSecure();
        getNumStack();
        cmd( 24, _frame, i, value );
        noReply();
        // Unlike setLocal, the cache is updated in place instead of reloaded.
        _cache.frameStack[ _frame ][ i ] = new Integer( value );
    }



    /**
     * Skipped where a code breakpoint already exists, so clearing temporary breaks at the next
     * stop cannot remove a user breakpoint at the same address.
     */
    synchronized void setTempBreak( DebugAddress where ) throws IDEError
    {
        if ( isCodeBreakAt( where ) )
            return;

        if ( _tempBreak == null )
            _tempBreak = new Vector();

        _tempBreak.addElement( where );
        cmd( 33, where.getModule(), where.getIP() );
        noReply();
    }

    /**
     * Adds the address to the CodeBreak of the same source line when one exists, so a line with
     * several code addresses is one breakpoint. The VM is updated here only when stopped;
     * setCodeBreak queues the VM change through an interrupt hook while running.
     */
    void setBreak( DebugAddress where ) throws IDEError
    {
        if ( isCodeBreakAt( where ) )
            return;

        // May be null when no method or line covers the address, and such addresses group under a
        // null line.
        SourceLine line = findSourceLine( where );

        boolean added = false;

        for ( int i = 0 ; i < _breaks.size() ; ++i )
        {
            Object o = _breaks.elementAt( i );
            if ( o instanceof CodeBreak )
            {
                CodeBreak cb = (CodeBreak)o;
                if ( cb.getLine() == line )
                {
                    cb.addWhere( where );
                    added = true;
                    break;
                }
            }
        }

        if ( !added )
            _breaks.addElement( new CodeBreak( where, line ) );

        if ( !isRunning() )
            rawSetBreak( where );
    }

    /**
     * The raw methods talk to the VM without touching _breaks: requests 33 and 34 set and clear a
     * code break, 35 and 36 a watch break.
     */
    private synchronized void rawSetBreak( DebugAddress where ) throws IDEError
    {
        cmd( 33, where.getModule(), where.getIP() );
        noReply();
    }

    /**
     * Removes one address from its CodeBreak; the break itself goes once its last address is
     * removed.
     */
    void clearBreak( DebugAddress where ) throws IDEError
    {
        int index = breakIndex( where );
        if ( index == -1 )
            return;               // already cleared

        Break brk = (Break)_breaks.elementAt( index );
        if ( brk instanceof CodeBreak )
        {
            CodeBreak cb = (CodeBreak)brk;
            cb.removeLocation( where );
            if ( cb.getNumLocations() == 0 )
                _breaks.remove( index );
        }
        else
        {
            _breaks.remove( index );
        }

        if ( !isRunning() )
            rawClearBreak( where );
    }

    private synchronized void rawClearBreak( DebugAddress where ) throws IDEError
    {
        cmd( 34, where.getModule(), where.getIP() );
        noReply();
    }

    private synchronized void rawSetBreak( int ref, int off, int len ) throws IDEError
    {
        cmd( 35, ref, off, len );
        noReply();
    }

    private synchronized void rawClearBreak( int ref, int off ) throws IDEError
    {
        cmd( 36, ref, off );
        noReply();
    }

    /**
     * Debug line numbers are 1-based while FileSource lines are 0-based, hence line - 1.
     */
    SourceLine findSourceLine( DebugAddress where ) throws IDEError
    {
        DebugMethod method = getDebugMethod( where );
        if ( method == null )
            return null;

        DebugClassType cls = resolveClassType( method.getClassType() );
        FileSource fileSource = getSourceLines( null, cls );
        int line = getLine( method, where.getIP() );
        if ( line == -1 )
            return null;
        return fileSource.getLine( line - 1 );
    }

    /**
     * Live list, not a copy.
     */
    Vector getBreaks()
    {
        return _breaks;
    }

    /**
     * Collects the breaks that explain the current stop: the code break at where, watch breaks
     * whose value changed, and watch breaks no longer valid or whose check failed, which are also
     * removed from _breaks. The returned vector is the shared _cachedHitBreaks and is overwritten
     * by the next call.
     */
    Vector getHitBreaks( DebugAddress where )
    {
        Vector result = _cachedHitBreaks;

        result.clear();

        Break brk = getBreak( where );
        if ( brk != null )
            result.addElement( brk );

        for ( int i = 0 ; i < _breaks.size() ; i++ )
        {
            brk = (Break)_breaks.elementAt( i );

            if ( brk instanceof WatchBreak )
            {
                WatchBreak wb = (WatchBreak) brk;
                try
                {
                    if ( wb.isStillValid() )
                    {
                        if ( wb.hasChanged() )
                            result.addElement( wb );
                    }
                    else
                    {
                        result.addElement( wb );
                        _breaks.remove( i );
                        // Stepping the index back keeps the element that slid into position i from
                        // being skipped.
                        --i;
                    }
                }
                catch ( IDEError e )
                {
                    result.addElement( wb );
                    _breaks.remove( i );
                    --i;
                }
            }
        }

        _cachedHitBreaksRunGeneration = _runGeneration;

        return result;
    }

    /**
     * Returns the last result only while no new run has started and a stop state exists; otherwise
     * the list is emptied first.
     */
    Vector getCachedHitBreaks()
    {
        if ( _status == 136
             || _cachedHitBreaksRunGeneration != _runGeneration )
            _cachedHitBreaks.clear();
        return _cachedHitBreaks;
    }

    /**
     * The enabled state is changed through toggleEnabled so the VM follows; count and condition
     * are only stored in the break.
     */
    void setBreakProperties( SourceBreak brk, SourceBreak to ) throws IDEError
    {
        if ( to == null )
            return;
        if ( brk.getEnabled() != to.getEnabled() )
            toggleEnabled( brk );
        brk.setCount( to.getCount() );
        brk.setCondition( to.getCondition() );
    }

    /**
     * Flips the flag, then pushes it to the VM for every address of a code break or for a watch
     * break, directly when stopped and through an interrupt hook when running. A plain source
     * break only changes its flag.
     */
    void toggleEnabled( Break brk ) throws IDEError
    {
        brk.setEnabled( !brk.getEnabled() );

        if ( brk instanceof CodeBreak )
        {
            CodeBreak cb = (CodeBreak)brk;
            for ( int i = 0 ; i < cb.getNumLocations() ; i++ )
            {
                DebugAddress where = cb.getLocation( i );
                if ( cb.getEnabled() )
                {
                    if ( isRunning() )
                        interruptAndSetBreak( where, true );
                    else
                        rawSetBreak( where );
                }
                else
                {
                    if ( isRunning() )
                        interruptAndSetBreak( where, false );
                    else
                        rawClearBreak( where );
                }
            }
            return;
        }

        if ( brk instanceof WatchBreak )
        {
            WatchBreak wb = (WatchBreak)brk;
            if ( brk.getEnabled() )
            {
                if ( isRunning() )
                    interruptAndSetBreak( wb.getRef(), wb.getField(), wb.getLength(), true );
                else
                    rawSetBreak( wb.getRef(), wb.getField(), wb.getLength() );
            }
            else
            {
                if ( isRunning() )
                    interruptAndSetBreak( wb.getRef(), wb.getField(), wb.getLength(), false );
                else
                    rawClearBreak( wb.getRef(), wb.getField() );
            }
        }
    }

    /**
     * Hands the breakpoint list to the BreakPoints property, clears source breaks from open files
     * and starts an empty list; restoreBreakpoints reads the property back.
     */
    void saveBreakpoints()
    {
        _ide.getProperties().putStringVectorProperty( "BreakPoints", _breaks );
        _ide.getDebugger().clearSourceBreaksFromFiles();
        _breaks = new Vector();
    }

    void restoreBreakpoints()
    {
        Vector breaks = _ide.getProperties().getStringVectorProperty( "BreakPoints" );
        for ( int i = 0 ; i < breaks.size() ; i++ )
            SourceBreak.addBreak( _ide, (String)breaks.elementAt( i ) );
    }

    /**
     * Only breaks in the other state are toggled, so each VM change is sent once.
     */
    void breakEnableAll( boolean enabled ) throws IDEError
    {
        for ( int i = 0 ; i < _breaks.size() ; ++i )
        {
            Break brk = (Break)_breaks.elementAt( i );
            if ( ( enabled && !brk.getEnabled() ) || ( !enabled && brk.getEnabled() ) )
                toggleEnabled( brk );
        }
    }

    /**
     * Always takes element 0, so each clearBreak must remove that break from _breaks for the loop
     * to move on.
     */
    void breakDeleteAll() throws IDEError
    {
        while ( _breaks.size() != 0 )
        {
            Break brk = (Break)_breaks.elementAt( 0 );
            clearBreak( brk );
        }
    }

    /**
     * Runs every queued hook in order and empties the queue; true only when some hook ran and the
     * status byte is 138.
     */
    boolean wasInterruptToPerformHook() throws IDEError
    {
        boolean found = false;

        for ( int i = 0; i < _hooksToPerformOnInterrupt.size(); i++ )
        {
            ( (ExecutionInterruptHook) _hooksToPerformOnInterrupt.elementAt( i ) ).onInterrupt();
            found = true;
        }
        _hooksToPerformOnInterrupt.clear();

        return found && _status == 138;
    }

    /**
     * Queues an empty hook whose only effect is to interrupt the running VM.
     */
    void interruptAndChangeOptions()
    {
        interruptAndRunHook( new ExecutionInterruptHook()
            {
                public void onInterrupt() { }
            }
            );
    }

    /**
     * Only the first hook of a batch interrupts the transport; later ones wait for the same
     * interrupt.
     */
    void interruptAndRunHook( ExecutionInterruptHook hook )
    {
        if ( _hooksToPerformOnInterrupt.size() == 0 )
            _transport.interrupt();
        _hooksToPerformOnInterrupt.addElement( hook );
    }

    private void interruptAndSetBreak( DebugAddress where, boolean on )
    {
        interruptAndRunHook( new BreakToSetOnInterrupt( where, on ) );
    }

    private void interruptAndSetBreak( int ref, int field, int len, boolean on )
    {
        interruptAndRunHook( new BreakToSetOnInterrupt( ref, field, len, on ) );
    }

    void clearBreak( Break brk ) throws IDEError
    {
        if ( brk instanceof SourceBreak )
            clearBreak( ( (SourceBreak) brk ).getLine() );
        else
        if ( brk instanceof WatchBreak )
        {
            WatchBreak wb = (WatchBreak) brk;
            clearWatchBreak( wb.getRef(), wb.getField(), wb.getLength() );
        }
    }

    void setBreak( Break brk ) throws IDEError
    {
        if ( brk instanceof SourceBreak )
            setBreak( ( (SourceBreak) brk ).getLine() );
        else
        if ( brk instanceof WatchBreak )
        {
            WatchBreak wb = (WatchBreak) brk;
            setWatchBreak( wb.getRef(), wb.getField(), wb.getLength() );
        }
    }

    /**
     * On a resolved source, a line without code addresses is an error. Lines with addresses toggle
     * one code break per address, and lines of unresolved sources get a SourceBreak placeholder;
     * addRemove true adds or removes, false flips the enabled state.
     */
    void toggleBreak( SourceLine line, boolean addRemove ) throws IDEError
    {
        if ( line.getFileSource().getIsResolved() && line.getNumLocations() == 0 )
            _ide.throwError( "ErrorNoCodeAtCursor" );

        if ( line.getNumLocations() != 0 )
        {
            for ( int i = 0 ; i < line.getNumLocations() ; i++ )
                toggleCodeBreak( line.getLocation( i ), addRemove );
            return;
        }

        toggleSourceBreak( line, addRemove );
    }

    void setBreak( SourceLine line ) throws IDEError
    {
        if ( line.getFileSource().getIsResolved() && line.getNumLocations() == 0 )
            _ide.throwError( "ErrorNoCodeAtCursor" );

        if ( line.getNumLocations() != 0 )
        {
            for ( int i = 0 ; i < line.getNumLocations() ; i++ )
                setCodeBreak( line.getLocation( i ) );
            return;
        }

        setSourceBreak( line );
    }

    void clearBreak( SourceLine line ) throws IDEError
    {
        if ( line.getFileSource().getIsResolved() && line.getNumLocations() == 0 )
            _ide.throwError( "ErrorNoCodeAtCursor" );

        if ( line.getNumLocations() != 0 )
        {
            for ( int i = 0 ; i < line.getNumLocations() ; i++ )
                clearCodeBreak( line.getLocation( i ) );
            return;
        }

        clearSourceBreak( line );
    }

    void toggleSourceBreak( SourceLine line, boolean addRemove ) throws IDEError
    {
        if ( addRemove )
        {
            if ( line.hasSourceBreak() )
                clearSourceBreak( line );
            else
                setSourceBreak( line );
        }
        else
        {
            SourceBreak brk = line.getSourceBreak();
            if ( brk != null )
                toggleEnabled( brk );
        }
    }

    /**
     * Null when the line already has a source break, leaving _breaks unchanged.
     */
    SourceBreak setSourceBreak( SourceLine line )
    {
        SourceBreak p = new SourceBreak( line );
        if ( line.hasSourceBreak() )
            return null;
        _breaks.addElement( p );
        line.setSourceBreak( p );
        return p;
    }

    SourceBreak clearSourceBreak( SourceLine line )
    {
        SourceBreak p = new SourceBreak( line );
        if ( !line.hasSourceBreak() )
            return null;
        // Vector.remove( Object ) drops the first element equal to p by equals.
        _breaks.remove( p );
        line.clearSourceBreak();
        return null;
    }

    void toggleCodeBreak( DebugAddress where, boolean addRemove ) throws IDEError
    {
        if ( addRemove )
        {
            if ( isCodeBreakAt( where ) )
                clearCodeBreak( where );
            else
                setCodeBreak( where );
        }
        else
        {
            SourceBreak brk = getBreak( where );
            if ( brk != null )
                toggleEnabled( brk );
        }
    }

    /**
     * While running, the VM change is queued as a hook and setBreak only updates the list; when
     * stopped, setBreak plants it directly.
     */
    void setCodeBreak( DebugAddress where ) throws IDEError
    {
        if ( isRunning() )
            interruptAndSetBreak( where, true );
        setBreak( where );
    }

    void clearCodeBreak( DebugAddress where ) throws IDEError
    {
        if ( isRunning() )
            interruptAndSetBreak( where, false );
        clearBreak( where );
    }

    /**
     * Watch breaks are matched by reference and field only; len is needed only for the VM request.
     */
    void clearWatchBreak( int ref, int field, int len ) throws IDEError
    {
        WatchBreak wb = getBreak( ref, field );
        if ( wb == null )
            return;
        _breaks.remove( wb );
        if ( isRunning() )
            interruptAndSetBreak( ref, field, len, false );
        else
            rawClearBreak( ref, field );
    }

    void setWatchBreak( int ref, int field, int len ) throws IDEError
    {
        WatchBreak wb = getBreak( ref, field );
        if ( wb != null )
            return;

        _breaks.addElement( new WatchBreak( this, ref, field, len ) );

        if ( isRunning() )
            interruptAndSetBreak( ref, field, len, true );
        else
            rawSetBreak( ref, field, len );
    }

    SourceBreak getBreak( DebugAddress where )
    {
        int index = breakIndex( where );
        if ( index == -1 )
            return null;
        return (SourceBreak) _breaks.elementAt( index );
    }

    SourceBreak getBreak( SourceLine line )
    {
        for ( int i = 0 ; i < _breaks.size() ; ++i )
        {
            Break brk = (Break)_breaks.elementAt( i );
            if ( brk instanceof SourceBreak && ( (SourceBreak)brk).getLine() == line )
                return(SourceBreak)brk;
        }
        return null;
    }

    WatchBreak getBreak( int ref, int field ) throws IDEError
    {
        for ( int i = 0 ; i < _breaks.size() ; ++i )
        {
            Break brk = (Break)_breaks.elementAt( i );
            if ( brk instanceof WatchBreak )
            {
                WatchBreak wb = (WatchBreak)brk;
                if ( wb.getRef() == ref && wb.getField() == field )
                    return wb;
            }
        }
        return null;
    }

    /**
     * Linear scan over CodeBreaks only; -1 when no code break covers where.
     */
    private int breakIndex( DebugAddress where )
    {
        for ( int i = 0 ; i < _breaks.size() ; i++ )
        {
            Break brk = (Break)_breaks.elementAt( i );
            if ( brk instanceof CodeBreak && ( (CodeBreak)brk ).isAt( where ) )
                return i;
        }
        return -1;
    }

    boolean isCodeBreakAt( DebugAddress where )
    {
        return breakIndex( where ) != -1;
    }

    /**
     * The count is the reply's first field; running out of memory for a huge count is treated as
     * fatal after a GC attempt.
     */
    private int[] intArrayReply() throws IDEError
    {
        int size = intReply();
        try
        {
            int[] ia = new int[ size ];
            for ( int i = 0; i < size; i++ )
                ia[ i ] = getInt();
            return ia;
        }
        catch ( OutOfMemoryError e )
        {
            System.gc();
            Util.fatal( new Exception( "Out of memory Tried to allocate array of " + size ) );
        }
        return null;
    }

    /**
     * Each element is an unsigned 16-bit char.
     */
    private char[] charArrayReply() throws IDEError
    {
        int size = intReply();
        char[] ca = new char[ size ];
        for ( int i = 0; i < size; i++ )
            ca[ i ] = (char) getChar();
        return ca;
    }

    /**
     * byteArrayReply starts a reply with turnaround, whereas getByteArray reads its count from the
     * middle of a reply already started.
     */
    private byte[] byteArrayReply() throws IDEError
    {
        int size = intReply();
        byte[] ba = new byte[ size ];
        for ( int i = 0; i < size; i++ )
            ba[ i ] = (byte) getByte();
        return ba;
    }

    private byte[] getByteArray() throws IDEError
    {
        int size = getInt();
        byte[] ba = new byte[ size ];
        for ( int i = 0; i < size; i++ )
            ba[ i ] = (byte) getByte();
        return ba;
    }

    /**
     * Fetches all threads with state, status info and process, plus a dependency on the thread
     * owning the object named by the status info, then marks threads on dependency cycles as
     * deadlocked. Cached per stop; callers get a copy.
     */
    synchronized int[] getThreads() throws IDEError
    {
        if ( _cache.threads == null )
        {
            cmd( 8 );
            int[] threads = intArrayReply();
            _cache.threads = threads;
            _cache.threadState = new int[ threads.length ];
            _cache.threadStateInfo = new int[ threads.length ];
            int[] threadDependsOn = new int[ threads.length ];
            _cache.threadDeadlocked = new boolean[ threads.length ];
            _cache.threadProcess = new int[ threads.length ];
            for ( int i = 0; i < threads.length; i++ )
            {
                cmd( 14, threads[ i ] );
                _cache.threadState[ i ] = byteReply();
                int statusInfo = getInt();
                _cache.threadStateInfo[ i ] = statusInfo;
                threadDependsOn[ i ] = -1;
                if ( statusInfo != 0 )
                {
                    // A non-zero status info is treated as an object reference whose owner thread
                    // is looked up; the waiting thread then depends on that owner's index.
                    int ownerThread = getObjectOwner( statusInfo );
                    if ( ownerThread != 0 )
                    {
                        for ( int j = 0; j < threads.length; j++ )
                        {
                            if ( threads[ j ] == ownerThread )
                            {
                                threadDependsOn[ i ] = j;
                                break;
                            }
                        }
                    }
                }
                cmd( 13, threads[ i ] );
                _cache.threadProcess[ i ] = intReply();
            }

            // Upper bound on the walk, so a cycle cannot make it run forever.
            int maxCount = threads.length * 2 + 1;

            // From each start thread the chain is followed while counting visits, and any thread
            // counted twice lies on a cycle. Example: A waits on B, B on A, C on A; from C, C
            // counts 1 while A and B pass 2, so A and B are marked and C is not.
            for ( int i = 0; i < threads.length; i++ )
            {
                int[] reachCount = new int[ threads.length ];
                int count = 0;
                reachCount[ i ]++;
                for ( int j = threadDependsOn[ i ]; j != -1; j = threadDependsOn[ j ] )
                {
                    reachCount[ j ]++;
                    if ( count++ > maxCount )
                        break;
                }
                for ( int k = 0; k < threads.length; k++ )
                    if ( reachCount[ k ] > 1 )
                        _cache.threadDeadlocked[ k ] = true;
            }
        }
        int[] rc = new int[ _cache.threads.length ];
        System.arraycopy( _cache.threads, 0, rc, 0, rc.length );
        return rc;
    }

    /**
     * Walks nextLock( 0, obj ) from 0 until it returns 0, collecting every locked object, then
     * sorts with Util.stringSort. Cached per stop, and the cached array itself is returned.
     */
    synchronized int[] getLocks() throws IDEError
    {
        if ( _cache.monitors == null )
        {
            Vector v = new Vector();
            int obj = 0;
            for ( ;; )
            {
                obj = nextLock( 0, obj );
                if ( obj == 0 )
                {
                    Util.stringSort( v, true );
                    _cache.monitors = new int[ v.size() ];
                    for ( int i = 0; i < v.size(); i++ )
                        _cache.monitors[ i ] = ( (Integer) v.elementAt( i ) ).intValue();
                    break;
                }
                v.addElement( new Integer( obj ) );
            }
        }
        return _cache.monitors;
    }

    synchronized boolean getThreadDeadlocked( int ref ) throws IDEError
    {
        getThreads();
        int[] cachedThreads = _cache.threads;
        for ( int i = 0; i < cachedThreads.length; i++ )
            if ( cachedThreads[ i ] == ref )
                return _cache.threadDeadlocked[ i ];
        return false;
    }

    synchronized int getThreadStatus( int ref ) throws IDEError
    {
        getThreads();
        int[] cachedThreads = _cache.threads;
        for ( int i = 0; i < cachedThreads.length; i++ )
            if ( cachedThreads[ i ] == ref )
                return _cache.threadState[ i ];
        return 0;
    }

    synchronized int getThreadStatusInfo( int ref ) throws IDEError
    {
        getThreads();
        int[] cachedThreads = _cache.threads;
        for ( int i = 0; i < cachedThreads.length; i++ )
            if ( cachedThreads[ i ] == ref )
                return _cache.threadStateInfo[ i ];
        return 0;
    }

    /**
     * The IP is read even for module 0, which leaves returnMethod null.
     */
    private void readReturnLocation( int module ) throws IDEError
    {
        int ip = getInt();
        if ( module != 0 )
            _cache.returnMethod = getDebugMethod( new DebugAddress( module, ip ) );
    }

    /**
     * Null on VMs before 1.4. A null result is not cached, so the next call asks again.
     */
    synchronized DebugMethod returnMethod() throws IDEError
    {
        if ( _cache.returnMethod == null )
        {
            if ( !versionCheck( 1, 4 ) )
                return null;
            cmd( 91 );

            readReturnLocation( intReply() );
        }

        return _cache.returnMethod;
    }

    /**
     * Starts a bulk load of objects filtered by references to or from an object, recursive or not,
     * and returns an array with room for the total plus one slot, which bulkObjectLoadBatch fills.
     * A repeated query returns the cached array without sending a request.
     */
    synchronized int[] bulkObjectLoad( int refsTo, int refsFrom, boolean recursive ) throws IDEError
    {
        if ( !versionCheck( 1, 6 ) )
            return null;

        long l;

        // Key: refsFrom in the high 32 bits; otherwise refsTo there with 1 (direct) or 2
        // (recursive) below; 0 for neither. refsTo 5, recursive, gives 0x500000002.
        if ( refsFrom != 0 )
            l = ( (long)refsFrom ) << 32;
        else
        if ( refsTo != 0 )
        {
            l =  ( (long)refsTo ) << 32;
            l |= recursive ? 2 : 1;
        }
        else
            l = 0;

        Long key = new Long( l );

        int[] objects = (int[])_cache.bulkLoadedObjects.get( key );

        if ( objects == null )
        {
            cmd( 95, refsTo, refsFrom, recursive ? 1 : 0 );

            _bulkObjectLoadStarted = true;
            int total = intReply();

            objects = new int[ total + 1 ];

            _cache.bulkLoadedObjects.put( key, objects );
        }

        return objects;
    }

    /**
     * The length is one byte, so a cheap string holds at most 255 chars, one per byte.
     */
    void readCheapString( Integer key ) throws IDEError
    {
        int strLen = getByte();

        byte[] b = new byte[ strLen ];

        for ( int i = 0 ; i < strLen ; ++i )
            b[ i ] = (byte) getByte();

        _cache.cheapStringValues.put( key, new String( b ) );
    }

    /**
     * Reads one object record of a batch: size, flag bits (an int from VM 1.12, a byte before),
     * type, then on the simulator only the allocating module, IP and process. Strings (bit 0x80)
     * and one-dimensional byte or char arrays also carry a short text preview. Everything goes
     * into the object tables of the cache, and the result is always true.
     */
    boolean readOneObject( int ref ) throws IDEError
    {
        boolean refInfoEx = versionCheck( 1, 12 );

        Integer key = new Integer( ref );

        int size = getUnsignedShort();

        int bits = refInfoEx ? getInt() : getByte();

        DebugType type = readObjectType( getByte() );

        int module = 0;
        int ip = 0;
        int pid = 0;

        if ( !_isDevice )
        {
            module = getInt();
            ip = getInt();
            pid = getInt();
        }

        // For a string the extra type byte describes its backing array and is kept in stringTypes.
        if ( ( bits & 0x80 ) != 0 ) // string
        {
            _cache.stringTypes.put( key, readObjectType( getByte() ) );
            readCheapString( key );
        }
        else
        if ( type instanceof DebugArrayType )
        {
            DebugArrayType at = (DebugArrayType)type;

            if ( at.getNesting() == 1 )
            {
                switch ( at.getBaseType().getId() )
                {
                case 2: // byte
                case 3: // char
                    readCheapString( key );
                    break;
                }
            }
        }

        _cache.objectTypes.put( key, type );
        _cache.refInfo.put( key, new RefInfo( bits, module, ip, pid ) );

        if ( refInfoEx )
            _cache.refInfoEx.put( key, new Integer( bits ) );

        _cache.objectSizes.put( key, new Integer ( size ) );

        return true;
    }

    /**
     * Replaces the short preview with the full text, so later getCheapStringValue calls see it
     * too; non-arrays are ignored.
     */
    synchronized void getFullStringValue( DebugType type, int ref ) throws IDEError
    {
        if ( !( type instanceof DebugArrayType ) )
            return;

        Integer key = new Integer( ref );

        if ( _cache.fullStringValues.get( key ) != null )
            return;

        DebugArrayType at = (DebugArrayType) type;
        String str = arrayToString( at, ref, 0, -1 );

        _cache.fullStringValues.put( key, str );
        _cache.cheapStringValues.put( key, str );
    }

    /**
     * Null when no preview was read for the reference.
     */
    synchronized String getCheapStringValue( int ref )
    {
        Integer key = new Integer( ref );

        return (String) _cache.cheapStringValues.get( key );
    }

    /**
     * Reports whether the VM is 1.8 or later.
     */
    boolean hasRefInfoEx()
    {
        return versionCheck( 1, 8 );
    }

    synchronized int getRefInfoEx( int ref ) throws IDEError
    {
        Integer key = new Integer( ref );

        Integer refInfo = (Integer)_cache.refInfoEx.get( key );

        if ( refInfo == null )
        {
            cmd( 101, ref );
            refInfo = new Integer( intReply() );

            _cache.refInfoEx.put( key, refInfo );
        }

        return refInfo.intValue();
    }

    /**
     * Stores the references of one batch into objects starting at index and returns the next free
     * index; -1 when no load is active, the VM is older than 1.6, or the batch is empty. A batch
     * ends at a zero reference.
     */
    synchronized int bulkObjectLoadBatch( int[] objects, int index ) throws IDEError
    {
        if ( !_bulkObjectLoadStarted )
            return -1;

        if ( !versionCheck( 1, 6 ) )
            return -1;

        cmd( 96 );

        int ref = intReply();

        if ( ref == 0 )
            return -1;

        do
        {
            if ( readOneObject( ref ) )
                objects[ index++ ] = ref;

            ref = getInt();
        }
        while ( ref != 0 );

        return index;
    }

    /**
     * One cache per referenced object and recursive flag: the key is refTo << 32, plus 1 when
     * recursive.
     */
    CodeReferenceCache getCodeRefCache( int refTo, boolean refToRecursive )
    {
        Long key = new Long( ( (long)refTo << 32 ) + ( refToRecursive ? 1 : 0 ) );

        CodeReferenceCache c = (CodeReferenceCache)_cache.codeReferences.get( key );

        if ( c == null )
        {
            c = new CodeReferenceCache();
            _cache.codeReferences.put( key, c );
        }

        return c;
    }

    /**
     * Reads every code reference to refTo, static or stack-frame, numbering them 1, 2, 3 and so
     * on, and links them in nextCodeReference so nextCodeReference() can walk them without
     * requests. The chain starts at key refTo << 32 (number 0), and the last entry links back to
     * it, so the walk ends at number 0; with two references the links are 0 to 1, 1 to 2, 2 to 0.
     */
    synchronized void bulkObjectLoadCodeReferences( int refTo, boolean refToRecursive ) throws IDEError
    {
        if ( !_bulkObjectLoadStarted )
            return;

        if ( !versionCheck( 1, 6 ) )
            return;

        Integer infoStatic = new Integer( 4 );
        Integer infoFrame  = new Integer( 8 );

        Long prevKey = new Long( (long)refTo << 32 );
        Long lastKey = prevKey;

        int codeRef = 1;
        Long nextKey;

        CodeReferenceCache crCache = getCodeRefCache( refTo, refToRecursive );

        for ( ;; )
        {
            nextKey = new Long( ( (long)refTo << 32 ) + codeRef );

            Integer key = new Integer( codeRef++ );

            cmd( 98 );

            // Kind 0 ends the list; kinds 4 and 8 carry different field sets, read in the order
            // the VM writes them.
            switch ( byteReply() ) {

            case 0:
                crCache.nextCodeReference.put( prevKey, lastKey );
                return;

            case 4: // static reference
                crCache.codeReferenceInfo  .put( key, infoStatic );
                crCache.codeReferenceRef   .put( key, new Integer( getInt() ) );
                crCache.codeReferenceThread.put( key, new Integer( getInt() ) );
                crCache.codeReferenceModule.put( key, new Integer( getInt() ) );
                crCache.codeReferenceOffset.put( key, new Integer( getInt() ) );
                break;

            case 8: // stack frame reference
                crCache.codeReferenceInfo   .put( key, infoFrame );
                crCache.codeReferenceRef    .put( key, new Integer( getInt() ) );
                crCache.codeReferenceThread .put( key, new Integer( getInt() ) );
                crCache.codeReferenceLocal  .put( key, new Integer( getInt() ) );
                // For frame references the location's module and IP come before the offset.
                int module = getInt(), ip = getInt();
                DebugAddress addr = new DebugAddress( module, ip );
                crCache.codeReferenceOffset.put( key, new Integer( getInt() ) );
                crCache.codeReferenceWhere  .put( key, addr );
                break;
            }

            crCache.nextCodeReference.put( prevKey, nextKey );

            prevKey = nextKey;
        }
    }

    /**
     * The started flag is cleared even on old VMs, so batch calls stop either way.
     */
    synchronized void bulkObjectLoadDone() throws IDEError
    {
        _bulkObjectLoadStarted = false;

        if ( !versionCheck( 1, 6 ) )
            return;

        cmd( 97 );
        noReply();
    }


    /**
     * Void (10) on VMs before 1.4, without a request; the value is cached per stop.
     */
    synchronized DebugValue returnValue() throws IDEError
    {
        if ( _cache.returnValue == null )
        {
            int type;

            if ( !versionCheck( 1, 4 ) )
                type = 10; // void
            else
            {
                cmd( 90 );
                type = byteReply();
            }
            _cache.returnValue = getValue( type );
        }

        return _cache.returnValue;
    }

    /**
     * Iterator over locked objects: given obj, returns the next one, 0 at the end; the key packs
     * ref high and obj low. Always 0 before VM 1.1, which ends getLocks at once.
     */
    synchronized int nextLock( int ref, int obj ) throws IDEError
    {
        if ( !versionCheck( 1, 1 ) )
            return 0;
        Long l = new Long( ( ( (long) ref ) << 32 ) + obj );
        Integer i = (Integer) _cache.nextLock.get( l );
        if ( i == null )
        {
            cmd( 85, ref, obj );
            i = new Integer( intReply() );
            _cache.nextLock.put( l, i );
        }
        return i.intValue();
    }


    /**
     * Empty arrays on VMs before 1.1; cached per object per stop.
     */
    synchronized int[] getObjectWaiters( int object ) throws IDEError
    {
        Integer key = new Integer( object );
        int[] i = (int[]) _cache.objectWaiters.get( key );
        if ( i == null )
        {
            if ( !versionCheck( 1, 1 ) )
                i = new int[ 0 ];
            else
            {
                cmd( 87, object );
                i = intArrayReply();
            }
            _cache.objectWaiters.put( key, i );
        }
        return i;
    }

    synchronized int[] getObjectSynchers( int object ) throws IDEError
    {
        Integer key = new Integer( object );
        int[] i = (int[]) _cache.objectSynchers.get( key );
        if ( i == null )
        {
            if ( !versionCheck( 1, 1 ) )
                i = new int[ 0 ];
            else
            {
                cmd( 88, object );
                i = intArrayReply();
            }
            _cache.objectSynchers.put( key, i );
        }
        return i;
    }

    /**
     * Allocates every per-frame array for the new count; entries start as null or 0, the markers
     * for not fetched.
     */
    private void readNumFrames( int frames )
    {
        _cache.numFrames = frames;
        _cache.frameLocals = new Integer[ frames ][];
        _cache.frameStack = new Integer[ frames ][];
        _cache.frameIP = new int[ frames ];
        _cache.frameModule = new int[ frames ];
    }

    synchronized int getNumFrames() throws IDEError
    {
        if ( _cache.numFrames == -1 )
        {
            cmd( 12 );

            readNumFrames( intReply() );
        }

        return _cache.numFrames;
    }

    /**
     * Switches the VM to another thread and rebuilds the cache for it, then copies back the tables
     * that do not depend on the selected thread: modules, object data, strings, locks, references,
     * opcodes and profile. Frames, locals, statics, threads and processes are read again.
     */
    synchronized void setThread( int thread ) throws IDEError
    {
        cmd( 11, thread );
        noReply();
        CachedInfo oldCache = _cache;
        loadCache();
        _cache.modules = oldCache.modules;
        _cache.moduleNames = oldCache.moduleNames;
        _cache.moduleTimes = oldCache.moduleTimes;
        _cache.fields = oldCache.fields;
        _cache.arrays = oldCache.arrays;
        _cache.objectTypes = oldCache.objectTypes;
        _cache.objectSizes = oldCache.objectSizes;
        _cache.stringTypes = oldCache.stringTypes;
        _cache.arrayAsString = oldCache.arrayAsString;
        _cache.nextLock = oldCache.nextLock;
        _cache.objectOwners = oldCache.objectOwners;
        _cache.objectWaiters = oldCache.objectWaiters;
        _cache.objectSynchers = oldCache.objectSynchers;
        _cache.eventLogInfo = oldCache.eventLogInfo;
        _cache.validRefs = oldCache.validRefs;
        _cache.nextRefInGroup = oldCache.nextRefInGroup;
        _cache.numValidRefs = oldCache.numValidRefs;
        _cache.refInfo = oldCache.refInfo;
        _cache.refInfoEx = oldCache.refInfoEx;
        _cache.fullStringValues = oldCache.fullStringValues;
        _cache.cheapStringValues = oldCache.cheapStringValues;
        _cache.bulkLoadedObjects = oldCache.bulkLoadedObjects;
        _cache.codeReferences = oldCache.codeReferences;
        _cache.opcodes = oldCache.opcodes;
        _cache.profileData = oldCache.profileData;
    }

    /**
     * pid 0 and 1 get the named pattern with the root process name; others the unnamed pattern
     * with their id.
     */
    private String unnamedProcessName( int pid )
    {
        if ( pid == 0 || pid == 1 )
            return Util.subst( _namedProcess, _ide.getResource( "ProcessRoot" ), Integer.toString( pid ) );
        return Util.subst( _unnamedProcess, Integer.toString( pid ) );
    }

    /**
     * Reads process ids and names once per stop; names go into _processNames, which outlives the
     * cache. Request 86 is asked with the process index i, not the id. processObjects is fetched
     * separately and lines up with processes by index, and callers get a copy of the id array.
     */
    synchronized int[] getProcesses() throws IDEError
    {
        if ( _cache.processes == null )
        {
            cmd( 7 );
            _cache.processes = intArrayReply();

            for ( int i = 0 ; i < _cache.processes.length ; i++ )
            {
                String pName = "";

                if ( versionCheck( 1, 2 ) )
                {
                    cmd( 86, i );
                    pName = stringReply();
                }

                if ( pName.length() == 0 )
                    pName = unnamedProcessName( _cache.processes[ i ] );
                else
                    pName = Util.subst( _namedProcess, pName, Integer.toString( _cache.processes[ i ] ) );

                _processNames.put( new Integer( _cache.processes[ i ] ), pName );
            }
        }

        int[] rc = new int[ _cache.processes.length ];

        System.arraycopy( _cache.processes, 0, rc, 0, rc.length );

        if ( _cache.processObjects == null )
        {
            cmd( 67 );
            _cache.processObjects = intArrayReply();
        }

        return rc;
    }

    private synchronized int getProcessIndex( int process ) throws IDEError
    {
        getProcesses();

        for ( int i = 0; i < _cache.processes.length; i++ )
            if ( _cache.processes[ i ] == process )
                return i;
        return -1;
    }

    /**
     * Maps a process object reference to its process id through the parallel arrays; -1 when
     * unknown.
     */
    synchronized int getProcessId( int ref ) throws IDEError
    {
        getProcesses();

        for ( int i = 0; i < _cache.processObjects.length; i++ )
            if ( _cache.processObjects[ i ] == ref )
                return _cache.processes[ i ];
        return -1;
    }

    /**
     * Falls back to the unnamed pattern for processes not seen by getProcesses.
     */
    synchronized String getProcessName( int process ) throws IDEError
    {
        String name = (String) _processNames.get( new Integer( process ) );

        if ( name != null )
            return name;

        return unnamedProcessName( process );
    }

    /**
     * Heap sizes arrive as one array in process-index order; 0 for an unknown process.
     */
    synchronized int getProcessHeapSize( int process ) throws IDEError
    {
        if ( _cache.processHeapSize == null )
        {
            cmd( 65 );
            _cache.processHeapSize = intArrayReply();
        }
        int i = getProcessIndex( process );
        if ( i == -1 )
            return 0;
        return _cache.processHeapSize[ i ];
    }

    synchronized int getProcessObject( int process ) throws IDEError
    {
        getProcesses();
        int i = getProcessIndex( process );
        if ( i == -1 )
            return 0;
        return _cache.processObjects[ i ];
    }

    synchronized int getProcessHeapQuota( int process ) throws IDEError
    {
        if ( _cache.processHeapQuota == null )
        {
            cmd( 66 );
            _cache.processHeapQuota = intArrayReply();
        }
        int i = getProcessIndex( process );
        if ( i == -1 )
            return 0;
        return _cache.processHeapQuota[ i ];
    }

    /**
     * Lists module numbers, then reads each module's name and timestamp. From VM 1.15 the list
     * comes in pieces, each reply giving the start index of the next and 0 ending it; pieces of 3
     * and 2 modules join into 5. Returns the cached array itself.
     */
    synchronized int[] getModules() throws IDEError
    {
        if ( _cache.modules == null )
        {
            int[] modules;
            if ( versionCheck( 1, 15 ) )
            {
                int startIndex = 0;
                Vector pieces = new Vector();
                do
                {
                    cmd( 109, startIndex );
                    pieces.add( intArrayReply() );
                    startIndex = getInt();
                }
                while( startIndex != 0 );

                int numModules = 0;
                for ( int i = 0 ; i < pieces.size() ; ++i )
                    numModules += ( (int[]) pieces.elementAt( i ) ).length;
                modules = new int[ numModules ];
                int index = 0;
                for ( int i = 0 ; i < pieces.size() ; ++i )
                {
                    int[] piece = (int[]) pieces.elementAt( i );
                    System.arraycopy( piece, 0, modules, index, piece.length );
                    index += piece.length;
                }
            }
            else
            {
                cmd( 9 );
                modules = intArrayReply();
            }
            _cache.modules = modules;
            _cache.moduleNames = new String[ modules.length ];
            _cache.moduleTimes = new int[ modules.length ];
            for ( int i = 0; i < modules.length; i++ )
            {
                cmd( 25, modules[ i ] );
                _cache.moduleNames[ i ] = stringReply();
                _cache.moduleTimes[ i ] = getInt();
            }
        }
        return _cache.modules;
    }

    synchronized int getProcess( int thread ) throws IDEError
    {
        getThreads();
        int[] cachedThreads = _cache.threads;
        for ( int i = 0; i < cachedThreads.length; i++ )
            if ( cachedThreads[ i ] == thread )
                return _cache.threadProcess[ i ];

        return 0;
    }

    /**
     * Looks up a class by module and offset in the table built by resolve; null when the module is
     * not loaded, and entries are null for offsets no class claimed.
     */
    DebugClassType getClassType( int module, int clsIndex ) throws IDEError
    {
        DebugModule dm = getDebugModule( module );
        if ( dm == null )
            return null;

        return ( (DebugClassType[]) _indexedClasses.get( dm ) )[ clsIndex ];
    }

    private DebugClassType getClassType() throws IDEError
    {
        int module = getInt();
        int clsIndex = getInt();
        return getClassType( module, clsIndex );
    }

    /**
     * Reply fields: element count, dimensions, base type id, plus module and class index when the
     * base is a class. Only the first dimension shows its size: int, size 4, 2 dimensions gives
     * int[4][]. Null when the base type is unknown.
     */
    private DebugArrayType getArrayType() throws IDEError
    {
        int size = getInt();
        int dims = getByte();
        int type = getByte();

        DebugType baseType;

        if ( type == 7 ) // class
            baseType = getClassType();
        else
            baseType = getBaseType( type );

        if ( baseType == null )
            return null;
        String name = baseType.getName();
        name += "[" + size + "]";

        for ( int i = 1; i < dims; i++ )
            name += "[]";

        return new DebugArrayType( name, 0, size, baseType, dims );
    }

    private DebugBaseType getBaseType() throws IDEError
    {
        int type = getByte();
        return getBaseType( type );
    }

    /**
     * Reads a value of the given type id from the rest of the reply; the width read depends on the
     * type. Class and array values are references whose type is then looked up, which may send a
     * new request.
     */
    private DebugValue getValue( int type ) throws IDEError
    {
        DebugValue v;
        switch ( type )
        {
        case 1: // boolean
        case 2: // byte
            v = new DebugValue( _ide, _baseTypes[ type ], getByte() );
            break;
        case 3: // char
            v = new DebugValue( _ide, _baseTypes[ type ], getChar() );
            break;
        case 4: // short
            v = new DebugValue( _ide, _baseTypes[ type ], getShort() );
            break;
        case 5:  // int
        case 11: // float
            v = new DebugValue( _ide, _baseTypes[ type ], getInt() );
            break;
        case 6:  // long
        case 12: // double
            v = new DebugValue( _ide, _baseTypes[ type ], getLong() );
            break;
        case 7: // class
        case 8: // array
            {
                int ref = getInt();
                v = new DebugValue( _ide, getObjectType( ref ), ref );
            }
            break;
        default: // void
            v = new DebugValue( _ide, _baseTypes[ type ], 0L );
            break;
        }
        return v;
    }

    /**
     * 7 reads a class reference and 8 an array description; anything else is void, and an
     * unresolvable class or array also becomes void, so callers never get null.
     */
    DebugType readObjectType( int type ) throws IDEError
    {
        DebugType o;
        switch ( type )
        {
        case 7: o = getClassType(); break;
        case 8: o = getArrayType(); break;
        default: o = getBaseType( 10 ); break;
        }
        if ( o == null )
            o = getBaseType( 10 );
        return o;
    }


    private synchronized void clearObjectTypeCache()
    {
        _cache.objectTypes = new Hashtable();
    }

    synchronized DebugType getObjectType( int object ) throws IDEError
    {
        Integer key = new Integer( object );
        DebugType o = (DebugType) _cache.objectTypes.get( key );
        if ( o == null )
        {
            cmd( 26, object );
            o = readObjectType( byteReply() );
            _cache.objectTypes.put( key, o );
        }

        return o;
    }

    /**
     * Unsigned 16-bit size, cached per stop.
     */
    synchronized int getObjectSize( int object ) throws IDEError
    {
        Integer key = new Integer( object );
        Integer size = (Integer) _cache.objectSizes.get( key );
        if ( size == null )
        {
            cmd( 94, object );
            int ret = unsignedShortReply();

            size = new Integer( ret );
            _cache.objectSizes.put( key, size );

        }
        if ( size == null )
            return 0;
        return size.intValue();
    }

    /**
     * Type of a string's backing array; null before VM 1.3.
     */
    synchronized DebugType getStringType( int object ) throws IDEError
    {
        if ( !versionCheck( 1, 3 ) )
            return null;
        Integer key = new Integer( object );
        DebugType o = (DebugType) _cache.stringTypes.get( key );
        if ( o == null )
        {
            cmd( 89, object );
            o = readObjectType( byteReply() );
            _cache.stringTypes.put( key, o );
        }
        return o;
    }

    synchronized int getObjectOwner( int object ) throws IDEError
    {
        Integer key = new Integer( object );
        Integer i = (Integer) _cache.objectOwners.get( key );
        if ( i == null )
        {
            cmd( 80, object );
            i = new Integer( intReply() );
            _cache.objectOwners.put( key, i );
        }
        return i.intValue();
    }

    synchronized DebugValue getArrayElement( int array, int index ) throws IDEError
    {
        Long key = longKey( array, index );
        DebugValue v = (DebugValue) _cache.arrays.get( key );
        if ( v == null )
        {
            cmd( 31, array, index );
            int type = byteReply();
            v = getValue( type );
            _cache.arrays.put( key, v );
        }
        return v;
    }

    /**
     * Cached per (object, index); req selects the int-sized or long-sized request.
     */
    private synchronized DebugValue objectField( int req, int object, int index ) throws IDEError
    {
        Long key = longKey( object, index );
        DebugValue v = (DebugValue) _cache.fields.get( key );
        if ( v == null )
        {
            cmd( req, object, index );
            int type = byteReply();
            v = getValue( type );
            _cache.fields.put( key, v );
        }
        return v;
    }

    /**
     * Debug-info offsets are relative to the declaring class, so the sizes of all superclasses are
     * added. A field at 2 in C extends B extends A, with B of size 8 and A of size 4, sits at
     * object offset 14.
     */
    int fieldOffset( DebugField f ) throws IDEError
    {
        int offset = f.getOffset();
        DebugClassType svper = resolveClassType( f.getClassType().getSuper() );
        while ( svper != null )
        {
            offset += svper.getSize();
            svper = resolveClassType( svper.getSuper() );
        }
        return offset;
    }

    DebugValue getObjectField( int object, DebugField f ) throws IDEError
    {
        int offset = fieldOffset( f );

        // Fields of size 8 use request 28, all others 27.
        if ( f.getType().getSize() == 8 )
            return objectField( 28, object, offset );

        return objectField( 27, object, offset );
    }

    /**
     * Raw index form: always the int-sized request.
     */
    DebugValue getObjectField( int object, int index ) throws IDEError
    {
        return objectField( 27, object, index );
    }

    /**
     * Null when the module number is not in the VM's list.
     */
    synchronized String getModuleName( int module ) throws IDEError
    {
        getModules();
        int[] cachedModules = _cache.modules;
        for ( int i = 0; i < cachedModules.length; i++ )
            if ( cachedModules[ i ] == module )
                return _cache.moduleNames[ i ];
        return null;
    }

    synchronized int getModuleTime( int module ) throws IDEError
    {
        getModules();
        int[] cachedModules = _cache.modules;
        for ( int i = 0; i < cachedModules.length; i++ )
            if ( cachedModules[ i ] == module )
                return _cache.moduleTimes[ i ];
        return 0;
    }

    /**
     * Text of a java.lang.String object; null for other classes, old VMs, non-array backing
     * storage or any error.
     */
    String stringDisplay( DebugClassType type, int ref )
    {
        try
        {
            if ( !type.getFullName().equals( "java.lang.String" ) )
                return null;

            DebugType fieldType = getStringType( ref );

            if ( fieldType == null )
                return null;

            if ( !( fieldType instanceof DebugArrayType ) )
                return null;

            return arrayToString( fieldType , ref, 0, -1 );
        }
        catch ( IDEError idee )
        {
            return null;
        }
    }

    /**
     * Turns a one-dimensional byte or char array into text, from offset for count elements (-1 for
     * all). Null for other arrays or ranges past the end; results are cached per stop.
     */
    synchronized String arrayToString( DebugType fieldType, int ref, int offset, int count ) throws IDEError
    {
        // Cache key: ref in the upper 32 bits, then 16 bits offset and 16 bits count.

        Long key = new Long( ( ( (long) ref ) << 32 ) + ( ( offset & 0xffff ) << 16 ) + ( count & 0xffff ) );
        // Offset and count keep only 16 bits each in the key, so count -1 is stored as 0xffff.
        String arrayAsString = (String) _cache.arrayAsString.get( key );

        if ( arrayAsString != null )
        {
            return arrayAsString;
        }

        DebugArrayType at = (DebugArrayType) fieldType;
        DebugType baseType = resolveType( at.getBaseType() );
        if ( baseType.getId() != 2 && baseType.getId() != 3 ) // byte or char only
            return null;

        if ( at.getNesting() != 1 )
            return null;                                 // Just one level please
        int size = at.getSize();

        if ( count == -1 )
            count = size;

        if ( offset + count > size )
            return null;

        // DebugShowWholeStrings chooses between the full text and a shortened preview.
        boolean wantWholeString = _ide.getProperties().getBoolProperty( "DebugShowWholeStrings" );

        char[] ca;

        if ( wantWholeString )
        {
            if ( versionCheck( 1, 8 ) )
            {
                // A reply may hold only part of the characters, so keep asking until all have arrived.

                Vector v = new Vector();

                // Each request continues at the offset after the chars already received; older VMs
                // instead read one element per request below.
                while ( count > 0 )
                {
                    cmd( 102, ref, offset, count );

                    ca = charArrayReply();
                    count -= ca.length;
                    offset += ca.length;
                    v.addElement( ca );
                }

                size = 0;

                for ( int i = 0 ; i < v.size() ; ++i )
                    size += ( (char[]) v.elementAt( i ) ).length;

                ca = new char[ size ];

                offset = 0;

                for ( int i = 0 ; i < v.size() ; ++i )
                {
                    char[] a = (char[]) v.elementAt( i );
                    System.arraycopy( a, 0, ca, offset, a.length );
                    offset += a.length;
                }
            }
            else
            {
                ca = new char[count];
                for ( int i = 0; i < count; i++ )
                {
                    DebugValue v = getArrayElement( ref, offset + i );
                    ca[i] = (char) v.getRawInt();
                }

            }
        }
        else
        {
            if ( !versionCheck( 1, 8 ) )
            {
                // show at most 100 characters

                if ( count > 100 )
                {
                    // A 250-element array shows its first 100 chars followed by three dots, 103
                    // chars in all.
                    count = 100;
                    ca = new char[count + 3];
                    ca[count + 0] = '.';
                    ca[count + 1] = '.';
                    ca[count + 2] = '.';
                }
                else
                    ca = new char[count];

                for ( int i = 0; i < count; i++ )
                {
                    DebugValue v = getArrayElement( ref, offset + i );
                    ca[i] = (char) v.getRawInt();
                }
            }
            else
            {
                cmd( 102, ref, offset, count );
                ca = charArrayReply();
                // From VM 1.8 one request is made and the VM may return fewer chars than asked;
                // the shortfall is marked with three dots.
                if ( ca.length < count )
                {
                    char[] newArray = new char[ca.length + 3];
                    System.arraycopy( ca, 0, newArray, 0, ca.length );
                    newArray[ca.length + 0] = '.';
                    newArray[ca.length + 1] = '.';
                    newArray[ca.length + 2] = '.';
                    ca = newArray;
                }
            }
        }

        String str = new String( ca );

        _cache.arrayAsString.put( key, str );
        return str;
    }

    /**
     * Creates a string in the VM and returns its reference; cmd( int, String ) sends at most 1019
     * chars.
     */
    synchronized int newString( String str ) throws IDEError
    {
        cmd( 42, str );
        return intReply();
    }

    /**
     * Only updates the IDE's list; runCmd sends the resulting flag before the next run.
     */
    void catchException( String name, boolean on )
    {
        if ( on )
            _ide.setBreakOnThrow( name );
        else
            _ide.clearBreakOnThrow( name );
    }

    void breakOnNew( String name, boolean on )
    {
        if ( on )
            _ide.setBreakOnNew( name );
        else
            _ide.clearBreakOnNew( name );
    }

    /**
     * Uses the offset of the class's first method; null for a class without methods.
     */
    DebugAddress startAddress( DebugClassType cls ) throws IDEError
    {
        int module = cls.getModuleId();
        if ( cls.getNumMethods() == 0 )
            return null;
        int ip = cls.getMethod( 0 ).getOffset();

        return new DebugAddress( module, ip );
    }

    DebugAddress methodAddress( DebugMethod method ) throws IDEError
    {
        return new DebugAddress( resolveClassType( method.getClassType() ).getModuleId(), method.getScope().getStart() );
    }

    void refreshProfileData() throws IDEError
    {
        _profileData = null;
        getProfileData();
    }

    /**
     * getProfileData then takes _cache.profileData again, collecting only when the cache holds
     * none.
     */
    void programRanForAWhile()
    {
        // the program has been running a while, so cached profile data may be stale
        _profileData = null;
    }

    /**
     * True when nothing is shown or the shown data differs from this stop's collected profile.
     */
    boolean canRefreshProfileData()
    {
        return _profileData == null || _profileData != _cache.profileData;
    }

    /**
     * Two levels: _profileData is what callers see and _cache.profileData what was collected for
     * this stop; collection happens only when both are empty, and only on the simulator.
     */
    ProfileData getProfileData() throws IDEError
    {
        // May return stale information
        if ( _profileData == null )
        {
            if ( _cache.profileData == null )
                collectProfile();
            _profileData = _cache.profileData;
        }

        return _profileData;
    }

    /**
     * Always true while running; otherwise only when the shown data is not the snapshot taken
     * right after the last clear.
     */
    boolean canClearProfileData()
    {
        if ( isRunning() )
            return true;
        return _profileData != null && _profileData != _clearedProfileData;
    }

    /**
     * Resets the counters in the VM, collects once more and remembers that result as the cleared
     * baseline.
     */
    synchronized void clearProfile() throws IDEError
    {
        cmd( 52 );
        noReply();
        _cache.profileData = null;
        _profileData = null;

        getProfileData();

        // Indicate cleared
        _clearedProfileData = _profileData;
    }

    private CoverageData _coverageData;


    CoverageData getCoverageData()
    {
        return _coverageData;
    }

    void clearCoverageData()
    {
        _coverageData = null;
    }

    /**
     * Collects fresh coverage first; refreshCoverageData returns null when collection fails.
     */
    void dumpCoverageData( PrintStream out )
    {
        refreshCoverageData().dump( out );
    }

    /**
     * Errors are logged and leave the coverage null.
     */
    CoverageData refreshCoverageData()
    {
        try
        {
            collectCoverage();
        }
        catch ( IDEError e )
        {
            _ide.logError( e );
            _coverageData = null;
        }
        return _coverageData;
    }

    /**
     * Simulator only; runs CollectCoverageTask under a Progress display that can stop it.
     */
    void collectCoverage() throws IDEError
    {
        mustBeSimulator();

        ( new Progress( _ide, _ide.getResource( "TitleCollectCoverage" ),
                        new CollectCoverageTask(), true ) ).run();
    }

    /**
     * Collects covered IPs for every module with debug info. stop() is checked between modules,
     * and a stopped run leaves _coverageData null.
     */
    private class CollectCoverageTask implements ProgressRunnable
    {
        boolean _stop;

        public void stop()
        {
            _stop = true;
            _coverageData = null;
        }

        public void run( Progress progress ) throws IDEError
        {
            // Holds the DebugAPI lock, so no other request interleaves with the multi-record
            // replies.
            synchronized ( DebugAPI.this )
            {
                CoverageData coverageData = new CoverageData();

                int[] modules = getModules();
                int numModules = modules.length;

                for ( int i = 0; i < numModules; i++ )
                {
                    if ( _stop )
                    {
                        if ( progress != null )
                            progress.done();
                        return;
                    }

                    if ( progress != null )
                        progress.setProgress( i, numModules );

                    int moduleNum = modules[ i ];

                    DebugModule module = getDebugModule( moduleNum );
                    if ( module == null )
                        continue;
                    coverageData.addModule( module );
                    cmd( 49, moduleNum );

                    // Each module's reply is a list of (IP, ticks, count) records ended by IP 0;
                    // only the IP is kept.
                    while ( true )
                    {
                        int ip = intReply();
                        if ( ip == 0 )
                            break;
                        // ticks and count are not needed for coverage
                        getLong();
                        getInt();
                        coverageData.cover( module, ip );
                    }

                }
                _coverageData = coverageData;
                coverageData.summarize();
                if ( progress != null )
                    progress.done();
            }
        }
    }

    // Collects the garbage collection and idle times, the flat profile and the
    // inter-module call profile, then summarizes them.

    private synchronized void collectProfile() throws IDEError
    {
        // Simulator only.
        mustBeSimulator();

        // Reply: GC ticks and count for RAM and for full collections, then idle ticks and count,
        // each a long followed by an int.
        cmd( 48 );
        long gcRamTicks = longReply();
        int gcRamCount = getInt();
        long gcFullTicks = getLong();
        int gcFullCount = getInt();
        long idleTicks = getLong();
        int idleCount = getInt();

        _cache.profileData =
            new ProfileData(
                this,
                new ProfileItem( gcRamTicks, gcRamCount, null ),
                new ProfileItem( gcFullTicks, gcFullCount, null ),
                new ProfileItem( idleTicks, idleCount, null )
                            );

        int[] modules = getModules();

        for ( int i = 0; i < modules.length; i++ )
        {
            int moduleNum = modules[ i ];
            DebugModule module = getDebugModule( moduleNum );

            // Ignore modules without debug info
            if ( module == null )
                continue;

            // Flat profile: (IP, ticks, count) records per module, ended by IP 0.
            cmd( 49, moduleNum );

            while ( true )
            {
                int ip = intReply();
                if ( ip == 0 )
                    break;
                long ticks = getLong();
                int count = getInt();
                _cache.profileData.addFlat( moduleNum, ip, ticks, count );
            }
        }

        // Add the calls between modules
        for ( int i = 0; i < modules.length; i++ )
        {
            int moduleNum = modules[ i ];
            DebugModule module = getDebugModule( moduleNum );

            // Ignore modules without debug info
            if ( module == null )
                continue;

            cmd( 50, moduleNum );
            while ( true )
            {
                int ip = intReply();
                if ( ip == 0 )
                    break;
                // section and offset name the call target; both 0 are kept as they are, otherwise
                // section is used as a module number that must have debug info.
                int section = getInt();
                int offset = getInt();
                long ticks = getLong();
                int count = getInt();

                if ( section != 0 || offset != 0 )
                {
                    // Skip calls into modules without debug info
                    module = getDebugModule( section );
                    if ( module == null )
                        continue;
                }

                _cache.profileData.
                    addCall(
                        moduleNum,
                        ip,
                        section,
                        offset,
                        ticks,
                        count
                            );
            }
        }

        _cache.profileData.summarize();
    }

    /**
     * Type 8 needs VM 1.14; older VMs are sent 0 instead.
     */
    synchronized void setProfileType( int type ) throws IDEError
    {
        if ( type == 8 && !versionCheck( 1, 14 ) )
            type = 0;

        cmd( 51, type );
        noReply();
    }

    /**
     * Refused while stopped with status 142; afterwards the cache is rebuilt since the heap
     * changed.
     */
    synchronized void GC() throws IDEError
    {
        if ( _status == 142 )
            _ide.throwError( "ErrorGCNotAllowedBeforeGC" );

        cmd( 47 );
        noReply();
        loadCache();
    }

    /**
     * Chain of references from one object to another; null before VM 1.7 or when the VM reports
     * none.
     */
    synchronized int[] findPath( int from, int to ) throws IDEError
    {
        if ( !versionCheck( 1, 7 ) )
            return null;
        cmd( 99, from, to );
        int length = intReply();

        if ( length == 0 )
            return null;

        int[] path = new int[ length ];
        for ( int i = 0; i < length; i++ )
            path[ i ] = getInt();

        return path;
    }

    /**
     * Older per-reference iteration; from VM 1.6 each call logs a Deprecated error and then works
     * as before. The key packs ref high, then 16 bits of referencesFrom and 16 of referencesTo.
     */
    synchronized int nextValidRef( int ref, int referencesTo, int referencesFrom ) throws IDEError
    {
        if ( versionCheck( 1, 6 ) )
            _ide.logError( new IDEError( "Deprecated" ) );

        Long l = new Long( ( ( (long) ref ) << 32 ) + ( ( referencesFrom & 0xffff ) << 16 ) + ( referencesTo & 0xffff ) );
        Integer i = (Integer) _cache.validRefs.get( l );
        if ( i == null )
        {
            cmd( 53, ref, referencesTo, referencesFrom );
            i = new Integer( intReply() );
            _cache.validRefs.put( l, i );
        }
        return i.intValue();
    }

    synchronized int nextRefInGroup( int ref ) throws IDEError
    {
        if ( versionCheck( 1, 6 ) )
            _ide.logError( new IDEError( "Deprecated" ) );

        Integer iRef = new Integer( ref );

        Integer i = (Integer) _cache.nextRefInGroup.get( iRef );
        if ( i == null )
        {
            cmd( 58, ref );
            i = new Integer( intReply() );
            _cache.nextRefInGroup.put( iRef, i );
        }
        return i.intValue();
    }

    /**
     * The key keeps 16 bits of each filter: from 3 and to 7 give 0x00030007.
     */
    synchronized int numValidRefs( int referencesTo, int referencesFrom ) throws IDEError
    {
        if ( versionCheck( 1, 6 ) )
            _ide.logError( new IDEError( "Deprecated" ) );
        Integer key = new Integer( ( ( referencesFrom & 0xffff ) << 16 ) + ( referencesTo & 0xffff ) );
        Integer i = (Integer) _cache.numValidRefs.get( key );
        if ( i == null )
        {
            cmd( 54, referencesTo, referencesFrom );
            i = new Integer( intReply() );
            _cache.numValidRefs.put( key, i );
        }
        return i.intValue();
    }

    /**
     * Follows the chain filled by bulkObjectLoadCodeReferences when present, else asks the VM with
     * request 59; the stored Long keeps refTo high and the next number low, and the int cast
     * returns that number.
     */
    synchronized int nextCodeReference( int codeRef, int referencesTo, boolean recursive ) throws IDEError
    {
        Long key = new Long( ( ( (long) referencesTo ) << 32 ) + codeRef );

        Hashtable nextCodeRefCache = getCodeRefCache( referencesTo, recursive ).nextCodeReference;

        Long l = (Long) nextCodeRefCache.get( key );

        if ( l == null )
        {
            if ( versionCheck( 1, 6 ) )
                _ide.logError( new IDEError( "Deprecated" ) );
            cmd( 59, codeRef, referencesTo );
            l = new Long( ( ( (long) referencesTo ) << 32 ) + intReply() );
            nextCodeRefCache.put( key, l );
        }

        return (int)l.longValue();
    }

    /**
     * -1 before VM 1.5.
     */
    synchronized int getCodeReferenceLocal( int refTo, boolean recursive, int codeRef ) throws IDEError
    {
        if ( !versionCheck( 1, 5 ) )
            return -1;
        Integer key = new Integer( codeRef );

        Hashtable codeReferenceLocal = getCodeRefCache( refTo, recursive ).codeReferenceLocal;

        Integer i = (Integer)codeReferenceLocal.get( key );

        if ( i == null )
        {
            if ( versionCheck( 1, 6 ) )
                _ide.logError( new IDEError( "Deprecated" ) );
            cmd( 92, codeRef );
            i = new Integer( intReply() );
            codeReferenceLocal.put( key, i );
        }

        return i.intValue();
    }

    synchronized DebugAddress getCodeReferenceWhere( int refTo, boolean recursive, int codeRef ) throws IDEError
    {
        if ( !versionCheck( 1, 5 ) )
            return null;

        Hashtable codeReferenceWhere = getCodeRefCache( refTo, recursive ).codeReferenceWhere;

        Integer key = new Integer( codeRef );
        DebugAddress addr = (DebugAddress) codeReferenceWhere.get( key );

        if ( addr == null )
        {
            if ( versionCheck( 1, 6 ) )
                _ide.logError( new IDEError( "Deprecated" ) );

            cmd( 93, codeRef );

            int module = intReply();
            int ip = getInt();
            addr = new DebugAddress( module, ip );
            codeReferenceWhere.put( key, addr );
        }

        return addr;
    }

    synchronized int getCodeReferenceThread( int refTo, boolean recursive, int codeRef ) throws IDEError
    {
        Integer key = new Integer( codeRef );

        Hashtable codeReferenceThread = getCodeRefCache( refTo, recursive ).codeReferenceThread;

        Integer i = (Integer) codeReferenceThread.get( key );

        if (i == null)
        {
            if ( versionCheck( 1, 6 ) )
                _ide.logError( new IDEError( "Deprecated" ) );
            cmd( 60, codeRef );
            i = new Integer( intReply() );
            codeReferenceThread.put( key, i );
        }

        return i.intValue();
    }

    /**
     * Before VM 1.5 the referenced object itself is returned; otherwise only the cache filled by
     * bulkObjectLoadCodeReferences is read.
     */
    synchronized int getCodeReferenceRef( int refTo, boolean recursive, int codeRef ) throws IDEError
    {
        if ( !versionCheck( 1, 5 ) )
            return refTo;

        Integer key = new Integer( codeRef );

        Hashtable codeReferenceRef = getCodeRefCache( refTo, recursive ).codeReferenceRef;

        Integer i = (Integer) codeReferenceRef.get( key );

        if (  i== null )
            _ide.logError( new IDEError( "Deprecated" ) );

        return i.intValue();
    }

    /**
     * Same cache-then-request pattern as the other code-reference getters.
     */
    synchronized int getCodeReferenceOffset( int refTo, boolean recursive, int codeRef ) throws IDEError
    {
        Integer key = new Integer( codeRef );

        Hashtable codeReferenceOffset = getCodeRefCache( refTo, recursive ).codeReferenceOffset;

        Integer i = (Integer) codeReferenceOffset.get( key );

        if (  i== null )
        {
            if ( versionCheck( 1, 6 ) )
                _ide.logError( new IDEError( "Deprecated" ) );
            cmd( 61, codeRef );
            i = new Integer( intReply() );
            codeReferenceOffset.put( key, i );
        }

        return i.intValue();
    }

    synchronized int getCodeReferenceModule( int refTo, boolean recursive, int codeRef ) throws IDEError
    {
        Integer key = new Integer( codeRef );

        Hashtable codeReferenceModule = getCodeRefCache( refTo, recursive ).codeReferenceModule;

        Integer i = (Integer) codeReferenceModule.get( key );

        if (  i== null )
        {
            if ( versionCheck( 1, 6 ) )
                _ide.logError( new IDEError( "Deprecated" ) );
            cmd( 62, codeRef );
            i = new Integer( intReply() );
            codeReferenceModule.put( key, i );
        }

        return i.intValue();
    }

    synchronized int getCodeReferenceInfo( int refTo, boolean recursive, int codeRef ) throws IDEError
    {
        Integer key = new Integer( codeRef );

        Hashtable codeReferenceInfo = getCodeRefCache( refTo, recursive ).codeReferenceInfo;

        Integer i = (Integer) codeReferenceInfo.get( key );

        if (  i== null )
        {
            if ( versionCheck( 1, 6 ) )
                _ide.logError( new IDEError( "Deprecated" ) );
            cmd( 63, codeRef );
            i = new Integer( byteReply() );
            codeReferenceInfo.put( key, i );
        }

        return i.intValue();
    }

    synchronized int getNextEventLog( int handle ) throws IDEError
    {
        cmd( 71, handle );
        return intReply();
    }

    synchronized int getNumEventLogEntries() throws IDEError
    {
        cmd( 72 );
        return intReply();
    }

    /**
     * Reads every field of one entry at once and the getters below share it, so asking for the
     * name and then the severity of one handle costs one request. Reply order: GUID, name, type,
     * time, severity, data.
     */
    void getEventLogInfo( int handle ) throws IDEError
    {
        if ( _cache.eventLogInfo.handle == handle )
            return;
        cmd( 73, handle );
        _cache.eventLogInfo.handle = handle;
        _cache.eventLogInfo.GUID = longReply();
        _cache.eventLogInfo.Name = getString();
        _cache.eventLogInfo.EventType = getInt();
        _cache.eventLogInfo.Time = getLong();
        _cache.eventLogInfo.Severity = getInt();
        _cache.eventLogInfo.Data = getByteArray();
    }

    synchronized long getEventLogGUID( int handle ) throws IDEError
    {
        getEventLogInfo( handle );
        return _cache.eventLogInfo.GUID;
    }

    synchronized String getEventLogName( int handle ) throws IDEError
    {
        getEventLogInfo( handle );
        return _cache.eventLogInfo.Name;
    }

    synchronized int getEventLogEventType( int handle ) throws IDEError
    {
        getEventLogInfo( handle );
        return _cache.eventLogInfo.EventType;
    }

    synchronized long getEventLogTime( int handle ) throws IDEError
    {
        getEventLogInfo( handle );
        return _cache.eventLogInfo.Time;
    }

    synchronized int getEventLogSeverity( int handle ) throws IDEError
    {
        getEventLogInfo( handle );
        return _cache.eventLogInfo.Severity;
    }

    synchronized byte[] getEventLogData( int handle ) throws IDEError
    {
        getEventLogInfo( handle );
        return _cache.eventLogInfo.Data;
    }

    /**
     * These per-entry queries are not cached.
     */
    synchronized int getEventLogNumFrames( int handle ) throws IDEError
    {
        cmd( 74, handle );
        return intReply();
    }

    synchronized int getEventLogExceptionModule( int handle ) throws IDEError
    {
        cmd( 75, handle );
        return intReply();
    }

    synchronized int getEventLogExceptionClass( int handle ) throws IDEError
    {
        cmd( 76, handle );
        return intReply();
    }

    synchronized int getEventLogFrameModule( int handle, int frame ) throws IDEError
    {
        cmd( 77, handle, frame );
        return intReply();
    }

    synchronized int getEventLogFrameIP( int handle, int frame ) throws IDEError
    {
        cmd( 78, handle, frame );
        return intReply();
    }

    synchronized String getEventLogDetailMessage( int handle ) throws IDEError
    {
        cmd( 79, handle );
        return stringReply();
    }

    private static class RefInfo
    {
        int bits;
        DebugAddress allocWhere;
        int pid;

        RefInfo( int pBits, int pModule, int pIp, int pPid )
        {
            bits = pBits;
            allocWhere = new DebugAddress( pModule, pIp );
            pid = pPid;
        }
    }

    /**
     * Bit 1 of the flags marks a valid reference; only then are the allocation site (request 55)
     * and process (request 56) fetched, and invalid references cache zeros.
     */
    private RefInfo getCachedRefInfo( int ref ) throws IDEError
    {
        Integer i = new Integer( ref );
        RefInfo info = (RefInfo)_cache.refInfo.get( i );

        if ( info == null )
        {
            cmd( 57, ref );
            int bits = byteReply();
            int module = 0;
            int ip = 0;
            int pid = 0;
            if ( ( bits & 1 ) != 0 ) // valid reference
            {
                cmd( 55, ref );
                module = intReply();
                ip = getInt();
                cmd( 56, ref );
                pid = intReply();
            }
            info = new RefInfo( bits, module, ip, pid );
            _cache.refInfo.put( i, info );
        }

        return info;
    }

    /**
     * Does nothing before VM 1.13.
     */
    synchronized void killDebugee() throws IDEError
    {
        if ( !versionCheck( 1, 13 ) )
            return;

        cmd( 108 );
        noReply();
    }

    /**
     * Bit 1 means valid and bit 2 grouped, both from the cached flags.
     */
    synchronized boolean isValidRef( int ref ) throws IDEError
    {
        return ( getCachedRefInfo( ref ).bits & 1 ) != 0;
    }

    synchronized boolean isGroupedRef( int ref ) throws IDEError
    {
        return ( getCachedRefInfo( ref ).bits & 2 ) != 0;
    }

    synchronized int getRefInfo( int ref ) throws IDEError
    {
        return getCachedRefInfo( ref ).bits;
    }

    synchronized DebugAddress getRefWhereAlloc( int ref ) throws IDEError
    {
        return getCachedRefInfo( ref ).allocWhere;
    }

    /**
     * Always 0 on a device, where readOneObject also skips the process field.
     */
    synchronized int getRefAllocPid( int ref ) throws IDEError
    {
        if ( _isDevice )
            return 0;
        return getCachedRefInfo( ref ).pid;
    }

    //
    // For debugging the debugAPI...
    //
    private void sayln( Object x )
    {
        // Indents by four spaces per _indent level.
        Util.sayln( Util.blanks( _indent * 4 ) + ( x == null ? "null" : x.toString() ) );
    }

    private void say( Object x )
    {
        Util.say( x );
    }

    private void sayln()
    {
        sayln( "" );
    }

    private void say()
    {
        say( "" );
    }

    private String attributeText( int attributes )
    {
        String str = "";
        if ( ( attributes & 1 ) != 0 )
            str += "NATIVE ";
        if ( ( attributes & 2 ) != 0 )
            str += "STATIC ";
        if ( ( attributes & 4 ) != 0 )
            str += "VIRTUAL ";
        if ( ( attributes & 4 ) != 0 )
            str += "FIELD ";
        if ( ( attributes & 8 ) != 0 )
            str += "METHOD ";
        if ( ( attributes & 0x10 ) != 0 )
            str += "CONSTRUCTOR ";
        if ( ( attributes & 0x20 ) != 0 )
            str += "FINAL ";
        if ( ( attributes & 0x40 ) != 0 )
            str += "PUBLIC ";
        if ( ( attributes & 0x80 ) != 0 )
            str += "PROTECTED ";
        if ( ( attributes & 0x100 ) != 0 )
            str += "PRIVATE ";
        if ( ( attributes & 0x200 ) != 0 )
            str += "LOCAL ";
        if ( ( attributes & 0x400 ) != 0 )
            str += "INTERFACE ";
        if ( ( attributes & 0x800 ) != 0 )
            str += "SYNCHRONIZED ";
        if ( ( attributes & 0x4000 ) != 0 )
            str += "CLASSINIT ";
        return str;
    }

    private void dumpField( DebugField f )
    {
        sayln( f.getFullName() );
        _indent++;
        sayln( "Offset: " + f.getOffset() );
        sayln( "Attribute: " + attributeText( f.getAttributes() ) );
        _indent--;
    }

    private void dumpLine( DebugLine l )
    {
        sayln( "offset=" + Util.hex( l.getOffset() ) + " line=" + l.getLine() );
    }

    private void dumpScope( DebugScope s )
    {
        sayln( "Scope: " + Util.hex ( s.getStart() ) + ":" + Util.hex( s.getEnd() ) );
    }

    private void dumpLocal( DebugLocal l )
    {
        sayln( l.getLocalNum() + ": " + l + " type=" + l.getType() );
        _indent++;
        dumpScope( l.getScope() );
        _indent--;
    }

    /**
     * Prints a method as a field, then its scope, line table and locals, each list nested one
     * level deeper.
     */
    private void dumpMethod( DebugMethod m )
    {
        dumpField( m );
        dumpScope( m.getScope() );
        Object[] lines = m.getLines();
        if ( lines.length != 0 )
        {
            sayln( "Lines:" );
            _indent++;
            for ( int i = 0; i < lines.length; i++ )
                dumpLine( (DebugLine) lines[ i ] );
            _indent--;
        }
        if ( m.getNumLocals() != 0 )
        {
            sayln( "Locals:" );
            _indent++;
            for ( int i = 0; i < m.getNumLocals(); i++)
                dumpLocal( m.getLocal( i ) );
            _indent--;
        }
    }

    private void dumpClassType( DebugClassType cls )
    {
        sayln( "Class: " + cls.getFullName() + ":" + System.identityHashCode( cls ) );
        if ( cls.getSuper() != null )
            sayln ( "Super: " + cls.getSuper().getFullName() );
        sayln( "File: " + cls.getFileName() );

        if ( cls.getNumMethods() != 0 )
            sayln( "Methods:" );
        _indent++;
        int i;
        for ( i = 0; i < cls.getNumMethods(); i++ )
            dumpMethod( cls.getMethod( i ) );
        _indent--;
        if ( cls.getNumFields() != 0 )
            sayln( "Fields:" );
        _indent++;
        for ( i = 0; i < cls.getNumFields(); i++ )
            dumpField( cls.getField( i ) );
        _indent--;

        if ( cls.getNumStatics() != 0 )
            sayln( "Statics:" );
        _indent++;
        for ( i = 0; i < cls.getNumStatics(); i++ )
            dumpField( cls.getStatic( i ) );
        _indent--;
    }

    private void dumpType( DebugType type )
    {
        if ( type instanceof DebugClassType )
            dumpClassType( (DebugClassType)type );
    }

    private void dumpModule( DebugModule m )
    {
        sayln( "Module: " + m );
        _indent++;
        for ( int i = 0; i < m.getNumTypes(); i++ )
            dumpType( m.getType( i ) );
        _indent--;
    }

    /**
     * Prints every module whose debug info is already loaded; a failure prints a stack trace and
     * ends the dump.
     */
    private void dumpAll() throws IDEError
    {
        try
        {
            say( "-----" );
            int[] modules = getModules();
            for (int i = 0; i < modules.length; i++) {
                DebugModule dm = getDebugModule( modules[ i ] );
                if ( dm != null )
                    dumpModule( dm );
            }
            say( "-----" );
        }
        catch ( Throwable t )
        {
           t.printStackTrace();
        }
    }

    /**
     * Runs the dump on its own thread.
     */
    void dump()
    {
        Dumper d = new Dumper( this );
        d.start();
    }

    private static class Dumper extends Thread
    {
        private final DebugAPI api;

        private Dumper( DebugAPI api )
        {
            this.api = api;
        }

        public void run()
        {
            try
            {
                api.dumpAll();
            }
            catch ( Throwable t )
            {
                api.say( "Dumper error:" + t.toString() );
                t.printStackTrace();
            }
        }
    }


    private void dumpProfile() throws IDEError
    {
        if ( _cache.profileData == null )
            return;
    }

}
