package net.rim.web.tags.monitor;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.application.logging.ApplicationLogger;

/**
 * MVTableMVDescriptionTag controls the placement of a description of a member variable given an id
 * of a member variable included by the parent MVTableTagAbstract tag block.
 * 
 */
public class MVTableMVDescriptionTag extends TagSupport {
	private String variableId;
    
    /**
     * Writes the description of the member variable whose id is given, 
     * or throws an exception if an improper nesting error is detected. 
     */
	public int doStartTag() throws JspTagException {
		Tag parent = getParent();
		// The direct parent must be an MVTableTagAbstract or one of its subclasses.
		if (parent == null || !(parent instanceof MVTableTagAbstract)) {
			throw new JspTagException(MVTableMVDescriptionTag.class + " " +
			ApplicationLogger.getResource("MONITOR_JSPTAGS_IMPROPER_NESTING") + " " +
			MVTableTagAbstract.class);
		}
		
		// The lookup uses the value given to setId.
		String desc = ((MVTableTagAbstract)parent).getMonitorVariableDescription(variableId);
		
		try { 
			pageContext.getOut().write(desc); 
		} catch (IOException ioe) { }
		
        return SKIP_BODY;
	}
	
	/**
	 * Set member variable identifier. 
	 * 
	 * @param arg id of the member variable
	 */
	public void setId(String arg) {
		// Overrides TagSupport.setId, so the id attribute goes here and not into TagSupport's own
		// id.
		variableId = arg;
	}
}
