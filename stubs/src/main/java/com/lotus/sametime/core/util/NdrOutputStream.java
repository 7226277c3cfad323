package com.lotus.sametime.core.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): writes values in network byte
 * order to a byte array.
 */
public class NdrOutputStream extends DataOutputStream {

    public NdrOutputStream() {
        super(new ByteArrayOutputStream());
    }

    public byte[] toByteArray() {
        return ((ByteArrayOutputStream) out).toByteArray();
    }
}
