/*
 * Compares two rows by the status text in element 1, mapping each to a rank and ordering by that
 * rank so sorted tables group rows by status.
 */
package net.rim.device.codesigning.signaturetool;

import java.util.Comparator;

// Orders rows by their status in column 1: "Not Registered", "Not Signed", "Signed", then anything else.
public class z implements Comparator {
    public int compare(Object obj1, Object obj2) {
        // If either argument is not a String array, the method returns 0, so such objects tie with
        // everything; each array needs at least two elements.
        if (obj1 instanceof String[] && obj2 instanceof String[]) {
            String[] sa1 = (String[]) obj1;
            String[] sa2 = (String[]) obj2;
            if (sa1[1].equals(sa2[1])) {
                return 0;
            }
            int rank1;
            // Unlisted statuses all get rank 4, so two different unknown strings tie.
            if (sa1[1].equals("Not Registered")) {
                rank1 = 1;
            } else if (sa1[1].equals("Not Signed")) {
                rank1 = 2;
            } else if (sa1[1].equals("Signed")) {
                rank1 = 3;
            } else {
                rank1 = 4;
            }
            int rank2;
            if (sa2[1].equals("Not Registered")) {
                rank2 = 1;
            } else if (sa2[1].equals("Not Signed")) {
                rank2 = 2;
            } else if (sa2[1].equals("Signed")) {
                rank2 = 3;
            } else {
                rank2 = 4;
            }
            // Example: "Signed" (3) against "Not Signed" (2) returns 1, placing the signed row
            // later.
            if (rank1 < rank2) {
                return -1;
            }
            if (rank1 > rank2) {
                return 1;
            }
        }
        return 0;
    }

}
