/*
 * Coordinates threads through one shared counter that stopWriting raises and stopReading lowers.
 * startReading blocks until the counter is positive and fewer than the reader limit sit between
 * startReading and stopReading. startWriting blocks only while the counter has reached the writer
 * limit and changes nothing itself. Every startReading needs a matching stopReading, which frees
 * the reader slot and consumes one count.
 */
package net.rim.protocol.http.content.transcoder.utility;

public class ReadWriteLock {
    private volatile int counter=0;
    private volatile int readersAboutToRead;
    private int maxReadersAboutToRead;
    private int maxWriters;
    private boolean notifyAll;

    public ReadWriteLock() {
  	 	// Defaults: no writer limit, one reader at a time, and notifyAll on every stop.
  	 	this(-1);	
   }

   public ReadWriteLock(int numberOfWriters) {
  	this(numberOfWriters, true);
   }
   
   public ReadWriteLock(int numberOfWriters, int numberOfMaxReadersAboutToRead, boolean notifyAll) {
   	// Zero or negative limits mean unlimited and are stored as Integer.MAX_VALUE.
   	maxWriters = numberOfWriters>0 ? numberOfWriters : Integer.MAX_VALUE;
   	maxReadersAboutToRead = numberOfMaxReadersAboutToRead>0 ? numberOfMaxReadersAboutToRead : Integer.MAX_VALUE;
   	this.notifyAll = notifyAll;
   }
   
   public ReadWriteLock(int numberOfWriters, boolean notifyAll) {
      this(numberOfWriters, 1, notifyAll);
   }

   public synchronized void startReading() throws java.lang.InterruptedException {
   	// A loop rather than an if, so a woken thread rechecks both conditions before proceeding.
   	while (counter<=0 || readersAboutToRead >= maxReadersAboutToRead) {
   		wait();
   	}
      readersAboutToRead++;
   }

   public synchronized void startWriting() throws java.lang.InterruptedException {
      while (counter >= maxWriters) {
         wait();
       }
   }

   public synchronized void stopReading() {
      // With the default one-reader limit, each startReading and stopReading pair consumes exactly
      // one count added by stopWriting.
      counter--;
      readersAboutToRead--;
      if (notifyAll) {
      	notifyAll();
      } else {
      	notify();
      }
   }

   public synchronized void stopWriting() {
      counter++;
      if (notifyAll) {
      	notifyAll();
      } else {
      	notify();
      }
   }
   
   @Override
   public String toString() {
   	StringBuffer b = new StringBuffer();
   	b.append("Counter  = ").append(counter).append("\r\n");
   	b.append("NumberOfReadersAboutToRead = ").append(readersAboutToRead).append("\r\n");
   	b.append("MaxNumberOfReadersAboutToRead = ").append(this.maxReadersAboutToRead).append("\r\n");
	b.append("MaxNumberOfWriters = ").append(this.maxWriters).append("\r\n");
	b.append("NotifyAll = ").append(this.notifyAll).append("\r\n");
	   	
   	return b.toString();
   }

   
}
