/*
 * Holds one statistic's name, field number, operation name and description as a column definition
 * for the statistics table. Equality depends only on the name, the field and the operation.
 */
package net.rim.web.server.servlets.tags.monitor;

public class StatisticsVariableTag$VariableInfo {
    public int field_;
    public String operation_;
    public String name_;
    public String description_;


    public StatisticsVariableTag$VariableInfo(String name, int field, String operation, String description) {
        this.name_ = name;
        this.field_ = field;
        this.operation_ = operation;
        this.description_ = description;
    }


    public String getName() {
        return this.name_;
    }


    /**
     * The description is left out of the comparison, so two entries that differ only in
     * description count as equal. This side's name_ and operation_ must be non-null.
     */
    public boolean equals(Object _other) {
        if (!(_other instanceof StatisticsVariableTag$VariableInfo)) {
            return false;
        } else {
            StatisticsVariableTag$VariableInfo other = (StatisticsVariableTag$VariableInfo) _other;
            return (this.name_.equals(other.name_) && this.field_ == other.field_ && this.operation_.equals(other.operation_));
        }
    }


    public String getOperation() {
        return this.operation_;
    }


    public String getDescription() {
        return this.description_;
    }


    public int getField() {
        return this.field_;
    }
}
