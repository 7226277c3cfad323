/*
 * Process-wide static registry of four Hashtables, a Service and two flags, shared through static
 * getters and setters. Each table and the service stay null until their setter is called. The
 * setters replace the reference rather than copying or merging entries, so a caller that fetched
 * an earlier table keeps the old one. ready and running start false and change only through
 * setReady and setRunning; nothing here ties them to each other or to the tables.
 */
package net.rim.protocol.mpaklayer;

import java.util.Hashtable;

import net.rim.service.Service;

public class ServiceRegistry
{
  private static Hashtable sessionTable;
  private static Hashtable routeTable;
  private static Hashtable handlerTable;
  private static Hashtable channelTable;

  private static Service service;
  
  private static boolean ready = false;
  private static boolean running = false;

  public static Hashtable getRouteTable() {
    return routeTable;
  }

  
  public static Hashtable getSessionTable() {
    return sessionTable;
  }
  
  public static Hashtable getHandlerTable() {
    return handlerTable;
  }
  
  public static Hashtable getChannelTable() {
    return channelTable;
  }
  
  public static Service getService() {
    return service;
  }
  
  public static boolean isReady() {
    return ready;
  }
  
  public static boolean isRunning() {
    return running;
  }
  
  public static void setRouteTable(Hashtable htServices) {
	  routeTable = htServices;
  }
  
  public static void setSessionTable(Hashtable htSessions) {
    sessionTable = htSessions;	
  }

  public static void setReady(boolean bReady) {
	  ready = bReady;
  }
  
  public static void setRunning(boolean bRunning) {
  	  running = bRunning;
  }
  
  public static void setHandlerTable(Hashtable handlerTable) {
    ServiceRegistry.handlerTable = handlerTable;  
  }

  public static void setChannelTable(Hashtable htChannels) {
    channelTable = htChannels;  
  }

  public static void setService(Service service) {
    ServiceRegistry.service = service;  
  }
}
