/*
 * Holds one template parameter: literal text to write as is when direct, which is the default, or
 * otherwise a path to include.
 */
package net.rim.web.server.servlets.tags;

public class PageParameter{
  private String content = null;
  private boolean direct = true;
  
  public String getContent(){
    return this.content;
  }

  public void setContent(String content){
    this.content = content;
  }

  public boolean isDirect(){
    return this.direct;
  }

  public void setIsDirect(boolean direct){
    this.direct = direct;
  }
}
