/*
 * Int codes in MODE and PART groups, plus the MODE_BITS mask and one PART flag.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

public interface ModeConstants {  

    final static int MODE_BITS = 0x0c; //bits 2 and 3 are set
    /**
     * MODE values run from 0 to 11, so MODE_BITS keeps only their upper two bits: MODE_6 &
     * MODE_BITS is 0x04, and MODE_11 & MODE_BITS is 0x08.
     */
    final static int MODE_0 = 0x00;
    final static int MODE_1 = 0x01;
    final static int MODE_2 = 0x02;
    final static int MODE_3 = 0x03;
    final static int MODE_4 = 0x04;
    final static int MODE_5 = 0x05;
    final static int MODE_6 = 0x06;
    final static int MODE_7 = 0x07;
    final static int MODE_8 = 0x08;
    final static int MODE_9 = 0x09;
    final static int MODE_10 = 0x0a;
    final static int MODE_11 = 0x0b;

    /**
     * Declaration order does not follow the values here: PART_4 is declared after PART_7.
     */
    final static int PART_0 = 0x00;
    final static int PART_1 = 0x01;
    final static int PART_2 = 0x02;
    final static int PART_3 = 0x03;
    final static int PART_5 = 0x05;
    final static int PART_7 = 0x07;
    final static int PART_4 = 0x04;
    final static int PART_106 = 0x6a;

    final static int PART_FLAG_1 = 0x01;
}
