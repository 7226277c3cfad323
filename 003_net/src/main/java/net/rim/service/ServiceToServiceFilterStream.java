package net.rim.service;

import java.util.Hashtable;

import torbeto.mirrim.protocol.MonitorBase;

/**
 * Base class for any filter stream used for service-to-service data transport.
 * It creates filter streams and connects them to the pipe ends of the services.
 */
public abstract class ServiceToServiceFilterStream
{

    /**
     * Built lazily on the first lookup and shared by every service and filter in the process.
     */
    private static Hashtable filterClasses;

    /**
     * Create a filter stream of the class registered for the given services, direction and
     * filter number and connect it to the pipe between the two services.
     *
     * @param service the pipe should interact with
     * @param object the remote service id
     * @param isIn true for an input filter stream, false for an output filter stream
     * @param filterNumber identifies the filter to be instantiated
     * @return the created filter stream, or null if it could not be created
     */
    protected static ServiceToServiceFilterStream createStream(Service service, Object object, boolean isIn,
            int filterNumber)
    {
        // Reused for both directions and cleared after use; only the pipe stream taken from it is
        // kept.
        PipeEnd end;
        ServiceToServiceFilterStream theStream = null;
        try
        {
            final Class c = findFilterClass(service, object, isIn, filterNumber);
            if (c == null)
            {
                throw new Throwable(" The requiested FilterService is not defined in configuration file");
            }
            // Needs a public no-argument constructor; an instantiation failure is handled like
            // every other error here and yields null.
            theStream = (ServiceToServiceFilterStream) c.newInstance();
            if (theStream instanceof ServiceToServiceFilterInputStream)
            {
                // The pipe end depends on whether the remote service is lower or higher than the
                // local one. The same rule applies to input and output.
                if (service.isServiceLower(object))
                {
                    end = service.getPipeEndOfLowerService(object);
                }
                else
                {
                    end = service.getPipeEndOfHigherService(object);
                }
                if (null != end)
                {
                    ((ServiceToServiceFilterInputStream) theStream)
                    .setServiceToServicePipedInputStream(end.getServiceToServicePipedInputStream());
                    end = null;
                }
                else
                {
                    throw new Throwable("Pipe to between " + service.getServiceID() + " and Service " + object
                            + " does not exist");
                }
            }
            else
            {
                if (theStream instanceof ServiceToServiceFilterOutputStream)
                {
                    if (service.isServiceLower(object))
                    {
                        end = service.getPipeEndOfLowerService(object);
                    }
                    else
                    {
                        end = service.getPipeEndOfHigherService(object);
                    }
                    if (null != end)
                    {
                        ((ServiceToServiceFilterOutputStream) theStream)
                        .setServiceToServicePipedOutputStream(end.getServiceToServicePipedOutputStream());
                        end = null;
                    }
                    else
                    {
                        throw new Throwable("Pipe to between " + service.getServiceID() + " and Service " + object
                                + " does not exist");
                    }
                }
                else
                {
                    throw new Throwable("The required stream is not an instance of IN/OUT filter streams");
                }
            }
        }
        catch (final Throwable e)
        {
            // Every failure is printed and turned into a null result, so callers must check for
            // null.
            e.printStackTrace();
            return null;
        }
        return theStream;
    }

    private static Class findFilterClass(Service service, Object object, boolean isIn, int filterNumber)
    {
        if (null == filterClasses)
        {
            try
            {
                filterClasses = createFilterTable();
            }

            catch (final Throwable e)
            {
                // If the table cannot be built, filterClasses stays null and the get below throws.
                // createStream then turns this into a null result.
                MonitorBase.handleError(e);
            }
        }
        // key: local service id + remote service id + direction + filter number
        final StringBuffer searchBuff = new StringBuffer();
        // Parts are joined with no separator. For example, local "GME", remote "CMIME", input,
        // filter 1 gives "GMECMIMEIN1". The remote id must be a String.
        searchBuff.append(service.getServiceID()).append((String) object).append(isIn ? "IN" : "OUT")
                .append(filterNumber);
        return (Class) filterClasses.get(searchBuff.toString());
    }

    protected static synchronized Hashtable createFilterTable()
    {
        return new FilterClassRegistry();
    }

}
