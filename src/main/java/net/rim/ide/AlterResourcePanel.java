/*
 * Builds a panel for editing one row of a resource table: its key, its value (one string or a list
 * of strings) and the comment kept on the matching header line. When an original-locale line is
 * found, its value is shown read-only. The constructor records the original key, value and
 * comment, lays out the components and passes them to the inherited create. ok compares the fields
 * with those records, validates the key, writes changes to the table with setValueAt (column 0
 * key, column 1 value) and puts the comment into the header file. Closing goes through cancel,
 * which recreates the table's edit line.
 */
package net.rim.ide;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AlterResourcePanel
    extends OptionsPanel
{
    JTextField _keyField;
    JTextArea  _commentField;
    JTextField _valueField;

    /**
     * Sets the font on whichever of the three text fields exist; fields not yet built are skipped,
     * and a null font changes nothing.
     */
    void setFont( Font f )
    {
        if( f == null )
            return;
        
        if( _keyField != null )
            _keyField.setFont( f );

        if( _commentField != null )
            _commentField.setFont( f );

        if( _valueField != null )
            _valueField.setFont( f );
    }

    /**
     * True when the row holds several values; _vList and _origVectValues are then used in place of
     * _valueField and _origValue.
     */
    boolean _isVector = false;
    ValueList _vList;
    int _row = 0;
    ResourceLine _headerLine;
    ResourceLine _rLine;
    /**
     * Set when the row is the table's edit line; its comment then starts empty and cannot be
     * edited.
     */
    boolean _isEditLine;
    /**
     * Snapshots taken in the constructor; ok compares the current field text with them to decide
     * what changed.
     */
    String _origKey     = "";
    String _origValue   = "";
    String _origComment = "";
    Vector _origVectValues = null;
    IDE _ide;
    ResourceContents _rc;
    
    public
    AlterResourcePanel( IDE ide, ResourceContents rc, ResourceLine rLine, int row )
    {
        _ide = ide;
        _rc  = rc;

        // With no resource file the constructor builds nothing, and ok and cancel also return at
        // once in that case.
        if( ! _rc.resourceFileExists() )
            return;
        
        JLabel origKeyLabel = null;
        String origLocaleKey = "";
        ResourceLine oLine = null;


        // Without a header there is no line to hold the comment, so no components are built.
        if( _rc.getHeader() == null )
        {
            return;
        }

        // The header line matching rLine; its comment is the one shown and edited here.
        _headerLine = IDEResourceBundle.getResourceLine( rLine, _rc.getHeader() );

        if( _rc.isEditLine( row ) )
            _isEditLine = true;

        _row = row;
        _rLine = rLine;                   
                            
        // Create the labels.
        JLabel keyLabel = new JLabel( _ide.getResource( "AlterResourceKeyLabel" ) );

        // The key field starts with the row's key, or empty when there is none, and the same
        // string is kept for change detection.
        _origKey = _rLine.getKey() != null ?
                            rLine.getKey( false ) : "";
        _keyField = new JTextField( _origKey );
            
                            
        // For a line not taken from the original locale resource, looks up the matching original
        // line so its value can be shown. A lookup error is reported and leaves oLine null, which
        // leaves the original-value section out of the layout.
        if( _rc.getHeader() != null && !rLine.isFromOriginalLocaleResource() )
        {
            try
            {
                oLine = _rc.getHeader().getOriginalVersionLine( rLine.copy() );
            }
            catch( IDEError idee ){ _ide.error( idee );}

            if( oLine != null )
            {
                origKeyLabel = new JLabel( Util.subst( _ide.getResource( "AlterResourceOrigKey" ), oLine.getFile().toString() ) );
            }
            if( oLine != null && oLine.hasSingleValue() )
            {

                origLocaleKey = oLine.getSingleValue();
            }
            else if( oLine != null )
            {
                // A multi-valued original is shown as its values, each followed by
                // ResourceLine.NEWLINE; for example, values a and b give a, NEWLINE, b, NEWLINE.
                Vector v = oLine.getMultipleValues();
                StringBuffer sb = new StringBuffer();
                Enumeration e = v.elements();
                while( e.hasMoreElements() )
                {
                    sb.append( (String)e.nextElement() );
                    sb.append( ResourceLine.NEWLINE );
                }
                origLocaleKey = sb.toString();
            }
        }
                            
        JTextArea origLocaleValueArea = new JTextArea( origLocaleKey );
        origLocaleValueArea.setEditable( false );

        JLabel valueLabel = new JLabel( _ide.getResource( "AlterResourceValueLabel" ) );
        JLabel commentLabel = new JLabel( _ide.getResource( "AlterResourceCommentLabel" ) );

        // The comment starts empty on the edit line; on other rows it comes from the header line.
        _origComment = "";
        if( !_isEditLine )
            _origComment = _headerLine.getComment( true );

        _commentField = new JTextArea( _origComment );

        if(_isEditLine)
            _commentField.setEditable( false );

        JScrollPane jscroll = new JScrollPane(_commentField);

        // The comment area is kept between 100 and 200 pixels high so a long comment scrolls.
        jscroll.setMinimumSize( new Dimension(20, 100) );
        jscroll.setMaximumSize( new Dimension(500, 200) );
        jscroll.setPreferredSize( new Dimension(450, 100) );

        // A single value gets a plain text field; otherwise a ValueList is built, and clone keeps
        // a separate vector as the baseline, so later changes to the line's own vector do not
        // alter it.
        if(rLine.hasSingleValue())
        {
            _origValue   = rLine.getSingleValue( false );
            _valueField = new JTextField( _origValue );
        }
        else
        {
            _isVector = true;
            _vList = new ValueList( rLine );
            _origVectValues = (Vector)rLine.getMultipleValues( false ).clone();
        }

        JComponent[][] contents = null;
        JComponent[] comp = null;
        // A header file edits only key and comment. Other files add the value editor, followed by
        // the original-locale label and value when an original line was found.
        if(_rc.getResourceFile().isHeader())
        {
            comp = new JComponent[]{keyLabel, _keyField, commentLabel, jscroll};
        }
        else if(_isVector)
        {
            if( oLine == null )
            {
                comp = new JComponent[]{keyLabel, _keyField, commentLabel, jscroll, valueLabel, _vList.getListPanel()};
            }
            else 
            {
                comp = new JComponent[]{keyLabel, _keyField, commentLabel, jscroll, valueLabel, _vList.getListPanel(), origKeyLabel, origLocaleValueArea};
            }

        }
        else
        {
            if( oLine == null )
            {
                comp = new JComponent[]{keyLabel, _keyField, commentLabel, jscroll, valueLabel, _valueField };
            }
            else 
            {
                comp = new JComponent[]{keyLabel, _keyField, commentLabel, jscroll, valueLabel, _valueField, origKeyLabel, origLocaleValueArea };
            }
        }

        // contents, titles and addFiller are parallel one-element arrays, one entry per section
        // passed to create.
        contents = new JComponent[][]{comp};

        boolean[] addFiller = {true};
        String[] titles = {"AlterResourceEditLine"};
        create(_ide, "AlterResourceName",
                    _ide.getResource( "AlterResourceEditLineDialogTitle"), "AlterResourcePanel",
                    titles, contents, addFiller);        
    }

    /**
     * Asks for a checkout of the file and closes the panel if the file still cannot be edited
     * afterwards.
     */
    void checkout( ResourceFile rFile )
    {
        _rc.triggerCheckout( rFile );
        if( !ResourceContents.canEdit( rFile ) )
        {
            cancel();
        }
    }

    protected
    void ok()
    {
        if( !_rc.resourceFileExists() )
            return;
        
        String key          = null;
        String comment = null;
        Object value        = null;

        boolean keyChanged     = false;
        boolean valueChanged   = false;
        boolean commentChanged = false;

        // The stored key is trimmed and has escape sequences converted to Unicode.
        key = _keyField.getText().trim();
        key = ResourceLine.escapedToUnicode( key );
        
        comment = _commentField.getText();
        if( _isVector )
            value = _vList.getValues();
        else
            value = ResourceLine.escapedToUnicode( _valueField.getText() );

        // Change detection compares the raw field text, before trimming or unescaping; for
        // example, original key a with field text "a " counts as changed, while the stored key is
        // still a.
        keyChanged = !_origKey.equals( _keyField.getText() );
        commentChanged = !_origComment.equals( _commentField.getText() );
        // Vector.equals compares element by element in order, so reordering the list alone counts
        // as a change.
        if( _isVector )
            valueChanged = !_origVectValues.equals( value );
        else if( !_origValue.equals( _valueField.getText() ) )
            valueChanged = true;

        // Nothing changed: close without validating or touching the table.
        if( !keyChanged && !valueChanged && !commentChanged )
        {
            cancel();
            return;
        }

        // If validateKey rejects the key, the method returns without closing, so the user can
        // correct it.
        if( !_rc.validateKey( key, _isEditLine ) )
            return;

        ResourceLine newLine = new ResourceLine( _ide, _rc.getResourceFile(), key, value );
        newLine.setComment( comment, false );
        if( _rLine != null )
        {
            newLine.setId( _rLine.getId() );
            newLine.setFile( _rLine.getFile() );
            newLine.setValue( value );
        }

        // A line missing from the header is the edit line at the bottom of the table.
        boolean isEditLine = false;
        // index is the table row passed to setValueAt below.
        int index = _rc.getHeader().getLines().indexOf( _rLine );
        if( index == -1 )
        {
            isEditLine = true;
            index = _rc.getIndexOf( _rc.getEditLine() );            
        }

        // The key goes to column 0. On the edit line, a new key entered without a value also gets
        // an empty value in column 1.
        if( keyChanged )
        {
            _rc.canSort( false );

            _rc.setValueAt( key, index, 0 );
            if( isEditLine && !valueChanged )
                _rc.setValueAt( "", index, 1 );
        }

        if( valueChanged )
        {
            _rc.canSort( false );                                  
            _rc.setValueAt( value, index, 1 );
        }
        // The comment lives in the header file, which must be checked out and editable. If it is
        // not, the panel closes and the comment is dropped, but any key or value already written
        // above stays.
        if( commentChanged )
        {
            _rc.triggerCheckout( _rc.getHeader() );
            if( !ResourceContents.canEdit( _rc.getHeader() ) )
            {
                cancel();
                return;
            }

            // If the row is still the edit line, its line is attached to the header file and
            // appended to the header's lines before the comment is set.
            ResourceLine hLine = _rc.getLineAt( index, 0 );
            if( _rc.isEditLine( hLine ) )
            {
                hLine.setFile( _rc.getHeader() );
                _rc.getHeader().getLines().add( hLine );
            }
            hLine.setComment( _commentField.getText(), true );
            _rc.getHeader().setChanged( true );

            _rc.canSort( false );
        }

        // The editor is checked for staleness and then refreshed; an IDEError is reported, and the
        // panel still closes.
        try{
            _rc.getResourceEditor().checkIfStale();
            _rc.getResourceEditor().update();}
        catch( IDEError e ) { _ide.error( e ); }
        cancel();            
    }

    /**
     * Calls createNewEditLine before the inherited cancel. Each path in ok that closes the panel
     * goes through here, and with no resource file nothing happens, not even closing.
     */
    void cancel()
    {
        if( !_rc.resourceFileExists() )
            return;
        
        _rc.createNewEditLine();
        super.cancel();
    }
    
    /**
     * Editor for a multi-valued row: a list model seeded from the line's values, a text field
     * showing the selected value in escaped form, and add, edit and remove buttons. getValues
     * hands the result to ok.
     */
    class ValueList implements ListSelectionListener
    {
        JList _list;
        DefaultListModel _listModel;
        JButton _removeButton;
        JButton _editButton;
        JButton _addButton;
        JTextField _valueField;
        ResourceLine _rLine;


        ValueList( ResourceLine rLine )
        {
            _rLine = rLine;

            // Values entered with escapes are stored as unicode.
            _listModel = new DefaultListModel() {
                public void addElement(Object o) {
                    super.addElement(ResourceLine.escapedToUnicode ( (String)o ) );
                }
                public void insertElementAt(Object o, int i) {
                    super.insertElementAt(ResourceLine.escapedToUnicode ( (String)o ), i);
                }
                public void setElementAt(Object o, int i) {
                    super.setElementAt(ResourceLine.escapedToUnicode ( (String)o ), i);
                }
            };
            
            Vector values = _rLine.getMultipleValues( false );
            int size = values.size();
            for( int i = 0; i < size; i++ )
                _listModel.addElement( values.elementAt( i ) );
        }

        /**
         * Returns a new vector of the model's values in list order, already unescaped, for
         * comparison with _origVectValues.
         */
        Vector getValues()
        {
            Vector values = new Vector();
            for( int i = 0, size = _listModel.getSize(); i < size; i++ )
                values.add( _listModel.elementAt( i ) );
            return values;
        }
        
        /**
         * Creates the list, buttons and value field each time it is called. It must run before any
         * listener or valueChanged uses _list, _valueField or the buttons.
         */
        JPanel getListPanel()
        {
            _list = new JList( _listModel );
            _list.setFont( _rc.getTable().getFont() );

            _list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            // Selecting the first entry up front lets the value field below start with it.
            if(_listModel.getSize() > 0)
                _list.setSelectedIndex( 0 );

            _list.setVisibleRowCount( _listModel.getSize() );
            _list.addListSelectionListener(this);

            // Cell height follows the font's line height, with 10 used if the metrics report a
            // negative height.
            FontMetrics fm = _list.getFontMetrics( _list.getFont() );
            int height = fm.getHeight();
            if( height < 0 )
                height = 10;
            _list.setFixedCellHeight( height );

            JScrollPane _listScrollPane = new JScrollPane(_list);

            // Each button shows its label with the mnemonic marker stripped and takes its mnemonic
            // key from the same text.
            String buttonText = _ide.getResource( "AlterResourceDialogAddButton" );
            _addButton = new JButton( Util.stripMnemonic(buttonText) );
            _addButton.setActionCommand( buttonText );
            _addButton.addActionListener( new AddListener() );
            _addButton.setMnemonic( Util.getMnemonic(buttonText) );

            buttonText = _ide.getResource( "AlterResourceDialogRemoveButton" );
            _removeButton = new JButton( Util.stripMnemonic(buttonText) );
            _removeButton.setActionCommand("AlterResourceDialogRemoveButton");
            _removeButton.addActionListener( new RemoveListener() );
            _removeButton.setMnemonic( Util.getMnemonic(buttonText) );
            
            buttonText = _ide.getResource( "AlterResourceDialogEditButton" );
            _editButton = new JButton( Util.stripMnemonic(buttonText) );
            _editButton.setActionCommand("AlterResourceDialogEditButton");
            _editButton.addActionListener( new EditListener() );
            _editButton.setMnemonic( Util.getMnemonic(buttonText) );

            // Pressing Enter in the value field works like the Add button.
            _valueField = new JTextField( 20 );
            _valueField.addActionListener( new AddListener() );

            // The field starts with the selected value converted back to escaped form, or empty
            // when nothing is selected.
            String name = "";
            int index = _list.getSelectedIndex();
            if(index >= 0)
                name = (String)_listModel.getElementAt( index);
            
            if( name == null )
                name = "";

            _valueField.setText(ResourceLine.unicodeToEscaped( name ));
                        
            JPanel buttonPane = new JPanel();
            buttonPane.add( _valueField );
            buttonPane.add( _addButton );
            buttonPane.add( _editButton );
            buttonPane.add( _removeButton );            

            // A one-column GridLayout stacks the list above the button row, each taking the same
            // height.
            JPanel sList = new JPanel();
            sList.setLayout( new GridLayout(0,1) );
            _listScrollPane.setMinimumSize( new Dimension(20, 100) );
            _listScrollPane.setMaximumSize( new Dimension(100, 400) );
            _listScrollPane.setPreferredSize( new Dimension(50, 200) );
            sList.add( _listScrollPane );
            sList.add( buttonPane );

            return sList;            
        }
    
        /**
         * Removes the selected value and selects a neighbour; for example, removing index 2 of 3
         * leaves 2 entries, so index 1 is selected.
         */
        class RemoveListener implements ActionListener
        {
            public void actionPerformed( ActionEvent e )
            {
                int index = _list.getSelectedIndex();
                if( index == -1 )
                    return;
                _listModel.remove( index );

                int size = _listModel.getSize();

                if( size == 0 ) //Nobody's left, disable firing.
                {
                    _removeButton.setEnabled( false );
                    _editButton.setEnabled( false );
                }
                else //Select an index.
                {
                    if( index == _listModel.getSize() )
                        //removed item in last position
                        index--;
                    _list.setSelectedIndex( index );
                }
                
            }
        }
        
        /**
         * Inserts the field text after the selected entry and selects it. For example, with 4
         * entries and index 1 selected the text goes to index 2; with index 3 or no selection it
         * is appended at index 4, the old size.
         */
        class AddListener implements ActionListener
        {
            public void actionPerformed(ActionEvent e)
            {
                int index = _list.getSelectedIndex();
                int size = _listModel.getSize();
                
                //Add after the selected index.
                //If no item or the last item is selected, add to the end.
                if (index == -1 || ((index + 1) == size) ) //no selection or end of list, so use end
                {
                    _listModel.addElement( _valueField.getText() );
                    _list.setSelectedIndex( size );
                }
                else //add after the selected item
                {
                    _listModel.insertElementAt(_valueField.getText(), index + 1);
                    _list.setSelectedIndex( index + 1 );
                }
            }
        }

        /**
         * Replaces the selected entry with the field text, which the model unescapes, and selects
         * it again; with no selection it does nothing.
         */
        class EditListener implements ActionListener
        {
            public void actionPerformed(ActionEvent e)
            {
                int index = _list.getSelectedIndex();
                
                if (index == -1 ) //no selection
                    return;
                else
                {
                    _listModel.setElementAt( _valueField.getText(), index );
                    _list.setSelectedIndex( index );
                }
            }
        }

        /**
         * Skips events while a selection is still adjusting. Otherwise it enables or disables Edit
         * and Remove to match the selection and shows the selected value in escaped form, so text
         * saved back is unescaped to the same value.
         */
        public void valueChanged( ListSelectionEvent e )
        {
            if( !e.getValueIsAdjusting() )
            {
                if (_list.getSelectedIndex() == -1 )
                {
                    _removeButton.setEnabled(false);
                    _editButton.setEnabled(false);
                    _valueField.setText( "" );
                }
                else
                {
                    _removeButton.setEnabled(true);
                    _editButton.setEnabled(true);
                    String name = _list.getSelectedValue().toString();
                    _valueField.setText( ResourceLine.unicodeToEscaped( name ));
                }
            }
        }
    }   
}
