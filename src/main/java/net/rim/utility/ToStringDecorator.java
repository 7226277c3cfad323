package net.rim.utility;

/**
 * This class is what takes object and turns them into Strings by
 * using the objects' toString function. This is used as a default way
 * of turning objects into strings.
 */
class ToStringDecorator implements ParameterDecorator
{
    final private MessageFormatter formatter;


    ToStringDecorator( MessageFormatter formatter )
    {
        this.formatter = formatter;
    }


    public String decorateParameter( Object parameter )
    {
        // The parameter must not be null; MessageFormatter skips null parameters before calling
        // this.
        return parameter.toString();
    }
}
