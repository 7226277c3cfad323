/*
 * EventFieldNames subclass adding one mutable static name, null until assigned.
 */
package torbeto.mirrim.protocol;

public class ProtocolDefaults extends EventFieldNames {

	public static String defaultName;

}
