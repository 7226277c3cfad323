/*
 * Gathers the fixed numbers and byte sequences of a protocol as constants of an interface, so a
 * class can read them qualified or inherit the bare names by implementing it. The int constants
 * fall into groups by prefix (service, result, state, magic, error, field, command, option, mode),
 * and each name spells out its value, so callers really match on the value. Four byte arrays hold
 * the two- and four-byte sequences. Every int is a compile-time constant, which Java copies into
 * each class that uses it, so changing a value means recompiling those classes too.
 */
package net.rim.ippp.proxy.codec;

/*
 * Protocol constants. Within each group the name carries the constant's value;
 * the ALT names repeat a value already present in their group.
 */
public interface ProtocolConstants2 {

   /**
    * Fixed header length of 20, kept as an int so it can be compared directly with array lengths
    * and buffer offsets.
    */
   public static final int HEADER_LENGTH=20;
   /**
    * Arrays cannot be compile-time constants, so unlike the ints this reference is read from the
    * interface at run time and every user gets the same array object.
    */
   public static final byte[] SIGNATURE=
      {(byte)0x59,(byte)0x4D,(byte)0x53,(byte)0x47}; // "YMSG"
   /**
    * Two bytes, high byte first: 0x00 then 0x0C, read as an unsigned big-endian pair, give 12,
    * matching the name.
    */
   public static final byte[] VERSION_12=
      {(byte)0x00,(byte)0x0C};
   /**
    * Same two-byte layout as VERSION_12, where 0x00 then 0x09 give 9; comparing a received pair
    * against either needs Arrays.equals or a byte loop, since == on arrays compares references.
    */
   public static final byte[] VERSION_9=
      {(byte)0x00,(byte)0x09};
   
   /**
    * The char with value zero, not an empty string; appending it to a String adds one character.
    */
   public static final char NUL='\0';

   /**
    * Two-byte sequence named as the field separator; finding it in input means matching both bytes
    * in order, not either byte alone.
    */
   public static final byte[] FIELD_SEPARATOR=
      {(byte)0xC0,(byte)0x80};
   /**
    * Service numbers are not contiguous: 9, 33 to 39 and 43 have no constant, so a lookup built
    * from these names finds nothing for those values.
    */
   public static final int SERVICE_1=1;
   public static final int SERVICE_2=2;
   public static final int SERVICE_3=3;
   public static final int SERVICE_4=4;
   public static final int SERVICE_5=5;
   public static final int SERVICE_6=6;
   public static final int SERVICE_7=7;
   public static final int SERVICE_8=8;
   public static final int SERVICE_10=10;
   public static final int SERVICE_11=11;
   public static final int SERVICE_12=12;
   public static final int SERVICE_13=13;
   public static final int SERVICE_14=14;
   public static final int SERVICE_15=15;
   public static final int SERVICE_16=16;
   public static final int SERVICE_17=17;
   public static final int SERVICE_18=18;
   public static final int SERVICE_19=19;
   public static final int SERVICE_20=20;
   public static final int SERVICE_21=21;
   public static final int SERVICE_22=22;
   public static final int SERVICE_23=23;
   public static final int SERVICE_24=24;
   public static final int SERVICE_25=25;
   public static final int SERVICE_26=26;
   public static final int SERVICE_27=27;
   public static final int SERVICE_28=28;
   public static final int SERVICE_29=29;
   public static final int SERVICE_30=30;
   public static final int SERVICE_31=31;
   public static final int SERVICE_32=32;
   public static final int SERVICE_40=40;
   public static final int SERVICE_41=41;
   public static final int SERVICE_42=42;
   public static final int SERVICE_44=44;
   public static final int SERVICE_51=51;
   public static final int SERVICE_60=60;
   public static final int SERVICE_70=70;
   public static final int SERVICE_71=71;
   public static final int SERVICE_72=72;
   public static final int SERVICE_73=73;
   public static final int SERVICE_74=74;
   public static final int SERVICE_75=75;
   public static final int SERVICE_76=76;
   public static final int SERVICE_77=77;
   public static final int SERVICE_79=79;
   public static final int SERVICE_80=80;
   public static final int SERVICE_81=81;
   public static final int SERVICE_84=84;
   public static final int SERVICE_85=85;
   public static final int SERVICE_86=86;
   public static final int SERVICE_87=87;
   public static final int SERVICE_88=88;
   /**
    * SERVICE_131 to 134, 137 and 138 hold the same ints as the COMMAND constants of those numbers,
    * so a value checked against one group also matches the other.
    */
   public static final int SERVICE_131=131;
   public static final int SERVICE_132=132;
   public static final int SERVICE_133=133;
   public static final int SERVICE_134=134;
   public static final int SERVICE_137=137;
   public static final int SERVICE_138=138;
   public static final int SERVICE_139=139;
   public static final int SERVICE_140=140;
   public static final int SERVICE_141=141;
   public static final int SERVICE_198=198;
   public static final int SERVICE_214=214;
   public static final int SERVICE_240=240;
   public static final int SERVICE_241=241;
   public static final int SERVICE_300=300;
   public static final int SERVICE_746=746;
   public static final int SERVICE_748=748;
   public static final int SERVICE_749=749;
   public static final int SERVICE_802=802;
   public static final int SERVICE_806=806;
   public static final int SERVICE_1000=1000;
   public static final int SERVICE_1001=1001;
   /**
    * The service group continues with SERVICE_8197 and SERVICE_8198, declared after MODE_1 at the
    * end of the interface.
    */
   public static final int SERVICE_8195=8195;
   public static final int SERVICE_8196=8196;
   
   /**
    * Only the sign bit is set, so as an int this equals Integer.MIN_VALUE; OR-ing it into a result
    * makes that result negative, e.g. RESULT_FLAG | 5 gives -2147483643, and masking with
    * ~RESULT_FLAG gives 5 back.
    */
   public static final int RESULT_FLAG=0x80000000;
   /**
    * Minus one has every bit set, so it already carries the RESULT_FLAG bit: (RESULT_MINUS_1 &
    * RESULT_FLAG) != 0 is true.
    */
   public static final int RESULT_MINUS_1=-1;
   public static final int RESULT_0=0;
   public static final int RESULT_1=1;
   public static final int RESULT_2=2;
   public static final int RESULT_5=5;
   public static final int RESULT_6=6;
   public static final int RESULT_7=7;
   public static final int RESULT_8=8;
   public static final int RESULT_11=11;
   public static final int RESULT_12=12;
   public static final int RESULT_13=13;
   public static final int RESULT_15=15;
   public static final int RESULT_16=16;
   public static final int RESULT_22=22;
   
   /**
    * State values run 0 to 9, then 12, 999 and 99, so a range check such as state <= 12 covers the
    * first eleven but neither 99 nor 999.
    */
   public static final int STATE_0=0;
   public static final int STATE_1=1;
   public static final int STATE_2=2;
   public static final int STATE_3=3;
   public static final int STATE_4=4;
   public static final int STATE_5=5;
   public static final int STATE_6=6;
   public static final int STATE_7=7;
   public static final int STATE_8=8;
   public static final int STATE_9=9;
   public static final int STATE_12=12;
   public static final int STATE_999=999;
   public static final int STATE_99=99;
   
   /**
    * The two magic values differ only in their last byte, 0x55 versus 0x56, and by exactly one, so
    * a match must compare the full int.
    */
   public static final int MAGIC_5A55AA55=0x5A55AA55;
   public static final int MAGIC_5A55AA56=0x5A55AA56;
   
   /**
    * Five consecutive negatives from -256 to -252, all below RESULT_MINUS_1 and all with the
    * RESULT_FLAG bit set, since every negative int has the sign bit set.
    */
   public static final int ERROR_MINUS_256=-256;
   public static final int ERROR_MINUS_255=-255;
   public static final int ERROR_MINUS_254=-254;
   public static final int ERROR_MINUS_253=-253;
   public static final int ERROR_MINUS_252=-252;
   
   /**
    * Field numbers skip 61 and 62, 68 and 69, 81 to 86 and 95; no name here stands for those
    * values.
    */
   public static final int FIELD_0=0;
   public static final int FIELD_1=1;
   public static final int FIELD_2=2;
   public static final int FIELD_3=3;
   public static final int FIELD_4=4;
   public static final int FIELD_5=5;
   public static final int FIELD_6=6;
   public static final int FIELD_7=7;
   public static final int FIELD_8=8;
   public static final int FIELD_9=9;
   public static final int FIELD_10=10;
   public static final int FIELD_11=11;
   public static final int FIELD_12=12;
   public static final int FIELD_13=13;
   public static final int FIELD_14=14;
   public static final int FIELD_15=15;
   public static final int FIELD_16=16;
   /**
    * An ALT constant equals the plain constant of the same number, so case labels FIELD_16 and
    * FIELD_16_ALT in one switch fail to compile as duplicates, and either name can be passed where
    * the other is expected.
    */
   public static final int FIELD_16_ALT=16;
   public static final int FIELD_17=17;
   public static final int FIELD_18=18;
   public static final int FIELD_19=19;
   public static final int FIELD_20=20;
   public static final int FIELD_21=21;
   public static final int FIELD_22=22;
   public static final int FIELD_23=23;
   public static final int FIELD_24=24;
   public static final int FIELD_25=25;
   public static final int FIELD_26=26;
   public static final int FIELD_27=27;
   public static final int FIELD_28=28;
   public static final int FIELD_29=29;
   public static final int FIELD_30=30;
   public static final int FIELD_31=31;
   public static final int FIELD_32=32;
   public static final int FIELD_33=33;
   public static final int FIELD_34=34;
   public static final int FIELD_35=35;
   public static final int FIELD_36=36;
   public static final int FIELD_37=37;
   public static final int FIELD_38=38;
   public static final int FIELD_39=39;
   public static final int FIELD_40=40;
   public static final int FIELD_41=41;
   public static final int FIELD_42=42;
   public static final int FIELD_43=43;
   public static final int FIELD_44=44;
   public static final int FIELD_45=45;
   public static final int FIELD_46=46;
   public static final int FIELD_47=47;
   public static final int FIELD_48=48;
   public static final int FIELD_49=49;
   public static final int FIELD_50=50;
   public static final int FIELD_50_ALT=50;
   public static final int FIELD_51=51;
   public static final int FIELD_51_ALT=51;
   public static final int FIELD_52=52;
   public static final int FIELD_52_ALT=52;
   public static final int FIELD_53=53;
   public static final int FIELD_53_ALT=53;
   public static final int FIELD_54=54;
   public static final int FIELD_54_ALT=54;
   public static final int FIELD_55=55;
   public static final int FIELD_56=56;
   public static final int FIELD_57=57;
   public static final int FIELD_58=58;
   public static final int FIELD_59=59;
   public static final int FIELD_60=60;
   public static final int FIELD_60_ALT=60;
   public static final int FIELD_63=63;
   public static final int FIELD_64=64;
   public static final int FIELD_65=65;
   public static final int FIELD_66=66;
   public static final int FIELD_67=67;
   public static final int FIELD_70=70;
   public static final int FIELD_71=71;
   public static final int FIELD_72=72;
   public static final int FIELD_73=73;
   public static final int FIELD_74=74;
   public static final int FIELD_75=75;
   public static final int FIELD_76=76;
   public static final int FIELD_77=77;
   public static final int FIELD_78=78;
   public static final int FIELD_79=79;
   public static final int FIELD_80=80;
   public static final int FIELD_87=87;
   public static final int FIELD_88=88;
   public static final int FIELD_89=89;
   public static final int FIELD_90=90;
   public static final int FIELD_90_ALT=90;
   /**
    * Declared after FIELD_90_ALT, out of numeric order, but like every ALT name it holds its plain
    * twin's value, here 70.
    */
   public static final int FIELD_70_ALT=70;
   public static final int FIELD_91=91;
   public static final int FIELD_92=92;
   public static final int FIELD_93=93;
   public static final int FIELD_94=94;
   public static final int FIELD_96=96;
   public static final int FIELD_97=97;
   public static final int FIELD_98=98;
   public static final int FIELD_99=99;
   public static final int FIELD_100=100;
   public static final int FIELD_101=101;
   public static final int FIELD_102=102;
   
   /**
    * Command values mostly rise, but 254 comes before 222 to 224; source order has no effect on
    * the values.
    */
   public static final int COMMAND_131=131;
   public static final int COMMAND_132=132;
   public static final int COMMAND_133=133;
   public static final int COMMAND_134=134;
   public static final int COMMAND_135=135;
   public static final int COMMAND_136=136;
   public static final int COMMAND_137=137;
   public static final int COMMAND_138=138;
   public static final int COMMAND_143=143;
   public static final int COMMAND_144=144;
   public static final int COMMAND_145=145;
   public static final int COMMAND_146=146;
   public static final int COMMAND_147=147;
   public static final int COMMAND_148=148;
   public static final int COMMAND_197=197;
   public static final int COMMAND_216=216;
   public static final int COMMAND_254=254;
   public static final int COMMAND_222=222;
   public static final int COMMAND_223=223;
   public static final int COMMAND_224=224;
   
   /**
    * Option numbers skip 7, so a loop from OPTION_1 to OPTION_14 meets one value with no name.
    */
   public static final int OPTION_1=1;
   public static final int OPTION_2=2;
   public static final int OPTION_3=3;
   public static final int OPTION_4=4;
   public static final int OPTION_5=5;
   public static final int OPTION_6=6;
   public static final int OPTION_8=8;
   public static final int OPTION_9=9;
   public static final int OPTION_10=10;
   public static final int OPTION_11=11;
   public static final int OPTION_12=12;
   public static final int OPTION_13=13;
   public static final int OPTION_14=14;

   /**
    * Sole constant of its group; it shares the value 1 with SERVICE_1, RESULT_1, STATE_1, FIELD_1
    * and OPTION_1, so a bare 1 cannot tell which group it came from.
    */
   public static final int MODE_1=1;

   /**
    * Two service values declared after the other groups, with 8198 before 8197; they continue the
    * SERVICE_8195 and SERVICE_8196 run.
    */
   public static final int SERVICE_8198=8198;
   public static final int SERVICE_8197=8197;
}
