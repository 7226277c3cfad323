/*
 * Forty-three short property identifiers numbered 0 to 42, each equal to its suffix, with no
 * meaning stated here.
 */
package net.rim.protocol.http.content.transcoder.css;

public interface CssPropertyIds {
  /**
   * Numbering has no gaps, so every id is a valid index into a 43-slot array and fits well within
   * a short.
   */
  short PROP_0 = 0;
  short PROP_1 = 1;
  short PROP_2 = 2;
  short PROP_3 = 3;
  short PROP_4 = 4;
  short PROP_5 = 5;
  short PROP_6 = 6;
  short PROP_7 = 7;
  short PROP_8 = 8;
  short PROP_9 = 9;
  short PROP_10 = 10;
  short PROP_11 = 11;
  short PROP_12 = 12;
  short PROP_13 = 13;
  short PROP_14 = 14;
  short PROP_15 = 15;
  short PROP_16 = 16;
  short PROP_17 = 17;
  short PROP_18 = 18;
  short PROP_19 = 19;
  short PROP_20 = 20;
  short PROP_21 = 21;
  short PROP_22 = 22;
  short PROP_23 = 23;
  short PROP_24 = 24;
  short PROP_25 = 25;
  short PROP_26 = 26;
  short PROP_27 = 27;
  short PROP_28 = 28;
  short PROP_29 = 29;
  short PROP_30 = 30;
  short PROP_31 = 31;
  short PROP_32 = 32;
  short PROP_33 = 33;
  short PROP_34 = 34;
  short PROP_35 = 35;
  short PROP_36 = 36;
  short PROP_37 = 37;
  short PROP_38 = 38;
  short PROP_39 = 39;
  short PROP_40 = 40;
  short PROP_41 = 41;
  short PROP_42 = 42;
}
