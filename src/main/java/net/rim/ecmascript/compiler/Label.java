/*
 * A jump target whose _position stays -1 until placed, as isPlaced tests; _fixups keeps ints for
 * earlier jumps.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.IntVector;

/**
 * A place in the code of a function that jumps go to; jumps emitted before it is placed are
 * patched when it is.
 */
class Label
{
    int _position = -1;
    IntVector _fixups = new IntVector();

    Label(Compiler c)
    {
    }

    boolean isPlaced()
    {
        return _position >= 0;
    }
}
