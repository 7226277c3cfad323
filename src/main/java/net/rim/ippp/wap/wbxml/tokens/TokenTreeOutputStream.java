package net.rim.ippp.wap.wbxml.tokens;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import net.rim.protocol.http.content.transcoder.vnd.rim.xml.WBXMLBuilder;

/**
 * Passes bytes through to out while counting them. markNode, descend and ascend record a tree of
 * byte offsets, which toBytes flattens into a linked record table.
 */
public class TokenTreeOutputStream extends FilterOutputStream
{
    public TokenTreeNode root;
    public Stack nodeStack;
    public int byteCount = 0;

    // These members are filled by the flatten method.
    public Vector tokenIds;
    public Vector tokenLinks;

    public TokenTreeOutputStream(OutputStream out)
    {
        super(out);
        nodeStack = new Stack();

        root = new TokenTreeNode(this, -1);
        nodeStack.push(root);
        tokenIds = new Vector();
        tokenLinks = new Vector();
    }

    /**
     * Each override writes straight to out, so every byte is counted exactly once.
     */
    public void write(byte[] b) throws IOException
    {
        out.write(b);
        byteCount += b.length;
    }

    public void write(byte[] b, int offset, int length) throws IOException
    {
        out.write(b, offset, length);
        byteCount += length;
    }

    public void write(int b) throws IOException
    {
        out.write(b);
        byteCount++;
    }
    
    /**
     * The new node's code is the current byte offset. Two marks with no bytes written between them
     * get the same code, and flatten cannot tell those nodes apart.
     */
    public void markNode()
    {
        TokenTreeNode parentNode = (TokenTreeNode)nodeStack.peek();
        parentNode.addChild(byteCount);
    }
    
    /**
     * markNode must be called first. With no child yet, getLastChild throws.
     */
    public void descend()
    {
        TokenTreeNode parentNode = (TokenTreeNode)nodeStack.peek();
        nodeStack.push(parentNode.getLastChild());
    }
    
    /**
     * Popping the root leaves the stack empty, so the next markNode or descend throws
     * EmptyStackException.
     */
    public void ascend()
    {
        nodeStack.pop();
    }
    
    /**
     * Emits each record as a code followed by the index of its first child's record, both as WBXML
     * multi-byte integers. A root with no children yields a single (0, 0) record.
     */
    public byte[] toBytes()
    {
        flatten(root.children);
        
        // Write the flattened bytes to a ByteArrayOutputStream
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int i = 0; i < tokenIds.size(); i++)
        {
            Integer id = (Integer)tokenIds.elementAt(i);
            Integer next = (Integer)tokenLinks.elementAt(i);

            try
            {
                WBXMLBuilder.writeMultiByteInt(bos, id.intValue());
                WBXMLBuilder.writeMultiByteInt(bos, next.intValue());
            }
            catch (IOException e)
            {
            }
        }

        // Convert to a byte[]
        return bos.toByteArray();
    }

    /**
     * Walks the tree breadth first. Each sibling group becomes a run of records ending in a (0, 0)
     * terminator. The root itself (code -1) is never emitted.
     */
    private void flatten(Vector nodeSet)
    {
        Vector nextLevelSets = new Vector();
        nextLevelSets.addElement(nodeSet);
        
        Hashtable nextRecords = new Hashtable();
        Integer nextRecord;

        while (nextLevelSets.size() > 0)
        {
            // Remove the current set from list of next set of elements
            Vector currentSet = (Vector)nextLevelSets.elementAt(0);
            nextLevelSets.remove(0);
            
            // Iterate over elements in the current set
            for (int j = 0; j < currentSet.size(); j++)
            {
                TokenTreeNode currentNode = (TokenTreeNode)currentSet.elementAt(j);
                
                // Write the current node's data
                tokenIds.addElement(new Integer(currentNode.code));

                // Remember the record index of the first node of this set.
                if (j == 0)
                {
                    // Keyed by code, so codes must be unique. A repeated code would make a link
                    // point at the later group.
                    nextRecords.put(new Integer(currentNode.code),
                                    new Integer(tokenIds.size() - 1));
                }
                
                // Write data for first child of the current node, 
                // if child nodes exist.
                if (currentNode.children.size() > 0)
                {
                    tokenLinks.addElement(new Integer(
                            ((TokenTreeNode)currentNode.children.elementAt(0)).code));
                }
                else
                {
                    tokenLinks.addElement(new Integer(0));

                }
                
                // Add the current node's children to the set of 
                // elements of the next level iteration. 
                if (currentNode.children.size() > 0)
                {
                    nextLevelSets.addElement(currentNode.children);
                }
            }
            
            // Write null record to indicate end of elements from current set.
            tokenIds.addElement(new Integer(0));
            tokenLinks.addElement(new Integer(0));
        }
        
        // Iterate over links to correct the pointers.  Currently,
        // tokenLinks contain the code of each node's first child;
        // this loop replaces it with the index of that child's record.
        Integer currentCode;
        // Example: root children A=5 and B=9, with A having child C=12, give records 0:(5,12)
        // 1:(9,0) 2:(0,0) 3:(12,0) 4:(0,0). Here the link 12 becomes 3.
        for (int i = 0; i < tokenLinks.size(); i++)
        {
            currentCode = (Integer)tokenLinks.elementAt(i);
            // A link of 0 means no child and is left unchanged.
            if (currentCode.intValue() != 0)
            {
                nextRecord = (Integer)nextRecords.get(currentCode);
                tokenLinks.setElementAt(nextRecord, i);
            }
        }
    }
}
