package net.rim.utility.jaxbruntime;

import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.ExpressionPool;
import com.sun.msv.grammar.Grammar;

/**
 * Grammar view over a fixed expression pool and top-level expression, both set once at
 * construction.
 */
class GrammarInfoFacade$1 implements Grammar
{
    private final GrammarInfoFacade owner;
    private final ExpressionPool pool;
    private final Expression topLevel;

    GrammarInfoFacade$1( final GrammarInfoFacade this$0, ExpressionPool pool, Expression topLevel )
    {
        this.owner = this$0;
        this.pool = pool;
        this.topLevel = topLevel;
    }

    public ExpressionPool getPool()
    {
        return pool;
    }

    public Expression getTopLevel()
    {
        return topLevel;
    }
}
