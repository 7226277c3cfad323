/*
 * Static helpers for rounding an integer up to an alignment and for growing or shrinking arrays.
 * Each resize overload allocates a new array of the requested length and copies the common prefix
 * of the old one into it.
 */
package net.rim.ippp.xml.codebook;

public class ArrayUtils
{

    public ArrayUtils()
    {
    }

    /**
     * For a power-of-two alignment this rounds x up to the next multiple, because + binds tighter
     * than &; e.g. alignUp(13, 8) is 20 & ~7 = 16.
     */
    public static int alignUp(int x, int alignment)
    {
        return x + alignment - 1 & ~(alignment - 1);
    }

    /**
     * The argument is ignored, and 1024 is returned for every input.
     */
    public static int getDefaultSize(Object old)
    {
        return 1024;
    }

    public static String[] resize(String old[], int newSize)
    {
        String arr[] = new String[newSize];
        // Copying min(newSize, old.length) elements truncates when shrinking; when growing, the
        // tail keeps its default of null or zero.
        System.arraycopy(old, 0, arr, 0, Math.min(newSize, old.length));
        return arr;
    }

    public static char[][] resize(char old[][], int newSize)
    {
        char arr[][] = new char[newSize][];
        // Element references are copied, so the inner arrays of the two-dimensional overloads are
        // shared between the old and new arrays.
        System.arraycopy(old, 0, arr, 0, Math.min(newSize, old.length));
        return arr;
    }

    public static char[] resize(char old[], int newSize)
    {
        char arr[] = new char[newSize];
        System.arraycopy(old, 0, arr, 0, Math.min(newSize, old.length));
        return arr;
    }

    public static byte[] resize(byte old[], int newSize)
    {
        byte arr[] = new byte[newSize];
        System.arraycopy(old, 0, arr, 0, Math.min(newSize, old.length));
        return arr;
    }

    public static byte[][] resize(byte old[][], int newSize)
    {
        byte arr[][] = new byte[newSize][];
        System.arraycopy(old, 0, arr, 0, Math.min(newSize, old.length));
        return arr;
    }

    public static int[] resize(int old[], int newSize)
    {
        int arr[] = new int[newSize];
        System.arraycopy(old, 0, arr, 0, Math.min(newSize, old.length));
        return arr;
    }

    public static Object[] resize(Object old[], int newSize)
    {
        Object arr[] = new Object[newSize];
        System.arraycopy(old, 0, arr, 0, Math.min(newSize, old.length));
        return arr;
    }
}
