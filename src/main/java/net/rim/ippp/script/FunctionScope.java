/*
 * Holds the symbol table for one function being compiled, together with the Function that receives
 * its instructions. Variables are kept in a list for lookup by index and in a table for lookup by
 * name. Parameters are declared first, and markParametersEnd freezes their count, so every later
 * declaration is a local.
 */
package net.rim.ippp.script;

import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.bytecode.Function;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

public class FunctionScope {
  private int    line;
  private String name;

  private Function code;

  private int   parameterCount;
  private Vector variables;

  private Hashtable variablesByName;

  private boolean returnsValue;

  public FunctionScope(int line, String name) {
    this.line = line;
    this.name = name;
    this.variables = new Vector();
    this.variablesByName = new Hashtable();
    this.code = new Function();
  }

  /**
   * A name already declared in this scope is rejected. Otherwise the new entry's index is the
   * count before it, so parameters take 0 to n-1 and locals follow.
   */
  public ExpectedTokens declareVariable(int line, String name) throws ParseException {
    if (variablesByName.get(name) != null) {
      throw new DuplicateDefinitionError(line,
          TranscoderLogger.getResource("LOCAL_VARIABLE"),
          name);
    }

    ExpectedTokens var = new ExpectedTokens(line, name, this, variables.size());

    variables.addElement(var);
    variablesByName.put(name, var);

    return var;
  }

  public void markParametersEnd() {
    parameterCount = variables.size();
  }

  /**
   * Returns null for an unknown name, which ScriptParser turns into an undefined-identifier error.
   */
  public ExpectedTokens getVariable(String name) throws ParseException {
    return (ExpectedTokens)variablesByName.get(name);
  }

  public Function getCode() {
    return code;
  }

  public ExpectedTokens getVariableAt(int idx) {
    return (ExpectedTokens)variables.elementAt(idx);
  }

  public String getName() {
    return name;
  }

  public int getParameterCount() {
    return parameterCount;
  }

  public int getVariableCount() {
    return variables.size();
  }

  public boolean hasReturnValue() {
    return returnsValue;
  }

  public void markReturnsValue() {
    returnsValue = true;
  }
}
