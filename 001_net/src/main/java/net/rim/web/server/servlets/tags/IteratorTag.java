/*
 * Repeats its body once per element from one of several sources. These are an Enumeration, an
 * Iterator, a Collection, or a Collection found from a page attribute, optionally through a bean
 * property. Before each pass it binds the current element in page scope under the tag's name and
 * binds "index" to a zero-based counter. Each pass is buffered, then copied to the enclosing
 * writer. Before the next pass, the separator is written into the cleared buffer, so separators
 * fall only between elements. doEndTag calls release, so every use starts from reset state.
 */
package net.rim.web.server.servlets.tags;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.beanutils.PropertyUtils;

/**
  Tag that iterates over a collection utilizing
  the name attribute naming each iteration with the
  value of the attribute "type" and the implicit
  variable "index" holding the iteration's
  index value.
 */

public class IteratorTag extends BodyTagSupport{
  private Collection members = null;
  private String membersBean = null;
  private String membersProperty = null;
  private Iterator iterator = null;
  /**
   * The separator is written before every element except the first; the empty default adds
   * nothing.
   */
  private String separator = "";
  private Enumeration enumeration = null;
  private String name;
  private String type = "java.lang.Object";
  /**
   * Selects which source the start and after-body steps read: the Enumeration when true, the
   * Iterator otherwise.
   */
  private boolean usingEnumeration = false;
  /**
   * Counts elements already bound; it is published as "index" and then incremented, so the first
   * pass sees 0.
   */
  private int index = 0;

  public IteratorTag(){
  }

  public void release(){
    this.membersBean = null;
    this.membersProperty = null;
    this.members = null;
    this.iterator = null;
    this.enumeration = null;
    this.usingEnumeration = false;
    this.index = 0;
    this.type = "java.lang.Object";
    this.separator = "";
  }

  public void setMembers(Collection members){
    this.members = members;
    // Each call takes a new iterator and restarts the index at 0. A null collection throws
    // NullPointerException here.
    this.iterator = members.iterator();
    this.usingEnumeration = false;
    this.index = 0;
  }

  public void setEnumerator(Enumeration enumeration){
    this.enumeration = enumeration;
    // The index is not reset here, so it continues from its current value.
    this.usingEnumeration = true;
  }

  public void setIterator(Iterator iterator){
    this.iterator = iterator;
    this.usingEnumeration = false;
  }

  public void setName(String name){
    this.name = name;
  }

  public void setType(String type){
    this.type = type;
  }

  public String getType(){
    return this.type;
  }

  public String getName(){
    return this.name;
  }

  public Collection getMembers(){
    return this.members;
  }

  public Iterator getIterator(){
    return this.iterator;
  }

  public Enumeration getEnumeration(){
    return this.enumeration;
  }

  public int doStartTag(){
    if(this.usingEnumeration){
      if(this.enumeration != null && this.enumeration.hasMoreElements()){
        pageContext.setAttribute(this.name, this.enumeration.nextElement());
        pageContext.setAttribute("index", new Integer(this.index));
        this.index++;
        return EVAL_BODY_BUFFERED;
      } else
        return SKIP_BODY;
    } else{
      // A membersBean that resolves to a Collection replaces any iterator set directly.
      // Enumeration mode never consults the bean.
      setMembersFromBean();
      if(this.iterator == null)
        return SKIP_BODY;
      if(this.iterator.hasNext()){
        pageContext.setAttribute( this.name, this.iterator.next());
        pageContext.setAttribute("index", new Integer(this.index));
        this.index++;
        return EVAL_BODY_BUFFERED;
      } else
        return SKIP_BODY;
    }
  }

  public int doEndTag() throws JspException{
    release();
    return EVAL_PAGE;
  }

  /**
   * Looks up membersBean in any scope and, when a Collection is obtained, installs it through
   * setMembers. Without a membersBean, or when the lookup finds nothing, the current iterator is
   * kept.
   */
  private void setMembersFromBean(){
    // if a membersBean is associated with this tag, look it up; if a property
    // is also given, read the collection from that property, otherwise the
    // bean itself is the collection to loop through
    if(this.membersBean != null){
      Object membersObj = pageContext.findAttribute(this.membersBean);
      if(membersObj != null){
        Collection members = null;
        if(this.membersProperty != null){
          try{
            // A failed property read, including a value that is not a Collection, is swallowed,
            // leaving members null. The earlier iterator is kept in that case.
            members = (Collection)PropertyUtils.getProperty(membersObj, this.membersProperty);
          }
          // if the property can't be read as a collection, leave the members unchanged
          catch(Exception exc){
          }
        } else
          members = (Collection)membersObj;
        // Without a property the bean itself is cast, so a bean that is not a Collection throws
        // ClassCastException out of doStartTag.
        if(members != null)
          setMembers(members);
      }
    }
    return;
  }

  public int doAfterBody() throws JspTagException{
    BodyContent body = getBodyContent();
    try{
      // Write out to the next scope of out
      body.writeOut(getPreviousOut());
      // Clear the body in preparation for more processing
      body.clearBody();
      // Example with [a, b, c] and separator ", ": pass one buffers a's body. Here it is flushed,
      // ", " is buffered, and b is bound. The pattern repeats until hasNext is false, giving a's
      // body, ", ", b's body, ", ", c's body.
      if(this.usingEnumeration){
        if(this.enumeration != null && this.enumeration.hasMoreElements()){
          pageContext.setAttribute(this.name, this.enumeration.nextElement());
          pageContext.setAttribute("index", new Integer(this.index));
          this.index++;
          body.write(this.separator);
          return EVAL_BODY_BUFFERED;
        } else
          return SKIP_BODY;
      } else{
        if(this.iterator == null)
          return SKIP_BODY;
        if(!this.iterator.hasNext())
          return SKIP_BODY;
        pageContext.setAttribute(this.name, this.iterator.next());
        pageContext.setAttribute("index", new Integer(this.index));
        this.index++;
        body.write(this.separator);
        return EVAL_BODY_BUFFERED;
      }
    } catch(IOException ioe){
      // I/O failures while copying the body or writing the separator keep only their message.
      throw new JspTagException("IterationTag: " + ioe.getMessage());
    }
  }

  public void setMembersBean(String membersBean){
    this.membersBean = membersBean;
  }

  public String getMembersBean(){
    return this.membersBean;
  }

  public void setMembersProperty(String membersProperty){
    this.membersProperty = membersProperty;
  }

  public String getMembersProperty(){
    return this.membersProperty;
  }

  public void setSeparator(String separator){
    this.separator = separator;
  }

  public String getSeparator(){
    return this.separator;
  }

}
