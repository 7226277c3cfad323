package net.rim.web.server.servlets.tags;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * This IteratorTEI class is a subclass of <code>TagExtraInfo</code>. It
 * describes the scripting variables that the iterator tag declares, built from
 * the <code>TagData</code> object for this tag: the loop variable, whose name
 * and type come from the tag's attributes, and an index variable.
 */
public class IteratorTEI extends TagExtraInfo {

    /**
     * Declares the loop variable named by the "name" attribute, with the type
     * given by the "type" attribute (<code>java.lang.Object</code> if not
     * set), and an "index" variable of type <code>java.lang.Integer</code>.
     * Both variables use <code>AT_BEGIN</code> scope.
     * 
     * @param data
     *            TagData object which represents the attributes of the tag in
     *            the JSP page.
     * 
     * @return VariableInfo array, new VariableInfo array
     */
    public VariableInfo[] getVariableInfo(TagData data) {
        // A missing "type" attribute falls back to java.lang.Object, so the loop variable always
        // has a declared type.
        String type = data.getAttributeString("type");
        if (type == null) {
            type = "java.lang.Object";
        }
        VariableInfo loopVariable = new VariableInfo(data
                .getAttributeString("name"), type, true, VariableInfo.AT_BEGIN);
        // The index variable is always named "index", whatever the tag's attributes say.
        VariableInfo varIndex = new VariableInfo("index", "java.lang.Integer",
                true, VariableInfo.AT_BEGIN);
        // The loop variable comes first, then the index.
        return new VariableInfo[] { loopVariable, varIndex };
    }
}
