/*
 * Declares the scripting variables IteratorTag publishes. The first is named by the tag's "name"
 * attribute and typed by its "type" attribute. The second is "index" of type Integer. Both are new
 * variables visible from the start tag onward.
 */
package net.rim.web.server.servlets.tags;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class IteratorTEI extends TagExtraInfo{
  // constructor
  public IteratorTEI(){
  }

  // getVariableInfo
  public VariableInfo[] getVariableInfo(TagData data){
    String type = data.getAttributeString("type");
    if(type == null)
      type = "java.lang.Object";
    // The true flag makes the page declare a new variable rather than reuse an existing one.
    VariableInfo val1 = new VariableInfo(data.getAttributeString("name"),
                                         type,
                                         true,
                                         VariableInfo.AT_BEGIN);
    VariableInfo val2 = new VariableInfo("index",
                                         "java.lang.Integer",
                                         true,
                                         VariableInfo.AT_BEGIN);
    VariableInfo[] retVal = new VariableInfo[2];
    retVal[0] = val1;
    retVal[1] = val2;
    return retVal;
  }
}
