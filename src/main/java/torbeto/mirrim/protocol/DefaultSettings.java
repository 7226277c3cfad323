/*
 * Holds one mutable static default key, open to every reader.
 */
package torbeto.mirrim.protocol;

public class DefaultSettings extends EventFieldNames
{
	public static String defaultKey;
}
