package net.rim.protocol.http.content.transcoder.wmls.bytecode;

/**
* Constants used in the compiled WMLScript format.
		*/
public interface BytecodeConstants  {

                        /**
*    version identifier
			*/
                        public static final int VERSION = 1;

                        /**
*    magic number
			*/
                        public static final int CODE_MAGIC = 0x6a;

                        /**
                         * Consecutive codes 0 through 7, named only by number.
                         */
                        public static final int KIND_0 = 0;
                        public static final int KIND_1 = 1;
                        public static final int KIND_2 = 2;
                        public static final int KIND_3 = 3;
                        public static final int KIND_4 = 4;
                        public static final int KIND_5 = 5;
                        public static final int KIND_6 = 6;
                        public static final int KIND_7 = 7;

                       /**
                        * Consecutive codes 0 through 4. The KIND and MODE sets overlap in value,
                        * so a number alone does not show which set it came from.
                        */
                       public static final int MODE_0 = 0;
                       public static final int MODE_1 = 1;
                       public static final int MODE_2 = 2;
                       public static final int MODE_3 = 3;
                       public static final int MODE_4 = 4;

                        /**
*    index out of range indicator
			*/
                        public static final int MAX_INDEX = 0x100;
                     }
