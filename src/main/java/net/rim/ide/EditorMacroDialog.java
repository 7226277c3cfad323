/*
 * Lets the user edit the IDE's editor macros, a table from typed text to replacement text, in a
 * modal option-pane dialog. show builds a combo of macro names and a text area, and the combo's
 * action listener calls commit. commit saves the text area under the previously shown name and
 * loads the newly chosen macro. Each stored replacement records the caret position as caretMarker.
 * OK writes the current macro, the enable flag and the table back to the IDE, while Cancel only
 * closes the dialog.
 */
package net.rim.ide;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

class EditorMacroDialog {
    EditorMacroDialog( IDE ide ) {
        _ide = ide;
    }
    
    /**
     * Rebuilds the sorted name list from the table and clamps the wanted index to the last entry.
     * It sets _oldSelelection to -1 before selecting so the commit fired by setSelectedIndex does
     * not save the text area under an index into the old list. On an empty list nothing is
     * selected.
     */
    void resetList( int selection ) {
        Enumeration e = _macros.keys();
        _listData = new Vector();
        while( e.hasMoreElements() ) {
            _listData.addElement( e.nextElement() );
        }
        Util.stringSort( _listData );
        _combo.setModel( new DefaultComboBoxModel( _listData ) );
        int size = _listData.size();
        if( selection >= size ) selection = size - 1;
        _oldSelelection = -1;
        if( selection >= 0 ) _combo.setSelectedIndex( selection );
        _edit.requestFocus();
    }
    
    /**
     * Splices caretMarker in at the caret. For example, text "f()" with the caret at 2 becomes
     * "f(" + marker + ")".
     */
    String editText() {
        String str = _edit.getText();
        int cursor = _edit.getCaretPosition();
        if( cursor == -1 ) cursor = 0;
        return str.substring( 0, cursor ) + caretMarker + str.substring( cursor );        
    }
        
    /**
     * commit only saves on a selection change, so the macro still on screen is stored here before
     * the table is handed back.
     */
    void ok() {
        int sel = _combo.getSelectedIndex();
        if( sel != -1 ) {
            String key = _listData.elementAt( sel ).toString();
            _macros.put( key, editText() );       
        }
        _ide.getProperties().putBoolProperty( "EnableMacros", _enableMacros.isSelected() );        
        _ide.setEditorMacros( _macros );        
        _ok = true;
        _dlg.dispose(); 
    }
    
    void cancel() {
        _ok = false;
        _dlg.dispose();
    }
    
    /**
     * Commits first so unsaved edits to the current macro survive the list rebuild. A name that
     * already exists is overwritten with an empty replacement.
     */
    void add() {
        commit();
        String newMac = _ide.ask( "QuestionAddEditorMacro", "" );
        if( newMac == null ) return;
        if( newMac.length() == 0 ) return;
        _macros.put( newMac, "" );        
        // The first rebuild puts the new name into _listData, so indexOf in the next call can find
        // it.
        resetList( 0 );
        resetList( _listData.indexOf( newMac ) );
    }
    
    /**
     * resetList keeps the same index, so the next name slides into place, or the last one if the
     * deleted name was last.
     */
    void del() {
        int index = _combo.getSelectedIndex();
        String oldMac = (String)_combo.getSelectedItem();
        if( oldMac == null ) return;
        _macros.remove( oldMac );
        resetList( index );
    }

    /**
     * The size check skips saving when the old index no longer fits a shorter list.
     */
    void commit() {
        int sel = _combo.getSelectedIndex();
        if( _oldSelelection != -1 && _oldSelelection < _listData.size() ) {
            String key = _listData.elementAt( _oldSelelection ).toString();
            _macros.put( key, editText() );            
        }
        if( sel != -1 ) {
            String macro = _macros.get( _listData.elementAt( sel ) ).toString();
            int cursor = macro.indexOf( caretMarker );
            int caretLength = caretMarker.length();
            // With no marker the caret goes to the start. For example, stored "a" + marker + "b"
            // shows "ab" with the caret at 1.
            if( cursor == -1 ) {
                cursor = 0;
                caretLength = 0;
            }
            _edit.setText( macro.substring( 0, cursor ) + macro.substring( cursor + caretLength ) );
            _edit.setCaretPosition( cursor );
        }
        else _edit.setText( "" );      
        _oldSelelection = sel; 
        _edit.requestFocus();
    }

    void show() {
        _macros = _ide.getEditorMacros();        
        _combo = new JComboBox();        
        _edit = new JTextArea();
        FontMetrics fm = _edit.getFontMetrics( _edit.getFont() );
        // Sizes the text area to sixteen wide characters and five lines of the current font.
        _edit.setPreferredSize( new Dimension( fm.stringWidth( "XXXXXXXXXXXXXXXX" ), fm.getHeight() * 5 ) );
        _oldSelelection = -1;
        _enableMacros = new JCheckBox( _ide.getResource( "OptionsEnableMacros" ), _ide.getProperties().getBoolProperty( "EnableMacros", true ) );

        _combo.addActionListener(
            new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    commit();
                }
            }
        );        
                    
        resetList( 0 );
                
        JButton ok = _ide.makeButton( "OK" );
        ok.addActionListener(
            new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    ok();
                }
            }
        );
        JButton cancel = _ide.makeButton( "Cancel" );
        cancel.addActionListener(
            new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    cancel();
                }
            }
        );
        JButton add = _ide.makeButton( "Add" );
        add.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    add();
                }
            }
        );
        JButton del = _ide.makeButton( "Delete" );
        del.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    del();
                }
            }
        );        
        Object[] fields = {
            _enableMacros,
            new JLabel( "" ),
            new JLabel( _ide.getResource( "EditorDialogWhenITypeThis" ) ),
            _combo,
            new JLabel( "" ),
            new JLabel( _ide.getResource( "EditorDialogReplaceItWithThis" ) ),
            new JScrollPane( _edit )
        };
        
        JOptionPane pane = new JOptionPane( fields, JOptionPane.PLAIN_MESSAGE,
                                            JOptionPane.OK_CANCEL_OPTION, null,
                                            new Object[] { ok, cancel, add, del }, ok );
         
        _dlg = pane.createDialog( _ide.getFrame(), _ide.getResource("TitleEditorMacros" ) );
        _ide.getWindowManager().restoreDialogLocationAndSize( "EditorMacroDialog", _dlg );
        // Runs once the dialog is up, reselecting the first macro so it is loaded and the text
        // area gets the focus.
        SwingUtilities.invokeLater( 
            new Runnable() { 
                public void run() {
                    resetList( 0 );
                }
            } 
        );
        
        // Blocks here until ok or cancel disposes the dialog, so the code below runs afterwards.
        _dlg.show();
                
        _ide.getWindowManager().saveDialogLocationAndSize( "EditorMacroDialog", _dlg );
       
        if( !_ok ) return;           
        
        _ide.getHelp().setID( _dlg, "dialog", "EditorMacro" );        
    }

    private JDialog _dlg;    
    private boolean _ok;
    private JComboBox _combo;
    private JTextArea _edit;
    private IDE _ide;
    private Hashtable _macros;
    /**
     * Index in _listData of the macro shown in the text area, or -1 when its text must not be
     * saved back.
     */
    private int _oldSelelection;
    
    /** Vector of String objects. */
    Vector _listData;
    JCheckBox _enableMacros;
    /**
     * Two characters, a backslash and a dollar sign, marking the caret position inside a stored
     * replacement.
     */
    public static final String caretMarker = "\\$";
}
