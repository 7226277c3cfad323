/*
 * Holds fixed KeyBytes constants as static fields. The private constructor stops instantiation, so
 * they are reached only through the class name.
 */
package torbeto.mirrim.database;

/**
 * A collection of initialized KeyBytes objects.
 */
public final class StaticKeyTable {

    /**
     * Each constant is built once when the class is first initialized, and that one instance is
     * shared by every caller.
     */
    public static final KeyBytes EMPTY_KEY_1 = new KeyBytes(new byte[]{});
    public static final KeyBytes EMPTY_KEY_2 = new KeyBytes(new byte[]{});
    public static final KeyBytes EMPTY_KEY_3 = new KeyBytes(new byte[]{});
    public static final KeyBytes EMPTY_KEY_4 = new KeyBytes(new byte[]{});
    public static final KeyBytes EMPTY_KEY_5 = new KeyBytes(new byte[]{});
    public static final KeyBytes EMPTY_KEY_6 = new KeyBytes(new byte[]{});
    public static final KeyBytes EMPTY_KEY_7 = new KeyBytes(new byte[]{});
    public static final KeyBytes EMPTY_KEY_8 = new KeyBytes(new byte[]{});
    public static final KeyBytes EMPTY_KEY_9 = new KeyBytes("");
    public static final KeyBytes EMPTY_KEY_10 = new KeyBytes(new byte[]{});
 
    // disable the default constructor for this class
    private StaticKeyTable() {}
}
