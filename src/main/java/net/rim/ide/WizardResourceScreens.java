package net.rim.ide;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Wizard screens for creating resource files and the resource access class.
 */
class WizardResourceScreens extends WizardHelpScreens
{
    IDE                _ide;
    private JComponent _fields[][];
    private boolean    _filler[];
    private String     _titles[];

    private WorkspaceProjectNode _project;
    private String _projectDir, _resourceName;
    private static final String EMPTY_PKG = "empty";

    JLabel         _localeDisplay, _localeDisplay2;
    JComboBox      _origLocaleComboBox;
    JList          _allCodes, _userDefined;
    DefaultListModel _userDefinedLocales;
    JCheckBox      _createFiles, _accessFile, _useTemplateCheck;
    JTextField     _resourceNameField;
    JButton        _addButton, _removeButton;

    /**
     * Create a new wizard screens.
     * @param ide The delegate.
     */
    WizardResourceScreens( IDE ide, WorkspaceProjectNode project )
    {
        super( ide );
        
        _ide = ide;
        _project = project;
        
        // Any failure while building the components is only reported in an error dialog, so the
        // wizard can end up with some fields still null.
        try {
            initComponents();
            buildComponents();

        } catch( Throwable t ) {
            _ide.errorDialog( t.toString() );
        }
    }

    /**
     * Complete a wizard screen.
     * Check to make sure all fields are complete and create resource files and/or access classes.
     * @return false if not all fields are completed.
     */
    boolean complete() throws IDEError
    {
        // The base class check runs first; if it fails, nothing is read and no file is created.
        boolean complete = super.complete();
        if( !complete ) {
            return false;
        }

        // read in the wizard input
        String origLocaleISOCode = _origLocaleComboBox.getSelectedItem().toString();
        boolean createResourceFiles = _createFiles.isSelected();
        boolean createJavaFile = _accessFile.isSelected();
        boolean dndToSourceCode = _useTemplateCheck.isSelected();

        // This takes a copy of the chosen locales, so later edits to the list do not change what
        // gets created.
        String[] isoLocaleExt = new String[_userDefinedLocales.getSize()];
        _userDefinedLocales.copyInto( isoLocaleExt );

        // read in the resource name and check if it is complete (i.e., we have a text entry)
        _resourceName = _resourceNameField.getText();

        // An empty name stops here, before any file is created; every path below is built from
        // _resourceName.
        if( _resourceName.length() == 0 ) {
            return false;
        }
        // need to know the workspace project directory
        _projectDir = _project.getFile().getParent();
            
        String path = null, rrhPath = null;
        File f = null;
        WorkspaceFileNode rrhNode = null;
        
        if( createResourceFiles ) {
            // create the resource files (the *.rrc's) for all the user-selected locales
            for( int i=0; i<isoLocaleExt.length; i++ ) {
                // The original locale is skipped here because it is created once below; otherwise
                // createFile and addFile would run twice for the same path.
                if( !isoLocaleExt[i].equals(origLocaleISOCode) ) {
                    path = getRRCPath( isoLocaleExt[i] );
                    createFile( path );
                }
            }            
            // create the entry for the default (original) locale resource file
            path = getRRCPath( origLocaleISOCode );
            createFile( path );
            // create the generic (a.k.a. default) rrc file
            path = getRRCPath( null );
            createFile( path );
            
            // create the RRH file
            rrhPath = getRRHPath();
            // rrhNode is null if the file could not be created; getPackage then falls back to
            // "empty".
            rrhNode = createFile( rrhPath );
            
            try {
                // write properties into the RRH file
                String pakkage = getPackage( rrhNode );
                pakkage = "package " + pakkage + ";";
                String origLocaleStr = "originalLocale " + origLocaleISOCode + ";";
                // FileOutputStream truncates the file, so any existing RRH content is replaced,
                // not appended to.
                PrintWriter pw = new PrintWriter( new FileOutputStream( rrhPath ) );
                pw.println( pakkage );
                pw.println( origLocaleStr );
                
                // The template checkbox can stay selected while it is disabled, so it only counts
                // when the access file is also requested.
                if( createJavaFile && dndToSourceCode ) {
                    // For the name "Foo" this writes dndTemplateString="FooResources.getString(
                    // $key )";
                    String tmplate = "dndTemplateString=\"" + _resourceName + "Resources.getString( $key )\";";
                    pw.println( tmplate );
                }
                pw.println( "" );
                pw.close();
            }
            catch( IOException ioe ) {
                // Write errors are only printed; complete() still returns true and the wizard
                // finishes.
                ioe.printStackTrace();
            }
        }
        
        if( createJavaFile ) {
            // names of Java files to be created
            String fileName = _resourceName + "Resources";
            String interfaceFile = _resourceName + "Resource";
            
            String javaPath = getJavaPath( fileName );
            WorkspaceFileNode javaNode = createFile( javaPath );
            
            // A null javaNode falls back to the package "empty".
            String pkg = getPackage( javaNode );
            try {
                // write the resource access class into the *.java file
                PrintWriter pw = new PrintWriter( new FileOutputStream( javaPath ) );
                resourceTemplate( pw, pkg, fileName, interfaceFile );
                pw.close();
            }
            catch( IOException ioe ) {
                ioe.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Get the package string for a workspace file node.
     * @param fileNode The workspace file node whose package will be computed.
     * @return A package string.
     */
    private String getPackage( WorkspaceFileNode fileNode ) throws IDEError
    {
        String pakkage=null;
        
        // A null node or a null package name both end up as EMPTY_PKG.
        if( fileNode != null ) {
            pakkage = _ide.getWorkspaceFilesContents().nameToPackage( fileNode );
            if( pakkage == null ) {
                pakkage = EMPTY_PKG;
            }
            // strip leading dots
            for( ; pakkage.startsWith(".") ; 
            	pakkage = pakkage.substring(1, pakkage.length())
            );
        }
        if( pakkage == null ) {
            pakkage = EMPTY_PKG;
        }
        return pakkage;
    }

    /*
     * Construct a path using the typical directory and file name of the 
     * generated java source file.
     * 
     * @param name base name of the Java source file
     * @return the path of the file
     */
    private String getJavaPath( String name )
    {
        return getResourcePath( name, null, ".java" );
    }
    
    /*
     * Construct a path using the typical directory and file name of the 
     * Resource Resource file.
     * 
     * @param iso two character string with ISO lang code
     * @return the path of the file
     */
    private String getRRCPath( String iso )
    {
        return getResourcePath( _resourceName, iso, ".rrc" );            
    }
    
    /*
     * Construct a path using the typical directory and file name of the 
     * Resources Resource Header file.
     * 
     * @return the path of the file
     */
    private String getRRHPath()
    {
        return getResourcePath( _resourceName, null, ".rrh" );
    }

    /*
     * Construct a file path using the workplace directory of the project,
     * and the given fields for name, iso code, and file extension
     */
    private String getResourcePath( String name, String iso, String ext )
    {
        // With _projectDir "/ws/proj", name "Foo", iso "fr" and ext ".rrc" this builds
        // "/ws/proj/Foo_fr.rrc", using the platform's separator.
        StringBuffer sb = new StringBuffer(_projectDir);
        sb.append(File.separator);
        sb.append(name);
        
        // An empty iso code is treated like null, so no "_" suffix is added.
        if( iso != null && iso.length() > 0 ) {
            sb.append('_');
            sb.append(iso);
        }
        sb.append(ext);
        
        return sb.toString();
    }
    
    /*
     * Create a file and add it to the workspace
     */
    WorkspaceFileNode createFile( String path ) throws IDEError
    {
        File f = null;
        
        try {
            f = new File( path );
            // createNewFile returns false for a file that already exists without throwing, so an
            // existing file is still added to RCS and to the project.
            f.createNewFile();
            
            _ide.rcsAddFile( f );
            WorkspaceFileNode fileNode = _project.addFile( f );
            
            return fileNode;
        }
        catch( IOException ioe ) {
            ioe.printStackTrace();
            // Callers get null on an I/O error and must cope with it.
            return null;
        }
    }
    
    /*
     * Template for source file generated in output directory. 
     */
    void resourceTemplate( PrintWriter pw, String pkg, String fileName, String iFile )
    {
        pw.println( "package " + pkg + ";" );
        pw.println( "" );
        pw.println( "import net.rim.device.api.i18n.*;" );
        // The generated class imports the interface from its own package and reads the bundle
        // constants from it.
        pw.println( "import " + pkg + "." + iFile + ";" );
        
        // template: Java source file
        pw.println( "" );
        pw.println( "/**" );
        pw.println( " * Generated resource handling helper" );
        pw.println( " * " + _ide.getResource("RIMCopyright") );
        pw.println( " */" );
        pw.println( " public final class " + fileName );
        pw.println( " {" );
        pw.println( "" );
        // The generated code expects BUNDLE_ID and BUNDLE_NAME constants in the interface named by
        // iFile.
        pw.println( "  private static ResourceBundle _strings = ResourceBundle.getBundle(" + iFile + ".BUNDLE_ID, " + iFile + ".BUNDLE_NAME);" );
        pw.println( "" );
        // A private constructor keeps the generated static helper from being instantiated.
        pw.println( "  private " + fileName + "() { }" );
        pw.println( "  " );
        pw.println( " /**" );
        pw.println( "  * Get a string, given an id." );
        pw.println( "  *" );
        pw.println( "  * @param id The id of the string." );
        pw.println( "  * @return The String corresponding to the given id." );
        pw.println( "  */" );
        pw.println( "  public static String getString( int id )" );
        pw.println( "  {" );
        pw.println( "      return _strings.getString( id );" );
        pw.println( "  }" );
        pw.println( "" );
        pw.println( " /**" );
        pw.println( "  * Get a string array, given an id." );
        pw.println( "  *" );
        pw.println( "  * @param id The id of the string array." );
        pw.println( "  * @return The String[] corresponding to the given id." );
        pw.println( "  */" );
        pw.println( "  public static String[] getStringArray(int id)" );
        pw.println( "  {" );
        pw.println( "      return _strings.getStringArray( id );" );
        pw.println( "  }" );
        pw.println( "" );
        pw.println( "}" );
    }
    
    /**
     * Build the wizard screens.
     */
    void buildComponents()
    {
        // set the descriptor-based wizard
        create( _ide, "name", _ide.getResource("TitleNewFile"), "help", _titles, _fields, _filler );
    }

    /**
     * Initialize screen components.
     */
    @SuppressWarnings("unchecked")
    void initComponents()
    {
        // first screen components
        JLabel resourceNameLabel = _ide.makeLabel( "ResourceNameResources" );
        _resourceNameField = new JTextField();
        _resourceNameField.setInputVerifier( new ResourceNameVerifier(this) );

        JPanel localePanel = new JPanel();
        localePanel.setLayout( new BoxLayout(localePanel, BoxLayout.X_AXIS) );
        
        // combo box to select ISO Code
        _localeDisplay = new JLabel();
        _origLocaleComboBox = new JComboBox(Locale.getISOLanguages());
        _origLocaleComboBox.setSelectedItem( _ide.getDefaultOriginalLocale() );
        // The two trailing spaces keep the label apart from the combo box beside it.
        _localeDisplay.setText( new StringBuffer( new Locale( _ide.getDefaultOriginalLocale() ).getDisplayLanguage() ).append("  ").toString() );
        
        // respond to changes in the original locale and update the adjacent label
        _origLocaleComboBox.addActionListener(
            new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    String isoCode = _origLocaleComboBox.getSelectedItem().toString();
                    _localeDisplay.setText( new StringBuffer( new Locale(isoCode).getDisplayLanguage() ).append("  ").toString() );
                }
            });

        localePanel.add( _localeDisplay );
        localePanel.add( _origLocaleComboBox );

        //add/remove buttons
        JPanel buttonPanel = OptionsPanel.verticalPanel();
        
        _addButton = _ide.makeButton("AddISOCode");
        _addButton.addActionListener(
            new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    Object o = _allCodes.getSelectedValue();
                    if( o == null ) {
                        return;
                    }
                    
                    // A code that is already listed is ignored, so the list never holds
                    // duplicates.
                    if( _userDefinedLocales.contains(o) ) {
                        return;
                    }
                    
                    String isoCode = o.toString();
                    String[] items = new String[_userDefinedLocales.getSize()+1];
                    _userDefinedLocales.copyInto( items );
                    items[items.length-1] = isoCode;
                    // The list is rebuilt in sorted order, the same order the TreeSet gives the
                    // initial entries.
                    Arrays.sort( items );
                    _userDefinedLocales.removeAllElements();
                    for( int i=0; i<items.length; i++ ) {
                        _userDefinedLocales.addElement( items[i] );
                    }
                    // make the new code in the user-defined locales list visible
                    int index = _userDefinedLocales.indexOf( isoCode );
                    _userDefined.setSelectedIndex( index );
                    _userDefined.ensureIndexIsVisible( index );
                }
            });
        _removeButton = _ide.makeButton("RemoveISOCode");
        _removeButton.addActionListener(
            new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    Object o = _userDefined.getSelectedValue();
                    if( o == null ) {
                        return;
                    }
                    String isoCode = o.toString();
                    int index = _userDefined.getSelectedIndex();
                    // The item before the removed one gets the selection; when the first item is
                    // removed, the new first item is selected instead, and an empty list keeps no
                    // selection.
                    index--;
                    
                    _userDefinedLocales.removeElement( isoCode );
                    if( index > 0 ) {
                        _userDefined.setSelectedIndex( index );
                    }
                    else if( _userDefinedLocales.size() > 0 ) {
                        _userDefined.setSelectedIndex( 0 );
                    }
                }
            });

        buttonPanel.add( _addButton );
        buttonPanel.add( Box.createRigidArea( new Dimension( 25, 30 ) ) );
        buttonPanel.add( _removeButton );
        
        // list of all ISO codes
        _allCodes = new JList( Locale.getISOLanguages() );
        _allCodes.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        _allCodes.setLayoutOrientation( JList.VERTICAL );
        _allCodes.setVisibleRowCount(-1);
        // when a new item in the list is selected, update the adjacent label
        _allCodes.addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged( ListSelectionEvent e )
                {
                    // _localeDisplay2 is only assigned further down; this listener is safe because
                    // it runs only on later selection changes.
                    Object o = _allCodes.getSelectedValue();
                    if( o == null ) {
                        _localeDisplay2.setText( "  " );
                        return;
                    }
                    int index = _allCodes.getSelectedIndex();
                    _allCodes.ensureIndexIsVisible( index );
                    String isoCode = o.toString();
                    _localeDisplay2.setText( new StringBuffer( new Locale( isoCode ).getDisplayLanguage() ).append("  ").toString() );
                }
            });
        
        // scroller to add scrolling mechanism to the ISO list
        JScrollPane allScroller = new JScrollPane(_allCodes);
        allScroller.setPreferredSize( new Dimension( 250, 280 ) );
        // panel to arrange the all locales list and display label
        JPanel allPanel = OptionsPanel.verticalPanel();
        _localeDisplay2 = new JLabel();
        _localeDisplay2.setText( new StringBuffer( new Locale(_ide.getDefaultOriginalLocale()).getDisplayLanguage() ).append("  ").toString() );
            
        allPanel.add( allScroller );
        allPanel.add( _localeDisplay2 );
        
        // list of user defined locale codes, initialized from the default locales to translate
        _userDefinedLocales = new DefaultListModel();
        Vector lang = _ide.getDefaultLocalesToTranslate();
        // The TreeSet sorts the default locales and drops duplicates; its elements must be Strings
        // for the cast below.
        TreeSet defLocales = new TreeSet(lang);
        Iterator iter = defLocales.iterator();
        while( iter.hasNext() ) {
            String isoCode = (String) iter.next();
            _userDefinedLocales.addElement( isoCode );
        }
        _userDefined = new JList( _userDefinedLocales );
        _userDefined.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        _userDefined.setLayoutOrientation( JList.VERTICAL );
        _userDefined.setVisibleRowCount(-1);
        // scroller to add scrolling mechanism to the ISO list
        JScrollPane userScroller = new JScrollPane(_userDefined);
        userScroller.setPreferredSize( new Dimension( 250, 280 ) );

        // panel to arrange all of the ISO code selection lists & buttons
        JPanel selectLocales = new JPanel();
        _createFiles = _ide.makeCheckBox( "CreateResourceToBeTranslated" );
        _createFiles.setSelected( true );
        _createFiles.addActionListener(
            new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    // Only the controls for choosing locales follow this checkbox; the
                    // original-locale combo box stays enabled.
                    boolean b = _createFiles.isSelected();
                    _allCodes.setEnabled(b);
                    _addButton.setEnabled(b);
                    _removeButton.setEnabled(b);
                    _userDefined.setEnabled(b);
                    _localeDisplay2.setEnabled(b);
                }
            });
        
        selectLocales.setLayout( new BoxLayout( selectLocales, BoxLayout.X_AXIS ) );
        selectLocales.add( allPanel );
        selectLocales.add( buttonPanel );
        selectLocales.add( userScroller );
        
        _accessFile = _ide.makeCheckBox( "CreateResourceAccessFile" );
        _accessFile.setSelected( true );
        _accessFile.addActionListener(
            new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    // _useTemplateCheck is assigned just below; the listener only runs after
                    // initialization has finished.
                    _useTemplateCheck.setEnabled( _accessFile.isSelected() );
                }
            });
        _useTemplateCheck = _ide.makeCheckBox( "UseDNDTemplateString" );
        _useTemplateCheck.setSelected( true );
        
        // One title per wizard screen; _titles, _fields and _filler must all have four entries.
        _titles = new String[]
        {
            "OWResourceProjectTitle",
            "OWResourceProjectTitle",
            "OWResourceProjectTitle",
            "OWResourceProjectTitle"
        };
        
        // Each row holds the components of one wizard screen, in display order.
        _fields = new JComponent[][]
        {
            { resourceNameLabel, _resourceNameField, },
            { _ide.makeLabel("OWResourceProjectPreferredLang"), localePanel },
            { _ide.makeLabel("ResourcesChooseLocalesToTranslate"), _createFiles, selectLocales },
            { _accessFile, _useTemplateCheck },
        };
        
        _filler = new boolean[] { true, true, true, true, };
    }
}
