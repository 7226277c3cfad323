/*
 * Keeps one PipeEndpointHandler for each entry of a pipe table, under the same key, so every
 * lower-layer pipe gets its packet and status reader threads on a shared dispatcher. start()
 * launches them all in the Hashtable's enumeration order, which is unspecified. It should be
 * called once, since each thread can start only once.
 */
package net.rim.protocol.gme.implementation;

import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.protocol.gme.implementation.message.MessageDispatcher;
import net.rim.protocol.gme.implementation.message.ProtocolConstants2;
import net.rim.service.ServicePipes;

public class PipeHandlerSet implements ProtocolConstants2
{
  protected Hashtable pipeHandlers;
  
  public void start()
  {
    Enumeration pipeHandlerEnumeration = pipeHandlers.elements();
    while (pipeHandlerEnumeration.hasMoreElements())
    {
      ((PipeEndpointHandler) pipeHandlerEnumeration.nextElement()).start();
    }
    
  }
  
  public PipeHandlerSet(ThreadGroup threadGroup, MessageDispatcher dispatcher,
                               Hashtable pipeLevelSet)
  {
    pipeHandlers = new Hashtable();
    Enumeration keys = pipeLevelSet.keys();
    Object key;
    ServicePipes thesePipes;
    while (keys.hasMoreElements())
    {
      key = keys.nextElement();
      thesePipes = (ServicePipes) pipeLevelSet.get(key);
      PipeEndpointHandler handler =
           new PipeEndpointHandler(threadGroup, dispatcher, thesePipes);
      pipeHandlers.put(key, handler);

    }
  }
}
