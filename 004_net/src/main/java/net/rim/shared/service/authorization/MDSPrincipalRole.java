/*
 * Holds one principal-to-role pairing as two names; there are no setters, so both stay null after
 * the default constructor.
 */
package net.rim.shared.service.authorization;

public class MDSPrincipalRole {

  protected String  principalName = null;
  protected String  roleName      = null;

  // Default Constructor
  public MDSPrincipalRole( )
  {
  }

  public MDSPrincipalRole( String principalName, String roleName )
  {
    this.principalName = principalName;
    this.roleName      = roleName;
  }

  public String getPrincipalName( )
  {
    return principalName;
  }

  public String getRoleName( )
  {
    return roleName;
  }
}
