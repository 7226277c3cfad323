/*
 * Int codes for types, values, bits, options and three token families, plus two charset names.
 * Interface fields are implicitly public, static and final, and these are compile-time constants,
 * so classes that use them build the values in when compiled. Changing a number therefore needs
 * those classes to be recompiled as well. The three token families overlap in their ranges, so a
 * number alone does not say which family it belongs to.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

public interface ProtocolConstants {  
    /**
     * TYPE codes are consecutive from 0 to 4.
     */
    final static int TYPE_0 = 0x00;
    final static int TYPE_1 = 0x01;
    final static int TYPE_2 = 0x02;
    final static int TYPE_3 = 0x03;
    final static int TYPE_4 = 0x04;

    /**
     * These are the java.io canonical charset names, which String and the stream reader and writer
     * constructors accept like "ISO-8859-1" and "UTF-8".
     */
    final static String CharsetIso88591 = "ISO8859_1";
    final static String CharsetUtf8 = "UTF8";

    final static int VALUE_0 = 0;
    final static int VALUE_1 = 1;
    final static int VALUE_5 = 5;
    /**
     * 0 | 5 is 5, so VALUE_0_OR_5 equals VALUE_5. As a mask it tests bits 0 and 2: 7 &
     * VALUE_0_OR_5 is 5, and 2 & VALUE_0_OR_5 is 0.
     */
    final static int VALUE_0_OR_5 = VALUE_0 | VALUE_5;
    /**
     * VALUE_80 has the same number as TOKEN_80 and EXTENDED_TOKEN_80.
     */
    final static int VALUE_80 = 80;
    /**
     * Masking with 0xff turns a signed byte into its unsigned value: (byte) -1 & VALUE_255 is 255.
     */
    final static int VALUE_255 = 0xff;
    
    /**
     * BIT_1, BIT_2, BIT_4, OPTION_1 and OPTION_2 repeat the names and values in FlagConstants. A
     * class implementing both interfaces that uses one of these names without qualification fails
     * to compile as an ambiguous reference, even though the values match.
     */
    final static int BIT_1 = 1;
    final static int BIT_2 = 2;
    final static int BIT_4 = 4;
    final static int OPTION_1 = 1;
    final static int OPTION_2 = 2;
    
    /**
     * TOKEN values run without gaps from 5 to 98, 94 constants in all, each equal to its suffix.
     * The blank line before TOKEN_62 does not break the sequence.
     */
    final static int TOKEN_5 = 5;
    final static int TOKEN_6 = 6;
    final static int TOKEN_7 = 7;
    final static int TOKEN_8 = 8;
    final static int TOKEN_9 = 9;
    final static int TOKEN_10 = 10;
    final static int TOKEN_11 = 11;
    final static int TOKEN_12 = 12;
    final static int TOKEN_13 = 13;
    final static int TOKEN_14 = 14;
    final static int TOKEN_15 = 15;
    final static int TOKEN_16 = 16;
    final static int TOKEN_17 = 17;
    final static int TOKEN_18 = 18;
    final static int TOKEN_19 = 19;
    final static int TOKEN_20 = 20;
    final static int TOKEN_21 = 21;
    final static int TOKEN_22 = 22;
    final static int TOKEN_23 = 23;
    final static int TOKEN_24 = 24;
    final static int TOKEN_25 = 25;
    final static int TOKEN_26 = 26;
    final static int TOKEN_27 = 27;
    final static int TOKEN_28 = 28;
    final static int TOKEN_29 = 29;
    final static int TOKEN_30 = 30;
    final static int TOKEN_31 = 31;
    final static int TOKEN_32 = 32;
    final static int TOKEN_33 = 33;
    final static int TOKEN_34 = 34;
    final static int TOKEN_35 = 35;
    final static int TOKEN_36 = 36;
    final static int TOKEN_37 = 37;
    final static int TOKEN_38 = 38;
    final static int TOKEN_39 = 39;
    final static int TOKEN_40 = 40;
    final static int TOKEN_41 = 41;
    final static int TOKEN_42 = 42;
    final static int TOKEN_43 = 43;
    final static int TOKEN_44 = 44;
    final static int TOKEN_45 = 45;
    final static int TOKEN_46 = 46;
    final static int TOKEN_47 = 47;
    final static int TOKEN_48 = 48;
    final static int TOKEN_49 = 49;
    final static int TOKEN_50 = 50;
    final static int TOKEN_51 = 51;
    final static int TOKEN_52 = 52;
    final static int TOKEN_53 = 53;
    final static int TOKEN_54 = 54;
    final static int TOKEN_55 = 55;
    final static int TOKEN_56 = 56;
    final static int TOKEN_57 = 57;
    final static int TOKEN_58 = 58;
    final static int TOKEN_59 = 59;
    final static int TOKEN_60 = 60;
    final static int TOKEN_61 = 61;

    final static int TOKEN_62 = 62;
    final static int TOKEN_63 = 63;
    final static int TOKEN_64 = 64;
    final static int TOKEN_65 = 65;
    final static int TOKEN_66 = 66;
    final static int TOKEN_67 = 67;
    final static int TOKEN_68 = 68;
    final static int TOKEN_69 = 69;
    final static int TOKEN_70 = 70;
    final static int TOKEN_71 = 71;
    final static int TOKEN_72 = 72;
    final static int TOKEN_73 = 73;
    final static int TOKEN_74 = 74;
    final static int TOKEN_75 = 75;
    final static int TOKEN_76 = 76;
    final static int TOKEN_77 = 77;
    final static int TOKEN_78 = 78;
    final static int TOKEN_79 = 79;
    final static int TOKEN_80 = 80;
    final static int TOKEN_81 = 81;
    final static int TOKEN_82 = 82;
    final static int TOKEN_83 = 83;
    final static int TOKEN_84 = 84;
    final static int TOKEN_85 = 85;
    final static int TOKEN_86 = 86;
    final static int TOKEN_87 = 87;
    final static int TOKEN_88 = 88;
    final static int TOKEN_89 = 89;
    final static int TOKEN_90 = 90;
    final static int TOKEN_91 = 91;
    final static int TOKEN_92 = 92;
    final static int TOKEN_93 = 93;
    final static int TOKEN_94 = 94;
    final static int TOKEN_95 = 95;
    final static int TOKEN_96 = 96;
    final static int TOKEN_97 = 97;
    final static int TOKEN_98 = 98;

    /**
     * SECONDARY_TOKEN values run without gaps from 5 to 61, 57 constants in all, the same numbers
     * as TOKEN_5 to TOKEN_61, so the two families can only be told apart by context.
     */
    final static int SECONDARY_TOKEN_5 = 5;

    final static int SECONDARY_TOKEN_6 = 6;
    final static int SECONDARY_TOKEN_7 = 7;
    final static int SECONDARY_TOKEN_8 = 8;
    final static int SECONDARY_TOKEN_9 = 9;
    final static int SECONDARY_TOKEN_10 = 10;
    final static int SECONDARY_TOKEN_11 = 11;
    final static int SECONDARY_TOKEN_12 = 12;
    final static int SECONDARY_TOKEN_13 = 13;
    final static int SECONDARY_TOKEN_14 = 14;
    final static int SECONDARY_TOKEN_15 = 15;
    final static int SECONDARY_TOKEN_16 = 16;
    final static int SECONDARY_TOKEN_17 = 17;
    final static int SECONDARY_TOKEN_18 = 18;
    final static int SECONDARY_TOKEN_19 = 19;
    final static int SECONDARY_TOKEN_20 = 20;
    final static int SECONDARY_TOKEN_21 = 21;
    final static int SECONDARY_TOKEN_22 = 22;
    final static int SECONDARY_TOKEN_23 = 23;
    final static int SECONDARY_TOKEN_24 = 24;
    final static int SECONDARY_TOKEN_25 = 25;
    final static int SECONDARY_TOKEN_26 = 26;
    final static int SECONDARY_TOKEN_27 = 27;
    final static int SECONDARY_TOKEN_28 = 28;
    final static int SECONDARY_TOKEN_29 = 29;
    final static int SECONDARY_TOKEN_30 = 30;

    final static int SECONDARY_TOKEN_31 = 31;
    final static int SECONDARY_TOKEN_32 = 32;
    final static int SECONDARY_TOKEN_33 = 33;
    final static int SECONDARY_TOKEN_34 = 34;
    final static int SECONDARY_TOKEN_35 = 35;
    final static int SECONDARY_TOKEN_36 = 36;
    final static int SECONDARY_TOKEN_37 = 37;
    final static int SECONDARY_TOKEN_38 = 38;
    final static int SECONDARY_TOKEN_39 = 39;
    final static int SECONDARY_TOKEN_40 = 40;
    final static int SECONDARY_TOKEN_41 = 41;

    final static int SECONDARY_TOKEN_42 = 42;
    final static int SECONDARY_TOKEN_43 = 43;
    final static int SECONDARY_TOKEN_44 = 44;
    final static int SECONDARY_TOKEN_45 = 45;
    final static int SECONDARY_TOKEN_46 = 46;
    final static int SECONDARY_TOKEN_47 = 47;
    final static int SECONDARY_TOKEN_48 = 48;
    final static int SECONDARY_TOKEN_49 = 49;
    final static int SECONDARY_TOKEN_50 = 50;
    final static int SECONDARY_TOKEN_51 = 51;
    final static int SECONDARY_TOKEN_52 = 52;

    final static int SECONDARY_TOKEN_53 = 53;
    final static int SECONDARY_TOKEN_54 = 54;
    final static int SECONDARY_TOKEN_55 = 55;
    final static int SECONDARY_TOKEN_56 = 56;
    final static int SECONDARY_TOKEN_57 = 57;
    final static int SECONDARY_TOKEN_58 = 58;
    final static int SECONDARY_TOKEN_59 = 59;
    final static int SECONDARY_TOKEN_60 = 60;
    final static int SECONDARY_TOKEN_61 = 61;

    /**
     * EXTENDED_TOKEN values run without gaps from 80 to 205, 126 constants in all. From 80 to 98
     * they share numbers with TOKEN.
     */
    final static int EXTENDED_TOKEN_80 = 80;
    final static int EXTENDED_TOKEN_81 = 81;
    final static int EXTENDED_TOKEN_82 = 82;
    final static int EXTENDED_TOKEN_83 = 83;

    final static int EXTENDED_TOKEN_84 = 84;
    final static int EXTENDED_TOKEN_85 = 85;
    final static int EXTENDED_TOKEN_86 = 86;
    final static int EXTENDED_TOKEN_87 = 87;
    final static int EXTENDED_TOKEN_88 = 88;
    final static int EXTENDED_TOKEN_89 = 89;
    final static int EXTENDED_TOKEN_90 = 90;
    final static int EXTENDED_TOKEN_91 = 91;
    final static int EXTENDED_TOKEN_92 = 92;
    final static int EXTENDED_TOKEN_93 = 93;
    final static int EXTENDED_TOKEN_94 = 94;
    final static int EXTENDED_TOKEN_95 = 95;
    final static int EXTENDED_TOKEN_96 = 96;
    final static int EXTENDED_TOKEN_97 = 97;
    final static int EXTENDED_TOKEN_98 = 98;
    final static int EXTENDED_TOKEN_99 = 99;
    final static int EXTENDED_TOKEN_100 = 100;
    final static int EXTENDED_TOKEN_101 = 101;
    final static int EXTENDED_TOKEN_102 = 102;
    final static int EXTENDED_TOKEN_103 = 103;
    final static int EXTENDED_TOKEN_104 = 104;
    final static int EXTENDED_TOKEN_105 = 105;
    final static int EXTENDED_TOKEN_106 = 106;
    final static int EXTENDED_TOKEN_107 = 107;

    final static int EXTENDED_TOKEN_108 = 108;
    final static int EXTENDED_TOKEN_109 = 109;
    final static int EXTENDED_TOKEN_110 = 110;
    final static int EXTENDED_TOKEN_111 = 111;
    final static int EXTENDED_TOKEN_112 = 112;
    final static int EXTENDED_TOKEN_113 = 113;

    final static int EXTENDED_TOKEN_114 = 114;
    final static int EXTENDED_TOKEN_115 = 115;
    final static int EXTENDED_TOKEN_116 = 116;
    final static int EXTENDED_TOKEN_117 = 117;
    final static int EXTENDED_TOKEN_118 = 118;
    final static int EXTENDED_TOKEN_119 = 119;
    final static int EXTENDED_TOKEN_120 = 120;
    final static int EXTENDED_TOKEN_121 = 121;
    final static int EXTENDED_TOKEN_122 = 122;
    final static int EXTENDED_TOKEN_123 = 123;
    final static int EXTENDED_TOKEN_124 = 124;
    final static int EXTENDED_TOKEN_125 = 125;
    final static int EXTENDED_TOKEN_126 = 126;
    final static int EXTENDED_TOKEN_127 = 127;
    /**
     * From EXTENDED_TOKEN_128 on, the values exceed Byte.MAX_VALUE: (byte) EXTENDED_TOKEN_200 is
     * -56, and masking it with VALUE_255 gives 200 back.
     */
    final static int EXTENDED_TOKEN_128 = 128;
    final static int EXTENDED_TOKEN_129 = 129;
    final static int EXTENDED_TOKEN_130 = 130;
    final static int EXTENDED_TOKEN_131 = 131;
    final static int EXTENDED_TOKEN_132 = 132;
    final static int EXTENDED_TOKEN_133 = 133;
    final static int EXTENDED_TOKEN_134 = 134;
    final static int EXTENDED_TOKEN_135 = 135;
    final static int EXTENDED_TOKEN_136 = 136;

    final static int EXTENDED_TOKEN_137 = 137;
    final static int EXTENDED_TOKEN_138 = 138;
    final static int EXTENDED_TOKEN_139 = 139;
    final static int EXTENDED_TOKEN_140 = 140;
    final static int EXTENDED_TOKEN_141 = 141;
    final static int EXTENDED_TOKEN_142 = 142;
    final static int EXTENDED_TOKEN_143 = 143;

    final static int EXTENDED_TOKEN_144 = 144;
    final static int EXTENDED_TOKEN_145 = 145;
    final static int EXTENDED_TOKEN_146 = 146;
    final static int EXTENDED_TOKEN_147 = 147;
    final static int EXTENDED_TOKEN_148 = 148;
    final static int EXTENDED_TOKEN_149 = 149;
    final static int EXTENDED_TOKEN_150 = 150;
    final static int EXTENDED_TOKEN_151 = 151;
    final static int EXTENDED_TOKEN_152 = 152;
    final static int EXTENDED_TOKEN_153 = 153;
    final static int EXTENDED_TOKEN_154 = 154;
    final static int EXTENDED_TOKEN_155 = 155;
    final static int EXTENDED_TOKEN_156 = 156;
    final static int EXTENDED_TOKEN_157 = 157;
    final static int EXTENDED_TOKEN_158 = 158;
    final static int EXTENDED_TOKEN_159 = 159;
    final static int EXTENDED_TOKEN_160 = 160;
    final static int EXTENDED_TOKEN_161 = 161;
    final static int EXTENDED_TOKEN_162 = 162;
    final static int EXTENDED_TOKEN_163 = 163;
    final static int EXTENDED_TOKEN_164 = 164;
    final static int EXTENDED_TOKEN_165 = 165;

    final static int EXTENDED_TOKEN_166 = 166;
    final static int EXTENDED_TOKEN_167 = 167;
    final static int EXTENDED_TOKEN_168 = 168;
    final static int EXTENDED_TOKEN_169 = 169;
    final static int EXTENDED_TOKEN_170 = 170;
    final static int EXTENDED_TOKEN_171 = 171;
    final static int EXTENDED_TOKEN_172 = 172;
    final static int EXTENDED_TOKEN_173 = 173;
    final static int EXTENDED_TOKEN_174 = 174;
    final static int EXTENDED_TOKEN_175 = 175;
    final static int EXTENDED_TOKEN_176 = 176;
    final static int EXTENDED_TOKEN_177 = 177;
    final static int EXTENDED_TOKEN_178 = 178;
    final static int EXTENDED_TOKEN_179 = 179;
    final static int EXTENDED_TOKEN_180 = 180;
    final static int EXTENDED_TOKEN_181 = 181;
    final static int EXTENDED_TOKEN_182 = 182;
    final static int EXTENDED_TOKEN_183 = 183;
    final static int EXTENDED_TOKEN_184 = 184;
    final static int EXTENDED_TOKEN_185 = 185;
    final static int EXTENDED_TOKEN_186 = 186;
    final static int EXTENDED_TOKEN_187 = 187;
    final static int EXTENDED_TOKEN_188 = 188;
    final static int EXTENDED_TOKEN_189 = 189;
    final static int EXTENDED_TOKEN_190 = 190;
    final static int EXTENDED_TOKEN_191 = 191;
    final static int EXTENDED_TOKEN_192 = 192;
    final static int EXTENDED_TOKEN_193 = 193;
    final static int EXTENDED_TOKEN_194 = 194;
    final static int EXTENDED_TOKEN_195 = 195;
    final static int EXTENDED_TOKEN_196 = 196;
    final static int EXTENDED_TOKEN_197 = 197;
    final static int EXTENDED_TOKEN_198 = 198;
    final static int EXTENDED_TOKEN_199 = 199;
    final static int EXTENDED_TOKEN_200 = 200;
    final static int EXTENDED_TOKEN_201 = 201;
    final static int EXTENDED_TOKEN_202 = 202;
    final static int EXTENDED_TOKEN_203 = 203;
    final static int EXTENDED_TOKEN_204 = 204;
    /**
     * 205 is the largest number in the interface and is below 0xff, so every constant here fits in
     * one unsigned byte.
     */
    final static int EXTENDED_TOKEN_205 = 205;

}
