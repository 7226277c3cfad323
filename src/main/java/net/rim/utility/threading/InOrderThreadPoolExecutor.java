package net.rim.utility.threading;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.rim.ippp.threading.NamedThreadFactory;
import net.rim.ippp.threading.TimedJob;
import net.rim.ippp.threading.OrderedJobQueue;

/**
 * Provides a mechanism to achieve in order thread execution 
 * with dynamic key growth.
 *
 *<p>
 * Thread execution order within this executor is based on a key obtained
 * from an extended {@link TimedJob}.  
 * Jobs are submitted through the {@link InOrderThreadPoolExecutor#submitInOrder(TimedJob)}
 * method to ensure proper order execution.
 * </p> 
 * <p>
 * Streams of jobs are categorized by key.  Each key has its own queue; a job is executed
 * when it is the next in order for its key, otherwise it is placed in the key's queue
 * to await its turn.
 * </p>
 */
public class InOrderThreadPoolExecutor extends ThreadPoolExecutor {

  /**
   * Shared by all loader threads. Only the test code draws from it.
   */
  private static Random random = new Random();

  @SuppressWarnings("unchecked")
  private ConcurrentHashMap<Object, OrderedJobQueue<TimedJob>> queuesByKey;

  /**
   * Submit this job in order for execution.  The sequencing
   * is based on the key value extracted from the payload object.
   * @param job the job to execute
   */
  public synchronized void submitInOrder(TimedJob job) {
    
    // The payload is the ordering key. Jobs with equal payloads share one queue and its sequence;
    // jobs with different payloads may run concurrently.
    Object key = job.getPayload();
    OrderedJobQueue queue = null;
    // No other submit or removeQueue can run between this check and the put, since both hold the
    // executor's lock.
    if (queuesByKey.containsKey(key)) {
      queue = (OrderedJobQueue) queuesByKey.get(key);      
    }
    else {
      queue = new OrderedJobQueue<TimedJob>(key);
      ((ConcurrentHashMap) queuesByKey).put(key,queue);
    }
    
    //The queue lock needs to be held on this thread as the next 
    //job needs to be submitted against the queue.
    //A second thread cannot modify the last ran sequence while the lock held.
    //This condition is possible if a second thread were to check against a 
    //state that has become obsolete by the interceding thread.
    synchronized (queue) {
      //Sequence the next job in order
      job.sequence = queue.nextSequence();
      
      //Job sequence based on sequence order on queue.  This 
      //occurs after the sequence is set as the thread may have
      //completed it.
      if (queue.isNextInOrder(job.sequence)) {      
        super.execute(job);
      }      
      else {
        //Sequence does not match the next in order job sequence.
        queue.add(job);        
      }
    }

    //Process the queues to ensure waiting jobs get executed.    
    processAllQueues();
    
  }

  @Override
  public void beforeExecute(Thread t, Runnable r) {
    // Every task this pool runs must be a TimedJob. A plain Runnable passed to execute, or one
    // wrapped by submit, fails this cast.
    TimedJob job = (TimedJob)r;
    job.markStarted();
    super.beforeExecute(t, r);    
  }

  @Override
  public void afterExecute(Runnable r, Throwable t) {
    super.afterExecute(r, t);    
    TimedJob job = (TimedJob)r;
    job.markFinished();
    //Notify the queue this job has completed.
    OrderedJobQueue queue = (OrderedJobQueue) queuesByKey.get(job.getPayload());
    // A null queue means removeQueue dropped the key while this job ran. Scanning every queue
    // still lets waiting jobs for other keys move.
    if (queue != null) {
      synchronized(queue) {      
        // The finished sequence must be recorded before processQueue. That is what makes the next
        // waiting job for this key eligible; in the other order it stays parked until some later
        // submit.
        queue.setLastSequence(job.getSequence());
        processQueue(queue);
      }
    }
    else {
      //If job has completed but no corresponding queue, we need to process
      //all queues to see what can be ran.
      processAllQueues();
    }
  }

  private void processAllQueues() {
    // Locks each queue in turn, never two at once. Cost grows with the number of keys, and this
    // runs on every submit.
    for(Map.Entry<Object, OrderedJobQueue<TimedJob>> entry : queuesByKey.entrySet()) {
      OrderedJobQueue queue = (OrderedJobQueue)entry.getValue();      
      synchronized (queue) {
        processQueue(queue);
      }      
    }    
  }  

  /**
   * The caller must hold the queue's lock. Only the head is examined and at most one job is
   * released; the rest wait until that job finishes and afterExecute calls back here.
   */
  private void processQueue(OrderedJobQueue queue) {
    //Next in order available on queue
    TimedJob job = (TimedJob)queue.peek();
    if (job != null) {
      //Check if it is the next in order
      if (queue.isNextInOrder(job.getSequence())) {
        //Run it
        TimedJob nextJob = (TimedJob)queue.poll();
        super.execute(nextJob);
      }
    }
  }

  /**
   * Creates a new <code>InOrderThreadPoolExecutor</code> with the default thread factory.
   * @param corePoolSize the number of threads in the pool
   */
  public InOrderThreadPoolExecutor(int corePoolSize) {
    // Fixed-size pool: core equals max and there is no idle timeout. The work queue is unbounded,
    // so the pool never grows past corePoolSize.
    super(corePoolSize,corePoolSize,0, TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>());
    queuesByKey = new ConcurrentHashMap<Object,OrderedJobQueue<TimedJob>>();
  }

  public InOrderThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory) {
    super(corePoolSize,corePoolSize,0, TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>(),threadFactory);
    queuesByKey = new ConcurrentHashMap<Object,OrderedJobQueue<TimedJob>>();
  }

  public InOrderThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory,RejectedExecutionHandler handler) {
    // With an unbounded work queue, the handler is reached only after shutdown.
    super(corePoolSize,corePoolSize,0, TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>(),threadFactory,handler);
    queuesByKey = new ConcurrentHashMap<Object,OrderedJobQueue<TimedJob>>();
  }

  /**
   * Creates a new <code>InOrderThreadPoolExecutor</code> with the default thread factory.
   * @param initialCapacity the initial capacity of the underlying key hash, must not be negative.
   * @param corePoolSize the number of threads in the pool
   */
  public InOrderThreadPoolExecutor(int initialCapacity, int corePoolSize) {
    super(corePoolSize,corePoolSize,0, TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>());
    // A negative initialCapacity makes ConcurrentHashMap throw IllegalArgumentException.
    queuesByKey = new ConcurrentHashMap<Object,OrderedJobQueue<TimedJob>>(initialCapacity);
  }

  /**
   * Creates a new <code>InOrderThreadPoolExecutor</code> with the given thread factory.
   * @param initialCapacity the initial capacity of the underlying key hash, must not be negative.
   * @param corePoolSize the number of threads in the pool
   * @param threadFactory the factory used to create the pooled threads.  This enables the executor to provide
   * named threads for logging purposes.
   */
  public InOrderThreadPoolExecutor(int initialCapacity, int corePoolSize, ThreadFactory threadFactory) {
    super(corePoolSize,corePoolSize,0, TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>(),threadFactory);
    queuesByKey = new ConcurrentHashMap<Object,OrderedJobQueue<TimedJob>>(initialCapacity);
  }

  /**
   * Creates a new <code>InOrderThreadPoolExecutor</code> with the given thread factory.
   * @param initialCapacity the initial capacity of the underlying key hash, must not be negative.
   * @param corePoolSize the number of threads in the pool
   * @param threadFactory the factory used to create the pooled threads.  This enables the executor to provide
   * named threads for logging purposes.
   */
  public InOrderThreadPoolExecutor(int initialCapacity, int corePoolSize, ThreadFactory threadFactory,RejectedExecutionHandler handler) {
    super(corePoolSize,corePoolSize,0, TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>(),threadFactory,handler);
    queuesByKey = new ConcurrentHashMap<Object,OrderedJobQueue<TimedJob>>(initialCapacity);
  }

  /**
   * Returns the number of outstanding ordered jobs waiting to be processed.
   * @return long
   */
  public long pendingCount() {
    // Read without any queue lock, so the total is a snapshot that may already be stale. It counts
    // jobs parked per key plus jobs handed to the pool but not yet started.
    long count = 0;
    //Iterate through queue set to obtain
    for(Map.Entry<Object, OrderedJobQueue<TimedJob>> entry : queuesByKey.entrySet()) {
      OrderedJobQueue queue = (OrderedJobQueue) entry.getValue();
      count += queue.size();
    }
    //Aggregate order sequence eligible for execution
    return count + getQueue().size();
  }

  /**
   * Remove the queue associated with the key.<br/>
   * This is here to be used by the user of this class to delete the related order state 
   * if the state is considered no longer required.
   * @param key  
   */
  public synchronized void removeQueue(Object key) {
    // Jobs still parked in the removed queue are no longer reached by processAllQueues, so remove
    // a key only once its jobs have drained. The next submit for the key starts a new queue.
    queuesByKey.remove(key);
  }
  /**
   *
   * Inner class to generate a stream of jobs.
   *
   */
  private class TestInOrderJobLoader extends Thread {

    private int keyRange;
    private InOrderThreadPoolExecutor executor;

    public TestInOrderJobLoader(InOrderThreadPoolExecutor executor,int keyRange) {
      this.executor = executor;
      this.keyRange = keyRange;
    }

    public void run() {
      int count = 0;
      while(true) {
        // Keys run from 0 to keyRange - 1. keyRange must be positive, or nextInt throws.
        int key = getRandom().nextInt(keyRange);
        executor.submitInOrder(new TestInOrderJob(key));
        if (++count == 100) {
          count = 0;
          //Artificially constrict the throughput
          int delay = 1;
          if (executor.pendingCount() > 100) {
            //Back up
            delay = 1000;
          }
          try {
            sleep(getRandom().nextInt(delay));
          } catch (InterruptedException e) {
            //Do not retain interrupt status
          }
        }
      }
    }
  }

  public static Random getRandom() {
    return random;
  }

  /**
   *
   * Test ordered job
   *
   *
   */
  private class TestInOrderJob extends TimedJob {

    public TestInOrderJob(Object payload) {
      super(payload);
    }

    public void run() {
      try {
        System.out.println(Thread.currentThread().getName() + "\t" + this);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }

    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("Key ");
      sb.append(payload);
      sb.append(" Seq ");
      sb.append(sequence);
      return sb.toString();
    }
  }

  public static void main(String[] args) {
    // Twenty threads, a key map sized for the 2000 keys, and five loaders that never stop, so this
    // runs until the process is killed.
    InOrderThreadPoolExecutor service = new InOrderThreadPoolExecutor(2000,20,new NamedThreadFactory("Test-"));
    final int keyRange = 2000;
    for (int i = 0 ; i < 5 ; i++) {
      InOrderThreadPoolExecutor.TestInOrderJobLoader test = service.new TestInOrderJobLoader(service,keyRange);
      test.start();
    }
  }

}
