/*
 * Immutable value holder: all four strings are fixed by the constructor and only read back through
 * the getters.
 */
package net.rim.web.server.servlets.admincommands.monitor;

/**
 * One row of the flash graph configuration: a statistic and operation with its localized name and
 * the colour it is drawn in.
 */
public class StatisticMapping
{
    private final String name;
    private final String statistic;
    private final String operation;
    private final String color;

    /**
     * No argument is checked, so a null given here comes back as null from its getter; callers
     * must keep the order name, statistic, operation, colour.
     */
    public StatisticMapping( String name, String statistic, String operation, String color )
    {
        this.name = name;
        this.statistic = statistic;
        this.operation = operation;
        this.color = color;
    }

    public String getName()
    {
        return name;
    }

    public String getStatistic()
    {
        return statistic;
    }

    public String getOperation()
    {
        return operation;
    }

    public String getColor()
    {
        return color;
    }
}
