/*
 * At the end of the tag it builds a fresh Alternator, so each use starts again at the first value,
 * and binds it in page scope under the given name, where it replaces any earlier attribute of that
 * name.
 */
package net.rim.web.server.servlets.tags;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag that splits the comma separated "valueList"
 * attribute and stores an Alternator cycling through
 * those values in the page attribute given by "name".
 */

public class AlternatorTag extends TagSupport{

  private String name = null;
  private String valueList = null;
  
  public AlternatorTag() throws JspException{
  }

  public int doEndTag() throws JspException{
    // Empty tokens are skipped and spaces are kept, so "a,,b " yields two values, "a" and "b ". A
    // list with no tokens gives an Alternator whose first getValue call fails at index 0.
    StringTokenizer items = new StringTokenizer(this.valueList, ",", false);
    ArrayList itemList = new ArrayList();
    while (items.hasMoreTokens())
      itemList.add(items.nextToken());
    Alternator alternator = new Alternator();
    alternator.setValues(itemList.toArray());
    pageContext.setAttribute(this.name, alternator);
    return SKIP_BODY;
  }

  /**
   * Clears both attributes so a reused handler keeps no earlier list or name.
   */
  public void release(){
    this.name = null;
    this.valueList = null;
    return;
  }

  public void setName(String name){
    this.name = name;
  }

  public String getName(){
    return this.name;
  }

  public void setValueList(String valueList){
    this.valueList = valueList;
  }

  public String getValueList(){
    return this.valueList;
  }

}
