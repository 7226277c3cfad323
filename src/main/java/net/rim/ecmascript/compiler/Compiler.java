/*
 * Translates a Rhino parse tree into the instructions of a CompiledScript. compile() parses once;
 * then compileBody treats each function body in two passes. A visitor first hoists var names and
 * function declarations and notes uses of arguments or eval; then statement() emits code, with
 * expr() building Node trees for expressions. Strings and doubles go into shared index pools, and
 * every Function, the global one first, is kept in _functions in index order. A stack of Jump
 * records tracks the enclosing loops, switches, labels, with and try blocks, so break, continue
 * and return can emit the exit code each crossed construct needs.
 */
package net.rim.ecmascript.compiler;

import java.io.PrintStream;
import java.util.Vector;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.Token;
import org.mozilla.javascript.ast.ArrayLiteral;
import org.mozilla.javascript.ast.Assignment;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.BreakStatement;
import org.mozilla.javascript.ast.CatchClause;
import org.mozilla.javascript.ast.ConditionalExpression;
import org.mozilla.javascript.ast.ContinueStatement;
import org.mozilla.javascript.ast.DoLoop;
import org.mozilla.javascript.ast.ElementGet;
import org.mozilla.javascript.ast.EmptyExpression;
import org.mozilla.javascript.ast.EmptyStatement;
import org.mozilla.javascript.ast.ExpressionStatement;
import org.mozilla.javascript.ast.ForInLoop;
import org.mozilla.javascript.ast.ForLoop;
import org.mozilla.javascript.ast.FunctionCall;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.IfStatement;
import org.mozilla.javascript.ast.InfixExpression;
import org.mozilla.javascript.ast.KeywordLiteral;
import org.mozilla.javascript.ast.LabeledStatement;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NewExpression;
import org.mozilla.javascript.ast.NodeVisitor;
import org.mozilla.javascript.ast.NumberLiteral;
import org.mozilla.javascript.ast.ObjectLiteral;
import org.mozilla.javascript.ast.ObjectProperty;
import org.mozilla.javascript.ast.ParenthesizedExpression;
import org.mozilla.javascript.ast.PropertyGet;
import org.mozilla.javascript.ast.RegExpLiteral;
import org.mozilla.javascript.ast.ReturnStatement;
import org.mozilla.javascript.ast.StringLiteral;
import org.mozilla.javascript.ast.SwitchCase;
import org.mozilla.javascript.ast.SwitchStatement;
import org.mozilla.javascript.ast.ThrowStatement;
import org.mozilla.javascript.ast.TryStatement;
import org.mozilla.javascript.ast.UnaryExpression;
import org.mozilla.javascript.ast.UpdateExpression;
import org.mozilla.javascript.ast.VariableDeclaration;
import org.mozilla.javascript.ast.VariableInitializer;
import org.mozilla.javascript.ast.WhileLoop;
import org.mozilla.javascript.ast.WithStatement;
import org.mozilla.javascript.ast.XmlLiteral;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.runtime.CompiledScript;
import net.rim.ecmascript.util.IndexHash;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

/**
 * Compiles ECMAScript source into a CompiledScript. The source is parsed by Rhino's parser; the
 * parse tree is turned into the Node expressions of this package and the statements are emitted
 * around them.
 * <p>
 * Flags: 1 prints the parsed source (pretty printed) to the debug stream, 8 leaves out line
 * numbers, 0x10000000 lists the generated code, 0x2000000 makes the script's first function
 * declaration the entry (used by the Function constructor).
 */
public class Compiler implements OpcodeConstants
{
    private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 0;

    static final int FLAG_PRETTY_PRINT = 1;
    static final int FLAG_NO_LINES = 8;
    static final int FLAG_FUNCTION = 0x2000000;
    static final int FLAG_LIST_CODE = 0x10000000;

    private String _source;
    private int _version;
    private PrintStream _debugOut;
    private int _flags;
    /**
     * Set by compile(), so a second call fails instead of running against pools and a function
     * list already filled by the first.
     */
    private boolean _used;

    /**
     * The generated code refers to constant strings and doubles by the index these pools return;
     * compile() copies them into arrays in that index order.
     */
    private IndexHash _strings = new IndexHash();
    private IndexHash _doubles = new IndexHash();
    /**
     * Every Function in creation order; each one's index is its position here, and compile() adds
     * them to the script in the same order.
     */
    private Vector _functions = new Vector();
    /**
     * The line of the construct being compiled; error() reads it to place messages, and
     * compileFunction saves and restores it around a nested body.
     */
    private int _line;

    /**
     * A construct that break, continue and return must leave in order: loops, switches and
     * labelled statements (targets), with statements and catch scopes (popwith), and try blocks
     * (poptry, and the finally code run by jsr).
     */
    private static final class Jump
    {
        /**
         * TARGET records are destinations for break and continue; WITH and TRY records emit exit
         * code when a jump crosses them.
         */
        static final int TARGET = 0;
        static final int WITH = 1;
        static final int TRY = 2;

        int kind;
        /**
         * True only for records made by loop(); unlabelled continue and labelled continue both
         * require it.
         */
        boolean loop;
        Label breakLabel;
        /**
         * Null for switches and labelled non-loop statements, which only break can target.
         */
        Label continueLabel;
        /**
         * Set only on TRY records whose try statement has a finally block; unwind calls it with
         * OP_jsr.
         */
        Label finallyLabel;
        /**
         * The labels that name this construct; for a loop, loop() replaces this list with the
         * pending labels.
         */
        Vector labels = new Vector();
        Jump parent;

        Jump(int kind, Jump parent)
        {
            this.kind = kind;
            this.parent = parent;
        }
    }

    /**
     * The innermost open construct of the current function, linked outward through parent; null at
     * the top of a body.
     */
    private Jump _jumps;

    public Compiler(String source)
    {
        this(source, 0, null, 0);
    }

    public Compiler(String source, int version, PrintStream debugOut, int flags)
    {
        _source = source;
        _version = version;
        _debugOut = debugOut;
        _flags = flags;
    }

    public static int getMajorVersion()
    {
        return MAJOR_VERSION;
    }

    public static int getMinorVersion()
    {
        return MINOR_VERSION;
    }

    int addString(String s)
    {
        return _strings.add(s);
    }

    int addDouble(Double d)
    {
        return _doubles.add(d);
    }

    String getString(int id)
    {
        return (String) _strings.get(id);
    }

    /**
     * Builds, but does not throw, a CompileError from a resource message, with the current _line
     * and that line's text; the column is always 0 here.
     */
    private CompileError error(int message, String arg)
    {
        String text = Resources.getString(message);
        if (arg != null)
            text = Misc.format(text, new String[] { arg });
        return new CompileError(text, _line, sourceLine(_line), 0);
    }

    /**
     * Thrown by the error reporter to stop the parse at the first error.
     */
    private static final class ParseError extends RuntimeException
    {
        /**
         * Unchecked so it can leave Rhino's parser from inside the reporter's error callback,
         * carrying the position back to parse().
         */
        int line;
        String source;
        int column;

        ParseError(String message, int line, String source, int column)
        {
            super(message);
            this.line = line;
            this.source = source;
            this.column = column;
        }
    }

    /**
     * The text of a line of the source (numbered from 1).
     */
    private String sourceLine(int line)
    {
        String[] lines = _source.split("\n", -1);
        return line >= 1 && line <= lines.length ? lines[line - 1] : "";
    }

    private AstRoot parse() throws CompileError
    {
        CompilerEnvirons env = new CompilerEnvirons();
        // Language 1.5 with XML off, so the parser rejects E4X syntax; reserved words are still
        // allowed as identifiers.
        env.setLanguageVersion(org.mozilla.javascript.Context.VERSION_1_5);
        env.setRecordingComments(false);
        env.setRecordingLocalJsDocComments(false);
        env.setReservedKeywordAsIdentifier(true);
        env.setXmlAvailable(false);
        env.setStrictMode(false);
        env.setWarnTrailingComma(false);
        // With recovery off, the first syntax error reaches the reporter, whose error() ends the
        // parse.
        env.setRecoverFromErrors(false);
        ErrorReporter reporter = new ErrorReporter()
            {
                public void warning(String message, String sourceName, int line, String lineSource, int lineOffset)
                {
                }

                public void error(String message, String sourceName, int line, String lineSource, int lineOffset)
                {
                    // Throwing here stops Rhino at the first error; parse() turns it into a
                    // CompileError with the same line, text and column.
                    throw new ParseError(message, line, lineSource, lineOffset);
                }

                public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset)
                {
                    return new EvaluatorException(message, sourceName, line, lineSource, lineOffset);
                }
            };
        env.setErrorReporter(reporter);
        try
        {
            return new Parser(env, reporter).parse(_source, "script", 1);
        }
        catch (ParseError e)
        {
            // When Rhino gives no line text, the line is taken from this compiler's own copy of
            // the source.
            throw new CompileError(e.getMessage(), e.line, e.source != null ? e.source : sourceLine(e.line), e.column);
        }
        catch (EvaluatorException e)
        {
            // Errors Rhino raises as EvaluatorException are converted the same way, with the line
            // text looked up locally.
            throw new CompileError(e.details(), e.lineNumber(), sourceLine(e.lineNumber()), e.columnNumber());
        }
    }

    /**
     * Compiles the source; a compiler compiles once.
     */
    public CompiledScript compile() throws CompileError
    {
        // The flag is set before parsing, so even a compile that ends in a syntax error uses up
        // the compiler.
        if (_used)
            throw error(J2SEConstants.compilerCompilerNotReusable, null);
        _used = true;
        AstRoot root = parse();
        // Flag 1 prints the source Rhino regenerates from the tree, not the original text.
        if ((_flags & FLAG_PRETTY_PRINT) != 0 && _debugOut != null)
        {
            _debugOut.print(root.toSource());
            _debugOut.flush();
        }

        // The global function is created first, so it is index 0 in _functions and its source
        // range covers the whole text.
        Function main = newFunction(null, true);
        main._sourceStart = 0;
        main._sourceEnd = _source.length();
        Vector declarations = compileBody(main, root);

        int entry = main.getIndex();
        // Example: for a source holding one function declaration, FLAG_FUNCTION makes the entry
        // that declaration's index (1) instead of the global's (0), because compileBody creates
        // declared functions right after the global one.
        if ((_flags & FLAG_FUNCTION) != 0 && declarations.size() > 0)
            entry = ((Function) declarations.elementAt(0)).getIndex();

        // Function names are added to the string pool here, before the pool is copied into the
        // strings array, so their indices fall inside it; anonymous functions get -1.
        int[] names = new int[_functions.size()];
        for (int i = 0; i < names.length; i++)
        {
            Function f = (Function) _functions.elementAt(i);
            names[i] = f.getId() == null ? -1 : addString(f.getId());
        }
        // Every step that adds constants has run by now, so the arrays built here hold all the
        // indices the code and names use.
        String[] strings = new String[_strings.size()];
        for (int i = 0; i < strings.length; i++)
            strings[i] = (String) _strings.get(i);
        double[] doubles = new double[_doubles.size()];
        for (int i = 0; i < doubles.length; i++)
            doubles[i] = ((Double) _doubles.get(i)).doubleValue();
        CompiledScript script = new CompiledScript(_version, _source, strings, doubles, entry);
        for (int i = 0; i < _functions.size(); i++)
        {
            Function f = (Function) _functions.elementAt(i);
            // Functions are added in _functions order, so each one's position in the script
            // matches the index it was created with; USES_ARGUMENTS is the only flag set.
            script.addFunction(names[i], f.getParams(), f.getVars(), f.getCode(), f.getNumTemps(),
                               f.usesArguments() ? CompiledScript.USES_ARGUMENTS : 0, f._sourceStart, f._sourceEnd);
            if ((_flags & FLAG_LIST_CODE) != 0 && _debugOut != null)
                f.dump(_debugOut);
        }
        return script;
    }

    private Function newFunction(String name, boolean global)
    {
        // The index passed is the list size before the add, so it equals the function's position
        // in _functions.
        Function f = new Function(this, _functions.size(), name, global);
        _functions.addElement(f);
        return f;
    }

    /**
     * Declares the vars of a function body, makes its function declarations, and compiles its
     * statements. Returns the declared functions.
     */
    private Vector compileBody(final Function f, AstNode body) throws CompileError
    {
        final Vector declarations = new Vector();
        final Vector vars = new Vector();
        // A one-element array lets the anonymous visitor set a flag of this method.
        final boolean[] usesArguments = new boolean[1];
        final AstNode top = body;
        // The first pass only collects names; it emits no code, so everything found here is
        // declared before any statement of the body is compiled.
        body.visit(new NodeVisitor()
            {
                public boolean visit(AstNode node)
                {
                    if (node instanceof FunctionNode && node != top)
                    {
                        FunctionNode fn = (FunctionNode) node;
                        // Returning false stops the walk at nested functions, so only this body's
                        // own vars and declarations are hoisted. A named function expression used
                        // as a statement contributes only its name as a var.
                        if (fn.getFunctionType() == FunctionNode.FUNCTION_STATEMENT)
                            declarations.addElement(node);
                        else if (fn.getFunctionType() == FunctionNode.FUNCTION_EXPRESSION_STATEMENT && fn.getName().length() > 0)
                            vars.addElement(fn.getName());
                        return false;
                    }
                    // Only simple name targets are hoisted; other targets are rejected later by
                    // variables().
                    if (node instanceof VariableDeclaration)
                    {
                        VariableDeclaration v = (VariableDeclaration) node;
                        for (int i = 0; i < v.getVariables().size(); i++)
                        {
                            AstNode target = v.getVariables().get(i).getTarget();
                            if (target instanceof Name)
                                vars.addElement(((Name) target).getIdentifier());
                        }
                    }
                    // A reference to eval sets the flag too, the same as one to arguments.
                    if (node instanceof Name && (((Name) node).getIdentifier().equals("arguments")
                                                 || ((Name) node).getIdentifier().equals("eval")))
                        usesArguments[0] = true;
                    return true;
                }
            });
        for (int i = 0; i < vars.size(); i++)
            f.addVar((String) vars.elementAt(i));
        Vector functions = new Vector();
        for (int i = 0; i < declarations.size(); i++)
        {
            FunctionNode fn = (FunctionNode) declarations.elementAt(i);
            // Declared function names become vars of the enclosing function, and each declaration
            // is compiled as its own Function before this body's code.
            f.addVar(fn.getName());
            functions.addElement(compileFunction(fn));
        }
        // The global function never gets an arguments object; any other function that uses one
        // creates it once, before anything else in its code.
        if (usesArguments[0] && !f.isGlobal())
            f.setUsesArguments();
        if (f.usesArguments())
            f.addCode(OP_createarguments);
        // The function objects for declarations are made after OP_createarguments and before the
        // first statement, so a declared function can be called from any statement of the body.
        for (int i = 0; i < functions.size(); i++)
            new NodeFunction((Function) functions.elementAt(i), true).generateAndDiscard(f);

        // Jump records belong to one function: the outer stack is set aside so a break in this
        // body cannot target a construct of the enclosing function, and it is put back afterwards.
        Jump saved = _jumps;
        _jumps = null;
        // A FunctionNode keeps its statements in its body block, while an AstRoot holds them
        // directly.
        if (body instanceof FunctionNode)
            body = ((FunctionNode) body).getBody();
        statements(f, body);
        _jumps = saved;
        // Every body ends with OP_returnundef, which covers the paths that fall off the end.
        f.addCode(OP_returnundef);
        return functions;
    }

    private Function compileFunction(FunctionNode fn) throws CompileError
    {
        // _line is saved because compiling the body moves it, and errors after a function
        // expression still need the outer line.
        int line = _line;
        Function f = newFunction(fn.getName().length() == 0 ? null : fn.getName(), false);
        // The source range is in absolute offsets and is stored with the function in the script.
        f._sourceStart = fn.getAbsolutePosition();
        f._sourceEnd = fn.getAbsolutePosition() + fn.getLength();
        for (int i = 0; i < fn.getParams().size(); i++)
        {
            AstNode p = fn.getParams().get(i);
            // Only plain names are accepted as parameters; any other pattern is a compile error
            // naming its source.
            if (!(p instanceof Name))
                throw error(J2SEConstants.compilerUnexpectedToken, p.toSource());
            f.addParam(((Name) p).getIdentifier());
        }
        compileBody(f, fn);
        _line = line;
        return f;
    }

    // Statements ///////////////////////////////////////////////////////////

    private void statements(Function f, AstNode block) throws CompileError
    {
        // Walks the block's children through Rhino's sibling links.
        for (org.mozilla.javascript.Node n = block.getFirstChild(); n != null; n = n.getNext())
            statement(f, (AstNode) n);
    }

    private void line(Function f, AstNode s)
    {
        _line = s.getLineno();
        // _line is updated even when FLAG_NO_LINES suppresses OP_linenum, so errors still carry
        // the line; lines of 0 or less are never emitted.
        if ((_flags & FLAG_NO_LINES) == 0 && _line > 0)
            f.addCode(OP_linenum, _line);
    }

    private Jump push(int kind)
    {
        _jumps = new Jump(kind, _jumps);
        return _jumps;
    }

    private void pop()
    {
        _jumps = _jumps.parent;
    }

    /**
     * Emits the code that leaves the constructs from the innermost one up to (not including) to.
     */
    private void unwind(Function f, Jump to)
    {
        // Walks outward from the innermost record, so the exit code runs in reverse order of
        // entry. A break from a with inside try/finally inside a loop emits popwith, then poptry
        // and a jsr to the finally code, then the jump; TARGET records emit nothing.
        for (Jump j = _jumps; j != to; j = j.parent)
        {
            if (j.kind == Jump.WITH)
                f.addCode(OP_popwith);
            else if (j.kind == Jump.TRY)
            {
                f.addCode(OP_poptry);
                if (j.finallyLabel != null)
                    f.genJump(OP_jsr, j.finallyLabel);
            }
        }
    }

    private void statement(Function f, AstNode s) throws CompileError
    {
        // Empty statements emit nothing, not even a line number.
        if (s instanceof EmptyStatement || s instanceof EmptyExpression)
            return;
        if (s instanceof FunctionNode)
        {
            FunctionNode fn = (FunctionNode) s;
            // Declarations were already emitted by compileBody; only a function expression in
            // statement position makes a function here.
            if (fn.getFunctionType() != FunctionNode.FUNCTION_STATEMENT)
            {
                line(f, s);
                new NodeFunction(compileFunction(fn), fn.getName().length() > 0).generateAndDiscard(f);
            }
            return;
        }
        if (s instanceof ExpressionStatement)
        {
            AstNode e = ((ExpressionStatement) s).getExpression();
            if (e instanceof EmptyExpression)
                return;
            line(f, s);
            // At global level the value is kept with generateAndSave; inside functions it is
            // discarded.
            if (f.isGlobal())
                expr(f, e).generateAndSave(f);
            else
                expr(f, e).generateAndDiscard(f);
            return;
        }
        if (s instanceof VariableDeclaration)
        {
            line(f, s);
            variables(f, (VariableDeclaration) s);
            return;
        }
        if (s instanceof IfStatement)
        {
            IfStatement is = (IfStatement) s;
            line(f, s);
            Label thenLabel = new Label(this);
            Label elseLabel = new Label(this);
            Label endLabel = new Label(this);
            // genIf goes to thenLabel when the test is true and to elseLabel when it is false;
            // with no else part, elseLabel and endLabel mark the same spot.
            expr(f, is.getCondition()).genIf(f, thenLabel, elseLabel);
            f.genLabel(thenLabel);
            statement(f, is.getThenPart());
            if (is.getElsePart() != null)
            {
                f.genGoto(endLabel);
                f.genLabel(elseLabel);
                statement(f, is.getElsePart());
            }
            else
                f.genLabel(elseLabel);
            f.genLabel(endLabel);
            return;
        }
        if (s instanceof WhileLoop)
        {
            WhileLoop w = (WhileLoop) s;
            // The loop record is pushed before the test, so continue goes back to the test at the
            // top and break goes past the jump back.
            Jump j = loop(s);
            Label body = new Label(this);
            f.genLabel(j.continueLabel);
            line(f, s);
            expr(f, w.getCondition()).genIf(f, body, j.breakLabel);
            f.genLabel(body);
            statement(f, w.getBody());
            f.genGoto(j.continueLabel);
            f.genLabel(j.breakLabel);
            pop();
            return;
        }
        if (s instanceof DoLoop)
        {
            DoLoop d = (DoLoop) s;
            Jump j = loop(s);
            Label body = new Label(this);
            f.genLabel(body);
            statement(f, d.getBody());
            f.genLabel(j.continueLabel);
            // The test follows the body and gets no OP_linenum; only _line moves to the test's own
            // line for errors, and continue lands on this test rather than on the body start.
            _line = d.getCondition().getLineno();
            expr(f, d.getCondition()).genIf(f, body, j.breakLabel);
            f.genLabel(j.breakLabel);
            pop();
            return;
        }
        if (s instanceof ForInLoop)
        {
            forIn(f, (ForInLoop) s);
            return;
        }
        if (s instanceof ForLoop)
        {
            ForLoop fl = (ForLoop) s;
            // The initializer runs before the loop record is pushed, so it lies outside the loop's
            // break and continue scope.
            line(f, s);
            AstNode init = fl.getInitializer();
            if (init instanceof VariableDeclaration)
                variables(f, (VariableDeclaration) init);
            else if (init != null && !(init instanceof EmptyExpression))
                expr(f, init).generateAndDiscard(f);
            Jump j = loop(s);
            Label top = new Label(this);
            Label body = new Label(this);
            f.genLabel(top);
            // A missing condition emits no test, so the loop ends only through break, return or
            // throw.
            if (fl.getCondition() != null && !(fl.getCondition() instanceof EmptyExpression))
            {
                expr(f, fl.getCondition()).genIf(f, body, j.breakLabel);
                f.genLabel(body);
            }
            statement(f, fl.getBody());
            // continue lands on the increment, which then jumps back to the test at the top.
            f.genLabel(j.continueLabel);
            if (fl.getIncrement() != null && !(fl.getIncrement() instanceof EmptyExpression))
                expr(f, fl.getIncrement()).generateAndDiscard(f);
            f.genGoto(top);
            f.genLabel(j.breakLabel);
            pop();
            return;
        }
        if (s instanceof SwitchStatement)
        {
            switchStatement(f, (SwitchStatement) s);
            return;
        }
        if (s instanceof BreakStatement)
        {
            line(f, s);
            Name label = ((BreakStatement) s).getBreakLabel();
            // findTarget throws when nothing encloses the statement, so target is never null here.
            Jump target = findTarget(label == null ? null : label.getIdentifier(), false);
            unwind(f, target);
            f.genJump(OP_jmp, target.breakLabel);
            return;
        }
        if (s instanceof ContinueStatement)
        {
            line(f, s);
            Name label = ((ContinueStatement) s).getLabel();
            Jump target = findTarget(label == null ? null : label.getIdentifier(), true);
            unwind(f, target);
            f.genJump(OP_jmp, target.continueLabel);
            return;
        }
        if (s instanceof ReturnStatement)
        {
            line(f, s);
            // return is rejected at global level. The value is pushed before the unwinding code,
            // and unwind(f, null) leaves every open with and try of this function only, since
            // compileBody cleared the stack for each body.
            if (f.isGlobal())
                throw error(J2SEConstants.compilerInvalidReturn, null);
            AstNode value = ((ReturnStatement) s).getReturnValue();
            if (value == null)
                f.addCode(OP_pushundef);
            else
                expr(f, value).generate(f);
            unwind(f, null);
            f.addCode(OP_return);
            return;
        }
        if (s instanceof ThrowStatement)
        {
            line(f, s);
            // Unlike return, throw emits no unwinding code.
            expr(f, ((ThrowStatement) s).getExpression()).generate(f);
            f.addCode(OP_throw);
            return;
        }
        if (s instanceof TryStatement)
        {
            tryStatement(f, (TryStatement) s);
            return;
        }
        if (s instanceof WithStatement)
        {
            WithStatement w = (WithStatement) s;
            line(f, s);
            // The function is marked as needing a scope, the object becomes a with scope, and the
            // WITH record makes jumps out of the body emit OP_popwith.
            f.setNeedsScope();
            expr(f, w.getExpression()).generate(f);
            f.addCode(OP_pushwith);
            push(Jump.WITH);
            statement(f, w.getStatement());
            pop();
            f.addCode(OP_popwith);
            return;
        }
        if (s instanceof LabeledStatement)
        {
            LabeledStatement ls = (LabeledStatement) s;
            Vector names = new Vector();
            for (int i = 0; i < ls.getLabels().size(); i++)
            {
                String name = ls.getLabels().get(i).getName();
                // A label already used by an enclosing construct is rejected, as in "a: while (x)
                // { a: y(); }".
                for (Jump j = _jumps; j != null; j = j.parent)
                    if (j.labels.contains(name))
                        throw error(J2SEConstants.compilerDuplicateLabel, name);
                names.addElement(name);
            }
            AstNode inner = ls.getStatement();
            // A loop's labels are handed to loop() through _pendingLabels, so one record carries
            // both the labels and the loop and a labelled continue can find it. Other statements
            // get their own TARGET record that only break can use.
            if (inner instanceof org.mozilla.javascript.ast.Loop)
            {
                _pendingLabels = names;
                statement(f, inner);
            }
            else
            {
                Jump j = push(Jump.TARGET);
                j.labels = names;
                j.breakLabel = new Label(this);
                statement(f, inner);
                f.genLabel(j.breakLabel);
                pop();
            }
            return;
        }
        // debugger statements compile to nothing.
        if (s instanceof KeywordLiteral && s.getType() == Token.DEBUGGER)
            return;
        if (s.getType() == Token.BLOCK || s instanceof org.mozilla.javascript.ast.Block
            || s instanceof org.mozilla.javascript.ast.Scope)
        {
            statements(f, s);
            return;
        }
        // Any other statement kind is an error reported at its own line.
        _line = s.getLineno();
        throw error(J2SEConstants.compilerUnexpectedToken, s.toSource());
    }

    /**
     * Labels waiting for the loop statement about to be compiled; loop() takes them and clears the
     * field.
     */
    private Vector _pendingLabels;

    /**
     * Opens a loop, taking the labels written in front of it.
     */
    private Jump loop(AstNode s)
    {
        Jump j = push(Jump.TARGET);
        j.loop = true;
        j.breakLabel = new Label(this);
        j.continueLabel = new Label(this);
        if (_pendingLabels != null)
        {
            j.labels = _pendingLabels;
            _pendingLabels = null;
        }
        return j;
    }

    private Jump findTarget(String label, boolean isContinue) throws CompileError
    {
        for (Jump j = _jumps; j != null; j = j.parent)
        {
            if (j.kind != Jump.TARGET)
                continue;
            if (label == null)
            {
                // An unlabelled break takes the innermost loop or switch: a record with no
                // continue label and no labels, which loop() never creates. Labelled non-loop
                // statements are passed over, and an unlabelled continue takes only loops.
                if (j.loop || (!isContinue && j.continueLabel == null && j.labels.size() == 0))
                    return j;
            }
            else if (j.labels.contains(label))
            {
                // continue with a label is an error when the label names a statement that is not a
                // loop.
                if (isContinue && !j.loop)
                    throw error(J2SEConstants.compilerLabelNotLoop, label);
                return j;
            }
        }
        throw error(isContinue ? J2SEConstants.compilerNoEnclosingLoop : J2SEConstants.compilerNoEnclosingStatement, null);
    }

    private void variables(Function f, VariableDeclaration v) throws CompileError
    {
        // const always stores through OP_constname, pushing undefined when there is no
        // initializer. A var without initializer emits nothing, since its name was already
        // hoisted.
        boolean isConst = v.getType() == Token.CONST;
        for (int i = 0; i < v.getVariables().size(); i++)
        {
            VariableInitializer vi = v.getVariables().get(i);
            if (!(vi.getTarget() instanceof Name))
                throw error(J2SEConstants.compilerUnexpectedToken, vi.getTarget().toSource());
            String name = ((Name) vi.getTarget()).getIdentifier();
            if (isConst)
            {
                if (vi.getInitializer() == null)
                    f.addCode(OP_pushundef);
                else
                    expr(f, vi.getInitializer()).generate(f);
                f.addCode(OP_constname, f.addId(name));
            }
            else if (vi.getInitializer() != null)
                new NodeAssignment(nameNode(f, name), expr(f, vi.getInitializer())).generateAndDiscard(f);
        }
    }

    private void forIn(Function f, ForInLoop fl) throws CompileError
    {
        if (fl.isForEach() || fl.isForOf())
            throw error(J2SEConstants.compilerUnexpectedToken, "each");
        line(f, fl);
        // The temp holds the value OP_forinstart leaves, and each pass reads it back.
        final int temp = f.allocTemp();
        AstNode iterator = fl.getIterator();
        Node lhs;
        if (iterator instanceof VariableDeclaration)
        {
            VariableDeclaration v = (VariableDeclaration) iterator;
            VariableInitializer vi = v.getVariables().get(0);
            // An initializer in "for (var x = v in o)" runs once, before the object is evaluated.
            if (vi.getInitializer() != null)
                new NodeAssignment(nameNode(f, ((Name) vi.getTarget()).getIdentifier()), expr(f, vi.getInitializer())).generateAndDiscard(f);
            lhs = nameNode(f, ((Name) vi.getTarget()).getIdentifier());
        }
        else
            lhs = expr(f, iterator);
        // Only a name, a.b or a[b] can receive each key.
        if (!(lhs instanceof NodeId || lhs instanceof NodeDot || lhs instanceof NodeIndex))
            throw error(J2SEConstants.compilerNotForInLValue, null);
        expr(f, fl.getIteratedObject()).generate(f);
        f.addCode(OP_forinstart);
        f.addCode(OP_puttemp, temp);
        Jump j = loop(fl);
        Label body = new Label(this);
        f.genLabel(j.continueLabel);
        f.addCode(OP_gettemp, temp);
        f.addCode(OP_forintest);
        // Each pass pushes the saved value, OP_forintest decides whether to run the body, and the
        // assignment below uses OP_forinnext on the same temp.
        f.genIf(body, j.breakLabel);
        f.genLabel(body);
        // The anonymous Node is the value side of an ordinary assignment, so lhs is stored exactly
        // as "lhs = value" would store it.
        new NodeAssignment(lhs, new Node()
            {
                void generate(Function f) throws CompileError
                {
                    f.addCode(OP_gettemp, temp);
                    f.addCode(OP_forinnext);
                }
            }).generateAndDiscard(f);
        statement(f, fl.getBody());
        f.genGoto(j.continueLabel);
        f.genLabel(j.breakLabel);
        pop();
    }

    private void switchStatement(Function f, SwitchStatement ss) throws CompileError
    {
        line(f, ss);
        // The discriminant is evaluated once into a temp and compared with each case by strict
        // equality, in source order.
        int temp = f.allocTemp();
        expr(f, ss.getExpression()).generate(f);
        f.addCode(OP_puttemp, temp);
        // The record has a break label only, so an unlabelled break finds it and continue passes
        // over it.
        Jump j = push(Jump.TARGET);
        j.breakLabel = new Label(this);
        java.util.List cases = ss.getCases();
        Label[] labels = new Label[cases.size()];
        Label defaultLabel = null;
        for (int i = 0; i < cases.size(); i++)
        {
            SwitchCase sc = (SwitchCase) cases.get(i);
            labels[i] = new Label(this);
            // The default case gets a label but no test. All tests run first, and if none match,
            // control goes to default or, without one, past the switch.
            if (sc.isDefault())
            {
                if (defaultLabel != null)
                    throw error(J2SEConstants.compilerOnlyOneDefaultAllowed, null);
                defaultLabel = labels[i];
                continue;
            }
            Label next = new Label(this);
            f.addCode(OP_gettemp, temp);
            expr(f, sc.getExpression()).generate(f);
            f.addCode(OP_cmpstricteq);
            f.genIf(labels[i], next);
            f.genLabel(next);
        }
        f.genJump(OP_jmp, defaultLabel != null ? defaultLabel : j.breakLabel);
        // Bodies are laid out in source order with no jumps between them, so a case without break
        // falls into the next one.
        for (int i = 0; i < cases.size(); i++)
        {
            SwitchCase sc = (SwitchCase) cases.get(i);
            f.genLabel(labels[i]);
            if (sc.getStatements() != null)
                for (int k = 0; k < sc.getStatements().size(); k++)
                    statement(f, sc.getStatements().get(k));
        }
        f.genLabel(j.breakLabel);
        pop();
    }

    private void tryStatement(Function f, TryStatement ts) throws CompileError
    {
        line(f, ts);
        java.util.List catches = ts.getCatchClauses();
        // Only one catch without a condition is allowed; several catches and "catch (e if ...)"
        // clauses are rejected.
        if (catches.size() > 1)
            throw error(J2SEConstants.compilerUnexpectedToken, "catch");
        CatchClause cc = catches.size() == 1 ? (CatchClause) catches.get(0) : null;
        if (cc != null && cc.getCatchCondition() != null)
            throw error(J2SEConstants.compilerUnexpectedToken, "if");
        boolean hasFinally = ts.getFinallyBlock() != null;
        if (cc == null && !hasFinally)
            throw error(J2SEConstants.compilerExpectingCatchOrFinally, null);

        Label catchLabel = new Label(this);
        Label finallyThrowLabel = new Label(this);
        Label finallyLabel = hasFinally ? new Label(this) : null;
        Label endLabel = new Label(this);

        // The try block, with its handler active
        f.genJump(OP_pushtry, cc != null ? catchLabel : finallyThrowLabel);
        // The handler goes to the catch code, or to the rethrow path when there is no catch. The
        // TRY record is pushed after OP_pushtry, so a break or return inside the try emits poptry
        // and calls the finally code.
        Jump tryJump = push(Jump.TRY);
        tryJump.finallyLabel = finallyLabel;
        statement(f, ts.getTryBlock());
        pop();
        f.addCode(OP_poptry);
        // On normal completion the handler is removed, finally is called through jsr, and control
        // jumps past all the handler code.
        if (hasFinally)
            f.genJump(OP_jsr, finallyLabel);
        f.genJump(OP_jmp, endLabel);

        if (cc != null)
        {
            // The thrown value is on the stack; it becomes a field of a new scope object.
            f.genLabel(catchLabel);
            // With a finally block, the catch body gets its own handler, so a throw inside the
            // catch still runs the finally code through the rethrow path.
            Jump catchTry = null;
            if (hasFinally)
            {
                f.genJump(OP_pushtry, finallyThrowLabel);
                catchTry = push(Jump.TRY);
                catchTry.finallyLabel = finallyLabel;
            }
            f.setNeedsScope();
            // The catch variable is stored as a field of a fresh object, and that object becomes a
            // with scope, so the WITH record makes jumps out of the catch body emit OP_popwith.
            f.addCode(OP_pushnew);
            f.addCode(OP_dup_x1);
            f.addCode(OP_swap);
            f.addCode(OP_putfield, f.addId(cc.getVarName().getIdentifier()));
            f.addCode(OP_pushwith);
            push(Jump.WITH);
            statement(f, cc.getBody());
            pop();
            f.addCode(OP_popwith);
            // Leaving the catch normally pops its own handler and calls finally before the jump to
            // the end.
            if (hasFinally)
            {
                pop();
                f.addCode(OP_poptry);
                f.genJump(OP_jsr, finallyLabel);
            }
            f.genJump(OP_jmp, endLabel);
        }

        if (hasFinally)
        {
            // Reached by a throw: run the finally code, then throw again.
            int thrown = f.allocTemp();
            // The thrown value is parked in a temp because the finally code is entered through
            // jsr, which puts a return address on the stack.
            f.genLabel(finallyThrowLabel);
            f.addCode(OP_puttemp, thrown);
            f.genJump(OP_jsr, finallyLabel);
            f.addCode(OP_gettemp, thrown);
            f.addCode(OP_throw);

            // The finally code, called with its return address on the stack
            int ret = f.allocTemp();
            f.genLabel(finallyLabel);
            // The return address is saved in a temp and OP_ret jumps back through it. One copy of
            // the finally code thus serves normal exit, catch exit, the rethrow, and every unwind
            // from break, continue or return.
            f.addCode(OP_puttemp, ret);
            statement(f, ts.getFinallyBlock());
            f.addCode(OP_ret, ret);
        }
        f.genLabel(endLabel);
    }

    // Expressions //////////////////////////////////////////////////////////

    private Node nameNode(Function f, String name)
    {
        // Any reference to arguments, including an assignment or for-in target, marks the function
        // as using it and yields a NodeArguments.
        if (name.equals("arguments"))
        {
            f.setUsesArguments();
            return new NodeArguments(f.addId(name));
        }
        return new NodeId(f.addId(name));
    }

    private static int binaryOpcode(int token)
    {
        return opcode(token) & 0xFF;
    }

    private static int opcode(int token)
    {
        // Compound assignment tokens share the plain operator's opcode, so ASSIGN_ADD and ADD both
        // give OP_add; tokens with no operator give 0xFF, which expr() treats as "not a binary
        // operator".
        switch (token)
        {
        case Token.BITOR: case Token.ASSIGN_BITOR: return OP_bitor;
        case Token.BITXOR: case Token.ASSIGN_BITXOR: return OP_bitxor;
        case Token.BITAND: case Token.ASSIGN_BITAND: return OP_bitand;
        case Token.LSH: case Token.ASSIGN_LSH: return OP_lsh;
        case Token.RSH: case Token.ASSIGN_RSH: return OP_rsh;
        case Token.URSH: case Token.ASSIGN_URSH: return OP_ursh;
        case Token.ADD: case Token.ASSIGN_ADD: return OP_add;
        case Token.SUB: case Token.ASSIGN_SUB: return OP_sub;
        case Token.MUL: case Token.ASSIGN_MUL: return OP_mul;
        case Token.DIV: case Token.ASSIGN_DIV: return OP_div;
        case Token.MOD: case Token.ASSIGN_MOD: return OP_mod;
        case Token.EQ: return OP_cmpeq;
        case Token.NE: return OP_cmpne;
        case Token.SHEQ: return OP_cmpstricteq;
        case Token.SHNE: return OP_cmpstrictne;
        case Token.LT: return OP_cmplt;
        case Token.LE: return OP_cmple;
        case Token.GT: return OP_cmpgt;
        case Token.GE: return OP_cmpge;
        case Token.IN: return OP_in;
        case Token.INSTANCEOF: return OP_instanceof;
        default: return 0xFF;
        }
    }

    private NodeArgList arguments(Function f, java.util.List args) throws CompileError
    {
        NodeArgList list = new NodeArgList();
        if (args != null)
            for (int i = 0; i < args.size(); i++)
                list.addExpr(expr(f, (AstNode) args.get(i)));
        return list;
    }

    private Node number(Function f, double value)
    {
        // Whole numbers become NodeInteger except negative zero, for which 1/value is -Infinity.
        // 3.0 gives NodeInteger(3), while 3.5, -0.0 and 1e20 stay NodeDouble, the last because the
        // int cast saturates.
        if (value == (int) value && (value != 0 || 1 / value > 0))
            return new NodeInteger(f, (int) value);
        return new NodeDouble(f, value);
    }

    private String propertyName(AstNode key) throws CompileError
    {
        if (key instanceof Name)
            return ((Name) key).getIdentifier();
        if (key instanceof StringLiteral)
            return ((StringLiteral) key).getValue();
        // Numeric keys go through the runtime's own number-to-string conversion, so {1.0: x} names
        // the same property the runtime would use for 1.
        if (key instanceof NumberLiteral)
            return net.rim.ecmascript.runtime.Convert.numberToString(((NumberLiteral) key).getNumber());
        throw error(J2SEConstants.compilerExpectingPropertyName, null);
    }

    Node expr(Function f, AstNode e) throws CompileError
    {
        // Parentheses only group, so they are stripped.
        if (e instanceof ParenthesizedExpression)
            return expr(f, ((ParenthesizedExpression) e).getExpression());
        if (e instanceof Name)
            return nameNode(f, ((Name) e).getIdentifier());
        if (e instanceof NumberLiteral)
            return number(f, ((NumberLiteral) e).getNumber());
        if (e instanceof StringLiteral)
            return new NodeString(((StringLiteral) e).getValue());
        if (e instanceof KeywordLiteral)
        {
            switch (e.getType())
            {
            case Token.THIS:
                return new NodeThis();
            case Token.NULL:
                return new NodeNull();
            case Token.TRUE:
                return new NodeTrue();
            case Token.FALSE:
                return new NodeFalse();
            }
        }
        if (e instanceof RegExpLiteral)
            return new NodeRegExp(((RegExpLiteral) e).getValue(), ((RegExpLiteral) e).getFlags());
        if (e instanceof ArrayLiteral)
        {
            NodeArrayLiteral a = new NodeArrayLiteral();
            java.util.List elements = ((ArrayLiteral) e).getElements();
            for (int i = 0; i < elements.size(); i++)
            {
                AstNode element = (AstNode) elements.get(i);
                // Holes as in [1,,2] are added as null elements.
                a.addExpr(element instanceof EmptyExpression ? null : expr(f, element));
            }
            return a;
        }
        if (e instanceof ObjectLiteral)
        {
            NodeObjectLiteral o = new NodeObjectLiteral();
            java.util.List elements = ((ObjectLiteral) e).getElements();
            for (int i = 0; i < elements.size(); i++)
            {
                ObjectProperty p = (ObjectProperty) elements.get(i);
                // Getter and setter properties are rejected.
                if (p.isGetterMethod() || p.isSetterMethod())
                    throw error(J2SEConstants.compilerExpectingPropertyName, null);
                o.addProperty(f, propertyName(p.getLeft()), expr(f, p.getRight()));
            }
            return o;
        }
        if (e instanceof PropertyGet)
        {
            PropertyGet pg = (PropertyGet) e;
            return new NodeDot(f, expr(f, pg.getTarget()), pg.getProperty().getIdentifier());
        }
        if (e instanceof ElementGet)
        {
            ElementGet eg = (ElementGet) e;
            return new NodeIndex(expr(f, eg.getTarget()), expr(f, eg.getElement()));
        }
        if (e instanceof NewExpression)
        {
            NewExpression ne = (NewExpression) e;
            Node target = expr(f, ne.getTarget());
            NodeArgList args = arguments(f, ne.getArguments());
            // A new expression with a trailing object initializer becomes a NodeJavaAdapter
            // instead of a plain NodeNew.
            if (ne.getInitializer() != null)
                return new NodeJavaAdapter(target, expr(f, ne.getInitializer()), args);
            return new NodeNew(target, args);
        }
        if (e instanceof FunctionCall)
        {
            FunctionCall fc = (FunctionCall) e;
            return new NodeCall(expr(f, fc.getTarget()), arguments(f, fc.getArguments()));
        }
        if (e instanceof FunctionNode)
        {
            return new NodeFunction(compileFunction((FunctionNode) e), false);
        }
        if (e instanceof ConditionalExpression)
        {
            ConditionalExpression c = (ConditionalExpression) e;
            return new NodeQuestion(this, expr(f, c.getTestExpression()), expr(f, c.getTrueExpression()),
                                    expr(f, c.getFalseExpression()));
        }
        if (e instanceof Assignment)
        {
            Assignment a = (Assignment) e;
            Node lhs = expr(f, a.getLeft());
            // Only a name, a.b or a[b] can be assigned to, so "f() = 1" is an error.
            if (!(lhs instanceof NodeId || lhs instanceof NodeDot || lhs instanceof NodeIndex))
                throw error(J2SEConstants.compilerNotAssignmentLValue, null);
            if (a.getType() == Token.ASSIGN)
                return new NodeAssignment(lhs, expr(f, a.getRight()));
            // Compound forms keep the operator's opcode, so "x += 2" becomes an assignment that
            // carries OP_add.
            return new NodeAssignment(binaryOpcode(a.getType()), lhs, expr(f, a.getRight()));
        }
        if (e instanceof InfixExpression)
        {
            InfixExpression ie = (InfixExpression) e;
            int type = ie.getType();
            if (type == Token.COMMA)
            {
                NodeComma comma = new NodeComma();
                comma.addExpr(expr(f, ie.getLeft()));
                comma.addExpr(expr(f, ie.getRight()));
                return comma;
            }
            Node lhs = expr(f, ie.getLeft());
            Node rhs = expr(f, ie.getRight());
            // || and && get their own nodes because their right side is evaluated only sometimes.
            // Every other infix token with an opcode becomes a NodeRelationalOp, and the rest fall
            // through to the final error.
            if (type == Token.OR)
                return new NodeOr(this, lhs, rhs);
            if (type == Token.AND)
                return new NodeAnd(this, lhs, rhs);
            int op = binaryOpcode(type);
            if (op != 0xFF)
                return new NodeRelationalOp(op, lhs, rhs);
        }
        if (e instanceof UpdateExpression)
        {
            UpdateExpression u = (UpdateExpression) e;
            Node operand = expr(f, u.getOperand());
            if (!(operand instanceof NodeId || operand instanceof NodeDot || operand instanceof NodeIndex))
                throw error(J2SEConstants.compilerNotAssignmentLValue, null);
            int op = u.getType() == Token.INC ? OP_inc : OP_dec;
            // Postfix and prefix share the opcode but are different nodes, because they differ in
            // which value the expression yields.
            return u.isPostfix() ? (Node) new NodePostfix(op, operand) : new NodePrefix(op, operand);
        }
        if (e instanceof UnaryExpression)
        {
            UnaryExpression u = (UnaryExpression) e;
            switch (u.getType())
            {
            case Token.NOT:
                return new NodeNotOp(expr(f, u.getOperand()));
            case Token.BITNOT:
                return new NodeUnaryOp(OP_bitnot, expr(f, u.getOperand()));
            case Token.POS:
                return new NodeUnaryOp(OP_tonumber, expr(f, u.getOperand()));
            case Token.NEG:
                // A minus before a literal folds into a constant: -5 becomes NodeInteger(-5), and
                // -0 becomes a NodeDouble of negative zero.
                if (u.getOperand() instanceof NumberLiteral)
                    return number(f, -((NumberLiteral) u.getOperand()).getNumber());
                return new NodeUnaryOp(OP_neg, expr(f, u.getOperand()));
            case Token.TYPEOF:
                return new NodeTypeof(expr(f, u.getOperand()));
            case Token.VOID:
                return new NodeVoid(expr(f, u.getOperand()));
            case Token.DELPROP:
                return new NodeDelete(expr(f, u.getOperand()));
            }
        }
        if (e instanceof XmlLiteral)
            return new NodeXMLLiteral(e.toSource());
        // The error uses the expression's own line when it has one; otherwise the statement line
        // set earlier stands.
        _line = e.getLineno() > 0 ? e.getLineno() : _line;
        throw error(J2SEConstants.compilerUnexpectedToken, e.toSource());
    }
}
