package net.rim.monitor;

/**
 * A simple class to allow simple numeric information to be syndicated.
 * It is assumed that the information syndicated will be aggregatable
 * down to a single numeric summary - like a mean, a max, a min, etc.
 */
public class Statistic
    implements Cloneable
{

    protected String name;
    /**
     * Aggregates start at zero. count is 0 until the first setValue.
     */
    protected double total = 0;
    protected double max = 0;
    protected double min = 0;
    protected int count = 0;
    private double instant;
    /**
     * Neither reset method clears the timestamp; only setTimestamp changes it.
     */
    private long timestamp;

  /**
   * Create a default instance.
   */
    public Statistic() {
    }

    /**
     * Default copy constructor. Useful for getting current values.
     * @param s The statistic to copy.
     */
    public Statistic(Statistic s) {
        // Copies through the getters, so a subclass overriding a getter changes what gets copied.
        this.name = s.getName();
        this.total = s.getTotal();
        this.max = s.getMax();
        this.min = s.getMin();
        this.count = s.getCount();
        this.instant = s.getInstant();
        this.timestamp = s.getTimestamp();
    }

    /**
     * Allows you to create an instance with the specified name.
     *
     * @param name  The name to set.
     */
    public Statistic(String name) {
        this.name = name;
    }

    /**
     * Create a stat with a name and a value.
     * @param name The name to set.
     * @param value The value to set.
     */
    public Statistic(String name, double value) {
      this.name = name;
      // Initialize the value.
      this.setValue(value);
    }

    /**
     * Clone this statistic.
     * @return The copy, or null if cloning failed.
     */
    public Object clone() {
        // This class implements Cloneable, so super.clone() does not throw here and the result is
        // a field-by-field copy sharing the same name String.
        Object o = null;
        try {
            o = super.clone();
        }
        catch(CloneNotSupportedException e) {
        }
        return o;
    }
    
    /**
     * Updates a value with a new value.
     *
     * @param value  The value to set.
     */
    public void setValue(double value) {
        // The first sample seeds min, so a series of positive values does not keep the initial 0
        // as min. Example: 5, 3, 8 gives total 16, min 3, max 8, count 3, instant 8, so the mean
        // is total/count = 16/3.
        if (this.count == 0) {
          this.min = value;
        }
        this.total += value;
        if (this.max < value) {
          this.max = value;
        }
        if (this.min > value) {
          this.min = value;
        }
        this.count++;
        this.instant = value;
    }

    /**
     * Returns the name.
     *
     * @return The name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     *
     * @param name  The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Clears the aggregates and the last sample. Name and timestamp are kept.
     */
    public void reset() {
    	resetExceptInstant();
        this.instant = 0;
    }
    
    /**
     * Keeps instant as the last sample seen, so it survives into the next window. With count back
     * at 0, the next setValue reseeds min.
     */
    public void resetExceptInstant() {
        this.total = 0;
        this.max = 0;
        this.min = 0;
        this.count = 0;
    }

    /**
     * Returns the count.
     *
     * @return The count.
     */
    public int getCount() {
        return count;
    }

    /**
     * Sets the count.
     *
     * @param count  The count to set.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the max.
     *
     * @return The max.
     */
    public double getMax() {
        return max;
    }

    /**
     * Sets the max.
     *
     * @param max  The max to set.
     */
    public void setMax(double max) {
        this.max = max;
    }

    /**
     * Returns the min.
     *
     * @return The min.
     */
    public double getMin() {
        return min;
    }

    /**
     * Sets the min.
     *
     * @param min  The min to set.
     */
    public void setMin(double min) {
        this.min = min;
    }

    /**
     * Returns the total.
     *
     * @return The total.
     */
    public double getTotal() {
        return total;
    }

    /**
     * Sets the total.
     *
     * @param total  The total to set.
     */
    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * Print out the contents of this.
     *
     * @return	A debugging description.
     */
    public String toString() {
        // Instant and timestamp are not printed.
        StringBuffer buff = new StringBuffer(100);
        buff.append("Name: " + getName() + "; ");
        buff.append("Total: " + getTotal() + "; ");
        buff.append("Max: " + getMax() + "; ");
        buff.append("Min: " + getMin() + "; ");
        buff.append("Count: " + getCount() + "; ");

        return(buff.toString());
    }

    /**
     * Sets the instant.
     *
     * @param instant The instant to set.
     */
    public void setInstant(double instant) {
        this.instant = instant;
    }


  /**
   * Returns the current instant.
   *
   * @return The instant
   */
    public double getInstant() {
        return instant;
    }

    /**
     * @param timestamp The timestamp to set.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return Returns the timestamp.
     */
    public long getTimestamp() {
        return timestamp;
    }
}
