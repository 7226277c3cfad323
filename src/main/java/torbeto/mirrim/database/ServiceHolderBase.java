/*
 * Empty base type; OutputStreamHolder extends it to carry a pipe output stream.
 */
package torbeto.mirrim.database;

public class ServiceHolderBase {
}
