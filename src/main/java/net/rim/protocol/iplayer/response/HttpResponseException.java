/*
 * An IOException whose HTTP response code and error text are set after construction; until the
 * setters run, they are 0 and null.
 */
package net.rim.protocol.iplayer.response;

import java.io.IOException;

public class HttpResponseException extends IOException
{
    private String _errorText;
    private int _responseCode;

    public String getErrorText() {
        return _errorText;
    }
    public void setErrorText(String _errorText) {
        this._errorText = _errorText;
    }
    public int getResponseCode() {
        return _responseCode;
    }
    public void setResponseCode(int _responseCode) {
        this._responseCode = _responseCode;
    }
    
}
