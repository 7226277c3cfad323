/*
 * Empty class with no fields or methods, usable only as a type or for identity.
 */
package torbeto.mirrim.database;

public class ProtocolMarker {
}
