/*
 * Declares an empty class with no fields, methods or explicit constructor.
 */
package torbeto.mirrim.gateway;

public class ProtocolPlaceholder 
{

}
