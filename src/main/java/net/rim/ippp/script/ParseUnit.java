/*
 * Declares an empty class with no fields, constructors or methods.
 */
package net.rim.ippp.script;

public class ParseUnit {

}
