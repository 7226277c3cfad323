package net.rim.service;

import java.util.Hashtable;

import net.rim.service.logging.ConstantTextReader;

/**
* Base class of the filter streams that connect a service with another
* service through a pipe.<P>
* The concrete stream class is looked up in a table keyed by service ID,
* the other service, the direction and a structure number.<P>
*/

public abstract class ServiceToServiceFilterStream
{
  /**
   * Filled on the first lookup and reused for every later one; while it stays null, each lookup
   * tries to build it again.
   */
  private static Hashtable filterClassTable = null;

  /**
   * Attempts to create and return an input or output filter stream 
   * instance for a service to service pipe between a service and another.
   *
   * @param service Service.
   * @param comparator Service for identifying the Pipe.
   * @param direccion Indicates if this is an OUT (false) or IN (true) end of the Service.
   * @param structure Number appended to the lookup key of the filter class.
   * @return ServiceToServiceFilterInputStream or ServiceToServiceFilterOutputStream instance with the 
   * endpoint already connected to service for the pipe, or <code>null</code> if it could not be created.
   *
   */

  protected static ServiceToServiceFilterStream createStream(Service service, Object comparator, boolean direccion, int structure)
  {
    try 
    {
      Class filterServiceClass = findFilterClass(service, comparator, direccion, structure);
      if (filterServiceClass != null) 
      {
        // The registered class needs a public no-argument constructor. A class that is neither an
        // input nor an output filter stream makes this method return null.
        Object o = filterServiceClass.newInstance();
        if (o instanceof ServiceToServiceFilterInputStream) 
        {
          PipeEnd comps = null;
          // Which pipe end is used depends on whether comparator is a lower service of this one;
          // the direccion flag only selects the lookup key.
          if (service.isServiceLower(comparator))
                            comps = service.getPipeEndOfLowerService(comparator);
          else comps = service.getPipeEndOfHigherService(comparator);
          
          if (comps != null) 
          {
            ((ServiceToServiceFilterInputStream)o).setServiceToServicePipedInputStream(comps.getServiceToServicePipedInputStream());
            return (ServiceToServiceFilterStream)o;
          } 
          else throw new Throwable(ConstantTextReader.getText("PIPE_BETWEEN_SERVICE_1") + " " + service.getServiceID() + " " + 
                                   ConstantTextReader.getText("PIPE_BETWEEN_SERVICE_2") + " " + comparator + " " + 
                                   ConstantTextReader.getText("DOES_NOT_EXIST"));
        } 
        else if (o instanceof ServiceToServiceFilterOutputStream) 
        {
          PipeEnd comps = null;
          if (service.isServiceLower(comparator))
                            comps = service.getPipeEndOfLowerService(comparator);
          else comps = service.getPipeEndOfHigherService(comparator);
          
          if (comps != null) 
          {
            ((ServiceToServiceFilterOutputStream)o).setServiceToServicePipedOutputStream(comps.getServiceToServicePipedOutputStream());
            return (ServiceToServiceFilterStream)o;
          } 
          else throw new Throwable(ConstantTextReader.getText("PIPE_BETWEEN_SERVICE_1") + " " + service.getServiceID() + " " + 
                                   ConstantTextReader.getText("PIPE_BETWEEN_SERVICE_2") + " " + comparator + " " + 
                                   ConstantTextReader.getText("DOES_NOT_EXIST"));
        } 
        else throw new Throwable(ConstantTextReader.getText("INSTANCE_FILTER_STREAM"));
      } 
      else throw new Throwable(" " + ConstantTextReader.getText("FILTERSERVICE_NOT_DEFINED"));
    } 
    catch (Throwable t) { t.printStackTrace(); }
    // Every failure caught above ends here, so callers must check for null; the cause is only
    // printed.
    return null;
  }

  
  /**
   * Search and return the Class associated with a service to service pipe.
   *
   * @param service Service.
   * @param comparator Service for identifying the Pipe.
   * @param direccion Indicates if this is an OUT (false) or IN (true) end of the Service.
   * @param structure Number appended to the lookup key of the filter class.
   * @return Class.
   *
   * @see FilterClassRegistry
   */

  private static Class findFilterClass(Service service, Object comparator, boolean direccion, int structure)
  {
    try 
    {
      if (filterClassTable == null) 
      {
        try { filterClassTable = createFilterClassTable(); } 
        catch (Throwable t) { ConstantTextReader.logException(t); }
      }
      StringBuffer stringBuffer = new StringBuffer();
      // The key is a plain concatenation: service ID "GME", comparator "SRP", direccion true and
      // structure 1 give "GMESRPIN1". A comparator that is not a String throws ClassCastException
      // here, which createStream turns into null.
      stringBuffer.append(service.getServiceID()).append((String)comparator).append((direccion ? "IN" : "OUT")).append(structure);
      // Null when nothing is registered under the key. If the table could not be built, get throws
      // NullPointerException instead, which also becomes null in createStream.
      return (Class)filterClassTable.get(stringBuffer.toString());
    } 
    catch (IllegalArgumentException ie) {throw ie;}
  }

  
  /**
   * Creates the Hashtable which contains an ID for each Class 
   * defined as service to service filter stream.
   *
   * @return <code>Hashtable</code>.
   *
   * @see FilterClassRegistry
   */

  protected static synchronized Hashtable createFilterClassTable()
   { try { return new FilterClassRegistry(); } catch (NullPointerException e) { throw e; } }

}
