/*
 * An empty class with no members, used as the base type of StreamPair.
 */
package torbeto.mirrim.protocol;

public class MessageBase {

}
