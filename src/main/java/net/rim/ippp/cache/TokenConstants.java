/*
 * Holds the constants shared by the markup parsing code: parse modes, source-format bits, charset
 * names, tokenizer states, widths, status flags, and numeric tag and attribute ids. As interface
 * fields they are all implicitly public, static and final, so an implementing class reads them
 * unqualified. The compiler also copies these constant values into the classes that use them, so
 * changing a value means recompiling those users. Several groups reuse the same small numbers, so
 * a value only has meaning when compared with constants of its own group.
 */
package net.rim.ippp.cache;

/**
 * Constants used while parsing markup
 */
public interface TokenConstants {
    /** Non-streaming parse */
    int PARSE_DOCUMENT = 0;

    /** Streaming parse */
    int PARSE_STREAMING = 1;

    /** Shift of the source format bits */
    int FORMAT_SHIFT = 2;

    /**
     * FORMAT_MASK is 3, which is two bits wide. With FORMAT_SHIFT at 2, the format field sits
     * above the two low bits. FORMAT_PLAIN_TEXT is 4, which is 1 shifted left by FORMAT_SHIFT, so
     * (4 >> 2) & 3 gives 1. The parse mode values 0 and 1 fit in the low bits below it.
     */
    int FORMAT_MASK = 3;

    /** Plain text source format */
    int FORMAT_PLAIN_TEXT = 4;

    /** ISO 8859-1 charset name */
    String CHARSET_ISO8859_1 = "ISO8859_1";

    /** Default UTF8 string */
    String CHARSET_UTF8 = "UTF8";

    /** Start state, expect regular text, or start of tag */
    int STATE_TEXT = 0;

    /** Waiting for character or digits or ';' to end entity sequence. */
    int STATE_ENTITY = 1;

    /**
     * DEFAULT_LIMIT and DEFAULT_DEPTH both equal 5, the same number as TAG_5 and ATTRIBUTE_5
     * below. All fields share one interface namespace, so a value should only be compared with
     * constants from its own group.
     */
    int DEFAULT_LIMIT = 5;
    int DEFAULT_DEPTH = 5;
    int LINE_WIDTH = 80;
    /**
     * MAX_LATIN1_CHAR is 255, the same bound TextBuffer uses when it sets hasWideChars: a char
     * above 255, such as 256, counts as wide, while 255 itself does not.
     */
    int MAX_LATIN1_CHAR = 255;

    /** buffer of incomplete tag was cleared **/
    int TAG_BUFFER_CLEARED = 1;

    /** was in tag **/
    int WAS_IN_TAG = 2;

    /** expanded amp tag, feed amp char on next call */
    int AMP_EXPANDED = 4;

    /**
     * TAG_BUFFER_CLEARED, WAS_IN_TAG and AMP_EXPANDED are the distinct single bits 1, 2 and 4, so
     * they can be OR-ed together. These widths include 6, which is 2 | 4, so they are plain
     * numbers and cannot be separated as flags.
     */
    int WIDTH_1 = 1;
    int WIDTH_2 = 2;
    int WIDTH_4 = 4;
    int WIDTH_6 = 6;
    int WIDTH_8 = 8;

    /* Tag ids */
    int TAG_5 = 5;
    /**
     * Each tag id equals the number in its name and runs without gaps from TAG_5 up to TAG_100.
     * The values 0 through 4 have no tag constant.
     */
    int TAG_6 = 6;
    int TAG_7 = 7;
    int TAG_8 = 8;
    int TAG_9 = 9;
    int TAG_10 = 10;
    int TAG_11 = 11;
    int TAG_12 = 12;
    int TAG_13 = 13;
    int TAG_14 = 14;
    int TAG_15 = 15;
    int TAG_16 = 16;
    int TAG_17 = 17;
    int TAG_18 = 18;
    int TAG_19 = 19;
    int TAG_20 = 20;
    int TAG_21 = 21;
    int TAG_22 = 22;
    int TAG_23 = 23;
    int TAG_24 = 24;
    int TAG_25 = 25;
    int TAG_26 = 26;
    int TAG_27 = 27;
    int TAG_28 = 28;
    int TAG_29 = 29;
    int TAG_30 = 30;
    int TAG_31 = 31;
    int TAG_32 = 32;
    int TAG_33 = 33;
    int TAG_34 = 34;
    int TAG_35 = 35;
    int TAG_36 = 36;
    int TAG_37 = 37;
    int TAG_38 = 38;
    int TAG_39 = 39;
    int TAG_40 = 40;
    int TAG_41 = 41;
    int TAG_42 = 42;
    int TAG_43 = 43;
    int TAG_44 = 44;
    int TAG_45 = 45;
    int TAG_46 = 46;
    int TAG_47 = 47;
    int TAG_48 = 48;
    int TAG_49 = 49;
    int TAG_50 = 50;
    int TAG_51 = 51;
    int TAG_52 = 52;
    int TAG_53 = 53;
    int TAG_54 = 54;
    int TAG_55 = 55;
    int TAG_56 = 56;
    int TAG_57 = 57;
    int TAG_58 = 58;
    int TAG_59 = 59;
    int TAG_60 = 60;
    int TAG_61 = 61;
    int TAG_62 = 62;
    int TAG_63 = 63;
    int TAG_64 = 64;
    int TAG_65 = 65;
    int TAG_66 = 66;
    int TAG_67 = 67;
    int TAG_68 = 68;
    int TAG_69 = 69;
    int TAG_70 = 70;
    int TAG_71 = 71;
    int TAG_72 = 72;
    int TAG_73 = 73;
    int TAG_74 = 74;
    int TAG_75 = 75;
    int TAG_76 = 76;
    int TAG_77 = 77;
    int TAG_78 = 78;
    int TAG_79 = 79;
    int TAG_80 = 80;
    int TAG_81 = 81;
    int TAG_82 = 82;
    int TAG_83 = 83;
    int TAG_84 = 84;
    int TAG_85 = 85;
    int TAG_86 = 86;
    int TAG_87 = 87;
    int TAG_88 = 88;
    int TAG_89 = 89;
    int TAG_90 = 90;
    int TAG_91 = 91;
    int TAG_92 = 92;
    int TAG_93 = 93;
    int TAG_94 = 94;
    int TAG_95 = 95;
    int TAG_96 = 96;
    int TAG_97 = 97;
    int TAG_98 = 98;
    int TAG_99 = 99;
    /**
     * TAG_100 is the highest tag id, so a table indexed directly by tag id needs 101 slots.
     */
    int TAG_100 = 100;

    /* Attribute ids */
    int ATTRIBUTE_5 = 5;
    /**
     * Attribute ids also equal their suffix and start at 5, so they overlap the tag id range. An
     * id only has meaning together with knowing whether it names a tag or an attribute.
     */
    int ATTRIBUTE_6 = 6;
    int ATTRIBUTE_7 = 7;
    int ATTRIBUTE_8 = 8;
    int ATTRIBUTE_9 = 9;
    int ATTRIBUTE_10 = 10;
    int ATTRIBUTE_11 = 11;
    int ATTRIBUTE_12 = 12;
    int ATTRIBUTE_13 = 13;
    int ATTRIBUTE_14 = 14;
    int ATTRIBUTE_15 = 15;
    int ATTRIBUTE_16 = 16;
    int ATTRIBUTE_17 = 17;
    int ATTRIBUTE_18 = 18;
    int ATTRIBUTE_19 = 19;
    int ATTRIBUTE_20 = 20;
    int ATTRIBUTE_21 = 21;
    int ATTRIBUTE_22 = 22;
    int ATTRIBUTE_23 = 23;
    int ATTRIBUTE_24 = 24;
    int ATTRIBUTE_25 = 25;
    int ATTRIBUTE_26 = 26;
    int ATTRIBUTE_27 = 27;
    int ATTRIBUTE_28 = 28;
    int ATTRIBUTE_29 = 29;
    int ATTRIBUTE_30 = 30;
    int ATTRIBUTE_31 = 31;
    int ATTRIBUTE_32 = 32;
    int ATTRIBUTE_33 = 33;
    int ATTRIBUTE_34 = 34;
    int ATTRIBUTE_35 = 35;
    int ATTRIBUTE_36 = 36;
    int ATTRIBUTE_37 = 37;
    int ATTRIBUTE_38 = 38;
    int ATTRIBUTE_39 = 39;
    int ATTRIBUTE_40 = 40;
    int ATTRIBUTE_41 = 41;
    int ATTRIBUTE_42 = 42;
    int ATTRIBUTE_43 = 43;
    int ATTRIBUTE_44 = 44;
    int ATTRIBUTE_45 = 45;
    int ATTRIBUTE_46 = 46;
    int ATTRIBUTE_47 = 47;
    int ATTRIBUTE_48 = 48;
    int ATTRIBUTE_49 = 49;
    int ATTRIBUTE_50 = 50;
    int ATTRIBUTE_51 = 51;
    int ATTRIBUTE_52 = 52;
    int ATTRIBUTE_53 = 53;
    int ATTRIBUTE_54 = 54;
    int ATTRIBUTE_55 = 55;
    int ATTRIBUTE_56 = 56;
    int ATTRIBUTE_57 = 57;
    int ATTRIBUTE_58 = 58;
    int ATTRIBUTE_59 = 59;
    int ATTRIBUTE_60 = 60;
    int ATTRIBUTE_61 = 61;
    int ATTRIBUTE_62 = 62;
    int ATTRIBUTE_63 = 63;

    /**
     * Attribute ids jump here from 63 to 80, and 64 through 79 are not declared. Code that walks
     * attribute ids must not assume they are contiguous.
     */
    int ATTRIBUTE_80 = 80;
    int ATTRIBUTE_81 = 81;
    int ATTRIBUTE_82 = 82;
    int ATTRIBUTE_83 = 83;
    int ATTRIBUTE_84 = 84;
    int ATTRIBUTE_85 = 85;
    int ATTRIBUTE_86 = 86;
    int ATTRIBUTE_87 = 87;
    int ATTRIBUTE_88 = 88;
    int ATTRIBUTE_89 = 89;
    int ATTRIBUTE_90 = 90;
    int ATTRIBUTE_91 = 91;
    int ATTRIBUTE_92 = 92;
    int ATTRIBUTE_93 = 93;
    int ATTRIBUTE_94 = 94;
    int ATTRIBUTE_95 = 95;
    int ATTRIBUTE_96 = 96;
    int ATTRIBUTE_97 = 97;
    int ATTRIBUTE_98 = 98;
    int ATTRIBUTE_99 = 99;
    int ATTRIBUTE_100 = 100;
    int ATTRIBUTE_101 = 101;
    int ATTRIBUTE_102 = 102;
    int ATTRIBUTE_103 = 103;
    int ATTRIBUTE_104 = 104;
    int ATTRIBUTE_105 = 105;
    int ATTRIBUTE_106 = 106;
    int ATTRIBUTE_107 = 107;
    int ATTRIBUTE_108 = 108;
    int ATTRIBUTE_109 = 109;
    int ATTRIBUTE_110 = 110;
    int ATTRIBUTE_111 = 111;
    int ATTRIBUTE_112 = 112;
    int ATTRIBUTE_113 = 113;
    int ATTRIBUTE_114 = 114;
    int ATTRIBUTE_115 = 115;
    int ATTRIBUTE_116 = 116;
    int ATTRIBUTE_117 = 117;
    int ATTRIBUTE_118 = 118;
    int ATTRIBUTE_119 = 119;
    int ATTRIBUTE_120 = 120;
    int ATTRIBUTE_121 = 121;
    int ATTRIBUTE_122 = 122;
    int ATTRIBUTE_123 = 123;
    int ATTRIBUTE_124 = 124;
    int ATTRIBUTE_125 = 125;
    int ATTRIBUTE_126 = 126;
    int ATTRIBUTE_127 = 127;
    int ATTRIBUTE_128 = 128;
    int ATTRIBUTE_129 = 129;
    int ATTRIBUTE_130 = 130;
    int ATTRIBUTE_131 = 131;
    int ATTRIBUTE_132 = 132;
    int ATTRIBUTE_133 = 133;
    int ATTRIBUTE_134 = 134;
    int ATTRIBUTE_135 = 135;
    int ATTRIBUTE_136 = 136;
    int ATTRIBUTE_137 = 137;
    int ATTRIBUTE_138 = 138;
    int ATTRIBUTE_139 = 139;
    int ATTRIBUTE_140 = 140;
    int ATTRIBUTE_141 = 141;
    int ATTRIBUTE_142 = 142;
    int ATTRIBUTE_143 = 143;
    int ATTRIBUTE_144 = 144;
    int ATTRIBUTE_145 = 145;
    int ATTRIBUTE_146 = 146;
    int ATTRIBUTE_147 = 147;
    int ATTRIBUTE_148 = 148;
    int ATTRIBUTE_149 = 149;
    int ATTRIBUTE_150 = 150;
    int ATTRIBUTE_151 = 151;
    int ATTRIBUTE_152 = 152;
    int ATTRIBUTE_153 = 153;
    int ATTRIBUTE_154 = 154;
    int ATTRIBUTE_155 = 155;
    int ATTRIBUTE_156 = 156;
    int ATTRIBUTE_157 = 157;
    int ATTRIBUTE_158 = 158;
    int ATTRIBUTE_159 = 159;
    int ATTRIBUTE_160 = 160;
    int ATTRIBUTE_161 = 161;
    int ATTRIBUTE_162 = 162;
    int ATTRIBUTE_163 = 163;
    int ATTRIBUTE_164 = 164;
    int ATTRIBUTE_165 = 165;
    int ATTRIBUTE_166 = 166;
    int ATTRIBUTE_167 = 167;
    int ATTRIBUTE_168 = 168;
    int ATTRIBUTE_169 = 169;
    int ATTRIBUTE_170 = 170;
    int ATTRIBUTE_171 = 171;
    int ATTRIBUTE_172 = 172;
    int ATTRIBUTE_173 = 173;
    int ATTRIBUTE_174 = 174;
    int ATTRIBUTE_175 = 175;
    int ATTRIBUTE_176 = 176;
    int ATTRIBUTE_177 = 177;
    int ATTRIBUTE_178 = 178;
    int ATTRIBUTE_179 = 179;
    int ATTRIBUTE_180 = 180;
    int ATTRIBUTE_181 = 181;
    int ATTRIBUTE_182 = 182;
    int ATTRIBUTE_183 = 183;
    int ATTRIBUTE_184 = 184;
    int ATTRIBUTE_185 = 185;
    int ATTRIBUTE_186 = 186;
    int ATTRIBUTE_187 = 187;
    int ATTRIBUTE_188 = 188;
    int ATTRIBUTE_189 = 189;
    int ATTRIBUTE_190 = 190;
    int ATTRIBUTE_191 = 191;
    int ATTRIBUTE_192 = 192;
    int ATTRIBUTE_193 = 193;
    int ATTRIBUTE_194 = 194;
    int ATTRIBUTE_195 = 195;
    int ATTRIBUTE_196 = 196;
    int ATTRIBUTE_197 = 197;
    int ATTRIBUTE_198 = 198;
    int ATTRIBUTE_199 = 199;
    int ATTRIBUTE_200 = 200;
    int ATTRIBUTE_201 = 201;
    int ATTRIBUTE_202 = 202;
    int ATTRIBUTE_203 = 203;
    int ATTRIBUTE_204 = 204;
    int ATTRIBUTE_205 = 205;
    /**
     * ATTRIBUTE_206 is the highest attribute id. A table indexed directly by attribute id needs
     * 207 slots, and the 16 slots for 64 through 79 have no constant.
     */
    int ATTRIBUTE_206 = 206;
}
