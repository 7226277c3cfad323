/*
 * Turns a coordinate string into parallel longitude and latitude arrays exposed as public fields.
 * parseCoordinates first rewrites the text so each run of separators becomes one comma or one
 * space, then splits it into tuples and each tuple on commas into values, with isCoordinateChar
 * deciding which characters belong to numbers.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model;

public class CoordinateParser {

    public double[] longitudes;

    public double[] latitudes;

    public int count;

    /*
     * Determine whether the given character is a valid coordinate character.
     */
    private boolean isCoordinateChar(char c) {
        if (Character.isDigit(c)) {
            return true;
        } else if (c == '-' || c == '.') {
            return true;
        } else if (c == 'e' || c == 'E') {
            return true;
        }

        return false;
    }

    /**
     * Parse the given coordinates string.
     * 
     * @param coordString
     *            input string with coordinate tuples
     * @return the number of parsed tuples
     */
    public int parseCoordinates(String coordString) {
        // A null string or one of at most one character yields 0 without touching the arrays.
        if (null == coordString || coordString.length() <= 1) {
            count = 0;
            return count;
        }
        int i, j, k;
        
        // temp is overwritten in place, and j never passes i, so its original length always
        // suffices.
        char[] temp = coordString.toCharArray();
        
        char c;
        boolean foundComma;
        i = 0;
        j = 0;
        k = coordString.length();
        
        // skip leading non-coordinate characters
        while(i < k && !isCoordinateChar(coordString.charAt(i))){
            i++;
        }

        while (i < k) {
            if (isCoordinateChar(coordString.charAt(i))) {
                temp[j] = coordString.charAt(i);
            } else {
                // A separator run collapses to one character: ',' if any comma occurs in the run,
                // else ' '. The look-ahead stops on the run's last separator so the following i++
                // lands on the next number; for example "10.5, 20" then a line break then " 30,40
                // " becomes "10.5,20 30,40 ".
                foundComma = false;

                if (coordString.charAt(i) == ',') {
                    foundComma = true;
                }

                while (i < k - 1 && !isCoordinateChar(coordString.charAt(i + 1))) {
                    if (coordString.charAt(i + 1) == ',') {
                        foundComma = true;
                    }
                    i++;
                }
                if (foundComma) {
                    c = ',';
                } else {
                    c = ' ';
                }

                temp[j] = c;
            }
            i++;
            j++;

        }
        String coordinateString = String.copyValueOf(temp, 0, j);
        String pairs[] = null;
        String longiLati[] = null;

        // The split is on single whitespace, '+' or newline characters; the trailing space from a
        // final separator run adds no piece, so the example yields 2 tuples.
        pairs = coordinateString.split("[\\s+\\n]");
        longiLati = null;
        count = pairs.length;

        if (count < 1) {
            count = 0;
            return count;
        }

        longitudes = new double[count];
        latitudes = new double[count];

        int index = 0;
        for (i = 0; i < count; i++) {
            longiLati = pairs[i].split(",");
            // A tuple without a comma still counts and is stored as (0, 0).
            if (longiLati.length < 2) {
                longitudes[index] = 0;
                latitudes[index] = 0;
                longiLati = null;
                index++;
                continue;
            }
            try {
                // Unparseable values, and those outside -180..180 for longitude or -90..90 for
                // latitude, are stored as 0; any third value is ignored.
                longitudes[index] = Double.parseDouble(longiLati[0]);
                if (longitudes[index] < -180 || longitudes[index] > 180) {
                    longitudes[index] = 0;
                }
            } catch (NumberFormatException e) {
                longitudes[index] = 0;
            }
            try {
                latitudes[index] = Double.parseDouble(longiLati[1]);
                if (latitudes[index] < -90 || latitudes[index] > 90) {
                    latitudes[index] = 0;
                }
            } catch (NumberFormatException e) {
                latitudes[index] = 0;
            }
            longiLati = null;
            index++;
        }
        longiLati = null;

        return count;
    }
}
