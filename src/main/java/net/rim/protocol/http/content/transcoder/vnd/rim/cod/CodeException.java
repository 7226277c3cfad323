/*
 * IOException that carries an int code and a detail string; no message is passed to the
 * superclass.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.IOException;

public class CodeException extends IOException
{
    private int code;
    private String detail;
    
    public CodeException(int c, String d)
    {
        code = c;
        detail = d;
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
