/*
 * Factory shared by the input and output filter streams: it maps a lookup key to a stream class,
 * instantiates that class, and connects the instance to one end of the pipe between the calling
 * service and its peer. The class table is built on the first lookup and reused by later lookups.
 */
package net.rim.service;

import java.util.Hashtable;

import net.rim.service.logging.ResourceMessages;

public abstract class ServiceToServiceFilterStream
{
  /**
   * Keys are the strings built in findStreamClass; values are Class objects.
   */
  private static Hashtable classTable;

  /**
   * Any failure, such as no registered class, no pipe to the peer or a failed instantiation, is
   * printed and turned into a null return, so callers must handle null.
   */
  protected static ServiceToServiceFilterStream createStream(Service service, Object peerServiceId, boolean input, int streamNumber)
  {
    try
    {
      Object instance = null;
      Class streamClass = findStreamClass(service, peerServiceId, input, streamNumber);
      if (streamClass != null)
      {
        instance = streamClass.newInstance();
        if ((instance instanceof ServiceToServiceFilterInputStream))
        {
          Object pipeEnd = null;
          // The pipe end comes from the lower or higher side depending on where the peer sits
          // relative to this service; the input instance gets that end's piped input stream.
          if (service.isServiceLower(peerServiceId))
            pipeEnd = service.getPipeEndOfLowerService(peerServiceId);
          else
            pipeEnd = service.getPipeEndOfHigherService(peerServiceId);
          if (pipeEnd != null)
          {
            ((ServiceToServiceFilterInputStream)instance).setServiceToServicePipedInputStream(((PipeEnd)pipeEnd).getServiceToServicePipedInputStream());
          }
          else
            throw new Throwable(ResourceMessages.getMessage("PIPE_BETWEEN_SERVICE_1") + " " + service.getServiceID() + " " + ResourceMessages.getMessage("PIPE_BETWEEN_SERVICE_2") + " " + peerServiceId + " " + ResourceMessages.getMessage("DOES_NOT_EXIST"));
        }
        else
        {
          if ((instance instanceof ServiceToServiceFilterOutputStream))
          {
            Object pipeEnd = null;
            if (service.isServiceLower(peerServiceId))
              pipeEnd = service.getPipeEndOfLowerService(peerServiceId);
            else
              pipeEnd = service.getPipeEndOfHigherService(peerServiceId);
            // Same side selection as the input branch, but the output instance gets the piped
            // output stream.
            if (pipeEnd != null)
              ((ServiceToServiceFilterOutputStream)instance).setServiceToServicePipedOutputStream(((PipeEnd)pipeEnd).getServiceToServicePipedOutputStream());
            else
              throw new Throwable(ResourceMessages.getMessage("PIPE_BETWEEN_SERVICE_1") + " " + service.getServiceID() + " " + ResourceMessages.getMessage("PIPE_BETWEEN_SERVICE_2") + " " + peerServiceId + " " + ResourceMessages.getMessage("DOES_NOT_EXIST"));
          }
          else
          {
            throw new Throwable(ResourceMessages.getMessage("INSTANCE_FILTER_STREAM"));
          }
        }
      }
      else
      {
        throw new Throwable(" " + ResourceMessages.getMessage("FILTERSERVICE_NOT_DEFINED"));
      }
      Object pipeEnd = null;
      Object filterStream = null;
      return (ServiceToServiceFilterStream)instance;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return null;
  }

  private static Class findStreamClass(Service service, Object peerServiceId, boolean input, int streamNumber)
  {
    if (classTable == null)
      try
      {
        classTable = newClassTable();
      }
      catch (Throwable e)
      {
        ResourceMessages.logThrowable(e);
      }
    // key: own service id + peer service id + direction + stream number
    StringBuffer key = new StringBuffer();
    // For service "A", peer "B", input direction and stream 1 the key is "ABIN1"; the same pair as
    // output gives "ABOUT1".
    key.append(service.getServiceID()).append((String)peerServiceId).append(input ? "IN" : "OUT").append(streamNumber);
    return (Class)classTable.get(key.toString());
  }

  protected static synchronized Hashtable newClassTable()
  {
    return new ProtocolMessageRegistry();
  }
}
