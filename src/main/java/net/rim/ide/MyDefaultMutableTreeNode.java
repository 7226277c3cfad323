/*
 * A tree node that reports itself to a shared per-class counter, counting +1 in both constructors
 * and -1 in finalize, so that live instances can be tracked.
 */
package net.rim.ide;

import javax.swing.tree.DefaultMutableTreeNode;

class MyDefaultMutableTreeNode extends DefaultMutableTreeNode
{
    private static ObjectCounterByClass _counter = new ObjectCounterByClass();
    
    MyDefaultMutableTreeNode(Object item)
    {super(item);
     _counter.count(this,  1);
    }

    MyDefaultMutableTreeNode()
    {_counter.count(this,  1);
    }

    public void finalize() throws Throwable
    {   _counter.count(this,  -1);
        super.finalize();
    }
}
