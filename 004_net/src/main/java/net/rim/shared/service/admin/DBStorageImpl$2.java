package net.rim.shared.service.admin;

import net.rim.utility.ParameterDecorator;

/**
* Decorates a parameter as its string form.
*/
class DBStorageImpl$2 implements ParameterDecorator {

public String decorateParameter( Object value )
{
    // A null value throws NullPointerException here, so callers must pass non-null values.
    return value.toString();
}
}
