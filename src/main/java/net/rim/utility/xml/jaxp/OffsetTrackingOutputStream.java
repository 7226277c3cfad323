package net.rim.utility.xml.jaxp;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * This class subclasses FilterOutputStream and can be used to map a document start tag to a byte offset. It also
 * allows the caller navigate the tree in the event that all elements are not in a linear sequence
 */
class OffsetTrackingOutputStream extends FilterOutputStream
{
    /**
     * Running total of bytes passed to the wrapped stream. Every recorded offset is a position in
     * this total, so all three write methods must add exactly what they forward.
     */
    int _count = 0;
    Stack nodeStack;
    Node rootNode;

    Vector offsets;
    Vector childLinks;

    /**
     * Create an instance of the OffsetTrackingOutputStream that writes to and counts the bytes of the given stream.
     */
    public OffsetTrackingOutputStream(final OutputStream os)
    {
        super(os);
        nodeStack = new Stack();
        // Sentinel parent at offset -1. It is never emitted, because flattening starts from its
        // children, which form the top-level list.
        rootNode = new Node(this, -1);
        nodeStack.push(rootNode);
        offsets = new Vector();
        childLinks = new Vector();
    }

    @Override
    public void write(final byte[] b) throws IOException
    {
        out.write(b);
        _count += b.length;
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException
    {
        // The count is added only after the wrapped write returns, so a write that throws does not
        // move later offsets.
        out.write(b, off, len);
        _count += len;
    }

    @Override
    public void write(final int b) throws IOException
    {
        out.write(b);
        _count++;
    }

    /**
     * Record attribute or value offset
     */
    public void recordNode()
    {
        final Node node = (Node) nodeStack.peek();

        // add the offset to the current list
        node.addNode(_count);
    }

    /**
     * Record Element Enter Event
     */
    public void enterNode()
    {
        final Node currentNode = (Node) nodeStack.peek();
        // Descends into the node recorded most recently at this level. recordNode must run for the
        // element before enterNode, and every enterNode must be paired with one exitNode.
        nodeStack.push(currentNode.lastChild());
    }

    /**
     * Record Element Exit Event
     */
    public void exitNode()
    {
        // pop our place in the tree
        nodeStack.pop();
    }

    /**
     * Blobify the index
     */
    public byte[] toByteArray()
    {
        // flatten tree to table in array
        flattenTree(rootNode.children);

        // output offsets in MultiByteInt format
        final ByteArrayOutputStream os = new ByteArrayOutputStream();

        Integer i, j;
        // Each table row is written as two multi-byte ints: the byte offset, then the row index
        // where that node's child list starts, or 0 for none.
        for (int index = 0; index < offsets.size(); index++)
        {
            i = (Integer) offsets.elementAt(index);
            j = (Integer) childLinks.elementAt(index);

            try
            {
                WBXMLBuilder.writeMultiByteInt(os, i);
                WBXMLBuilder.writeMultiByteInt(os, j);
            }
            catch (final IOException e)
            {
                // do nothing
            }
        }

        return os.toByteArray();
    }

    /**
     * Flatten the tree into the array
     */
    private void flattenTree(final Vector initialStartNode)
    {
        // create a separate queue
        final Vector flatStartNodeStack = new Vector();
        // Breadth-first walk. Each sibling list is written as consecutive rows and closed by a (0,
        // 0) row. Example: top-level A@10 with child C@30, and B@20, give rows (10,30) (20,0)
        // (0,0) (30,0) (0,0); the link pass then turns 30 into row 3.
        flatStartNodeStack.addElement(initialStartNode);

        // keep track of start nodes and where they ended up
        final Hashtable startNodes = new Hashtable();

        // flatten the tree
        while (flatStartNodeStack.size() > 0)
        {
            // take the first list of nodes & walk it
            final Vector startNodeList = (Vector) flatStartNodeStack.elementAt(0);
            flatStartNodeStack.remove(0);

            Node currentNode;
            for (int index = 0; index < startNodeList.size(); index++)
            {
                currentNode = (Node) startNodeList.elementAt(index);
                offsets.addElement(new Integer(currentNode.offset));

                // if first element, then we are a start "node"; remember its position
                if (index == 0)
                {
                    // Keyed by byte offset, so the first nodes of different lists must have
                    // distinct offsets or an earlier entry is overwritten.
                    startNodes.put(new Integer(currentNode.offset), new Integer(offsets.size() - 1));
                }

                // the relationship between a node and its first child is sequential
                if (currentNode.children.size() > 0)
                {
                    childLinks.addElement(new Integer(((Node) currentNode.children.elementAt(0)).offset));
                }
                else
                {
                    // 0 means no children. The link pass below leaves zeros unchanged.
                    childLinks.addElement(new Integer(0));
                }

                // save all start nodes
                if (currentNode.children.size() > 0)
                {
                    flatStartNodeStack.addElement(currentNode.children);
                }
            }

            // end start Node
            offsets.addElement(new Integer(0));
            childLinks.addElement(new Integer(0));
        }

        // fix all the links to start nodes to be positions in the array
        for (int i = 0; i < childLinks.size(); i++)
        {
            final Integer value = (Integer) childLinks.elementAt(i);
            // Replaces the first child's byte offset with the table row where that child's list
            // begins.
            if (value.intValue() != 0)
            {
                // replace the Link offset with an array index
                final Integer arrayIndex = (Integer) startNodes.get(value);
                childLinks.setElementAt(arrayIndex, i);
            }
        }
    }

    /**
     * One recorded start offset and the offsets recorded inside it, in order.
     */
    static final class Node
    {
        final OffsetTrackingOutputStream owner;
        final int offset;
        final Vector children = new Vector();

        Node(final OffsetTrackingOutputStream owner, final int offset)
        {
            this.owner = owner;
            this.offset = offset;
        }

        void addNode(final int childOffset)
        {
            children.addElement(new Node(owner, childOffset));
        }

        Node lastChild()
        {
            return (Node) children.lastElement();
        }
    }
}
