/*
 * Packs a comma-separated list of dotted IPv4 addresses into a count byte followed by four octet
 * bytes per address, written by HRTEntry.writeToStream under type 0x10.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

import java.util.StringTokenizer;

public class HRTGprsIPv4AddressListEntry extends HRTEntry {

    byte[] data;
    Byte networkProviderCode;

    public HRTGprsIPv4AddressListEntry(byte[] data) {
        this.data = data;
    }

    public HRTGprsIPv4AddressListEntry(String addressList) throws NumberFormatException {
        if (addressList != null && !addressList.equals("")) {
            StringTokenizer addresses = new StringTokenizer(addressList, ",");

            // Allocate enough space for the IPs.
            int addrsCount = addresses.countTokens();
            // The buffer assumes each address has exactly four dot-separated parts.
            byte[] addrs = new byte[addrsCount * 4];
            int addrIndex = 0;

            while (addresses.hasMoreTokens()) {
                String ip = addresses.nextToken();

                StringTokenizer octets = new StringTokenizer(ip, ".");

                while (octets.hasMoreTokens()) {
                    try {
                        // parseInt then a cast keeps the low eight bits, so 192 is stored as the
                        // byte 0xC0; a non-numeric part is printed and rethrown.
                        addrs[addrIndex++] = (byte) Integer.parseInt(octets.nextToken());
                    } catch (NumberFormatException nfe) {
                        System.out.println(nfe.getMessage());
                        throw nfe;
                    }
                }
            }

            data = new byte[addrs.length + 1];
            data[0] = (byte)addrsCount;
            System.arraycopy(addrs, 0, data, 1, addrs.length);
        }
    }

    protected byte[] getDataAsBytes() {
        return data;
    }

    /**
     * Throws NullPointerException if data was never set.
     */
    protected Integer getLengthByte() {
        return new Integer(data.length);
    }


    protected Byte getNetworkProviderCode() {
        return networkProviderCode;
    }

    protected Integer getTypeByte() {
        return new Integer(0x10);
    }

    protected void setNetworkProviderCode(Byte networkProviderCode) {
        this.networkProviderCode = networkProviderCode;
    }

    public String getName() {
        return "GPRSIPv4Address";
    }
}
