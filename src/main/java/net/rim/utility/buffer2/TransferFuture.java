/*
 * Tracks the state of one transfer and fans its events out to listeners. It starts ACTIVE and
 * moves once to COMPLETED, CANCELLED or FAILED, after which every event method returns without
 * effect. It records the ready and suspend flags and running credit and request totals. A listener
 * added late is first replayed what it missed, then either registered or handed the terminal
 * event. All state changes and callbacks run under one lock, which the caller may supply.
 */
package net.rim.utility.buffer2;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TransferFuture implements TransferHandle, TransferListener {

  private TransferState state;

  /**
   * These flags are never cleared here, so every later listener gets onReady and onSuspend
   * replayed, even after a resume.
   */
  private boolean readySignaled;
  private boolean suspendSignaled;
  private Throwable failure;
  private Queue listeners;

  private final Lock lock;
  
  /**
   * Running totals of all credit and request sizes. Negative sizes are added too, and a total that
   * is not positive is not replayed.
   */
  private long creditBytes;
  private long requestBytes;

  public TransferFuture() {
    this(new ReentrantLock());
  }

  public TransferFuture(Lock lock) {
    this.lock = lock;
    state = TransferState.ACTIVE;
  }

  @Override
  public Lock getLock() {
    return lock;
  }

  @Override
  public void addListener(TransferListener listener) {
    lock.lock();
    try {
      if (readySignaled)
        listener.onReady();

      if (creditBytes > 0) {
        //Only positive credit values
        long size = creditBytes;

        // A long total is replayed in int-sized pieces. For example, 5000000000 becomes
        // onCredit(2147483647), onCredit(2147483647) and then onCredit(705032706).
        int creditSize = Integer.MAX_VALUE;
        //Signal in chunks that fit into an int
        while (size > creditSize) {
          listener.onCredit(creditSize);
          size -= creditSize;
        }
        listener.onCredit((int)size);
      }

      if (suspendSignaled)
        listener.onSuspend();

      // Requests are split the same way as credit.
      if (requestBytes > 0) {
      	  long size = requestBytes;

          int requestSize = Integer.MAX_VALUE;
          //Signal in chunks that fit into an int
          while (size > requestSize) {
            listener.onRequest(requestSize);
            size -= requestSize;
          }
          listener.onRequest((int)size);
        }
      
      // Only an active transfer keeps the listener. Otherwise the listener gets the terminal event
      // at once and is not stored.
      if (state == TransferState.ACTIVE) {
        if (listeners == null)
          listeners = new ConcurrentLinkedQueue();
        listeners.add(listener);
      }
      else if (state == TransferState.COMPLETED) {
        listener.onComplete();
      }
      else if (state == TransferState.CANCELLED) {
        listener.onCancel();
      }
      else {
        //If the state is not active, not completed, and 
        //not cancelled then it must have failed. So
        //lets fall into the onError case.
        listener.onError(failure);
      }
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void cancel() {
    // cancel and fail take the same paths as the listener-side onCancel and onError.
    onCancel();
  }

  @Override
  public void fail(Throwable e) {
    onError(e);
  }

  @Override
  public void onReady() {
    lock.lock();
    try {
      if (state != TransferState.ACTIVE)
        return; //Can't accept any more events
      readySignaled = true;
      if (listeners != null) {
        for (Iterator i = listeners.iterator();i.hasNext();) {
          TransferListener listener = (TransferListener)i.next();
          listener.onReady();
        }
      }
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void onSuspend() {
    lock.lock();
    try {
      if (state != TransferState.ACTIVE)
        return; //Can't accept any more events
      suspendSignaled = true;
      if (listeners != null) {
        for (Iterator i = listeners.iterator();i.hasNext();) {
          TransferListener listener = (TransferListener)i.next();
          listener.onSuspend();
        }
      }
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void onCredit(int size) {
    lock.lock();
    try {
      if (state != TransferState.ACTIVE)
        return; //Can't accept any more events
      creditBytes += size;
      if (listeners != null) {
        // This loop runs over a snapshot because creditBytes already includes size. A listener
        // added during the loop is replayed that size by addListener and must not receive it again
        // here.
        for (Iterator i = Arrays.asList(listeners.toArray()).iterator();i.hasNext();) {
          TransferListener listener = (TransferListener)i.next();
          listener.onCredit(size);
        }
      }
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void onRequest(int size) {
  	lock.lock();
    try {
      if (state != TransferState.ACTIVE)
        return; //Can't accept any more events
      requestBytes += size;
      if (listeners != null) {
        // A snapshot is used for the same reason as in onCredit, since requestBytes already
        // includes size.
        for (Iterator i = Arrays.asList(listeners.toArray()).iterator();i.hasNext();) {
          TransferListener listener = (TransferListener)i.next();
          listener.onRequest(size);
        }
      }
    }
    finally {
      lock.unlock();
    }
  }
  
  
  
  @Override
  public void onCancel() {
    lock.lock();
    try {
      if (state != TransferState.ACTIVE)
        return; //Can't accept any more events
      state = TransferState.CANCELLED;
      if (listeners != null) {
        for (Iterator i = listeners.iterator();i.hasNext();) {
          TransferListener listener = (TransferListener)i.next();
          listener.onCancel();
        }
        // The list is dropped because no further events can reach a finished transfer.
        listeners.clear();
        listeners = null;
      }
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void onComplete() {
    lock.lock();
    try {
      if (state != TransferState.ACTIVE)
        return; //Can't accept any more events
      state = TransferState.COMPLETED;
      if (listeners != null) {
        for (Iterator i = listeners.iterator();i.hasNext();) {
          TransferListener listener = (TransferListener)i.next();
          listener.onComplete();
        }
        listeners.clear();
        listeners = null;
      }
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void onError(Throwable e) {
    lock.lock();
    try {
      if (state != TransferState.ACTIVE)
        return; //Can't accept any more events
      state = TransferState.FAILED;
      // The cause is stored before notifying, so addListener can hand the same cause to listeners
      // added later.
      this.failure = e;
      if (listeners != null) {
        for (Iterator i = listeners.iterator();i.hasNext();) {
          TransferListener listener = (TransferListener)i.next();

          listener.onError(e);
        }
        listeners.clear();
        listeners = null;

      }
    }
    finally {
      lock.unlock();
    }
  }

  public boolean isActive() {
    return state == TransferState.ACTIVE;
  }

  public boolean isCancelled() {
    return state == TransferState.CANCELLED;
  }

  public boolean isCompleted() {
    return state == TransferState.COMPLETED;
  }

  public boolean isFailed() {
    return state == TransferState.FAILED;
  }
  
  public long getCreditBytes(){
    lock.lock();
    try{
      return creditBytes;
    }finally{
      lock.unlock();
    }
  }
  
  public long getRequestBytes(){
    lock.lock();
    try{
      return requestBytes;
    }finally{
      lock.unlock();
    }
  }
}
