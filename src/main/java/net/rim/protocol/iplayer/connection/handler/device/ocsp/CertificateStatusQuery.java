package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.protocol.iplayer.connection.handler.device.ocsp.logging.OcspHandlerLogger;
import net.rim.protocol.iplayer.logging.IPLayerLogger;

/**
 * CertificateStatusQuery is an object created upon a request from the device.
 * This status request contains information about what certificates the device
 * is requesting the status of, and what status providers are used to query each 
 * such certificate. 
 * Each status provider used will be spawned in its own thread. 
 */
class CertificateStatusQuery 
{
  /**
   * Table of the status provider identifiers used in this request.
   */
  private ProviderCompressionTable _requestCompresTable;
  
  /**
   * Vector of status provider request data objects, containing the request 
   * data decoded from the device map file, sent to and received by the proxy.
   */
  private Vector _providerRequestData;
  
  /**
   * Response that is built as each required provider is queried.  
   */
  private StatusResponseBin _responseBin;
  
  /**
   * Object used in synchronization code.
   */
  private Object _waitObject;
  
  /**
   * Keeps track of the current number of threads running.
   */
  private int _threadCount;
  
  /**
   * Number of threads spawned by this request.
   */
  private int _threadTotal;
  
  /**
   * The maximum number of threads.
   */
  private static final int MAX_THREADS = 10;
  
  /**
   * Creates an empty CertificateStatusQuery object for a status request.
   */
  public CertificateStatusQuery() 
  {
    // Data for all providers required by the request from the device.
    _requestCompresTable = null;
    
    // The containers for the request data.
    _providerRequestData = new Vector();
    
    // Response object sent from the proxy to the device.
    _responseBin = null;     

    // Guards _threadCount and _threadTotal. It is also the monitor that waitForThreads waits on
    // and that worker threads notify.
    _waitObject = new Object();

    _threadCount = 0;        
    _threadTotal = 0;
  }
 
  /**
   * This method decodes data received from the device, and places it into
   * proper data structures.
   * @param stream The input stream containing the device map file data
   * @return true If the request is formatted properly and names at least
   *         one provider.
   *         false If the request is not properly formatted, or names no
   *         providers.
   */
  public boolean decodeRequest(DataInputStream stream)
  {
    try
    {
      ProviderDataSet requestData;
      int           requestCount;
      
      // Get the data compression table.
      _requestCompresTable = new ProviderCompressionTable();
      _requestCompresTable.unSerialize(stream);
      // The provider count is one unsigned byte, so 0 to 255 provider sets follow the table.
      requestCount = (stream.readByte() & 0xFF);

      // If there are no status providers specified, then we can't perform a query.
      if (requestCount == 0)
      {
        return false;
      }

      // Create a set of requested data.
      while (requestCount-- > 0)
      {
        // Each set is decoded against the compression table just read, so the table must be
        // unserialized before any set.
        requestData = new ProviderDataSet(_requestCompresTable);
        requestData.unSerialize(stream);
        _providerRequestData.addElement((Object)requestData);
      }
    }
    catch (IOException e)
    {
      // A truncated or malformed stream gives false. Sets already read remain in
      // _providerRequestData.
      return false;
    }
    return true;
  }

  /**
   * This method creates a serialized response containing a number of
   * provider response sets. These responses must be combined into a
   * map file for the device, and then sent as the proxy response.
   * @param stream The output stream to write the serialized response to.
   * @return true If the response is successfully created.
   */
  public boolean encodeResponse(DataOutputStream stream)
  {
    try
    {     
      // Check the number of providers used to build the response, if no responses 
      // were generated then we should return an error to the client, so we don't
      // have to try and parse what was sent.
      int providerCount = _responseBin.createProviderResponses();
      // Must run after performStatusQuery, which creates _responseBin. The count returned here is
      // the one written below.
      if (providerCount == 0)
      {
        return false;
      }

      // Append the response table and number of responses.
      ProviderCompressionTable responseCompresTable = _responseBin.getResponseCompressionTable();
      responseCompresTable.serialize(stream);
      // The count is written as a single byte, mirroring the count byte read by decodeRequest.
      stream.writeByte(providerCount);

      Enumeration providerResponses = _responseBin.getProviderResponses();
      while (providerResponses.hasMoreElements())
      {
        ProviderDataSet responseData = (ProviderDataSet) providerResponses.nextElement();
        responseData.serialize(stream);
      }
    }
    catch (IOException e)
    {
      // There was a problem serializing the response.
      OcspHandlerLogger.logStackTraceOfThrowable(e);
      return false;
    }
    return true;
  }

  /**
   * Performs the status query described by this request, spawning one thread per
   * provider. 
   * @return Returns true if at least 1 provider thread was spawned, else it returns false.
   */
  public boolean performStatusQuery()
  {
    OcspHandlerLogger.log(IPLayerLogger.getResource("EV_BEGINNING_QUERY") +
                            " " + _providerRequestData.size() + " " + IPLayerLogger.getResource("EV_PROVIDERS") );
    
    // Reset the response bin.
    _responseBin = new StatusResponseBin();
    
    // Stays false when no provider id resolves, and the caller then reports that no providers were
    // found.
    boolean queryPerformed = false;

    // Contact each provider.
    Enumeration requests = _providerRequestData.elements();
    ProviderDataSet providerRequestData;
    while (requests.hasMoreElements())
    {
      // Get the request data and corresponding provider.
      providerRequestData = (ProviderDataSet)requests.nextElement();
      ProxyStatusProvider provider = ProxyStatusProvider.getProvider(providerRequestData.getProviderId());
      // A request set whose provider id has no provider is skipped without logging.
      if (provider == null)
      {
        continue;
      }
      
      // Spawn a thread to handle the provider.
      if (spawnThread(provider, providerRequestData, _responseBin))
      {
        queryPerformed = true;
      }
      else
      {
        // Stops at the first refused spawn, so the remaining request sets get no thread. Threads
        // already started are still waited for.
        break;
      }
    }

    // Exit if threads weren't successfully spawned.
    if (!queryPerformed)
    {
      // Only reached when no thread was started, so there is nothing to wait for.
      return false;
    }

    // Wait for any spawned threads to finish their tasks.    
    waitForThreads();

    return true;
  }

  /**
   * Spawns a thread to handle the specified provider.
   * @param provider The provider used to query for status.
   * @param requestData The data taken from the device map file, and used to query the provider.
   * @param bin Object that temporarily stores provider responses.
   * @return Returns true if the thread is successfully spawned, otherwise false.
   */  
  private boolean spawnThread(ProxyStatusProvider  provider,
                              ProviderDataSet      requestData,
                              StatusResponseBin    bin)
  {

    // The counters change under the same lock the workers decrement under, so the waiter never
    // sees a count that leaves out a started thread.
    synchronized (_waitObject)
    {
      // Check the number of spawned threads. If the limit has been reached, refuse to spawn another.
      if (_threadTotal >= MAX_THREADS)
      {
        // _threadTotal counts every thread this query started and is never decremented. One query
        // therefore queries at most 10 providers, not 10 at a time.
        OcspHandlerLogger.log(IPLayerLogger.getResource("EV_STATUS_THREADS_CAPPED") + 
                         " " + MAX_THREADS + " " + IPLayerLogger.getResource("EV_SIMULTANEOUS_THREADS"));
        return false;
      }

      // Create the ProviderDataSet that the thread will use to query the provider.
      ProviderDataSet responseData = new ProviderDataSet( provider.getProviderId(),null);

      // Spawn the thread.
      StatusProviderThread thread = new StatusProviderThread(provider, requestData, responseData, bin);

      // Incremented before start, so the thread's own decrement can never run first and push the
      // count below zero.
      _threadCount++;
      _threadTotal++;
      thread.start();
    }

	return true;
  }

  /**
   * Waits for any spawned threads to exit. 
   */
  private void waitForThreads()
  {
    // Thread.wait can cause an InterruptedException to be thrown. 
    // If one is caught, we ignore it and move on.
    synchronized (_waitObject)
    {
      // Tested under the lock, so if every thread has already finished there is no wait and no
      // notification is missed.
      while(_threadCount > 0)
      {
        try
        {
          // Woken by notifyAll when the last thread finishes. The count is tested again after any
          // wakeup or interrupt, so the response is not encoded while threads still run.
          _waitObject.wait();
        }
        catch (InterruptedException e)
        {
          // Ignore it and move on.
        }
      }
    }
  }

  /**
   * The StatusProviderThread thread is spawned to query providers for
   * certificate status. It stores its response in the shared response
   * bucket.
   */
  private class StatusProviderThread extends Thread
  {
    private ProxyStatusProvider _provider;
    private ProviderDataSet _requestData;
    private ProviderDataSet _responseData;
    private StatusResponseBin _responseBin;

    public StatusProviderThread(ProxyStatusProvider   provider,
                                ProviderDataSet       requestData,
                                ProviderDataSet       responseData,
                                StatusResponseBin     responseBin)
    {
      _provider = provider;
      _requestData = requestData;
      _responseData = responseData;
      _responseBin = responseBin;
    }

    public void run()
    {
      OcspHandlerLogger.log(IPLayerLogger.getResource("EV_STATUS_PROVIDER_STARTED") + _provider.getProviderId());
      try
      {
        // If the provider has response data.
        if (_provider.processStatusRequest(_requestData, _responseData))
        {
          // Update the response bin.
          _responseBin.updateResponseBin(_responseData);
        }
      }
      catch (Throwable t)
      {
        // A failing provider is logged and the thread still falls through to the decrement, so it
        // cannot leave the waiter blocked.
        OcspHandlerLogger.logStackTraceOfThrowable(t);
      }

      // Let the controller know that the thread has finished.
      synchronized (_waitObject)
      {
        // Only the last thread to finish wakes the waiter.
        if (--_threadCount == 0)
        {
          _waitObject.notifyAll();
        }
      }    
    }
  }
}
