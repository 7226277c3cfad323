/*
 * Adapts a BindingListener to a ResultMapper, so the notification binder can deliver decoded
 * messages and errors straight to the session's listener. Every callback is forwarded unchanged.
 */
package net.rim.protocol.im.service.a.b.transport;

import net.rim.protocol.im.service.binding.BindingListener;
import net.rim.protocol.im.service.msp30.connection.ResultMapper;

class MessageAdapter implements ResultMapper
{
  final BindingListener listener;
  final HttpTransport owner;
  
  MessageAdapter(HttpTransport client, BindingListener listener)
  {
    this.owner = client;
    this.listener = listener;
  }

  @Override
  public Object map(Object transfer)
  {
    // Returns null after delivery, so the mapping yields no reply value.
    listener.messageReceived(transfer);
    return null;
  }

  @Override
  public void exceptionCaught(Throwable t)
  {    
    listener.exceptionCaught(t);
  }

  @Override
  public void onFailure(Throwable t)
  {  
    listener.onFailure(t);
  }

  @Override
  public void onResult(Object request, Throwable t)
  {
    listener.onResult(request, t);
  }
}
