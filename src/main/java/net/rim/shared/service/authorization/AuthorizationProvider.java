package net.rim.shared.service.authorization;

import java.util.Properties;

/**
 * The implementing class provides back-end functionality for AuthorizationService.
 */
public interface AuthorizationProvider {
  
  /**
   * Initialize the provider with the given properties.
   * 
   * @param p Properties including all provider specific configurations.
   */
  public void init(Properties p) throws Exception;
  
  /**
   * Start this authorization provider
   */
  public void start() throws Exception;
  
  /**
   * Create a session with the specified principal and server
   * 
   * @param service the service location
   * @param principal The name of the principal to authorize within this session.
   * @return a session.
   * @exception Exception if an error occurs creating the session.
   */
  public AuthorizationSession createSession(Object service, String principal) throws Exception;
  
  /**
   * Create an authorization context with the specified principal and server
   * 
   * @param service the service location
   * @param principal The name of the principal to authorize within this context.
   * @return a context.
   * @exception Exception if an error occurs creating the context.
   */
  public AuthorizationContext createContext(Object service, String principal) throws Exception;
}
