/*
 * Builds browse records (classes, fields, constructors, methods and locals, each stamped with file
 * and line) from Java source read through a Tokenizer. The constructor does all the work:
 * doExtractClassesFieldsAndMethods walks top-level and class-body tokens and recurses into each
 * class body, doExtractLocals walks method bodies, and match skips balanced runs of tokens. A
 * vector of scopes, innermost at index 0, collects each item so that popScope can set its end
 * line. A stack of class names builds nested names joined by '$', which key the per-class member
 * tables that are sorted on the first indexed lookup. Unexpected structure clears _parseGood
 * instead of aborting.
 */
package net.rim.ide;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

class JavaParser implements JavaBrowseInfo, Tokens {
	/**
	 * Undoes the constructor's increment of the shared instance counter.
	 */
	public void finalize() throws Throwable {
		_objectCounter.count(-1);
		super.finalize();
	}

	/**
	 * Parses eagerly, so the getters can be used as soon as construction returns. Opens the
	 * outermost scope, parses with no enclosing class and with members disallowed, then pops every
	 * remaining scope so items left open by early returns still get an end line. An IOException
	 * ends parsing and keeps what was gathered; in quick mode an EOFException is thrown on purpose
	 * after the package clause or at the first class keyword.
	 */
	JavaParser(File filename, Reader reader, boolean quick) {
		_objectCounter.count(1);
		if (reader == null)
			throw new IllegalArgumentException();
		_filename = filename;
		_tokenizer = new Tokenizer(new CleanupReader(reader));
		_quick = quick;
		// Starts true and is only ever cleared.
		_parseGood = true;
		try {
			pushScope();
			extractClassesFieldsAndMethods(null, false);
			while (popScope());
		} catch (IOException e) {
		}
	}

	JavaParser(File filename, Vector v, boolean quick) {
		this(filename, new StringVectorReader(v), quick);
	}

	public boolean isParseGood() {
		return _parseGood;
	}

	public boolean isFromDebugInfo() {
		return false;
	}

	public File getFile() {
		return _filename;
	}

	public String getPackage() {
		return _package;
	}

	public int getClassCount() {
		return _classes.size();
	}

	/**
	 * _packagePrefix is either empty or the package plus a dot, e.g. package "a.b" and short name
	 * "Outer$Inner" give "a.b.Outer$Inner".
	 */
	public String getPackageClassName(int i) {
		return (new StringBuffer()).append(_packagePrefix).append((getClass(i))
				.getShortName()).toString();
	}

	public String getClassName(int i) {
		return (getClass(i)).getShortName();
	}

	/**
	 * Public only when the two access bits equal exactly 1.
	 */
	public boolean isClassPublic(int i) {
		return ((getClass(i)).getModifiers() & 3) == 1;
	}

	public BrowseClass getClass(int i) {
		return (BrowseClass) (_classes.elementAt(i));
	}

	/**
	 * The lookup helpers create an empty vector for an unknown name, so counts come out as 0
	 * rather than failing; counting needs no sort because sorting keeps the size.
	 */
	public int getFieldCount(String className) {
		return (getClassFields(className)).size();
	}

	public int getConstructorCount(String className) {
		return (getClassConstructors(className)).size();
	}

	public int getMethodCount(String className) {
		return (getClassMethods(className)).size();
	}

	/**
	 * Sorts before indexing so that an index means the same element for every caller; all items
	 * are added during construction, so sorting once is enough.
	 */
	public BrowseField getField(String className, int i) {
		sort();
		return (BrowseField) ((getClassFields(className)).elementAt(i));
	}

	public BrowseMethod getConstructor(String className, int i) {
		sort();
		return (BrowseMethod) ((getClassConstructors(className)).elementAt(i));
	}

	public BrowseMethod getMethod(String className, int i) {
		sort();
		return (BrowseMethod) ((getClassMethods(className)).elementAt(i));
	}

	/**
	 * One pass over all three tables, guarded by _sorted.
	 */
	private void sort() {
		if (_sorted)
			return;
		Enumeration e = _classToConstructors.elements();
		while (e.hasMoreElements()) {
			Util.stringSort((Vector) (e.nextElement()));
		}
		e = _classToFields.elements();
		while (e.hasMoreElements()) {
			Util.stringSort((Vector) (e.nextElement()));
		}
		e = _classToMethods.elements();
		while (e.hasMoreElements()) {
			Util.stringSort((Vector) (e.nextElement()));
		}
		_sorted = true;
	}

	private void setLine(int line) {
		_line = line;
	}

	/**
	 * _currentClass is rebuilt from the whole stack, e.g. stack [Outer, Inner] gives
	 * "Outer$Inner"; member tables are keyed by it.
	 */
	private void pushClass(String name) {
		_classStack.push(name);
		_currentClass = getFullClassName(null);
	}

	private void popClass() {
		_classStack.pop();
		_currentClass = getFullClassName(null);
	}

	/**
	 * Joins the stack with '$' and appends name if given: stack [A] with "B" gives "A$B", an empty
	 * stack with "B" gives "B", and an empty stack with null gives "".
	 */
	private String getFullClassName(String name) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < _classStack.size(); i++) {
			if (i != 0)
				result.append('$');
			result.append((String) (_classStack.elementAt(i)));
		}
		if (name != null) {
			if (_classStack.size() > 0)
				result.append('$');
			result.append(name);
		}
		return result.toString();
	}

	/**
	 * The record is always pushed into the innermost scope so its end line gets set, but it is
	 * listed in _classes only when the IDE excludes neither the package nor the short class name.
	 */
	private BrowseClass addClass(int modifiers, boolean iface, String name, String superClass,
			String extension) {
		BrowseClass bc = new BrowseClass(_imports, modifiers, iface, false, _package,
				getFullClassName(name), superClass, extension, _filename, _line, -1);
		if (!IDE.TheIDE.excludeBrowsePackage(_packagePrefix)
				&& !IDE.TheIDE.excludeBrowseClass(_packagePrefix, name))
			_classes.add(bc);
		pushScopedItem(bc);
		return bc;
	}

	private Vector getClassFields(String className) {
		Vector result = (Vector) _classToFields.get(className);
		if (result == null) {
			result = new Vector();
			_classToFields.put(className, result);
		}
		return result;
	}

	/**
	 * pushScope inserts at index 0, so index 0 is always the innermost scope.
	 */
	private void pushScopedItem(BrowseItem item) {
		((Vector) (_scopeStack.elementAt(0))).addElement(item);
	}

	/**
	 * The table key is the enclosing class in effect now, not bc; bc may be null, in which case
	 * only the table gets the field.
	 */
	private void addField(BrowseClass bc, int modifiers, String type, String name) {
		BrowseField bf = new BrowseField(bc, modifiers, type, name, _filename, _line);
		getClassFields(_currentClass).add(bf);
		if (bc != null)
			bc.addField(bf);
		pushScopedItem(bf);
	}

	private void pushScope() {
		_scopeStack.insertElementAt(new Vector(), 0);
	}

	/**
	 * Each item's end line is the tokenizer's line at the moment of the pop; returning false on an
	 * empty stack ends the constructor's cleanup loop.
	 */
	private boolean popScope() {
		if (_scopeStack.size() == 0)
			return false;
		Vector oldLocals = (Vector) (_scopeStack.elementAt(0));
		_scopeStack.removeElementAt(0);
		for (int i = 0; i < oldLocals.size(); i++) {
			BrowseItem item = (BrowseItem) (oldLocals.elementAt(i));
			item.setEndScope(_tokenizer.getLine());
		}
		return true;
	}

	private void addLocal(BrowseMethod bm, String type, String name) {
		BrowseField bf = new BrowseField(null, 0, type, name, _filename, _line);
		bm.addLocal(bf);
		pushScopedItem(bf);
	}

	private Vector getClassConstructors(String className) {
		Vector result = (Vector) _classToConstructors.get(className);
		if (result == null) {
			result = new Vector();
			_classToConstructors.put(className, result);
		}
		return result;
	}

	/**
	 * Modifier bit 0x400 is ORed in; the caller, not this method, decides whether the constructor
	 * is pushed into a scope.
	 */
	private BrowseMethod addConstructor(BrowseClass bc, int modifiers, String name,
			String parms) {
		BrowseMethod bm = new BrowseMethod(bc, modifiers | 0x400, null, name, parms,
				_filename, _line);
		getClassConstructors(_currentClass).add(bm);
		if (bc != null)
			bc.addMethod(bm);
		return bm;
	}

	private Vector getClassMethods(String className) {
		Vector result = (Vector) _classToMethods.get(className);
		if (result == null) {
			result = new Vector();
			_classToMethods.put(className, result);
		}
		return result;
	}

	private BrowseMethod addMethod(BrowseClass bc, int modifiers, String type, String name,
			String parms) {
		BrowseMethod bm = new BrowseMethod(bc, modifiers, type, name, parms, _filename, _line);
		getClassMethods(_currentClass).add(bm);
		if (bc != null)
			bc.addMethod(bm);
		return bm;
	}

	/**
	 * Gives each block its own scope, so locals declared in it get the line where that block
	 * closes as their end line.
	 */
	private void extractLocals(BrowseMethod bm) throws IOException {
		pushScope();
		doExtractLocals(bm);
		popScope();
		return;
	}

	/**
	 * Reads statements until token 7, which ends the block, or token -1, which marks the parse
	 * bad. A statement opening with an identifier is a declaration when a second identifier
	 * follows the type tokens; anything else is skipped by the default branch.
	 */
	private void doExtractLocals(BrowseMethod bm) throws IOException {
		int tok = _tokenizer.nextToken();
		scan: while (true) {
			switch (tok) {
			case -1: {
				_parseGood = false;
				return;
			}
			// Token 103 is skipped without ending the statement.
			case 103: {
				tok = _tokenizer.nextToken();
				continue;
			}
			case 6: {
				extractLocals(bm);
				tok = _tokenizer.nextToken();
				continue;
			}
			case 7: {
				return;
			}
			// Type text starts with this identifier and grows by each token-2 link and the
			// identifier after it, until the token that follows.
			case 0: {
				String name = _tokenizer.toString();
				StringBuffer type = new StringBuffer();
				_tokenizer.appendToken(type);
				tok = _tokenizer.nextToken();
				while (tok == 2) {
					_tokenizer.appendToken(type);
					tok = _tokenizer.nextToken();
				}
				if (tok == 0) {
					setLine(_tokenizer.getLine());
					name = _tokenizer.toString();
					tok = _tokenizer.nextToken();
					// Tokens after a declarator's name are appended to the type until token 8,
					// then the type is cut back to baseType so that each declarator in a list
					// starts from the same base type.
					int baseType = type.length();
					do {
						boolean addTypes = true;
						while (true) {
							if (tok == -1) {
								return;
							}
							if (tok == 10 || tok == 3) {
								break;
							}
							if (tok == 7) {
								return;
							}
							// Runs of 6..7 and 4..5 are skipped whole, so a token 10 or 3 inside
							// them does not end the declarator.
							if (tok == 6) {
								match(6, 7);
							}
							if (tok == 4) {
								match(4, 5);
							}
							if (tok == 8) {
								addTypes = false;
							}
							if (addTypes) {
								_tokenizer.appendToken(type);
							}
							tok = _tokenizer.nextToken();
						}
						addLocal(bm, type.toString(), name);
						type.setLength(baseType);
						// Token 3 ends the statement; after token 10 the scan moves on to the next
						// identifier, which names the next declarator.
						if (tok == 3 || tok == 7) {
							tok = _tokenizer.nextToken();
							continue scan;
						} else {
							// skip to next identifier
							do {
								tok = _tokenizer.nextToken();
								if (tok == 7) { return; }
								if (tok == -1) {	return; }
							} while (tok != 0);
							setLine(_tokenizer.getLine());
							name = _tokenizer.toString();
							tok = _tokenizer.nextToken();
							continue;
						}
					} while (true);
				}
				// intentional fall-through
			}
			// Skips one statement: it stops after token 3, parses a token-6 block as a nested
			// scope, skips balanced 4..5 runs, and returns on token 7 because that closes the
			// enclosing block. On token -1 it leaves the loop so the switch's -1 case flags the
			// parse.
			default: {
				while (true) {
					if (tok == 4) {
						match(4, 5);
						tok = _tokenizer.nextToken();
					} else if (tok == -1) {
						break;
					} else if (tok == 7) {
						return;
					} else if (tok == 3) {
						tok = _tokenizer.nextToken();
						break;
					} else if (tok == 6) {
						extractLocals(bm);
						tok = _tokenizer.nextToken();
						break;
					} else {
						tok = _tokenizer.nextToken();
					}
				}
			}
			}
		}
	}

	/**
	 * Gives each class body, and the top level, its own scope.
	 */
	private void extractClassesFieldsAndMethods(BrowseClass bc, boolean allowFieldsAndMethods)
			throws IOException {
		pushScope();
		doExtractClassesFieldsAndMethods(bc, allowFieldsAndMethods);
		popScope();
		return;
	}

	/**
	 * Inside an interface every member is forced to access value 1; e.g. modifiers 2 become (2 &
	 * ~3) | 1 = 1.
	 */
	private int tweakModifiers(BrowseClass inClass, int modifiers) {
		if (!inClass.isInterface())
			return modifiers;
		// clear the access bits and mark as public
		return (modifiers & ~3) | 1;
	}

	/**
	 * Modifier tokens accumulate in modifiers until a declaration uses them; any other token
	 * clears them. allowFieldsAndMethods is true only inside a class body.
	 */
	private void doExtractClassesFieldsAndMethods(BrowseClass inClass, boolean allowFieldsAndMethods)
			throws IOException {
		int modifiers = 0;
		int tok = _tokenizer.nextToken();
		while (true) {
			switch (tok) {
			// End of input is normal at the top level but means an unclosed body inside a class.
			case -1: {
				if (allowFieldsAndMethods)
					_parseGood = false;
				return;
			}
			// Records the token after 115 as an import. The token that follows the name stays in
			// tok for the next pass of the switch, except a token 2, which is skipped first.
			case 115: {
				tok = _tokenizer.nextToken();
				String importName = _tokenizer.toString();
				tok = _tokenizer.nextToken();
				if (tok == 2) {
					tok = _tokenizer.nextToken();
				}
				_imports.addElement(importName);
				break;
			}
			// Only the first package clause counts; a second one marks the parse bad. _package is
			// empty until then.
			case 118: {
				tok = _tokenizer.nextToken();
				if (_package.length() == 0) {
					_package = _tokenizer.toString();
					_packagePrefix = (new StringBuffer()).append(_package)
							.append(".").toString();
				} else {
					_parseGood = false;
				}
				tok = _tokenizer.nextToken();
				if (_quick)
					throw new EOFException();
				break;
			}
			// Token 116 opens a class, token 117 an interface; in quick mode parsing stops here.
			case 116:
			case 117: {
				if (_quick)
					throw new EOFException();
				setLine(_tokenizer.getLine());
				boolean isClass = (tok == 116);
				tok = _tokenizer.nextToken();
				if (tok == 0) {
					String name = _tokenizer.toString();
					StringBuffer supers = new StringBuffer();
					String superClass = null;
					Vector implemented = new Vector();
					// Scans the header up to token 6, copying its raw tokens into supers. For an
					// interface, the identifiers after 112 and the 10-separated ones after them go
					// into implemented; for a class, the identifier after 112 becomes superClass.
					for (;;) {
						tok = _tokenizer.nextToken();
						if (!isClass && tok == 112) {
							do {
								_tokenizer.appendToken(supers);
								tok = _tokenizer.nextToken();
								if (tok == 10) {
									continue;
								}
								if (tok == 0) {
									implemented.addElement(_tokenizer.toString());
									continue;
								}
								// end of the extended interface list
								break;
							} while (true);
						}
						// A header cut off by end of input adds no class.
						if (tok == -1)
							return;
						if (tok == 6)
							break;
						if (tok == 112) {
							_tokenizer.appendToken(supers);
							tok = _tokenizer.nextToken();
							if (tok == -1)
								return;
							if (tok == 6)
								break;
							if (tok == 0) {
								superClass = _tokenizer.toString();
							}
						}
						_tokenizer.appendToken(supers);
					}
					// The class record goes into this extra scope, so its end line is set when the
					// scope pops after the body has been parsed.
					pushScope();
					BrowseClass bc = addClass(modifiers, !isClass, name, superClass, supers.toString());
					for (int i = 0; i < implemented.size(); i++) {
						bc.addInterface((String) (implemented.elementAt(i)));
					}
					// The class name is pushed first so that members parsed in the body are keyed
					// by the nested '$' name.
					if (tok == 6) {
						pushClass(name);
						extractClassesFieldsAndMethods(bc, true);
						popClass();
					}
					popScope();
					// Modifiers before the keyword were given to the class and are cleared here.
					modifiers = 0;
					tok = _tokenizer.nextToken();
					continue;
				} else {
					// With no identifier after the keyword, the current token is handled on the
					// next pass.
					break;
				}
			}
			// Inside a class body, a block preceded by a modifier value of exactly 4 is recorded
			// as a constructor named "static" with null parameters, and its contents are skipped.
			// Any other bare block is skipped and marks the parse bad.
			case 6: {
				if (allowFieldsAndMethods && modifiers == 4) {
					setLine(_tokenizer.getLine());
					match(6, 7);
					pushScope();
					addConstructor(inClass, modifiers, "static", null);
					popScope();
				} else {
					match(6, 7);
					_parseGood = false;
				}
				modifiers = 0;
				tok = _tokenizer.nextToken();
				break;
			}
			// Closes the current class body and returns to the class case that recursed here; at
			// the top level it is unbalanced.
			case 7: {
				if (allowFieldsAndMethods) {
					return;
				}
				_parseGood = false;
				tok = _tokenizer.nextToken();
				break;
			}
			// Collects type tokens until an identifier, token 4 or token 8. Token 4 right after
			// the type means a constructor whose name is the first identifier; an identifier means
			// a member name, with token 4 after it making a method and anything else making
			// fields.
			case 0: {
				if (allowFieldsAndMethods) {
					setLine(_tokenizer.getLine());
					String name = _tokenizer.toString();
					StringBuffer type = new StringBuffer();
					_tokenizer.appendToken(type);
					boolean isConstructor = true;
					while (true) {
						tok = _tokenizer.nextToken();
						if (tok == -1)
							return;
						if (tok == 0 || tok == 4 || tok == 8) {
							break;
						}
						_tokenizer.appendToken(type);
					}
					// Token 8 in this position marks the parse bad, and the statement is skipped
					// through token 3 or 7.
					if (tok == 8) {
						_parseGood = false;
						while (true) {
							tok = _tokenizer.nextToken();
							if (tok == -1)
								return;
							if (tok == 3 || tok == 7)
								break;
						}
					} else {
						if (tok != 4) {
							setLine(_tokenizer.getLine());
							isConstructor = false;
							name = _tokenizer.toString();
							tok = _tokenizer.nextToken();
						} else {
							type = null;
						}
						// parms is the text of every token from the opening token 4 onward, joined
						// by spaces. Each parameter is type tokens linked by token 2, then a name,
						// then extra tokens appended to its type until token 10 or 5. Parameters
						// are built with modifier value 2048.
						if (tok == 4) {
							String parms = _tokenizer.toString();
							Vector vParms = new Vector();
							while (true) {
								tok = _tokenizer.nextToken();
								parms = (new StringBuffer()).append(parms).append(" ")
										.append(_tokenizer.toString())
										.toString();
								if (tok == -1)
									return;
								if (tok == 7) {
									return;
								}
								if (tok == 5)
									break;
								if (tok == 103) {
									tok = _tokenizer.nextToken();
									parms = (new StringBuffer()).append(parms)
											.append(" ")
											.append(_tokenizer.toString())
											.toString();
								}
								if (tok == 0) {
									String parmName = _tokenizer.toString();
									StringBuffer parmType = new StringBuffer();
									_tokenizer.appendToken(parmType);
									tok = _tokenizer.nextToken();
									while (tok == 2) {
										parms = (new StringBuffer()).append(parms)
												.append(_tokenizer.toString())
												.toString();
										_tokenizer.appendToken(parmType);
										tok = _tokenizer.nextToken();
									}
									parms = (new StringBuffer()).append(parms)
											.append(" ")
											.append(_tokenizer.toString())
											.toString();
									if (tok == 0) {
										setLine(_tokenizer.getLine());
										parmName = _tokenizer.toString();
										tok = _tokenizer.nextToken();
										parms = (new StringBuffer()).append(parms)
												.append(" ")
												.append(_tokenizer.toString())
												.toString();
										int baseParmType = parmType.length();
										boolean addTypes = true;
										while (true) {
											if (tok == -1) {
												return;
											}
											if (tok == 10 || tok == 5) {
												break;
											}
											if (tok == 7) {
												return;
											}
											_tokenizer.appendToken(parmType);
											tok = _tokenizer
													.nextToken();
											parms = (new StringBuffer())
													.append(parms).append(" ")
													.append(
															_tokenizer
																	.toString())
													.toString();
										}
										vParms.addElement(new BrowseField(inClass,
												2048, parmType.toString(), parmName,
												_filename, _line));
										if (tok == 5)
											break;
									}
								}
							}
							// The outer scope holds the member, the inner one its parameters, and
							// both pop after the body, so they share its end line. Tokens between
							// the parameter list and token 3 or 6 are ignored, and only token 6
							// starts a body to parse.
							pushScope();
							BrowseMethod bm;
							if (isConstructor) {
								bm = addConstructor(inClass, modifiers, name, parms);
							} else {
								bm = addMethod(inClass, tweakModifiers(inClass, modifiers), type
										.toString(), name, parms);
							}
							pushScopedItem(bm);
							pushScope();
							for (int i = 0; i < vParms.size(); i++) {
								BrowseField bf = (BrowseField) (vParms
										.elementAt(i));
								bm.addLocal(bf);
								pushScopedItem(bf);
							}
							while (true) {
								tok = _tokenizer.nextToken();
								if (tok == -1)
									return;
								if (tok == 3 || tok == 6)
									break;
							}
							if (tok == 6) {
								extractLocals(bm);
							}
							popScope();
							popScope();
						} else {
							// Same declarator scheme as for locals: each name in a 10-separated
							// list becomes a field on its own line with the shared base type, and
							// 6..7 and 4..5 runs inside initializers are skipped whole.
							int baseType = type.length();
							do {
								boolean addTypes = true;
								while (true) {
									if (tok == -1) {
										return;
									}
									if (tok == 10 || tok == 3) {
										break;
									}
									if (tok == 6) {
										match(6, 7);
									}
									if (tok == 4) {
										match(4, 5);
									}
									if (tok == 8) {
										addTypes = false;
									}
									if (addTypes) {
										_tokenizer.appendToken(type);
									}
									tok = _tokenizer.nextToken();
								}
								addField(inClass, 
										tweakModifiers(inClass, modifiers),
										type.toString(), name);
								type.setLength(baseType);
								if (tok == 3)
									break;
								while (true) {
									tok = _tokenizer.nextToken();
									if (tok == -1)
										return;
									if (tok == 0)
										break;
								}
								setLine(_tokenizer.getLine());
								name = _tokenizer.toString();
								tok = _tokenizer.nextToken();
							} while (true);
						}
						// Clears the modifiers and steps past the token that ended the
						// declaration.
						modifiers = 0;
						tok = _tokenizer.nextToken();
					}
					// Outside a class body the identifier falls through to the default branch.
					continue;
				}
				// outside a class body an identifier is handled like any other token
			}
			// Access bits (mask 3) may be set only once: a second access modifier marks the parse
			// bad and is dropped. A repeated non-access bit marks the parse bad but is kept. A
			// token allowed only in methods skips through a balanced 7 and marks the parse bad.
			default: {
				if (Tokenizer.isModifier(tok)) {
					int modifier = _tokenizer.toModifier(tok);
					if ((modifier & 3) != 0) {
						if ((modifiers & 3) != 0) {
							_parseGood = false;
						} else {
							modifiers |= modifier;
						}
					} else {
						if ((modifiers & modifier) != 0)
							_parseGood = false;
						modifiers |= modifier;
					}
				} else if (Tokenizer.isMethodOnly(tok)) {
					match(6, 7);
					modifiers = 0;
					_parseGood = false;
				} else {
					modifiers = 0;
				}
				tok = _tokenizer.nextToken();
			}
			}
		}
	}

	/**
	 * Expects the opening token to have been read already, so depth starts at 1; e.g. tokens "x 6
	 * y 7 7" take the depth 1→2→1→0 and stop after the second 7. Returns the consumed text
	 * including the closing token; on end of input it marks the parse bad and returns what it has.
	 */
	private String match(int start, int end) throws IOException {
		int numthings = 1;
		StringBuffer result = new StringBuffer();
		do {
			int tok = _tokenizer.nextToken();
			if (tok == -1) {
				_parseGood = false;
				break;
			} else {
				_tokenizer.appendToken(result);
				if (tok == start) {
					++numthings;
					continue;
				}
				if (tok == end) {
					--numthings;
					if (numthings == 0) {
						break;
					}
				}
			}
		} while (true);
		return result.toString();
	}

	private Tokenizer _tokenizer;

	private boolean _parseGood;

	private boolean _quick;

	private File _filename;

	/**
	 * Doubles as the "package already seen" test.
	 */
	private String _package = "";

	/**
	 * Passed to every BrowseClass created afterward.
	 */
	private Vector _imports = new Vector();

	private String _packagePrefix = "";

	/**
	 * Holds only classes not excluded by the IDE.
	 */
	private Vector _classes = new Vector();

	/**
	 * Keyed by the '$'-joined class name; values are vectors created on first lookup.
	 */
	private Hashtable _classToFields = new Hashtable();

	private Hashtable _classToMethods = new Hashtable();

	private Hashtable _classToConstructors = new Hashtable();

	private boolean _sorted = false;

	/**
	 * Innermost scope at index 0; each entry is a vector of BrowseItems awaiting their end line.
	 */
	private Vector _scopeStack = new Vector();

	private static ObjectCounter _objectCounter = new ObjectCounter("JavaParser");

	/**
	 * Line stamped on the next item created; it is set at the start of each declaration and at
	 * each declarator name.
	 */
	private int _line;

	private Stack _classStack = new Stack();

	/**
	 * Null until the first class is pushed, and "" after the outermost class is popped.
	 */
	private String _currentClass = null;
}
