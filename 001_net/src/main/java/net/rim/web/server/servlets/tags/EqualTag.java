package net.rim.web.server.servlets.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.BeanUtils;

/**
 A tag that includes it's tag body if it's bean
 property value equals a comparison value.
 */

public class EqualTag extends TagSupport{
  ///////////////////////////////////////////////////////////////////////////
  // Local Member Variables
  private String bean = null;
  private String property = null;
  private String value = null;

  ///////////////////////////////////////////////////////////////////////////
  // Constructors
  public EqualTag() throws JspException{
  }
  ///////////////////////////////////////////////////////////////////////////
  // Local Member Methods
  public int doStartTag() throws JspException{
    try{
      String val = null;
      Object obj = pageContext.findAttribute(bean);
      if(obj != null){
        // Without a property, the bean's own toString is compared.
        if(this.property == null)
          val = obj.toString();
        else
          val = BeanUtils.getProperty(obj, this.property);
      }
      // The comparison is exact and case-sensitive. A null comparison value never matches.
      if(val != null && val.equals(this.value))
        return EVAL_BODY_INCLUDE;
      else
        return SKIP_BODY;
    }
    // wrap any failure in a JspException with its cause
    catch(Exception err){
      throw new JspException(err);
    }
  }

  public void release(){
    this.bean = null;
    this.property = null;
    this.value = null;
    return;
  }
  ///////////////////////////////////////////////////////////////////////////
  // Gets and Sets for private data members
  public void setBean(String bean){
    this.bean = bean;
  }

  public String getBean(){
    return this.bean;
  }

  public void setProperty(String property){
    this.property = property;
  }

  public String getProperty(){
    return this.property;
  }

  public void setValue(String value){
    this.value = value;
  }

  public String getValue(){
    return this.value;
  }
}
