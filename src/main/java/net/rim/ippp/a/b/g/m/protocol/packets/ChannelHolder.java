/*
 * Contract for objects that carry a channel name and a protocol element, each readable and
 * replaceable through a getter and a setter.
 */
package net.rim.ippp.a.b.g.m.protocol.packets;

import net.rim.ippp.transport2.ProtocolElement;

public abstract interface ChannelHolder {
  public abstract String getChannel();

  public abstract ProtocolElement getProtocol();

  public abstract void setChannel(String c);

  public abstract void setProtocol(ProtocolElement p);
}
