package net.rim.web.tags.monitor;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.application.logging.ApplicationLogger;

/**
 *	MVTableAddMVTag defines a member variable to be added to the parent 
 *	MVTableInitTag tag block.  Attributes are described below:
 * <P>
 * <table border="1" cellspacing="0" cellpadding="4">
 *
 * <tr bgcolor="#CCCCFF">
 *           <th  align="left" width="105" valign="top"><b><font size="-1" face="Arial, Helvetica, sans-serif">
 *             Attribute Name
 *             </font></b></th>
 *           <th  align="left" width="423" valign="top"><b><font size="-1" face="Arial, Helvetica, sans-serif">
 *             Description
 *             </font></b></th>
 * </tr>
 *
 * <tr>
 *           <td  align="left" width="105" valign="top"><font size="-1" face="Arial, Helvetica, sans-serif">
 *             Name 
 *             </font></td>
 *           <td  align="left" width="423"> 
 *             <font size="-1" face="Arial, Helvetica, sans-serif">
 *             This is the name of the member variable.  
 *             </font></td>
 * </tr>
 *
 * <tr>
 *           <td  align="left" width="105" valign="top"><font size="-1" face="Arial, Helvetica, sans-serif">
 *              Id
 *             </font></td>
 *           <td  align="left" width="423"> 
 *             <font size="-1" face="Arial, Helvetica, sans-serif">
 *             Use this to specify a unique id for the member variable.  If not
 *             explicitly specified, it is assigned the same name as in the "Name" attribute.
 *             </font></td>
 * </tr>
 *
 * <tr> 
 *           <td  align="left" width="105" valign="top"> <font size="-1" face="Arial, Helvetica, sans-serif">
 *             Operation
 *             </font> </td>
 *           <td  align="left" width="423"> 
 *             <font size="-1" face="Arial, Helvetica, sans-serif">
 *             This specifies the operation to be used on the member variable.
 *             This defaults to the operation specified in the parent MVTableInitTag tag 
 *             block.
 *             </font> </td>
 * </tr>
 *
 * <tr>
 *           <td  align="left" width="105" valign="top"><font size="-1" face="Arial, Helvetica, sans-serif">
 *             Description
 *             </font></td>
 *           <td  align="left" width="423"> 
 *             <font size="-1" face="Arial, Helvetica, sans-serif">
 *             This specifies the text that describes the member variable. If not 
 *             specified, this will contain the text of the "Operation" and "Name" attributes.
 *             </font></td>
 * </tr>
 * 
 * </table>
 * 
 */

public class MVTableAddMVTag extends TagSupport {
	/**
	 * Only tagName has no default. id, operation and description are filled in by doStartTag when
	 * they are still null.
	 */
	protected String tagName;
	protected String id;
	protected String operation = null;
	protected String description;
	public int index;
	private boolean idDefaulted, operationDefaulted, descriptionDefaulted;

	/**
	 *  Causes the addition of the member variable to the parent
	 *  MVTableInitTag tag block.  An exception is thrown if the tag
	 *  is not nested within such a block.
	 */
	public int doStartTag() throws JspTagException {
		Tag parent = getParent();
		// Only the immediate parent is checked. An MVTableInitTag further out does not satisfy
		// nesting.
		if (parent == null || !(parent instanceof MVTableInitTag)) {
			throw new JspTagException(MVTableAddMVTag.class + " " +
			ApplicationLogger.getResource("MONITOR_JSPTAGS_IMPROPER_NESTING") + " " +
			MVTableInitTag.class);
		}

		// Defaults are applied in this order because description is built from operation. For
		// example, name "count" with an inherited operation "Sum" gives description "Sum count".
		// If name is also unset, id stays null and the description ends in "null".
		if (idDefaulted) id = null;
		if (operationDefaulted) operation = null;
		if (descriptionDefaulted) description = null;
		if (id == null) {
			id = tagName;
			idDefaulted = true;
		}
		if (operation == null) {
			// The operation is read from the parent when this tag starts, so it is the parent's
			// value at that moment.
			operation = ((MVTableInitTag)parent).getOperation();
			operationDefaulted = true;
		}
		if (description == null) {
			description = operation + " " + tagName;
			descriptionDefaulted = true;
		}
		((MVTableInitTag)parent).addMonitorVarable(this);		
		// Any body content of this tag is ignored.
		return SKIP_BODY;
	}
	
	/**
	 * Return name of the member variable.
	 * 
	 * 	@return tagName the name of the member variable.
	 */
	public String getName(){
		return tagName;
	}
	
	/**
	 * Return id of the member variable.
	 * 
	 * 	@return id the id of the member variable
	 */
	public String getId(){
		return id;
	}
	
	/**
	 * Return operation of the member variable.
	 * 
	 * 	@return operation the operation of the member variable
	 */
	public String getOperation(){
		return operation;
	}
	
	/**
	 * Return member variable description.
	 * 
	 * 	@return description description of the member variable
	 */
	public String getDescription(){
		return description;
	}
	
	/**
	 * Set member variable name.
	 * 
	 *  @param name member variable name
	 */
	public void setName(String name) {
		// The defaults are written into the fields themselves. If the handler instance is reused,
		// a default from an earlier use is cleared and computed again.
		tagName = name;
	}
	
	/**
	 * Set member variable id.
	 * 
	 *  @param arg member variable id
	 */
	public void setId(String arg) {
		id = arg;
		idDefaulted = false;
	}
    
    /**
	 * Set member variable operation.
	 * 
	 *  @param arg member variable operation
	 */
  public void setOperation(String arg) {
		operation = arg;
		operationDefaulted = false;
	}
	
  /**
	 * Set member variable description.
	 * 
	 *  @param arg member variable description
	 */
	public void setDescription(String arg) {
		description = arg;
		descriptionDefaulted = false;
	}
}
