/*
 * Keeps two tables that map package names and full class names to the workspace-relative path of
 * the key file chosen to protect them. It saves and restores them through project properties and
 * turns them into compile options. show parses the project's sources on a background thread behind
 * a modal progress dialog, builds a checkbox tree for one key file, and after OK writes the ticks
 * back, dropping this file's entries for anything no longer found. Entries owned by another key
 * file are shown disabled and left alone. The tables are assigned only in load, so it must run
 * before any method that reads them.
 */
package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

class WorkspacePackageProtector
{
    /**
     * One class found by the parser, with whether the parser reported it as public.
     */
    class OneClass
    {
        String  _name;
        boolean _isPublic;

        OneClass( String name, boolean isPublic )
        {
            _name = name;
            _isPublic = isPublic;
        }


        public String toString()
        {
            // Used as the checkbox label, so a public class Foo shows as "public Foo" and a
            // package-private one as "Foo"; the real name stays in _name.
            return (_isPublic ? "public " : "") + _name;
        }


        String getName()
        {
            return _name;
        }


        boolean isPublic()
        {
            return _isPublic;
        }
    }

    /**
     * A package name with the classes found under it across all parsed files; several files in one
     * package add to the same instance through packageHash in ParseAllThread.
     */
    class OnePackage
    {
        private String  _name;
        private Vector _classes;

        OnePackage( String name )
        {
            _name = name;
            _classes = new Vector();
        }


        String getName()
        {
            return _name;
        }


        void addClass( OneClass cls )
        {
            _classes.addElement( cls );
        }


        OneClass getClass( int i )
        {
            return (OneClass) _classes.elementAt( i );
        }


        int getNumClasses()
        {
            return _classes.size();
        }


        void sortClasses()
        {
            // Called after each file's classes are appended, so the list is sorted again as files
            // accumulate.
            Util.stringSort( _classes, false );
        }


        public String toString()
        {
            return _name;
        }
    }


    IDE            _ide;
    WorkspaceProjectNode _project;
    /**
     * Values are key-file paths relative to the workspace file, the same form show and keyUsedBy
     * compare against; removeFile compares them with the node's relative name.
     */
    private Hashtable      _packageProtection;                                       // hashtables containing
    private Hashtable      _classProtection;                                         // each package & class
    // and the key file the user
    // has chosen to protect it


    //----------------------------------------------------------------------------
    WorkspacePackageProtector( WorkspaceProjectNode project, IDE ide )
    {
        _project = project;
        _ide = ide;
    }


    //----------------------------------------------------------------------------
    void load( IDEProperties properties )
    {
        // save writes the same two property names, so they must stay in step with these.
        _packageProtection = properties.getHashtableProperty( "PackageProtection" );
        _classProtection = properties.getHashtableProperty( "ClassProtection" );
    }


    //----------------------------------------------------------------------------
    void save( IDEProperties properties )
    {
        properties.putHashtableProperty( "PackageProtection", _packageProtection );
        properties.putHashtableProperty( "ClassProtection", _classProtection );
    }


    //----------------------------------------------------------------------------
    Vector getCompileOptions( boolean forMakefile )
    {
        // Each entry has the form "package:<name>=<keyfile>" or "class:<name>=<keyfile>"; for
        // example class a.b.C protected by keys/x.key gives "class:a.b.C=keys/x.key" when not for
        // a makefile.
        Vector v = new Vector();

        // Order follows the Hashtable's own iteration, not a sorted order.
        Object[] keys = _packageProtection.keySet().toArray();

        for ( int i = 0; i < keys.length; i++ )
        {
            v.addElement( "package:" +
                          Util.doubleDollar( keys[ i ].toString() ) +
                          "=" +
                          _packageProtection.get( keys[ i ] ) );
        }

        keys = _classProtection.keySet().toArray();

        for ( int i = 0; i < keys.length; i++ )
        {
            // Package names always pass through Util.doubleDollar, class names only when the
            // options are for a makefile.
            if ( forMakefile )
                v.addElement( "class:" +
                              Util.doubleDollar( keys[ i ].toString() ) +
                              "=" +
                              _classProtection.get( keys[ i ] ) );
            else
                v.addElement( "class:" +
                              keys[ i ].toString() +
                              "=" +
                              _classProtection.get( keys[ i ] ) );
        }

        return v;
    }


    //----------------------------------------------------------------------------
    void removeFile( WorkspaceFileNode node )
    {
        // remove any specifications involving this file

        Object[] keys = _packageProtection.keySet().toArray();
        // The key arrays are snapshots taken before any removal, so removing entries inside the
        // loops does not disturb the iteration; every package and class whose value equals this
        // file's relative name is dropped.
        String name = node.getRelativeName();

        for ( int i = 0; i < keys.length; i++ )
        {
            String value = (String) _packageProtection.get( keys[ i ] );

            if ( value.equals( name ) )
                _packageProtection.remove( keys[ i ] );
        }

        keys = _classProtection.keySet().toArray();

        for ( int i = 0; i < keys.length; i++ )
        {
            String value = (String) _classProtection.get( keys[ i ] );

            if ( value.equals( name ) )
                _classProtection.remove( keys[ i ] );
        }
    }


    //----------------------------------------------------------------------------
    void setDirty()
    {
        // since we altered some protection information we must do a Full compile

        _project.setDirtyAndNeedsBuild();

        // also mark the project's resources as dirty

        _project.setResourcesDirty();
    }


    //----------------------------------------------------------------------------
    boolean setProtection( Hashtable table, String pakkage, String keyFile )
    {
        // Returns true only when the table actually changed, which decides whether show marks the
        // project dirty. A null keyFile clears the entry. Example: with "a.b" mapped to "k1",
        // passing "k1" returns false, "k2" replaces it and returns true, and null removes it and
        // returns true. Also used for full class names.
        if ( keyFile == null )
        {
            if ( table.get( pakkage ) == null )
                return false;

            table.remove( pakkage );
        }
        else
        {
            Object old = table.get( pakkage );

            if ( old != null )
            {
                if ( old.equals( keyFile ) )
                    return false;

                table.remove( pakkage );
            }

            table.put( pakkage, keyFile );
        }

        return true;
    }


    //----------------------------------------------------------------------------
    // remove any entries where the package or class isn't in our currently
    // parsed list and the key file is our current key file.
    // Return TRUE if any were removed

    boolean removeStaleEntries( Hashtable table, Hashtable allValid, String keyFile )
    {
        // Keys are collected during the enumeration and removed afterwards, so the table is not
        // changed while it is being enumerated.
        Enumeration e = table.keys();
        Vector toRemove = new Vector();

        while ( e.hasMoreElements() )
        {
            Object key = e.nextElement();

            // Both tests must hold, so entries owned by other key files survive even when their
            // package or class was not found; values are never null, since a Hashtable cannot hold
            // null.
            if ( ( allValid.get( key ) == null ) && (table.get( key ).equals( keyFile ) ))
                toRemove.add( key );
        }

        for ( int i = toRemove.size() - 1; i >= 0; i-- )
            table.remove( toRemove.elementAt( i ) );

        // Example: {"old.pkg"->name, "a.b"->name} with allValid holding only "a.b" removes
        // "old.pkg" and returns true.
        return ( toRemove.size() != 0 );
    }


    //----------------------------------------------------------------------------
    void show( WorkspaceFileNode file )
    {
        // Blocks behind the progress dialog; when no package is found, or the parse was cancelled
        // before it finished, the method ends without showing anything.
        Vector pakkages = parseForPackages( file );

        if ( pakkages == null )
            return;

        if ( pakkages.size() == 0 )
            return;

        // classChecks, classNames, classIsPublic and classIsNonPublic are filled together, so
        // index i in each refers to the same class; ClassSelector and the OK pass rely on that.
        // allChecks holds every box for ClearAll.
        Vector allChecks = new Vector();
        Vector packageChecks = new Vector();
        Vector classChecks = new Vector();
        Vector classNames = new Vector();
        Vector classIsPublic = new Vector();
        Vector classIsNonPublic = new Vector();
        // This relative name is the value stored in the tables for this key file.
        String name = Util.makeRelative( file.getFile(), _project.getWorkspaceFile() );

        // open up the properties file to create the title

        java.util.Properties keyContents = new java.util.Properties();
        String keyName = null;
        String keyId = null;

        // The key file is read as a Java properties file only to build the root label; any failure
        // leaves both values null and the display name is used.
        try
        {
            FileInputStream in = new FileInputStream( file.getFile() );
            keyContents.load( in );
            in.close();
            keyName = keyContents.getProperty( "Name" );
            keyId = keyContents.getProperty( "ID" );
        }
        catch ( Throwable iox ) {}

        // create tree to represent packages and classes

        String root = file.getDisplayName();

        // Example: Name=Foo and ID=12 give "Name=Foo ID=12"; with only ID present the label is the
        // display name followed by " ID=12".
        if ( keyName != null )
            root = "Name=" + keyName;

        if ( keyId != null )
            root = root + " ID=" + keyId;

        DefaultMutableTreeNode topNode = new DefaultMutableTreeNode( root );

        for ( int i = 0; i < pakkages.size(); i++ )
        {
            OnePackage pack = (OnePackage) pakkages.elementAt( i );
            String pakkage = pack.getName();
            // The package box starts ticked only when its entry names this key file.
            String key = (String) _packageProtection.get( pakkage );                // check if we are the key file
            boolean checked = (key != null) && key.equals( name );
            JCheckBox check = new JCheckBox( pakkage, checked );
            DefaultMutableTreeNode packageNode = new DefaultMutableTreeNode( check );
            topNode.add( packageNode );
            packageChecks.addElement( check );
            allChecks.addElement( check );

            // if ok to modify
            if ( ( key == null ) || key.equals( name ) )
            {
                // Classes are listed only for packages that are unprotected or protected by this
                // key file, so a package held by another file gets no class nodes and no entries
                // in the parallel vectors.
                for ( int j = 0; j < pack.getNumClasses(); j++ )
                {
                    OneClass cls = pack.getClass( j );
                    String className = cls.getName();
                    String fullName = pakkage + "." + className;
                    classNames.addElement( fullName );
                    classIsPublic.addElement( new Boolean( cls.isPublic() ) );
                    classIsNonPublic.addElement( new Boolean( !cls.isPublic() ) );

                    // key is reused for the class lookup, so after this it no longer holds the
                    // package's value.
                    key = (String) _classProtection.get( fullName );
                    checked = (key != null) && key.equals( name );
                    JCheckBox classCheck = new JCheckBox( cls.toString(), checked );
                    classChecks.addElement( classCheck );
                    allChecks.addElement( classCheck );
                    packageNode.add( new DefaultMutableTreeNode( classCheck ) );

                    // A class protected by another key file shows that file's name in parentheses
                    // and is disabled, so the OK pass skips it.
                    if ( ( key != null ) && !key.equals( name ) )
                    {
                        classCheck.setText( classCheck.getText() + " (" + key + ")" );
                        classCheck.setEnabled( false );
                    }
                }
            }
            else
            {
                // The suffix is added only to disabled boxes, so an enabled box's text stays
                // exactly the package name that the OK pass uses as a key.
                check.setText( check.getText() + " (" + key + ")" );
                check.setEnabled( false );
            }
        }

        if ( packageChecks.size() == 0 )
            return;

        JTree tree = new JTree( topNode );
        // Editing must be on so a click reaches the checkbox through the cell editor below.
        tree.setEditable( true );

        // Draws the checkbox stored in each node, so its current selected state is what the user
        // sees; the root's String becomes a plain label.
        tree.setCellRenderer( new TreeCellRenderer()
                              {
                                  public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected,
                                                                                 boolean expanded, boolean leaf, int row, boolean hasFocus )
                                  {
                                      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                                      Object o = node.getUserObject();

                                      if ( o instanceof String )
                                          return new JLabel( (String) o );

                                      JCheckBox check = (JCheckBox) node.getUserObject();
                                      check.setBackground( UIManager.getColor( "Tree.textBackground" ) );
                                      return check;
                                  }


                              } );

        // Hands back the node's own checkbox, so a click toggles the stored box directly; all
        // state lives in those boxes, which the OK pass reads after the dialog.
        tree.setCellEditor( new TreeCellEditor()
                            {
                                public void addCellEditorListener( CellEditorListener l ) {}


                                public void cancelCellEditing() {}


                                public Object getCellEditorValue()
                                {
                                    return this;
                                }


                                public boolean isCellEditable( EventObject evt )
                                {
                                    // Only a single mouse click starts editing; keyboard and other
                                    // events never do.
                                    if ( !( evt instanceof MouseEvent ) )
                                        return false;

                                    return ( (MouseEvent) evt ).getClickCount() == 1;
                                }


                                public void removeCellEditorListener( CellEditorListener l ) {}


                                public boolean shouldSelectCell( EventObject anEvent )
                                {
                                    return true;
                                }


                                public boolean stopCellEditing()
                                {
                                    return false;
                                }


                                public Component getTreeCellEditorComponent( JTree tree, Object value, boolean isSelected,
                                                                             boolean expanded, boolean leaf, int row )
                                {
                                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                                    Object o = node.getUserObject();

                                    if ( o instanceof String )
                                        return new JLabel( (String) o );

                                    JCheckBox check = (JCheckBox) o;
                                    return check;
                                }


                            } );

        JPanel panel = new JPanel();
        panel.setLayout( new BorderLayout() );
        JButton selectAllPackages = _ide.makeButton( "SelectAllPackages" );
        JButton selectAllPublicClasses = _ide.makeButton( "SelectAllPublicClasses" );
        JButton selectAllPackageClasses = _ide.makeButton( "SelectAllPackageClasses" );
        JButton clearAll = _ide.makeButton( "ClearAll" );
        JToolBar buttons = new JToolBar();
        buttons.setFloatable( false );
        buttons.add( selectAllPackages );
        buttons.add( selectAllPublicClasses );
        buttons.add( selectAllPackageClasses );
        buttons.add( clearAll );

        // Filters select package-private classes, public classes, all packages, or, for ClearAll,
        // every box. Disabled boxes may be ticked too, but the OK pass skips them, so another key
        // file's entries never change.
        selectAllPackageClasses.addActionListener( new ClassSelector( tree, classIsNonPublic, classChecks, true ) );
        selectAllPackages.addActionListener( new ClassSelector( tree, null, packageChecks, true ) );
        selectAllPublicClasses.addActionListener( new ClassSelector( tree, classIsPublic, classChecks, true ) );
        clearAll.addActionListener( new ClassSelector( tree, null, allChecks, false ) );

        panel.add( buttons, BorderLayout.NORTH );
        panel.add( new JScrollPane( tree ), BorderLayout.CENTER );
        // Nothing is written back unless the user confirms with OK.
        boolean ok = _ide.optionsDialog( "ProjectPackages", panel, _ide.getResource( "TitleProtect" ) );

        if ( !ok )
            return;

        boolean change = false;

        // Records every enabled package shown, which becomes the valid set for removing stale
        // entries.
        Hashtable allPackages = new Hashtable();

        for ( int i = 0; i < packageChecks.size(); i++ )
        {
            JCheckBox check = (JCheckBox) packageChecks.elementAt( i );

            if ( !check.isEnabled() )
                continue;

            String text = check.getText();
            allPackages.put( text, text );

            if ( setProtection( _packageProtection, text, check.isSelected() ? name : null ) )
                change = true;
        }

        Hashtable allClasses = new Hashtable();

        for ( int i = 0; i < classChecks.size(); i++ )
        {
            JCheckBox check = (JCheckBox) classChecks.elementAt( i );

            if ( !check.isEnabled() )
                continue;

            // The full name comes from classNames rather than the label, which may carry the
            // "public " prefix.
            String text = classNames.elementAt( i ).toString();
            allClasses.put( text, text );

            if ( setProtection( _classProtection, text, check.isSelected() ? name : null ) )
                change = true;
        }

        // Also drops this file's class entries under packages held by another key file, since
        // those classes were never listed and so are not in allClasses.
        if ( removeStaleEntries( _packageProtection, allPackages, name ) )
            change = true;

        if ( removeStaleEntries( _classProtection, allClasses, name ) )
            change = true;

        // A single setDirty covers every change made in this pass.
        if ( change )
            setDirty();
    }


    //----------------------------------------------------------------------------
    class ParseAllThread extends Thread
    {
        Vector    _pakkages;
        JDialog _dlg;
        JLabel  _label;

        ParseAllThread( JLabel label, JDialog dlg )
        {
            _dlg = dlg;
            _label = label;
            _pakkages = new Vector();
        }


        /**
         * Runs off the event thread; disposing the dialog at the end releases the modal show in
         * parseForPackages, which then reads _pakkages.
         */
        public void run()
        {
            // wait for dialog to be realized so it gets hidden when we're done

            while ( !_dlg.isVisible() )
                Util.sleep( 10 );

            Hashtable packageHash = new Hashtable();                                          // keep track of all found packages

            // loop through all files in this project, parsing the .java files
            // (including source files which are resources)

            for ( int j = 0; j < _project.getNumFiles(); j++ )
            {
                try
                {
                    Vector problems = new Vector();
                    WorkspaceFileNode f = _project.getSourceFile( j );

                    // Only Java sources, resource headers and language resources are parsed; other
                    // project files are passed over.
                    if ( f.getIsJava() ||
                         f.getIsResourceHeader() ||
                         f.getIsLanguageResource() )
                    {
                        String name = f.getFullName();
                        _label.setText( name );

                        // special handling for language resources

                        if ( f.getIsLanguageResource() )
                        {
                            // change name to the name of the .rrh file

                            int sep = Math.max( name.lastIndexOf( '/' ), name.lastIndexOf( '\\' ) );
                            // Example: a language resource "res\Strings_fr.rrc" is read as
                            // "res\Strings.rrh"; without an underscore after the last separator,
                            // the extension is replaced, so "res/Strings.rrc" becomes
                            // "res/Strings.rrh".
                            int lastIndex = name.indexOf( '_', sep + 1 );

                            if ( lastIndex < 0 )
                                lastIndex = name.lastIndexOf( '.' );

                            name = name.substring( 0, lastIndex ) + ".rrh";
                        }

                        File file = new File( name );
                        FileReader fr = new FileReader( file );
                        BufferedReader br = new BufferedReader( fr );
                        // The reader is closed right after construction, and the package and
                        // classes are read from the parser only afterwards.
                        JavaParser parser = new JavaParser( file, br, false );
                        fr.close();
                        String pakkage = parser.getPackage();

                        // Files with no package, or an empty one, add nothing, so default-package
                        // classes never appear in the tree.
                        if ( ( pakkage != null ) && ( pakkage.length() != 0 ) )
                        {
                            OnePackage pack = (OnePackage) packageHash.get( pakkage );                          // if first time we've seen this package

                            if ( pack == null )
                            {
                                pack = new OnePackage( pakkage );
                                packageHash.put( pakkage, pack );
                            }

                            for ( int k = 0; k < parser.getClassCount(); k++ )
                                pack.addClass( new OneClass( parser.getClassName( k ), parser.isClassPublic( k ) ) );

                            pack.sortClasses();
                        }
                    }
                }                                                                           // end of try
                catch ( IOException ioe ) {}                           // files that can't be read are skipped
            }

            // Replaces the initial empty vector with the sorted packages; until then getPackages
            // returns that empty vector.
            _pakkages = Util.hashtableToVector( packageHash );
            Util.stringSort( _pakkages, true );
            _dlg.dispose();
        }


        Vector getPackages()
        {
            return _pakkages;
        }
    }                                                                               // end of class ParseAllThread


    //--------------------------------------------------------------------------------
    class ClassSelector implements ActionListener
    {
        JTree    _tree;
        Vector _classFilter;
        Vector _classChecks;
        boolean      _on;

        ClassSelector( JTree tree, Vector classFilter, Vector classChecks, boolean on )
        {
            _classFilter = classFilter;
            _classChecks = classChecks;
            _on = on;
            _tree = tree;
        }


        /**
         * Sets each box whose filter entry is true, or every box when there is no filter. Example:
         * classIsPublic [true,false,true] with _on true ticks boxes 0 and 2. treeDidChange
         * repaints the tree, since the renderer draws these boxes.
         */
        public void actionPerformed( ActionEvent e )
        {
            for ( int i = 0; i < _classChecks.size(); i++ )
            {
                if ( ( _classFilter == null ) || ( (Boolean) _classFilter.elementAt( i ) ).booleanValue() )
                    ( (JCheckBox) _classChecks.elementAt( i ) ).setSelected( _on );
            }

            _tree.treeDidChange();
        }
    }                                                                                       // ClassSelector


    /**
     * Reparses the project and returns the package names and full class names whose entry is this
     * key file's relative name. Entries for packages or classes no longer found are not reported.
     * Unlike show, classes are checked even under a package held by another key file.
     */
    Vector keyUsedBy( WorkspaceFileNode file )
    {
        Vector pakkages = parseForPackages( file );

        // this file's relative name

        String name = Util.makeRelative( file.getFile(), _project.getWorkspaceFile() );

        Vector usingKey = new Vector();

        for ( int i = 0; i < pakkages.size(); i++ )
        {
            OnePackage pack = (OnePackage) pakkages.elementAt( i );
            String pakkage = pack.getName();
            String key = (String) _packageProtection.get( pakkage );

            // see if we are the key file

            if ( ( key != null ) && key.equals( name ) )
                usingKey.add( pakkage );

            // and for classes

            for ( int j = 0; j < pack.getNumClasses(); j++ )
            {
                OneClass cls = pack.getClass( j );
                String className = cls.getName();
                String fullName = pakkage + "." + className;
                key = (String) _classProtection.get( fullName );

                if ( ( key != null ) && key.equals( name ) )
                    usingKey.add( fullName );
            }
        }

        return usingKey;
    }


    private Vector parseForPackages( WorkspaceFileNode file )
    {
        // show a progress dialog while a separate thread parses the project's files

        JLabel label = new JLabel();

        // The dialog has one Cancel button; pressing it closes the modal dialog before the thread
        // is done.
        JOptionPane pane = new JOptionPane( label,                                                                                  // message
                                            JOptionPane.INFORMATION_MESSAGE,
                                            JOptionPane.DEFAULT_OPTION,
                                            null,
                                            new Object[]{ Util.stripMnemonic( _ide.getResource( "ButtonCancel" ) ) } );

        JDialog dlg = pane.createDialog( _ide.getFrame(), _ide.getResource( "TitleParsingFiles" ) );
        ParseAllThread t = new ParseAllThread( label, dlg );
        // Started before the dialog is shown; the thread waits until the dialog is visible before
        // doing any work.
        t.start();

        // make the dialog 500 pixels wide and centered horizontally, otherwise same as default
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle bounds = dlg.getBounds();
        // Example: on a 1280-pixel-wide screen the dialog sits at x=390 with width 500; the saved
        // location and size restored next may replace this.
        Rectangle r =  new java.awt.Rectangle( (screenSize.width - 500) / 2, bounds.y, 500, bounds.height );
        dlg.setBounds( r);
        _ide.getWindowManager().restoreDialogLocationAndSize( "ProtectPackagesDialog", dlg );

        _ide.getHelp().setID( dlg, "dialog", "ProtectPackages" );
        // Blocks until the thread disposes the dialog or the user cancels; after a cancel the
        // thread keeps running and the packages returned may still be the initial empty vector.
        dlg.show();

        return t.getPackages();
    }                                                                                   // parseForPackages
}
