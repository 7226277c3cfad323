package net.rim.shared.service.authorization;

/**
 * MDSPrincipalRole holds the principal role relationship data.
 */
public class MDSPrincipalRole
{
  protected String principalName = null;
  protected String roleName = null;

  /**
   * Both names stay null here, and this class has no setters, so only a subclass or same-package
   * code can fill the protected fields.
   */
  public MDSPrincipalRole ()
  {
  }

  public MDSPrincipalRole (String principalName, String roleName)
  {
    this.principalName = principalName;
    this.roleName = roleName;
  }

  /**
   * Get the value of principal name.
   * @return value of principal name.
   */
  public String getPrincipalName()
  {
    return principalName;
  }

  /**
   * Get the value of role name.
   * @return value of role name.
   */
  public String getRoleName()
  {
    return roleName;
  }
}
