package net.rim.web.server.servlets.tags;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PutTemplateTag extends BodyTagSupport {
    private String name;
    private String contentUrl = null;

    /**
     * Set the content url for this PutTemplateTag
     */
    public void setContentURL(String contentURL) {
        contentUrl = contentURL;
    }

    /**
     * Accessor for content url
     */
    public String getContentURL() {
        return contentUrl;
    }

    /**
     * Sets the name to this PutTemplateTag
     */
    public void setName(String newName) {
        name = newName;
    }

    /**
     * Accessor for name
     */
    public String getName() {
        return name;
    }

    /**
     * Triggers evaluation of our body
     * @return EVAL_BODY_BUFFERED
     */
    public int doStartTag() {
        // Buffered so the body is captured as the parameter's text instead of reaching the output.
        return EVAL_BODY_BUFFERED;
    }

    /**
     * Takes body contents and inserts a name/content parameter into the page's
     * hashmap of parameters.
     * @return SKIP_BODY
     */
    public int doEndTag() throws JspException {
        BodyContent body = getBodyContent();
        PageParameter parameter = new PageParameter();

        // Without contentURL, the body text is the content. With it, the URL is stored and the
        // body is discarded.
        if (contentUrl == null) {
            parameter.setContent( body != null ? body.getString() : "" );
            parameter.setIsDirect(true);
        }
        else {
            parameter.setContent(contentUrl);
            parameter.setIsDirect(false);
        }

        Map parameters = (Map)pageContext.getAttribute( InsertTemplateTag.TEMPLATE_PARAMS_KEY, PageContext.REQUEST_SCOPE );

        // Fails outside an InsertTemplateTag or for a repeated name. Inherited names are copied
        // in, so a nested put cannot override them.
        if ( parameters == null || parameters.containsKey( name ) ) {
            throw new JspException();
        }
        else
            parameters.put( name, parameter );
        
        try {
            if ( body != null )
                body.clear();
        }
        catch ( IOException e ) {
            throw new JspException( e.getMessage(), e );
        }

        // A reused handler must be given both attributes again.
        contentUrl = null;
        name = null;

        return ( SKIP_BODY );
    }
}
