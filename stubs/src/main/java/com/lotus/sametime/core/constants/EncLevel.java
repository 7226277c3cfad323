package com.lotus.sametime.core.constants;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the encryption level asked for
 * a channel. The community stand-in carries every channel in the clear.
 */
public class EncLevel {

    public static final EncLevel ENC_LEVEL_RC2_128 = new EncLevel((short) 0x2000);

    private final short value;

    public EncLevel(short value) {
        this.value = value;
    }

    public short getValue() {
        return value;
    }
}
