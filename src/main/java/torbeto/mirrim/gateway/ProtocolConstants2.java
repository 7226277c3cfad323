/*
 * Shared constant table for a binary protocol. It holds a header length, fixed byte sequences,
 * several groups of integer codes and an error-text array indexed by code, with null where no text
 * exists. Groups are set apart by blank lines, and the same small values recur in different
 * groups. A value alone therefore does not show which group it belongs to, so the caller must know
 * which field it is decoding. Classes implementing this interface use every constant without
 * qualification.
 */
package torbeto.mirrim.gateway;

public interface ProtocolConstants2 {
	
	//Header
	public static final int		HEADER_LENGTH       = 20;
	/**
	 * Do not write into these arrays. final fixes only the reference, and every user of the
	 * interface shares the same elements.
	 */
	public static final byte[]	MAGIC_BYTES         = {89, 77, 83, 71};
	public static final byte[]	VERSION_BYTES       = {0, 9};
	public static final char	NULL_CHAR           = 0;
	
	/**
	 * Both values exceed 127 and need the (byte) cast, so they are stored as -64 and -128.
	 * Comparing them with an unsigned read needs & 0xFF on that value.
	 */
	public static final byte[]	PREFIX_BYTES        = {(byte) 0xC0, (byte) 0x80};
	/**
	 * The first group's values have gaps, so from CODE_05 on the name suffix no longer matches the
	 * value: CODE_05 is 0x06 and CODE_06 is 0x0B.
	 */
	public static final int		CODE_01             = 0x01;
	public static final int		CODE_02             = 0x02;
	public static final int		CODE_03             = 0x03;
	public static final int		CODE_04             = 0x04;
	public static final int		CODE_05             = 0x06;
	public static final int		CODE_06             = 0x0B;
	public static final int		CODE_07             = 0x0F;
	public static final int		CODE_08             = 0x10;
	public static final int		CODE_09             = 0x11;
	public static final int		CODE_10             = 0x12;
	public static final int		CODE_11             = 0x13;
	public static final int		CODE_12             = 0x14;
	public static final int		CODE_13             = 0x18;
	public static final int		CODE_14             = 0x19;
	public static final int		CODE_15             = 0x1A;
	public static final int		CODE_16             = 0x1B;
	public static final int		CODE_17             = 0x1C;
	public static final int		CODE_18             = 0x1D;
	public static final int		CODE_19             = 0x4B;
	public static final int		CODE_20             = 0x54;
	public static final int		CODE_21             = 0x55;
	public static final int		CODE_22             = 0x57;
	public static final int		CODE_23             = 0x83;
	public static final int		CODE_24             = 0x84;
	public static final int		CODE_25             = 0x85;
	public static final int		CODE_26             = 0x86;
	public static final int		CODE_27             = 0x89;
	/**
	 * These three exceed one byte (0x2003 is 8195), so unlike the codes above they cannot fit a
	 * single-byte field.
	 */
	public static final int     CODE_28             = 0x2003;
	public static final int     CODE_29             = 0x2004;
	public static final int     CODE_30             = 0x2005;
	/**
	 * The only negative value in the first group. Written as four bytes it is FF FF FF FF.
	 */
	public static final int     CODE_31			    = -1;
	
	/**
	 * Reuses 0x01, 0x03 and 0x06 from the first group, so these codes cannot be told apart from
	 * those by value.
	 */
	public static final int		CODE_32             = 0x00;
	public static final int		CODE_33             = 0x01;
	public static final int		CODE_34             = 0x03;
	public static final int		CODE_35             = 0x05;
	public static final int		CODE_36             = 0x06;
	public static final int		CODE_37             = 0x07;
	public static final int		CODE_38             = 0x08;
	public static final int		CODE_39             = 0x0C;
	
	/**
	 * Runs from 0x00 to 0x09 without gaps, then jumps to 0x0C.
	 */
	public static final int		CODE_40             = 0x00;
	public static final int		CODE_41			    = 0x01;
	public static final int		CODE_42             = 0x02;
	public static final int		CODE_43             = 0x03;
	public static final int		CODE_44             = 0x04;
	public static final int		CODE_45             = 0x05;
	public static final int		CODE_46             = 0x06;
	public static final int		CODE_47             = 0x07;
	public static final int		CODE_48             = 0x08;
	public static final int		CODE_49             = 0x09;
	public static final int		CODE_50             = 0x0C;

	public static final int		CODE_51             = 0x00063; //digit 99
	public static final int		CODE_52             = 0x003E7; //digit 999
	/**
	 * CODE_53 and CODE_54 differ by exactly one.
	 */
	public static final int		CODE_53             = 0x5A55AA55;
	public static final int		CODE_54             = 0x5A55AA56;

	/**
	 * With the top 24 bits set, these are negative as ints: CODE_55 is -256 and CODE_59 is -252. A
	 * long holding 4294967040 will not equal CODE_55 unless it is narrowed to int first.
	 */
	public static final int		CODE_55             = 0xFFFFFF00;
	public static final int		CODE_56             = 0xFFFFFF01;
	public static final int		CODE_57             = 0xFFFFFF02;
	public static final int		CODE_58             = 0xFFFFFF03;
	public static final int		CODE_59             = 0xFFFFFF04;
	
	/**
	 * The longest group rises from 0x00 to 0x8A with gaps. For example, 0x08, 0x0B and 0x0C are
	 * absent.
	 */
	public static final int		CODE_60             = 0x00;
	public static final int		CODE_61			    = 0x01;
	public static final int		CODE_62             = 0x02;
	public static final int		CODE_63             = 0x03;
	public static final int		CODE_64             = 0x04;
	public static final int		CODE_65             = 0x05;
	public static final int		CODE_66             = 0x06;
	public static final int		CODE_67             = 0x07;
	public static final int		CODE_68             = 0x09;
	public static final int		CODE_69             = 0x0A;
	public static final int		CODE_70             = 0x0D;
	public static final int		CODE_71             = 0x0E;
	public static final int		CODE_72             = 0x0F;
	public static final int		CODE_73             = 0x10;
	public static final int		CODE_74             = 0x13;
	public static final int		CODE_75             = 0x14;
	public static final int		CODE_76             = 0x24;
	public static final int		CODE_77             = 0x25;
	public static final int		CODE_78             = 0x2F;
	public static final int		CODE_79             = 0x31;
	public static final int		CODE_80             = 0x32;
	public static final int		CODE_81             = 0x33;
	public static final int		CODE_82             = 0x34;
	public static final int		CODE_83             = 0x35;
	public static final int		CODE_84             = 0x36;
	public static final int		CODE_85             = 0x38;
	public static final int		CODE_86             = 0x39;
	public static final int		CODE_87             = 0x3A;
	public static final int		CODE_88             = 0x3B;
	public static final int		CODE_89             = 0x3C;
	public static final int		CODE_90             = 0x40;
	public static final int		CODE_91             = 0x41;
	public static final int		CODE_92             = 0x42;
	public static final int		CODE_93             = 0x43;
	public static final int		CODE_94             = 0x57;
	public static final int		CODE_95             = 0x58;
	public static final int		CODE_96             = 0x5E;
	public static final int		CODE_97             = 0x60;
	public static final int		CODE_98             = 0x61;
	public static final int		CODE_99             = 0x8A;
	/**
	 * The values drop back here, repeating CODE_61, CODE_63, CODE_70 and CODE_71 (0x01, 0x03,
	 * 0x0D, 0x0E). A lookup keyed by value would collide with them.
	 */
	public static final int		CODE_100            = 0x01;
	public static final int		CODE_101            = 0x03;
	public static final int		CODE_102            = 0x0D;
	public static final int		CODE_103            = 0x0E;
	
	//Error Message (Text)
	public static final String[] ERROR_TEXTS = {null,
	                                            "General failure",
	                                            "That Friend is already in your Friend List",
	                                            "Invalid Yahoo! ID",
	                                            "Cookie error",
	                                            "Resend",
	                                            "Your Friend List is full. Please delete an existing Friend to add a new one",
	                                            null,
	                                            "Group already exists",
	                                            "Could not delete",
	                                            "Max ignore users",
	                                            "Reserved ID",
	                                            "Could not delete ignored user"};
}
