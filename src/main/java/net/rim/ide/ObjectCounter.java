/*
 * Keeps a named running total under its own lock, registering itself with IDE when built so
 * getMemoryDiags can report "name: count".
 */
package net.rim.ide;

class ObjectCounter 
{
    ObjectCounter(String name)
    {
        _name = name;
        net.rim.ide.IDE.registerObjectCounter(this);
    }
    
    synchronized void count(int amount)
    {
        _count +=amount;
    }
    
    synchronized String getMemoryDiags()
    {
        return _name + ": " + _count;
    }
    
    public String toString()
    {
        return _name;
    }
    
    private int _count;
    private String _name;
}
