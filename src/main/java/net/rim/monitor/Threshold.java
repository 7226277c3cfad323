package net.rim.monitor;

import net.rim.shared.SharedLogger;

/**
 * <p>
 * Encapsulates an alert threshold. Alerts are triggered when a given
 * <code>Statistic</code> field falls above or below (depending on the type
 * of <code>Threshold</code>) a certain value.
 * </p>
 * 
 */
public class Threshold {
    /**
     * Constant representing a threshold above which an alert should be
     * triggered.
     */
    public static final int UPPER_THRESHOLD     = 0;

    /**
     * Constant representing a threshold below which an alert should be
     * triggered.
     */
    public static final int LOWER_THRESHOLD     = 1;

    /**
     * Strings describing various types of thresholds.
     */
    public static final String[] THRESHOLD_DESCRIPTIONS = {
            SharedLogger.getResource("MONITOR_JSPPAGE_UPPER_LIMIT"),
            SharedLogger.getResource("MONITOR_JSPPAGE_LOWER_LIMIT") };

    private String          statName;
    private int             field;
    private int             thresholdType;
    private double          threshold;
    private Alert           alert;

    /*
     * If a threshold descriptor, other fields are left ambiguous. Thresholds
     * are by default created as non-descriptors.
     */
    private boolean         isDescriptor;

    /**
     * Creates a new Threshold.
     */
    public Threshold() {
    }

    /**
     * Returns a new threshold describing a type of <code>Threshold</code>,
     * whose threshold value and associated alert are yet to be defined. Can be
     * used as a 'dummy' <code>Threshold</code> for displaying threshold
     * types. Such a descriptor equals any threshold with the same statistic,
     * field, and type.
     * 
     * @param statisticName
     *            the statistic for which the threshold is being created
     * @param statisticField
     *            the field of the <code>Statistic</code> object described
     * @param type
     *            the type of the threshold
     * @see Statistic
     * @see Threshold#UPPER_THRESHOLD
     * @see Threshold#LOWER_THRESHOLD
     */
    Threshold(String statisticName, int statisticField, int type) {
        this.statName = statisticName;
        this.field = statisticField;
        this.thresholdType = type;

        // A descriptor compares only by statistic, field and type, so its threshold value and
        // alert never matter.
        isDescriptor = true;
    }

    /**
     * Create a new instance of a Threshold, specifying the name of the
     * <code>Statistic</code> which it falls under.
     * 
     * @param statisticName
     *            the statistic for which the threshold is being created
     * @param field
     *            the field of the <code>Statistic</code> object for which
     *            <code>threshold</code> applies
     * @param thresholdType
     *            the type of the threshold, either <code>UPPER_THRESHOLD</code>
     *            or <code>LOWER_THRESHOLD</code>
     * @param threshold
     *            the value to be used as a threshold
     * @param alert
     *            the alert to be triggered by the threshold
     * @see Statistic
     * @see Threshold#UPPER_THRESHOLD
     * @see Threshold#LOWER_THRESHOLD
     */
    Threshold(String statisticName, int field, int thresholdType,
            double threshold, Alert alert) {
        this.statName = statisticName;
        this.field = field;
        this.thresholdType = thresholdType;
        this.threshold = threshold;
        this.alert = alert;

        isDescriptor = false;
    }

    /**
     * Returns the name of the <code>Statistic</code> that should be
     * monitored.
     * 
     * @return the statistic name
     * @see Statistic
     */
    public String getStatisticName() {
        return statName;
    }

    /**
     * Returns the field within the <code>Statistic</code> object described by
     * this <code>Threshold</code> object.
     * 
     * @return the field
     * @see Statistic
     */
    public int getField() {
        return field;
    }

    /**
     * Returns the type of <code>Threshold</code> this is, based on what
     * direction crossing of this threshold will trigger the <code>Alert</code>.
     * 
     * @return <code>UPPER_THRESHOLD</code> or <code>LOWER_THRESHOLD</code>
     * @see Threshold#UPPER_THRESHOLD
     * @see Threshold#LOWER_THRESHOLD
     */
    public int getThresholdType() {
        return thresholdType;
    }

    /**
     * Returns the value of this <code>Threshold</code>.
     * 
     * @return the threshold value
     */
    public double getThresholdValue() {
        return threshold;
    }

    /**
     * Returns the alert that is triggered when this <code>Threshold</code>
     * is exceeded.
     * 
     * @return the associated <code>Alert</code> object
     */
    public Alert getAlert() {
        return this.alert;
    }

    /**
     * Flipping this changes equals but not hashCode, so the object stays filed under the same hash
     * in a HashSet or HashMap.
     */
    public void setIsDescriptor(boolean isDescriptor) {
        this.isDescriptor = isDescriptor;
    }

    /**
     * Returns <code>true</code> if the given <code>Statistic</code> is above
     * (or below, depending on the <code>thresholdType</code>) the threshold
     * which this <code>Threshold</code> sets in relation to the
     * <code>field</code> it describes.
     * 
     * @return whether the Statistic exceeds the threshold
     * @param values
     *            a <code>Statistic</code> object
     * @see Statistic
     */
    boolean isBroken(Statistic values) {
        // Field codes used here are 0 max, 1 min, 3 count and 6 average. Every other code falls
        // through to total.
        double fieldValue;

        switch (this.field) {
        case 0:
            fieldValue = values.getMax();
            break;
        case 1:
            fieldValue = values.getMin();
            break;
        case 3:
            fieldValue = values.getCount();
            break;
        case 6:
            // average; floating-point imprecision is accepted here
            int count = values.getCount();
            // A count of 0 yields 0 instead of dividing by zero, so with a total of 90 the average
            // reads 0.
            fieldValue = (count > 0) ? values.getTotal() / count : 0;
            break;
        default:
            fieldValue = values.getTotal();
            break;
        }

        boolean isBroken;
        // Any type other than UPPER_THRESHOLD is treated as a lower limit. Both comparisons are
        // strict: with a threshold of 100, a value of 100 breaks neither kind.
        switch (this.thresholdType) {
        case UPPER_THRESHOLD:
            isBroken = fieldValue > threshold;
            break;
        default:
            isBroken = fieldValue < threshold;
            break;
        }
        return isBroken;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Threshold) {
            Threshold t = (Threshold) o;

            // With a descriptor on either side, two full thresholds that differ only in value both
            // equal the same descriptor, while being unequal to each other.
            if (this.isDescriptor || t.isDescriptor) {
                // if either are descriptors, only compare the descriptor fields
                return ((statName != null) ? statName.equals(t.statName)
                        : t.statName == null)
                        && thresholdType == t.thresholdType
                        && field == t.field;
            }

            // Threshold values compare with ==, so 0.0 and -0.0 count as the same.
            return ((statName != null) ? statName.equals(t.statName)
                    : t.statName == null)
                    && thresholdType == t.thresholdType
                    && field == t.field
                    && threshold == t.threshold
                    && ((alert != null) ? alert.equals(t.alert)
                            : t.alert == null);
        }
        return false;
    }

    public int hashCode() {
        // Base the hashCode on the description fields - the name of the
        // statistic, the threshold type, and the field. The threshold value is left out, since a
        // descriptor equals a threshold of any value.
        // For field 2 and LOWER_THRESHOLD, 2*31*31 + 2*31 = 1984 is added to the name's hash.
        return statName.hashCode() + field * 31 * 31
                + (this.thresholdType + 1) * 31;
    }
}
