/*
 * Links one URL pattern id to a role name with an allow or deny policy. Fields start as id -1 and
 * policy POLICY_UNSP, and each constructor overwrites only the values it receives, so a partly
 * built relation still shows which parts were never set.
 */
package net.rim.shared.service.authorization;

/**
 * MDSUrlPatternRole holds a URL pattern to role relation and its policy.
 */
public class MDSUrlPatternRole
{
  /** deny policy value */
  public static final int POLICY_DENY  = 1;
  /**
   * Allow is 0 and deny 1, the same values updateRolePatterns accepts for its policies; -1 means
   * no policy was chosen.
   */
  public static final int POLICY_ALLOW = 0;
  public static final int POLICY_UNSP  = -1;

  protected int id = -1;
  protected String roleName = null;
  protected int policy = POLICY_UNSP;

  public MDSUrlPatternRole()
  {
  }

  public MDSUrlPatternRole(int id, String roleName, int policy)
  {
    this.id = id;
    this.roleName = roleName;
    this.policy = policy;
  }

  /**
   * Policy stays POLICY_UNSP here, while the next constructor leaves id at -1.
   */
  public MDSUrlPatternRole(int id, String roleName)
  {
    this.id = id;
    this.roleName = roleName;
  }

  public MDSUrlPatternRole(String roleName, int policy)
  {
    this.roleName = roleName;
    this.policy = policy;
  }

  public int getId()
  {
    return id;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public String getRoleName()
  {
    return roleName;
  }

  public void setRoleName(String roleName)
  {
    this.roleName = roleName;
  }


  public int getPolicy()
  {
    return policy;
  }

  public void setPolicy(int policy)
  {
    this.policy = policy;
  }
}
