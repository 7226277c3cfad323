/*
 * Presence status values numbered 0 through 5, with Offline first and INVISIBLE last, and each
 * constant holding a distinct integer.
 */
package net.rim.device.apps.internal.qm.proxy;

public interface ProxyStatusConstants 
{
	//	Status Constants
	public static final int 	Offline 		= 0;		
	public static final int 	Active 			= 1;
	public static final int 	Away 			= 2;
	public static final int 	DND 			= 3;
	public static final int 	IDLE 			= 4;
	public static final int 	INVISIBLE 		= 5;
	
}
