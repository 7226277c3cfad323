/*
 * Empty class with no members, state or behavior.
 */
package torbeto.mirrim.protocol;

public class MirMarker
{
}
