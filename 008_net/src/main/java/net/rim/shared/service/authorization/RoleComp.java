package net.rim.shared.service.authorization;

import java.util.Comparator;

/**
 * Compares two MDSRole objects by name.
 */
public class RoleComp implements Comparator
{

  /**
   * Compares the names of the two Roles. Returns negative, 0, or positive as
   * does String.compareTo().
   */
  public int compareRoleNames(MDSRole r1, MDSRole r2)
  {
    // Both roles must have non-null names, or this throws NullPointerException. The ordering is
    // case-sensitive, as String.compareTo is.
    return r1.getName().compareTo(r2.getName());
  }

  /**
   * Returns true only if the given object is this comparator.
   */
  @Override
  public boolean equals(Object comp)
  {
    return this == comp;
  }

  /**
   * Can be used as a Comparator.
   */
  public int compare(Object r1, Object r2)
  {
    // Both arguments must be MDSRole instances, or the cast throws ClassCastException.
    return this.compareRoleNames((MDSRole) r1, (MDSRole) r2);
  }

}
