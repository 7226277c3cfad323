/*
 * A command-line test driver for the ECMAScript engine. It reads script files, compiles them, and
 * can round-trip the compiled script through serialization before running it on a fresh
 * GlobalObject. Before each run, that GlobalObject gets test host functions and a redirection
 * object. Control flows from run, which parses options and file names, through doit, which joins
 * the source text, to processScript, which compiles and executes. Scripts whose name ends in
 * "-n.js" are negative tests: in that case, expected errors are printed with the "FAILED!" marker
 * rewritten. IO errors, compile errors and unexpected throwables end the process with exit code 1.
 */
package net.rim.ecmascript.test.desktop;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Vector;

import net.rim.ecmascript.compiler.CompileError;
import net.rim.ecmascript.compiler.Compiler;
import net.rim.ecmascript.runtime.CompiledScript;
import net.rim.ecmascript.runtime.Convert;
import net.rim.ecmascript.runtime.ESFunction;
import net.rim.ecmascript.runtime.GlobalObject;
import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.RedirectedObject;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;
import net.rim.ecmascript.util.Misc;

/**
 * This class runs desktop tests of the ECMAScript interpreter.
 */
class ECMATestDesktop
{
   /**
    * Coverage file path checked by readCoverageData, which returns early when the file does not
    * exist.
    */
   static final String COVER_FILE = "c:\\javascript.coverage";

   public static void main(String[] args)
   {
      new ECMATestDesktop().run(args);
   }

   /**
    * Flags start at 2, and each option ORs in a bit, except -g, which clears bit 2. For example,
    * "-x -dt a.js" gives 2 | 0x10 | 0x80000000. When -s is given, its value is put in front of
    * every file name. Any throwable that escapes prints "FAILED!" with a stack trace and exits 1.
    */
   void run(String[] args)
   {
      try {
         int flags = 2;
         int version = 0;
         String sourcePath = "", fileName;
         int i;
         boolean verbose = false;
         boolean run = true;

         // Options end at the first argument that does not start with '-'. Each option is decided
         // only by its second character and, for some, its third; unknown letters are ignored.
         for (i = 0; args[i].charAt(0) == '-'; i++) {
            switch (args[i].charAt(1)) {
            case 'x':
               flags |= 0x10;
               break;

            case 's':
               // This consumes the following argument. The for loop then advances i past it.
               sourcePath = args[++i];
               break;

            case 'n':
               switch (args[i].charAt(2)) {
               case 's':
                  flags |= 4;
                  break;
               case 'l':
                  flags |= 8;
                  break;
               case 'r':
                  // -nr disables running and -r re-enables it, so whichever appears last wins.
                  run = false;
               }
               break;

            case 'g':
               flags &= ~2;
               break;

            case 'c':
               flags |= 1;
               break;

            case 'r':
               run = true;
               break;

            case 'v':
               switch (args[i].charAt(2)) {
               // -v1 to -v5 pick the version number handed to the Compiler. Any other digit keeps
               // the previous value, which starts at 0.
               case '1':
                  version = 110;
                  break;
               case '2':
                  version = 120;
                  break;
               case '3':
                  version = 130;
                  break;
               case '4':
                  version = 140;
                  break;
               case '5':
                  version = 150;
               }
               break;

            case 'd':
               switch (args[i].charAt(2)) {
               case 't':
                  flags |= 0x80000000;
                  break;
               case 'p':
                  flags |= 0x20000000;
                  break;
               case 'i':
                  flags |= 0x10000000;
                  break;
               case 'T':
                  // Sets the -dt bit 0x80000000 together with 0x40000000, a bit that no other
                  // option sets.
                  flags |= 0xc0000000;
                  break;
               case 'v':
                  verbose = true;
                  break;
               default:                  
                  break;
               }
               break;

            case 'l':
               flags |= 0x8000000;
               break;
            default:               
               break;
            }
         }

         try {
            // The first non-option argument decides the mode: a name starting with '@' is a list
            // file, and anything else is a script file.
            if (args[i].charAt(0) != '@') {
               //One or more filenames on the command-line.
               Vector v = new Vector();

               fileName = "";

               // All remaining arguments go into one Vector and are run as a single concatenated
               // script. fileName ends up as the last argument, so only that name decides whether
               // the run is a negative test.
               while (i < args.length) {
                  fileName = args[i];
                  v.addElement(sourcePath + fileName);
                  i++;
               }
               
               doit(v, flags, fileName, run, version, verbose);
            }
            else {
               //Load a list of filenames from a file.

               BufferedReader rdr = new BufferedReader(new InputStreamReader(
                     new FileInputStream(new File(args[i].substring(1)))));
               String line;

               // Each line of the list file becomes a separate script run. The line is prefixed
               // with sourcePath and echoed before it runs.
               while (true) {
                  line = rdr.readLine();

                  if (line == null)
                     break;

                  Vector v = new Vector();

                  fileName = sourcePath + line;
                  v.addElement(fileName);

                  System.out.println(fileName);
                  doit(v, flags, fileName, run, version, verbose);
               }
            }
         }
         catch (IOException e) {
            System.out.println("FAILED! IO Exception: " + e.toString());
            System.exit(1);
         }
      }
      catch (Throwable e) {
         System.out.println("FAILED! " + e.toString());
         e.printStackTrace();
         System.exit(1);
      }
   }

   /**
    * Reads each file in Vector order using the platform default charset. The texts are appended
    * with no separator, so ["a.js", "b.js"] compiles as the text of a.js immediately followed by
    * the text of b.js. Debug output from the compiler and runtime goes to System.out.
    */
   void doit(Vector v, int flags, String fileName, boolean run, int version,
        boolean verbose)
   {
      try {
         int k = v.size();
         StringBuffer sb = new StringBuffer();

         for (int j = 0; j < k; j++) {
            FileInputStream in = new FileInputStream(new File(v.elementAt(j)
                  .toString()));
            InputStreamReader rdr = new InputStreamReader(in);
            StringWriter source = new StringWriter();

            rdr.transferTo(source);
            sb.append(source.toString());
         }

         processScript(sb.toString(), System.out, flags, fileName, run,
               version, verbose);
      }
      catch (IOException e) {
         System.out.println("FAILED! IO Exception: " + e.toString());
         System.exit(1);
      }
   }

   /**
    * Keeps an expected error message from carrying the exact "FAILED!" marker that this driver
    * prints for real failures.
    */
   String stripFailed(String s)
   {
      return Misc.replaceString(s, "FAILED!", "FAILED?");
   }

   /*
    * Here's a test of how we can get notified about global variable modifications.
    */
   static class TestGlobalRedirection extends RedirectedObject
   {
      /**
       * An assignment to the global "__print__" is printed through Convert.toString and reported
       * as handled. Every other name returns true.
       */
      public boolean notifyFieldChanged(String id, long value) throws ThrownValue
      {
         if (id == "__print__") {
            System.out.println(Convert.toString(value));
            return false; // we want to handle the property ourselves
         }
         else {
            return true;
         }
      }

      /**
       * Reading the global "__hello_world__" yields the string "hello world!". Any other name
       * returns Value.DEFAULT.
       */
      public long requestFieldValue(String id) throws ThrownValue
      {
         if (id == "__hello_world__") {
            return Value.makeStringValue("hello world!");
         }
         else
            return Value.DEFAULT;
      }

   }

   /**
    * If opening the existing coverage file fails, this prints the stack trace and a "FAILED!"
    * message, then exits 1.
    */
   void readCoverageData(GlobalObject globalObj)
   {
      File cover = new File(COVER_FILE);
      BufferedReader rdr;

      try {
         if (!cover.exists())
            return;

         rdr = new BufferedReader(new InputStreamReader(new FileInputStream(cover)));
      }
      catch (Throwable e) {
         e.printStackTrace();
         System.out.println("FAILED! to read " + cover);
         System.exit(1);
      }
         
   }

   void writeCoverageData(GlobalObject globalObj)
   {
   }

   /**
    * The test is treated as negative when the trimmed name ends in "-n.js". A compile error exits
    * 1 whether or not the test is negative; only the printed text differs, since a negative test
    * omits the "FAILED!" marker. Runtime exceptions are printed, and the method returns normally.
    */
   void processScript(String s, PrintStream debugOut, int flags, String fileName,
         boolean run, int version, boolean verbose) throws IOException
   {
      Compiler compiler;
      CompiledScript script = null;
      boolean negativeTest;
     
      // List-file lines can carry surrounding whitespace, which would otherwise break the "-n.js"
      // suffix check.
      fileName = fileName.trim(); // In case fileName came from a list file

      negativeTest = fileName.endsWith("-n.js");

      try {
         compiler = new Compiler(s, version, debugOut, flags);
         script = compiler.compile();
         
                  
         // Serialization only happens when the script will run, so with -nr the script is only
         // compiled.
         if (run) {
            // Round-trip the script through serialization before running it
            ByteArrayOutputStream bout = new ByteArrayOutputStream();

            script.serialize(bout);

            byte serialized[] = bout.toByteArray();

            if (verbose)
               System.out.println("Code size: " + serialized.length);

            ByteArrayInputStream bin = new ByteArrayInputStream(serialized);

            // The deserialized copy replaces the freshly compiled script, so the run goes through
            // the deserializer's output.
            script = CompiledScript.deserialize(bin);
         }
      }
      catch (CompileError e) {
         
         if (negativeTest) {
            System.out.println("Compile Error: " + stripFailed(e.toString()));
         }
         else {
            System.out.println("FAILED! Compile Error: " + e.toString());
         }
         System.exit(1);
      }

      // clearInstance in the finally block releases the global object even when the script throws.
      // In list mode, this lets every script start with a new instance.
      if (run) {
         //01. Create a fresh global object. 
         GlobalObject globalObj = GlobalObject.newInstance();
         
         try {
            
            //02. Read the coverage data, if any.
            readCoverageData(globalObj);

            //03. Initialize top-level ECMAScript environment. 
            populateGlobalObject(globalObj);

            //04. Set the TimeZone
            globalObj.setFakeTimeZone();

            //05. Set global redirection (test)
            globalObj.setRedirectionObject(new TestGlobalRedirection());

            //06. Run the script
            globalObj.run(System.out, flags, System.out, script);
                        
            if (verbose)
               System.out.println("Opcodes executed: " + GlobalObject.opCount);     
         }
         catch (ThrownValue e) {
            // For a negative test, any thrown value other than an InternalError error object
            // counts as expected. An InternalError, or any exception in a non-negative test, is
            // printed with "FAILED!".
            if (negativeTest && !(e.isErrorObject("InternalError"))) {
               System.out.println("Uncaught ECMAScript exception: "
                     + stripFailed(e.toString()));
            }
            else {
               System.out.println("FAILED! Uncaught ECMAScript exception: "
                     + e.toString());
            }
         }
         finally {

            //07. Write the coverage data
            writeCoverageData(globalObj);

            globalObj.clearInstance();
         }
            
      }
   }

   /**
    * Registers four host functions under "Global" for host-call tests. Any throwable raised while
    * registering them is rethrown unchanged through rethrow.
    */
   void populateGlobalObject(GlobalObject globalObj)
   {
      /**
       * Some tests for host function invocation. square(y): Squares the input argument and returns the
       * result. typeOf(x): Determine the type of the given argument and return the result as a string.
       */

      try {

         globalObj.addHostFunction(new HostFunction("Global", "square")
         {
            public long run() throws ThrownValue
            {
               // Argument 0 is converted to a double, so square(3) returns the double value 9.
               double d = Convert.toDouble(getParm(0));

               return Value.makeDoubleValue(d * d);
            }
         });

         globalObj.addHostFunction(new HostFunction("Global", "typeOf")
         {
            public long run() throws ThrownValue
            {
               long parm = getParm(0);
               String typeOf = "can't happen";

               // Type codes 0 and 7 both print as "number", read through getIntegerValue and
               // getDoubleValue respectively. Code 6 prints the object's defaultValue(). A code
               // not listed here leaves the text "can't happen".
               switch (Value.getType(parm)) {
               case 2:
                  typeOf = "undefined";
                  break;
               case 3:
                  typeOf = "null";
                  break;
               case 4:
                  typeOf = "boolean(" + Value.getBooleanValue(parm) + ")";
                  break;
               case 0:
                  typeOf = "number(" + Value.getIntegerValue(parm) + ")";
                  break;
               case 7:
                  typeOf = "number(" + Double.toString(Value.getDoubleValue(parm))
                        + ")";

                  break;
               case 5:
                  typeOf = "string(" + Value.getStringValue(parm) + ")";
                  break;
               case 6:
                  typeOf = "object("
                        + Value.getObjectValue(parm).defaultValue()
                        + ")";

               }

               return Value.makeStringValue(typeOf);

            }
         });

         globalObj.addHostFunction(new HostFunction("Global", "tossException")
         {
            public long run() throws ThrownValue
            {
               // Always throws, so scripts can test catching a TypeError that comes from host
               // code.
               throw ThrownValue.typeError("this is a test");
            }
         });

         
         /* Test function that accepts an integer. If the integer is positive, it will
         * retrieve a function set in the global scope called 'calledBack', and invoke that function passing
         * in n-1
         */
         globalObj.addHostFunction(new HostFunction("Global", "callBack")
         {
           // Argument 0 goes through toInt32, and n <= 0 does nothing. If calledBack calls
           // callBack again with its argument, the chain stops at 0: callBack(2) calls
           // calledBack(1), and callBack(1) calls calledBack(0). The result of calledBack is
           // discarded, and undefined is returned.
           public long run() throws ThrownValue
           {	       
              int n;

              n = Convert.toInt32(getParm(0));

              // This is the GlobalObject instance that is current during the script run that
              // invoked this function.
              GlobalObject globalObj = GlobalObject.getInstance();
              
              if (n > 0) {
                 long value = globalObj.getField("calledBack");
                 ESFunction f = Value.checkIfFunctionValue(value);
                 
                 if (f == null)
                    throw ThrownValue.typeError(Convert.toString(value) + " is not a function");
                 
                 globalObj.callFunction(f, new long[] { Value.makeIntegerValue(n - 1) }); 
              }              
              
              return Value.UNDEFINED;
           }
         });
         
      } catch (Throwable e) {
         // Written as "throw rethrow(e)" so the compiler sees that this block always ends by
         // throwing.
         throw rethrow(e);
      }
   }

   // Rethrows any throwable (including checked ones) unchanged to the caller
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      // At the call site T is inferred as RuntimeException, so checked exceptions pass through
      // this unchecked cast without being wrapped or declared.
      throw (T) thrown;
   }
}
