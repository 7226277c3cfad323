/*
 * Publishes each element of a collection, iterator or enumeration to the JSP body as a page
 * attribute under the configured name, together with a zero-based "index" attribute, and writes
 * each buffered body pass to the enclosing writer. doStartTag supplies the first element, taken
 * from an enumeration if setEnumerator was the last source setter, otherwise from an iterator set
 * directly, through setMembers, or resolved from a bean by setMembersFromBean. doAfterBody flushes
 * the finished pass and advances to the next element. doEndTag calls release, so a reused instance
 * starts over.
 */
package net.rim.web.server.servlets.tags;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.beanutils.PropertyUtils;

public class IteratorTag extends BodyTagSupport {
    private Collection members = null;
    private String membersBean = null;
    private String membersProperty = null;
    private Iterator iterator = null;
    private String separator = "";
    private Enumeration enumeration = null;
    private String name;
    private String type = "java.lang.Object";
    private boolean usingEnumeration = false;
    /**
     * Zero-based position published as "index". setMembers resets it to zero, but setEnumerator
     * and setIterator leave it unchanged.
     */
    private int counter_ = 0;

    public IteratorTag() {    }

    /**
     * Release any allocated resources
     */
    public void release() {
        membersBean = null;
        membersProperty = null;
        members = null;
        iterator = null;
        enumeration = null;
        usingEnumeration = false;
        counter_ = 0;
        type = "java.lang.Object";
        separator = "";
    }

    public void setMembers(Collection newMembers) {
        members = newMembers;
        // The collection must be non-null, since iterator() is called on it at once;
        // setMembersFromBean checks for null before calling this.
        iterator = members.iterator();
        usingEnumeration = false;
        counter_ = 0;
    }

    public void setEnumerator(Enumeration newEnumeration) {
        enumeration = newEnumeration;
        // The flag follows whichever source setter ran last, and while it is true doStartTag never
        // consults membersBean.
        usingEnumeration = true;
    }

    public void setIterator(Iterator newIterator) {
        iterator = newIterator;
        usingEnumeration = false;
    }

    public void setName(String newName) {
        name = newName;
    }

    public void setType(String newType) {
        type = newType;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Collection getMembers() {
        return members;
    }

    public Iterator getIterator() {
        return iterator;
    }

    public Enumeration getEnumeration() {
        return enumeration;
    }

    /**
     * Begin or continue iteration over members
     * @return EVAL_BODY_TAG or SKIP_BODY
     */
    public int doStartTag() {
        if (usingEnumeration) {
            if ( (enumeration != null) && enumeration.hasMoreElements() ) {
                pageContext.setAttribute( name, enumeration.nextElement() );
                pageContext.setAttribute("index", new Integer(counter_));
                ++counter_;
                return EVAL_BODY_BUFFERED; // need to process body too
            }
            return SKIP_BODY;
        }
        
        // not using enumeration, so setup regular iterator
        setMembersFromBean();
        // If no bean resolved and no iterator was set, the body is skipped entirely.
        if ( iterator == null )
            return ( SKIP_BODY );

        if ( iterator.hasNext() ) {
            pageContext.setAttribute( name, iterator.next() );
            pageContext.setAttribute("index", new Integer(counter_));
            ++counter_;
            return EVAL_BODY_BUFFERED;
        }
        else
            return ( SKIP_BODY );
    }

    /**
     * Frees any allocated memory
     * @return EVAL_PAGE
     */
    public int doEndTag() {
        // release resets every field except name, restoring the default type and the empty
        // separator and dropping all sources.
        release();
        return (EVAL_PAGE);
    }

    /**
     * Loads the members collection from the specified bean and/or bean property name.
     */
    private void setMembersFromBean() {
        // When a collection is found, it replaces any iterator set earlier and the counter
        // restarts at zero.
        if ( membersBean != null ) {
            Object bean = pageContext.findAttribute(membersBean);

            if ( bean != null ) {
                Collection newMembers = null;

                if ( membersProperty != null ) {
                    try {
                        // Any exception from the property lookup or the cast is swallowed, leaving
                        // newMembers null, so the iterator set earlier, if any, stays in use.
                        newMembers = (Collection)PropertyUtils.getProperty(bean, membersProperty);
                    } catch ( Exception e ) {}
                }
                else
                    newMembers = (Collection)bean;

                if ( newMembers != null )
                    setMembers(newMembers);
            }
        }
    }

    /**
     * If it exists, this method will evaluate and process the body content.
     * @return EVAL_BODY_AGAIN or SKIP_BODY
     * @throws JspTagException There was an IO exception processing the body.
     */
    public int doAfterBody() throws JspTagException {
        BodyContent bodyContent = getBodyContent();

        try {
            // The pass just evaluated goes to the enclosing writer, and clearing afterwards leaves
            // the buffer ready for the next pass.
            bodyContent.writeOut(getPreviousOut());
            bodyContent.clearBody();

            if ( usingEnumeration ) {
                if ( (enumeration != null) && enumeration.hasMoreElements() ) {
                    pageContext.setAttribute( name, enumeration.nextElement() );
                    pageContext.setAttribute("index", new Integer(counter_));
                    ++counter_;
                    // The separator is written into the emptied buffer before the body runs again,
                    // so it comes before every element except the first. For example, members [a,
                    // b] with separator ", " and a body printing the element give "a, b".
                    bodyContent.write(separator);
                    return EVAL_BODY_BUFFERED; // need to process body too
                }

                return SKIP_BODY;
            }

            if ( iterator == null )
                return ( SKIP_BODY );

            // An exhausted iterator ends the loop. The last pass has already been written out
            // above, so nothing is lost.
            if ( !iterator.hasNext() )
                return ( SKIP_BODY );

            // Set to the next value, and processes the body again
            pageContext.setAttribute( name, iterator.next() );
            pageContext.setAttribute("index", new Integer(counter_));
            ++counter_;
            bodyContent.write(separator);

            return (EVAL_BODY_BUFFERED);
        }
        catch ( IOException e ) {
            throw new JspTagException("IterationTag: " + e.getMessage());
        }
    }

    public void setMembersBean(String newBean) {
        membersBean = newBean;
    }

    public String getMembersBean() {
        return membersBean;
    }

    public void setMembersProperty(String newProperty) {
        membersProperty = newProperty;
    }

    public String getMembersProperty() {
        return membersProperty;
    }

    public void setSeparator(String newSeparator) {
        separator = newSeparator;
    }

    public String getSeparator() {
        return separator;
    }
}
