/*
 * Record of a declared local: its name, declaring line, owning FunctionScope, and the index that
 * FunctionScope assigned from declaration order. The line is stored but has no getter.
 */
package net.rim.protocol.http.content.transcoder.wmls;

class LocalVariable {
    private int line;
    private String _name;
    private FunctionScope function;
    private int _index;

    public LocalVariable (int ln, String nam, FunctionScope fun,
                          int idx) {
        line = ln;
        _name = nam;
        function = fun;
        _index = idx;
    }

    public int getIndex () {
        return _index;
    }

    public FunctionScope getFunction () {
        return function;
    }

    public String getName () {
        return _name;
    }
}
