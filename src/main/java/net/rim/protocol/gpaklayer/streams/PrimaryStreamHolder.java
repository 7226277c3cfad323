/*
 * Holds the primary pair of service-to-service output streams, one downstream and one upstream,
 * set and read through plain accessors; each stays null until its setter runs.
 */
package net.rim.protocol.gpaklayer.streams;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class PrimaryStreamHolder extends StreamBase
{
  private ServiceToServiceFilterOutputStream _downstream;
  private ServiceToServiceFilterOutputStream _upstream;

  public ServiceToServiceFilterOutputStream getDownstream()
  { 
    return _downstream;
  }
  public ServiceToServiceFilterOutputStream getUpstream()
  { 
    return _upstream;
  }
  public void setDownstream(ServiceToServiceFilterOutputStream primaryDownstream)
  { 
    _downstream = primaryDownstream;
  }
  public void setUpstream(ServiceToServiceFilterOutputStream primaryUpstream)
  { 
    _upstream = primaryUpstream;
  }
}
