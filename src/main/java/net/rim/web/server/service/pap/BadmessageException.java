/*
 * Immutable holder, thrown by the PAP handlers, of a version, code, description, offending message
 * fragment and a boolean flag. The 2.0 handler always passes version 2.0, code 2000, no
 * description, the raw text and true.
 */
package net.rim.web.server.service.pap;

/**
 * Thrown when a PAP message cannot be accepted; carries the values needed to build a badmessage response.
 */
public class BadmessageException extends Exception
{
  private String _version;
  private String _code;
  private String _desc;
  private String _fragment;
  private boolean _hasProcInst;
  
  public BadmessageException(String version, String code, String desc, String fragment, boolean hasProcInst)
  {
    _version     = version;
    _code        = code;
    _desc        = desc;
    _fragment    = fragment;
    _hasProcInst = hasProcInst;
  }

  public String getVersion()
  {
    return _version;
  }
  
  public String getCode()
  {
    return _code;
  }
  
  public String getDesc()
  {
    return _desc;
  }
  
  public String getFragment()
  {
    return _fragment;
  }
  
  public boolean getHasProcInst()
  {
    return _hasProcInst;
  }
}
