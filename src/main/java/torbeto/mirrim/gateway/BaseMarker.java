/*
 * Empty public class with no members of its own; it only supplies a named type.
 */
package torbeto.mirrim.gateway;

public class BaseMarker
{
}
