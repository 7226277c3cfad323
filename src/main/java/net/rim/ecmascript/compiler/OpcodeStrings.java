package net.rim.ecmascript.compiler;

/**
 * Mapping of opcodes to strings.
 */
public class OpcodeStrings {
    /**
     * Possible opcodes
     */
    private static final String[] _table = {
        "add"         // 8'h00          //
        ,"bitand"     // 8'h01          //
        ,"bitnot"     // 8'h02          //
        ,"bitor"      // 8'h03          //
        ,"bitxor"     // 8'h04          //
        ,"call_eval"  // 8'h05         //
        ,"call"       // 8'h06          //
        ,"call_wide"  // 8'h07         //
        ,"call_constructor"      // 8'h08         //
        ,"call_constructor_wide" // 8'h09         //
        ,"unused"     // 8'h0a          //
        ,"cmpeq"      // 8'h0b          //
        ,"cmpge"      // 8'h0c          //
        ,"cmpgt"      // 8'h0d          //
        ,"cmple"      // 8'h0e          //
        ,"cmplt"      // 8'h0f          //
        ,"cmpne"      // 8'h10          //
        ,"cmpstricteq" // 8'h11         //
        ,"cmpstrictne" // 8'h12         //
        ,"dec"        // 8'h13          //
        ,"deletearguments" // 8'h14         //
        ,"deletename" // 8'h15          //
        ,"deletefield" // 8'h16         //
        ,"deleteelement" // 8'h17        //
        ,"div"        // 8'h18          //
        ,"dup"        // 8'h19          //
        ,"dup_x1"     // 8'h1a          //
        ,"dup_x2"     // 8'h1b          //
        ,"dup2"       // 8'h1c          //
        ,"forinstart" // 8'h1d          //
        ,"forintest"  // 8'h1e          //
        ,"forinnext"  // 8'h1f          //
        ,"createarguments" // 8'h20         //
        ,"getelement" // 8'h21          //
        ,"getfield"   // 8'h22          //
        ,"getfield_wide" // 8'h23       //
        ,"getname"    // 8'h24          //
        ,"getlocal"   // 8'h25          //
        ,"getlocal_wide" // 8'h26        //
        ,"getglobal"  // 8'h27          //
        ,"getglobal_wide" // 8'h28          //
        ,"getname_this"   // 8'h29          //
        ,"getlocal_this"   // 8'h2a          //
        ,"getlocal_this_wide"  // 8'h2b          //
        ,"getglobal_this"  // 8'h2c          //
        ,"getglobal_this_wide" // 8'h2d          //
        ,"gettemp"      // 8'h2e          //
        ,"gettemp_wide" // 8'h2f          //
        
        ,"iffalse_wide"  // 8'h30 //
        ,"iffalse"  // 8'h31 //
        ,"iftrue_wide"  // 8'h32 //
        ,"iftrue"  // 8'h33 //
        ,"ifeq_wide"  // 8'h34 //
        ,"ifeq"  // 8'h35 //
        ,"ifge_wide"  // 8'h36 //
        ,"ifge"  // 8'h37 //
        ,"ifge_r_wide"  // 8'h38 //
        ,"ifge_r"  // 8'h39 //
        ,"ifgt_wide"  // 8'h3a //
        ,"ifgt"  // 8'h3b //
        ,"ifgt_r_wide"  // 8'h3c //
        ,"ifgt_r"  // 8'h3d //
        ,"ifle_wide"  // 8'h3e //
        ,"ifle"  // 8'h3f //
        ,"ifle_r_wide"  // 8'h40 //
        ,"ifle_r"  // 8'h41 //
        ,"iflt_wide"  // 8'h42 //
        ,"iflt"  // 8'h43 //
        ,"iflt_r_wide"  // 8'h44 //
        ,"iflt_r"  // 8'h45 //
        ,"ifne_wide"  // 8'h46 //
        ,"ifne"  // 8'h47//
        ,"ifstricteq_wide"  // 8'h48 //
        ,"ifstricteq"  // 8'h49 //
        ,"ifstrictne_wide"  // 8'h4a //
        ,"ifstrictne"  // 8'h4b //
        ,"in" // 8'h4c //
        ,"inc" // 8'h4d //
        ,"incname" // 8'h4e //
        ,"inclocal" // 8'h4f //
        ,"inclocal_wide" // 8'h50 //
        ,"incglobal" // 8'h51 //
        ,"incglobal_wide" // 8'h52 //
        ,"instanceof" // 8'h53 //
        ,"jmp_wide" // 8'h54 //
        ,"jmp" // 8'h55 //
        ,"jsr" // 8'h56 //
        ,"lsh" // 8'h57 //
        ,"mod" // 8'h58 //
        ,"mul" // 8'h59 //
        ,"neg" // 8'h5a //
        ,"newfunction" // 8'h5b //
        ,"pop" // 8'h5c //
        ,"poptry" // 8'h5d //
        ,"popwith" // 8'h5e //
        
        ,"pushfalse" // 8'h5f //
        ,"pushdouble" // 8'h60 //
        ,"pushint" // 8'h61 //
        ,"pushint_immed" // 8'h62 //
        ,"pushbyte" // 8'h63 //
        ,"pushzero" // 8'h64 //
        ,"pushone" // 8'h65 //
        ,"pushnull" // 8'h66 //
        ,"pushglobal" // 8'h67 //
        ,"pushstring" // 8'h68 //
        ,"pushstring_wide" // 8'h69 //
        ,"pushthis" // 8'h6a //
        ,"pushnew" // 8'h6b //
        ,"pushnewarray" // 8'h6c //
        ,"pushtrue" // 8'h6d //
        ,"pushtry" // 8'h6e //
        ,"pushundef" // 8'h6f //
        ,"pushwith" // 8'h70 //
        ,"putelement" // 8'h71 //
        ,"putfield" // 8'h72 //
        ,"putfield_wide" // 8'h73 //
        ,"constname" // 8'h74 //
        ,"putname" // 8'h75 //
        ,"putlocal" // 8'h76 //
        ,"putlocal_wide" // 8'h77 //
        ,"putglobal" // 8'h78 //
        ,"putglobal_wide" // 8'h79 //
        ,"puttemp" // 8'h7a //
        ,"puttemp_wide" // 8'h7b //
        ,"ret" // 8'h7c //
        ,"return" // 8'h7d //
        ,"returnundef" // 8'h7e //
        
        ,"rsh" // 8'h7f
        ,"savetemp" // 8'h80
        ,"setproto" // 8'h81
        ,"sub" // 8'h82
        ,"swap" // 8'h83
        ,"testeq" // 8'h84
        ,"testne" // 8'h85
        ,"tonumber" // 8'h86
        ,"throw" // 8'h87
        ,"typeofname" // 8'h88
        ,"typeof" // 8'h89
        ,"ursh" // 8'h8a
        ,"linenum" // 8'h8b
        
        ,"getmethod" // 8'h8c
        ,"getmethod_wide" // 8'h8d
        ,"getelement_method" // 8'h8e
        ,"call_java_constructor" // 8'h8f
        ,"call_java_constructor_wide" // 8'h90
        
        ,null // 8'h91
    };
    
    /**
     * Given an opcode, return its string representation
     * @param  op The opcode
     * @return The opcode string 
     */
    public static String get(int op) { return _table[op & 0xff]; }
}
