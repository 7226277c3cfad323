package torbeto.mirrim.protocol;

/**
 * An empty marker class.
 */
public class PushMarker
{
}
