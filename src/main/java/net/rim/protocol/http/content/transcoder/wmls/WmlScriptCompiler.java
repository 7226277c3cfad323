package net.rim.protocol.http.content.transcoder.wmls;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.wmls.bytecode.BytecodeConstants;
import net.rim.protocol.http.content.transcoder.wmls.bytecode.BytecodeFile;
import net.rim.protocol.http.content.transcoder.wmls.bytecode.ConstantEntry;
import net.rim.protocol.http.content.transcoder.wmls.bytecode.ConstantPool;
import net.rim.protocol.http.content.transcoder.wmls.bytecode.Function;
import net.rim.protocol.http.content.transcoder.wmls.bytecode.Instruction;
import net.rim.protocol.http.content.transcoder.wmls.bytecode.LibraryFunction;
import net.rim.protocol.http.content.transcoder.wmls.bytecode.Pragma;
import net.rim.protocol.http.content.transcoder.wmls.bytecode.StandardLibraries;
import net.rim.protocol.http.content.transcoder.wmls.parser.Lexer;
import net.rim.protocol.http.content.transcoder.wmls.parser.ParseError;
import net.rim.ippp.binary.ConsoleOut;

/**
 * This class compiles the source code of a WMLScript program into its byte code form.  Its <code>compile()</code> method
 * is the only non-private method of this class.
 */
public class WmlScriptCompiler implements BytecodeConstants {

    /**
     * Flags of the parsing context
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_ASSIGN = 1;
    private static final int MODE_DECLARE = 2;

    /**
     * The line number of the current token being parsed
     */
    private int currentLine;

    /**
     * The current token being parsed
     */
    private int currentToken;

    /**
     * The lexer used to scan the source code
     */
    private Lexer lexer;

    /**
     * The function currently being parsed
     */
    private FunctionScope currentFunction;

    /**
     * The module being created
     */
    private BytecodeFile module = new BytecodeFile();

    /**
     * The module's constant pool
     */
    private ConstantPool constants = module.getConstantPool();

    /**
     * A table used to map pragma names to URLs
     */
    private Hashtable pragmaUrls = new Hashtable();

    /**
     * A table used to map function names to descriptors
     */
    private Hashtable functions = new Hashtable();

    /**
     * Keeps references to function calls that appear before the called function is declared
     */
    private Vector pendingCalls = new Vector();

    /**
     * The function being emitted
     */
    private Function emitter;

    /**
     * The instruction to be targeted by break statements
     */
    private Instruction breakTarget;

    /**
     * The instruction to be targeted by continue statements
     */
    private Instruction continueTarget;

    /**
     * If an access control pragma has been specified, this holds the line number on which it has been defined.
     * Otherwise, it's -1.
     */
    private int accessControlLine = -1;

    /**
     * Whether the statement parsed last was a return statement.
     */
    private boolean lastStatementReturned;



    /**
     * Compiles scriptlet code into WML script bytecode.
     *
     * If an error occurs in parsing the source code, this method will throw an exception with detailed information about
     * the error.
     */
    public static void compile(final InputStream inputStream, final OutputStream outputStream, final PrintStream listing, final PrintStream debugConsole) throws IOException, WmlParseException {
        // ConsoleOut.out is static, so every compilation shares the last console set here.
        ConsoleOut.out = debugConsole;
        WmlScriptCompiler compiler = new WmlScriptCompiler();
        compiler.parseProgram(inputStream);
        compiler.module.writeTo(outputStream, listing);
    }

    /**
     * Returns a string representation of the current lexer token.
     */
    private String tokenText() {
        // try to represent the token as a string
        String retval = lexer.stringValue;
        // did the token have no string value?
        if (retval == null) {
            // try to represent the current token as a number
            if (lexer.token == -3) {
                // yes, obtain the decimal representation of the current token
                int value = lexer.numberValue;
                boolean sign = (value < 0);
                if (!sign) {
                    value = -value;
                }
                // The value is kept negative while its digits are taken off, because
                // Integer.MIN_VALUE has no positive counterpart and negating it would overflow.
                // For 42: it becomes -42, -42 % 10 gives '2', then -4 gives '4', so the text is
                // "42". The 65-char buffer is more than the 11 chars a signed int can need.
                char result[] = new char[64 + 1];
                int index = result.length;
                while (value <= -10) {
                    result[--index] = (char)(-(value % 10) + '0');
                    value /= 10;
                }
                result[--index] = (char)(-value + '0');
                if (sign) {
                    result[--index] = '-';
                }
                retval = new String(result, index, result.length - index);
            } else {
                // Tokens without a string value other than numbers are shown as the single char of
                // their code.
                char result[] = new char[1];
                result[0] = (char) lexer.token;
                retval = String.valueOf(result);
            }
        }
        return retval;
    }

    /**
     * This method streamlines the throwing of new DuplicateDefinitionExceptions.
     */
    private void throwDuplicate(final String category, final String identifier) throws DuplicateDefinitionException {
        throw new DuplicateDefinitionException(currentLine, category, identifier);
    }

    /**
     * Ensures that the current token is the expected one. If successful, the next token is obtained.
     */
    private void expect(final int token) throws WmlParseException {
        // throwExpected always throws, so advance runs only when the token matched.
        if (currentToken != token) {
            char result[] = new char[1];
            result[0] = (char) token;
            throwExpected(String.valueOf(result));
        }
        advance();
    }

    /**
     * Returns a reference to the FunctionScope instance that has the specified name, or null if there's no such function.
     */
    private FunctionScope findFunction(final String functionName) {
        return (FunctionScope)functions.get(functionName);
    }

    /**
     * Returns the name of the current identifier and advances to the next token. If the current token is not an identifier,
     * a syntax error is thrown.
     */
    private String getIdentifier() throws WmlParseException {
        // -2 is the identifier token. The name is read before advance replaces the lexer state.
        if (currentToken != -2) {
            throwSyntaxError();
        }
        String tempString = lexer.stringValue;
        advance();
        return tempString;
    }

    /**
     * Returns a string read by the current string literal token. If the current token is not a string literal,
     * a syntax error is thrown if required == true; otherwise, null is returned.
     */
    private String readString(final boolean required) throws WmlParseException {
        if ((currentToken != '\'') && (currentToken != '"')) {
            if (required) {
                throwSyntaxError();
            }
            return null;
        }
        // The string is read before advance, which overwrites lexer.stringValue.
        String tempString = lexer.stringValue;
        advance();
        return tempString;
    }

    /**
     * If the current token matches the specified one, it advances to the next one and returns true; otherwise,
     * it returns false.
     */
    private boolean accept(final int token) throws WmlParseException {
        if (currentToken == token) {
            advance();
            return true;
        }
        return false;
    }

    /**
     * This method is used for special cases where operator sequences have to be disambiguated.
     * If the current token matches the specified one and the lexer confirms the specified character, then
     * the next two tokens are consumed and the method returns true.  Otherwise, false is returned.
     */
    private boolean acceptOperator(final int token, final char nextChar) throws IOException, WmlParseException {
        // Both the current token and the following one are consumed, and only when the lexer
        // confirms nextChar after any spaces.
        if ((currentToken == token) && lexer.skipSpacesTo(nextChar)) {
            advance();
            advance();
            return true;
        }
        return false;
    }

    /**
     * Advances to the next token, updating the current token and line number
     */
    private void advance() throws WmlParseException {
        try {
            lexer.nextToken();
            currentToken = lexer.token;
            currentLine = lexer.lineNumber;
        } catch (ParseError e) {
            // Lexer failures are rethrown as WmlParseException. For I/O errors the line is taken
            // from the lexer, since currentLine has not been updated yet.
            throw new WmlParseException(e.getLine(), e.getText());
        } catch (IOException e) {
            throw new WmlParseException(lexer.lineNumber, e.toString());
        }
    }

    /**
     * Parses an addition-expr
     */
    private ControlState parseAdditive(final int context) throws WmlParseException {
        ControlState a = parseMultiplicative(context);
        while ((currentToken == '+') || (currentToken == '-')) {
            // The left operand is materialized only once an operator follows. A lone variable
            // therefore stays a type 1 state and can still be the target of an assignment.
            a.begin(emitter);
            char op = (char) currentToken;
            advance();
            // The right operand is always needed as a value, so MODE_ASSIGN is added. The loop
            // makes a - b - c left-associative.
            parseMultiplicative(context | MODE_ASSIGN).begin(emitter);
            emitter.addInstruction(new Instruction(-1, WmlScriptEncoding.toOpcode(op)));
        }
        return a;
    }

    /**
     * Parses an AND-expr
     */
    private ControlState parseBitwiseAnd(final int context) throws WmlParseException {
        ControlState a = parseRelational(context);
        while (currentToken == '&') {
            a.begin(emitter);
            advance();
            parseRelational(context | MODE_ASSIGN).begin(emitter);
            emitter.addInstruction(new Instruction(-1, 38));
        }
        return a;
    }

    /**
     * Parses an assignment-expr
     */
    private ControlState parseAssignment(final int context) throws WmlParseException {
        ControlState a = parseConditional(context);
        // check to see if the control state is a variable followed by an assignment operator
        if ((a.getType() == 1) && WmlScriptEncoding.isEncodedChar(currentToken)) {
            final char op = (char) currentToken;

            // compound operators need the variable's current value
            final int varIndex = a.getVariable().getIndex();
            // The 'p' and 'm' operators and plain '=' do not read the old value. Every other
            // compound operator loads it before the right side is evaluated, so the operator finds
            // it beneath the new operand.
            if ((op != '=') && (op != 'p') && (op != 'm')) {
                emitter.addInstruction(new Instruction(-1, 14, varIndex));
            }
            advance();
            // Recursing here makes assignment right-associative: a = b = c stores into b first.
            // The returned state is still the target's, not the right-hand side's.
            parseAssignment(context | MODE_ASSIGN).begin(emitter);

            // emit the operator and store
            if (op == 'p') {
                emitter.addInstruction(new Instruction(-1, 29, varIndex));
            } else if (op == 'm') {
                emitter.addInstruction(new Instruction(-1, 30, varIndex));
            } else {
                if (op != '=') {
                    emitter.addInstruction(new Instruction(-1, WmlScriptEncoding.toOpcode(op)));
                }
                emitter.addInstruction(new Instruction(-1, 15, varIndex));
            }
        }
        return a;
    }

    /**
     * Parses a relational-expr
     */
    private ControlState parseRelational(final int context) throws WmlParseException {
        ControlState a = parseEquality(context);
        while ((currentToken == '>') ||
               (currentToken == 71) ||
               (currentToken == '<') ||
               (currentToken == 66) ||
               (currentToken == 69) ||
               (currentToken == 78)) {
            a.begin(emitter);
            char op = (char) currentToken;
            advance();
            parseEquality(context | MODE_ASSIGN).begin(emitter);
            emitter.addInstruction(new Instruction(-1, WmlScriptEncoding.toOpcode(op)));
        }
        return a;
    }

    /**
     * Parses the block of code contained within braces
     */
    private void parseBlock() throws WmlParseException {
        while (!accept('}')) {
            if (accept(';')) {
                continue;
            }
            parseStatement();
        }
    }

    /**
     * Parses a logical AND-expr
     */
    private ControlState parseLogicalAnd(final int context) throws WmlParseException {
        // MODE_DECLARE is cleared for the operands, so it reaches only the logical operator
        // levels.
        ControlState a = parseBitwiseOr(context & ~MODE_DECLARE);
        while (currentToken == 65) {
            a.begin(emitter);
            // The alternative label is an empty instruction that jumps can refer to before it has
            // a position. It is placed after the right operand, so the right side is skipped when
            // the left side decides the result.
            Instruction alternative = new Instruction(-1, 0);
            emitter.addInstruction(new Instruction(-1, 52));
            emitter.addInstruction(new Instruction(-1, 5, alternative));
            advance();
            parseBitwiseOr((context | MODE_ASSIGN) & ~MODE_DECLARE).begin(emitter);
            // MODE_DECLARE comes only from the -79 prefix in parsePrimary. Operands are parsed
            // without it, so this extra instruction is emitted once, at the level that received
            // the flag.
            if ((context & MODE_DECLARE) != 0) {
                emitter.addInstruction(new Instruction(-1, 54));
            }
            emitter.addInstruction(alternative);
        }
        return a;
    }

    /**
     * Parses a logical OR-expr
     */
    private ControlState parseLogicalOr(final int context) throws WmlParseException {
        ControlState a = parseLogicalAnd(context);
        while (currentToken == 85) {
            a.begin(emitter);
            Instruction alternative = new Instruction(-1, 0);
            emitter.addInstruction(new Instruction(-1, 53));
            emitter.addInstruction(new Instruction(-1, 5, alternative));
            advance();
            parseLogicalAnd((context | MODE_ASSIGN) & ~MODE_DECLARE).begin(emitter);
            if ((context & MODE_DECLARE) != 0) {
                emitter.addInstruction(new Instruction(-1, 54));
            }
            emitter.addInstruction(alternative);
        }
        return a;
    }

    /**
     * Parses a var statement
     */
    private void parseVarDecl() throws WmlParseException {
        do {
            // The variable is declared before its initializer is parsed, so the initializer can
            // already refer to the new name. A declaration without '=' emits no code.
            LocalVariable var = currentFunction.declareLocal(currentLine, getIdentifier());
            if (accept('=')) {
                parseConditional(MODE_ASSIGN).begin(emitter);
                emitter.addInstruction(new Instruction(-1, 15, var.getIndex()));
            }
        } while (accept(','));
    }

    /**
     * Parses an expression-list
     */
    private ControlState parseExpressionList(final int context) throws WmlParseException {
        ControlState a = null;
        do {
            // Every expression except the last is ended, so its value is discarded. The last one
            // leaves a value only when the context asks for one with MODE_ASSIGN.
            if (a != null) {
                a.end(emitter);
            }
            a = parseAssignment(context);
        } while (accept(','));
        if ((context & MODE_ASSIGN) != 0) {
            a.begin(emitter);
        } else {
            a.end(emitter);
        }
        return a;
    }

    /**
     * Parses a function declaration with its parameter list and body.  Functions marked as external are
     * added to the export table.
     */
    private void parseFunction() throws WmlParseException {
        // check whether it's an external function
        boolean isExternal = false;
        if (accept(-90)) {
            isExternal = true;
        }

        // expect the function keyword
        if (!accept(-88)) {
            throwSyntaxError();
        }

        // get the function identifier and create a function object for it
        String functionName = getIdentifier();
        currentFunction = new FunctionScope(currentLine, functionName);
        // The function is registered before its parameters and body are parsed. Recursive calls
        // therefore resolve directly instead of through pendingCalls, and a duplicate name fails
        // at once.
        registerFunction(functionName, currentFunction);
        emitter = currentFunction.getCode();
        module.getFunctionPool().addFunction(emitter);

        // check whether it's an external function and add it to the export table
        if (isExternal) {
            module.getFunctionPool().getHeader().addFunction(emitter, functionName);
        }

        // expect the opening parenthesis followed by the parameter list
        expect('(');
        if (currentToken != ')') {
            do {
                currentFunction.declareLocal(currentLine, getIdentifier());
            } while (accept(','));
        }

        // lock the parameter list so that no more parameter names can be added
        expect(')');
        // After this, no more parameter names can be added.
        currentFunction.closeParameters();

        // expect the opening brace followed by the function body
        expect('{');
        // The targets are cleared so that a break or continue outside any loop in this body is not
        // accepted.
        continueTarget = null;
        breakTarget = null;
        parseBlock();

        // if the function can run past its last statement (no return statement, or a last
        // statement that only returns on some paths), add a default return at the end of the code
        if (!currentFunction.isFinished() || !lastStatementReturned) {
            emitter.addInstruction(new Instruction(-1, 59));
        }

        // calculate the number of arguments and local variables
        int nArgs = currentFunction.getParamCount();
        emitter.setNumberOfArguments(nArgs);
        // getNumberOfLocals counts the parameters as well, so they are subtracted. With 2
        // parameters and 3 var names, 5 - 2 gives 3 local variables.
        emitter.setNumberOfLocalVariables(currentFunction.getNumberOfLocals() - nArgs);
    }

    /**
     * Parses a multiplication-expr
     */
    private ControlState parseMultiplicative(final int context) throws WmlParseException {
        ControlState a = parsePostfix(context);
        while ((currentToken == '*') ||
               (currentToken == '/') ||
               (currentToken == '%') ||
               (currentToken == 68)) {
            a.begin(emitter);
            char op = (char) currentToken;
            advance();
            parsePostfix(context | MODE_ASSIGN).begin(emitter);
            emitter.addInstruction(new Instruction(-1, WmlScriptEncoding.toOpcode(op)));
        }
        return a;
    }

    /**
     * Parses a primary-expr
     */
    private ControlState parsePrimary(final int context) throws WmlParseException {
        // expressions that don't begin with an identifier
        String functionName = null;
        Instruction op;

        LocalVariable tempVar;
        ConstantEntry tempConstant;

        // Only the identifier case leaves this switch. Every other case returns or throws, so
        // functionName is set below.
        switch (currentToken) {
            case -2:
                functionName = getIdentifier();
                break;

            case '(':
                advance();
                ControlState a = parseExpressionList(context);
                expect(')');
                return a;

            case '\'':
            case '"':
                // An empty or missing string uses its own instruction instead of a constant pool
                // entry.
                if ((lexer.stringValue == null) || (lexer.stringValue.length() == 0)) {
                    emitter.addInstruction(new Instruction(-1, 23));
                } else {
                    tempConstant = constants.intern(new ConstantEntry(4, lexer.stringValue));
                    emitter.addInstruction(new Instruction(-1, 18, tempConstant));
                }
                advance();
                return new ControlState(currentLine, 2);

            case -3:
                int value = lexer.numberValue;
                if (value == 0x00) {
                    emitter.addInstruction(new Instruction(-1, 20));
                } else if (value == 0x01) {
                    emitter.addInstruction(new Instruction(-1, 21));
                } else if (value == -0x01) {
                    emitter.addInstruction(new Instruction(-1, 22));
                } else {
                    // pick the smallest constant entry type that holds the value
                    if ((-0x80 <= value) && (value <= 0x7f)) {
                        tempConstant = constants.intern(new ConstantEntry(0, lexer.numberValue));
                    } else if ((-0x8000 <= value) && (value <= 0x7fff)) {
                        tempConstant = constants.intern(new ConstantEntry(1, lexer.numberValue));
                    } else {
                        tempConstant = constants.intern(new ConstantEntry(2, lexer.numberValue));
                    }
                    emitter.addInstruction(new Instruction(-1, 18, tempConstant));
                }
                advance();
                return new ControlState(currentLine, 2);

            case -4:
                tempConstant = constants.intern(new ConstantEntry(3, lexer.numberValue));
                emitter.addInstruction(new Instruction(-1, 18, tempConstant));
                advance();
                return new ControlState(currentLine, 2);

            case '-':
                advance();
                a = parsePrimary(context | MODE_ASSIGN);
                a.begin(emitter);
                emitter.addInstruction(new Instruction(-1, 31));
                return a;

            case '+':
                advance();
                a = parsePrimary(context | MODE_ASSIGN);
                a.begin(emitter);
                // Unary '+' emits the same instruction that the literal 1 produces, followed by
                // instruction 34.
                emitter.addInstruction(new Instruction(-1, 21));
                emitter.addInstruction(new Instruction(-1, 34));
                return a;

            case -84:
                advance();
                a = parsePrimary(context | MODE_ASSIGN);
                a.begin(emitter);
                emitter.addInstruction(new Instruction(-1, 57));
                return a;

            case -79:
                advance();
                a = parsePrimary(context | MODE_ASSIGN | MODE_DECLARE);
                a.begin(emitter);
                emitter.addInstruction(new Instruction(-1, 56));
                return a;

            case '~':
            case '!':
                char ch = (char) currentToken;
                advance();
                a = parsePrimary(context | MODE_ASSIGN);
                a.begin(emitter);
                emitter.addInstruction(new Instruction(-1, WmlScriptEncoding.toOpcode(ch)));
                return a;

            case 80:
            case 77:
                // prefix increment or decrement of a local variable
                ch = (char) currentToken;
                advance();
                String varName = getIdentifier();
                tempVar = currentFunction.findLocal(varName);
                // The prefix increment and decrement only work on a declared local. The returned
                // type 1 state reads the variable after it has been updated.
                if (tempVar == null) {
                    throwUndefined(currentLine, "variable", varName);
                }
                emitter.addInstruction(new Instruction(-1, WmlScriptEncoding.toOpcode(ch), tempVar.getIndex()));
                return new ControlState(currentLine, 1, tempVar);

            case -73:
                emitter.addInstruction(new Instruction(-1, 25));
                advance();
                return new ControlState(currentLine, 2);

            case -72:
                emitter.addInstruction(new Instruction(-1, 26));
                advance();
                return new ControlState(currentLine, 2);

            case -71:
                emitter.addInstruction(new Instruction(-1, 24));
                advance();
                return new ControlState(currentLine, 2);

            default:
                throwSyntaxError();
        }

        // expressions that begin with an identifier
        switch (currentToken) {
            case '.':
                // static library function reference
                advance();
                String libraryFunctionName = getIdentifier();
                LibraryFunction lib = StandardLibraries.DEFAULT.getFunction(functionName, libraryFunctionName);
                if (lib == null) {
                    throwUndefined(currentLine, "library function", functionName + "." + libraryFunctionName);
                }
                expect('(');
                parseArguments();
                expect(')');
                emitter.addInstruction(new Instruction(-1, 10, lib));
                break;

            case '(':
                // function call
                advance();
                parseArguments();
                expect(')');

                // is it a function in this compilation unit?
                FunctionScope callee = findFunction(functionName);
                if (callee == null) {
                    // no, it isn't (yet) -- search it later
                    op = new Instruction(-1, 9);
                    pendingCalls.addElement(new ForwardReference(currentLine, functionName, op));
                } else {
                    // yes, it is
                    op = new Instruction(-1, 9, callee.getCode());
                }
                emitter.addInstruction(op);
                break;

            case '#':
                // call of a function in the compilation unit named by a url pragma
                String pragmaUrl = (String)pragmaUrls.get(functionName);
                if (pragmaUrl == null) {
                    throwUndefined(currentLine, "pragma url", functionName);
                }
                advance();
                String pragmaName = getIdentifier();
                expect('(');
                int numArgs = parseArguments();
                expect(')');
                op = new Instruction(-1, 12,
                    constants.intern(new ConstantEntry(4, pragmaUrl)),
                    constants.intern(new ConstantEntry(4, pragmaName)),
                    numArgs);
                emitter.addInstruction(op);
                break;

            default:
                // it's a local variable reference
                LocalVariable local = currentFunction.findLocal(functionName);
                if (local == null) {
                    throwUndefined(currentLine, "variable", functionName);
                }
                return new ControlState(currentLine, 1, local);
        }
        return new ControlState(currentLine, 2);
    }

    /**
     * Parses an OR-expr
     */
    private ControlState parseBitwiseOr(final int context) throws WmlParseException {
        ControlState a = parseBitwiseXor(context);
        while (currentToken == '|') {
            a.begin(emitter);
            advance();
            parseBitwiseXor(context | MODE_ASSIGN).begin(emitter);
            emitter.addInstruction(new Instruction(-1, 39));
        }
        return a;
    }

    /**
     * Parses the arguments of a call and returns their number
     */
    private int parseArguments() throws WmlParseException {
        int numArgs = 0;
        if (currentToken != ')') {
            do {
                // Each argument is parsed as a value, left to right. The count feeds the '#' call
                // instruction.
                parseAssignment(MODE_ASSIGN).begin(emitter);
                numArgs++;
            } while (accept(','));
        }
        return numArgs;
    }

    /**
     * Parses a postfix-expr
     */
    private ControlState parsePostfix(final int context) throws WmlParseException {
        ControlState a = parsePrimary(context);
        while ((currentToken == 80) || (currentToken == 77)) {

            char op = (char) currentToken;
            advance();

            // ensure that the current token is a variable
            if (a.getType() != 1) {
                this.throwSyntaxError();
            }

            int variableIndex = a.getVariable().getIndex();

            // is the value of this expression required?
            if ((context & MODE_ASSIGN) != 0) {
                // yes -- load the previous value of the variable and make the state a plain value
                emitter.addInstruction(new Instruction(-1, 14, variableIndex));
                a.setType(2);
            }

            // emit the instruction that updates the variable according to the operator
            emitter.addInstruction(new Instruction(-1, WmlScriptEncoding.toOpcode(op), variableIndex));
        }
        return a;
    }

    /**
     * Parses a pragma descriptor.
     */
    private void parsePragma() throws WmlParseException {
        // check for an url pragma -- this is the only one that doesn't go into the pragma pool
        boolean pragmaFound = false;
        if (accept(-74)) {
            String pragmaName = getIdentifier();
            if (pragmaUrls.get(pragmaName) != null) {
                throwDuplicate("url", pragmaName);
            }
            pragmaUrls.put(pragmaName, readString(true));
            return;
        }

        // check for an access control pragma
        if (accept(-99)) {
            // check to see if a previous pragma has defined an access control instruction
            if (accessControlLine != -1) {
                // yes - only one access control pragma is allowed in a compilation unit
                throw new WmlParseException(currentLine,
                    TranscoderLogger.getResource("ACCESS_CONTROL_PRAGMA_SPECIFIED") +
                    " " +
                    accessControlLine);
            }
            if (accept(-93)) {
                module.getPragmaPool().add(new Pragma(constants, 0, readString(true)));
                pragmaFound = true;
            }
            if (accept(-81)) {
                module.getPragmaPool().add(new Pragma(constants, 1, readString(true)));
                pragmaFound = true;
            }
            if (pragmaFound) {
                accessControlLine = currentLine;
                return;
            }
        } else {
            // check for a meta pragma
            if (accept(-83)) {
                if (accept(-82)) {
                    pragmaFound = true;
                } else if (accept(-86)) {
                    if (accept(-91)) {
                        pragmaFound = true;
                    }
                } else {
                    if (accept(-77) && accept(-98)) {
                        pragmaFound = true;
                    }
                }
                if (pragmaFound) {
                    String pragmaString = readString(true);
                    String pragmaName2 = readString(true);
                    String pragmaScheme = readString(false);
                    Pragma pragma;
                    if (pragmaScheme == null) {
                        pragma = new Pragma(constants, 2, pragmaString, pragmaName2);
                    } else {
                        pragma = new Pragma(constants, 3, pragmaString, pragmaName2, pragmaScheme);
                    }
                    module.getPragmaPool().add(pragma);
                    return;
                }
            }
        }
        throwSyntaxError();
    }

    /**
     * Parses a conditional-expr
     */
    private ControlState parseConditional(final int context) throws WmlParseException {
        ControlState a = parseLogicalOr(context);
        // There is no loop here: the else side recurses into parseConditional, which makes a ? b :
        // c ? d : e group to the right.
        if (currentToken == '?') {
            a.begin(emitter);
            Instruction alternative = new Instruction(-1, 0);
            emitter.addInstruction(new Instruction(-1, 5, alternative));
            advance();
            ControlState b = parseAssignment(context | MODE_ASSIGN);
            b.begin(emitter);
            expect(':');
            Instruction until = new Instruction(-1, 0);
            emitter.addInstruction(new Instruction(-1, 1, until));
            emitter.addInstruction(alternative);
            parseConditional(context | MODE_ASSIGN).begin(emitter);
            emitter.addInstruction(until);
        }
        return a;
    }

    /**
     * Parses an operand of a relational-expr
     */
    private ControlState parseEquality(final int context) throws WmlParseException {
        ControlState a = parseAdditive(context);
        while ((currentToken == 76) ||
               (currentToken == 82) ||
               (currentToken == 83)) {
            a.begin(emitter);
            char op = (char) currentToken;
            advance();
            parseAdditive(context | MODE_ASSIGN).begin(emitter);
            emitter.addInstruction(new Instruction(-1, WmlScriptEncoding.toOpcode(op)));
        }
        return a;
    }

    /**
     * Parses a compilation-unit
     */
    private void parseProgram(final InputStream is) throws IOException, WmlParseException {
        // initialize the parser data
        currentLine = 0;

        lexer = new Lexer(new BufferedInputStream(is));
        advance();

        // parse the pragma preamble, if available
        while (accept(-78)) {
            parsePragma();
            expect(';');
        }

        // parse the remaining functions
        while (currentToken != -1) {
            if (accept(';')) {
                continue;
            }
            parseFunction();
        }

        // resolve calls of functions that were declared after the call
        int numCalls = pendingCalls.size();
        for (int i = 0; i < numCalls; i++) {
            ForwardReference fref = (ForwardReference)pendingCalls.elementAt(i);
            String name = fref.getName();

            FunctionScope function = findFunction(name);
            if (function != null) {
              fref.getInstruction().setBlock(function.getCode());
            } else {
                throwUndefined(fref.getLine(), "function", name);
            }
        }
    }

    /**
     * Parses a statement
     */
    private void parseStatement() throws WmlParseException {
        // The enclosing loop's targets are saved here and restored after each loop, so a break or
        // continue after a nested loop still refers to the outer loop. Statements that are not
        // loops leave the targets as they are.
        Instruction savedBreak = breakTarget;
        Instruction savedContinue = continueTarget;
        boolean returned = false;
        if (accept(-75)) {
            // continueTarget is placed before the condition, so continue re-tests the condition. A
            // false condition jumps to breakTarget after the loop.
            continueTarget = new Instruction(-1, 0);
            breakTarget = new Instruction(-1, 0);
            emitter.addInstruction(continueTarget);
            expect('(');
            parseExpressionList(MODE_ASSIGN);
            expect(')');
            emitter.addInstruction(new Instruction(-1, 5, breakTarget));
            parseStatement();
            emitter.addInstruction(new Instruction(-1, 3, continueTarget));
            emitter.addInstruction(breakTarget);
            breakTarget = savedBreak;
            continueTarget = savedContinue;
        } else if (accept(-89)) {
            continueTarget = new Instruction(-1, 0);
            breakTarget = new Instruction(-1, 0);
            Instruction begin = new Instruction(-1, 0);
            Instruction body = new Instruction(-1, 0);
            expect('(');
            if (accept(-76)) {
                parseVarDecl();
                expect(';');
            } else if (!accept(';')) {
                parseExpressionList(MODE_NORMAL);
                expect(';');
            }
            // this address points to the start of the condition part, if existent
            emitter.addInstruction(begin);
            // parse the condition part, if available, and leave the loop if it fails
            if (!accept(';')) {
                parseExpressionList(MODE_ASSIGN);
                expect(';');
                emitter.addInstruction(new Instruction(-1, 5, breakTarget));
            }
            // The increment part comes before the body in the source, so it is emitted first.
            // Jumps route around it: init, begin: condition, exit to breakTarget on failure, jump
            // to body, continueTarget: increment, jump to begin, body: statement, jump to
            // continueTarget, breakTarget.
            emitter.addInstruction(new Instruction(-1, 1, body));
            // this address points to the start of the increment part, if existent
            emitter.addInstruction(continueTarget);
            // parse the increment part, if available, and loop to the condition
            if (!accept(')')) {
                parseExpressionList(MODE_NORMAL);
                expect(')');
            }
            emitter.addInstruction(new Instruction(-1, 3, begin));
            // this address points to the body of the statement
            emitter.addInstruction(body);
            parseStatement();
            emitter.addInstruction(new Instruction(-1, 3, continueTarget));
            emitter.addInstruction(breakTarget);
            breakTarget = savedBreak;
            continueTarget = savedContinue;
        } else if (accept(-85)) {
            // parse the if expression
            expect('(');
            parseExpressionList(MODE_ASSIGN);
            expect(')');
            Instruction alternative = new Instruction(-1, 0);
            emitter.addInstruction(new Instruction(-1, 5, alternative));

            // parse the then clause
            parseStatement();

            // is there an else clause?
            if (accept(-92)) {
                // parse the else clause
                Instruction until = new Instruction(-1, 0);
                emitter.addInstruction(new Instruction(-1, 1, until));
                emitter.addInstruction(alternative);
                parseStatement();
                emitter.addInstruction(until);
            } else {
                // no else clause -- just plug the 'if' instruction
                emitter.addInstruction(alternative);
            }
        } else if (accept(-80)) {
            // Any return marks the function finished. A bare return uses a different instruction
            // from one that returns a value.
            currentFunction.markFinished();
            if (currentToken == ';') {
                emitter.addInstruction(new Instruction(-1, 59));
            } else {
                parseExpressionList(MODE_ASSIGN);
                emitter.addInstruction(new Instruction(-1, 58));
            }
            expect(';');
            returned = true;
        } else if (accept(-76)) {
            parseVarDecl();
            expect(';');
        } else if (accept('{')) {
            parseBlock();
        } else if ((breakTarget != null) && accept(-97)) {
            emitter.addInstruction(new Instruction(-1, 1, breakTarget));
            expect(';');
        } else if ((continueTarget != null) && accept(-96)) {
            emitter.addInstruction(new Instruction(-1, 3, continueTarget));
            expect(';');
        } else if (!accept(';')) {
            // parse an expression-list that is guaranteed to get no RValues into the function's stack
            parseExpressionList(MODE_NORMAL);
            expect(';');
        }
        lastStatementReturned = returned;
    }

    /**
     * Parses an exclusive-or-expr
     */
    private ControlState parseBitwiseXor(final int context) throws WmlParseException {
        ControlState a = parseBitwiseAnd(context);
        while (currentToken == '^') {
            a.begin(emitter);
            advance();
            parseBitwiseAnd(context | MODE_ASSIGN).begin(emitter);
            emitter.addInstruction(new Instruction(-1, 40));
        }
        return a;
    }

    /**
     * Throws an exception when an unexpected token is found
     */
    private void throwSyntaxError() throws ExpectedTokenException {
        throw new ExpectedTokenException(currentLine, tokenText());
    }

    /**
     * Throws an exception when an expected token is not found.
     */
    private void throwExpected(final String expectedToken) throws ExpectedTokenException {
        throw new ExpectedTokenException(currentLine, tokenText(), expectedToken);
    }

    /**
     * Throws an exception when an identifier isn't defined.
     */
    private void throwUndefined(final int line, final String category, final String name) throws UnrecognizedIdentifierException {
        throw new UnrecognizedIdentifierException(line, category, name);
    }

    /**
     * Registers the specified function and throws an exception if it's already defined in this module.
     */
    private void registerFunction(final String name, final FunctionScope function) throws DuplicateDefinitionException {
        FunctionScope result = findFunction(name);
        // Function names must be unique in the unit. A second definition fails at its own line.
        if (result != null) {
            throwDuplicate("function", name);
        }
        functions.put(name, function);
    }
}
