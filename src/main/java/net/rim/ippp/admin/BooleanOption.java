/*
 * Models a yes/no property that accepts six spellings in any case and exposes its stored value
 * either as a boolean or as an Integer 1 or 0.
 */
package net.rim.ippp.admin;

public class BooleanOption extends MdsProperty {

    public BooleanOption(String name) {
        super(name, false);
    }

    @Override
    public String validate(String input) throws MDSPropertyException {
        // Accepted input is normalised to true or false: for example, yes or 1 becomes true and NO
        // becomes false. Anything else, including an empty string, raises MDSPropertyException.
        if (input.toUpperCase().equals("0") || input.toUpperCase().equals("1") || input.toUpperCase().equals("YES")
                || input.toUpperCase().equals("NO") || input.toUpperCase().equals("TRUE")
                || input.toUpperCase().equals("FALSE")) {
            return input.toUpperCase().equals("YES") || input.equals("1") || input.toUpperCase().equals("TRUE") ? "true"
                                                                                                             : "false";
        }
        throw new MDSPropertyException(name, input);
    }

    public boolean isEnabled() {
        if (!hasValue()) {
            return false;
        }
        return value.toUpperCase().equals("YES") || value.equals("1") || value.toUpperCase().equals("TRUE") ? true : false;
    }

    @Override
    public Object getValue() {
        if (hasValue() && (value.equals("1") || value.toUpperCase().equals("TRUE") || value.toUpperCase().equals("YES"))) {
            return new Integer(1);
        }
        return new Integer(0);
    }
}
