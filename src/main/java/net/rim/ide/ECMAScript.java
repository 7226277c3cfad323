/*
 * Compiles ECMAScript source files and runs them inside the IDE, giving each script access to the
 * IDE and to a set of host functions. runECMAScript either hands an ECMAScriptProgress to a
 * Progress dialog or calls processScript(File) directly. processScript(File) reads the file into a
 * string and passes it to the main processScript, which compiles it and runs it against a freshly
 * populated GlobalObject. Compile and runtime errors go through printError, which posts the
 * message lines to the build-messages window on the Swing event thread. The instance field _global
 * and the static _progress are shared between the running script and the progress runnable's stop
 * and update paths.
 */
package net.rim.ide;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import net.rim.ecmascript.compiler.CompileError;
import net.rim.ecmascript.compiler.Compiler;
import net.rim.ecmascript.runtime.Convert;
import net.rim.ecmascript.runtime.CompiledScript;
import net.rim.ecmascript.runtime.ESFunction;
import net.rim.ecmascript.runtime.GlobalObject;
import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ECMAScript {
    IDE _ide;
    /**
     * Global object of the script being run; it is replaced on each run, cleared in
     * processScript's finally block, and also cleared from ECMAScriptProgress.stop.
     */
    GlobalObject _global;
    
    ECMAScript(IDE ide) {
        _ide = ide;
    }

    /**
     * When run is false the source is only compiled. Compile errors and runtime ThrownValues are
     * both reported through printError, tagged with fileName.
     */
    private void processScript(String  source,
                               PrintStream debugOut,
                               int debugFlags,
                               String fileName,
                               boolean run,
                               int version) {
        
        // Trimmed because printError inserts the name as the path part of path:line.
        fileName = fileName.trim();

        CompiledScript script = null;
        try {
        script = new Compiler(source, version, debugOut, debugFlags).compile();
        } catch (CompileError ce) {
            printError(ce.toString(), fileName);
        }

        if (run) {
            try {
                // Each run gets a new global from newInstance. populateGlobalObject must run
                // before run so that the ide field and host functions exist when the script
                // starts.
                _global = GlobalObject.newInstance();

                populateGlobalObject(_global);

                _global.run(System.out, debugFlags, System.out, script);
            } catch (ThrownValue th) {
                printError(th.toString(), fileName);
            } finally {
                // In finally so the global is cleared even when the script throws.
                _global.clearInstance();
            }
        }
    }

    /**
     * Reads the whole file into memory through an InputStreamReader with the platform default
     * charset. The stream is closed in finally even if reading fails, and the file is then
     * compiled and run with its path as the error name.
     */
    private void processScript(File file) throws IOException {
        if (file == null) {
            throw new IOException("No file given");
        }
        StringWriter source = new StringWriter();
        FileInputStream in = new FileInputStream(file);
        try {
            InputStreamReader rdr = new InputStreamReader(in);
            rdr.transferTo(source);
        } finally {
            in.close();
        }

        processScript(source.toString(), file.getPath(), true);
    }

    /**
     * Uses System.out for debug output, debug flags 0 and language version 0.
     */
    private void processScript(String source, String fileName,
                               boolean run) {
        processScript(source, System.out, 0, fileName, run, 0);
    }

    /**
     * Must match the runtime's error text exactly, including the double space; printError expects
     * four characters of line number right after it.
     */
    static final String EXECUTING_AT = "Running  at line ";

    /**
     * Posts the work with invokeLater, so the output windows are only touched on the event
     * dispatch thread even when the script runs on a progress worker.
     */
    private void printError(final Object o, final String path) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _ide.setOutputIndex(0);
                String msg = o.toString();
                int err = msg.indexOf(EXECUTING_AT);
                if (err != -1) {
                    // replace the "running at line" marker with path:line
                    StringBuffer sb = new StringBuffer(msg);
                    int len = EXECUTING_AT.length();
                    int startOfLine = err + len;
                    // Takes the four characters after the marker as the line number. For example,
                    // "Error Running  at line   12 x" yields "  12", trimmed to 12. The marker
                    // plus those four characters is then replaced, giving "Error path:12 x". This
                    // needs at least four characters after the marker, and they must trim to an
                    // integer.
                    String line = sb.substring(startOfLine, startOfLine + 4);
                    int num = Integer.parseInt(line.trim());
                    sb.delete(err, startOfLine + 4);
                    sb.insert(err, new StringBuffer().append(path).append(":").append(num).toString());
                    msg    = sb.toString();
                }

                // split multi-line messages so each line shows up
                // separately in the output window
                StringTokenizer st = new StringTokenizer(msg, "\n\r");
                while (st.hasMoreElements()) {
                    String line = st.nextToken();
                    _ide.getBuildMessages().addLine(line);
                }
                // Parsed once, after all lines of this message are added.
                _ide.getBuildMessages().parseErrorMessages();
            }
        });
    }

    /**
     * Always uses the progress dialog; an IOException from this path is discarded.
     */
    void runECMAScript(File script) {
        try {
            runECMAScript(script, true);
        } catch (IOException ioe) {
            
        }
    }

    /**
     * With useProgress, the dialog title is the ECMAScriptProgressTitle resource with the file
     * name substituted, and an IDEError is shown through the IDE. Without it, the script runs on
     * the calling thread and IOException propagates.
     */
    void runECMAScript(File script, boolean useProgress) throws IOException {
        if (useProgress) {
            try {
                new Progress(_ide, 
                             Util.subst(_ide.getResource("ECMAScriptProgressTitle"),
                                        script.getName()),
                             new ECMAScriptProgress(script), true).run();
            } catch (IDEError idee) {
                _ide.error(idee);
            }
        } else {
            processScript(script);
        }
    }

    /**
     * Set by ECMAScriptProgress.run so that updateScriptProgress can reach the dialog without a
     * reference. While it is null, updates are ignored.
     */
    static Progress _progress;

    static void updateScriptProgress(int x, int total) {
        if (_progress == null) return;
        _progress.setProgress(x, total);
    }

    /**
     * A total of -1 marks the amount of work as unknown, the same form the runnable uses for its
     * initial setProgress(0, -1).
     */
    static void unknownScriptProgress() {
        updateScriptProgress(1, -1);
    }

    class ECMAScriptProgress implements ProgressRunnable {
        File _script;

        ECMAScriptProgress(File script) {
            _script = script;
        }

        public void run(Progress progress) {
            try {
                // Lowers the worker thread below the UI thread's priority while the script runs.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                if (progress != null) {
                    _progress = progress;
                    progress.setProgress(0, -1);
                }

                processScript(_script);
            } catch (Throwable t) {
                if (progress != null) progress.setProgress(1, 1);
                t.printStackTrace();
            }
        }

        public void stop() {
            // Null-checked because no global exists before the first run.
            if (_global != null) _global.clearInstance();
        }        
    }
        
    /**
     * Binds the script name ide to an ES_IDE wrapper and registers the host functions on the
     * Global object. Each function reads its arguments with getParm and returns an encoded long
     * value.
     */
    private void populateGlobalObject(GlobalObject global) throws ThrownValue {

        ES_IDE esIDE = new ES_IDE(_ide);
        global.addField("ide", 5,
            Value.makeObjectValue(esIDE));

        // For example, square(3) converts 3 to 3.0 and returns the double 9.0.
        global.addHostFunction(new HostFunction("Global", "square") {
            public long run() throws ThrownValue {
                double d = Convert.toDouble(getParm(0));
                return Value.makeDoubleValue(d * d);
            }
        });

        // Stores both arguments as strings in the IDE's ECMA properties. It returns false without
        // storing if either converts to null, and true otherwise.
        global.addHostFunction(new HostFunction("Global", "user_pref") {
            public long run() throws ThrownValue {
                String key   = Convert.toString(getParm(0));
                String value = Convert.toString(getParm(1));
                if (key == null || value == null) {
                    return Value.FALSE;
                }
                _ide.getECMAProperties().putStringProperty(key, value);
                return Value.TRUE;
            }
        });

        // print, printBuild, printOut and printErr each return false for a null argument and true
        // after writing. print goes to the debug window, printBuild to the build window, and the
        // last two to stdout and stderr.
        global.addHostFunction(new HostFunction("Global", "print") {
            public long run() throws ThrownValue {
                String line = Convert.toString(getParm(0));
                if (line == null) return Value.FALSE;
                _ide.getDebugMessages().addLine(line);
                _ide.getDebugMessages().parseErrorMessages();
                return Value.TRUE;
            }
        });
        
        global.addHostFunction(new HostFunction("Global", "printBuild") {
            public long run() throws ThrownValue {
                String line = Convert.toString(getParm(0));
                if (line == null) return Value.FALSE;
                _ide.getBuildMessages().addLine(line);
                _ide.getBuildMessages().parseErrorMessages();
                return Value.TRUE;
            }
        });

        global.addHostFunction(new HostFunction("Global", "printOut") {
            public long run() throws ThrownValue {
                String line = Convert.toString(getParm(0));
                if (line == null) return Value.FALSE;
                System.out.println(line);
                return Value.TRUE;
            }
        });

        global.addHostFunction(new HostFunction("Global", "printErr") {
            public long run() throws ThrownValue {
                String line = Convert.toString(getParm(0));
                if (line == null) return Value.FALSE;
                System.err.println(line);
                return Value.TRUE;
            }
        });

        // Returns a tagged description by type code: 0 gives number(<int>), 7 number(<double>), 6
        // object(<default value>), 5 string(...), 4 boolean(...), 2 undefined and 3 null. For
        // example, an integer 3 gives "number(3)"; any other code leaves "can't happen".
        global.addHostFunction(new HostFunction("Global", "typeOf") {
            public long run() throws ThrownValue {
                long parm = getParm(0);
                String typeOf = "can't happen";
                switch (Value.getType(parm)) {
                    case 2:
                        typeOf = "undefined";
                        break;

                    case 0:
                        typeOf = new StringBuffer().append("number(")
                            .append(Value.getIntegerValue(parm)).append(")")
                            .toString();
                        break;

                    case 7:
                        typeOf = new StringBuffer().append("number(")
                            .append(Double.toString(Value.getDoubleValue(parm)))
                            .append(")").toString();
                        break;

                    case 6:
                        typeOf = new StringBuffer().append("object(")
                            .append(Value.getObjectValue(parm).defaultValue())
                            .append(")").toString();
                        break;

                    case 5:
                        typeOf = new StringBuffer().append("string(")
                            .append(Value.getStringValue(parm)).append(")")
                            .toString();
                        break;

                    case 4:
                        typeOf = new StringBuffer().append("boolean(")
                            .append(Value.getBooleanValue(parm)).append(")")
                            .toString();
                        break;

                    case 3:
                        typeOf = "null";
                        break;
                }

                return Value.makeStringValue(typeOf);
            }
        });

        // Always throws a TypeError with a fixed message, which lets a script exercise its
        // exception handling.
        global.addHostFunction(new HostFunction("Global", "tossException") {
            public long run() throws ThrownValue {
                throw ThrownValue.typeError("this is a test");
            }
        });

        // For n greater than 0, looks up the global calledBack and calls it with n-1, so
        // callBack(2) invokes calledBack(1). It throws a TypeError "<value> is not a function" if
        // calledBack is not a function. For n at or below 0 it does nothing, and it always returns
        // undefined.
        global.addHostFunction(new HostFunction("Global", "callBack") {
            public long run() throws ThrownValue {
                int i = Convert.toInt32(getParm(0));
                if (i > 0) {
                    long value = GlobalObject.getInstance().getField("calledBack");
                    ESFunction function = Value.checkIfFunctionValue(value);
                    if (function == null) {
                        throw ThrownValue.typeError(
                                new StringBuffer().append(Convert.toString(value))
                                    .append(" is not a function").toString());
                    }
                    long args[] = { Value.makeIntegerValue(i - 1) };
                    GlobalObject.getInstance().callFunction(function, args);
                }

                return Value.UNDEFINED;
            }
        });
    }

}
