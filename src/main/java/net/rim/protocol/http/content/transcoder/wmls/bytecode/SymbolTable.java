/*
 * Named, ordered collection of LibraryFunction entries that can be looked up by position or by
 * name. add gives each function its position as its index, so entries are numbered 0, 1, 2 in
 * insertion order. The table's own index starts at -1 and stays there until setIndex is called.
 */
package net.rim.protocol.http.content.transcoder.wmls.bytecode;

import java.util.Hashtable;
import java.util.Vector;

public class SymbolTable {

                            protected Vector entries;
                            protected Hashtable entriesByName;
                            protected String _name;
                            protected int index;


                            /**
*    creates a new SymbolTable of the given name
			*/
                            public SymbolTable (String n) {
                                _name = n;
                                // -1 marks a table that has not yet been given an index.
                                index = -1;
                                entries = new Vector();
                                entriesByName = new Hashtable();
                            }

                            public void add (LibraryFunction lib) {
                                // The index is read before adding, so the third function added
                                // gets index 2. If a name is added twice, both entries stay in the
                                // list, but findEntry returns only the later one.
                                lib.setIndex(entries.size());
                                entries.addElement(lib);
                                entriesByName.put(lib.getName(), lib);
                            }

                            public LibraryFunction findEntry (String name) {
                                return (LibraryFunction)entriesByName.get(name);
                            }

                            public LibraryFunction getEntry (int i) {
                                return (LibraryFunction)entries.elementAt(i);
                            }

                            public int getIndex () {
                                return index;
                            }

                            public String getName () {
                                return _name;
                            }

                            public int size () {
                                return entries.size();
                            }

                            public void setIndex (int i) {
                                index = i;
                            }
                        }
