package net.rim.protocol.http.content.transcoder.configuration;

import java.math.BigDecimal;

/**
 * Interface definition for the mapping-priorityType.
 */
public interface MappingPriorityType {

    /**
     * Mapping priority
     */
    BigDecimal getPriority();

    /**
     * BigDecimal keeps the priority exactly as written in the configuration, with no binary
     * rounding.
     */
    void setPriority(BigDecimal priority);

    /**
     * Input matched by the mapping
     */
    String getInput();

    void setInput(String input);

}
