/*
 * Drains log4j LoggingEvents from a queue shared with its parent AsyncAppender and hands each one
 * to the attached appenders on the thread that runs it. The loop continues while the parent is
 * open or events remain, so closing the parent still lets the backlog drain. An interrupt ends the
 * loop early. Delivery is synchronized on the appenders object, so other code that locks it cannot
 * overlap with dispatch.
 */
package net.rim.shared.service.log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.helpers.AppenderAttachableImpl;
import org.apache.log4j.spi.LoggingEvent;

class AppenderDispatcher implements Runnable { 

		@SuppressWarnings("unchecked")
		private final BlockingQueue queue;

		@SuppressWarnings("unchecked")
		private final AppenderAttachableImpl appenders;
		
		private final AsyncAppender parent;

	    /**
	    * Constructs AppenderDispatcher with attached appenders,
	    * event queue and parent appender.
	    *
	    */
	    @SuppressWarnings("unchecked")
		public AppenderDispatcher(AsyncAppender parent, final BlockingQueue queue, final AppenderAttachableImpl appenders) {
			super();
			this.parent = parent;
			this.queue = queue;
			this.appenders = appenders;
	    }


	    /**
	    * {@inheritDoc}
	    */
	   @Override
	   public void run() {		 
		  Thread currentThread = Thread.currentThread();
		  try {
	         // Both a closed parent and an empty queue are needed to stop normally; an interrupt
	         // stops at once.
	         while ((!parent.isClosed() || !queue.isEmpty()) && !currentThread.isInterrupted()) {
	            try {
	                	LoggingEvent event = null;				             
	    	            
	    	            //this time-out queue.poll() will discover current queue's dying status every 5 seconds.
	    	            try{
	    	                // The timed poll lets an idle dispatcher notice the parent closing
	    	                // within five seconds instead of blocking forever on an empty queue.
	    	                event = (LoggingEvent) queue.poll(5000, TimeUnit.MILLISECONDS);
	    	            }catch(InterruptedException e){
	    	                // Being interrupted while waiting ends the dispatcher, even if events
	    	                // are still queued.
	    	                break ;
	    	            }
	    	            if(event != null) {
	    			         synchronized(appenders) {
	    			             appenders.appendLoopOnAppenders(event);
	    			         } 
	    	            	} 
	    			
	   	        } catch(Throwable t) {
	   	        	// An appender failure is printed and the loop moves to the next event, so one
	   	        	// bad event does not stop dispatch.
	   	        	t.printStackTrace();
	   	        }
	         }//while
			} finally{
			   // Printed on every exit, including interrupts and errors, with the two stop
			   // conditions for diagnosis.
			   System.err.println(currentThread.getName() + " exits. parent.closed=[" + parent.isClosed() + "] currentThread.isInterrupted()=[" + currentThread.isInterrupted() + "]");
			}
	   }//run() method   
}
