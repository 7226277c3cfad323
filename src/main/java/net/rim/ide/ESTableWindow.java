/*
 * Exposes a table tool window to scripts by registering named host functions, each an anonymous
 * HostFunction whose run() reads script arguments through getParm and Value, acts on the wrapped
 * TableContents and converts the result back into a script value. Every function except name
 * reaches the table through the shared _tc field, which is set before any registration. Several
 * functions act on the table's current selection, so a script positions it with gotoXY before
 * calling setText, getText or click. An IDEError is passed to the IDE's error handler instead of
 * being thrown into the script.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.Value;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.HostFunction;
import java.io.File;

/**
 * Provides the script host functions for a tool window containing a table.
 */
class ESTableWindow extends ESWindow {
  /**
   * The wrapped window contents, already cast to TableContents, so the host functions can call
   * table-specific methods without casting each time.
   */
  TableContents _tc;

  /**
   * Creates a new instance of ESTableWindow.
   * @param ide The IDE instance within which we are created.
   * @param wc The TableContents that we wrap.
   */
  public ESTableWindow( IDE ide, WindowContents wc ) {
    super( ide, wc );
    // NAME is passed to every HostFunction created below, so it must be assigned before the first
    // addHostFunction call.
    NAME = "table";
    // The cast throws ClassCastException if the contents passed in are not a TableContents.
    _tc = ( TableContents )wc;

    // Host functions
    // name()
    addHostFunction( new HostFunction( NAME, "name" )
        {
            // Captures the enclosing window so run() can reach _tc and the inherited _ide; each
            // host function below keeps the same field.
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue {
                // Returns a fixed string regardless of the table's contents.
                return Value.makeStringValue( "tablewindow" );
            }
        } );

    // gotoXY( row, column )
    addHostFunction( new HostFunction( NAME, "gotoXY" )
        {
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue
            {
              int row = Value.getIntegerValue( getParm( 0 ) );
              int col = Value.getIntegerValue( getParm( 1 ) );
              // Negative coordinates are clamped to zero, but values past the last row or column
              // are passed to moveTo unchanged; for example gotoXY(-3, 2) moves to row 0, column
              // 2.
              if( row < 0 ) row = 0;
              if( col < 0 ) col = 0;
              window._tc.moveTo( row, col );
              return Value.TRUE;
            }
        } );

    // setText( value ) on the selected cell
    addHostFunction( new HostFunction( NAME, "setText" )
        {
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue {
                int row = window._tc.getSelectedRow();
                int col = window._tc.getSelectedColumn();
                // A read-only selected cell leaves the table untouched and returns undefined
                // rather than the window object, which is how a script can tell the write was
                // refused.
                if( !window._tc.isCellEditable( row, col ) ) return Value.UNDEFINED;
                String txt = Value.getStringValue( getParm( 0 ) ); // value
                window._tc.setValueAt( txt, row, col );
                // Returning the window object lets a script chain further calls on the same
                // window.
                return Value.makeObjectValue( window );
            }
        } );

    // getText() of the selected cell
    addHostFunction( new HostFunction( NAME, "getText" )
        {
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue {
                int row = window._tc.getSelectedRow();
                int col = window._tc.getSelectedColumn();
                Object o = window._tc.getValueAt( row, col );
                // A null cell becomes script null; any other value becomes its toString() text, so
                // numeric cells reach the script as strings.
                if( o == null ) return Value.NULL;
                return Value.makeStringValue( o.toString() );
            }
        } );

    // saveAs( filename )
    addHostFunction( new HostFunction( NAME, "saveAs" )
        {
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue {
                String fileName = Value.getStringValue( getParm( 0 ) );
                try {
                    // The File is built from the script string as given, so a relative name
                    // resolves against the process working directory.
                    window._tc.saveContents( new File( fileName ) );
                }
                catch( IDEError idee ) {
                    ((ESWindow)window)._ide.error( idee );
                }
                // The window is returned even after a failed save, so a script cannot detect the
                // failure from the return value.
                return Value.makeObjectValue( window );
            }
        } );

    // rowCount();
    addHostFunction( new HostFunction( NAME, "rowCount" )
        {
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue {
                return Value.makeIntegerValue( window._tc.getRowCount() );
            }
        } );

    // columnCount();
    addHostFunction( new HostFunction( NAME, "columnCount" )
        {
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue {
                return Value.makeIntegerValue( window._tc.getColumnCount() );
            }
        } );

    // columnName( column );
    addHostFunction( new HostFunction( NAME, "columnName" )
        {
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue {
                int col = Value.getIntegerValue( getParm( 0 ) );
                // The column index is passed to getColumnName without any range check.
                return Value.makeStringValue( window._tc.getColumnName( col ) );
            }

        } );

    // canEdit( row, column )
    addHostFunction( new HostFunction( NAME, "canEdit" )
        {
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue {
                int row = Value.getIntegerValue( getParm( 0 ) );
                int col = Value.getIntegerValue( getParm( 1 ) );
                // Unlike gotoXY, these coordinates are not clamped before use.
                return Value.makeBooleanValue( window._tc.isCellEditable( row, col ) );
            }

        } );

    // deleteCell( row )
    addHostFunction( new HostFunction( NAME, "deleteCell" )
        {
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue {
                // Only IDEError is caught, so a ThrownValue raised while converting the argument
                // still propagates to the script.
                try {
                    int row = Value.getIntegerValue( getParm( 0 ) );
                    window._tc.deleteItem( row );
                    return Value.TRUE;
                }
                catch( IDEError idee ) {
                    ((ESWindow)window)._ide.error( idee );
                    // False tells the script the deletion failed after the error has been
                    // reported.
                    return Value.FALSE;
                }
            }
        } );

    // expand( row )
    addHostFunction( new HostFunction( NAME, "expand" )
        {
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue {
                try {
                    int row = Value.getIntegerValue( getParm( 0 ) );
                    // False here can mean either that expandItem returned false or that it raised
                    // an IDEError.
                    return Value.makeBooleanValue( window._tc.expandItem( row ) );
                } catch( IDEError idee ) {
                    ((ESWindow)window)._ide.error( idee );
                    return Value.FALSE;
                }
            }
        } );

    // collapse( row )
    addHostFunction( new HostFunction( NAME, "collapse" )
        {
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue {
                try {
                    int row = Value.getIntegerValue( getParm( 0 ) );
                    return Value.makeBooleanValue( window._tc.collapseItem( row ) );
                }
                catch( IDEError idee ) {
                    ((ESWindow)window)._ide.error( idee );
                    return Value.FALSE;
                }
            }
        } );

    // click() double-clicks the current selection
    addHostFunction( new HostFunction( NAME, "click" )
        {
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue {
                try {
                    // Takes no arguments and acts on whatever row is currently selected.
                    window._tc.doubleClick();
                }
                catch( IDEError idee ) {
                    ((ESWindow)window)._ide.error( idee );
                    return Value.FALSE;
                }
                return Value.TRUE;
            }
        } );

    // sort( colnum )
    addHostFunction( new HostFunction( NAME, "sort" )
        {
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue {
                int col = Value.getIntegerValue( getParm( 0 ) );
                // The column argument is converted before this check, and an unsortable table
                // returns false without being touched.
                if( !window._tc.isSortable() ) return Value.FALSE;
                window._tc.sortTable( col );
                return Value.TRUE;
            }
        } );

    // row();
    addHostFunction( new HostFunction( NAME, "row" )
        {
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue {
                return Value.makeIntegerValue( window._tc.getSelectedRow() );
            }
        } );

    // column();
    addHostFunction( new HostFunction( NAME, "column" )
        {
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue {
                return Value.makeIntegerValue( window._tc.getSelectedColumn() );
            }
        } );

    // iconClick( row );
    addHostFunction( new HostFunction( NAME, "iconClick" )
        {
            private final ESTableWindow window = ESTableWindow.this;
            public long run() throws ThrownValue {
                // The row is read outside the try, and true is returned even when iconClick raised
                // an IDEError, unlike the other row functions.
                int row = Value.getIntegerValue( getParm( 0 ) );
                try {
                    window._tc.iconClick( row );
                }
                catch( IDEError idee ) {
                    ((ESWindow)window)._ide.error( idee );
                }
                return Value.TRUE;
            }
        } );

  }
}
