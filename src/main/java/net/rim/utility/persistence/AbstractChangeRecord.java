/*
 * Answers both change questions from the type field that subclasses set.
 */
package net.rim.utility.persistence;

public abstract class AbstractChangeRecord implements ChangeRecord {
  protected ChangeType type;

  /*
   * @see ChangeRecord#isDeletion
   */
  @Override
  public boolean isDeletion() {
    // Comparing from the constant means a null type gives false instead of throwing.
    return ChangeType.DELETION.equals(type);
  }

  /*
   * @see ChangeRecord#isUpdate
   */
  @Override
  public boolean isUpdate() {
    return ChangeType.UPDATE.equals(type);
  }
}
