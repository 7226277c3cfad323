/*
 * Hands out its values one at a time in order, wrapping from the last back to the first, starting
 * from "even" then "odd".
 */
package net.rim.web.server.servlets.tags;

public class Alternator{
  private Object[] values = {"even","odd"};
  private int index = 0;
  
  public void setValues(Object[] values ){
    this.values = values;
  }
  
  public String getValue(){
    String value = values[this.index].toString();
    this.index = (this.index + 1)%this.values.length;
    return value;
  }
  
}
