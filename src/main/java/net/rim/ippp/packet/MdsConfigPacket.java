/*
 * Outbound config packet carrying one integer setting, which setConfigValue stores as the decimal
 * string of field 1. writeTo appends the data bytes, when present, after the base output.
 */
package net.rim.ippp.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.ippp.proxy.service.common.IdGenerator;

public class MdsConfigPacket extends BasePacket
{
    public MdsConfigPacket()
    {
        setOpcode('\u2005');
        setFlags(0);
        setHeader(new byte[]{0, 0, 0, 0});
        setPacketId(IdGenerator.next());
    }

    public String getOpcodeName()
    {
        return "OPCODE_MDS_CONFIG";
    }

    public void setConfigValue(int value)
    {
        Integer iInt = new Integer(value);
        addField(1, iInt.toString());
    }

    public void writeTo(DataOutputStream dos) throws IOException
    {
        super.writeTo(dos);
        if (data != null)
            dos.write(data);
    }
}
