package net.rim.web.server.service.pap;

import net.rim.web.server.service.push.exception.DeviceNotCoveredException;

public class AddressParser {
    private static final String allowedChars = "+-._%";

    private static final String wapPushPrefix = "WAPPUSH=";
    private static final String typeSuffix = "/TYPE=USER";
    private static final String domainSuffix = "@device.example";
    
    private String addressValue;
    private String destination = null;

    public AddressParser(String addr) throws DeviceNotCoveredException {
        addressValue = addr;
        parseDestination();
    }

    private void parseDestination() throws DeviceNotCoveredException {
        try {
            String addr, token;
            addr = addressValue;

            //Remove the domain suffix
            if (addr.endsWith(domainSuffix)) {
                int upperBound = addr.lastIndexOf(domainSuffix);
                addr = addr.substring(0, upperBound);

                // Optional slashes around the address are dropped. An empty remainder, from input
                // that is exactly the domain suffix, throws here and ends as
                // DeviceNotCoveredException.
                if ((addr.charAt(0) == '/') && (addr.charAt(addr.length() - 1) == '/')) {
                    addr = addr.substring(1, addr.length() - 1);
                }

                //Remove prefix "WAPPUSH=" and  "/TYPE=USER";
                if (addr.startsWith(wapPushPrefix) && addr.endsWith(typeSuffix)) {
                    int lowerBound = wapPushPrefix.length();
                    upperBound = addr.lastIndexOf(typeSuffix);
                    token = addr.substring(lowerBound, upperBound);
                    addr = decodeAddress(token);

                    // ':' is not an allowed raw character, so a colon here can only come from a
                    // %-escape.
                    upperBound = addr.lastIndexOf(':');

                    if (upperBound != -1) {
                        // Colon found, strip off the colon and what follows it
                        addr = addr.substring(0, upperBound);
                    }
                    destination = addr;
                }
            }
        } catch (Exception ex) {
        }

        // Every failure above leaves destination null and is reported here, including a null
        // address, an illegal character or a short escape.
        if (destination == null) {
            // destination is null
            throw new DeviceNotCoveredException();
        }
    }

    private String decodeAddress(String addr) throws Exception {
        String decoded = "";
        char c;

        StringBuilder decodedBuilder = new StringBuilder("");

        for (int i = 0; i < addr.length(); i++) {
            c = addr.charAt(i);

            // Letters and digits pass by Character.isLetterOrDigit; any other raw character must
            // be one of + - . _ %, or the whole address is rejected.
            if (!Character.isLetterOrDigit(c)) {
                if (allowedChars.indexOf(c) == -1) {
                    // character illegal
                    throw new Exception();
                }
            }

            if (c == '%') {
                // The two characters after '%' are read as a hex code, and fewer than two
                // remaining throws. Advancing i by 2 skips them, so they are not checked against
                // the allowed set.
                String hexString = addr.substring(i + 1, i + 3);
                decodedBuilder.append((char) Integer.parseInt(hexString, 16));
                i += 2;
            } else {
                decodedBuilder.append(c);
            }
        }

        decoded = decodedBuilder.toString();

        return decoded;
    }

    public String getDestination() {
        return destination;
    }
}
