package net.rim.web.server.servlets.tags;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class InsertTemplateTag extends BodyTagSupport {

    private HashMap templateParameters_;
    private Map parentParameters_;
    private String template_;

    /** Reserved for an HashMap of name/content pairs */
    public static final String TEMPLATE_PARAMS_KEY = "template-params";

    /**
     * Mutator for the template this InsertTemplateTag will invoke
     * @param newTemplate The name of the template
     */
    public void setTemplate(String newTemplate) {
        template_ = newTemplate;
    }

    public String getTemplate() {
        return template_;
    }

    /**
     * Accessor for all template parameters
     */
    public Map getTemplateParameters() {
        return templateParameters_;
    }

    /**
     * Copies the parameters from the enclosing template, if there is one.
     * @return EVAL_BODY_INCLUDE, since we want to utilize the body of this tag
     */
    public int doStartTag() {
        // A fresh map per tag, seeded with the enclosing template's entries. Puts made inside this
        // tag therefore never change the parent's map.
        templateParameters_ = new HashMap();
        parentParameters_ = (Map) pageContext.getAttribute( TEMPLATE_PARAMS_KEY, PageContext.REQUEST_SCOPE );

        if ( parentParameters_ != null )
            templateParameters_.putAll( parentParameters_ );

        // Published before the body runs, so PutTemplateTag inside the body adds to this map.
        pageContext.setAttribute( TEMPLATE_PARAMS_KEY, templateParameters_, PageContext.REQUEST_SCOPE );
        return EVAL_BODY_INCLUDE; // need to process body too
    }

    /**
     * Include the specified template page, replacing the template hole with the content of body
     * @return SKIP_BODY, we've already processed the body as we intended
     */
    public int doEndTag() throws JspException {
        try {
            // Included only after the body, so the template sees every put.
            pageContext.include( template_ );
            // Restores the outer template's map for whatever follows. With no parent, this tag's
            // map is removed from the request. If the include throws, nothing is restored.
            if ( parentParameters_ != null )
                pageContext.setAttribute( TEMPLATE_PARAMS_KEY, parentParameters_, PageContext.REQUEST_SCOPE );
            else
                pageContext.removeAttribute( TEMPLATE_PARAMS_KEY, PageContext.REQUEST_SCOPE );
            return SKIP_BODY;
        } catch ( Exception e ) {
            throw new JspException(e);
        }
    }

    /**
     * frees resources
     */
    public void release() {
        template_ = null;
        templateParameters_ = null;
    }
}
