package net.rim.service;

import java.util.Hashtable;

import common.support.util.ErrorMessages;

/**
 * Basic superclass of all filters (both in and out direction) between
 * services. The filter classes are looked up in a table that is created the
 * first time a filter class is needed; the lookup key is made of the source
 * service id, the destination service id, the direction ("IN" or "OUT") and
 * the queue index.
 */
public abstract class ServiceToServiceFilterStream {
    
  /** Table of the filter-in/out classes, keyed by service ids, direction and queue index. */
    private static Hashtable classCache = null;
    
    /**
     * Creates the configured filter stream and attaches it to the pipe end
     * between the two services. Errors are printed and null is returned.
     */
    protected static ServiceToServiceFilterStream createStream(Service sourceService, Object destinationService, boolean isInputStream, int packetQueueIndex) {
        // Every failure lands in the Throwable catch below, including class casts inside
        // lookupClass, so this method never throws. Null is its only failure signal.
        try {
            Class streamClass = lookupClass(sourceService, destinationService, isInputStream, packetQueueIndex);

            // A missing table entry gives null, turned into a printed Throwable here.
            if (streamClass == null) {
                throw new Throwable(" The requiested FilterService is not defined in configuration file");
            }

            // Needs an accessible no-arg constructor; anything it throws is caught below.
            Object servicePipeStreamObject = streamClass.newInstance();
            PipeEnd pipeEnd = null;

            if (servicePipeStreamObject instanceof ServiceToServiceFilterInputStream) {
                // The same pipe end serves both directions. It is the lower service's end when
                // isServiceLower reports the remote as lower, otherwise the higher service's end.
                // The filter-in side takes its input half.
                pipeEnd = ((sourceService.isServiceLower(destinationService)) ? (sourceService.getPipeEndOfLowerService(destinationService)) : (sourceService.getPipeEndOfHigherService(destinationService)));

                if (pipeEnd != null) {
                    ((ServiceToServiceFilterInputStream) servicePipeStreamObject).setServiceToServicePipedInputStream(pipeEnd.getServiceToServicePipedInputStream());
                } else {
                    throw new Throwable("Pipe to between " + sourceService.getServiceID() + " and Service " + destinationService + " does not exist");
                }
            } else if (servicePipeStreamObject instanceof ServiceToServiceFilterOutputStream) {
                // Same pipe-end choice as the filter-in branch; the filter-out side takes the
                // output half.
                pipeEnd = ((sourceService.isServiceLower(destinationService)) ? (sourceService.getPipeEndOfLowerService(destinationService)) : (sourceService.getPipeEndOfHigherService(destinationService)));

                if (pipeEnd != null) {
                    ((ServiceToServiceFilterOutputStream) servicePipeStreamObject).setServiceToServicePipedOutputStream(pipeEnd.getServiceToServicePipedOutputStream());
                } else {
                    throw new Throwable("Pipe to between " + sourceService.getServiceID() + " and Service " + destinationService + " does not exist");
                }
            } else {
                // A configured class outside both filter types is rejected before the cast below.
                throw new Throwable("The required stream is not an instance of IN/OUT filter streams");
            }

            // Assume that the servicePipeStreamObject is instance of ServiceToServiceFilterStream.
            return (ServiceToServiceFilterStream) servicePipeStreamObject;
        } catch (Throwable ex) {
            // The failure is only printed; the caller gets null.
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the key by plain concatenation with no separator. Service "A", destination "B",
     * input, index 1 gives the key "ABIN1".
     */
    private static Class lookupClass(Service sourceService, Object destinationService, boolean isInputStream, int packetQueueIndex) {
        try {
            // The table is built on first use and kept. If building fails, the error is reported
            // and classCache stays null. The get below then throws NullPointerException, which
            // createStream turns into null.
            if (classCache == null) {
                try {
                    classCache = createClassTable();
                } catch (Throwable ex) {
                    ErrorMessages.report(ex);
                }
            }
            StringBuffer classIdentifierBuffer = new StringBuffer();
            // A destination that is not a String throws ClassCastException here. A null id is
            // appended as "null".
            classIdentifierBuffer.append(sourceService.getServiceID()).append((String) destinationService).append((isInputStream) ? ("IN") : ("OUT")).append(packetQueueIndex);
            return (Class) classCache.get(classIdentifierBuffer.toString());
        } catch (IllegalArgumentException ex) {
            throw ex;
        } catch (NullPointerException ex) {
            throw ex;
        } catch (IndexOutOfBoundsException ex) {
            throw ex;
        }
    }

    /**
     * Returns a new table on every call; lookupClass stores only the first one it gets.
     */
    protected static synchronized Hashtable createClassTable() {
        try {
            return new ServiceClassTable();
        } catch (NullPointerException ex) {
            throw ex;
        } catch (IndexOutOfBoundsException ex) {
            throw ex;
        }
    }
}
