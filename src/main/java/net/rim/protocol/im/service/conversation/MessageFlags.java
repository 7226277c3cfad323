package net.rim.protocol.im.service.conversation;

/**
 * Represents all the message flags for a session.
 */
public final class MessageFlags
{
    /**
     * Bit 6 and bits 8-31 hold feature flags; TYPE_MASK (0xBF) holds the login type. For example,
     * 0x141 splits into type 0x01 and flags 0x140.
     */
    private static final int FLAG_MASK = 0xFFFFFF40;
    private static final int TYPE_MASK = ~FLAG_MASK;

    /**
     * Parses a combined integer code into login type and feature flags.
     * @param value combined code
     * @return object representing the given set of flags.
     */
    public static MessageFlags fromCode(int value)
    {
        LoginType type = LoginType.fromCode(value & TYPE_MASK);
        return new MessageFlags(type, value & FLAG_MASK);
    }

    private final LoginType type;
    private int _flags;

    public MessageFlags(LoginType type)
    {
        this(type, 0);
    }

    private MessageFlags(LoginType type, int flags)
    {
        this.type = type;
        this._flags = flags;
    }

    /**
     * Mutates this instance and returns it for chaining.
     */
    public MessageFlags addFlag(ServiceFeature feature)
    {
        this._flags |= feature.getFlagBit();
        return this;
    }

    /**
     * True only when every bit of the feature is set.
     */
    public boolean hasFlag(ServiceFeature feature)
    {
        return ((this._flags & feature.getFlagBit()) == feature.getFlagBit());
    }

    /**
     * Reverses fromCode as long as the type value fits within TYPE_MASK bits.
     */
    public int getCode()
    {
        return type.getCode() | _flags;
    }
}
