/*
 * Declares what a window frame holding WindowContents must offer: setting, clearing and reading
 * its contents, title, selection and visibility, plus disposal and a closing notification.
 */
package net.rim.ide;

interface IDEWindowContentHolder
{
  public abstract String getNameOfFrame();

  public abstract void setContents(WindowContents contents);

  public abstract void clearContents();

  public abstract WindowContents getContents();

  public abstract void dispose();

  public abstract void setTitle(String title);

  public abstract String getTitle();

  public abstract void setSelected(boolean selected);

  public abstract void setVisible(boolean visible);

  public abstract void fireClosing();
}
