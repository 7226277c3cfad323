package net.rim.utility;

/**
 * This is a pair holder that holds a pair of any two objects. It should be used when a method
 * can return 2 items, but we want to avoid using an array. THis will generate more garbage
 * but can remove errors causes by generic / typed arrays.
 * Primitive types will need to use the object-wrapper equivalent (i.e. int -> Integer, float -> Float, etc.)
 */

public class Pair
{
    /**
     * Either element may be null. equals and hashCode are not overridden, so pairs compare by
     * identity.
     */
    private Object first;
    private Object second;
        
    public Pair( Object one, Object two )
    {
        first = one;
        second = two;
    }

    public Object getFirst()
    {
        return first;
    }

    public void setFirst(Object first)
    {
        this.first = first;
    }

    public void setSecond(Object second)
    {
        this.second = second;
    }

    public Object getSecond()
    {
        return second;
    }
}
