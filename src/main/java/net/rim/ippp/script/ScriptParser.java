package net.rim.ippp.script;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.binary.ConsoleOut;
import net.rim.ippp.bytecode.BytecodeConstants;
import net.rim.ippp.bytecode.BytecodeFile;
import net.rim.ippp.bytecode.Constant;
import net.rim.ippp.bytecode.ConstantPool;
import net.rim.ippp.bytecode.Function;
import net.rim.ippp.bytecode.Instruction;
import net.rim.ippp.bytecode.LibraryFunction;
import net.rim.ippp.bytecode.LibraryRegistry;
import net.rim.ippp.bytecode.Pragma;
import net.rim.ippp.protocol.http.content.transcoder.wap.wml.script.lexer.LexerException;
import net.rim.ippp.protocol.http.content.transcoder.wap.wml.script.lexer.WmlsTokenizer;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

public class ScriptParser implements BytecodeConstants {
  private static final int SCOPE_GLOBAL = 0, SCOPE_LOCAL = 1, SCOPE_ARGUMENT = 2;

  /**
   * The line of the current token, refreshed on each advance and used for every error this parser
   * raises.
   */
  private int line;
  private int token;
  private WmlsTokenizer lexer;

  private BytecodeFile program;
  private ConstantPool constants;

  /**
   * Set per declaration by parseFunctionDeclaration. Every parse method reads these, so they must
   * be set before a body is parsed.
   */
  private FunctionScope function;
  private Function code;

  /**
   * Stay null outside loops, which is what lets parseStatement refuse break and continue there.
   * Nested loops save and restore them.
   */
  private Instruction breakLabel;
  private Instruction continueLabel;

  public ScriptParser() {
    program = new BytecodeFile();
    constants = program.getConstantPool();

    urlPragmas = new Hashtable();
    functions = new Hashtable();
    pendingCalls = new Vector();

    accessPragmaLine = -1;
  }

  private Hashtable urlPragmas;
  private Hashtable functions;
  private Vector    pendingCalls;

  /**
   * Function names share one table, so a second declaration with the same name raises a
   * duplicate-definition error at the current line.
   */
  private void declareFunction(String functionName, FunctionScope scope)
      throws ParseException {
    if (getFunction(functionName) != null) {
      throwError("function", functionName);
    }

    functions.put(functionName, scope);
  }

  private int accessPragmaLine;

  public static void compile(InputStream input,
                             OutputStream output, PrintStream stats,
                             PrintStream out)
      throws ParseException, IOException {
    // Sets a static output stream before parsing, so every compile shares it.
    ConsoleOut.out = out;

    ScriptParser parser = new ScriptParser();
    parser.parse(input);
    parser.program.write(output, stats);
  }

  private String tokenText() {
    String text = lexer.stringValue;

    if (text == null) {
      // Example of the hand formatting: 42 is negated to -42, the loop writes '2' at index 64 and
      // leaves n at -4, and '4' goes at 63, giving the two chars from 63. For -7 the loop is
      // skipped, '7' goes at 64 and '-' at 63.
      if (lexer.tokenType == -3) {
        // Format the number by hand, working on the negative value so that
        // Integer.MIN_VALUE is handled too
        int n = lexer.numberValue;
        char[] chars = new char[65];
        int idx = 64;
        boolean neg = (n < 0);

        if (!neg) {
          n = -n;
        }

        while (n <= -10) {
          chars[idx--] = (char)('0' + (char)-(n % 10));
          n /= 10;
        }

        chars[idx] = (char)('0' + (char)-n);

        if (neg) {
          chars[--idx] = '-';
        }

        text = new String(chars, idx, 65 - idx);
      } else {
        // Any other token without string text is shown as the single character of its token type.
        char[] tokenChar = new char[1];
        tokenChar[0] = (char)lexer.tokenType;
        text = String.valueOf(tokenChar);
      }
    }

    return text;
  }

  private void throwError(String type, String name)
      throws DuplicateDefinitionError {
    throw new DuplicateDefinitionError(line, type, name);
  }

  // If the current token matches tokenType, advance, otherwise, throw a fit
  private void expect(int tokenType) throws ParseException {
    // The error names the expected token as one character. The parser advances only on a match.
    if (token != tokenType) {
      char[] c = new char[1];
      c[0] = (char)tokenType;
      unexpectedTokenWith(String.valueOf(c));
    }

    advance();
  }

  private FunctionScope getFunction(String functionName) {
    return (FunctionScope)functions.get(functionName);
  }

  private String pragmaIdentifier() throws ParseException {
    if (token != -2) {
      unexpectedToken();
    }

    String id = lexer.stringValue;
    advance();
    return id;
  }

  /**
   * Optional variant: returns null without consuming anything when the current token is not a
   * quoted string.
   */
  private String pragmaStringNotRequired() throws ParseException {
    if (token != '\'' &&
        token != '"') {
      return null;
    }

    String str = lexer.stringValue;
    advance();
    return str;
  }

  private String pragmaString() throws ParseException {
    if (token != '\'' &&
        token != '"') {
      unexpectedToken();
    }

    String str = lexer.stringValue;
    advance();
    return str;
  }

  private boolean accept(int tokenType) throws ParseException {
    if (token == tokenType) {
      advance();
      return true;
    }

    return false;
  }

  private boolean acceptPair(int t1, char t2)
      throws ParseException, IOException {
    // Matches the current token and then asks the lexer whether the next non-whitespace character
    // is t2. Both tokens are consumed only when both match.
    if (token == t1 && lexer.skipWhitespaceAndMatch(t2)) {
      advance();
      advance();
      return true;
    }

    return false;
  }

  private void advance() throws ParseException {
    // Lexer and I/O failures are rethrown as ParseException with a line, so callers deal with one
    // exception type.
    try {
      lexer.nextToken();
      token = lexer.tokenType;
      line = lexer.position;
    } catch (LexerException e) {
      throw new ParseException(e.getLine(), e.errorMessage());
    } catch (IOException e) {
      throw new ParseException(lexer.position, e.toString());
    }
  }

  private ParserState parseAdditive(int mode) throws ParseException, IOException {
    ParserState state = parseMultiplicative(mode);

    // Left-associative: the left operand's state is settled before the operator, and each right
    // operand is parsed with bit 0 set because its value is consumed. So a - b - c emits a, b, op,
    // c, op.
    while (token == '+' || token == '-') {
      state.advance(code);

      char op = (char)token;
      advance();

      parseMultiplicative(mode | 1).advance(code);
      code.addInstruction(new Instruction(-1, TokenCodes.charToCode(op)));
    }

    return state;
  }

  private ParserState parseBitAnd(int mode) throws ParseException, IOException {
    ParserState state = parseRelational(mode);

    while (token == '&') {
      state.advance(code);

      advance();

      parseRelational(mode | 1).advance(code);
      code.addInstruction(new Instruction(-1, '&'));
    }

    return state;
  }

  private ParserState parseAssignment(int mode) throws ParseException, IOException {
    ParserState state = parseConditional(mode);

    // Only a state built from a variable (state 1) followed by an assignment-operator token is an
    // assignment; anything else is returned unchanged.
    if (state.getState() == 1 &&
        TokenCodes.isTokenChar(token)) {
      char op = (char)token;
      int index = state.getPending().getIndex();

      // For compound operators the variable is first emitted with opcode 14 and its index, so that
      // the operator's own code after the right side combines the two. The 'p' and 'm' forms and
      // plain '=' skip this.
      if (op != '=' && op != 'p' && op != 'm') {
        code.addInstruction(new Instruction(-1, 14, index));
      }

      advance();

      // Recursing into parseAssignment makes a = b = c group from the right.
      parseAssignment(mode | 1).advance(code);

      if (op == 'p') {
        code.addInstruction(new Instruction(-1, 29, index));
      } else if (op == 'm') {
        code.addInstruction(new Instruction(-1, 30, index));
      } else {
        if (op != '=') {
          code.addInstruction(new Instruction(-1, TokenCodes.charToCode(op)));
        }

        code.addInstruction(new Instruction(-1, 15, index));
      }
    }

    return state;
  }

  private ParserState parseRelational(int mode) throws ParseException, IOException {
    ParserState state = parseShift(mode);

    while (token == '>' || token == 71 || token == '<' ||
        token == 66 || token == 69 ||
        token == 78) {
      state.advance(code);

      char op = (char)token;
      advance();

      parseShift(mode | 1).advance(code);
      code.addInstruction(new Instruction(-1, TokenCodes.charToCode(op)));
    }

    return state;
  }

  private void parseBlockBody() throws ParseException, IOException {
    while (!accept('}')) {
      if (accept(';')) {
        continue;
      }

      parseStatement();
    }
  }

  private ParserState parseLogicalAnd(int mode) throws ParseException, IOException {
    // Bit 2 of mode is cleared for the operands and only decides whether opcode 54 is emitted
    // after the right operand.
    ParserState state = parseBitOr(mode & ~2);

    while (token == 65) {
      state.advance(code);

      // The end label is created before the right operand so the opcode-5 instruction can
      // reference it, and it is appended after the right operand.
      Instruction end = new Instruction(-1, 0);

      code.addInstruction(new Instruction(-1, 52));
      code.addInstruction(new Instruction(-1, 5, end));
      advance();

      parseBitOr((mode | 1) & ~2).advance(code);

      if ((mode & 2) != 0) {
        code.addInstruction(new Instruction(-1, 54));
      }

      code.addInstruction(end);
    }

    return state;
  }

  private ParserState parseLogicalOr(int mode) throws ParseException, IOException {
    ParserState state = parseLogicalAnd(mode);

    while (token == 85) {
      state.advance(code);

      Instruction end = new Instruction(-1, 0);

      code.addInstruction(new Instruction(-1, 53));
      code.addInstruction(new Instruction(-1, 5, end));
      advance();

      parseLogicalAnd((mode | 1) & ~2).advance(code);

      if ((mode & 2) != 0) {
        code.addInstruction(new Instruction(-1, 54));
      }

      code.addInstruction(end);
    }

    return state;
  }

  private void parseVarDeclarations() throws ParseException, IOException {
    do {
      // Each variable is declared before its initializer is parsed, so in var x = x the right side
      // already refers to the new x. The initializer goes through parseConditional, so an
      // unparenthesized assignment is not accepted there.
      ExpectedTokens variable =
          function.declareVariable(line, pragmaIdentifier());

      if (accept('=')) {
        parseConditional(1).advance(code);
        code.addInstruction(new Instruction(-1, 15, variable.getIndex()));
      }
    } while (accept(','));
  }

  private ParserState parseExpressionList(int mode) throws ParseException, IOException {
    ParserState state = null;

    // Comma list: every expression but the last is finished. The last is advanced when bit 0 asks
    // for a value, and finished otherwise.
    do {
      if (state != null) {
        state.finish(code);
      }

      state = parseAssignment(mode);
    } while (accept(','));

    if ((mode & 1) != 0) {
      state.advance(code);
    } else {
      state.finish(code);
    }

    return state;
  }

  private void parseFunctionDeclaration() throws ParseException, IOException {
    boolean isExtern = false;

    if (accept(-90)) {
      isExtern = true;
    }

    if (!accept(-88)) {
      unexpectedToken();
    }

    String name = pragmaIdentifier();
    // The scope is registered before the parameters and body are parsed, so a function can call
    // itself directly without going through pendingCalls.
    function = new FunctionScope(line, name);
    declareFunction(name, function);

    code = function.getCode();
    program.getFunctionTable().addFunction(code);

    // Only functions marked with the -90 token are registered in the export table under their
    // name.
    if (isExtern) {
      program.getFunctionTable().getExports().register(code, name);
    }

    expect('(');

    if (token != ')') {
      do {
        function.declareVariable(line, pragmaIdentifier());
      } while (accept(','));
    }

    expect(')');
    function.markParametersEnd();

    expect('{');

    // Labels are reset so break and continue cannot refer to a loop from the previous function.
    breakLabel = null;
    continueLabel = null;

    parseBlockBody();

    // Implicit return when the body had no return statement
    if (!function.hasReturnValue()) {
      // hasReturnValue is set by any return statement, even a bare one, so the trailing opcode 59
      // is appended only when the body contained no return at all.
      code.addInstruction(new Instruction(-1, 59));
    }

    int nArguments = function.getParameterCount();

    code.setArgumentCount(nArguments);
    // Example: f(a, b) { var c; } has three variables with two parameters, giving an argument
    // count of 2 and a local count of 1.
    code.setLocalCount(function.getVariableCount() - nArguments);
  }

  private ParserState parseMultiplicative(int mode) throws ParseException, IOException {
    ParserState state = parsePostfix(mode);

    while (token == '*' || token == '/' || token == '%' ||
           token == 68) {
      state.advance(code);

      char op = (char)token;
      advance();

      parsePostfix(mode | 1).advance(code);
      code.addInstruction(new Instruction(-1, TokenCodes.charToCode(op)));
    }

    return state;
  }

  private ParserState parsePrimary(int mode) throws ParseException, IOException {
    String name = null;

    switch (token) {
      case -84: {
        advance();

        // Prefix operators take their operand from parsePrimary with bit 0 set, then emit their
        // opcode after it. So they bind tighter than every binary operator.
        ParserState state = parsePrimary(mode | 1);

        state.advance(code);
        code.addInstruction(new Instruction(-1, 57));
        return state;
      }

      case -79: {
        advance();

        // This case alone also sets bit 2, which reaches the logical operators only through a
        // parenthesized operand.
        ParserState state = parsePrimary(mode | 1 | 2);

        state.advance(code);
        code.addInstruction(new Instruction(-1, 56));
        return state;
      }

      case '(': {
        advance();

        ParserState state = parseExpressionList(mode);

        expect(')');
        return state;
      }

      case '+': {
        advance();

        ParserState state = parsePrimary(mode | 1);

        state.advance(code);
        // Unary plus emits opcodes 21 and 34 after the operand.
        code.addInstruction(new Instruction(-1, 21));
        code.addInstruction(new Instruction(-1, 34));

        return state;
      }

      case '-': {
        advance();

        ParserState state = parsePrimary(mode | 1);

        state.advance(code);
        code.addInstruction(new Instruction(-1, 31));
        return state;
      }

      case '!':
      case '~': {
        char op = (char)token;
        advance();

        ParserState state = parsePrimary(mode | 1);

        state.advance(code);
        code.addInstruction(new Instruction(-1, TokenCodes.charToCode(op)));
        return state;
      }

      case 77:
      case 80: {
        char op = (char)token;
        advance();

        // Prefix increment and decrement need a declared variable name. They emit the operator's
        // code with the variable's index and return a variable-backed state, so the result can
        // still be assigned.
        String identifier = pragmaIdentifier();
        ExpectedTokens variable = function.getVariable(identifier);

        if (variable == null) {
          throwUndefined(line, "variable", identifier);
        }

        code.addInstruction(new Instruction(-1, TokenCodes.charToCode(op),
            variable.getIndex()));
        return new ParserState(line, 1, variable);
      }

      case -73:
        code.addInstruction(new Instruction(-1, 25));
        advance();
        return new ParserState(line, 2);

      case -72:
        code.addInstruction(new Instruction(-1, 26));
        advance();
        return new ParserState(line, 2);

      case -71:
        code.addInstruction(new Instruction(-1, 24));
        advance();
        return new ParserState(line, 2);

      case -2:
        name = pragmaIdentifier();
        break;

      case -4: {
        Constant constant =
            constants.internConstant(new Constant(3, lexer.numberValue));
        code.addInstruction(new Instruction(-1, 18, constant));

        advance();

        return new ParserState(line, 2);
      }

      case -3: {
        Constant constant;
        int n = lexer.numberValue;

        // Integer literals 0, 1 and -1 get dedicated opcodes. Others are interned by size: 100 is
        // kind 0, 200 falls outside -128..127 but inside -32768..32767 and is kind 1, and 100000
        // is kind 2.
        if (n == 0) {
          code.addInstruction(new Instruction(-1, 20));
        } else if (n == 1) {
          code.addInstruction(new Instruction(-1, 21));
        } else if (n == -1) {
          code.addInstruction(new Instruction(-1, 22));
        } else {
          if (-128 <= n && n <= 127) {
            constant = constants.internConstant(new Constant(0, lexer.numberValue));
          } else if (-32768 <= n && n <= 32767) {
            constant = constants.internConstant(new Constant(1, lexer.numberValue));
          } else {
            constant = constants.internConstant(new Constant(2, lexer.numberValue));
          }

          code.addInstruction(new Instruction(-1, 18, constant));
        }

        advance();

        return new ParserState(line, 2);
      }

      case '\'':
      case '"':
        // An empty or absent string value gets opcode 23 instead of a pooled constant.
        if (lexer.stringValue == null || lexer.stringValue.length() == 0) {
          code.addInstruction(new Instruction(-1, 23));
        } else {
          Constant constant =
              constants.internConstant(new Constant(4, lexer.stringValue));
          code.addInstruction(new Instruction(-1, 18, constant));
        }

        advance();

        return new ParserState(line, 2);

      default:
        unexpectedToken();
        break;
    }

    switch (token) {
      case '#': {
        String url = (String)urlPragmas.get(name);

        if (url == null) {
          throwUndefined(line, "pragma url", name);
        }

        advance();

        String libraryFunctionName = pragmaIdentifier();
        expect('(');

        int argCount = parseArguments();

        expect(')');
        code.addInstruction(new Instruction(-1, 12,
            constants.internConstant(new Constant(4, url)),
            constants.internConstant(new Constant(4,
                libraryFunctionName)), argCount));

        return new ParserState(line, 2);
      }

      case '(': {
        advance();
        parseArguments();
        expect(')');

        FunctionScope scope = getFunction(name);
        Instruction instruction;

        // A function not yet declared gets an instruction with no target, recorded with its line
        // and name so parse can fill in the target after all functions are known.
        if (scope == null) {
          instruction = new Instruction(-1, 9);
          pendingCalls.addElement(new ParseEntry(line, name, instruction));
        } else {
          instruction = new Instruction(-1, 9, scope.getCode());
        }

        code.addInstruction(instruction);

        return new ParserState(line, 2);
      }

      case '.': {
        advance();

        String libraryFunctionName = pragmaIdentifier();
        // The registry lookup happens before the arguments are parsed, so an unknown library
        // function is reported at its name.
        LibraryFunction libraryFunction =
            LibraryRegistry.instance.getFunction(name, libraryFunctionName);

        if (libraryFunction == null) {
          throwUndefined(line, "library function",
              name + "." + libraryFunctionName);
        }

        expect('(');
        parseArguments();
        expect(')');

        code.addInstruction(new Instruction(-1, 10, libraryFunction));

        return new ParserState(line, 2);
      }

      default:
        // A plain variable emits nothing here. The returned state carries the variable, which lets
        // a following assignment target it.
        ExpectedTokens variable = function.getVariable(name);

        if (variable == null) {
          throwUndefined(line, "variable", name);
        }

        return new ParserState(line, 1, variable);
    }
  }

  private ParserState parseBitOr(int mode) throws ParseException, IOException {
    ParserState state = parseBitXor(mode);

    while (token == '|') {
      state.advance(code);

      advance();

      parseBitXor(mode | 1).advance(code);
      code.addInstruction(new Instruction(-1, 39));
    }

    return state;
  }

  private int parseArguments() throws ParseException, IOException {
    int nArguments = 0;

    // An empty list is detected by a ')' right away. Each argument is a full assignment expression
    // whose value is kept, and the count is returned for callers that encode it.
    if (token != ')') {
      do {
        parseAssignment(1).advance(code);
        nArguments++;
      } while (accept(','));
    }

    return nArguments;
  }

  private ParserState parsePostfix(int mode) throws ParseException, IOException {
    ParserState state = parsePrimary(mode);

    while (token == 80 ||
           token == 77) {
      char op = (char)token;
      advance();

      // Postfix operators need a variable-backed state; any other left side is a syntax error.
      if (state.getState() != 1) {
        unexpectedToken();
      }

      int var = state.getPending().getIndex();

      // When the value is used, the variable is loaded with opcode 14 before the update and the
      // state becomes 2. This leaves the old value as the result and stops a later assignment from
      // targeting it.
      if ((mode & 1) != 0) {
        code.addInstruction(new Instruction(-1, 14, var));
        state.setState(2);
      }

      code.addInstruction(new Instruction(-1, TokenCodes.charToCode(op), var));
    }

    return state;
  }

  private void parsePragma() throws ParseException, IOException {
    boolean success = false;
    Pragma pragma;

    if (accept(-74)) {
      String url = pragmaIdentifier();

      if (urlPragmas.get(url) != null) {
        throwError("url", url);
      }

      urlPragmas.put(url, pragmaString());
      return;
    } else if (accept(-99)) {
      if (accessPragmaLine != -1) {
        throw new ParseException(line,
            TranscoderLogger.getResource("ACCESS_CONTROL_PRAGMA_SPECIFIED") +
            " " + accessPragmaLine);
      }

      // Domain and path parts are both optional but must appear in this order. If neither appears,
      // success stays false and the token is reported as unexpected.
      if (accept(-93)) {
        program.getSymbolTable().addPragma(new Pragma(constants,
            0, pragmaString()));
        success = true;
      }

      if (accept(-81)) {
        program.getSymbolTable().addPragma(new Pragma(constants,
            1, pragmaString()));
        success = true;
      }

      if (success) {
        accessPragmaLine = line;
      }
    } else if (accept(-83)) {
      if (accept(-82)) {
        success = true;
      } else if (accept(-86)) {
        if (accept(-91)) {
          success = true;
        }
      } else if (accept(-77)) {
        if (accept(-98)) {
          success = true;
        }
      }

      if (success) {
        String n = pragmaString();
        String value = pragmaString();
        String extra = pragmaStringNotRequired();

        if (extra == null) {
          pragma = new Pragma(constants, 2, n, value);
        } else {
          pragma = new Pragma(constants, 3, n, value, extra);
        }

        program.getSymbolTable().addPragma(pragma);
        return;
      }
    }

    if (!success) {
      unexpectedToken();
    }
  }

  private ParserState parseConditional(int mode) throws ParseException, IOException {
    ParserState state = parseLogicalOr(mode);

    // The else label is created before the first branch so the opcode-5 instruction can refer to
    // it. The false branch recurses into parseConditional, so nested conditionals group to the
    // right.
    if (token == '?') {
      state.advance(code);

      Instruction elseLabel = new Instruction(-1, 0);

      code.addInstruction(new Instruction(-1, 5, elseLabel));

      advance();

      parseAssignment(mode | 1).advance(code);

      expect(':');

      Instruction end = new Instruction(-1, 0);

      code.addInstruction(new Instruction(-1, 1, end));
      code.addInstruction(elseLabel);

      parseConditional(mode | 1).advance(code);

      code.addInstruction(end);
    }

    return state;
  }

  private ParserState parseShift(int mode) throws ParseException, IOException {
    ParserState state = parseAdditive(mode);

    while (token == 76 ||
           token == 82 ||
           token == 83) {
      state.advance(code);

      char op = (char)token;
      advance();

      parseAdditive(mode | 1).advance(code);
      code.addInstruction(new Instruction(-1, TokenCodes.charToCode(op)));
    }

    return state;
  }

  private void parse(InputStream input) throws ParseException, IOException {
    line = 0;

    lexer = new WmlsTokenizer(new BufferedInputStream(input));

    advance();

    while (accept(-78)) {
      parsePragma();
      expect(';');
    }

    // Stray semicolons between functions are skipped. Parsing stops at token -1.
    while (token != -1) {
      if (accept(';')) {
        continue;
      }

      parseFunctionDeclaration();
    }

    // Resolve calls to functions that were declared after the call site
    for (int i = 0, n = pendingCalls.size(); i < n; i++) {
      ParseEntry pending = (ParseEntry)pendingCalls.elementAt(i);
      String functionName = pending.getText();
      FunctionScope function = getFunction(functionName);

      // An unresolved name is reported at the line of its call, not at the end of the file.
      if (function == null) {
        throwUndefined(pending.getPosition(), "function", functionName);
      }

      pending.getEvent().setFunction(function.getCode());
    }
  }

  private void parseStatement() throws ParseException, IOException {
    // Enclosing loop labels are saved on entry, and each loop branch restores them after its body.
    Instruction savedBreak = breakLabel;
    Instruction savedContinue = continueLabel;

    // While
    if (accept(-75)) {
      breakLabel = new Instruction(-1, 0);
      continueLabel = new Instruction(-1, 0);

      // breakLabel is appended before the condition, the opcode-5 instruction after the condition
      // targets continueLabel, and continueLabel is appended after the body and its opcode-3
      // instruction targeting breakLabel.
      code.addInstruction(breakLabel);

      expect('(');

      parseExpressionList(1);

      expect(')');

      Instruction tryLoop = continueLabel;

      code.addInstruction(new Instruction(-1, 5, tryLoop));

      parseStatement();

      code.addInstruction(new Instruction(-1, 3, breakLabel));
      code.addInstruction(tryLoop);

      breakLabel = savedBreak;
      continueLabel = savedContinue;
    }

    // For
    else if (accept(-89)) {
      breakLabel = new Instruction(-1, 0);
      continueLabel = new Instruction(-1, 0);

      Instruction tryLoop = new Instruction(-1, 0);
      Instruction action = new Instruction(-1, 0);

      expect('(');

      if (accept(-76)) {
        parseVarDeclarations();
        expect(';');
      } else if (!accept(';')) {
        parseExpressionList(0);
        expect(';');
      }

      // The three clauses are emitted in source order, so the increment code sits between
      // breakLabel and action, ahead of the body. The instructions targeting continueLabel,
      // action, tryLoop and breakLabel link these pieces into loop order.
      code.addInstruction(tryLoop);

      if (!accept(';')) {
        parseExpressionList(1);

        expect(';');
        code.addInstruction(new Instruction(-1, 5, continueLabel));
      }

      code.addInstruction(new Instruction(-1, 1, action));

      code.addInstruction(breakLabel);

      if (!accept(')')) {
        parseExpressionList(0);
        expect(')');
      }

      code.addInstruction(new Instruction(-1, 3, tryLoop));
      code.addInstruction(action);

      parseStatement();

      code.addInstruction(new Instruction(-1, 3, breakLabel));
      code.addInstruction(continueLabel);

      breakLabel = savedBreak;
      continueLabel = savedContinue;
    }

    // If
    else if (accept(-85)) {
      expect('(');

      parseExpressionList(1);

      expect(')');

      Instruction elseLabel = new Instruction(-1, 0);

      // Without an else, elseLabel is appended straight after the then-statement. With one, an
      // opcode-1 instruction to end first skips over the else-statement.
      code.addInstruction(new Instruction(-1, 5, elseLabel));

      parseStatement();

      if (accept(-92)) {
        Instruction end = new Instruction(-1, 0);

        code.addInstruction(new Instruction(-1, 1, end));
        code.addInstruction(elseLabel);

        parseStatement();

        code.addInstruction(end);
      } else {
        code.addInstruction(elseLabel);
      }
    }

    // Return
    else if (accept(-80)) {
      // Marked before the expression is parsed, for bare returns as well, which suppresses the
      // implicit return added in parseFunctionDeclaration.
      function.markReturnsValue();

      if (token == ';') {
        code.addInstruction(new Instruction(-1, 59));
      } else {
        parseExpressionList(1);

        code.addInstruction(new Instruction(-1, 58));
      }

      expect(';');
    }

    // Var
    else if (accept(-76)) {
      parseVarDeclarations();
      expect(';');
    }

    // Block
    else if (accept('{')) {
      parseBlockBody();
    }

    else if (continueLabel != null && accept(-97)) {
      code.addInstruction(new Instruction(-1, 1, continueLabel));
      expect(';');
    }

    else if (breakLabel != null && accept(-96)) {
      code.addInstruction(new Instruction(-1, 3, breakLabel));
      expect(';');
    } else if (accept(';')) {
      // Empty statement
    } else {
      // Expression statement
      parseExpressionList(0);

      expect(';');
    }
  }

  private ParserState parseBitXor(int mode) throws ParseException, IOException {
    ParserState state = parseBitAnd(mode);

    while (token == '^') {
      state.advance(code);

      advance();

      parseBitAnd(mode | 1).advance(code);
      code.addInstruction(new Instruction(-1, 40));
    }

    return state;
  }

  private void unexpectedToken() throws SyntaxErrorException {
    // Both error helpers report the current line and the text of the offending token from
    // tokenText.
    throw new SyntaxErrorException(line, tokenText());
  }

  private void unexpectedTokenWith(String expect) throws SyntaxErrorException {
    throw new SyntaxErrorException(line, tokenText(), expect);
  }

  private void throwUndefined(int line, String type, String name)
      throws UnrecognizedIdentifierError {
    // Takes an explicit line so pending calls can report the line where the call was made.
    throw new UnrecognizedIdentifierError(line, type, name);
  }
}
