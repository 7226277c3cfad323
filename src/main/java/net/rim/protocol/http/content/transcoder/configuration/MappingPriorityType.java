package net.rim.protocol.http.content.transcoder.configuration;

/**
 * Pairs one input pattern with one output MIME type and a priority. The priority is a BigDecimal,
 * so it can hold fractional values.
 */
public interface MappingPriorityType {

    /**
     * Used to specify the priority between the input and the output pattern
     * mapping of a transcoder.
     */
    java.math.BigDecimal getPriority();

    /**
     * Used to specify the priority between the input and the output pattern
     * mapping of a transcoder.
     */
    void setPriority(java.math.BigDecimal value);

    /**
     * Used to specify the MIME type that the transcoder can output.
     */
    java.lang.String getOutput();

    /**
     * Used to specify the MIME type that the transcoder can output.
     */
    void setOutput(java.lang.String value);

    /**
     * Used to specify the MIME type pattern that the transcoder can take as
     * input.
     */
    java.lang.String getInput();

    /**
     * Used to specify the MIME type pattern that the transcoder can take as
     * input.
     */
    void setInput(java.lang.String value);

}
