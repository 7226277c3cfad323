/*
 * Pairs a generated object with a state machine bound to the given unmarshalling context.
 */
package net.rim.utility.jaxbruntime;

/**
 * A generated object that can be filled from SAX events: it hands out the state machine that does
 * it.
 */
public interface UnmarshallableObject {
    UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context);
}
