/*
 * Links a URL pattern, by its integer id, to a role name, together with an access policy for that
 * relation.
 */
package net.rim.shared.service.authorization;

public class MDSUrlPatternRole {

  // Access Policy for Url pattern/role relation
  //
  public static final int POLICY_DENY  = 1;
  public static final int POLICY_ALLOW = 0;
  /**
   * POLICY_UNSP is the default policy, kept by the default constructor and by the (id, roleName)
   * constructor.
   */
  public static final int POLICY_UNSP  = -1;

  // MEMBERS

  protected int     id       = -1;
  protected String  roleName = null;
  protected int     policy   = POLICY_UNSP;

  // METHODS

  // Default Constructor
  public MDSUrlPatternRole( )
  {
  }

  public MDSUrlPatternRole( int id, String roleName )
  {
    this.id       = id;
    this.roleName = roleName;
  }

  public MDSUrlPatternRole( int id, String roleName, int policy )
  {
    this.id       = id;
    this.roleName = roleName;
    this.policy   = policy;
  }

  /**
   * This constructor leaves id at -1 until setId is called.
   */
  public MDSUrlPatternRole( String roleName, int policy )
  {
    this.roleName = roleName;
    this.policy   = policy;
  }

  public int getId( )
  {
    return id;
  }

  public void setId( int id )
  {
    this.id = id;
  }

  public String getRoleName( )
  {
    return roleName;
  }

  public void setRoleName( String roleName )
  {
    this.roleName = roleName;
  }

  public int getPolicy( )
  {
    return policy;
  }

  public void setPolicy( int policy )
  {
    this.policy = policy;
  }
}
