/*
 * Plain data holder for one authorization entry, linking a principal, a role, a URL pattern and an
 * integer policy.
 */
package net.rim.shared.service.authorization;

public class AuthorizationRecord {

  private String urlPattern;
  private int policy;
  private String principalName;
  private String roleName;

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

  /**
   * Joins the four fields with single spaces in the order principal, role, pattern, policy; null
   * strings print as "null", e.g. "p1 r1 /x 0".
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(principalName);
    buffer.append(' ');
    buffer.append(roleName);
    buffer.append(' ');
    buffer.append(urlPattern);
    buffer.append(' ');
    buffer.append(policy);
    return buffer.toString();
  }
}
