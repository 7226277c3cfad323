package net.rim.utility.jaxbruntime;

import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.ExpressionPool;
import com.sun.msv.grammar.Grammar;

/**
 * Grammar exposing the supplied expression pool and top-level expression unchanged.
 */
class GrammarInfoFacade$1 implements Grammar {
   private final ExpressionPool pool;
   private final Expression expression;
   private final GrammarInfoFacade facade;

   GrammarInfoFacade$1(GrammarInfoFacade facade, ExpressionPool pool, Expression expression) {
      this.facade = facade;
      this.pool = pool;
      this.expression = expression;
   }

   public ExpressionPool getPool() {
      return this.pool;
   }

   public Expression getTopLevel() {
      return this.expression;
   }
}
