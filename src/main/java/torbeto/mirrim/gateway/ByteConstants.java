/*
 * Holds shared ByteSequence constants that represent empty values, and the private constructor
 * blocks instances. Each field is its own object created by new, so comparing any two of them with
 * == gives false.
 */
package torbeto.mirrim.gateway;

/**
 * Provides constants to represent basic byte level data objects.
 *
 */
public final class ByteConstants {

    /**
     * This class cannot be instantiated.
     */
    private ByteConstants() {
    }
    /**
     * EMPTY_A through EMPTY_I are each built from a zero-length byte array.
     */
    public static final ByteSequence EMPTY_A = new ByteSequence(new byte[]{});
    public static final ByteSequence EMPTY_B = new ByteSequence(new byte[]{});
    public static final ByteSequence EMPTY_C = new ByteSequence(new byte[]{});
    public static final ByteSequence EMPTY_D = new ByteSequence(new byte[]{});
    public static final ByteSequence EMPTY_E = new ByteSequence(new byte[]{});
    public static final ByteSequence EMPTY_F = new ByteSequence(new byte[]{});
    public static final ByteSequence EMPTY_G = new ByteSequence(new byte[]{});
    public static final ByteSequence EMPTY_H = new ByteSequence(new byte[]{});
    /**
     * Unlike its siblings, this one is built through the String constructor.
     */
    public static final ByteSequence EMPTY_STRING = new ByteSequence("");
    public static final ByteSequence EMPTY_I = new ByteSequence(new byte[]{});
}
