/*
 * Unchecked exception with no message, so callers need not declare it; its constructor only calls
 * the no-argument RuntimeException constructor.
 */
package net.rim.web.utilities.attributes;

/**
 * Thrown when no attribute is stored under the requested name.
 */
public class AttributeNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AttributeNotFoundException() {
        super();
    }
}
