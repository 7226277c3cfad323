/*
 * Creates one GroupWiseDecoder for the given protocol version and returns that same instance on
 * every getDecoder call, so all users of this factory share its parsing state. getEncoder supplies
 * no encoder and returns null.
 */
package net.rim.protocol.im.service.groupwise;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class GroupWiseCodecFactory implements ProtocolCodecFactory
{
  GroupWiseDecoder decoder;
    
  public GroupWiseCodecFactory(int protocolVersion) {
    decoder = new GroupWiseDecoder(protocolVersion);
  }
  
  /* (non-Javadoc)
     * @see org.apache.mina.filter.codec.ProtocolCodecFactory#getEncoder()
     */
    public ProtocolEncoder getEncoder() {
        return null;
    }

    /* (non-Javadoc)
     * @see org.apache.mina.filter.codec.ProtocolCodecFactory#getDecoder()
     */
    public ProtocolDecoder getDecoder() {
        return decoder;
    }
}
