/*
 * Compiles ECMAScript sources with Compiler, runs them on a fresh GlobalObject and compares what
 * they printed with expected text. compile and run are the shared helpers: every script goes
 * through the same compiler settings, and run captures both output streams into one buffer and
 * normalizes line endings. Other tests cover uncaught ThrownValue and CompileError reports, a
 * serialize and deserialize round trip of CompiledScript, and the desktop tester reached by
 * reflection with System.out redirected.
 */
package net.rim.ecmascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;

import net.rim.ecmascript.compiler.CompileError;
import net.rim.ecmascript.compiler.Compiler;
import net.rim.ecmascript.runtime.CompiledScript;
import net.rim.ecmascript.runtime.GlobalObject;
import net.rim.ecmascript.runtime.ThrownValue;

import org.junit.Test;

/**
 * The script engine: compiling, running, exceptions and the serialized form.
 */
public class ScriptEngineTest
{
    /**
     * Every test compiles through here, so compiler settings change in one place; diagnostics go
     * to System.err.
     */
    private static CompiledScript compile(String source) throws CompileError
    {
        return new Compiler(source, 0, System.err, 0).compile();
    }

    /** Runs a script and returns what it printed, one line per print. */
    private static String run(CompiledScript script) throws ThrownValue
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true);
        GlobalObject global = GlobalObject.newInstance();
        try
        {
            // The same PrintStream is passed for both stream arguments, so everything the run
            // writes ends up in one buffer in order.
            global.run(out, 0, out, script);
        }
        finally
        {
            // Paired with newInstance and placed in finally, so it runs whether or not the script
            // throws.
            global.clearInstance();
        }
        // Windows line endings are folded so the expected strings can be written with \n alone.
        return bytes.toString().replace("\r\n", "\n");
    }

    private static String run(String source) throws Exception
    {
        return run(compile(source));
    }

    @Test
    public void arithmeticStringsAndObjects() throws Exception
    {
        String out = run("print(1 + 2 * 3);\n"
                         + "print(7 / 2);\n"
                         + "print(7 % 3 - -1);\n"
                         + "print(0.1 + 0.2);\n"
                         + "print('a' + 1 + 2);\n"
                         + "print(1 + 2 + 'a');\n"
                         + "print('5' * '4');\n"
                         + "print(1 / 0);\n"
                         + "print('Hello'.toUpperCase().charAt(1) + 'abc'.indexOf('c'));\n"
                         + "var o = { x: 1, y: 2 }; o.z = o.x + o.y; var sum = 0;\n"
                         + "for (var k in o) sum += o[k];\n"
                         + "print(sum);\n"
                         + "print([10, 9, 1].sort().join('-'));\n"
                         + "function counter() { var c = 0; return function () { return ++c; }; }\n"
                         + "var next = counter(); next(); next();\n"
                         + "print(next());\n"
                         + "print(typeof o + ',' + typeof next + ',' + typeof nothing);\n"
                         + "var sparse = []; sparse[100] = 'far'; sparse[50] = 'mid'; sparse[60] = 'z';\n"
                         + "print(sparse[100] + sparse[50] + sparse.length);\n");
        // Traces: 'a' + 1 + 2 concatenates left to right to a12 while 1 + 2 + 'a' adds first to
        // 3a; '5' * '4' converts both to numbers for 20; 'E' plus indexOf 2 gives E2; x, y and z
        // sum 1 + 2 + 3 to 6; sort compares as strings, giving 1-10-9; the third counter call
        // returns 3; setting index 100 makes length 101.
        assertEquals("7\n3.5\n2\n0.30000000000000004\na12\n3a\n20\nInfinity\nE2\n6\n1-10-9\n3\nobject,function,undefined\nfarmid101\n",
                     out);
    }

    @Test
    public void exceptions() throws Exception
    {
        String out = run("function f() { try { throw new RangeError('r'); } finally { print('finally'); } }\n"
                         + "try { f(); } catch (e) { print(e.name + ':' + e.message + ':' + (e instanceof RangeError)); }\n"
                         + "try { null.x; } catch (e) { print(e.name); }\n"
                         + "try { undefinedName; } catch (e) { print(e.name); }\n"
                         + "try { throw 42; } catch (e) { print(e + 1); }\n"
                         + "function g() { try { return 'try'; } finally { print('cleanup'); } }\n"
                         + "print(g());\n");
        // The finally in f prints before the caller's catch, and g's return value is printed only
        // after its finally ran; null.x gives TypeError, an unknown name ReferenceError, and the
        // thrown 42 stays a number so e + 1 is 43.
        assertEquals("finally\nRangeError:r:true\nTypeError\nReferenceError\n43\ncleanup\ntry\n", out);

        // An exception nothing catches leaves the run as a ThrownValue, naming the line it came from.
        try
        {
            run("var a = 1;\nthrow new TypeError('bad value');\n");
            fail("no exception");
        }
        catch (ThrownValue e)
        {
            assertTrue(e.isErrorObject("TypeError"));
            assertFalse(e.isErrorObject("RangeError"));
            assertTrue(e.toString(), e.toString().indexOf("bad value") != -1);
            assertTrue(e.toString(), e.toString().indexOf("line    2") != -1);
        }
    }

    @Test
    public void compileError()
    {
        try
        {
            compile("var ok = 1;\nvar x = ;\n");
            fail("no compile error");
        }
        catch (CompileError e)
        {
            // The bad expression is on the second line after a valid first one, so the count
            // starts at 1.
            assertEquals(2, e.getLineNumber());
            assertTrue(e.toString(), e.toString().startsWith("Error! on line 2"));
        }
    }

    @Test
    public void serializedScriptRunsTheSame() throws Exception
    {
        String source = "function sq(n) { return n * n; }\n"
                        + "var s = 'x'; for (var i = 1; i <= 3; i++) s += sq(i);\n"
                        + "print(s + ' ' + 2.5 + ' ' + [1, 'two'].length);\n";
        CompiledScript script = compile(source);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The reloaded script must print what a freshly compiled one prints; sq(1), sq(2), sq(3)
        // append 1, 4 and 9 to give x149.
        script.serialize(bytes);
        byte[] serialized = bytes.toByteArray();
        CompiledScript reloaded = CompiledScript.deserialize(new ByteArrayInputStream(serialized));
        assertEquals("x149 2.5 2\n", run(reloaded));
        assertEquals(run(script), run(reloaded));

        // Data that is not a serialized script is refused.
        serialized[0] ^= 0x55;
        // After the first byte's bits are flipped, deserialize must throw IOException; any other
        // exception fails the test, and a returned script reaches fail.
        try
        {
            CompiledScript.deserialize(new ByteArrayInputStream(serialized));
            fail("bad data accepted");
        }
        catch (IOException expected)
        {
        }
    }

    @Test
    public void desktopTesterRunsScriptFiles() throws Exception
    {
        String dir = "src/test/resources/net/rim/ecmascript/";
        // The paths are relative, so the tests must run with the project root as working
        // directory.
        String ok = desktop(dir + "basics.js");
        assertEquals("box 7\nfact(10)=3628800\ncaught TypeError\n1,2,3\n", ok);

        // A negative test's uncaught exception is reported without FAILED!.
        String negative = desktop(dir + "uncaught-n.js");
        // startsWith allows more output after the report; FAILED! must be absent anywhere in it.
        assertTrue(negative, negative.startsWith("before\nUncaught ECMAScript exception: RangeError: out of range"));
        assertFalse(negative, negative.indexOf("FAILED!") != -1);
    }

    /** Runs the desktop tester (a package-private class) on one file and returns its output. */
    private static String desktop(String file) throws Exception
    {
        // The class is package-private in another package, so it is found by name and its main
        // made accessible before invoke.
        Method main = Class.forName("net.rim.ecmascript.test.desktop.ECMATestDesktop").getMethod("main", String[].class);
        main.setAccessible(true);
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try
        {
            // The String array is wrapped in an Object array so invoke passes it as the one
            // argument instead of spreading it as varargs.
            main.invoke(null, new Object[] { new String[] { file } });
        }
        finally
        {
            System.setOut(saved);
        }
        return bytes.toString().replace("\r\n", "\n");
    }
}
