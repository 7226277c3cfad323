/*
 * Keeps process-wide state in static fields: four Hashtables for channels, handlers, listeners and
 * sessions, one Service, and connected and started flags. Every accessor is static, so all code
 * that uses the class reads and writes the same values, and whatever one caller sets replaces the
 * previous value for all. The class sets nothing up itself, so each getter returns null or false
 * until its setter has been called.
 */
package net.rim.protocol.mpaklayer;

import java.util.Hashtable;

import net.rim.service.Service;

public class RuntimeRegistry {
  
  /**
   * The tables are raw Hashtables, so keys and values are untyped and callers must cast what they
   * read back.
   */
  private static Hashtable channels;
  private static Hashtable handlers;
  private static Hashtable listeners;
  private static Hashtable sessions;

  /**
   * The one Service shared by all callers; setService replaces it rather than adding to a
   * collection.
   */
  private static Service service;

  /**
   * Both flags start false and change only through setConnected and setStarted; nothing here ties
   * one flag to the other.
   */
  private static boolean connected;
  private static boolean started;


  
  
  
  
  
  /**
   * Setter for channels
   *
   * @param channels
   */
  public static void setChannels(Hashtable channels) {
    try {
      // Replaces the whole table; callers holding the earlier table keep that old instance and no
      // longer see the shared one.
      RuntimeRegistry.channels = channels;
    } catch (NullPointerException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }
  
  /**
   * Setter for handlers
   *
   * @param handlers
   */
  public static void setHandlers(Hashtable handlers) {
    try {
      RuntimeRegistry.handlers = handlers;
    } catch (NullPointerException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }
  
  /**
   * Setter for listeners
   *
   * @param listeners
   */
  public static void setListeners(Hashtable listeners) {
    try {
      RuntimeRegistry.listeners = listeners;
    } catch (NullPointerException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }
  
  /**
   * Setter for sessions
   *
   * @param sessions
   */
  public static void setSessions(Hashtable sessions) {
    try {
      RuntimeRegistry.sessions = sessions;
    } catch (NullPointerException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Setter for service
   *
   * @param service
   */
  public static void setService(Service service) {
    try {
      RuntimeRegistry.service = service;
    } catch (NullPointerException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Setter for connected
   *
   * @param connected
   */
  public static void setConnected(boolean connected) {
    try {
      RuntimeRegistry.connected = connected;
    } catch (NullPointerException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Setter for started
   *
   * @param started
   */
  public static void setStarted(boolean started) {
    try {
      RuntimeRegistry.started = started;
    } catch (NullPointerException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Getter for channels
   *
   * @return Hashtable
   */
  public static Hashtable getChannels() {
    try {
      // Returns the shared table itself, so entries put into it are seen by every other caller of
      // getChannels.
      return channels;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }
  
  /**
   * Getter for handlers
   *
   * @return Hashtable
   */
  public static Hashtable getHandlers() {
    try {
      return handlers;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Getter for listeners
   *
   * @return Hashtable
   */
  public static Hashtable getListeners() {
    try {
      return listeners;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Getter for sessions
   *
   * @return Hashtable
   */
  public static Hashtable getSessions() {
    try {
      return sessions;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Getter for service
   *
   * @return Service
   */
  public static Service getService() {
    try {
      return service;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Getter for connected
   *
   * @return boolean
   */
  public static boolean isConnected() {
    try {
      // Reads the flag as last set through setConnected, or false if it was never set.
      return connected;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Getter for started
   *
   * @return boolean
   */
  public static boolean isStarted() {
    try {
      return started;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }


  
}
