/*
 * Holds one authorization rule row, filled through its setters and read back through its getters.
 * toString joins principal, role, pattern and policy with single spaces.
 */
package net.rim.shared.service.authorization;

/**
 * This class holds one authorization rule row: principal, role, URL pattern and policy.
 */
public class AuthorizationRuleEntry
{
  private String principalName;
  private String roleName;
  private String urlPattern;
  /**
   * Left unset, this stays 0, which matches POLICY_ALLOW in MDSUrlPatternRole rather than
   * POLICY_UNSP.
   */
  private int policy; // policy from the url pattern role mapping

  public String getUrlPattern()
  {
    return urlPattern;
  }

  public int getPolicy()
  {
    return policy;
  }

  public String getPrincipalName()
  {
    return principalName;
  }

  public String getRoleName()
  {
    return roleName;
  }

  public void setUrlPattern(String urlPattern)
  {
    this.urlPattern = urlPattern;
  }

  public void setPolicy(int policy)
  {
    this.policy = policy;
  }

  public void setPrincipalName(String principalName)
  {
    this.principalName = principalName;
  }

  public void setRoleName(String roleName)
  {
    this.roleName = roleName;
  }

  public String toString()
  {
    // A null field prints as "null": principal "pi", role "push_initiator", no pattern and policy
    // 1 give "pi push_initiator null 1".
    StringBuffer buf = new StringBuffer();

    buf.append (principalName).append (' ');
    buf.append (roleName).append (' ');
    buf.append (urlPattern).append (' ');
    buf.append (policy);

    return buf.toString();
  }
}
