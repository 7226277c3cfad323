/*
 * Fourteen short value-type codes numbered 0 to 13 without gaps, each equal to its suffix;
 * meanings are not given here.
 */
package net.rim.protocol.http.content.transcoder.css;

public interface CssValueTypes {
    short TYPE_0 = 0;
    short TYPE_1 = 1;
    short TYPE_2 = 2;
    short TYPE_3 = 3;
    short TYPE_4 = 4;
    short TYPE_5 = 5;
    short TYPE_6 = 6;
    short TYPE_7 = 7;
    short TYPE_8 = 8;
    short TYPE_9 = 9;
    short TYPE_10 = 10;
    short TYPE_11 = 11;
    short TYPE_12 = 12;
    short TYPE_13 = 13;
}
