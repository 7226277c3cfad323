/*
 * Gathers the property, function and type names the ECMAScript runtime uses as shared string
 * constants, each name constant's value spelled like its field apart from the leading underscore
 * some fields need. The private constructor blocks instances, so every member is reached
 * statically. Beside the names it holds an empty argument array and a table of the predefined
 * constructor names, filled once when the class is initialized.
 */
package net.rim.ecmascript.runtime;

import java.util.Hashtable;

import net.rim.ecmascript.util.Misc;

/**
 * Constant identifiers.
 */
public class Names
{
    // Do not allow instances
    private Names() {}

    // keywords and predefined Strings:
    public static final String Array = "Array";
    /**
     * Java keywords cannot be field names, so only the field gets the underscore; the string stays
     * "boolean" and is a different key from Boolean below.
     */
    public static final String _boolean = "boolean";
    public static final String Boolean = "Boolean";
    /**
     * These literal-initialized static finals are compile-time constants, so other classes copy
     * the string into their own bytecode; a changed value reaches them only after they are
     * recompiled.
     */
    public static final String constructor = "constructor";
    public static final String Date = "Date";
    public static final String function = "function";
    public static final String Function = "Function";
    public static final String length = "length";
    public static final String message = "message";
    public static final String name = "name";
    public static final String number = "number";
    public static final String Number = "Number";
    public static final String object = "object";
    /**
     * In expressions inside this class the simple names Object and String mean these fields rather
     * than the Java types, which the constructors.put calls below rely on; in a field declaration
     * String still names the Java type.
     */
    public static final String Object = "Object";
    public static final String prototype = "prototype";
    public static final String RegExp = "RegExp";
    public static final String string = "string";
    public static final String String = "String";
    /**
     * Fields and methods have separate name spaces in Java, so this field does not clash with the
     * inherited toString() method.
     */
    public static final String toString = "toString";
    public static final String UTC = "UTC";
    public static final String valueOf = "valueOf";

    // RegExp instance
    public static final String global = "global";
    /**
     * global, multiline, ignoreCase and source are the flag and pattern-text properties of a
     * regular-expression instance; lastIndex has its own group further down.
     */
    public static final String multiline = "multiline";
    public static final String ignoreCase = "ignoreCase";
    public static final String source = "source";

    // Predefined functions
    public static final String print = "print";
    public static final String quit = "quit";
    public static final String version = "version";
    public static final String importClass = "importClass";
    public static final String importPackage = "importPackage";
    public static final String compile = "compile";
    public static final String exec = "exec";

    // Internal names
    public static final String activation = "activation";
    /**
     * arguments and Arguments differ only in case; both fields can exist because Java names are
     * case-sensitive, and the two strings are different lookup keys.
     */
    public static final String arguments = "arguments";
    public static final String callee = "callee";
    public static final String Arguments = "Arguments";

    // Global properties
    public static final String decodeURI = "decodeURI";
    public static final String decodeURIComponent = "decodeURIComponent";
    public static final String encodeURI = "encodeURI";
    public static final String encodeURIComponent = "encodeURIComponent";
    public static final String eval = "eval";
    public static final String isFinite = "isFinite";
    public static final String isNaN = "isNaN";
    public static final String parseFloat = "parseFloat";
    public static final String parseInt = "parseInt";

    // E4X
    public static final String XML = "XML";
    /**
     * None of XML, XMLList or Namespace is entered in the constructors table below.
     */
    public static final String XMLList = "XMLList";

    // Global value properties
    public static final String undefined = "undefined";
    /**
     * undefined, NaN and Infinity name global value properties; Infinity is a separate name from
     * POSITIVE_INFINITY and NEGATIVE_INFINITY below.
     */
    public static final String NaN = "NaN";
    public static final String Infinity = "Infinity";

    // More functions
    public static final String escape = "escape";
    public static final String unescape = "unescape";

    // Native Objects
    public static final String NEGATIVE_INFINITY = "NEGATIVE_INFINITY";
    /**
     * These upper-case names match the ECMAScript property names letter for letter; Math is not a
     * constructor and is absent from the table below.
     */
    public static final String POSITIVE_INFINITY = "POSITIVE_INFINITY";
    public static final String MAX_VALUE = "MAX_VALUE";
    public static final String MIN_VALUE = "MIN_VALUE";
    public static final String Math = "Math";

    // RegExp property
    public static final String lastIndex = "lastIndex";

    // Error-objects
    public static final String Error = "Error";
    public static final String EvalError = "EvalError";
    public static final String RangeError = "RangeError";
    public static final String ReferenceError = "ReferenceError";
    public static final String SyntaxError = "SyntaxError";
    public static final String TypeError = "TypeError";
    public static final String URIError = "URIError";
    /**
     * InternalError is the one error name here not entered in the constructors table, so a lookup
     * there for it returns null, while the other seven are all present.
     */
    public static final String InternalError = "InternalError";

    // Methods only (lower case):
    public static final String match = "match";
    public static final String replace = "replace";
    public static final String search = "search";
    public static final String split = "split";
    public static final String hasOwnProperty = "hasOwnProperty";
    public static final String isPrototypeOf = "isPrototypeOf";
    public static final String propertyIsEnumerable = "propertyIsEnumerable";
    public static final String toLocaleString = "toLocaleString";
    public static final String getTime = "getTime";
    /**
     * The get and set names for FullYear, Month, Date, Hours, Minutes, Seconds and Milliseconds
     * each come with a UTC twin, and getDay has one too; getTime, getYear, getTimezoneOffset,
     * setTime and setYear have none.
     */
    public static final String getYear = "getYear";
    public static final String getFullYear = "getFullYear";
    public static final String getUTCFullYear = "getUTCFullYear";
    public static final String getMonth = "getMonth";
    public static final String getUTCMonth = "getUTCMonth";
    public static final String getDate = "getDate";
    public static final String getUTCDate = "getUTCDate";
    public static final String getDay = "getDay";
    public static final String getUTCDay = "getUTCDay";
    public static final String getHours = "getHours";
    public static final String getUTCHours = "getUTCHours";
    public static final String getMinutes = "getMinutes";
    public static final String getUTCMinutes = "getUTCMinutes";
    public static final String getSeconds = "getSeconds";
    public static final String getUTCSeconds = "getUTCSeconds";
    public static final String getMilliseconds = "getMilliseconds";
    public static final String getUTCMilliseconds = "getUTCMilliseconds";
    public static final String getTimezoneOffset = "getTimezoneOffset";
    public static final String setTime = "setTime";
    public static final String setYear = "setYear";
    public static final String setFullYear = "setFullYear";
    public static final String setUTCFullYear = "setUTCFullYear";
    public static final String setMonth = "setMonth";
    public static final String setUTCMonth = "setUTCMonth";
    public static final String setDate = "setDate";
    public static final String setUTCDate = "setUTCDate";
    public static final String setHours = "setHours";
    public static final String setUTCHours = "setUTCHours";
    public static final String setMinutes = "setMinutes";
    public static final String setUTCMinutes = "setUTCMinutes";
    public static final String setSeconds = "setSeconds";
    public static final String setUTCSeconds = "setUTCSeconds";
    public static final String setMilliseconds = "setMilliseconds";
    public static final String setUTCMilliseconds = "setUTCMilliseconds";
    /**
     * toUTCString and toGMTString hold different strings, so a lookup under one does not find the
     * other.
     */
    public static final String toUTCString = "toUTCString";
    public static final String toGMTString = "toGMTString";
    public static final String toLocaleDateString = "toLocaleDateString";
    public static final String toLocaleTimeString = "toLocaleTimeString";
    public static final String toExponential = "toExponential";
    public static final String toFixed = "toFixed";
    public static final String toPrecision = "toPrecision";
    public static final String apply = "apply";
    public static final String call = "call";
    public static final String toLowerCase = "toLowerCase";
    public static final String toLocaleLowerCase = "toLocaleLowerCase";
    public static final String toUpperCase = "toUpperCase";
    public static final String toLocaleUpperCase = "toLocaleUpperCase";
    public static final String charCodeAt = "charCodeAt";
    public static final String localeCompare = "localeCompare";
    public static final String concat = "concat";
    public static final String charAt = "charAt";
    public static final String substr = "substr";
    public static final String substring = "substring";
    public static final String indexOf = "indexOf";
    public static final String lastIndexOf = "lastIndexOf";
    public static final String test = "test";
    public static final String join = "join";
    public static final String reverse = "reverse";
    public static final String sort = "sort";
    public static final String push = "push";
    public static final String pop = "pop";
    public static final String shift = "shift";
    public static final String unshift = "unshift";
    public static final String splice = "splice";
    public static final String slice = "slice";
    /**
     * From round onward most names are Math functions; min and max are method names, separate from
     * the MIN_VALUE and MAX_VALUE property names.
     */
    public static final String round = "round";
    public static final String random = "random";
    public static final String floor = "floor";
    public static final String abs = "abs";
    public static final String atan = "atan";
    public static final String atan2 = "atan2";
    public static final String ceil = "ceil";
    public static final String cos = "cos";
    public static final String exp = "exp";
    public static final String log = "log";
    public static final String pow = "pow";
    public static final String sin = "sin";
    /**
     * toDateString and toTimeString sit among the Math names; field order here has no effect on
     * any lookup.
     */
    public static final String toDateString = "toDateString";
    public static final String sqrt = "sqrt";
    public static final String acos = "acos";
    public static final String asin = "asin";
    public static final String tan = "tan";
    public static final String max = "max";
    public static final String min = "min";
    /**
     * parse is not a Math function; in ECMAScript it is a Date method, like UTC near the top of
     * this class.
     */
    public static final String parse = "parse";
    public static final String toTimeString = "toTimeString";

    // Keywords and pseudo-constants:
    public static final String _null = "null";
    /**
     * null, true and false are literals in Java and cannot be identifiers, so their fields carry a
     * leading underscore while the strings do not.
     */
    public static final String _true = "true";
    public static final String _false = "false";
    /**
     * Several of these, such as JavaObject, JavaClass and JavaShortArray, share names with classes
     * in this package; where an expression inside Names could mean either, Java picks the field.
     */
    public static final String JavaObject = "JavaObject";
    public static final String JavaArray = "JavaArray";
    public static final String JavaBooleanArray = "JavaBooleanArray";
    public static final String JavaByteArray = "JavaByteArray";
    public static final String JavaCharArray = "JavaCharArray";
    public static final String JavaDoubleArray = "JavaDoubleArray";
    public static final String JavaFloatArray = "JavaFloatArray";
    public static final String JavaIntArray = "JavaIntArray";
    public static final String JavaLongArray = "JavaLongArray";
    public static final String JavaShortArray = "JavaShortArray";
    public static final String JavaClass = "JavaClass";
    public static final String JavaConstructor = "JavaConstructor";
    public static final String JavaMethod = "JavaMethod";
    public static final String JavaPackage = "JavaPackage";
    public static final String Packages = "Packages";
    /**
     * Equal to the literal JavaOverloadedConstructor passes to its superclass; string literals are
     * interned, so the two are the same String instance.
     */
    public static final String JavaOverloadedConstructor = "JavaOverloadedConstructor";
    public static final String JavaOverloadedMethod = "JavaOverloadedMethod";
    public static final String arity = "arity";
    /**
     * Underscores are legal in Java identifiers, so this field name matches its string exactly
     * with no added prefix.
     */
    public static final String __proto__ = "__proto__";
    public static final String index = "index";
    public static final String input = "input";
    public static final String Namespace = "Namespace";
    /**
     * Namespace and namespace are distinct fields and distinct keys because Java is
     * case-sensitive.
     */
    public static final String namespace = "namespace";
    public static final String prefix = "prefix";
    public static final String uri = "uri";
    public static final String JavaInterface = "JavaInterface";
    public static final String fromCharCode = "fromCharCode";
    public static final String lastMatch = "lastMatch";
    public static final String lastParen = "lastParen";
    public static final String leftContext = "leftContext";
    public static final String rightContext = "rightContext";

    // Naming of the math-object constant properties:
    public static final String E = "E";
    /**
     * Upper-case Math constant names such as LOG2E and LN2 stay apart from lower-case Math method
     * names such as log.
     */
    public static final String LOG2E = "LOG2E";
    public static final String LOG10E = "LOG10E";
    public static final String LN2 = "LN2";
    public static final String LN10 = "LN10";
    public static final String SQRT2 = "SQRT2";
    public static final String SQRT1_2 = "SQRT1_2";
    public static final String PI = "PI";

    /**
     * A single shared zero-length argument array from Misc.newMixedArray; having no elements it
     * cannot be altered, so any caller needing an empty argument list can pass this instance.
     */
    public static final long[] NoParms = Misc.newMixedArray(0);

    // Names of the predefined constructors
    public static final Hashtable constructors = new Hashtable();

    static {
        // Each name maps to itself, so the table acts as a membership set: get("Date") returns
        // "Date" while get("Math") returns null, since Math is never put. The 15 entries are added
        // once, during class initialization.
        constructors.put(Array, Array);
        constructors.put(Boolean, Boolean);
        constructors.put(Date, Date);
        constructors.put(Error, Error);
        constructors.put(EvalError, EvalError);
        constructors.put(Function, Function);
        constructors.put(Number, Number);
        constructors.put(Object, Object);
        constructors.put(RangeError, RangeError);
        constructors.put(ReferenceError, ReferenceError);
        constructors.put(RegExp, RegExp);
        // String here is the field declared above, not the Java type, so this puts "String" under
        // itself like the other entries.
        constructors.put(String, String);
        constructors.put(SyntaxError, SyntaxError);
        constructors.put(TypeError, TypeError);
        constructors.put(URIError, URIError);
    }
}
