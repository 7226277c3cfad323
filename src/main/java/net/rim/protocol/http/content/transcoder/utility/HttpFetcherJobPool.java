/*
 * A process-wide singleton that runs fetch jobs on a JobPool sized by the
 * application.handler.http.imagefetch.jobpool.maxthread property, default 40, and tracks in-flight
 * HttpClient methods. Callers register a method before executing it and remove it afterwards. stop
 * detaches the pool, waits up to 30 seconds for shutdown and passes a callback that aborts every
 * method still registered. Once stopped, the pool is never recreated, so scheduling returns false
 * and registrations are ignored.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.utility.jobpool.JobPool;

import org.apache.commons.httpclient.HttpMethod;

public final class HttpFetcherJobPool
{
  private static HttpFetcherJobPool INSTANCE = new HttpFetcherJobPool();

  private JobPool jobQueue;
  
  /**
   * Guarded by its own monitor, not by this, so registrations don't contend with the isRunning
   * checks.
   */
  Set pendingMethods;
  
  public static HttpFetcherJobPool getInstance()
  {
    return INSTANCE;
  }

  private HttpFetcherJobPool()
  {
    int maxThreads = RimPublicProperties.getInstance().getIntProperty(
        "application.handler.http.imagefetch.jobpool.maxthread", 40);
    
    jobQueue = new JobPool("HttpFetcher");
    jobQueue.setPoolSize(maxThreads);
    jobQueue.start();
    
    pendingMethods = new HashSet();
  }
  
  public boolean isRunning()
  {
    synchronized (this)
    {
      return jobQueue != null;
    }
  }

  public boolean scheduleJob(Runnable job)
  {
    // Returns whatever tryExecute reports, so a job can be refused even while the pool is running.
    if (isRunning())
      return jobQueue.tryExecute(job);
    else
      return false;
  }
  
  public void addPendingApacheMethod(HttpMethod method)
  {
    if(isRunning())
    {
      synchronized (pendingMethods)
      {
        pendingMethods.add(method);
      }
    }
  }
  
  public void removePendingApacheMethod(HttpMethod method)
  {
    if(isRunning())
    {
      synchronized (pendingMethods)
      {
        pendingMethods.remove(method);
      }
    }
  }
  
  public void stop() throws InterruptedException
  {
    if (isRunning())
    {
      final JobPool fTemp;
      synchronized (this)
      {
        fTemp = this.jobQueue;
        // Clearing the field under the lock makes isRunning false before the slow shutdown starts,
        // so new jobs and registrations are turned away during it.
        this.jobQueue = null;  
      }
      
      fTemp.shutdownAndAwait(30L, TimeUnit.SECONDS, new Runnable()
      {
        @Override
        public void run()
        {
          // Aborting under the set's lock keeps concurrent add and remove calls out while the set
          // is iterated and cleared.
          synchronized(pendingMethods)
          {
            for(Iterator i = pendingMethods.iterator() ; i.hasNext() ;)
            {
              ((HttpMethod)i.next()).abort();
            }
            pendingMethods.clear();
          }
        }
      });
    }
  }
}
