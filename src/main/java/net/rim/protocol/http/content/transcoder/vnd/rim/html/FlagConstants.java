/*
 * Shared int codes in STATE, KIND, OPTION and BIT groups, usable without qualification by any
 * class that implements the interface.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

public interface FlagConstants {
    /**
     * The STATE values are plain codes, not single bits: STATE_3 equals STATE_1 | STATE_2, so they
     * can only be compared whole, never tested by masking.
     */
    final static int STATE_16 = 0x10;
    final static int STATE_0 = 0x00;
    final static int STATE_255 = 0xff;
    final static int STATE_1 = 0x01;
    final static int STATE_2 = 0x02;
    final static int STATE_3 = 0x03;
    final static int STATE_4 = 0x04;
    final static int STATE_5 = 0x05;

    final static int KIND_1 = 0x01;
    final static int KIND_2 = 0x02;
    final static int KIND_3 = 0x03;
    final static int KIND_4 = 0x04;
    final static int KIND_5 = 0x05;
    final static int KIND_6 = 0x06;
    final static int KIND_7 = 0x07;

    final static int OPTION_1 = 0x01;
    final static int OPTION_2 = 0x02;

    // bit flags
    final static int BIT_1 = 0x01;
    final static int BIT_2 = 0x02;
    final static int BIT_4 = 0x04;

}
