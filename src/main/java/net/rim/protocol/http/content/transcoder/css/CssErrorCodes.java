/*
 * Thirteen error codes numbered 0 to 12, each equal to its suffix; nothing here attaches a
 * meaning.
 */
package net.rim.protocol.http.content.transcoder.css;

public interface CssErrorCodes {
    short CODE_0 = 0;
    short CODE_1 = 1;
    short CODE_2 = 2;
    short CODE_3 = 3;
    short CODE_4 = 4;
    short CODE_5 = 5;
    short CODE_6 = 6;
    short CODE_7 = 7;
    short CODE_8 = 8;
    short CODE_9 = 9;
    short CODE_10 = 10;
    short CODE_11 = 11;
    short CODE_12 = 12;
}
