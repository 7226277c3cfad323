/*
 * Prints each log message that passes the level filter to standard output, falling back to an
 * AbstractLogFormatter when no formatter was set, while writeText prints raw strings with no
 * filtering.
 */
package net.rim.ippp.logging2;

import java.io.IOException;

public class ConsoleLogger extends LogTarget {

   public int day;
   public int month;
   public int year;
   /**
    * Static, so the LogTarget header is printed once per process across all ConsoleLogger
    * instances.
    */
   public static boolean firstMsg = true;
   
   public ConsoleLogger(int level) throws IOException {
	  super(level);
	  
	  if (formatter == null)
		formatter = new AbstractLogFormatter();
   }

   @Override
   public void run(){
   }

   @Override
   public void flush() {
   }

   @Override
   public synchronized void write(LogMessage msg) {

	   // Messages with a larger level number are dropped: with minLevel 3, a level 4 message
	   // returns here.
	   if (minLevel < msg.getLevel()) {
	      return;
	   }

		if (firstMsg && LogTarget.header != null
				&& LogTarget.header.length() > 0) {
			System.out.print(LogTarget.header);
			firstMsg = false;
		}
	  System.out.print(formatter.format(msg).toString());

   }

   public synchronized void writeText(String s) {
	   
	  System.out.print(s);
   }

   @Override
   public void close() throws IOException{
   }
}
