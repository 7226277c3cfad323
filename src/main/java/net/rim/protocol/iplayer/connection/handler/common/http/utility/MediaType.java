package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * this class encapsulate the media type to be used in the MediaTypesOrderedList binary tree. A media type can represent one media or media range entry. The MediaType object is an element of
 * the binary tree. It has a pointer to the MediaRange object which hold the media type fields. In addition to the MediaRange object, MediaType has a pointer to the right MediaType and left MediaType.
 */
public class MediaType {
    /**
     * quality value declared in media type
     */
    private float qValue = 1f;

    /**
     * list of accept extensions in media type
     */
    private ArrayList acceptExtensions;

    /**
     * points to the media range of this media type
     */
    private MediaRange mediaRange;

    /**
     * pointer to the right media type in binary tree, lower or equal q value
     */
    private MediaType rightMediaType;

    /**
     * pointer to the left media type in binary tree, higher q value
     */
    private MediaType leftMediaType;

    /**
     * constructor
     */
    public MediaType() {
        super();
        parse("");
    }

    /**
     * constructor
     * 
     * @param mediaRange The Media range to define
     */
    public MediaType(String mediaRange) {
        super();
        parse(mediaRange);
    }

    /**
     * append this media type to a string buffer
     * 
     * @param sb The StringBuffer buffer to append the media type to
     * @return the buffer with the appended media type
     */
    public StringBuffer append(StringBuffer sb) {
        // Add the media range
        mediaRange.append(sb);

        // check if we need to add the qValue
        if (qValue != 1) {
            // A q of 1 is omitted, so ";q=1" does not survive a round trip. Other values keep at
            // most three fraction digits, e.g. 0.12345 becomes "0.123".
            DecimalFormat df = new DecimalFormat("#,##0.###", new DecimalFormatSymbols(Locale.US));
            df.setMaximumFractionDigits(3);
            String q = df.format(qValue);
            sb.append(';').append('q').append('=').append(q);
        }

        // check if there are any accept extension, add them if any
        if (acceptExtensions.size() > 0) {
            // Extensions are written back in parse order as their trimmed "name=value" text.
            for (int i = 0, size = acceptExtensions.size(); i < size; i++) {
                String ext = (String) acceptExtensions.get(i);
                sb.append(';').append(ext);
            }
        }
        return sb;
    }

    /**
     * Covers wildcards - check to see if this media ranges covers the other media type
     * 
     * @param a The MediaType to compare
     * @return boolean should NEVER return true for the same media type.
     */

    public boolean covers(MediaType a) {
        // Should never return true for the same MediaType
        if (this.equals(a)) {
            // Unlike MediaRange.covers, an identical media type is not covered. The same range
            // with a different q or different extensions is covered, since only the ranges are
            // compared below.
            return false;
        }
        // check to see if each one of the media ranges assume the others media
        // type. We can't just compare q-values, because one of the reasons we
        // get a higher priority can be based on more specific media range
        return (this.getMediaRange().covers(a.getMediaRange()));
    }

    /**
     * compare this MediaType object to another MediaType
     * 
     * @param a The other MediaType to compare with
     * @return true is match, false otherwise
     */
    public boolean equals(Object a) {
        // Equality requires equal ranges (ignoring case), an exactly equal q, and the same
        // extensions in the same order, compared case-sensitively.
        if (a instanceof MediaType) {
            MediaType mt = (MediaType) a;
            // first compare the media range to see if a match
            if (this.mediaRange.equals(mt.getMediaRange())) {
                // compare the q-value
                if (this.qValue == mt.getQValue()) {
                    // get their accept extensions
                    ArrayList ext = mt.getAcceptExtensions();
                    // check to see if they both have the same size
                    if (this.acceptExtensions.size() == ext.size()) {
                        // start with true comparison
                        boolean output = true;
                        // start comparing the list content
                        for (int i = 0, size = this.acceptExtensions.size(); i < size; i++) {
                            if (!this.acceptExtensions.get(i).equals(ext.get(i)))
                                // there has been at least one mismatch
                                output = false;
                        }

                        return output;
                    }
                }
            }
        }
        return false;
    }

    /**
     * get the accept extensions
     * 
     * @return ArrayList of accept extensions
     */
    public ArrayList getAcceptExtensions() {
        return acceptExtensions;
    }

    /**
     * get pointer to the left mediaType in the binary tree
     * 
     * @return MediaType leftMediaType
     */
    public MediaType getLeftMediaType() {
        return leftMediaType;
    }

    /**
     * get the pointer to the media range object of this MediaTYpe object
     * 
     * @return MediaRange mediaRange
     */
    public MediaRange getMediaRange() {
        return mediaRange;
    }

    /**
     * get the number of accept extensions parameters
     * 
     * @return int
     */
    public int getNumberOfParameters() {
        return acceptExtensions.size();
    }

    /**
     * @return q value as a float object
     */
    public float getQValue() {
        return qValue;
    }

    /**
     * get pointer to the right media type
     * 
     * @return MediaType right media type
     */
    public MediaType getRightMediaType() {
        return rightMediaType;
    }

    /**
     * get the hash code of this object
     * 
     * @return int with the hash code of the media type
     */
    public int hashCode() {
        return this.toString().toLowerCase(Locale.ENGLISH).hashCode();
    }

    /**
     * check to see if current mediatype has fewer params than the passed MediaType
     * 
     * @param a The mediaType to compare to this one
     * @return boolean
     */
    public boolean hasLessPararmeters(MediaType a) {
        // True when this has fewer extensions than a.
        return (!this.hasSameNumberOfPararmeters(a) && !this.hasMorePararmeters(a));
    }

    /**
     * check to see if current mediatype has more params than the passed MediaType
     * 
     * @param a MediaType - The mediaType to compare to this one
     * @return boolean - true if this has more params than THe passed mediaType, false otherwise
     */
    public boolean hasMorePararmeters(MediaType a) {
        return this.acceptExtensions.size() > a.getAcceptExtensions().size();
    }

    /**
     * check to see if current mediatype has the same number of params as the passed MediaType
     * 
     * @param a The mediaType to compare to this one
     * @return boolean
     */
    public boolean hasSameNumberOfPararmeters(MediaType a) {
        return this.acceptExtensions.size() == a.getAcceptExtensions().size();
    }

    /**
     * check if the passed media type is a subset of or more specific mime type of this MediaType object FOR EXAMPLE: if this is image/*, and the passed object is image/jpeg then this.isMoreSpecificThan
     * (image/jpeg) should return false
     * 
     * @param a The MediaType to compare to this one
     * @return boolean
     */
    public boolean isMoreSpecificThan(MediaType a) {
        // should never return true for the same media type
        if (this.equals(a)) {
            return false;
        }
        // first check that a is more generic - a wider range makes this more specific; for the
        // same range, the size of the extensions tells.
        return (a.covers(this) && (!this.mediaRange.equals(a.getMediaRange())
                || this.acceptExtensions.size() > a.getAcceptExtensions().size()));
    }

    /**
     * parse the media type String and populate the media type object
     * 
     * @param mediaRange
     */
    private void parse(String mediaRange) {
        // With null input, acceptExtensions and mediaRange stay unset.
        if (mediaRange != null) {
            // take out the white spaces and parse media type
            String newMR = mediaRange.trim();

            // find the first ; in the media type
            StringTokenizer st = new StringTokenizer(newMR, ";");

            // A fresh list on every parse, so extensions from an earlier parse are discarded.
            acceptExtensions = new ArrayList();

            // if the media range has any following parameters
            String mediaRangeTmp = (st.hasMoreTokens() ? st.nextToken() : newMR);

            this.mediaRange = new MediaRange(mediaRangeTmp);

            // check if there are any middle parameters
            for (; st.hasMoreTokens();) {
                String extra = st.nextToken();
                // take out white spaces
                extra = extra.trim();
                // Each parameter splits at '='. For "a=b=c" the name is "a" and the value "b", but
                // a non-q parameter is stored as its whole text.
                StringTokenizer st1 = new StringTokenizer(extra, "=");
                if (st1.hasMoreTokens()) {
                    String name = null;
                    String value = null;
                    try {
                        name = st1.nextToken();
                        // A parameter without a value, such as "level", ends parsing here. Later
                        // parameters, including q, are ignored.
                        value = st1.nextToken();
                    } catch (NoSuchElementException e) {
                        break;
                    }
                    // The name match ignores case but not spaces, so "q = 0.5" is stored as an
                    // extension. An unparsable value leaves the previous q. The range is not
                    // checked, so "q=5" is kept as 5.
                    if ("q".equalsIgnoreCase(name)) {
                        // it is the quality parameter
                        try {
                            qValue = Float.parseFloat(value);
                        } catch (NumberFormatException e) {
                // do nothing it means that the value is the default value
                        }
                    } else {
                        // add the extra parameters in the array list
                        acceptExtensions.add(extra);
                    }
                }
            }
            mediaRangeTmp = null;
            newMR = null;
            mediaRange = null;
            mediaRange = null;
        }
    }

    /**
     * set the accept extensions array list
     * 
     * @param acceptExtensions
     */
    public void setAcceptExtensions(ArrayList acceptExtensions) {
        // The list is kept by reference, so later changes by the caller show up here.
        this.acceptExtensions = acceptExtensions;
    }

    /**
     * set a pointer to the left MediaType of the binary tree
     * 
     * @param leftMediaType MediaType to point to
     */
    public void setLeftMediaType(MediaType leftMediaType) {
        this.leftMediaType = leftMediaType;
    }

    /**
     * set media range object to this media type
     * 
     * @param mediaRange MediaRange to attach to MediaType
     */
    public void setMediaRange(MediaRange mediaRange) {
        this.mediaRange = mediaRange;
    }

    /**
     * @param temp q value as a float primitive type
     */
    public void setQValue(float temp) {
        qValue = temp;
    }

    /**
     * set a pointer to the right MediaType of the binary tree
     * 
     * @param rightMediaType MediaType to point to
     */
    public void setRightMediaType(MediaType rightMediaType) {
        this.rightMediaType = rightMediaType;
    }

    /**
     * @return string of this media type e.g. image/jpeg;q=0.5
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        this.append(sb);
        return sb.toString();

    }

}
