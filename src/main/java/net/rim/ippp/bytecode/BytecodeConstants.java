package net.rim.ippp.bytecode;

/** Constants shared among the bytecode classes. */

public interface BytecodeConstants {

	/**
	 * BytecodeFile.read throws IOException unless the file's first byte equals this value, and new
	 * files carry it in their header.
	 */
	int FILE_VERSION = 1;

	/** Default character set of a constant pool. */
	int CONSTANT_POOL_VERSION = 106;

	/** Pragma with one operand: an access domain. */
	int PRAGMA_ACCESS_DOMAIN = 0;

	/** Pragma with one operand: an access path. */
	int PRAGMA_ACCESS_PATH = 1;

	/** Pragma with two operands: a user agent property and its value. */
	int PRAGMA_USER_AGENT_PROPERTY = 2;

	/** Pragma with three operands: a user agent property, its value and a
	 * scheme.
	 */
	int PRAGMA_USER_AGENT_PROPERTY_AND_SCHEME = 3;

	/** Pragma type assigned to a newly created pragma. */
	int PRAGMA_TYPE_DEFAULT = 4;

	int RESERVED_5 = 5;
	int RESERVED_6 = 6;
	int RESERVED_7 = 7;

	int RESERVED_0 = 0;
	int RESERVED_1 = 1;
	int RESERVED_2 = 2;
	int RESERVED_3 = 3;
	int RESERVED_4 = 4;

	/** Initial value of a function reference's index field. */
	int DEFAULT_NAME_SIZE = 256;

}
