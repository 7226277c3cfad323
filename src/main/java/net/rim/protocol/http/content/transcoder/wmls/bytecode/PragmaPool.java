package net.rim.protocol.http.content.transcoder.wmls.bytecode;

import java.io.IOException;
import java.util.Vector;

import net.rim.protocol.http.content.transcoder.wmls.stream.DataReader;
import net.rim.protocol.http.content.transcoder.wmls.stream.DataWriter;

/**
*   Pool of pragmas of a compiled WMLScript file.
                */
public class PragmaPool implements BytecodeConstants  {

                        protected Vector items;

                        public PragmaPool () {
                            items = new Vector ();
                        }

                        /**
*    add a pragma to the list.
			*/
                        public void add (Pragma p) {
                            items.addElement(p);
                        }

                        public int size () {
                            return items.size();
                        }

                        public Pragma get(int i) {
                            return (Pragma)items.elementAt(i);
                        }

                        /**
*    loads a PragmaPool from a DataReader. 
			*/
                        public PragmaPool read (DataReader dr, ConstantPool pool) throws IOException {
                            int c = dr.readVarUnsignedShort ();
                            Pragma p;

                            int i;
                            for (i = 0; i < c; i++) {
                                p = new Pragma().read (dr, pool);
                                items.addElement (p);
                            }
                            return this;
                        }

                        /**
*    writes a PragmaPool to a DataWriter. 
			*/
                        public void write (DataWriter dw) throws IOException {
                            dw.beginSection ("Pragma Pool");

                            int c = items.size();
                            dw.writeOptionalVarShort (c, "numberOfPragmas=", true);
                            dw.flushLine ();
                            dw.indent ();

                            int i;

                            for (i = 0; i < c; i++) {
                                dw.label ("pragma: ");
                                dw.label (Integer.toString(i));

                                dw.flushLine ();
                                ((Pragma)items.elementAt(i)).write(dw);
                                dw.flushLine ();
                            }

                            // This balances the indent issued before the loop, so the next section
                            // starts at the caller's indentation level.
                            dw.unindent ();
                            dw.flushLine();
                        }
                    }
