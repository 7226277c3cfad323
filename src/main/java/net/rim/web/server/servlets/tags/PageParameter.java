package net.rim.web.server.servlets.tags;

/**
 * Holds one named template value: literal text or a page path.
 */
public class PageParameter {
    private String content = null;
    /**
     * True means content is written as text. False means it is a path that GetTemplateTag
     * includes.
     */
    private boolean direct = true;

    /**
     * Accessor for the content
     * @return JSP file or string offered to a Template
     */
    public String getContent() {
        return content;
    }

    /**
     * Mutator for the content
     * @param newContent JSP file or string offered to a Template
     */
    public void setContent(String newContent) {
        content = newContent;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setIsDirect(boolean newDirect) {
        direct = newDirect;
    }
}
