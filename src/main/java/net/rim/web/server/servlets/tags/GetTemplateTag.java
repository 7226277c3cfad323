package net.rim.web.server.servlets.tags;

import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class GetTemplateTag extends BodyTagSupport {
    private String name = null;
    private String defaultContent = null;

    /**
     * Mutator for the name of the parameter for which this GetTemplateTag searches
     * @param newName Name of parameter
     */
    public void setName(String newName) {
        name = newName;
    }

    public String getName() {
        return name;
    }

    /**
     * Mutator for the default body content for this GetTemplatTag
     * @param newDefault Default content
     */
    public void setDefault(String newDefault) {
        defaultContent = newDefault;
    }

    public String getDefaultContent() {
        return defaultContent;
    }

    /**
     * If name/content pair found, display content, otherwise we look for default
     * body content.
     */
    public int doStartTag() throws JspException {
        // This map is the one InsertTemplateTag publishes in request scope and PutTemplateTag
        // fills.
        Map parameters = (Map)pageContext.getAttribute( InsertTemplateTag.TEMPLATE_PARAMS_KEY, PageContext.REQUEST_SCOPE );

        PageParameter parameter = null;

        if ( parameters != null )
            parameter = (PageParameter)parameters.get( name );

        try {
            if ( parameter != null ) {
                // Direct content is written as literal text. Otherwise the content is a path
                // included at this point.
                if ( parameter.isDirect() ) {
                    pageContext.getOut().write( parameter.getContent() );
                } else {
                    pageContext.include( parameter.getContent() );
                }
            } else if ( defaultContent != null ) {
                // The default is always a path to include, never literal text. With neither a
                // parameter nor a default, nothing is written.
                pageContext.include( defaultContent );
            }
        } catch ( Exception e ) {
            throw new JspException( e.getMessage() );
        }

        // The tag's own body is always skipped.
        return SKIP_BODY;
    }

    /**
     * Free memory allocated to this GetTemplateTag
     */
    public int doEndTag() {
        // A reused handler must be given its name and default again.
        defaultContent = null;
        name = null;
        return SKIP_BODY;
    }

    /**
     * frees resources
     */
    public void release() {
        name = null;
        defaultContent = null;
    }
}
