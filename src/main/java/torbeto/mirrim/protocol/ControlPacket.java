/*
 * Declares an empty subclass of EventFieldNames that adds no members.
 */
package torbeto.mirrim.protocol;

public class ControlPacket extends EventFieldNames {

}
