/*
 * Log output targets; parse needs an exact constant name such as "FILE".
 */
package net.rim.shared.service.log;

public enum LogDestination {
       CONSOLE,FILE, UDP, NTEVENT;
       
       public static LogDestination parse(String str) {
           return Enum.valueOf(LogDestination.class, str);   
       }
   }
