/*
 * Orders TranscoderEntry objects for a single key so the best candidate sorts first: higher
 * quality for that key wins, and equal qualities fall back to higher priority.
 */
package net.rim.ippp.http.proxy;

import java.math.BigDecimal;
import java.util.Comparator;

public class QualityComparator implements Comparator
{

    public String key;

    /**
     * Constructs a new comparator for the given key from a <code>TranscoderEntry</code>
     */
    public QualityComparator(String key)
    {
        this.key = key;
    }

    public int compareByQuality(TranscoderEntry o1, TranscoderEntry o2)
    {
        BigDecimal q1 = o1.getQuality(key);
        BigDecimal q2 = o2.getQuality(key);

        // A missing quality counts as 1
        if (q1 == null)
        {
            // BigDecimal.compareTo ignores scale, so this 1 ties with a stored quality of 1.0 or
            // 1.00 and the tie goes to priority.
            q1 = new BigDecimal(1.0);
        }
        if (q2 == null)
        {
            q2 = new BigDecimal(1.0);
        }

        // First, sort by quality (higher quality first)
        int ret = q2.compareTo(q1);
        if (ret != 0)
        {
            return ret;
        }

        // Next, sort by priority (higher priority first)
        return Integer.valueOf(o2.getPriority()).compareTo(Integer.valueOf(o1.getPriority()));
    }

    public int compare(Object o1, Object o2)
    {
        // The casts throw ClassCastException for any element that is not a TranscoderEntry.
        return compareByQuality((TranscoderEntry) o1, (TranscoderEntry) o2);
    }

}
