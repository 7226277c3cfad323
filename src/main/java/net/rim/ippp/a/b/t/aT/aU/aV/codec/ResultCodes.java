/*
 * Declares integer result codes as interface fields, which Java makes public, static and final, so
 * classes can name them directly or implement the interface to use them unqualified. The codes
 * come in groups: 0, 100–104, 110–112, 120–123, 300–303 and 312–317.
 */
package net.rim.ippp.a.b.t.aT.aU.aV.codec;

public interface ResultCodes
{
    public int CODE_0 = 0;

    public int CODE_100 = 100;
    public int CODE_101 = 101;
    public int CODE_102 = 102;
    public int CODE_103 = 103;
    public int CODE_104 = 104;

    public int CODE_110 = 110;
    public int CODE_111 = 111;
    public int CODE_112 = 112;

    public int CODE_120 = 120;
    public int CODE_121 = 121;
    public int CODE_122 = 122;
    public int CODE_123 = 123;

    public int CODE_300 = 300;
    public int CODE_301 = 301;
    public int CODE_302 = 302;
    public int CODE_303 = 303;

    public int CODE_312 = 312;
    public int CODE_313 = 313;
    public int CODE_314 = 314;
    public int CODE_315 = 315;
    public int CODE_316 = 316;
    public int CODE_317 = 317;
}
