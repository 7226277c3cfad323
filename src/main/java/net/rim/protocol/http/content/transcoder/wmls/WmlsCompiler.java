package net.rim.protocol.http.content.transcoder.wmls;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.wmls.codegen.AccessPragma;
import net.rim.protocol.http.content.transcoder.wmls.codegen.CompileListener;
import net.rim.protocol.http.content.transcoder.wmls.codegen.CodeBuffer;
import net.rim.protocol.http.content.transcoder.wmls.codegen.CompilationUnit;
import net.rim.protocol.http.content.transcoder.wmls.codegen.ConstantEntry;
import net.rim.protocol.http.content.transcoder.wmls.codegen.ConstantPool;
import net.rim.protocol.http.content.transcoder.wmls.codegen.Instruction;
import net.rim.protocol.http.content.transcoder.wmls.codegen.LibraryFunction;
import net.rim.protocol.http.content.transcoder.wmls.codegen.StandardLibrary;
import net.rim.protocol.http.content.transcoder.wmls.util.CompilerOutput;
import net.rim.protocol.http.content.transcoder.wmls.lexer.LineException;
import net.rim.protocol.http.content.transcoder.wmls.lexer.Tokenizer;

/**
 * A recursive-descent compiler for the WMLScript language.  The only public
 * entry point is compile; parsing starts at parseUnit.
 */

public class WmlsCompiler implements CompileListener {
    /**
     * Copy of lexer.line, refreshed by every successful nextToken; errors and new Expressions are
     * tagged with it.
     */
    private int line;                               // Current line
    /**
     * Copy of lexer.token, refreshed by nextToken; every parse decision compares against this
     * value rather than asking the lexer.
     */
    private int tokenType;                          // Current token
    private Tokenizer lexer;                        // The lexer

    // Compilation data structures
    private FunctionScope currentFunction;          // The current function scope
    /**
     * Replaced by parseFunction for each function; every parse method appends to whatever buffer
     * this holds at the time.
     */
    private CodeBuffer currentCode;                 // The current code buffer
    /**
     * Set to a fresh label by each while and for statement and restored by parseStatement
     * afterwards; while it is null the jump statement that targets it is not recognised.
     */
    private Instruction breakLabel;                 // Re-entry label of the innermost loop
    /**
     * Null outside loops, which likewise stops parseStatement from accepting the jump statement
     * that targets it.
     */
    private Instruction continueLabel;              // Exit label of the innermost loop
    /**
     * Must be declared before constants, because field initializers run in declaration order and
     * constants is read from this unit.
     */
    private CompilationUnit unit = new CompilationUnit();       // Current compilation unit
    /**
     * Literal, url, member-name and string entries are added through this pool, and the index add
     * returns becomes an instruction operand.
     */
    private ConstantPool constants = unit.getConstants();       // Constant pool for the compilation unit
    private Hashtable urlPragmas = new Hashtable();             // Table of urls
    /**
     * Filled as each function header is parsed, so a lookup during parsing sees only functions
     * already declared.
     */
    private Hashtable functions = new Hashtable();              // Functions table
    /**
     * Holds PendingCall entries whose call instruction was created without a target; parseUnit
     * patches them after the last function.
     */
    private Vector pendingCalls = new Vector();                 // List of calls to functions not declared yet

    // Miscellaneous
    private int accessControlLine = -1;             // Checking access control pragma multiplicity

    // Expression modes.
    private static final int MODE_NONE    = 0;      // The value is not used.
    /**
     * Modes are bit flags combined with |; the right operand of every binary operator is parsed
     * with MODE_READ added because its value is always emitted.
     */
    private static final int MODE_READ    = 1;      // The value is read.
    /**
     * Added only by one prefix form in parsePrimary and masked off for operands of the logical
     * operators, which emit an extra instruction after their right operand when the caller's mode
     * carries it.
     */
    private static final int MODE_WRITE   = 2;

    /**
     * A second definition of a name throws a DuplicateException at the current line, so the first
     * FunctionScope is never replaced.
     */
    private void defineFunction(String name, FunctionScope function) throws DuplicateException {
        if (findFunction(name) != null)
            throwDuplicate("function", name);
        functions.put(name, function);
    }

    /**
     * A fresh compiler is built per call, so no parse state carries over, but CompilerOutput.out
     * is static and every call overwrites it. The unit is written to os only if parsing completes
     * without throwing.
     */
    public static void compile(InputStream input, OutputStream os,
                               PrintStream cos, PrintStream logStream) throws IOException, CompilerException {
        CompilerOutput.out = logStream;
        WmlsCompiler compiler = new WmlsCompiler();
        compiler.parseUnit(input);
        compiler.unit.write(os, cos);
    }

    /**
     * Text shown in syntax errors for the current token: the lexer's text when present, otherwise
     * the decimal form of an integer token's value, otherwise the token code cast to one char.
     */
    private String tokenText() {
        String text = lexer.tokenText;
        if (text == null) {
            if (lexer.token == -3) {
                int number = lexer.tokenValue;
                char[] buffer = new char[65];
                int i = buffer.length - 1;
                boolean negative = number < 0;
                // Digits are taken from the negated value so that the minimum integer is handled
                if (!negative)
                    number = -number;
                // Digits are taken from a value kept at zero or below; for 205 the number becomes
                // -205, the loop writes '5' and then '0' (number goes to -20, then -2), and the
                // last digit '2' lands at buffer[62].
                for (; number <= -10; number /= 10)
                    buffer[i--] = (char)('0' + (char)-(number % 10));
                buffer[i] = (char)('0' + (char)-number);
                // For -7 the loop is skipped, '7' goes into buffer[64] and '-' into buffer[63],
                // giving "-7".
                if (negative)
                    buffer[--i] = '-';
                // i indexes the first written char, so the string runs from i to the end of the
                // array; 65 slots exceed the 11 chars any int needs.
                text = new String(buffer, i, buffer.length - i);
            } else
                text = String.valueOf(new char[] { (char)lexer.token });
        }
        return text;
    }

    /**
     * Throws an appropriate exception for a symbol previously found.
     */
    private void throwDuplicate(String type, String name) throws DuplicateException {
        // Uses the current line, so the error points at where the second declaration was read.
        throw new DuplicateException(line, type, name);
    }

    /**
     * Consumes the token only on a match; a mismatch throws with the expected token cast to a
     * single char.
     */
    private void expect(int token) throws CompilerException {
        if (tokenType != token)
            throwExpected(String.valueOf(new char[] { (char)token }));
        nextToken();
    }

    /**
     * Returns null for a name not yet declared, which callers treat as unresolved or as a call to
     * patch later.
     */
    private FunctionScope findFunction(String name) {
        return (FunctionScope)functions.get(name);
    }

    /**
     * Accepts only token kind -2; the name is taken from tokenText before nextToken replaces it.
     */
    private String getIdentifier() throws CompilerException {
        if (tokenType != -2)
            throwSyntaxError();
        String name = lexer.tokenText;
        nextToken();
        return name;
    }

    /**
     * With mandatory false, a token of neither quote kind returns null and is left unconsumed;
     * with mandatory true it throws.
     */
    private String readString(boolean mandatory) throws CompilerException {
        if (tokenType != '\'' && tokenType != '"') {
            if (!mandatory)
                return null;
            throwSyntaxError();
        }
        String text = lexer.tokenText;
        nextToken();
        return text;
    }

    /**
     * Probe that consumes the token only when it matches and reports whether it did, letting
     * callers try alternatives in order.
     */
    private boolean accept(int token) throws CompilerException {
        if (tokenType == token) {
            nextToken();
            return true;
        }
        return false;
    }

    /**
     * Consumes two tokens only when the current token is token1 and the lexer's skipTo(token2)
     * returns true; otherwise nothing is consumed.
     */
    private boolean acceptCompound(int token1, char token2) throws IOException, CompilerException {
        if (tokenType == token1 && lexer.skipTo(token2)) {
            nextToken();
            nextToken();
            return true;
        }
        return false;
    }

    /**
     * Converts lexer failures: a LineException keeps its own line and detail, while an IOException
     * is reported at the lexer's line with the exception text.
     */
    private void nextToken() throws CompilerException {
        try {
            lexer.nextToken();
            // tokenType and line change only after a successful read, so on failure they still
            // describe the previous token.
            tokenType = lexer.token;
            line = lexer.line;
        } catch (LineException le) {
            throw new CompilerException(le.getLine(), le.getDetail());
        } catch (IOException ie) {
            throw new CompilerException(lexer.line, ie.toString());
        }
    }

    /**
     * Parses the rule
     *
     *      additiveExpr : multiplicativeExpr
     *                   | additiveExpr '+' multiplicativeExpr
     *                   | additiveExpr '-' multiplicativeExpr
     */
    private Expression parseAdditive(int l) throws CompilerException {
        // Left-associative: each left side is emitted before the next right operand is parsed, so
        // a - b - c computes a - b first and then subtracts c. A lone operand is returned without
        // being emitted, so it can still become an assignment target.
        Expression expr = parseMultiplicative(l);
        while (tokenType == '+' || tokenType == '-') {
            expr.emitValue(currentCode);
            char op = (char)tokenType;
            nextToken();
            parseMultiplicative(l | MODE_READ).emitValue(currentCode);
            // The operator opcode follows both operand values and comes from OpcodeMap by the
            // captured token char.
            currentCode.add(new Instruction(-1, OpcodeMap.opcodeOf(op)));
        }
        return expr;
    }


    /**
     * Parses the rule
     *
     *      andExpr : equalityExpr
     *              | andExpr '&' equalityExpr
     */
    private Expression parseBitAnd(int l) throws CompilerException {
        // Bitwise AND operator
        Expression expr = parseRelational(l);
        while (tokenType == '&') {
            expr.emitValue(currentCode);
            nextToken();
            parseRelational(l | MODE_READ).emitValue(currentCode);
            // The only operator at this level, so its opcode is fixed instead of being looked up.
            currentCode.add(new Instruction(-1, 38));
        }
        return expr;
    }

    /**
     * Parses the rule
     *
     *      assignmentExpr : conditionalExpr
     *                     | lvalue assignment_op assignmentExpr
     */
    private Expression parseAssignment(int l) throws CompilerException {
        Expression expr = parseConditional(l);
        // Assignment applies only when the parsed expression is type 1, the unemitted variable
        // reference parsePrimary returns for a plain identifier or a prefix step; otherwise the
        // operator token is left for the caller.
        if (expr.getType() == 1 && OpcodeMap.isAssignOperator(tokenType)) {
            char operator = (char)tokenType;                    // Capture token
            int slot = expr.getVariable().getIndex();           // Capture the local variable
            // Compound operators other than 'p' and 'm' emit opcode 14 on the slot first, then the
            // right-hand value, the operator opcode and opcode 15 on the slot; plain '=' emits
            // only the value and opcode 15.
            if (operator != '=' && operator != 'p' && operator != 'm')
                currentCode.add(new Instruction(-1, 14, slot));
            nextToken();	                                    // Next token
            // Recursing into parseAssignment makes assignment right-associative: in a = b = 1 the
            // store to b is emitted before the store to a.
            parseAssignment(l | MODE_READ).emitValue(currentCode);
            // 'p' and 'm' fold the operation and the store into one instruction on the slot (29 or
            // 30) with no separate operator opcode.
            if (operator == 'p')
                currentCode.add(new Instruction(-1, 29, slot));
            else if (operator == 'm')
                currentCode.add(new Instruction(-1, 30, slot));
            else {
                if (operator != '=')
                    currentCode.add(new Instruction(-1, OpcodeMap.opcodeOf(operator)));
                currentCode.add(new Instruction(-1, 15, slot));
            }
        }
        return expr;
    }

    /**
     * Parses the rule
     *
     *      relationalExpr : shiftExpr
     *                     | relationalExpr '<' shiftExpr
     *                     | relationalExpr '>' shiftExpr
     *                     | relationalExpr '<=' shiftExpr
     *                     | relationalExpr '>=' shiftExpr
     *                     | relationalExpr '==' shiftExpr
     *                     | relationalExpr '!=' shiftExpr
     */
    private Expression parseRelational(int l) throws CompilerException {
        // Relational and equality operators
        Expression expr = parseShift(l);
        // Six token codes share this one precedence level and associate to the left, so equality
        // and ordering comparisons are not separated.
        while (tokenType == 62 || tokenType == 71 || tokenType == 60 || tokenType == 66
                || tokenType == 69 || tokenType == 78) {
            expr.emitValue(currentCode);
            char operator = (char)tokenType;                    // Capture token
            nextToken();
            parseShift(l | MODE_READ).emitValue(currentCode);
            currentCode.add(new Instruction(-1, OpcodeMap.opcodeOf(operator)));
        }
        return expr;
    }

    /**
     * Parses the rule
     *
     *      block : '{' { statement } '}'
     */
    private void parseBlock() throws CompilerException {
        // Block
        while (!accept('}')) {
            // The opening brace has already been consumed by the caller; the loop runs until the
            // matching '}' and skips bare ';' statements.
            if (accept(';'))
                ; // Empty statement
            else
                parseStatement();
        }
    }

    /**
     * Parses the rule
     *
     *      logicalAndExpr : bitOrExpr
     *                     | logicalAndExpr '&&' bitOrExpr
     */
    private Expression parseLogicalAnd(int l) throws CompilerException {
        // Logical AND operator
        Expression expr = parseBitOr(l & ~MODE_WRITE);
        // After the left value, opcode 52 and a jump (opcode 5) to label precede the right
        // operand, with label placed after it, so the right side can be skipped. Operands are
        // parsed with MODE_WRITE cleared; when the caller's mode has it, opcode 54 is added after
        // the right operand instead.
        while (tokenType == 65) {
            expr.emitValue(currentCode);
            Instruction label = new Instruction(-1, 0);
            currentCode.add(new Instruction(-1, 52));
            currentCode.add(new Instruction(-1, 5, label));
            nextToken();
            parseBitOr((l | MODE_READ) & ~MODE_WRITE).emitValue(currentCode);
            if ((l & MODE_WRITE) != 0)
                currentCode.add(new Instruction(-1, 54));
            currentCode.add(label);
        }
        return expr;
    }

    /**
     * Parses the rule
     *
     *      logicalOrExpr : logicalAndExpr
     *                    | logicalOrExpr '||' logicalAndExpr
     */
    private Expression parseLogicalOr(int l) throws CompilerException {
        // Logical OR operator
        Expression expr = parseLogicalAnd(l);
        // Same layout as the logical AND level, with opcode 53 in place of 52.
        while (tokenType == 85) {
            expr.emitValue(currentCode);
            Instruction label = new Instruction(-1, 0);
            currentCode.add(new Instruction(-1, 53));
            currentCode.add(new Instruction(-1, 5, label));
            nextToken();
            parseLogicalAnd((l | MODE_READ) & ~MODE_WRITE).emitValue(currentCode);
            if ((l & MODE_WRITE) != 0)
                currentCode.add(new Instruction(-1, 54));
            currentCode.add(label);
        }
        return expr;
    }

    /**
     * Parses the rule
     *
     *      declarator : identifier [ '=' conditionalExpr ]
     *      varDecl : declarator { ',' declarator }
     */
    private void parseVarDecl() throws CompilerException {
        // Variable declaration
        do {
            // Each name is declared in the current function scope; the initializer is parsed by
            // parseConditional, so an unparenthesised assignment is not accepted as an
            // initializer.
            Variable var = currentFunction.declare(line, getIdentifier());
            if (accept('=')) {
                parseConditional(MODE_READ).emitValue(currentCode);
                // Same store instruction as a plain assignment, on the new variable's slot.
                currentCode.add(new Instruction(-1, 15, var.getIndex()));
            }
        } while (accept(','));
    }

    /**
     * Parses the rule
     *
     *      expressionList : assignmentExpr { ',' assignmentExpr }
     */
    private Expression parseExpressionList(int l) throws CompilerException {
        // List of expressions
        Expression expr = null;
        // Every expression except the last is discarded as soon as a comma follows it; the last
        // keeps its value only under MODE_READ. For (a = 1, b) read as a value, a = 1 is discarded
        // and b is emitted.
        do {
            if (expr != null)
                expr.emitDiscard(currentCode);
            expr = parseAssignment(l);
        } while (accept(','));
        if ((l & MODE_READ) != 0)
            expr.emitValue(currentCode);
        else
            expr.emitDiscard(currentCode);
        return expr;
    }

    /**
     * Parses the rule
     *
     *      params : /* empty
     *             | identifier { ',' identifier }
     *
     *      modifier : /* empty
     *               | 'extern'
     *
     *      functionName : identifier
     *
     *      function : [ modifier ] 'function' functionName '(' params ')' block
     */
    private void parseFunction() throws CompilerException {
        // The optional modifier only decides whether the function's code is exported under its
        // name.
        boolean exported = false;
        if (accept(-90))
            exported = true;
        if (!accept(-88))
            throwSyntaxError();
        String name = getIdentifier();
        // The function is registered before its body is parsed, so a call to itself resolves
        // directly instead of becoming a pending call.
        currentFunction = new FunctionScope(line, name);
        defineFunction(name, currentFunction);

        currentCode = currentFunction.getCode();
        // Called once per function, each time with that function's own buffer.
        unit.getProgram().setMain(currentCode);
        if (exported)
            unit.getProgram().getExports().export(currentCode, name);

        expect('(');

        // Parameters
        if (tokenType != ')') {
            // Parameters are declared before beginBody, so they occupy the first slots and
            // paramCount counts them.
            do {
                currentFunction.declare(line, getIdentifier());
            } while (accept(','));
        }
        expect(')');
        currentFunction.beginBody();

        expect('{');
        // Cleared so no loop label from an earlier function survives, and jump statements are
        // refused outside loops in this body.
        breakLabel = null;
        continueLabel = null;
        parseBlock(); // block

        // A body that does not end with a return gets opcode 59, the same instruction a bare
        // return emits.
        if (!currentFunction.endsWithReturn())
            currentCode.add(new Instruction(-1, 59));

        int argCount = currentFunction.paramCount();
        currentCode.setParamCount(argCount);
        // The scope's local count includes the parameters, so subtracting them leaves the body's
        // own locals; 5 slots with 2 parameters gives 3.
        currentCode.setLocalCount(currentFunction.getNumberOfLocals() - argCount);
    }

    /**
     * Parses the rule
     *
     *      multiplicativeExpr : unaryExpr
     *                         | multiplicativeExpr '*' unaryExpr
     *                         | multiplicativeExpr '/' unaryExpr
     *                         | multiplicativeExpr '%' unaryExpr
     *                         | multiplicativeExpr 'div' unaryExpr
     */
    private Expression parseMultiplicative(int l) throws CompilerException {
        Expression expr = parsePostfix(l);
        // Four token kinds share this level; token 68 has no single-char form and is mapped by
        // OpcodeMap like the others.
        while (tokenType == '*'
                || tokenType == '/' || tokenType == '%' || tokenType == 68) {
            expr.emitValue(currentCode);
            char operator = (char)tokenType;                    // Capture token
            nextToken();
            parsePostfix(l | MODE_READ).emitValue(currentCode);
            currentCode.add(new Instruction(-1, OpcodeMap.opcodeOf(operator)));
        }
        return expr;
    }

    /**
     * Parses the rule
     *
     *      primaryExpr : INTEGER
     *                  | FLOAT
     *                  | identifier
     *                  | '++' identifier
     *                  | '--' identifier
     *                  | '!' unaryExpr
     *                  | '-' unaryExpr
     *                  | '+' unaryExpr
     *                  | '~' unaryExpr
     *                  | identifier '(' arguments ')'
     *                  | identifier '#' identifier '(' arguments ')'
     *                  | identifier '.' identifier '(' arguments ')'
     *                  | '(' expressionList ')'
     *                  | 'invalid'
     *                  | 'true'
     *                  | 'false'
     *                  | STRING0
     *                  | STRING2
     *                  | 'typeof' unaryExpr
     *                  | 'isvalid' unaryExpr
     */
    private Expression parsePrimary(int l) throws CompilerException {
        Expression expr;
        int number;
        ConstantEntry ce;
        String name = null;
        String member;
        Variable var;
        Instruction ins;
        char operator;
        // The first switch handles prefix forms and literals, each returning at once; only an
        // identifier breaks out to the second switch, which chooses between a call and a variable.
        switch (tokenType) {
            // Prefix forms consume their token and parse only a primary as operand, so they bind
            // tighter than any binary operator.
            case -84:
                nextToken();
                expr = parsePrimary(l | MODE_READ);
                expr.emitValue(currentCode);
                currentCode.add(new Instruction(-1, 57));
                return expr;

            // The only form that adds MODE_WRITE to its operand's mode.
            case -79:
                nextToken();
                expr = parsePrimary(l | MODE_READ | MODE_WRITE);
                expr.emitValue(currentCode);
                currentCode.add(new Instruction(-1, 56));
                return expr;

            // Keyword literals emit one instruction with no pool entry and return an already
            // emitted value (type 2).
            case -73:
                currentCode.add(new Instruction(-1, 25));
                nextToken();
                return new Expression(line, 2);

            case -72:
                currentCode.add(new Instruction(-1, 26));
                nextToken();
                return new Expression(line, 2);

            case -71:
                currentCode.add(new Instruction(-1, 24));
                nextToken();
                return new Expression(line, 2);

            // Token -4 stores lexer.tokenValue in a kind 3 constant entry; the pool index becomes
            // the operand of opcode 18.
            case -4:
                ce = new ConstantEntry(3, lexer.tokenValue);
                currentCode.add(new Instruction(-1, 18, constants.add(ce)));
                nextToken();
                return new Expression(line, 2);

            case -3:
                number = lexer.tokenValue;
                // 0, 1 and -1 have dedicated opcodes and take no pool entry.
                if (number == 0)
                    currentCode.add(new Instruction(-1, 20));
                else if (number == 1)
                    currentCode.add(new Instruction(-1, 21));
                else if (number == -1)
                    currentCode.add(new Instruction(-1, 22));
                else {
                    // Picks the smallest fitting pool kind: -128..127 is kind 0, -32768..32767
                    // (0xffff8000 is -32768 as an int) is kind 1, anything else kind 2; 100 gives
                    // 0, 300 gives 1, 70000 gives 2.
                    if (-128 <= number && number <= 127)
                        ce = new ConstantEntry(0, lexer.tokenValue);
                    else if (0xffff8000 <= number && number <= 0x7fff)
                        ce = new ConstantEntry(1, lexer.tokenValue);
                    else
                        ce = new ConstantEntry(2, lexer.tokenValue);
                    currentCode.add(new Instruction(-1, 18, constants.add(ce)));
                }
                nextToken();
                return new Expression(line, 2);

            // The step opcode is emitted on the variable's slot right away, and the variable is
            // returned as an unemitted reference, leaving its use to the caller.
            case 77:
            case 80:
                operator = (char)tokenType;
                nextToken();
                name = getIdentifier();
                var = currentFunction.lookup(name);
                if (var == null)
                    throwUnresolved(line, "variable", name);
                currentCode.add(new Instruction(-1, OpcodeMap.opcodeOf(operator), var.getIndex()));
                return new Expression(line, 1, var);

            case '-':
                nextToken();
                expr = parsePrimary(l | MODE_READ);
                expr.emitValue(currentCode);
                // Unary minus emits the operand value and then opcode 31.
                currentCode.add(new Instruction(-1, 31));
                return expr;

            case '!':
            case '~':
                operator = (char)tokenType;
                nextToken();
                expr = parsePrimary(l | MODE_READ);
                expr.emitValue(currentCode);
                currentCode.add(new Instruction(-1, OpcodeMap.opcodeOf(operator)));
                return expr;

            // Unary plus emits the operand, then opcode 21 (the one the literal 1 uses) and opcode
            // 34.
            case '+':
                nextToken();
                expr = parsePrimary(l | MODE_READ);
                expr.emitValue(currentCode);
                currentCode.add(new Instruction(-1, 21));
                currentCode.add(new Instruction(-1, 34));
                return expr;

            case '(':
                nextToken();
                // The list is parsed with the caller's mode, so emitting or discarding its final
                // value happens inside parseExpressionList.
                expr = parseExpressionList(l);
                expect(')');
                return expr;

            case '"':
            case '\'':
                // A null or empty string uses opcode 23 instead of a pool entry.
                if (lexer.tokenText != null && lexer.tokenText.length() != 0) {
                    ce = new ConstantEntry(4, lexer.tokenText);
                    currentCode.add(new Instruction(-1, 18, constants.add(ce)));
                } else
                    currentCode.add(new Instruction(-1, 23));
                nextToken();
                return new Expression(line, 2);
            case -2:
                name = getIdentifier();
                break;
            default:
                throwSyntaxError();
        }
        // After an identifier, the next token selects an external call, a library call, a local
        // call or a plain variable.
        switch (tokenType) {
            case '#':
                String pragmaUrl = (String)urlPragmas.get(name);
                if (pragmaUrl == null)
                    throwUnresolved(line, "pragma url", name);
                nextToken();
                member = getIdentifier();
                expect('(');
                int numberOfArguments = parseArguments();
                expect(')');
                // Opcode 12 carries the pool indexes of the url and the function name plus the
                // argument count; the argument values were emitted before it.
                currentCode.add(new Instruction(-1, 12,
                        constants.add(new ConstantEntry(4, pragmaUrl)),
                        constants.add(new ConstantEntry(4, member)),
                        numberOfArguments));
                return new Expression(line, 2);

            case '.':
                LibraryFunction lib;
                nextToken();
                member = getIdentifier();
                // An unknown library and member pair throws, reported as name.member.
                lib = StandardLibrary.INSTANCE.lookup(name, member);
                if (lib == null)
                    throwUnresolved(line, "library function", name + '.' + member);
                expect('(');
                // The argument count returned here is not passed on for this call form.
                parseArguments();
                expect(')');
                currentCode.add(new Instruction(-1, 10, lib));
                return new Expression(line, 2);

            case '(':
                nextToken();
                parseArguments();
                expect(')');
                FunctionScope function = findFunction(name);
                // A function declared earlier, or the one being parsed, is targeted directly; any
                // other name gets an untargeted instruction recorded for patching in parseUnit.
                if (function == null) {
                    ins = new Instruction(-1, 9);
                    pendingCalls.addElement(new PendingCall(line, name, ins));
                } else
                    ins = new Instruction(-1, 9, function.getCode());
                currentCode.add(ins);
                return new Expression(line, 2);

            default:
                // A plain identifier must be a variable declared in the current function; no code
                // is emitted here, so the caller chooses read, discard or assignment.
                var = currentFunction.lookup(name);
                if (var == null)
                    throwUnresolved(line, "variable", name);
                return new Expression(line, 1, var);
        }
    }

    /**
     * Parses the rule
     *
     *      bitOrExpr : bitXorExpr
     *                | bitOrExpr '|' bitXorExpr
     */
    private Expression parseBitOr(int l) throws CompilerException {
        // Bitwise OR operator
        Expression expr = parseBitXor(l);
        while (tokenType == '|') {
            expr.emitValue(currentCode);
            nextToken();
            parseBitXor(l | MODE_READ).emitValue(currentCode);
            currentCode.add(new Instruction(-1, 39));
        }
        return expr;
    }

    /**
     * Parses the rule
     *
     *      arguments : /* empty
     *                | assignmentExpr { ',' assignmentExpr }
     *
     * and returns the number of arguments.
     */
    private int parseArguments() throws CompilerException {
        // Invocation arguments
        int count = 0;
        // A ')' right away means no arguments and a count of 0.
        if (tokenType != ')') {
            do {
                // Each argument is read with MODE_READ and emitted in source order, so all
                // argument values precede the call instruction.
                parseAssignment(MODE_READ).emitValue(currentCode);
                count++;
            } while (accept(','));
        }
        return count;
    }

    /**
     * Parses the rule
     *
     *      unaryExpr : primaryExpr
     *                | postfixExpr '++'
     *                | postfixExpr '--'
     */
    private Expression parsePostfix(int l) throws CompilerException {
        Expression expr = parsePrimary(l);
        while (tokenType == 80 || tokenType == 77) {
            char operator = (char)tokenType;
            nextToken();
            // Only an unemitted variable reference can take a postfix step; a literal such as 5++
            // throws a syntax error.
            if (expr.getType() != 1)
                throwSyntaxError();
            int slot = expr.getVariable().getIndex();
            // When the value is used, opcode 14 on the slot comes before the step and the
            // expression becomes type 2, so it yields the value from before the step.
            if ((l & MODE_READ) != 0) {
                currentCode.add(new Instruction(-1, 14, slot));
                expr.setType(2);
            }
            currentCode.add(new Instruction(-1, OpcodeMap.opcodeOf(operator), slot));
        }
        return expr;
    }

    /**
     * Parses the rule
     *
     *      pragma : 'url' identifier STRING
     *             | 'access' [ 'domain' STRING ] [ 'path' STRING ]
     *             | 'meta' metaKind STRING STRING [ STRING ]
     */
    private void parsePragma() throws CompilerException {
        String name, onscheme, blacklist, ident;
        boolean matched = false;
        if (accept(-74)) {
            ident = getIdentifier();
            // A url identifier may be defined only once, and its url string is mandatory.
            if (urlPragmas.get(ident) != null)
                throwDuplicate("url", ident);
            urlPragmas.put(ident, readString(true));
            return;
        } else if (accept(-99)) {
            if (accessControlLine != -1)
                throw new CompilerException(line,
                        TranscoderLogger.getResource("ACCESS_CONTROL_PRAGMA_SPECIFIED")
                                + " " + accessControlLine);
            // The two optional clauses must appear in this fixed order, each adding an
            // AccessPragma of kind 0 or 1; with neither present, control falls through to the
            // syntax error.
            if (accept(-93)) {
                unit.getAccessPragmas().add(
                        new AccessPragma(constants, 0, readString(true)));
                matched = true;
            }

            if (accept(-81)) {
                unit.getAccessPragmas().add(
                        new AccessPragma(constants, 1, readString(true)));
                matched = true;
            }
            if (matched) {
                // Records the line reached after the clause strings were read.
                accessControlLine = line;
                return;
            }
        } else if (accept(-83)) {
            // Three keyword sequences are accepted: one single token and two of two tokens. A
            // partial sequence leaves matched false and ends in the syntax error.
            if (accept(-82))
                matched = true;
            else if (accept(-86)) {
                if (accept(-91))
                    matched = true;
            } else if (accept(-77) && accept(-98))
                matched = true;
            if (matched) {
                onscheme = readString(true);
                name = readString(true);
                // The optional third string selects kind 3 with it or kind 2 without it.
                blacklist = readString(false);
                AccessPragma ap = null;
                if (blacklist == null)
                    ap = new AccessPragma(constants, 2, onscheme, name);
                else
                    ap = new AccessPragma(constants, 3, onscheme, name, blacklist);
                unit.getAccessPragmas().add(ap);
                return;
            }
        }
        throwSyntaxError();
    }

    /**
     * Parses the rule
     *
     *      conditionalExpr : logicalOrExpr
     *                      | logicalOrExpr '?' assignmentExpr ':' conditionalExpr
     */
    private Expression parseConditional(int l) throws CompilerException {
        Expression expr = parseLogicalOr(l);
        if (tokenType == '?') {
            expr.emitValue(currentCode);
            Instruction test = new Instruction(-1, 0);
            // The jump targets test, which is placed at the start of the else branch.
            currentCode.add(new Instruction(-1, 5, test));

            // Emit the 'then' branch
            nextToken();
            // The then branch may be any assignment expression, while the else branch recurses
            // into parseConditional, so a ? b : c ? d : e groups to the right.
            parseAssignment(l | MODE_READ).emitValue(currentCode);
            expect(':');

            // Emit the unconditional jump
            Instruction exit = new Instruction(-1, 0);
            currentCode.add(new Instruction(-1, 1, exit));

            // Emit the 'else' branch
            currentCode.add(test);
            // Both branches are emitted as values whatever the caller's mode; the condition's
            // Expression is what is returned.
            parseConditional(l | MODE_READ).emitValue(currentCode);
            currentCode.add(exit);
        }
        return expr;
    }

    /**
     * Parses the rule
     *
     *      shiftExpr : additiveExpr
     *                | shiftExpr '<<' additiveExpr
     *                | shiftExpr '>>' additiveExpr
     *                | shiftExpr '>>>' additiveExpr
     */
    private Expression parseShift(int l) throws CompilerException {
        // Shift operators
        Expression expr = parseAdditive(l);
        // Three token kinds share this level and associate to the left, like the additive
        // operators.
        while (tokenType == 76
                || tokenType == 82 || tokenType == 83) {
            expr.emitValue(currentCode);
            char operator = (char)tokenType;                    // Capture token
            nextToken();
            parseAdditive(l | MODE_READ).emitValue(currentCode);
            currentCode.add(new Instruction(-1, OpcodeMap.opcodeOf(operator)));
        }
        return expr;
    }

    /**
     * Parses the rule
     *
     *      compilationUnit : { 'use' pragma ';' } { function } EOF
     */
    private void parseUnit(InputStream in) throws IOException, CompilerException {
        // line is reset before the first token is read.
        line = 0;

        // Create a lexer for the given input stream
        lexer = new Tokenizer(new BufferedInputStream(in));
        nextToken();

        // Parse pragmas
        while (accept(-78)) {
            parsePragma();
            expect(';');
        }
        // Parse function declarations
        while (tokenType != -1)
            if (accept(';'))
                ; // Empty statement
            else
                parseFunction();

        // Patch function calls
        int n = pendingCalls.size();
        // All functions are now known, so every recorded call is patched or reported.
        for (int i = 0; i < n; i++) {
            PendingCall call = (PendingCall)pendingCalls.elementAt(i);
            String name = call.getName();
            FunctionScope target = findFunction(name);
            // Uses the line stored with the call, since the current line is at end of input.
            if (target == null)
                throwUnresolved(call.getLine(), "function", name);
            // Points the call instruction at the target function's code buffer.
            call.getInstruction().setTarget(target.getCode());
        }
    }

    /**
     * Compile one statement
     *
     *      statement : block
     *                | 'var' varDecl ';'
     *                | 'while' '(' expressionList ')' statement
     *                | 'for' '(' [ 'var' varDecl | expressionList ] ';' [ expressionList ] ';' [ expressionList ] ')' statement
     *                | 'if' '(' expressionList ')' statement [ 'else' statement ]
     *                | 'return' [ expressionList ] ';'
     *                | 'break' ';'
     *                | 'continue' ';'
     *                | [ expressionList ] ';'
     */
    private void parseStatement() throws CompilerException {
        // Statements
        Instruction hold = breakLabel;
        // Both loop labels are saved so a nested loop can hand the outer loop's labels back when
        // it ends.
        Instruction savedContinue = continueLabel;

        // Layout: breakLabel, condition, jump to continueLabel, body, jump back to breakLabel,
        // continueLabel.
        if (accept(-75)) {
            breakLabel = new Instruction(-1, 0);
            continueLabel = new Instruction(-1, 0);

            // while (EL) BODY
            currentCode.add(breakLabel);
            expect('(');
            parseExpressionList(MODE_READ);
            expect(')');
            // Opcode 5 to continueLabel lets execution leave the loop after the condition.
            currentCode.add(new Instruction(-1, 5, continueLabel));
            parseStatement();

            // Jump back to the test
            currentCode.add(new Instruction(-1, 3, breakLabel));

            // Loop exit
            currentCode.add(continueLabel);
            // Restored only in the loop branches, because the other statements never change the
            // labels.
            breakLabel = hold;
            continueLabel = savedContinue;

        } else if (accept(-89)) {
            // The increment is read before the body but must run after it, so jumps reorder
            // execution: repeatLabel and condition, jump to recheckLabel, breakLabel and
            // increment, jump to repeatLabel, recheckLabel and body, jump to breakLabel,
            // continueLabel.
            breakLabel = new Instruction(-1, 0);
            continueLabel = new Instruction(-1, 0);
            Instruction repeatLabel = new Instruction(-1, 0);
            Instruction recheckLabel = new Instruction(-1, 0);

            // for ( EL ? ; EL ? ; EL ? )
            expect('(');
            // The initializer is a var declaration, a discarded expression list or empty.
            if (accept(-76)) {
                parseVarDecl();
                expect(';');
            } else if (!accept(';')) {
                parseExpressionList(MODE_NONE);
                expect(';');
            }

            // Condition
            currentCode.add(repeatLabel);
            // Without a condition no exit jump is emitted, so the loop can end only through a jump
            // to continueLabel.
            if (!accept(';')) {
                parseExpressionList(MODE_READ);
                expect(';');
                currentCode.add(new Instruction(-1, 5, continueLabel));
            }
            // Skips the increment on first entry and goes straight to the body.
            currentCode.add(new Instruction(-1, 1, recheckLabel));

            // Increment
            currentCode.add(breakLabel);
            if (!accept(')')) {
                // The increment's value is discarded.
                parseExpressionList(MODE_NONE);
                expect(')');
            }

            // Jump back to the condition
            currentCode.add(new Instruction(-1, 3, repeatLabel));

            // Body
            currentCode.add(recheckLabel);
            // The body ends with a jump to breakLabel so the increment runs before the next test.
            parseStatement();
            currentCode.add(new Instruction(-1, 3, breakLabel));

            // Loop exit
            currentCode.add(continueLabel);
            breakLabel = hold;
            continueLabel = savedContinue;

        } else if (accept(-85)) {
            // if ( EL )
            expect('(');
            parseExpressionList(MODE_READ);
            expect(')');
            Instruction exit = new Instruction(-1, 0);
            currentCode.add(new Instruction(-1, 5, exit));

            // statement
            parseStatement();
            // With an else, the then branch ends with a jump over the else branch to next.
            if (accept(-92)) {
                // Skip the else branch
                Instruction next = new Instruction(-1, 0);
                currentCode.add(new Instruction(-1, 1, next));

                // exit: statement next:
                currentCode.add(exit);
                parseStatement();
                currentCode.add(next);
            } else
                // exit:
                currentCode.add(exit);

        } else if (accept(-80)) {
            // enterReturn records the return so parseFunction's endsWithReturn can skip adding a
            // trailing opcode 59.
            currentFunction.enterReturn();
            // A bare return emits opcode 59; a return with a value emits it and then opcode 58.
            if (tokenType == ';')
                currentCode.add(new Instruction(-1, 59));
            else {
                parseExpressionList(MODE_READ);
                currentCode.add(new Instruction(-1, 58));
            }
            expect(';');

        } else if (accept(-76)) {
            parseVarDecl();
            expect(';');

        } else if (accept('{'))
            parseBlock();

        else if (continueLabel != null && accept(-97)) {
            // A jump forward to the innermost loop's exit label.
            currentCode.add(new Instruction(-1, 1, continueLabel));
            expect(';');

        } else if (breakLabel != null && accept(-96)) {
            // A jump back to the innermost loop's re-entry label, the condition of a while or the
            // increment of a for.
            currentCode.add(new Instruction(-1, 3, breakLabel));
            expect(';');

        } else if (accept(';'))
            return; // Empty statement
        else {
            // An expression statement's final value is discarded.
            parseExpressionList(MODE_NONE);
            expect(';');
        }
    }

    /**
     * Parses the rule
     *
     *      bitXorExpr : bitAndExpr
     *                 | bitXorExpr '^' bitAndExpr
     */
    private Expression parseBitXor(int l) throws CompilerException {
        // Bitwise XOR operator
        Expression expr = parseBitAnd(l);
        // Same pattern as the AND level with opcode 40; XOR sits between AND and OR in precedence.
        while (tokenType == '^') {
            expr.emitValue(currentCode);
            nextToken();
            parseBitAnd(l | MODE_READ).emitValue(currentCode);
            currentCode.add(new Instruction(-1, 40));
        }
        return expr;
    }

    /**
     * Reports the current line and the text of the offending token.
     */
    private void throwSyntaxError() throws SyntaxException {
        throw new SyntaxException(line, tokenText());
    }

    /**
     * Also reports the token that was expected.
     */
    private void throwExpected(String token) throws SyntaxException {
        throw new SyntaxException(line, tokenText(), token);
    }

    /**
     * Throws an appropriate exception for a missing symbol.
     */
    private void throwUnresolved(int line, String type, String name) throws UnknownNameException {
        // Takes the line as a parameter so pending calls can be reported at their call site.
        throw new UnknownNameException(line, type, name);
    }
}
