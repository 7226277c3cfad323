package net.rim.protocol.http.content.transcoder.wmls.bytecode;

import java.io.IOException;

import net.rim.protocol.http.content.transcoder.wmls.stream.DataReader;
import net.rim.protocol.http.content.transcoder.wmls.stream.DataWriter;

    /**
* A Function Entry binds a function name to a numeric reference
		* index into the function pool.
		*/
    public class FunctionEntry implements BytecodeConstants  {

        /**
         * Set only by read, and stays MAX_INDEX otherwise. link turns it into a Function
         * reference.
         */
        protected int functionIndex;
        protected Function function;
        protected String functionName;

        public FunctionEntry () {
            init();
        }

        public FunctionEntry (
            Function f,
            String nam
        ) {
            init();
            function = f;
            functionName = nam;
        }

        /**
         * Uses the linked Function's index, not functionIndex. The function must be set by the
         * constructor or by link first, or this throws a NullPointerException.
         */
        public int getFunctionIndex () {
            return function.getIndex();
        }

        public String getFunctionName() {
            return functionName;
        }

        private void init () {
            functionIndex = MAX_INDEX;
        }

        /**
*    loads a Function entry from a DataReader.
			*/
        public FunctionEntry read (DataReader dr)
            throws IOException {
            // Layout: one byte of index, one byte of name length, then the name in UTF-8. Names
            // are therefore limited to 255 bytes.
            functionIndex = dr.readUnsignedByte ();

            byte [] tbuf = new byte [dr.readUnsignedByte()];
            dr.read (tbuf);

            functionName = new String (tbuf, "UTF-8");

            return this;
        }

        /**
*    links the index of the function entry to an actual Function object reference
			*    as read in the pool.
			*/
        public void link (FunctionPool pool) {
            // Call only after the function pool is loaded. An entry that was never read still
            // holds MAX_INDEX.
            function = pool.getFunctionAt (functionIndex);
        }

        /**
*    writes a function entry to a DataWriter.
			*/
        public void write (DataWriter dw)
            throws IOException {
            // The length is counted in UTF-8 bytes, not characters. For example, "é" takes 2
            // bytes, so the length field can exceed name.length().
            byte [] tbuf = functionName.getBytes ("UTF-8");

            // The index comes from the Function object, so it reflects the function's current
            // numbering.
            dw.writeOptionalByte (function.getIndex(), " functionIndex=", true);
            dw.writeOptionalByte (tbuf.length, "functionNameSize=", true);
            dw.label (functionName);
            dw.flushLine();
            dw.indent ();
            dw.write (tbuf);
            dw.flushLine();
            dw.unindent ();
        }
    }
