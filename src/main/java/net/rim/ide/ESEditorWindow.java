/*
 * Exposes a SourceContents editor to scripts as the object named editor, with host functions to
 * move the caret, read a line, highlight a range, insert text and report the current line.
 * gotoLine and lineAt take 1-based line numbers and convert them to the editor's 0-based index,
 * clamping below at 0.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESEditorWindow extends ESWindow {
    SourceContents _ec;

    public ESEditorWindow(IDE ide, WindowContents wc) {
        super(ide, wc);
        // Set before the host functions are created because each one is registered under NAME as
        // its owner.
        NAME = "editor";
        _ec = (SourceContents) wc;

        // A negative column is clamped to 0. Returns the column moved to, or -1 after an IDEError
        // has been shown.
        addHostFunction(new HostFunction(NAME, "gotoColumn") {
            public long run() throws ThrownValue {
                int col = Value.getIntegerValue(getParm(0));
                if (col < 0) col = 0;
                try {
                    _ec.moveToColumn(col);
                    _ec.ensureCurrentLineVisible();
                } catch (IDEError idee) {
                    col = -1;
                    _ide.error(idee);
                }
                return Value.makeIntegerValue(col);
            }
        });

        addHostFunction(new HostFunction(NAME, "gotoLine") {
            public long run() throws ThrownValue {
                int line = Value.getIntegerValue(getParm(0));
                // Converts to 0-based: gotoLine(10) moves to index 9 and returns 9, and
                // gotoLine(0) or a negative value goes to 0. The result is the 0-based index, or
                // -1 on error.
                if (--line < 0) line = 0;
                try {
                    _ec.moveToLine(line);
                    _ec.ensureCurrentLineVisible();
                } catch (IDEError idee) {
                    line = -1;
                    _ide.error(idee);
                }
                return Value.makeIntegerValue(line);
            }
        });

        addHostFunction(new HostFunction(NAME, "lineAt") {
            public long run() throws ThrownValue {
                int line = Value.getIntegerValue(getParm(0));
                // Same conversion as gotoLine: lineAt(1) returns the text at index 0.
                if (--line < 0) line = 0;
                String text = _ec.getEditText(line);
                return Value.makeStringValue(text);
            }
        });

        addHostFunction(new HostFunction(NAME, "hilite") {
            public long run() throws ThrownValue {
                int index  = Value.getIntegerValue(getParm(0));
                int length = Value.getIntegerValue(getParm(1));
                _ec.hilite(1, index, length);
                // Returns the editor object itself so calls can be chained.
                return Value.makeObjectValue(ESEditorWindow.this);
            }
        });

        addHostFunction(new HostFunction(NAME, "addText") {
            public long run() throws ThrownValue {
                // On a read-only editor nothing is pasted and undefined is returned instead of the
                // editor object.
                if (!_ec.canEdit()) return Value.UNDEFINED;
                String txt = Value.getStringValue(getParm(0));
                _ec.paste(txt);
                return Value.makeObjectValue(ESEditorWindow.this);
            }
        });

        addHostFunction(new HostFunction(NAME, "getCurrentLine") {
            public long run() throws ThrownValue {
                // Returned as the editor reports it, without the 1-based conversion that gotoLine
                // and lineAt apply.
                return Value.makeIntegerValue(_ec.getCurrentLine());
            }
        });
    }
}
