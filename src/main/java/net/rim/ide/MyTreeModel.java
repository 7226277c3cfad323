/*
 * A DefaultTreeModel built from a root node, adding no behaviour of its own.
 */
package net.rim.ide;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

class MyTreeModel extends DefaultTreeModel 
{
    MyTreeModel(DefaultMutableTreeNode node)
    {   super(node);
    }
    
}
