package net.rim.ide;

import java.awt.Container;
import java.util.Vector;

import net.rim.tools.compiler.debug.DebugLocal;
import net.rim.tools.compiler.debug.DebugMethod;
import net.rim.tools.compiler.debug.DebugType;

//===========================================
//
// Tabbed window showing the locals, the automatic expressions, 'this'
// and the watches of the paused thread in the debugged app.
//===========================================

class LocalsContents extends TabbedContents {

  /**
   * Kept so addExpression can bring this tab to the front.
   */
  WatchContentsPane _watches;

  public void finalize() throws Throwable {
    super.finalize();
  }


  //===========================================
  // CONSTRUCTOR
  //===========================================

  public LocalsContents(Container frame, IDE ide) {
    super(frame, ide);
    addTab("LocalsLocals", new LocalsLocalsContents(frame, ide));
    addTab("LocalsAuto", new LocalsAutoContents(frame, ide));
    addTab("LocalsThis", new LocalsThisContents(frame, ide));
    _watches = new WatchContentsPane(frame, ide, "Watch");
    addTab("LocalsWatch", _watches);
  }


  // ================================

  void addExpression(String x) {
    // bring the watch tab to front before adding
    setSelectedContents(_watches);
    _watches.addExpression(x);
  }


  // ================================
  // ================================


  static class LocalsLocalsContents extends VarContents implements VMConst {
    LocalsLocalsContents(Container frame, IDE ide) {
      super(frame, ide);
    }

    void restoreSettings(String name) {
      // The suffix keeps each tab's settings apart under the shared base name.
      super.restoreSettings(name + "Locals");
    }


    void saveSettings(String name) {
      super.saveSettings(name + "Locals");
    }


    //===========================================
    // This fills up the entire locals window with all the locals of the
    // method at the paused position.
    //===========================================

    void updateContents() throws IDEError {
      DebugAPI debugAPI = _ide.getDebugAPI();
      // Contents are left unchanged unless the debugged thread is paused.
      if (!debugAPI.isPaused()) {
        return;
      }
      startUpdate();
      Vector v = debugAPI.getLocalInfo(debugAPI.getMethod(), debugAPI.getWhere().getIP());
      int status = debugAPI.getStatus();
      // For these two statuses, a first line shows the object involved: 131 uses the
      // LocalsExceptionThrown text, 135 the LocalsObjectCreated text.
      if (status == 131 || status == 135) {
        int object = debugAPI.getObject();
        DebugType type = debugAPI.getObjectType(object);
        String str = _ide.getResource(status == 131 ? "LocalsExceptionThrown" : "LocalsObjectCreated");
        addLine(3, false, 0, 0, 0, 0, null, 0, str, Util.hexRef(object), type,
            new DebugValue(_ide, type, object));
      }
      for (int i = 0; i < v.size(); i++) {
        DebugLocal l = (DebugLocal) v.elementAt(i);
        // Each local's name is used both as its label and as its expression.
        addLine(0, true,
            0, l.getLocalNum(), 0, 0, null, 0,
            l.getName(), l.getName(), debugAPI.resolveType(l.getType()), debugAPI.localValue(l));
      }
      endUpdate();
    }
  }


  // ================================
  // ================================


  static class LocalsThisContents extends VarContents implements VMConst {
    LocalsThisContents(Container frame, IDE ide) {
      super(frame, ide);
    }

    void restoreSettings(String name) {
      super.restoreSettings(name + "This");
    }


    void saveSettings(String name) {
      super.saveSettings(name + "This");
    }


    //===========================================
    // Shows only the 'this' local of the method at the paused position.
    //===========================================

    void updateContents() throws IDEError {
      DebugAPI debugAPI = _ide.getDebugAPI();
      if (!debugAPI.isPaused()) {
        return;
      }
      startUpdate();
      expand("this");
      Vector v = debugAPI.getLocalInfo(debugAPI.getMethod(), debugAPI.getWhere().getIP());
      for (int i = 0; i < v.size(); i++) {
        DebugLocal l = (DebugLocal) v.elementAt(i);
        // Only the first local named "this" is shown; if there is none, no line is added.
        if (l.getName().equals("this")) {
          addLine(0, true,
              0, l.getLocalNum(), 0, 0, null, 0,
              l.getName(), l.getName(), debugAPI.resolveType(l.getType()), debugAPI.localValue(l));
          break;
        }
      }
      endUpdate();
    }
  }


  // ================================

  // Shows the expressions found in the source statements at the current
  // and the previous paused position.

  static class LocalsAutoContents extends VarContents implements VMConst {
    private Vector _newTokens;
    private Vector _currentTokens;

    LocalsAutoContents(Container frame, IDE ide) {
      super(frame, ide);
    }

    void restoreSettings(String name) {
      super.restoreSettings(name + "Auto");
    }


    void saveSettings(String name) {
      super.saveSettings(name + "Auto");
    }


    // Strip the comments at the end of a line.

    private String stripLineComment(String line) {
      for (int i = 0; i < line.length(); i++) {
        if (line.charAt(i) == '/' && i + 1 < line.length() && line.charAt(i + 1) == '/') {
          return line.substring(0, i);
        }
      }
      return line;
    }


    // Check if c is a delimiter that signifies the end of a line.

    private boolean isLineDelim(char c) {
      // ';', '{' and '}' are treated as ending a statement.
      return (c == ';' || c == '{' || c == '}');
    }


    // Find the first delimiter that signifies the end of a line in s.

    private int getFirstLineDelimIndex(String s) {
      for (int offset = 0; offset < s.length(); offset++) {
        if (isLineDelim(s.charAt(offset))) {
          return offset;
        }
      }
      return -1;
    }


    // Find the last delimiter that signifies the end of a line in s.

    private int getLastLineDelimIndex(String s) {
      for (int offset = s.length() - 1; offset >= 0; offset--) {
        if (isLineDelim(s.charAt(offset))) {
          return offset;
        }
      }
      return -1;
    }


    // Recursively find all tokens in theLine and add them to result.

    private void tokenize(StringBuffer theLine, Vector result) {
      // Collects identifiers with their dots and brackets, in order of first appearance and
      // without duplicates; brackets' contents are tokenized first. "a.b[i+1] = c;" gives "i",
      // "a.b[i+1]", "c".
      int len = theLine.length();
      for (int start = 0; start < len; ) {
        char ch = theLine.charAt(start);
        int end = start + 1;

        if (Character.isJavaIdentifierStart(ch)) {
          for (; end < len; end++) {
            ch = theLine.charAt(end);

            if (Character.isJavaIdentifierPart(ch) || ch == '.' || ch == '[' || ch == ']') {
              if (ch == '[') {
                int arrayIndexEnd = end + 1;
                int nested = 1;
                for (; arrayIndexEnd < len && nested != 0; arrayIndexEnd++) {
                  ch = theLine.charAt(arrayIndexEnd);
                  switch (ch) {
                    case '[':
                      nested++;
                      break;
                    case ']':
                      if (--nested == 0) {
                        // The loop's increment then leaves arrayIndexEnd on the closing ']', and
                        // the outer loop's increment steps past it.
                        arrayIndexEnd--;
                      }
                  }
                }
                tokenize(new StringBuffer(theLine.substring(end + 1, arrayIndexEnd)), result);
                end = nested == 0 ? arrayIndexEnd : arrayIndexEnd - 1;
              }
            } else {
              break;
            }
          }
          String token = theLine.substring(start, end);
          // The literals null, true and false are not expressions to watch.
          if (!token.equals("null") && !token.equals("false") && !token.equals("true")) {
            if (!result.contains(token)) {
              result.add(token);
            }
          }
        } else if (ch == '\'') {
          for (; end < len; end++) {
            ch = theLine.charAt(end);
            // A backslash skips the escaped character.
            if (ch == '\\') {
              end++;
            } else if (ch == '\'') {
              break;
            }
          }
        } else if (ch == '"') {
          for (; end < len; end++) {
            ch = theLine.charAt(end);
            if (ch == '\\') {
              end++;
            } else if (ch == '"') {
              break;
            }
          }
        } else if (Character.isDigit(ch) || ch == '.') {
          // Numeric literals, including x and L suffix letters, are consumed and dropped.
          for (; end < len; end++) {
            ch = theLine.charAt(end);
            if (!Character.isDigit(ch) && ch != '.' && ch != 'x' && ch != 'X' && ch != 'l' && ch != 'L') {
              break;
            }
          }
          // Dont want to add comments to the list of tokens.
        } else if (ch == '/') {
          // Block comments are skipped, running to the end if unterminated; a lone '/' advances
          // one character.
          if (end < len && theLine.charAt(end) == '*') {
            end++;
            for (; end < len; end++) {
              if (theLine.charAt(end) == '*') {
                if (end + 1 < len && theLine.charAt(end + 1) == '/') {
                  end++;
                  break;
                }
              }
            }
          }
        }
        start = end;
      }
    }


    // Find all the tokens in the statement that contains the given source line.

    private Vector getAutoTokens(DebugAPI debugAPI, SourceLine line) {
      Vector result = new Vector();
      if (line == null) {
        return result;
      }

      int index = line.getIndex();
      FileSource file = line.getFileSource();
      StringBuffer theLine = new StringBuffer(stripLineComment(line.toString()).trim());
      int offset;
      int start;
      int end;

      // Back up through the lines before this one to find the line delimiter
      // that signifies the end of the previous statement. Prepend what follows
      // it to the current line.

      for (start = index - 1; start >= 0; start--) {
        String str = stripLineComment(file.getLine(start).toString()).trim();

        offset = getLastLineDelimIndex(str);
        if (offset != -1) {
          theLine.insert(0, str.substring(offset, str.length()));
          break;
        } else {
          theLine.insert(0, str);
        }
      }

      // If the line DID NOT end with a line delimiter go forward until one
      // is found. Append this after the current line.

      if (!isLineDelim(theLine.charAt(theLine.length() - 1))) {
        for (end = index + 1; end < file.getSize(); end++) {
          String str = stripLineComment(file.getLine(end).toString()).trim();
          offset = getFirstLineDelimIndex(str);
          if (offset != -1) {
            // Text after the first delimiter belongs to the next statement and is not appended.
            theLine.append(str.substring(0, offset));
            break;
          } else {
            theLine.append(str);
          }
        }
      }

      tokenize(theLine, result);
      return result;
    }


    // Add the expressions from the statement at the paused position.

    void updateContents() throws IDEError {
      DebugAPI debugAPI = _ide.getDebugAPI();
      if (!debugAPI.isPaused()) {
        return;
      }
      startUpdate();
      // Tokens are gathered again only on first display or after a step; otherwise the same
      // expressions are re-evaluated for fresh values.
      if (_newTokens == null || hasStepped()) {
        _currentTokens = _newTokens;
        SourceLine line = debugAPI.findSourceLine(debugAPI.getWhere());
        _newTokens = getAutoTokens(debugAPI, line);

        // The old vector receives the new tokens, so both the previous and the current statement
        // are shown. The fresh vector stays untouched until the next step adds into it.
        if (_currentTokens != null) {
          for (int size = _newTokens.size(), i = 0; i < size; i++) {
            Object value = _newTokens.elementAt(i);
            _currentTokens.add(value);
          }
        } else {
          _currentTokens = _newTokens;
        }
      }

      // Add value if any after method has just returned

      DebugValue returnValue = debugAPI.returnValue();
      int type = returnValue.getTypeId();
      DebugMethod method = debugAPI.returnMethod();
      if (type != 10 && method != null) {
        DebugType dt;
        switch (type) {
          // For type ids 7 and 8 the type is taken from the object getRef() refers to.
          case 7:
          case 8:
            dt = debugAPI.getObjectType(returnValue.getRef());
            break;
          default:
            dt = debugAPI.getBaseType(type);
        }
        String str = Util.subst(_ide.getResource("LocalsFunctionReturned"), method.getName(), method.getClassType().getFullName(), method.getName());
        addLine(3, false, 0, 0, 0, 0, null, 0, str, str, dt, returnValue);
      }

      // Add all the tokens

      int size = _currentTokens.size();
      Vector toAdd = new Vector();
      String expr;
      int i;

      for (i = 0; i < size; i++) {
        expr = (String) _currentTokens.elementAt(i);

        // Add each part of the expression

        while (expr.length() > 0) {
          // Add expression to list
          toAdd.addElement(expr);

          // Shorten expression
          int index = expr.lastIndexOf('[');
          if (index != -1) {
            expr = expr.substring(0, index);
          } else {
            index = expr.lastIndexOf('.');
            if (index == -1) {
              break;
            }
            expr = expr.substring(0, index);
          }
        }
      }

      Util.stringSort(toAdd, true);
      size = toAdd.size();
      for (i = 0; i < size; i++) {
        try {
          expr = (String) toAdd.elementAt(i);
          DebugExpression x = new DebugExpression(_ide, expr, null);
          DebugValue v = x.getValue();
          addLine(0, true, i, 0, 0, 0, null, 0, expr, expr, x.getType(), v);
        } catch (IDEError e) {
          // Skip expressions that cannot be evaluated.
        }
      }
      endUpdate();
    }
  }
}
