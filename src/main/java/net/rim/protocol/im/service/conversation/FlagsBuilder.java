/*
 * Accumulates flag bits in a short through chained with-methods. Each call ORs one fixed power of
 * two into the value, so repeating a call changes nothing, and getFlags returns the sum of the
 * distinct bits set.
 */
package net.rim.protocol.im.service.conversation;

/**
 * Builds a set of flag bits.
 */
public class FlagsBuilder 
{
    private short flags;

    /**
     * The short is widened to int. Only bits up to 32 are ever set, so the result stays in 0..63;
     * for example, withBit1().withBit8() gives 9.
     */
    public int getFlags()
    {
        return this.flags;
    }

    private static final short BIT_1 = 1;
    private static final short BIT_2 = 2;
    private static final short BIT_4 = 4;
    private static final short BIT_8 = 8;
    private static final short BIT_16 = 16;
    private static final short BIT_32 = 32;

    public FlagsBuilder withBit1()
    {
        this.flags |= BIT_1;
        return this;
    }

    public FlagsBuilder withBit2()
    {
        this.flags |= BIT_2;
        return this;
    }

    public FlagsBuilder withBit4()
    {
        this.flags |= BIT_4;
        return this;
    }

    public FlagsBuilder withBit8()
    {
        this.flags |= BIT_8;
        return this;
    }

    public FlagsBuilder withBit16()
    {
        this.flags |= BIT_16;
        return this;
    }

    public FlagsBuilder withBit32()
    {
        this.flags |= BIT_32;
        return this;
    }
}
