package net.rim.web.server.servlets.tags.monitor;

/**
 * Holds one table row definition, copied from a variable tag when that tag ends.
 */
public class StatisticsVariableTag$VariableInfo 
{
    public String name;
    public int field;
    public String operation;
    public String description;
    public StatisticsVariableTag$VariableInfo(String name, int field, String operation, String description)
    {
        this.name = name;
        this.field = field;
        this.operation = operation;
        this.description = description;
    }
    public String getName()
    {
        return name;
    }
    
    public boolean equals(Object o)
    {
        if (!(o instanceof StatisticsVariableTag$VariableInfo))
            return false;
        
        StatisticsVariableTag$VariableInfo theOther = (StatisticsVariableTag$VariableInfo)o;
        // Equality compares name, field and operation, and ignores description. name and operation
        // must be non-null on this side.
        return name.equals(theOther.name) && field == theOther.field && operation.equals(theOther.operation);
    }
    public String getOperation()
    {
        return operation;
    }
    public String getDescription()
    {
        return description;
    }
    
    public int getField()
    {
        return field;
    }
}
