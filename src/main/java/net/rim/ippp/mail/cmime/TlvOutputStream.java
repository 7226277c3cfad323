package net.rim.ippp.mail.cmime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.mail.internet.InternetAddress;

/**
 * This is a utility class to create the TLV output to send to the
 * device.
 */
public class TlvOutputStream extends ByteArrayOutputStream implements MimeConstants {


    /**
     * Write a length-prefixed long without its leading zero bytes.
     */
    public void writeLong(long l) {
        ByteArrayOutputStream tmpBuffer = new ByteArrayOutputStream();
        boolean skip = true;
        for (int i = 0; i < 8; i++) {
            // Big-endian with leading zero bytes dropped, e.g. 0x012345 gives length 3 then 01 23
            // 45. Zero writes only the length byte 0x00; a negative value keeps all 8 bytes.
            byte d = (byte)((l >>> ((7 - i) * 8) ) & 0xFF);
            if (d != 0 || !skip) {
                skip = false;
                tmpBuffer.write(d);
            }
        }
        try {
            this.writeLength(tmpBuffer.size());
            this.write(tmpBuffer.toByteArray());
        }
        catch (IOException exception) { }
    }

    public void writeInt(int i) throws IOException {
        // Big-endian, always four bytes.
        this.write((i >> 24) & 0xFF);
        this.write((i >> 16) & 0xFF);
        this.write((i >> 8)  & 0xFF);
        this.write(i         & 0xFF);
    }

    public void writeShort(int s) throws IOException {
        // Only the low 16 bits are written, big-endian.
        this.write((s >> 8) & 0xFF);
        this.write(s        & 0xFF);
    }

    /**
     * Write a length as 7-bit groups, high bit set on all but the last
     * byte; leading empty groups are skipped.
     */
    public void writeLength(int l) throws IOException {
        // Example: 300 gives 0x82 0x2C (2, then 44), and 0 gives a single 0x00. The last byte
        // never equals 0x80, so at least one byte is always written. readVarInt reads this back.
        boolean skip = true;

        for (int i = 0; i < 5; i++) {
            boolean middle = (i > 0 & i < 4);

            byte b;

            if (middle) {
                // The byte cast keeps the low 7 bits of this group; 0x80 marks that more follow.
                b = (byte)((l >>> ((4 - i) * 7)) | 0x80);
            }
            else if (i == 0) {
                // The top group holds only bits 28-31.
                b = (byte)((l >>> (4 * 7)) & 0xf | 0x80);
            }
            else {
                b = (byte)(l & 0x7f);
            }

            if (b != (byte)0x80 || !skip) {
                skip = false;
                this.write(b);
            }
        }
    }

    public void writeAddressList(String addrs, byte type) throws IOException {
        String addr;

        ByteArrayOutputStream addrList = new ByteArrayOutputStream();

        int startIndex = 0;
        int endIndex = indexOfUnquotedComma(addrs, 0);

        // Every comma outside double quotes starts a new entry, so an empty string or a trailing
        // comma yields an empty address.
        while (endIndex != -1) {
            addr = addrs.substring(startIndex, endIndex);
            writeNamedAddress(addr, type);
            startIndex = endIndex + 1;
            endIndex = indexOfUnquotedComma(addrs, startIndex);
        }
        addr = addrs.substring(startIndex);
        writeNamedAddress(addr, type);

    }

    private static int indexOfUnquotedComma(String s, int from) {
        boolean quoted = false;
        for (int i = from; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && quoted) {
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                return i;
            }
        }
        return -1;
    }


    public void writeNamedAddress(String addr, byte type) throws IOException{
        ByteArrayOutputStream namedAddr = new ByteArrayOutputStream();
        int startDelim = addr.indexOf("<");

        write(type);

        if(startDelim == -1){
            byte[] addrBytes = addr.getBytes();
            writeLength(addrBytes.length);
            write(addrBytes);
        } else {
            namedAddr.write(addr.substring(startDelim+1, addr.length()-1).getBytes());
            namedAddr.write(0x00);
            if(startDelim != 0){
                namedAddr.write(addr.substring(0, startDelim - 1).getBytes());
            }
            writeLength(namedAddr.size());
            write(namedAddr.toByteArray());
        }

    }



    public void writeInternetAddress(InternetAddress addr, byte type) throws IOException {

        write(type);

        //Get the parts that make up the address
        String address = addr.getAddress();
        String alias = addr.getPersonal();

        //Convert the parts to bytes
        byte[] emailBytes = address.getBytes("UTF-8");
        byte[] aliasBytes = (alias == null ? new byte[0] : alias.getBytes("UTF-8"));

        //Write the legth of the composition
        this.writeLength(emailBytes.length + 1 + aliasBytes.length);

        //Add the aodress to the tlv byte array
        this.write(emailBytes);

        // Write the null separator
        this.write(0x00);

        //If there is an alias, append it to the tlv byte array
        if (aliasBytes.length > 0) this.write(aliasBytes);

    }

    public void writeTextPart(String text, int maxSize) throws IOException{
        String headerString = "charset=UTF-8";

        // Write out msg TLV
        write(1);

        // Write out the attribute length and the charset attribute
        writeLength(2 + headerString.length());
        // Attribute length 15 is the bytes 2 and 1 plus the 13 of charset=UTF-8.
        write(2);
        write(1);
        write(headerString.getBytes());

        write(0xf1);
        writeLength(4);
        writeInt(-1);

        write(0xf0);
        writeLength(2);

        // Write the body as a single chunk, cut at maxSize.
        byte[] textBuffer = text.getBytes("UTF-8");
        // The size field holds the full encoded length while the bytes that follow stop at
        // maxSize; e.g. 10000 bytes with maxSize 8192 gives 10000, then 8192 bytes. Only the low
        // 16 bits of the size are kept.
        writeShort(textBuffer.length);
        write(0x00);
        int maxLength = textBuffer.length > maxSize ? maxSize : textBuffer.length;
        writeLength(maxLength);
        write(textBuffer, 0, maxLength);
    }
}
