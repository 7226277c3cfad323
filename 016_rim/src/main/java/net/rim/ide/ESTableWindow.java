package net.rim.ide;

/**
 * Provides the script host functions for a tool window containing a table.
 */
class ESTableWindow extends ESWindow {
  /**
   * Same object as the WindowContents given to the constructor, kept with its table type so the
   * host functions can call table operations on it.
   */
  TableContents _tc;

  /**
   * Creates a new instance of ESTableWindow.
   * @param ide The IDE instance within which we are created.
   * @param wc The TableContents that we wrap.
   */
  public ESTableWindow( IDE ide, WindowContents wc ) {
    super( ide, wc );
    // Every host function below is registered under NAME, so NAME must be set before the first
    // addHostFunction call reads it.
    NAME = "table";
    // The cast throws ClassCastException unless wc is a TableContents, so this window only ever
    // wraps a table.
    _tc = ( TableContents )wc;

    // Host functions
    // name()
    addHostFunction( new ESTableWindow$1( this, NAME, "name" ) );

    // gotoXY( row, column )
    addHostFunction( new ESTableWindow$2( this, NAME, "gotoXY" ) );

    // setText( value ) on the selected cell
    addHostFunction( new ESTableWindow$3( this, NAME, "setText" ) );

    // getText() of the selected cell
    addHostFunction( new ESTableWindow$4( this, NAME, "getText" ) );

    // saveAs( filename )
    addHostFunction( new ESTableWindow$5( this, NAME, "saveAs" ) );

    // rowCount();
    addHostFunction( new ESTableWindow$6( this, NAME, "rowCount" ) );

    // columnCount();
    addHostFunction( new ESTableWindow$7( this, NAME, "columnCount" ) );

    // columnName( column );
    addHostFunction( new ESTableWindow$8( this, NAME, "columnName" ) );

    // canEdit( row, column )
    addHostFunction( new ESTableWindow$9( this, NAME, "canEdit" ) );

    // deleteCell( row )
    addHostFunction( new ESTableWindow$10( this, NAME, "deleteCell" ) );

    // expand( row )
    addHostFunction( new ESTableWindow$11( this, NAME, "expand" ) );

    // collapse( row )
    addHostFunction( new ESTableWindow$12( this, NAME, "collapse" ) );

    // click() double-clicks the current selection
    addHostFunction( new ESTableWindow$13( this, NAME, "click" ) );

    // sort( colnum )
    addHostFunction( new ESTableWindow$14( this, NAME, "sort" ) );

    // row();
    addHostFunction( new ESTableWindow$15( this, NAME, "row" ) );

    // column();
    addHostFunction( new ESTableWindow$16( this, NAME, "column" ) );

    // iconClick( row );
    addHostFunction( new ESTableWindow$17( this, NAME, "iconClick" ) );

  }
}
