/*
 * Carries a numeric compiler code and a detail text as an IOException; CodFactory.wrapError wraps
 * one in a CodFile holding no data.
 */
package net.rim.ippp.jad;

import java.io.IOException;

/**
 * A COD file compiler exception.
 */
public class CodeException extends IOException 
{
    
    private int code;
    private String detail;
    
    public CodeException( int code, String detail )
    {
        this.code = code;
        this.detail = detail;
    }
    
    public int getCode()
    {
        return code;
    }
    
    public String getDetail()
    {
    	return detail;
    }

}
