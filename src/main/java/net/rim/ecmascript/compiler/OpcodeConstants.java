/*
 * Numbers each bytecode instruction the node classes pass to addCode, one byte apiece, so node
 * code can name opcodes symbolically. The values run consecutively from 0 to 144, and OP_last
 * holds the count, 145.
 */
package net.rim.ecmascript.compiler;

public interface OpcodeConstants
{
	byte OP_add = 0;
	byte OP_bitand = 1;
	byte OP_bitnot = 2;
	byte OP_bitor = 3;
	byte OP_bitxor = 4;
	byte OP_call_eval = 5;
	byte OP_call = 6;
	byte OP_call_wide = 7;
	byte OP_call_constructor = 8;
	byte OP_call_constructor_wide = 9;
	byte OP_unused = 10;
	byte OP_cmpeq = 11;
	byte OP_cmpge = 12;
	byte OP_cmpgt = 13;
	byte OP_cmple = 14;
	byte OP_cmplt = 15;
	byte OP_cmpne = 16;
	byte OP_cmpstricteq = 17;
	byte OP_cmpstrictne = 18;
	byte OP_dec = 19;
	/**
	 * The four delete opcodes match the operand kinds NodeDelete tells apart: arguments, name,
	 * field and element.
	 */
	byte OP_deletearguments = 20;
	byte OP_deletename = 21;
	byte OP_deletefield = 22;
	byte OP_deleteelement = 23;
	byte OP_div = 24;
	byte OP_dup = 25;
	byte OP_dup_x1 = 26;
	byte OP_dup_x2 = 27;
	byte OP_dup2 = 28;
	byte OP_forinstart = 29;
	byte OP_forintest = 30;
	byte OP_forinnext = 31;
	byte OP_createarguments = 32;
	byte OP_getelement = 33;
	byte OP_getfield = 34;
	byte OP_getfield_wide = 35;
	byte OP_getname = 36;
	byte OP_getlocal = 37;
	byte OP_getlocal_wide = 38;
	byte OP_getglobal = 39;
	byte OP_getglobal_wide = 40;
	byte OP_getname_this = 41;
	byte OP_getlocal_this = 42;
	byte OP_getlocal_this_wide = 43;
	byte OP_getglobal_this = 44;
	byte OP_getglobal_this_wide = 45;
	byte OP_gettemp = 46;
	byte OP_gettemp_wide = 47;
	/**
	 * Each conditional jump has a _wide form with the even number just before its short form (48
	 * then 49). This is the reverse of the getfield then getfield_wide order.
	 */
	byte OP_iffalse_wide = 48;
	byte OP_iffalse = 49;
	byte OP_iftrue_wide = 50;
	byte OP_iftrue = 51;
	byte OP_ifeq_wide = 52;
	byte OP_ifeq = 53;
	byte OP_ifge_wide = 54;
	byte OP_ifge = 55;
	byte OP_ifge_r_wide = 56;
	byte OP_ifge_r = 57;
	byte OP_ifgt_wide = 58;
	byte OP_ifgt = 59;
	byte OP_ifgt_r_wide = 60;
	byte OP_ifgt_r = 61;
	byte OP_ifle_wide = 62;
	byte OP_ifle = 63;
	byte OP_ifle_r_wide = 64;
	byte OP_ifle_r = 65;
	byte OP_iflt_wide = 66;
	byte OP_iflt = 67;
	byte OP_iflt_r_wide = 68;
	byte OP_iflt_r = 69;
	byte OP_ifne_wide = 70;
	byte OP_ifne = 71;
	byte OP_ifstricteq_wide = 72;
	byte OP_ifstricteq = 73;
	byte OP_ifstrictne_wide = 74;
	byte OP_ifstrictne = 75;
	byte OP_in = 76;
	byte OP_inc = 77;
	/**
	 * incname takes one operand that packs the step into its top byte and the name index into the
	 * low 24 bits, as NodePrefix and NodePostfix build it.
	 */
	byte OP_incname = 78;
	byte OP_inclocal = 79;
	byte OP_inclocal_wide = 80;
	byte OP_incglobal = 81;
	byte OP_incglobal_wide = 82;
	byte OP_instanceof = 83;
	byte OP_jmp_wide = 84;
	byte OP_jmp = 85;
	byte OP_jsr = 86;
	byte OP_lsh = 87;
	byte OP_mod = 88;
	byte OP_mul = 89;
	byte OP_neg = 90;
	byte OP_newfunction = 91;
	byte OP_pop = 92;
	byte OP_poptry = 93;
	byte OP_popwith = 94;
	byte OP_pushfalse = 95;
	byte OP_pushdouble = 96;
	byte OP_pushint = 97;
	byte OP_pushint_immed = 98;
	byte OP_pushbyte = 99;
	byte OP_pushzero = 100;
	byte OP_pushone = 101;
	byte OP_pushnull = 102;
	byte OP_pushglobal = 103;
	byte OP_pushstring = 104;
	byte OP_pushstring_wide = 105;
	byte OP_pushthis = 106;
	byte OP_pushnew = 107;
	byte OP_pushnewarray = 108;
	byte OP_pushtrue = 109;
	byte OP_pushtry = 110;
	byte OP_pushundef = 111;
	byte OP_pushwith = 112;
	byte OP_putelement = 113;
	byte OP_putfield = 114;
	byte OP_putfield_wide = 115;
	byte OP_constname = 116;
	byte OP_putname = 117;
	byte OP_putlocal = 118;
	byte OP_putlocal_wide = 119;
	byte OP_putglobal = 120;
	byte OP_putglobal_wide = 121;
	byte OP_puttemp = 122;
	byte OP_puttemp_wide = 123;
	byte OP_ret = 124;
	byte OP_return = 125;
	byte OP_returnundef = 126;
	byte OP_rsh = 127;
	/**
	 * From 128 on, the values exceed a signed byte, so the cast stores them as negatives: 128
	 * becomes -128 and 144 becomes -112. Reading them back as unsigned numbers needs a mask such
	 * as & 0xFF.
	 */
	byte OP_savetemp = ( byte )128;
	byte OP_setproto = ( byte )129;
	byte OP_sub = ( byte )130;
	byte OP_swap = ( byte )131;
	byte OP_testeq = ( byte )132;
	byte OP_testne = ( byte )133;
	byte OP_tonumber = ( byte )134;
	byte OP_throw = ( byte )135;
	byte OP_typeofname = ( byte )136;
	byte OP_typeof = ( byte )137;
	byte OP_ursh = ( byte )138;
	byte OP_linenum = ( byte )139;
	byte OP_getmethod = ( byte )140;
	byte OP_getmethod_wide = ( byte )141;
	byte OP_getelement_method = ( byte )142;
	byte OP_call_java_constructor = ( byte )143;
	byte OP_call_java_constructor_wide = ( byte )144;
	/**
	 * OP_last is an int rather than a byte, so 145 stays 145 instead of wrapping to -111.
	 */
	int OP_last = 145;
}
