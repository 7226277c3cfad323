/*
 * Holds one id generator, created when the class loads, and hands that same instance to every
 * caller of getIdToken.
 */
package net.rim.protocol.im.service.tokens;

import net.rim.protocol.im.service.soap.BillingInfo;
import net.rim.protocol.im.service.soap.IdGeneratorBase;
import net.rim.protocol.im.service.soap.IdType;

public  class TokenHolder
{   
       
	private static final IdGeneratorBase idToken;

	static
	{
	   idToken = IdGeneratorBase.create(IdType.ID);
	}
	
	
	public static IdGeneratorBase getIdToken() 
    {
    	return idToken;
    }
	
	
	public static void configure(BillingInfo info)
	{
		
	}
}
