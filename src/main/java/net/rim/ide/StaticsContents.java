package net.rim.ide;

import java.awt.Container;

import net.rim.tools.compiler.debug.DebugClassType;
import net.rim.tools.compiler.debug.DebugField;
import net.rim.tools.compiler.debug.DebugMethod;

/**
 * The contents of the static window, which displays the current values of static variables within a class context
 */
class StaticsContents extends VarContents
{
    /**
     * The last image address that triggered a break. Saved for the GUI is it does not update at certain times (Ex.
     * window is minimized or a dialog is showing )
     */
    private DebugAddress _lastWhere;

    public void finalize() throws Throwable
    {
        super.finalize();
    }

    /**
     * StaticsContents constructor
     */
    public StaticsContents(Container frame, IDE ide)
    {
        super(frame, ide);
    }

    /**
     * Get the label to be displayed at the top of the static values window
     */
    String getVarName()
    {
        return _ide.getResource("StaticsVarName");
    }

    /**
     * Gets the address where the debugger is currently halted
     */
    private DebugAddress getWhereFromActiveWindow() throws IDEError
    {
        // Falls back to the last non-null address, so the window can still list statics when the
        // active window has no address to give.
        DebugAddress where = _ide.getDebugger().getWhereFromActiveWindow();
        if (where != null)
        {
            _lastWhere = where;
            return where;
        }
        return _lastWhere;
    }

    /**
     * See WindowContents#updateContents
     */
    void updateContents() throws IDEError
    {
        DebugAPI debugAPI = _ide.getDebugAPI();

        if (!debugAPI.isPaused())
            return;

        // Every path after this reaches endUpdate unless an IDEError is thrown. With no address,
        // method or resolved class, the update finishes with no lines.
        startUpdate();

        // If there is a method for the current thread position then we can find
        // the class for it and display the statics for the class name.
        DebugMethod method = null;

        DebugAddress addr = getWhereFromActiveWindow();
        if (addr != null)
        {
            method = debugAPI.getDebugMethod(addr);
        }

        if (method != null)
        {
            DebugClassType cls = debugAPI.resolveClassType(method.getClassType());
            if (cls != null)
            {
                int moduleId = cls.getModuleId();

                // Lists only the statics of the class that declares the method at the current
                // address.
                for (int i = 0; i < cls.getNumStatics(); i++)
                {
                    DebugField f = cls.getStatic(i);

                    // Each line is keyed by the field's offset and the class's module id, and the
                    // field's current value is read through the debug API.
                    addLine(4,                                      // type
                            true,                                   // hasInfo
                            0,                                      // frame
                            f.getOffset(),                          // nameID,
                            0,                                      // valueID,
                            moduleId,                               // addrID,
                            null,                                   // name
                            0,                                      // type,
                            f.getName(),                            // displayName
                            f.getFullName(),                        // fullName
                            debugAPI.resolveType(f.getType()),      // typeName
                            debugAPI.staticValue(f));               // value
                }
            }
        }

        endUpdate();
    }
}
