/*
 * Serializable name/value record with type, label and timestamp fields. It is built either empty
 * and filled through setters, or by splitting a "name:value" string. It is rendered as
 * comma-separated text.
 */
package torbeto.mirrim.database;

import java.io.Serializable;

public class PushRecord implements Serializable {
    protected String name;
    protected String value;
    protected String type;
    protected String label;
    protected long timestamp;
    protected static final String SEPARATOR = ",";

    public PushRecord() {
    }

    public PushRecord(String record) {
        // Splits at the first colon, so "a:b:c" gives name "a" and value "b:c". Without a colon,
        // indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        int index = record.indexOf(':');
        this.setName(record.substring(0, index));
        this.setValue(record.substring(index + 1));
    }

    public String getLabel() {
        return this.label;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public String getType() {
        return this.type;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    /**
     * The label is not included and unset strings print as null, so name "a" with value "b" gives
     * "a,b,null,0".
     */
    public String toString() {
        StringBuffer string = new StringBuffer();
        string.append(this.getName()).append(",").append(this.getValue()).append(",").append(this.getType()).append(",").append(this.getTimestamp());
        return string.toString();
    }
}
