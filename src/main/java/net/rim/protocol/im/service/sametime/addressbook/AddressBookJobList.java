/*
 * A list of address book job items that also carries its session, a search type and an enabled
 * flag; the request and output tasks extend it and read the type to decide what to do. setState
 * and getSearchType both work on the same type field, which starts at 0.
 */
package net.rim.protocol.im.service.sametime.addressbook;

import java.util.ArrayList;

import net.rim.protocol.im.service.sametime.SametimeImSession;

public class AddressBookJobList extends ArrayList implements AddressBookConstants{
  
  protected SametimeImSession service = null;
 
  /**
   * Read by AddressBookOutputTask.run: 1 sends avatars, 2 sends address book updates, and any
   * other value does nothing.
   */
  private int                 type = 0;
  private boolean             enabled = true;
   
  /**
   * Create new job queue
   */
  public AddressBookJobList() {
    super();
  }          
  
  /**
   * Create new job queue
   */
  public AddressBookJobList(SametimeImSession service) {
    super();
    this.service = service;
  }    
  
  /**
   * Constructors without a type leave it at 0, and those without a flag leave the job enabled.
   */
  public AddressBookJobList(SametimeImSession service, boolean enabled) {
    this.service = service;
    this.enabled  = enabled;
  }    
  
  public AddressBookJobList(SametimeImSession service, int type) {
    this.service = service;
    this.type = type;
  }    
  
  public AddressBookJobList(SametimeImSession service, int type, int name) {
    this.service = service;
    this.type = type;
  }    
  
  public AddressBookJobList(SametimeImSession service, int type, boolean enabled) {
    this.service = service;
    this.type = type;
    this.enabled  = enabled;
  }      
  
  public AddressBookJobList(SametimeImSession service, int type, int name, boolean enabled) {
    this.service = service;
    this.type = type;
    this.enabled  = enabled;
  }
  
  @Override
  public void setState(int type) {
    this.type = type;
  }    
  
  /**
   * Return the Jobs state
   */
  @Override
  public int getSearchType() {
    return this.type;
  }    
  
  /**
   * Set the Job actual service
   */
  public void setService(SametimeImSession service) {
    this.service = service;
  }      
  
  /**
   * Get the service of this Job
   */
  public SametimeImSession getService() {
    return this.service;
  }      
  
  public boolean isEnabled() {
    return enabled;
  }    
  
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
