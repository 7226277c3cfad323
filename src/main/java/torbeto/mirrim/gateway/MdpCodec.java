/*
 * Subclass of Placeholder2 that adds no members of its own.
 */
package torbeto.mirrim.gateway;

public class MdpCodec extends Placeholder2
{
}
