/*
 * Holds int and String constants shared by the parser package; it declares no methods. Every field
 * is a constant expression, so the compiler copies its value into each class that reads it, and a
 * changed value only takes effect after those classes are recompiled. Values repeat across groups:
 * MAX_TOKEN_LENGTH, MIN_LOOKAHEAD_LENGTH, SPEC_NEXT_UTF8_3_S and ALPHA are all 5. A number alone
 * therefore cannot tell which constant it came from, and two constants with the same value cannot
 * both label cases of one switch.
 */
package net.rim.ippp.html.parser;

/**
 * Fields of an interface are implicitly public static final and the abstract modifier is implied.
 * A class that implements the interface can use the names unqualified.
 */
public abstract interface ParserConstants
{
  /**
   * These run from 0 to 4 without gaps and are not powers of two. CLEANUP_METADATA (3) has the
   * same bits as CLEANUP_ATTRIBUTE_NULLS | CLEANUP_EMPTY_ATTRIBUTES, so combining these values
   * with OR would be ambiguous.
   */
  public static final int    CLEANUP_INLINE_STYLE       = 0;
  public static final int    CLEANUP_ATTRIBUTE_NULLS    = 1;
  public static final int    CLEANUP_EMPTY_ATTRIBUTES   = 2;
  public static final int    CLEANUP_METADATA           = 3;
  public static final int    CLEANUP_PRESERVE_WHITESPACE = 4;
  /**
   * "ISO8859_1" and "UTF8" are the java.io charset names, which Charset.forName and
   * InputStreamReader accept as aliases for ISO-8859-1 and UTF-8.
   */
  public static final String DEFAULT_CHARSET            = "ISO8859_1";
  public static final String UTF8_CHARSET               = "UTF8";
  /**
   * HTML and WML share the values 0 and 1 with CLEANUP_INLINE_STYLE and CLEANUP_ATTRIBUTE_NULLS.
   * An int meant for one of these groups therefore accepts the other group's constants without any
   * compile error.
   */
  public static final int    HTML                       = 0;
  public static final int    WML                        = 1;
  /**
   * Both are 5 but they are separate constants, so changing one leaves the other alone.
   */
  public static final int    MAX_TOKEN_LENGTH           = 5;
  public static final int    MIN_LOOKAHEAD_LENGTH       = 5;
  public static final int    LINE_LEN                   = 80;
  public static final int    LEADING_SPACE              = 255;
  /**
   * These are distinct powers of two (1, 2 and 4), so they can be OR-ed into one int and tested
   * with &. A value of 7 has all three set.
   */
  public static final int    ILLEGALCASE                = 1;
  public static final int    ASTERISK                   = 2;
  public static final int    QUOTATION                  = 4;
  /**
   * SPEC_CHAR, SPEC_UTF8, SPEC_UTF8_2 and SPEC_UTF8_3 are powers of two (1, 2, 4, 8).
   * SPEC_NEXT_UTF8_2 is 6, the same bits as SPEC_UTF8 | SPEC_UTF8_2.
   */
  public static final int    SPEC_CHAR                  = 1;
  public static final int    SPEC_UTF8                  = 2;
  public static final int    SPEC_UTF8_2                = 4;
  public static final int    SPEC_NEXT_UTF8_2           = 6;
  public static final int    SPEC_UTF8_3                = 8;
  /**
   * From here the values count up by one, with no gaps, from 5 through LOWER_CASE_13 at 100. This
   * makes 6 and 8 recur: SPEC_NEXT_UTF8_3_E equals SPEC_NEXT_UTF8_2, and SPEC_UTF8_3_SE equals
   * SPEC_UTF8_3.
   */
  public static final int    SPEC_NEXT_UTF8_3_S         = 5;
  public static final int    SPEC_NEXT_UTF8_3_E         = 6;
  public static final int    SPEC_NEXT_UTF8_3_B         = 7;
  public static final int    SPEC_UTF8_3_SE             = 8;
  public static final int    SPEC_NEXT_UTF8_4_S         = 9;
  public static final int    SPEC_NEXT_UTF8_4_E_N       = 10;
  public static final int    SPEC_NEXT_UTF8_4_E         = 11;
  public static final int    SPEC_UTF8_3_1              = 12;
  public static final int    SPEC_NEXT_UTF8_3_1         = 13;
  public static final int    SPEC_NEXT_UTF8_3_1_LEN     = 14;
  public static final int    SPEC_UTF8_4_R              = 15;
  public static final int    SPEC_NEXT_UTF8_4_R_LEN     = 16;
  /**
   * EOF is 17, which is also the value of VISIBLE_CHAR in the second numbering further down.
   */
  public static final int    EOF                        = 17;
  public static final int    CHARVAL                    = 18;
  public static final int    COMMENT                    = 19;
  public static final int    EMPTYTAG                   = 20;
  public static final int    NORMAL_TAG                 = 21;
  public static final int    TAG_NAME_MIDDLE            = 22;
  public static final int    TAG_CHAR                   = 23;
  public static final int    MOST_UTF8_BYTES            = 24;
  public static final int    SUBST_CHAR                 = 25;
  public static final int    MULTIPLE_LINE_CHECK        = 26;
  public static final int    CHANGE_TAG_NAME            = 27;
  public static final int    DOCTYPE                    = 28;
  public static final int    CDATA                      = 29;
  public static final int    INCLUDE                    = 30;
  public static final int    CONDITIONAL_PART           = 31;
  public static final int    B_TAG                      = 32;
  public static final int    P_TAG                      = 33;
  public static final int    HYPHEN                     = 34;
  public static final int    FIRST_NON_WHITE            = 35;
  public static final int    NON_EMPTY_CHAR             = 36;
  public static final int    NEXT_NON_EMPTY_CHAR        = 37;
  public static final int    DOT_PART1                  = 38;
  public static final int    DOT_PART2                  = 39;
  public static final int    TAG_PART2                  = 40;
  public static final int    TAG_PART3                  = 41;
  public static final int    TAG_PART4                  = 42;
  public static final int    TAG_PART5                  = 43;
  public static final int    TAG_NAME1                  = 44;
  public static final int    TAG_NAME2                  = 45;
  public static final int    SUBST_PART1                = 46;
  public static final int    SUBST_PART2                = 47;
  public static final int    SUBST_PART3                = 48;
  public static final int    TAG_NO_NAME                = 49;
  public static final int    TAG_VERIFY                 = 50;
  public static final int    TAG_BOARDER                = 51;
  public static final int    COMMENT_POSSIBLE_END       = 52;
  public static final int    COMMENT_END                = 53;
  public static final int    CR_CHAR                    = 54;
  public static final int    LF_CHAR                    = 55;
  public static final int    SPACE_CHAR                 = 56;
  public static final int    TAB                        = 57;
  /**
   * UPPER_CASE_n equals UPPER_NNCASE + n, so UPPER_CASE_26 is 58 + 26 = 84. Inserting a constant
   * inside this run would break that sum.
   */
  public static final int    UPPER_NNCASE               = 58;
  public static final int    UPPER_CASE_1               = 59;
  public static final int    UPPER_CASE_2               = 60;
  public static final int    UPPER_CASE_3               = 61;
  public static final int    UPPER_CASE_4               = 62;
  public static final int    UPPER_CASE_5               = 63;
  public static final int    UPPER_CASE_6               = 64;
  public static final int    UPPER_CASE_7               = 65;
  public static final int    UPPER_CASE_8               = 66;
  public static final int    UPPER_CASE_9               = 67;
  public static final int    UPPER_CASE_10              = 68;
  public static final int    UPPER_CASE_11              = 69;
  public static final int    UPPER_CASE_12              = 70;
  public static final int    UPPER_CASE_13              = 71;
  public static final int    UPPER_CASE_14              = 72;
  public static final int    UPPER_CASE_15              = 73;
  public static final int    UPPER_CASE_16              = 74;
  public static final int    UPPER_CASE_17              = 75;
  public static final int    UPPER_CASE_18              = 76;
  public static final int    UPPER_CASE_19              = 77;
  public static final int    UPPER_CASE_20              = 78;
  public static final int    UPPER_CASE_21              = 79;
  public static final int    UPPER_CASE_22              = 80;
  public static final int    UPPER_CASE_23              = 81;
  public static final int    UPPER_CASE_24              = 82;
  public static final int    UPPER_CASE_25              = 83;
  public static final int    UPPER_CASE_26              = 84;
  public static final int    UPPER_NL_CHAR              = 85;
  public static final int    UPPER_CHAR                 = 86;
  /**
   * LOWER_CASE_n equals LOWER_NN_CASE + n, so LOWER_CASE_13 is 87 + 13 = 100, the same value as
   * ITUMP_MCP.
   */
  public static final int    LOWER_NN_CASE              = 87;
  public static final int    LOWER_CASE_1               = 88;
  public static final int    LOWER_CASE_2               = 89;
  public static final int    LOWER_CASE_3               = 90;
  public static final int    LOWER_CASE_4               = 91;
  public static final int    LOWER_CASE_5               = 92;
  public static final int    LOWER_CASE_6               = 93;
  public static final int    LOWER_CASE_7               = 94;
  public static final int    LOWER_CASE_8               = 95;
  public static final int    LOWER_CASE_9               = 96;
  public static final int    LOWER_CASE_10              = 97;
  public static final int    LOWER_CASE_11              = 98;
  public static final int    LOWER_CASE_12              = 99;
  public static final int    LOWER_CASE_13              = 100;
  /**
   * A second numbering starts again at 5 and runs one by one up to DUMMY at 63. Its values all
   * overlap the first run, for example STAR and SPEC_NEXT_UTF8_4_E_N are both 10.
   */
  public static final int    ALPHA                      = 5;
  public static final int    AMPERSAND                  = 6;
  public static final int    PAT_NAC                    = 7;
  public static final int    SINGLE_CHAR                = 8;
  public static final int    SINGLE_TICK_LITERAL_CHAR   = 9;
  public static final int    STAR                       = 10;
  public static final int    WORD10                     = 11;
  public static final int    WORD16                     = 12;
  public static final int    DQUOTE                     = 13;
  public static final int    SQUOTE                     = 14;
  public static final int    LWSP_CHAR                  = 15;
  public static final int    VCHAR                      = 16;
  public static final int    VISIBLE_CHAR               = 17;
  public static final int    WSP                        = 18;
  public static final int    CONTROLX                   = 19;
  public static final int    HEXDIG                     = 20;
  public static final int    NNCTRL                     = 21;
  public static final int    NNCTRL1                    = 22;
  public static final int    NNCTRL2                    = 23;
  public static final int    NNCTRL3                    = 24;
  public static final int    ATTRCHARACTER              = 25;
  public static final int    DIGIT                      = 26;
  public static final int    TSPECIALS                  = 27;
  public static final int    CARPN                      = 28;
  public static final int    SPECIALS                   = 29;
  public static final int    SP                         = 30;
  public static final int    FOLLOWCONT                 = 31;
  public static final int    CONT                       = 32;
  public static final int    ASCII                      = 33;
  public static final int    LITERALCHAR                = 34;
  public static final int    WHITESPACECHAR             = 35;
  public static final int    URLCHARACTERS              = 36;
  public static final int    EXTENDEDURL                = 37;
  public static final int    ALNUMERIC                  = 38;
  public static final int    DOTTEDSEQ                  = 39;
  public static final int    PORT                       = 40;
  public static final int    QUERY                      = 41;
  public static final int    ESCAPEDCHAR                = 42;
  public static final int    PATHCHAR                   = 43;
  public static final int    FINGERCHAR                 = 44;
  public static final int    HOSTCHARACTERS             = 45;
  public static final int    LOCALPART                  = 46;
  public static final int    HOSTNUMBER                 = 47;
  public static final int    NL                         = 48;
  public static final int    SUBJECT_VALUE_EX           = 49;
  public static final int    ENT_SUB                    = 50;
  public static final int    INSTANCE_USERNAME          = 51;
  public static final int    INSTANCE_PASSWORD          = 52;
  public static final int    INST_CLIENT                = 53;
  public static final int    SETTINGS                   = 54;
  public static final int    STATUS_MSG                 = 55;
  public static final int    MAX_MSG_LEN                = 56;
  public static final int    SOFT_PTSL_VERSION          = 57;
  public static final int    CLIENT_TYPE                = 58;
  public static final int    MODIFIED_EXPIRATION        = 59;
  public static final int    CAL_PARAM_1                = 60;
  public static final int    STREET_ONE                 = 61;
  public static final int    STREET_TWO                 = 62;
  public static final int    DUMMY                      = 63;
  /**
   * After DUMMY at 63 the values jump to 80 and then count by one up to GENERICTAG at 207, leaving
   * 64 to 79 unused in this sequence. UNC equals both LINE_LEN and UPPER_CASE_22.
   */
  public static final int    UNC                        = 80;
  public static final int    UNCPATH                    = 81;
  public static final int    SHARENAME                  = 82;
  public static final int    UNCPASSWORD                = 83;
  public static final int    UNCUSERNAME                = 84;
  /**
   * ITUMP through ITUMP_ILLEGAL fill 85 to 176 without gaps, which makes 92 constants. Their low
   * end overlaps UPPER_NL_CHAR (85) through LOWER_CASE_13 (100).
   */
  public static final int    ITUMP                      = 85;
  public static final int    ITUMP_CAP                  = 86;
  public static final int    ITUMP_CAT                  = 87;
  public static final int    ITUMP_APP                  = 88;
  public static final int    ITUMP_GWK                  = 89;
  public static final int    ITUMP_ITUP                 = 90;
  public static final int    ITUMP_MID                  = 91;
  public static final int    ITUMP_PXY                  = 92;
  public static final int    ITUMP_STR                  = 93;
  public static final int    ITUMP_URL                  = 94;
  public static final int    ITUMP_AMS                  = 95;
  public static final int    ITUMP_AUT                  = 96;
  public static final int    ITUMP_CMP                  = 97;
  public static final int    ITUMP_DER                  = 98;
  public static final int    ITUMP_DIA                  = 99;
  public static final int    ITUMP_MCP                  = 100;
  public static final int    ITUMP_POW                  = 101;
  public static final int    ITUMP_EMM                  = 102;
  public static final int    ITUMP_PRV                  = 103;
  public static final int    ITUMP_SAM                  = 104;
  public static final int    ITUMP_SBD                  = 105;
  public static final int    ITUMP_SDI                  = 106;
  public static final int    ITUMP_SMP                  = 107;
  public static final int    ITUMP_SRB                  = 108;
  public static final int    ITUMP_SRP                  = 109;
  public static final int    ITUMP_SUB                  = 110;
  public static final int    ITUMP_CPD                  = 111;
  public static final int    ITUMP_GIP                  = 112;
  public static final int    ITUMP_WNJ                  = 113;
  public static final int    ITUMP_LAP                  = 114;
  public static final int    ITUMP_DLP                  = 115;
  public static final int    ITUMP_DSM                  = 116;
  public static final int    ITUMP_CEM                  = 117;
  public static final int    ITUMP_TPS                  = 118;
  public static final int    ITUMP_MLP                  = 119;
  public static final int    ITUMP_MTP                  = 120;
  public static final int    ITUMP_MPD                  = 121;
  public static final int    ITUMP_WVP                  = 122;
  public static final int    ITUMP_TAP                  = 123;
  public static final int    ITUMP_SAP                  = 124;
  public static final int    ITUMP_SEP                  = 125;
  public static final int    ITUMP_JMD                  = 126;
  public static final int    ITUMP_JTM                  = 127;
  public static final int    ITUMP_PTM                  = 128;
  public static final int    ITUMP_MUP                  = 129;
  public static final int    ITUMP_MM7                  = 130;
  public static final int    ITUMP_IMWF                 = 131;
  public static final int    ITUMP_TET                  = 132;
  public static final int    ITUMP_SVN                  = 133;
  public static final int    ITUMP_GRP                  = 134;
  public static final int    ITUMP_DPRV                 = 135;
  public static final int    ITUMP_PTRV                 = 136;
  public static final int    ITUMP_DTMP                 = 137;
  public static final int    ITUMP_PIM                  = 138;
  public static final int    ITUMP_SPT                  = 139;
  public static final int    ITUMP_SCM                  = 140;
  public static final int    ITUMP_CSM                  = 141;
  public static final int    ITUMP_CNE                  = 142;
  public static final int    ITUMP_NWS                  = 143;
  public static final int    ITUMP_MMS                  = 144;
  public static final int    ITUMP_IMN                  = 145;
  public static final int    ITUMP_BBS                  = 146;
  public static final int    ITUMP_LMP                  = 147;
  public static final int    ITUMP_NEG                  = 148;
  public static final int    ITUMP_PPS                  = 149;
  public static final int    ITUMP_SSC                  = 150;
  public static final int    ITUMP_BBC                  = 151;
  public static final int    ITUMP_IMPS                 = 152;
  public static final int    ITUMP_DPT                  = 153;
  public static final int    ITUMP_PCNAME               = 154;
  public static final int    ITUMP_W5PLX                = 155;
  public static final int    ITUMP_VNC                  = 156;
  public static final int    ITUMP_MNS                  = 157;
  public static final int    ITUMP_MDM                  = 158;
  public static final int    ITUMP_PCST                 = 159;
  public static final int    ITUMP_SPC                  = 160;
  public static final int    ITUMP_DOM                  = 161;
  public static final int    ITUMP_LSP                  = 162;
  public static final int    ITUMP_CMUP                 = 163;
  public static final int    ITUMP_OMA                  = 164;
  public static final int    ITUMP_SDO                  = 165;
  public static final int    ITUMP_PICK                 = 166;
  public static final int    ITUMP_SMS                  = 167;
  public static final int    ITUMP_MOD                  = 168;
  public static final int    ITUMP_GSP                  = 169;
  public static final int    ITUMP_LDB                  = 170;
  public static final int    ITUMP_ETA                  = 171;
  public static final int    ITUMP_GME                  = 172;
  public static final int    ITUMP_RPS                  = 173;
  public static final int    ITUMP_MAP                  = 174;
  public static final int    ITUMP_WFM                  = 175;
  public static final int    ITUMP_ILLEGAL              = 176;
  /**
   * The run continues from 177 to GENERICTAG at 207, so the next free value in this sequence is
   * 208. LEADING_SPACE, at 255, is the largest value in the interface.
   */
  public static final int    RESERVED_IP_FORMAT         = 177;
  public static final int    RESERVED_HOST_FORMAT       = 178;
  public static final int    META_CHARSET               = 179;
  public static final int    META_CONTENT_TYPE          = 180;
  public static final int    ENCODING                   = 181;
  public static final int    ADDRESSLITERAL             = 182;
  public static final int    LOCALHOST                  = 183;
  public static final int    TLD                        = 184;
  public static final int    ALPHADOT                   = 185;
  public static final int    IPV6ADDRCHAR               = 186;
  public static final int    IPV6ADDR_PREFIX            = 187;
  public static final int    DOMAIN                     = 188;
  public static final int    RECIPIENT                  = 189;
  public static final int    RCPT_AT_LOCAL              = 190;
  public static final int    RCPT_AT_MX                 = 191;
  public static final int    MX_ADDR                    = 192;
  public static final int    RCPT_AT_DOMAIN             = 193;
  public static final int    MAIL_BOX                   = 194;
  public static final int    PERSON                     = 195;
  public static final int    CFWS                       = 196;
  public static final int    LEFT_PARENT                = 197;
  public static final int    RIGHT_PARENT               = 198;
  public static final int    NON_RIGHT_PARENT           = 199;
  public static final int    QPAIR1                     = 200;
  public static final int    NON_LEFT_PARENT            = 201;
  public static final int    COMMENT_TEXT               = 202;
  public static final int    LOCAL_PART                 = 203;
  public static final int    DOT_ATOM                   = 204;
  public static final int    DOT_DOMAIN                 = 205;
  public static final int    DOT_SPECIAL                = 206;
  public static final int    GENERICTAG                 = 207;
}
