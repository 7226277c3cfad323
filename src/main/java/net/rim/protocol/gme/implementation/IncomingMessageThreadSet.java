/*
 * Builds one reader thread for each entry of a pipe table. Each thread reads the
 * service-to-service input stream of that entry's ServicePipes and hands what it reads to one
 * shared MessageDispatcher. The constructor only creates the threads and start() launches them. A
 * Java thread can be started only once, so start() must be called only once.
 */
package net.rim.protocol.gme.implementation;

import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.protocol.gme.implementation.message.MessageDispatcher;
import net.rim.protocol.gme.implementation.message.ProtocolConstants2;
import net.rim.service.ServicePipes;

public class IncomingMessageThreadSet implements ProtocolConstants2
{
  protected Hashtable inputThreads;

  public void start()
  {
    Enumeration inputThreadEnumeration = inputThreads.elements();
    while (inputThreadEnumeration.hasMoreElements())
    {
      ((Thread) inputThreadEnumeration.nextElement()).start();
    }

  }

  public IncomingMessageThreadSet(ThreadGroup threadGroup,
      MessageDispatcher dispatcher, Hashtable pipeLevelSet)
  {
    inputThreads = new Hashtable();
    Enumeration keys = pipeLevelSet.keys();
    Object key;
    ServicePipes thesePipes;
    while (keys.hasMoreElements())
    {
      key = keys.nextElement();
      thesePipes = (ServicePipes) pipeLevelSet.get(key);
      IncomingMessagesFromHigherLayer handler =
          new IncomingMessagesFromHigherLayer(threadGroup, dispatcher,
              thesePipes.getServicetoServiceFilterInputStream());
      // Each reader is stored under the same key as the pipes it reads.
      inputThreads.put(key, handler);
    }
  }
}
