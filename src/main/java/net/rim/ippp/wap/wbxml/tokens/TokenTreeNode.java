/*
 * A tree node holding an integer code; addChild appends a child that shares the same stream, and
 * getLastChild throws when there are no children.
 */
package net.rim.ippp.wap.wbxml.tokens;

import java.util.Vector;

public class TokenTreeNode
{
    public Vector children;
    public int code;
    private final TokenTreeOutputStream outer;

    public TokenTreeNode(final TokenTreeOutputStream outer, int code)
    {
        this.outer = outer;
        this.code = code;
        children = new Vector();
    }
    
    public void addChild(int code)
    {
        children.addElement(new TokenTreeNode(outer, code));
    }
    
    public TokenTreeNode getLastChild()
    {
        return (TokenTreeNode)children.get(children.size() - 1);
    }
}
