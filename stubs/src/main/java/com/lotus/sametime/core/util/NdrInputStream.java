package com.lotus.sametime.core.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): reads the values an
 * NdrOutputStream wrote.
 */
public class NdrInputStream extends DataInputStream {

    public NdrInputStream(byte[] data) {
        super(new ByteArrayInputStream(data));
    }
}
