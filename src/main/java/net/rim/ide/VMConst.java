/*
 * Builds lookup tables indexed by a request or opcode value from 0 to 255: names made from a
 * prefix and the index, and a size of one for every opcode.
 */
package net.rim.ide;

/**
 * What the debugger knows of the device's virtual machine: the names of the requests of its
 * debug link and of its byte codes (with their sizes), for the debug log and the byte code
 * window. The device's own tables are not available here, so the entries are numbered and every
 * byte code is one byte long.
 */
interface VMConst
{
    static final class VMDebugData
    {
        /**
         * The private constructor keeps the holder from being instantiated; only its static tables
         * are used.
         */
        private VMDebugData()
        {
        }

        /**
         * For example, requestNames[7] is "request 7" and opNames[200] is "op200". A signed Java
         * byte must be masked with 0xFF before indexing, or a negative value is out of range.
         */
        static final String[] requestNames = numbered("request ", 256);
        static final String[] opNames = numbered("op", 256);
        /**
         * Every entry is 1, so code that advances by opSizes[op] moves one byte per instruction.
         */
        static final int[] opSizes = ones(256);

        private static String[] numbered(String prefix, int n)
        {
            String[] names = new String[n];
            for (int i = 0; i < n; i++)
                names[i] = prefix + i;
            return names;
        }

        private static int[] ones(int n)
        {
            int[] sizes = new int[n];
            java.util.Arrays.fill(sizes, 1);
            return sizes;
        }
    }
}
