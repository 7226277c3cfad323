/*
 * Parses and evaluates a Java-style expression against the paused program in a single
 * recursive-descent pass, with no syntax tree. The constructor trims the text into _expr. Each
 * grammar method, from assignmentExpression down to primary, consumes tokens from the front of
 * _expr through getOp, getIdentifier and getStringConst and computes Terms as it goes. A Term is
 * either a computed value or a reference to a local, instance field, array element or static, and
 * reads and writes of those go through _debugAPI. After parsing, the constructor requires that no
 * text is left, keeps an assignable result for setValue, converts the value to any expected type
 * and stores it as a DebugValue for the getters.
 */
package net.rim.ide;

import java.util.Vector;

import net.rim.tools.compiler.debug.DebugArrayType;
import net.rim.tools.compiler.debug.DebugBaseType;
import net.rim.tools.compiler.debug.DebugClassType;
import net.rim.tools.compiler.debug.DebugField;
import net.rim.tools.compiler.debug.DebugFieldConstant;
import net.rim.tools.compiler.debug.DebugLocal;
import net.rim.tools.compiler.debug.DebugMethod;
import net.rim.tools.compiler.debug.DebugType;

/**
 * All parsing state is the _expr cursor, which every token reader shortens and trims, so the
 * grammar methods depend on being called in the nesting order their grammar comments give. The
 * evaluation itself happens once, inside the constructor.
 */
class DebugExpression implements VMConst
    {

    /**
     * Shared by all instances: the constructor calls count(1) and finalize calls count(-1).
     */
    private static ObjectCounter _objectCounter = new ObjectCounter( "DebugExpression" );
    /**
     * Holds the text not yet consumed; it starts as the trimmed input and must be empty once
     * expression() returns.
     */
    private String _expr;
    private DebugAPI _debugAPI;
    /**
     * _value and this _type hold the final result, set at the end of the constructor after any
     * conversion to the expected type.
     */
    private DebugValue _value;
    private DebugType _type;
    /**
     * May be null. When set, it drives the final conversion in the constructor and makes symbol
     * try a bare integer literal as an object reference first.
     */
    private DebugType _expectedType;
    private IDE _ide;

    /**
     * Non-null only when the whole expression names something assignable, such as a local or a
     * field; setValue writes through it.
     */
    Term _lValue;

    /**
     * getOp tries these in array order and takes the first prefix match, so a longer operator must
     * come before any operator that is its prefix. For input ">>=1", ">>>=" and ">>>" fail and
     * ">>=" at index 10 matches before ">>" and ">=". The OP_ constants below are indexes into
     * this array and must stay aligned with it.
     */
    static String[] ops =
        {
        "~", "||", "|=", "|", "^=", "^", "[", "?", ">>>=", ">>>", ">>=", ">>", ">=", ">", "==", "=", "<=", "<<=",
            "<<", "<", "/=", "/", ".", "-=", "-", "+=", "+", "*=", "*", "(", "&=", "&&", "&", "%=", "%", "!=", "!", ":",
            "]", ")"
        };

    /**
     * Returned by getOp and the get...Op helpers when the text does not start with a wanted
     * operator.
     */
    private static final int OP_NONE = -1;
    private static final int OP_TILDE = 0;
    private static final int OP_OROR = 1;
    private static final int OP_OREQ = 2;
    private static final int OP_OR = 3;
    private static final int OP_XOREQ = 4;
    private static final int OP_XOR = 5;
    private static final int OP_BRACKET = 6;
    private static final int OP_QUESTION = 7;
    private static final int OP_URSHEQ = 8;
    private static final int OP_URSH = 9;
    private static final int OP_RSHEQ = 10;
    private static final int OP_RSH = 11;
    private static final int OP_GE = 12;
    private static final int OP_GT = 13;
    private static final int OP_EQ = 14;
    private static final int OP_ASSIGN = 15;
    private static final int OP_LE = 16;
    private static final int OP_LSHEQ = 17;
    private static final int OP_LSH = 18;
    private static final int OP_LT = 19;
    private static final int OP_DIVEQ = 20;
    private static final int OP_DIV = 21;
    private static final int OP_DOT = 22;
    private static final int OP_MINUSEQ = 23;
    private static final int OP_MINUS = 24;
    private static final int OP_PLUSEQ = 25;
    private static final int OP_PLUS = 26;
    private static final int OP_TIMESEQ = 27;
    private static final int OP_TIMES = 28;
    private static final int OP_PAREN = 29;
    private static final int OP_ANDEQ = 30;
    private static final int OP_ANDAND = 31;
    private static final int OP_AND = 32;
    private static final int OP_MODEQ = 33;
    private static final int OP_MOD = 34;
    private static final int OP_NE = 35;
    private static final int OP_NOT = 36;
    private static final int OP_COLON = 37;
    private static final int OP_CLOSE_BRACKET = 38;
    private static final int OP_CLOSE_PAREN = 39;

    // Term represents a subexpression.  Initially a Term stores the data about an lvalue (var/field/etc.)
    // but terms are also used to store the result of subexpressions.  So a given term might be something just
    // evaluated for a return value such as '2+2' or something more generic such as a 'field' or an
    // 'array element' (like 'foo[37].bar.blat')
    static class Term
        {
        /**
         * Values for _termType. Every kind except RVALUE names storage in the debugged program,
         * which rValue reads and setValue and assign write.
         */
        private static final int RVALUE = 0;
        private static final int LOCAL = 1;
        private static final int FIELD = 2;
        private static final int ARRAYELEMENT = 3;
        private static final int STATIC = 4;

        int _termType;

        // type is set for all term types
        DebugType _type;

        // RVALUE stores the value directly here
        long _rValue;

        // LOCAL only
        DebugLocal _local;

        // FIELD only
        int _object;

        // FIELD or STATIC
        DebugField _field;

        // ARRAYELMENT only
        int _array;
        int _index;

        /**
         * Gives the Term access to the enclosing expression's _debugAPI, _ide, _expr and
         * _expectedType, which all Terms of one expression share.
         */
        private final DebugExpression owner;

        Term( DebugExpression owner )
            {
            this.owner = owner;
            }

        /**
         * Returns a fresh RVALUE Term of the same type and leaves this Term unchanged. For the
         * storage kinds it reads the current value from the debugger on every call and keeps the
         * DebugValue's raw 64 bits, so floats and doubles arrive as bit patterns.
         */
        Term rValue() throws IDEError
            {
            Term rv = new Term( owner );
            rv._termType = RVALUE;
            rv._type = _type;
            switch( _termType )
                {
                case RVALUE:
                    rv._rValue = _rValue;
                    break;
                case LOCAL:
                    rv._rValue = owner._debugAPI.localValue( _local ).getRawLong();
                    break;
                case FIELD:
                    rv._rValue = owner._debugAPI.getObjectField( _object, _field ).getRawLong();
                    break;
                case ARRAYELEMENT:
                    rv._rValue = owner._debugAPI.getArrayElement( _array, _index ).getRawLong();
                    break;
                case STATIC:
                    rv._rValue = owner._debugAPI.staticValue( _field ).getRawLong();
                    break;
                }
            return rv;
            }

        /**
         * Writes v straight to the storage this Term names, with no type check or conversion. An
         * RVALUE Term has nowhere to write, so nothing happens. DebugExpression.setValue uses this
         * path, while assignments written in the expression text go through assign.
         */
        void setValue( DebugValue v ) throws IDEError
            {
            switch( _termType )
                {
                case LOCAL:
                    owner._debugAPI.setLocal( _local, v );
                    break;
                case FIELD:
                    owner._debugAPI.setObjectField( _object, _field, v );
                    break;
                case ARRAYELEMENT:
                    owner._debugAPI.setArrayElement( _array, _index, v );
                    break;
                case STATIC:
                    owner._debugAPI.setStatic( _field, v );
                    break;
                }
            }

        float getFloat()
            {
            // A float lives in the low 32 bits of _rValue, and the int cast drops the upper bits,
            // so the sign extension done by setFloat does not matter.
            return Float.intBitsToFloat( (int) _rValue );
            }

        double getDouble()
            {
            return Double.longBitsToDouble( _rValue );
            }

        void setFloat( float f )
            {
            // floatToRawIntBits returns an int, so negative bit patterns are sign-extended into
            // _rValue; getFloat ignores those upper bits.
            _rValue = Float.floatToRawIntBits( f );
            }

        void setDouble( double d )
            {
            _rValue = Double.doubleToRawLongBits( d );
            }

        /**
         * Ids 7, 8 and 10 are the ones isScalar rejects as operands. For them only the type is
         * replaced and the raw value is left as is. Every other id goes through the numeric
         * conversion below.
         */
        void convertTo( DebugType toType ) throws IDEError
            {
            switch( toType.getId() )
                {
                // these types take the target type without converting the value
                case 7:
                case 8:
                case 10:
                    _type = toType;
                    break;

                default:
                    convertTo( toType.getId() );
                    break;
                }
            }

        // type id 11 is float, 12 is double
        void convertTo( int toType ) throws IDEError
            {
            // The target id decides the conversion. To float or double, an integral source is
            // converted from its numeric value, so int 3 becomes the bit pattern of 3.0f. To any
            // other id, a float or double source is truncated toward zero by the long cast, so 2.9
            // becomes 2, and any other source keeps its 64 bits with only the type changed.
            switch( toType )
                {
                case 11:
                    switch( _type.getId() )
                        {
                        case 11:
                            break;
                        case 12:
                            setFloat( (float) getDouble() );
                            break;
                        default:
                            setFloat( _rValue );
                            break;
                        }
                    _type = owner._debugAPI.getBaseType( 11 );
                    break;
                case 12:
                    switch( _type.getId() )
                        {
                        case 11:
                            // There is no break here: after the float is widened, control falls
                            // into the double case's break, the same exit a source that is already
                            // double takes.
                            setDouble( getFloat() );
                        case 12:
                            break;
                        default:
                            setDouble( _rValue );
                        }
                    _type = owner._debugAPI.getBaseType( 12 );
                    break;
                default:
                    switch( _type.getId() )
                        {
                        case 11:
                            _rValue = (long) getFloat();
                            break;
                        case 12:
                            _rValue = (long) getDouble();
                            break;
                        }
                    _type = owner._debugAPI.getBaseType( toType );
                    break;
                }
            }

        /**
         * Despite its name it returns nothing. It reports ErrorBadOperand with the operator text
         * when t's type id is 7, 8 or 10, and returns quietly for every other id.
         */
        void isScalar( int op, Term t ) throws IDEError
            {
            switch( t._type.getId() )
                {
                case 7:
                case 8:
                case 10:
                    owner._ide.throwError( "ErrorBadOperand", ops[op] );
                }
            }

        /**
         * Ids 2 through 6 pass. Every other id, including the id 1 that setBoolValue uses and the
         * float and double ids 11 and 12, is reported as ErrorNotIntegral with the operator and
         * the type name.
         */
        void mustBeIntegral( Term result, String op ) throws IDEError
            {
            switch( result._type.getId() )
                {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    return;
                }
            owner._ide.throwError( "ErrorNotIntegral", op, result._type.getName() );
            }

        /**
         * Evaluates this op rhs on rvalue copies, so neither operand Term is modified. Both sides
         * pass isScalar and are promoted to the larger of their two type ids, which gives widening
         * when ids are ordered by width. For example, int (5) times double (12) converts both to
         * 12 and multiplies as doubles. Integral-only operators check the promoted type, so 5.0 %
         * 2 reports ErrorNotIntegral. The result keeps the promoted id even for shifts.
         */
        Term binaryOp( int op, Term rhs ) throws IDEError
            {
            Term result = rValue();
            rhs = rhs.rValue();
            isScalar( op, result );
            isScalar( op, rhs );
            int resultType = Math.max( result._type.getId(), rhs._type.getId() );
            result.convertTo( resultType );
            rhs.convertTo( resultType );
            result._type = owner._debugAPI.getBaseType( resultType );

            try
                {
                switch( op )
                    {
                    case OP_OR:
                        mustBeIntegral( result, ops[op] );
                        result._rValue |= rhs._rValue;
                        break;
                    case OP_XOR:
                        mustBeIntegral( result, ops[op] );
                        result._rValue ^= rhs._rValue;
                        break;
                    case OP_URSH:
                        mustBeIntegral( result, ops[op] );
                        // The shift count is cast to int, and Java long shifts then use only its
                        // low six bits, so shifting by 65 shifts by 1.
                        result._rValue = result._rValue >>> (int) rhs._rValue;
                        break;
                    case OP_RSH:
                        mustBeIntegral( result, ops[op] );
                        result._rValue = result._rValue >> (int) rhs._rValue;
                        break;
                    case OP_LSH:
                        mustBeIntegral( result, ops[op] );
                        result._rValue = result._rValue << (int) rhs._rValue;
                        break;
                    // Float and double division follow IEEE rules, so dividing by zero gives an
                    // infinity or NaN. Integral division by zero throws ArithmeticException, which
                    // is caught below.
                    case OP_DIV:
                        switch( resultType )
                            {
                            case 11:
                                result.setFloat( result.getFloat() / rhs.getFloat() );
                                break;
                            case 12:
                                result.setDouble( result.getDouble() / rhs.getDouble() );
                                break;
                            default:
                                result._rValue /= rhs._rValue;
                                break;
                            }
                        break;
                    case OP_MINUS:
                        switch( resultType )
                            {
                            case 11:
                                result.setFloat( result.getFloat() - rhs.getFloat() );
                                break;
                            case 12:
                                result.setDouble( result.getDouble() - rhs.getDouble() );
                                break;
                            default:
                                result._rValue -= rhs._rValue;
                                break;
                            }
                        break;
                    case OP_PLUS:
                        switch( resultType )
                            {
                            case 11:
                                result.setFloat( result.getFloat() + rhs.getFloat() );
                                break;
                            case 12:
                                result.setDouble( result.getDouble() + rhs.getDouble() );
                                break;
                            default:
                                result._rValue += rhs._rValue;
                                break;
                            }
                        break;
                    case OP_TIMES:
                        switch( resultType )
                            {
                            case 11:
                                result.setFloat( result.getFloat() * rhs.getFloat() );
                                break;
                            case 12:
                                result.setDouble( result.getDouble() * rhs.getDouble() );
                                break;
                            default:
                                result._rValue *= rhs._rValue;
                                break;
                            }
                        break;
                    case OP_AND:
                        mustBeIntegral( result, ops[op] );
                        result._rValue &= rhs._rValue;
                        break;
                    case OP_MOD:
                        mustBeIntegral( result, ops[op] );
                        result._rValue %= rhs._rValue;
                        break;
                    default:
                        owner._ide.throwError( "ErrorBadBinary" );
                    }
                }
            catch( ArithmeticException e )
                {
                // Integral division or modulo by zero ends up here and becomes an IDEError
                // carrying the JVM's message.
                throw new IDEError( e.getMessage() );
                }
            return result;
            }

        /**
         * Applies ~, ! or unary minus to an rvalue copy. ~ requires an integral type. ! treats any
         * nonzero value as true and yields a boolean rvalue. Minus negates floats and doubles
         * through their bit patterns and negates other types as a 64-bit long.
         */
        Term unaryOp( int op ) throws IDEError
            {
            Term result = rValue();
            isScalar( op, result );

            switch( op )
                {
                case OP_TILDE:
                    mustBeIntegral( result, ops[op] );
                    result._rValue = ~result._rValue;
                    break;
                case OP_NOT:
                    result.setBoolValue( !result.getBoolValue() );
                    break;
                case OP_MINUS:
                    switch( result._type.getId() )
                        {
                        case 11:
                            result.setFloat( -result.getFloat() );
                            break;
                        case 12:
                            result.setDouble( -result.getDouble() );
                            break;
                        default:
                            result._rValue = -result._rValue;
                            break;
                        }
                    break;
                default:
                    owner._ide.throwError( "ErrorBadUnary" );
                    break;
                }
            return result;
            }

        /**
         * Promotes both sides as binaryOp does, reduces their difference to -1, 0 or 1, then turns
         * the copy into a boolean rvalue chosen by op. For example, 3 < 4.5 promotes to double,
         * 3.0 - 4.5 is negative, comparison is -1, and OP_LT yields 1.
         */
        Term compareOp( int op, Term rhs ) throws IDEError
            {
            Term result = rValue();
            rhs = rhs.rValue();
            // == and != skip the operand check so that references can be compared by raw ref
            // value.
            if( op != OP_EQ && op != OP_NE )
                {
                isScalar( op, result );
                isScalar( op, rhs );
                }
            int resultType = Math.max( result._type.getId(), rhs._type.getId() );
            result.convertTo( resultType );
            rhs.convertTo( resultType );
            int comparison = 0;
            switch( resultType )
                {
                case 11:
                    float fFloat = result.getFloat() - rhs.getFloat();
                    if( fFloat > 0 )
                        comparison = 1;
                    else if( fFloat < 0 )
                        comparison = -1;
                    break;
                case 12:
                    double fDouble = result.getDouble() - rhs.getDouble();
                    if( fDouble > 0 )
                        comparison = 1;
                    else if( fDouble < 0 )
                        comparison = -1;
                    break;
                default:
                    long value = result._rValue - rhs._rValue;
                    if( value > 0 )
                        comparison = 1;
                    else if( value < 0 )
                        comparison = -1;
                    break;
                }
            switch( op )
                {
                case OP_GE:
                    result.setBoolValue( comparison >= 0 );
                    break;
                case OP_GT:
                    result.setBoolValue( comparison > 0 );
                    break;
                case OP_EQ:
                    result.setBoolValue( comparison == 0 );
                    break;
                case OP_LE:
                    result.setBoolValue( comparison <= 0 );
                    break;
                case OP_LT:
                    result.setBoolValue( comparison < 0 );
                    break;
                case OP_NE:
                    result.setBoolValue( comparison != 0 );
                    break;
                default:
                    owner._ide.throwError( "ErrorBadCompare" );
                    break;
                }
            return result;
            }

        /**
         * Rewrites this Term in place as a boolean rvalue 1 or 0 of base type id 1. If the Term
         * named a variable it simply stops referring to it; nothing is written to the program.
         */
        void setBoolValue( boolean value )
            {
            _termType = RVALUE;
            _rValue = value ? 1 : 0;
            _type = owner._debugAPI.getBaseType( 1 );
            }

        /**
         * Turns this Term into an rvalue of base type id 6. symbol uses this for the null literal,
         * so null is the raw value 0 and compares equal to reference 0.
         */
        void setLongValue( long value )
            {
            _termType = RVALUE;
            _rValue = value;
            _type = owner._debugAPI.getBaseType( 6 );
            }

        /**
         * Reads the current value and treats any nonzero raw bits as true. A float 0.0f is
         * all-zero bits and so false, but -0.0f has its sign bit set and counts as true.
         */
        boolean getBoolValue() throws IDEError
            {
            return ( rValue()._rValue != 0 );
            }

        /**
         * Handles = directly, and compound assignment after binaryOp has computed the new value.
         * The rhs is read, checked by assignmentCompatible against this Term's type, converted to
         * that type and written. It returns the converted rhs rvalue, so x = y = 5 stores 5 in y
         * and passes the same value on to x. Assigning to an rvalue or a constant static reports
         * ErrorCantAssignToRValue.
         */
        Term assign( Term rhs ) throws IDEError
            {
            rhs = rhs.rValue();

            // ensure types are compatible -- this method will throw an IDEError if not
            owner.assignmentCompatible( _type, rhs._type );

            rhs.convertTo( _type );

            // if target is base type and rhs is rvalue this will not change the value;
            // if target is base type and lhs is an lvalue, we might have truncated
            // the result; if target is object type the rhs should have the same
            // type
            DebugValue value = new DebugValue( owner._ide, _type, rhs._rValue );

            switch( _termType )
                {
                case RVALUE:
                    owner._ide.throwError( "ErrorCantAssignToRValue" );
                    break;
                case LOCAL:
                    // Unlike setValue, these writes address locals by number, fields by offset,
                    // and statics by the owning class's module id plus offset.
                    owner._debugAPI.setLocal( _local.getLocalNum(), value );
                    break;
                case FIELD:
                    owner._debugAPI.setObjectField( _object, owner._debugAPI.fieldOffset( _field ), value );
                    break;
                case ARRAYELEMENT:
                    owner._debugAPI.setArrayElement( _array, _index, value );
                    break;
                case STATIC:
                    // A DebugFieldConstant has no storage to write, which is also why isLValue
                    // reports such a static as not assignable.
                    if( _field instanceof DebugFieldConstant )
                        {
                        owner._ide.throwError( "ErrorCantAssignToRValue" );
                        break;
                        }
                    owner._debugAPI.setStatic(
                            owner._debugAPI.resolveClassType( _field.getClassType() ).getModuleId(),
                            owner._debugAPI.fieldOffset( _field ), value );
                    break;
                }
            return rhs;
            }

        /**
         * assignmentExpression uses this to decide whether to look for an assignment operator, and
         * the constructor uses it to decide whether to keep the Term in _lValue.
         */
        boolean isLValue()
            {
            switch( _termType )
                {
                case RVALUE:
                    return false;
                case STATIC:
                    return !( _field instanceof DebugFieldConstant );
                default:
                    return true;
                }
            }

        /**
         * The index's static type must be integral and this Term's type an array. The array
         * reference is then read, and reference 0 is reported as ErrorNullIndex. The size comes
         * from the array's runtime type, and an index at or past it reports ErrorIndexOutOfBounds,
         * so for an array of size 3, arr[3] is refused. The result is an ARRAYELEMENT Term, so
         * arr[2] can be read or assigned.
         */
        Term arrayIndex( Term index ) throws IDEError
            {
            mustBeIntegral( index, "subscript" );
            if( !( _type instanceof DebugArrayType ) )
                {
                owner._ide.throwError( "ErrorBadSubscript", _type.getName() );
                }
            int array = (int) rValue()._rValue;
            if( array == 0 )
                owner._ide.throwError( "ErrorNullIndex" );

            DebugArrayType at = (DebugArrayType) owner._debugAPI.getObjectType( array );

            int size = at.getSize();
            at.getNesting();

            int iValue = (int) index.rValue()._rValue;
            if( iValue >= size )
                owner._ide.throwError( "ErrorIndexOutOfBounds", Integer.toString( iValue ) );

            Term result = new Term( owner );
            result._termType = ARRAYELEMENT;
            result._array = array;
            result._index = iValue;
            result._type = arrayElementType( at );
            return result;
            }

        /**
         * Returns a FIELD Term bound to the object this Term references. The search walks from the
         * object's class up through resolveClassType of each super until that yields null. The
         * first match therefore comes from the most derived class and hides a field of the same
         * name further up.
         */
        Term dot( String fieldName ) throws IDEError
            {
            if( !( _type instanceof DebugClassType ) )
                owner._ide.throwError( "ErrorBadDot", _type.getName() );

            // we'll look up field names by looking at the actual instance's type, not the static type
            // shown in the debug data, so that field names will be correct

            int object = (int) rValue()._rValue;
            DebugType dynamicType = owner._debugAPI.getObjectType( object );

            // A runtime type that is not a class, such as an array, has no fields to select, so it
            // is reported as ErrorNoValue.
            if( !( dynamicType instanceof DebugClassType ) )
                owner._ide.throwError( "ErrorNoValue", fieldName );

            DebugClassType ct = (DebugClassType) dynamicType;
            DebugClassType type = ct;
            while( type != null )
                {
                for( int i = 0; i < type.getNumFields(); i++ )
                    {
                    DebugField f = type.getField( i );
                    if( f.getName().equals( fieldName ) )
                        {
                        Term result = new Term( owner );
                        result._termType = FIELD;
                        result._object = object;
                        result._type = owner._debugAPI.resolveType( f.getType() );
                        result._field = f;
                        return result;
                        }
                    }
                type = owner._debugAPI.resolveClassType( type.getSuper() );
                }
            owner._ide.throwError( "ErrorNotField", fieldName, ct.getFullName() );
            return null; // make compiler happy
            }

        // signals a numeric literal that is out of range
        static class NumberTooBigError extends Exception
            {
            private final Term term;

            NumberTooBigError( Term term )
                {
                this.term = term;
                }
            }

        /**
         * Strips leading '0' characters so the digit limits in the hex and octal parsers count
         * only significant digits. "007" becomes "7" and "000" becomes empty, which both parsers
         * read as 0.
         */
        String trimLeadingZeroes( String str )
            {
            int i;
            for( i = 0; i < str.length() && str.charAt( i ) == '0'; i++ )
                ;
            return str.substring( i );
            }

        /**
         * Accumulates base-16 digits of either case into a long and rejects any other character
         * with NumberFormatException. After zero-trimming, more than 16 digits cannot fit in 64
         * bits and raise NumberTooBigError. Exactly 16 digits may set the sign bit, so
         * 0xFFFFFFFFFFFFFFFFL is -1. For example, "1F" gives 1*16+15 = 31.
         */
        long parseHexNumber( String str ) throws NumberTooBigError
            {
            long l = 0;
            str = trimLeadingZeroes( str );
            int length = str.length();
            for( int i = 0; i < length; i++ )
                {
                l *= 16;
                char ch = str.charAt( i );
                switch( ch )
                    {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        l += ch - '0';
                        break;
                    case 'A':
                    case 'B':
                    case 'C':
                    case 'D':
                    case 'E':
                    case 'F':
                        l += ch - 'A' + 10;
                        break;
                    case 'a':
                    case 'b':
                    case 'c':
                    case 'd':
                    case 'e':
                    case 'f':
                        l += ch - 'a' + 10;
                        break;
                    default:
                        throw new NumberFormatException();
                    }
                }
            if( length > 16 )
                throw new NumberTooBigError( this );

            return l;
            }

        /**
         * The same scheme in base 8. Twenty-two octal digits carry 66 bits, so after trimming, a
         * 22-digit value fits only when its first digit is 1, and 23 or more digits never fit.
         * Twenty-one digits (63 bits) always fit.
         */
        long parseOctalNumber( String str ) throws NumberTooBigError
            {
            long l = 0;
            str = trimLeadingZeroes( str );
            int length = str.length();
            for( int i = 0; i < length; i++ )
                {
                l *= 8;
                char ch = str.charAt( i );
                switch( ch )
                    {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                        l += ch - '0';
                        break;
                    default:
                        throw new NumberFormatException();
                    }
                }
            if( length > 22 )
                throw new NumberTooBigError( this );
            if( length == 22 && str.charAt( 0 ) > '1' )
                throw new NumberTooBigError( this );

            return l;
            }

        /**
         * Accepts 1 to 19 decimal digits; empty or longer text is a NumberFormatException rather
         * than an overflow. Every 19-digit value is below 2^64, so an overflow wraps exactly once
         * and shows as a negative result. The one exception let through is 9223372036854775808,
         * which wraps to Long.MIN_VALUE, so a leading unary minus yields Long.MIN_VALUE.
         */
        long parseIntNumber( String str ) throws NumberTooBigError
            {
            long l = 0;
            int length = str.length();
            if( length < 1 || length > 19 )
                throw new NumberFormatException();

            for( int i = 0; i < length; i++ )
                {
                l *= 10;
                char ch = str.charAt( i );
                switch( ch )
                    {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        l += ch - '0';
                        break;
                    default:
                        throw new NumberFormatException();
                    }
                }
            if( l < 0 && l != Long.MIN_VALUE )
                throw new NumberTooBigError( this );

            return l;
            }

        /**
         * Carries a parsed literal as raw 64 bits plus its base type id. The float and double
         * constructors store IEEE bit patterns with ids 11 and 12, the same encoding Term uses.
         */
        class ParsedNumber
            {
            private long _value;
            private int _type;

            ParsedNumber( long value, int type )
                {
                _value = value;
                _type = type;
                }

            ParsedNumber( float value )
                {
                _value = Float.floatToRawIntBits( value );
                _type = 11;
                }

            ParsedNumber( double value )
                {
                _value = Double.doubleToRawLongBits( value );
                _type = 12;
                }

            long getValue()
                {
                return _value;
                }

            int getType()
                {
                return _type;
                }
            }

        /**
         * Returns null without consuming anything when the front of _expr is not a floating
         * literal. That leaves integers such as "10", and hex such as "0x1F" (which stops at the
         * 'x'), to the later stages of symbol. For example, "2.5" and "1e3" become doubles, "3f" a
         * float and ".5" a double.
         */
        ParsedNumber parseFloatingPointNumber() throws IDEError
            {
            ParsedNumber num = null;

            // grammar for float and double constants is as follows:
            //      [digits] [.digits] [ { E | e } [ { + | - } ] digits ] [ { f | F | d | D } ]
            // we need at least one digit to the left or right of the decimal point and  either another digit
            // or an exponent or a terminating 'f','F','d','D' to differentiate between floats and integers

            // parsing starts at the first character of _expr.  If we succeed in parsing the number,
            // we set _expr to everything after the number and do trim() on it.

            int i = 0;
            boolean hasDigits1 = false;
            boolean hasDot = false;
            boolean hasDigits2 = false;
            boolean hasExponent = false;
            boolean hasFloat = false;
            boolean hasDouble = false;

            if( i < owner._expr.length() && Character.isDigit( owner._expr.charAt( i ) ) )
                {
                hasDigits1 = true;
                do
                    i++;
                while( i < owner._expr.length() && Character.isDigit( owner._expr.charAt( i ) ) );
                }
            if( i < owner._expr.length() && ( owner._expr.charAt( i ) ) == '.' )
                {
                hasDot = true;
                i++;
                }
            if( i < owner._expr.length() && Character.isDigit( owner._expr.charAt( i ) ) )
                {
                hasDigits2 = true;
                do
                    i++;
                while( i < owner._expr.length() && Character.isDigit( owner._expr.charAt( i ) ) );
                }
            // An exponent marker counts only when digits follow it. In "1e" or "1e+", hasExponent
            // stays false, so the literal is rejected unless a dot, f or d also qualifies it.
            if( i < owner._expr.length() && ( owner._expr.charAt( i ) == 'e' || owner._expr.charAt( i ) == 'E' ) )
                {
                i++;
                if( i < owner._expr.length() && ( owner._expr.charAt( i ) == '+' || owner._expr.charAt( i ) == '-' ) )
                    i++;
                if( i < owner._expr.length() && Character.isDigit( owner._expr.charAt( i ) ) )
                    {
                    hasExponent = true;
                    do
                        i++;
                    while( i < owner._expr.length() && Character.isDigit( owner._expr.charAt( i ) ) );
                    }
                }
            if( i < owner._expr.length() )
                {
                if( ( owner._expr.charAt( i ) ) == 'f' || ( owner._expr.charAt( i ) == 'F' ) )
                    {
                    i++;
                    hasFloat = true;
                    }
                else if( ( owner._expr.charAt( i ) ) == 'd' || ( owner._expr.charAt( i ) == 'D' ) )
                    {
                    i++;
                    hasDouble = true;
                    }
                }

            // A digit must sit next to the dot, or leading digits must be followed by an exponent
            // or an f or d suffix. A lone "." or a plain "12" fails.
            boolean validNumber = false;
            if( hasDigits1 && hasDot )
                validNumber = true;
            else if( hasDot && hasDigits2 )
                validNumber = true;
            else if( hasDigits1 && hasExponent )
                validNumber = true;
            else if( hasDigits1 && ( hasFloat || hasDouble ) )
                validNumber = true;

            if( !validNumber )
                return num;
            String id = owner._expr.substring( 0, i );
            try
                {
                // Float.parseFloat and Double.parseDouble accept the trailing f, F, d or D left in
                // id. If parsing fails, num stays null and _expr is left untouched.
                if( hasFloat )
                    num = new ParsedNumber( Float.parseFloat( id ) );
                else
                    num = new ParsedNumber( Double.parseDouble( id ) );
                owner._expr = owner._expr.substring( i ).trim();
                }
            catch( NumberFormatException nfe )
                {
                }
            return num;
            }

        // type id 5 is int, 6 is long
        ParsedNumber parseNumber( String identifier ) throws IDEError
            {
            // An l or L suffix selects long. The prefix picks the radix: "0x" means hex (lowercase
            // x only), another leading 0 means octal, and anything else is decimal. An int literal
            // must fit in 32 bits and is then sign-extended, so 0xFFFFFFFF gives -1 while
            // 0x100000000 is too big. Bad digits escape as NumberFormatException for symbol to
            // catch. Overflow goes to _ide.numberTooBig, and the method then returns null.
            String number = identifier;
            int type = 5;
            if( identifier.endsWith( "l" ) || identifier.endsWith( "L" ) )
                {
                number = identifier.substring( 0, identifier.length() - 1 );
                type = 6;
                }
            try
                {
                long value;
                if( number.equals( "0" ) )
                    value = 0;
                else if( number.startsWith( "0x" ) )
                    value = parseHexNumber( number.substring( 2 ) );
                else if( number.startsWith( "0" ) )
                    value = parseOctalNumber( number.substring( 1 ) );
                else
                    {
                    value = parseIntNumber( number );
                    // 2147483648 passes this test so that -2147483648 can be written; the mask
                    // test below accepts it, and the int cast stores it as -2147483648.
                    if( type == 5 && value > 2147483648L )
                        throw new NumberTooBigError( this );
                    }
                if( type == 5 )
                    {
                    if( ( value & 0xFFFFFFFF00000000L ) != 0 )
                        throw new NumberTooBigError( this );
                    value = (int) value;
                    }
                return new ParsedNumber( value, type );
                }
            catch( NumberTooBigError ntbe )
                {
                owner._ide.numberTooBig( identifier, type == 6 );
                }
            return null;
            }

        void symbol() throws IDEError
            {
            // string literal
            String str = owner.getStringConst();
            if( str != null )
                {
                _termType = RVALUE;
                // A string literal creates a new string in the debugged program through newString,
                // and the Term holds that object's reference and runtime type.
                _rValue = owner._debugAPI.newString( str );
                _type = owner._debugAPI.getObjectType( (int) _rValue );
                return;
                }

            // numerical constant
            ParsedNumber num = parseFloatingPointNumber();
            if( num != null )
                {
                _rValue = num.getValue();
                _termType = RVALUE;
                _type = owner._debugAPI.getBaseType( num.getType() );
                return;
                }

            // identifier
            String identifier = owner.getIdentifier();
            if( identifier.equals( "true" ) )
                {
                setBoolValue( true );
                return;
                }
            if( identifier.equals( "false" ) )
                {
                setBoolValue( false );
                return;
                }
            if( identifier.equals( "null" ) )
                {
                setLongValue( 0 );
                return;
                }

            // object reference written as @hex
            try
                {
                // "@1a2b" and "@0x1a2b" are both read as hex. A zero, invalid or unparsable
                // reference is not an error here: any Throwable is swallowed and the token falls
                // through to the later cases.
                if( identifier.charAt( 0 ) == '@' )
                    {
                    int hexStart = identifier.startsWith( "@0x" ) ? 3 : 1;
                    int ref = Integer.parseInt( identifier.substring( hexStart ), 16 );
                    if( ref != 0 && owner._debugAPI.isValidRef( ref ) )
                        {
                        _termType = RVALUE;
                        _rValue = ref;
                        _type = owner._debugAPI.getObjectType( (int) _rValue );
                        return;
                        }
                    }
                }
            catch( Throwable t )
                {
                }

            // numeric
            try
                {
                // parseNumber throws NumberFormatException for tokens such as names, and that is
                // how plain identifiers reach the lookups below.
                num = parseNumber( identifier );
                _rValue = num.getValue();
                _termType = RVALUE;
                // When the caller expects a non-base type, the number is first tried as an object
                // reference. If getObjectType returns a type for 4660, typing 4660 yields that
                // object; otherwise the number stays a plain int or long.
                if( owner._expectedType != null && !( owner._expectedType instanceof DebugBaseType ) )
                    {
                    _type = owner._debugAPI.getObjectType( (int) _rValue );
                    if( _type != null )
                        return;
                    }
                _type = owner._debugAPI.getBaseType( num.getType() );
                return;
                }
            catch( NumberFormatException e )
                {
                // not a number
                }

            // #thread evaluates to the current thread object. Any other # name, and any failure,
            // falls through to the lookups below.
            try
                {
                // #thread
                if( identifier.charAt( 0 ) == '#' )
                    {
                    String macro = identifier.substring( 1 );
                    if( macro.equals( "thread" ) )
                        {
                        _rValue = owner._debugAPI.getThread();
                        _termType = RVALUE;
                        _type = owner._debugAPI.getObjectType( (int) _rValue );
                        return;
                        }
                    }
                }
            catch( Throwable t )
                {
                }

            // local vars
            DebugLocal localThis = null;
            // Looks up the name among the locals known at the current instruction pointer, and the
            // first match wins. While scanning, it remembers a local named this for the field
            // search below.
            Vector locals = owner._debugAPI.getLocalInfo( owner._debugAPI.getMethod(), owner._debugAPI.getWhere()
                    .getIP() );
            for( int i = 0; i < locals.size(); i++ )
                {
                DebugLocal l = (DebugLocal) locals.elementAt( i );
                if( l.getName().equals( identifier ) )
                    {
                    _termType = LOCAL;
                    _type = owner._debugAPI.resolveType( l.getType() );
                    _local = l;
                    return;
                    }
                else if( l.getName().equals( "this" ) )
                    localThis = l;
                }

            // object fields
            if( localThis != null )
                {
                // Starting from this, searches the instance's class and its supers. If the name is
                // not found, it follows a this$0 field seen in that chain to the enclosing
                // instance and repeats, so code in an inner class can name a field of its outer
                // class. The walk ends on reference 0, on a non-class runtime type, or when the
                // chain has no this$0.
                int ref = owner._debugAPI.localValue( localThis ).getRef();
                while( ref != 0 )
                    {
                    Object o = owner._debugAPI.getObjectType( ref );
                    if( !( o instanceof DebugClassType ) )
                        break;
                    DebugField outerThis = null;
                    for( DebugClassType ct = (DebugClassType) o; ct != null; ct = owner._debugAPI.resolveClassType( ct
                            .getSuper() ) )
                        {
                        for( int i = 0; i < ct.getNumFields(); i++ )
                            {
                            DebugField f = ct.getField( i );
                            if( f.getName().equals( identifier ) )
                                {
                                _termType = FIELD;
                                _object = ref;
                                _type = owner._debugAPI.resolveType( f.getType() );
                                _field = f;
                                return;
                                }
                            else if( f.getName().equals( "this$0" ) )
                                outerThis = f;
                            }
                        }
                    if( outerThis != null )
                        ref = owner._debugAPI.getObjectField( ref, outerThis ).getRef();
                    else
                        break;
                    }
                }

            // static fields for local class
            DebugMethod method = owner._debugAPI.getMethod();
            // Only statics declared directly on the current method's class are searched here, not
            // those of its supers.
            if( method != null )
                {
                DebugClassType ct = method.getClassType();
                for( int i = 0; i < ct.getNumStatics(); i++ )
                    {
                    DebugField f = ct.getStatic( i );
                    if( f.getName().equals( identifier ) )
                        {
                        _termType = STATIC;
                        _type = owner._debugAPI.resolveType( f.getType() );
                        _field = f;
                        return;
                        }
                    }
                }

            // statics of a named class, possibly package-qualified or in java.lang
            while( true )
                {
                // Grows a dotted name one segment at a time until it names a class, with java.lang
                // as a fallback. If findClass knows java.lang.Integer, Integer.MAX_VALUE finds it
                // and then reads MAX_VALUE. In a.b.C.X, ".b" and ".C" are appended before the
                // class is found. Once a class is found, the next segment must be one of its
                // statics, or the name is reported as unresolved.
                DebugClassType ct = owner._debugAPI.findClass( identifier );
                if( ct == null )
                    ct = owner._debugAPI.findClass( "java.lang." + identifier );

                if( ct != null && owner.isToken( OP_DOT ) )
                    {
                    String name = owner.getIdentifier();
                    for( int i = 0; i < ct.getNumStatics(); i++ )
                        {
                        DebugField f = ct.getStatic( i );
                        if( f.getName().equals( name ) )
                            {
                            _termType = STATIC;
                            _type = owner._debugAPI.resolveType( f.getType() );
                            _field = f;
                            return;
                            }
                        }
                    break;
                    }
                // A found class with no dot after it, or an unknown name with no dot to extend it,
                // ends the search as unresolved.
                if( !owner.isToken( OP_DOT ) )
                    break;
                identifier += ops[OP_DOT] + owner.getIdentifier();
                }

            // The message carries the longest dotted name tried, or the name that found the class
            // when its static was missing.
            owner._ide.throwError( "ErrorCantResolve", identifier );
            }

        /**
         * Debugging text giving the Term kind and what it refers to, followed by its type.
         */
        public String toString()
            {
            String str;
            switch( _termType )
                {
                case RVALUE:
                    str = "RVALUE:" + _rValue;
                    break;
                case LOCAL:
                    str = "LOCAL:" + _local.getName();
                    break;
                case FIELD:
                    str = "FIELD:" + _field.getFullName();
                    break;
                case ARRAYELEMENT:
                    str = "ARRAYELEMENT:" + _array + "[" + _index + "]";
                    break;
                case STATIC:
                    str = "STATIC:" + _field.getFullName();
                    break;
                default:
                    str = "BOGUS";
                    break;
                }
            return ( str + " " + _type );
            }

        DebugType getType()
            {
            return _type;
            }

        long getValue()
            {
            return _rValue;
            }
        }

    /**
     * For nesting 1 the element type is the base type. Otherwise it is a new array type one level
     * shallower, named by the base name plus that many brackets: a base of int nested 3 deep
     * yields a type named int[][] with nesting 2.
     */
    static DebugType arrayElementType( DebugArrayType at )
        {
        DebugType baseType = at.getBaseType();
        int dims = at.getNesting();
        if( dims == 1 )
            return baseType;

        // need to wrap this in an array to represent types nested less than the array was nested
        String name = baseType.getName();
        for( int i = 1; i < dims; i++ )
            name += "[]";

        return new DebugArrayType( name, 8, 0, baseType, dims - 1 );
        }

    /**
     * Returns normally when a value of type type may be stored where of is declared, and reports
     * ErrorTypeMismatch otherwise. Any two base types pass, since convertTo will adapt the value.
     * Arrays of equal nesting pass when their resolved base types pass. Class types need the same
     * full name, so an instance of a subclass is refused. Anything the checks do not accept ends
     * in the final mismatch.
     */
    void assignmentCompatible( DebugType of, DebugType type ) throws IDEError
        {
        // base types can always be converted
        if( of instanceof DebugBaseType && type instanceof DebugBaseType )
            return;

        // arrays of equal nesting can be assigned
        if( of instanceof DebugArrayType && type instanceof DebugArrayType )
            {
            DebugArrayType aOf = (DebugArrayType) of;
            DebugArrayType aType = (DebugArrayType) type;
            if( aOf.getNesting() == aType.getNesting() )
                {
                try
                    {
                    assignmentCompatible( _debugAPI.resolveType( aOf.getBaseType() ),
                            _debugAPI.resolveType( aType.getBaseType() ) );
                    return;
                    }
                catch( IDEError e )
                    {
                    // Replaces the base-type error with one that names the two whole array types.
                    _ide.throwError( "ErrorTypeMismatch", aOf.getName(), aType.getName() );
                    }
                }
            }

        // at this point we need exact matches
        if( of instanceof DebugClassType && type instanceof DebugClassType )
            {
            DebugClassType cOf = (DebugClassType) of;
            DebugClassType cType = (DebugClassType) type;
            if( cOf.getFullName().equals( cType.getFullName() ) )
                return;
            _ide.throwError( "ErrorTypeMismatch", cOf.getName(), cType.getName() );
            }

        _ide.throwError( "ErrorTypeMismatch", of.getName(), type.getName() );
        }

    /**
     * Entry point of the grammar; assignment is the lowest-precedence rule.
     */
    Term expression() throws IDEError
        {
        return assignmentExpression();
        }

    public void finalize() throws Throwable
        {
        // Balances the count(1) made in the constructor.
        _objectCounter.count( -1 );
        super.finalize();
        }

    /**
     * On return the expression has been parsed and evaluated, any assignments in it have already
     * been written to the program, and the getters only report the stored result. Leftover text
     * after a full expression is reported as ErrorExpectEndExpr; for example, "2 = 3" leaves "=
     * 3", because 2 is not assignable.
     */
    DebugExpression( IDE ide, String expr, DebugType expectedType ) throws IDEError
        {
        _objectCounter.count( 1 );
        _ide = ide;
        _expectedType = expectedType;
        _debugAPI = _ide.getDebugAPI();
        _expr = expr.trim();
        if( _expr.startsWith( "//" ) || _expr.startsWith( "/*" ) )
            _ide.throwError( "ErrorExprIsComment" );
        Term lv = expression();
        if( _expr.length() != 0 )
            _ide.throwError( "ErrorExpectEndExpr" );
        if( lv.isLValue() )
            _lValue = lv;
        Term rv = lv.rValue();
        // Reference 0, the representation of null, skips the compatibility check so it can fit any
        // object type. Every value is then converted to the expected type.
        if( expectedType != null )
            {
            if( rv._rValue != 0 ) //null values are objects -- conversion of objects is harder
                assignmentCompatible( expectedType, rv._type );
            rv.convertTo( expectedType );
            }
        try
            {
            // A NullPointerException here is logged with the expression text, the value's type and
            // the expected type, then rethrown.
            _value = new DebugValue( _ide, rv.getType(), rv.getValue() );
            }
        catch( NullPointerException npe )
            {
            ide.logEvent( "DebugExpression: " + expr );
            ide.logEvent( rv.getType() );
            ide.logEvent( expectedType );
            throw npe;
            }
        _type = rv.getType();
        }

    DebugValue getValue()
        {
        return _value;
        }

    boolean isLValue()
        {
        return _lValue != null;
        }

    /**
     * Writes through the stored lvalue. A field or element Term keeps the object or array
     * reference captured when the expression was evaluated, so the reference is not looked up
     * again. For a non-assignable expression the call does nothing.
     */
    void setValue( DebugValue v ) throws IDEError
        {
        if( _lValue == null )
            return;
        _lValue.setValue( v );
        }

    String getDisplayValue()
        {
        // Class-typed results are shown through _debugAPI.stringDisplay, wrapped in quotes when it
        // yields text. For other types, or when it returns null, DebugValue's own text is used.
        if( !( _type instanceof DebugClassType ) )
            return _value.toString();

        String str = _debugAPI.stringDisplay( (DebugClassType) _type, _value.getRef() );
        if( str == null )
            return _value.toString();

        return "\"" + str + "\"";
        }

    DebugType getType()
        {
        try
            {
            // For class and array results, returns the type getObjectType reports for the
            // referenced object rather than the expression's static type. Reference 0, a null
            // answer, a base type answer or an IDEError all fall back to the static type.
            if( _type instanceof DebugClassType || _type instanceof DebugArrayType )
                {
                int ref = _value.getRef();
                if( ref == 0 )
                    return _type;
                DebugType type = _debugAPI.getObjectType( _value.getRef() );
                if( type == null )
                    return _type;
                if( type instanceof DebugBaseType )
                    return _type; // keep the static type when the object reports a base type
                return type;
                }
            }
        catch( IDEError idee )
            {
            }
        return _type;
        }

    /**
     * Returns null without consuming anything when _expr is shorter than two characters or does
     * not start with a double quote. A backslash keeps the next character as written, so a
     * backslash before a quote gives a quote and a backslash before n gives the letter n. The
     * closing quote and the spaces after it are consumed, and a missing closing quote reports
     * ErrorBadString.
     */
    String getStringConst() throws IDEError
        {
        StringBuffer b = new StringBuffer();

        if( _expr.length() < 2 )
            return null;

        if( _expr.charAt( 0 ) != '"' )
            return null;

        int i;
        for( i = 1; i < _expr.length(); i++ )
            {
            if( i == _expr.length() )
                _ide.throwError( "ErrorBadString" );
            char ch = _expr.charAt( i );
            if( ch == '\\' )
                {
                i++;
                if( i == _expr.length() )
                    _ide.throwError( "ErrorBadString" );
                b.append( _expr.charAt( i ) );
                }
            else if( ch == '"' )
                break;
            else
                b.append( ch );
            }

        // no closing quote found
        if( i == _expr.length() )
            _ide.throwError( "ErrorBadString" );

        // skip the closing quote
        _expr = _expr.substring( i + 1 ).trim();

        return b.toString();
        }

    String getIdentifier() throws IDEError
        {
        int i;
        for( i = 0; i < _expr.length(); i++ )
            {
            char ch = _expr.charAt( i );
            if( ch == '@' || ch == '#' || ch == '"' || ch == '\'' || ch == '\\' || ch == '_' || ch == '$' )
                continue;
            if( !Character.isLetterOrDigit( ch ) )
                break;
            }

        if( i == 0 )
            _ide.throwError( "ErrorUnexpectedEndExpr" );

        String identifier = _expr.substring( 0, i );
        _expr = _expr.substring( i ).trim();

        return identifier;
        }

    /**
     * Returns the index in ops of the first operator that prefixes _expr. With eat true it also
     * consumes the operator and the spaces after it; with eat false it only peeks.
     */
    int getOp( boolean eat )
        {
        for( int i = 0; i < ops.length; i++ )
            {
            if( _expr.startsWith( ops[i] ) )
                {
                if( eat )
                    _expr = _expr.substring( ops[i].length() ).trim();
                return i;
                }
            }
        return OP_NONE;
        }

    /**
     * Consumes an assignment operator and maps each compound form to the binary operator it
     * applies, so ">>>=" returns OP_URSH, while plain "=" returns OP_ASSIGN. Any other text is
     * left in place and yields OP_NONE.
     */
    int getAssignmentOp()
        {
        switch( getOp( false ) )
            {
            case OP_ANDEQ:
                getOp( true );
                return OP_AND;
            case OP_MODEQ:
                getOp( true );
                return OP_MOD;
            case OP_XOREQ:
                getOp( true );
                return OP_XOR;
            case OP_OREQ:
                getOp( true );
                return OP_OR;
            case OP_RSHEQ:
                getOp( true );
                return OP_RSH;
            case OP_URSHEQ:
                getOp( true );
                return OP_URSH;
            case OP_LSHEQ:
                getOp( true );
                return OP_LSH;
            case OP_DIVEQ:
                getOp( true );
                return OP_DIV;
            case OP_MINUSEQ:
                getOp( true );
                return OP_MINUS;
            case OP_ASSIGN:
                getOp( true );
                return OP_ASSIGN;
            case OP_PLUSEQ:
                getOp( true );
                return OP_PLUS;
            case OP_TIMESEQ:
                getOp( true );
                return OP_TIMES;
            default:
                return OP_NONE;
            }
        }

    int getRelationalOp()
        {
        // Peeks first so that non-relational text stays unconsumed. Because ops lists ">>" and
        // ">>=" before ">" and ">=", a shift or shift-assignment is never taken for a comparison.
        switch( getOp( false ) )
            {
            case OP_GE:
            case OP_LE:
            case OP_LT:
            case OP_GT:
                return getOp( true );
            default:
                return OP_NONE;
            }
        }

    int getEqualityOp()
        {
        // A single "=" comes back from getOp as OP_ASSIGN, so it is not consumed here and is left
        // for assignmentExpression.
        switch( getOp( false ) )
            {
            case OP_EQ:
            case OP_NE:
                return getOp( true );
            default:
                return OP_NONE;
            }
        }

    int getShiftOp()
        {
        switch( getOp( false ) )
            {
            case OP_URSH:
            case OP_RSH:
            case OP_LSH:
                return getOp( true );
            default:
                return OP_NONE;
            }
        }

    int getAdditiveOp()
        {
        // "+=" and "-=" precede "+" and "-" in ops, so a compound assignment is never consumed as
        // an addition.
        switch( getOp( false ) )
            {
            case OP_PLUS:
            case OP_MINUS:
                return getOp( true );
            default:
                return OP_NONE;
            }
        }

    int getMultiplicativeOp()
        {
        switch( getOp( false ) )
            {
            case OP_TIMES:
            case OP_DIV:
            case OP_MOD:
                return getOp( true );
            default:
                return OP_NONE;
            }
        }

    /**
     * Consumes the next operator only when it is exactly tok, so isToken(OP_PLUS) is false on
     * "+=".
     */
    boolean isToken( int tok )
        {
        if( getOp( false ) != tok )
            return false;
        getOp( true );
        return true;
        }

    void requireToken( int tok ) throws IDEError
        {
        // Consumes whatever operator comes next before checking it, so after a mismatch that
        // operator is already gone; when no operator is there, nothing is consumed. Either way
        // ErrorExpecting names the wanted token.
        if( getOp( true ) != tok )
            _ide.throwError( "ErrorExpecting", ops[tok] );
        }

    /*
         assignmentExpression:
             conditionalExpression
             lhs assignmentOperator assignmentExpression
    */
    Term assignmentExpression() throws IDEError
        {
        // Assignment is right-associative through the recursion on the right side. It is tried
        // only on an lvalue: "x += 2" reads x, adds 2 through binaryOp and writes the sum back.
        Term lhs = conditionalExpression();
        if( !lhs.isLValue() )
            return lhs;

        int op = getAssignmentOp();
        if( op == OP_NONE )
            return lhs;

        Term rhs = assignmentExpression();
        if( op != OP_ASSIGN )
            rhs = lhs.binaryOp( op, rhs );
        return lhs.assign( rhs );
        }

    /*
    conditionalExpression :
        conditionalOrExpression
        conditionalOrExpression ? expression : conditionalExpression
    */
    Term conditionalExpression() throws IDEError
        {
        // Both branches are parsed, and so evaluated, before the selector is tested, because
        // parsing and evaluation are one pass. The chosen Term is returned as it is, so a ? x : y
        // can still be an assignable variable.
        Term sel = conditionalOrExpression();
        if( !isToken( OP_QUESTION ) )
            return sel;
        else
            {
            Term lhs = expression();
            requireToken( OP_COLON );
            Term rhs = conditionalExpression();
            return ( sel.getBoolValue() ? lhs : rhs );
            }
        }

    /*
    conditionalOrExpression
        conditionalAndExpression  (|| conditionalAndExpression)*
    */
    Term conditionalOrExpression() throws IDEError
        {
        // Every operand is evaluated. lhs becomes the boolean rvalue 1 as soon as a later operand
        // is true; otherwise the first operand's Term is returned as parsed.
        Term lhs = conditionalAndExpression();
        while( isToken( OP_OROR ) )
            {
            if( conditionalAndExpression().getBoolValue() )
                lhs.setBoolValue( true );
            }
        return lhs;
        }

    /*
    conditionalAndExpression
        inclusiveOrExpression (&& inclusiveOrExpression)*
    */
    Term conditionalAndExpression() throws IDEError
        {
        // Every operand is evaluated. lhs becomes the boolean rvalue 0 as soon as a later operand
        // is false; otherwise the first operand's Term is returned as parsed.
        Term lhs = inclusiveOrExpression();
        while( isToken( OP_ANDAND ) )
            {
            if( !inclusiveOrExpression().getBoolValue() )
                lhs.setBoolValue( false );
            }
        return lhs;
        }

    /*
    andExpression:
        equalityExpression (& equalityExpression)*
    */
    Term andExpression() throws IDEError
        {
        // Each rule in this group parses its operands with the next tighter rule, which gives the
        // precedence | below ^ below & below equality.
        Term lhs = equalityExpression();
        while( isToken( OP_AND ) )
            lhs = lhs.binaryOp( OP_AND, equalityExpression() );
        return lhs;
        }

    /*
    exclusiveOrExpression:
        andExpression (^ andExpression)*
    */
    Term exclusiveOrExpression() throws IDEError
        {
        Term lhs = andExpression();
        while( isToken( OP_XOR ) )
            lhs = lhs.binaryOp( OP_XOR, andExpression() );
        return lhs;
        }

    /*
     inclusiveOrExpression:
         exclusiveOrExpression (| exclusiveOrExpression)*
    */
    Term inclusiveOrExpression() throws IDEError
        {
        Term lhs = exclusiveOrExpression();
        while( isToken( OP_OR ) )
            lhs = lhs.binaryOp( OP_OR, exclusiveOrExpression() );
        return lhs;
        }

    /*
    equalityExpression:
        relationalExpression ( { == | != } relationalExpression)*
    */
    Term equalityExpression() throws IDEError
        {
        // Left-associative: each comparison uses the previous result as its left side, so 1 == 1
        // == 1 compares boolean 1 (id 1) with int 1, promotes both to id 5, and yields 1.
        Term lhs = relationalExpression();
        while( true )
            {
            int op = getEqualityOp();
            if( op == OP_NONE )
                return lhs;
            lhs = lhs.compareOp( op, relationalExpression() );
            }
        }

    /*
    relationalExpression:
        shiftExpression ( { < | > | <= | >= } shiftExpression)*
    */
    Term relationalExpression() throws IDEError
        {
        Term lhs = shiftExpression();
        while( true )
            {
            int op = getRelationalOp();
            if( op == OP_NONE )
                return lhs;
            lhs = lhs.compareOp( op, shiftExpression() );
            }
        }

    /*
    shiftExpression:
        additiveExpression ( { << | >> | >>> } additiveExpression)*
    */
    Term shiftExpression() throws IDEError
        {
        // Shifts bind more loosely than + and -, so 1 << 2 + 1 is 1 << 3 = 8.
        Term lhs = additiveExpression();
        while( true )
            {
            int op = getShiftOp();
            if( op == OP_NONE )
                return lhs;
            lhs = lhs.binaryOp( op, additiveExpression() );
            }
        }

    /*
    additiveExpression:
        multiplicativeExpression ( { + | - } multiplicativeExpression )*
    */
    Term additiveExpression() throws IDEError
        {
        // Left-associative, so 10 - 3 - 2 is (10 - 3) - 2 = 5.
        Term lhs = multiplicativeExpression();
        while( true )
            {
            int op = getAdditiveOp();
            if( op == OP_NONE )
                return lhs;
            lhs = lhs.binaryOp( op, multiplicativeExpression() );
            }
        }

    /*
    multiplicativeExpression:
        unaryExpression ( { * | / | % } unaryExpression )*
    */
    Term multiplicativeExpression() throws IDEError
        {
        // Operands are unary expressions, so in -2 * 3 the 2 is negated before the multiplication.
        Term lhs = unaryExpression();
        while( true )
            {
            int op = getMultiplicativeOp();
            if( op == OP_NONE )
                return lhs;
            lhs = lhs.binaryOp( op, unaryExpression() );
            }
        }

    /*
    unaryExpression:
        { + | - } unaryExpression
        unaryExpressionNotPlusMinus
    */
    Term unaryExpression() throws IDEError
        {
        // Unary plus is dropped with no type check, and unary minus negates its operand's value.
        // ops has no "--", so --x parses as two negations.
        if( isToken( OP_PLUS ) )
            return unaryExpression();
        else if( isToken( OP_MINUS ) )
            {
            Term lhs = unaryExpression();
            return lhs.unaryOp( OP_MINUS );
            }
        else
            return unaryExpressionNotPlusMinus();
        }

    Term unaryExpressionNotPlusMinus() throws IDEError
        {
        // ~ and ! each take a full unary expression as their operand, so !-x and ~~x parse.
        if( isToken( OP_TILDE ) )
            return unaryExpression().unaryOp( OP_TILDE );
        else if( isToken( OP_NOT ) )
            return unaryExpression().unaryOp( OP_NOT );
        else
            return postfixExpression();
        }

    Term postfixExpression() throws IDEError
        {
        // No postfix operators such as ++ are recognised, so this level forwards straight to
        // primary.
        return primary();
        }

    /*
    primary:
        literal
        name
        ( expression )
        primaryNotParen
    primaryNotParen:
        primary . instanceField  (combined with previous rule)
        primary [ expression ]
    */
    Term primary() throws IDEError
        {
        // A parenthesised expression returns at once, so no selectors are applied after it here:
        // in "(a).b" the ".b" is left unconsumed.
        if( isToken( OP_PAREN ) )
            {
            Term expr = expression();
            requireToken( OP_CLOSE_PAREN );
            return expr;
            }

        Term lit = new Term( this );
        lit.symbol();

        // Applies [index] and .name selectors from left to right, each building a new Term from
        // the previous one, so a[1].b indexes first and then selects b from that element.
        while( true )
            {
            if( isToken( OP_BRACKET ) )
                {
                Term index = expression();
                lit = lit.arrayIndex( index );
                requireToken( OP_CLOSE_BRACKET );
                }
            else if( isToken( OP_DOT ) )
                {
                String name = getIdentifier();
                lit = lit.dot( name );
                }
            else
                break;
            }

        // A '(' after a name would be a method call, which this evaluator reports as unsupported.
        if( isToken( OP_PAREN ) )
            _ide.throwError( "ErrorCallNotSupported" );

        return lit;
        }
    }
