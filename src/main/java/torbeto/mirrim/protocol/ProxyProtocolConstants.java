/*
 * Groups integer protocol codes with one string tag, IPPP.
 */
package torbeto.mirrim.protocol;

public interface ProxyProtocolConstants{
	/**
	 * Several names share a value: A and C are 32, E and P are 4, F and T are 80, N and Q are 48,
	 * O and R are 64, so a value alone cannot tell these apart. All values lie in 0 to 255 except
	 * NONE.
	 */
	public static final int PROTO_FLAG_A = 32; 
	public static final int PROTO_FLAG_B = 16; 
	public static final int PROTO_FLAG_C = 32; 
	public static final int PROTO_FLAG_D = 33; 
	public static final int PROTO_FLAG_E = 4; 
	public static final int PROTO_FLAG_F = 80; 
	public static final String PROTO_TAG_IPPP = "IPPP"; 
	public static final int PROTO_FLAG_G = 3; 
	public static final int PROTO_FLAG_H = 10; 
	public static final int PROTO_FLAG_I = 11; 
	public static final int PROTO_FLAG_J = 252; 
	public static final int PROTO_FLAG_K = 253; 
	public static final int PROTO_FLAG_L = 0; 
	public static final int PROTO_FLAG_M = 255; 
	public static final int PROTO_FLAG_N = 48; 
	public static final int PROTO_FLAG_O = 64;  
	public static final int PROTO_FLAG_P = 4;   
	public static final int PROTO_FLAG_Q = 48; 
	public static final int PROTO_FLAG_R = 64; 
	public static final int PROTO_FLAG_S = 65; 
	public static final int PROTO_FLAG_T = 80; 
	public static final int PROTO_FLAG_U = 96; 
	public static final int PROTO_FLAG_V = 112; 
	/**
	 * At -1, NONE lies outside the 0 to 255 range of the other codes, so it never equals one of
	 * them.
	 */
	public static final int PROTO_FLAG_NONE = -1;
}
