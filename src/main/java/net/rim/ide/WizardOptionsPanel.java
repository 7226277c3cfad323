/*
 * Shows a tabbed dialog for creating a new file, project or workspace, with one list of choices
 * per tab and a name field, location field and Browse button under each list. buildComponents
 * fills three UiList objects with WizardOptionItem entries, builds their panels and hands them to
 * create. On OK or a double-click, ok() runs the last selected entry of the current tab. That
 * entry's doit reads the tab's fields, checks them with verifyFilePath, which saves the location
 * to the properties, adds an extension and calls the matching IDE wizard method. Location fields
 * start from the saved directory or the home path.
 */
package net.rim.ide;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

// Options panel with tabs for creating new files, projects and workspaces.
class WizardOptionsPanel extends OptionsPanel 
{
    /**
     * Name fields, read by the doit of each option on the same tab; the name is trimmed only when
     * an extension is appended.
     */
    JTextField _wrkSpcNameField;    // Name
    JTextField _fileNameField;      
    JTextField _projectNameField;   

    /**
     * Location fields made by createLocationField, so each starts with the directory saved for its
     * key.
     */
    JTextField _wrkSpcDirField;     // Location
    JTextField _projectDirField;    
    JTextField _fileDirField;       

    IDE _ide;

    /**
     * One list per tab, indexed in tab order (0 files, 1 projects, 2 workspace); ok() picks one by
     * getCurrentTabIndex, so this order must match tabNameKeys and contents.
     */
    private UiList[] _uiList = new UiList[3];
    
  
    /**
     * Each key is appended to DIR_CHOOSER to name the saved property, e.g. FILE_DIR gives
     * "DirectoryChooser.OptionWizardfile_dir".
     */
    static final String FILE_DIR = "file_dir";
    static final String PROJ_DIR = "proj_dir";
    static final String WRK_DIR  = "wrk_dir";
        
    private static final String DIR_CHOOSER = "DirectoryChooser.OptionWizard";

    // Inner class, list element renderer; 
    // it renders an icon and a string
    static class MyListRenderer extends JLabel implements ListCellRenderer
    {
        MyListRenderer()
        {
        }

        /**
         * One label is reused for every cell, so colours, font and state are reset on each call.
         */
        public Component getListCellRendererComponent(
                JList    list,
                Object   value,            // value to display
                int      index,            // cell index
                boolean  isSelected,       // is the cell selected
                boolean  cellHasFocus)     // does the cell have focus
        {    
            if (value instanceof WizardOptionItem) {
                WizardOptionItem entry = (WizardOptionItem)value;
                setIcon(entry.getIcon());
            }
                        
            setText(value.toString());

            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            // A JLabel is not opaque by default, so without this the selection background would
            // not be painted.
            setOpaque(true);
            return this;
        }
    }
    
    // UiList type -- provides GUI list object; 
    // the list has mouse listeners to recognize mouse click.
    private static class UiList extends MouseAdapter
    {   
        private String   _name;
        private Vector   _options;          // List on the left
        private Vector   _sidebar;          // Side bar fields on the right
        private JList    _list;             // the GUI list
        /**
         * Index that runListItem runs; it starts at 0 to match the first entry that build selects.
         */
        private int      _indexLastSelected;
        private final WizardOptionsPanel panel;

        UiList(WizardOptionsPanel optionsPanel, String name) 
        {
            panel = optionsPanel;
            _indexLastSelected = 0;         // last selected index
            _name = name;
            _options = new Vector();
            _sidebar = new Vector();
        }
        
        public void mouseClicked(MouseEvent e)
        {
            // A consumed event has already been handled, so it is ignored here.
            if ( e.isConsumed() ) return;
            
            // Detect clicks in the list.
            switch( e.getClickCount() ) {
                   case 1:
                        e.consume();
                        // locationToIndex gives the nearest cell, or -1 when the list is empty,
                        // which runListItem then reports as an error.
                        _indexLastSelected = _list.locationToIndex( e.getPoint() );
                        break;
                        
                   case 2:
                        e.consume();
                        _indexLastSelected = _list.locationToIndex( e.getPoint() );
                        // A double-click runs the clicked entry at once through the same path as
                        // the OK button.
                        panel.ok();
                        break;
                        
                   // Three or more clicks are consumed and change nothing.
                   default:
                        e.consume();
                        break;
                   }
        }

        public void mouseExited(MouseEvent e)
        {
            // On leaving the list, the remembered index takes the list's current selection, so a
            // selection changed by keyboard is picked up; with no selection the old index stays.
            int index = _list.getSelectedIndex();
            if (index == -1)    // none selected
                return;
            else if ( index >= 0  && index < _list.getModel().getSize() ) 
                _indexLastSelected = index;
        }
        
        void done() 
        { 
            // The JList holds its own copy made in build, so the list keeps working after these
            // vectors are dropped.
            _options = null; 
            _sidebar = null; 
        }
        
        private JComponent[] getFields(Vector v)
        {
            // Sizing the array to the vector lets toArray fill it in addSideBar order.
            JComponent[] c = new JComponent[v.size()];
            return (JComponent[])v.toArray(c);
        }
        
        void addOption(Object opt) 
        {
            _options.add(opt); 
        }
        
        void addSideBar(Object opt) 
        {
            _sidebar.add(opt); 
        }
        
        // Construct and return the combined list and side bar panel.
        private JComponent build()
        {
            // The list gets a clone, so later addOption calls do not change a list already built.
            _list = new JList( (Vector)_options.clone() );
            _list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            _list.setCellRenderer( new MyListRenderer() );
            _list.addMouseListener( this );
            // An empty list gets no selection, and runListItem then reports that nothing is
            // selected.
            if ( _options.size() > 0 )
                _list.setSelectedIndex( 0 );
            // Make a label list panel.
            JComponent opt = panel.buildPanel( new JComponent[] { _list }, true );
            opt.setBackground( Color.white );
            opt.setBorder( BorderFactory.createLoweredBevelBorder() );

            JPanel optionHolder = OptionsPanel.verticalPanel();
            optionHolder.add( opt );

            // Make a side bar panel. 
            JComponent sidebar = panel.buildPanel( getFields(_sidebar), true );

            // Make panelOut with list and side bar
            JPanel panelOut = new JPanel();
            // Stacks the option list above the sidebar fields.
            panelOut.setLayout(new BoxLayout(panelOut,BoxLayout.Y_AXIS));
            panelOut.add(optionHolder);
            panelOut.add(sidebar);
            return panelOut;
        }

        boolean runListItem()
        {
            // Uses the tracked index, not the JList selection, so the double-clicked row is the
            // one run.
            return runListItem( _list, _indexLastSelected );
        }
        
        // Run the list item specified by the index parameter.
        private boolean runListItem(JList l, int index)
        {
            ListModel model = l.getModel();
            // Covers -1 from an empty list as well as any index past the end.
            if ( index >= 0  &&  index < model.getSize() ) { // got an index
                Object         value  = model.getElementAt(index);
                if (value == null)
                    return false;

                WizardOptionItem option = (WizardOptionItem)value;    
                // Any Throwable from doit is printed and shown in a dialog, and false keeps the
                // wizard open through ok().
                try 
                {
                    return option.doit();
                } 
                catch (Throwable idee) 
                {
                    idee.printStackTrace();
                    panel.errorDialog( idee.toString() );
                    return false;
                }
            }
            else {
                panel.errorDialog(panel._ide.getResource("OWIndexNotSelected"));
                return false;
            }
        }
    }

    // wrapper class of a lists' item.
    
    class FileOption extends WizardOptionItem
    {
        /**
         * Null for the unknown-file entry, whose name is used as typed.
         */
        String _ext;

        FileOption(IDE ide, String res, String icon, String ext) 
        {
            super(ide,res, icon);
            _ext = ext;
        }

        public boolean doit() throws IDEError 
        {
            String path = _fileDirField.getText();
            String fileName = _fileNameField.getText();
                                                                    
            // Verify the path string and store it the registry 
            if ( !WizardOptionsPanel.this.verifyFilePath( path, fileName, FILE_DIR ) )
                return false;
                
            // For example "Main" becomes "Main.java", while "Main.java" is kept unchanged.
            if (_ext != null && !fileName.endsWith(_ext))
                fileName = fileName.trim() + _ext;
                        
            return _ide.wizardNewFile(path, fileName);        
        }        
    }
    
    class ProjectOption extends WizardOptionItem
    {
        /**
         * Passed unchanged to wizardNewProject; buildComponents supplies -1, 1 or 2.
         */
        private int _type = -1;
        private boolean _withScreens = false;
        
        ProjectOption(IDE ide, String res, String icon, int type, boolean withScreens) 
        {
            super(ide, res, icon);
            _type = type;
            _withScreens = withScreens;
        }
        
        public boolean doit() throws IDEError 
        {
            String path = _projectDirField.getText();
            String fileName = _projectNameField.getText();
            
            // Verify the path string and store it the registry 
            if ( !WizardOptionsPanel.this.verifyFilePath( path, fileName, PROJ_DIR ) )
                return false;
            
            // The project name gets ".jdp" unless it already ends with it, e.g. "App" becomes
            // "App.jdp".
            if ( !fileName.endsWith(".jdp") )
                fileName = fileName.trim() + ".jdp";
            
            // hide the option panel
            WizardOptionsPanel.this.setVisible( false );
            
            return _ide.wizardNewProject(path, fileName, _type, _withScreens);
        }
    }
    
    class ResourceProjectOption extends ProjectOption
    {
        ResourceProjectOption( IDE ide, String res, String icon, 
                               int type, boolean withScreens)
        {
            super( ide, res, icon, type, withScreens );
        }
        
        /**
         * Returns the result of ProjectOption.doit unchanged.
         */
        public boolean doit() throws IDEError 
        {
            boolean done = super.doit();
            
            if (!done)
                return false;

            return true;
        }
    }

    // Creates a new wizard.
    WizardOptionsPanel(IDE ide) 
    {
        // Must be set before buildComponents, which uses it for resources, labels and properties.
        _ide = ide;
        buildComponents();
    }

    void setVisible(boolean f)
    {
        // Calling _dlg.setVisible only when the state changes avoids re-showing a dialog that is
        // already up.
        if (f == _dlg.isVisible()) {
            return;
        }
        _dlg.setVisible(f);
    }
    
    void errorDialog(String s) 
    { 
        _ide.errorDialog(s); 
    }
    
    /** Wires the ok button to the correct action. It runs the item last 
      * selected in the list of the current tab; the panel stays visible
      * if that fails.
      */
    void ok()
    {
        boolean done = false;
        boolean hasRun = false;

        // Outside 0..2 nothing runs, hasRun stays false and the panel goes to cancel.
        int index = getCurrentTabIndex();
        if( index >= 0  &&  index < _uiList.length ) {
            hasRun = true;
            UiList uiList = _uiList[index];
            done = uiList.runListItem();
        }
        
        // An entry that ran and failed keeps the dialog visible, which also re-shows it after
        // ProjectOption hid it; success goes to cancel.
        if(hasRun && !done) 
        {
            setVisible( true );
        } 
        else 
        {
            cancel();
        }
    }   // ok


    void buildComponents()
    {
        // Resource keys for the tab titles, in the same order as _uiList and contents.
        String[] tabNameKeys = { "OptionsWizardTitleFiles", "OptionsWizardTitleProject", "OptionsWizardTitleWorkspace" };
        
        UiList fileList    = new UiList(this, "fileList");
        UiList projectList = new UiList(this, "projectList");
        UiList wrkList     = new UiList(this, "wrkList");
        
        _uiList[0] = fileList;
        _uiList[1] = projectList;
        _uiList[2] = wrkList;
        
        // new files
        WizardOptionItem newJavaFile    = new FileOption(_ide, "OWNewJavaFile"   , "wizJava.gif"  ,".java");
        WizardOptionItem newTextFile    = new FileOption(_ide, "OWNewTextFile"   , "wizText.gif"  ,".txt");
        WizardOptionItem newHtmlFile    = new FileOption(_ide, "OWNewHtmlFile"   , "wizHtml.gif"  ,".html");
        WizardOptionItem newXmlFile     = new FileOption(_ide, "OWNewXmlFile"    , "wizXml.gif"   ,".xml");
        // Entry with no icon and no extension, so the typed name is used as it is.
        WizardOptionItem newUnknownFile = new FileOption(_ide, "OWNewUnknownFile", null, null);
        fileList.addOption( newJavaFile );
        fileList.addOption( newTextFile );
        fileList.addOption( newHtmlFile );
        fileList.addOption( newXmlFile );
        fileList.addOption( newUnknownFile );
        fileList.addSideBar( _ide.makeLabel( "OWFileNameLabel" ) );
        _fileNameField = new JTextField();
        fileList.addSideBar( _fileNameField );
        fileList.addSideBar( _ide.makeLabel( "OWLocationLabel" ) );
        _fileDirField = createLocationField(FILE_DIR);
        // The location field and its Browse button share one row.
        fileList.addSideBar( addBrowseButton(_fileDirField,FILE_DIR) );

        // new projects
        WizardOptionItem newProj          = new ProjectOption(_ide, "OWNewProject"         , "project.gif", -1, true );
        WizardOptionItem newProjLib       = new ProjectOption(_ide, "OWNewProjectLib"      , "project.gif",  2, true );
        WizardOptionItem newProjMidlet    = new ProjectOption(_ide, "OWNewProjectMidlet"   , "project.gif",  1, true );
        WizardOptionItem newProjResource  = new ProjectOption(_ide, "OWNewProjectResource" , "project.gif",  2, false );
        projectList.addOption( newProj );
        projectList.addOption( newProjLib );
        projectList.addOption( newProjMidlet );
        projectList.addOption( newProjResource );
        projectList.addSideBar( _ide.makeLabel( "OWProjectNameLabel" ) );
        _projectNameField = new JTextField();
        projectList.addSideBar( _projectNameField );
        projectList.addSideBar( _ide.makeLabel( "OWLocationLabel" ) );
        _projectDirField = createLocationField(PROJ_DIR);
        projectList.addSideBar( addBrowseButton(_projectDirField,PROJ_DIR) );

        // new workspace
        WizardOptionItem newWrk = 
            new WizardOptionItem(_ide, "OWNewWorkspace", "project.gif")
            {
                // Workspace entry built inline; it follows the same checks as ProjectOption but
                // adds ".jdw" and leaves the dialog visible.
                public boolean doit() throws IDEError 
                {
                    String path = _wrkSpcDirField.getText();
                    String fileName = _wrkSpcNameField.getText();
                    
                    // Verify the path string and store it the registry 
                    if ( !WizardOptionsPanel.this.verifyFilePath( path, fileName, WRK_DIR ) )
                        return false;
                    
                    if ( !fileName.endsWith(".jdw") )
                        fileName = fileName.trim() + ".jdw";

                    return _ide.wizardNewWorkspace(path, fileName);
                }
            };
            
        
        wrkList.addOption( newWrk );
        wrkList.addSideBar( _ide.makeLabel( "OWWrkNameLabel" ) );
        _wrkSpcNameField = new JTextField();
        wrkList.addSideBar( _wrkSpcNameField );
        wrkList.addSideBar( _ide.makeLabel( "OWLocationLabel" ) );
        _wrkSpcDirField = createLocationField(WRK_DIR);
        wrkList.addSideBar( addBrowseButton(_wrkSpcDirField,WRK_DIR) );

        // make the tabs for the options panel
        JComponent[][] contents = { { fileList.build() },
                                    { projectList.build() },
                                    { wrkList.build() } };
                                    
        // One flag per tab, passed to create with the contents.
        boolean[] filler = { false, false, false };
        
        create( _ide,
                "name",
                _ide.getResource("TitleNewFile"),
                "help",
                tabNameKeys,
                contents,
                filler );   
    }
    
    // Verify the file path and name strings, then write the file path to the
    // registry.     
    private boolean verifyFilePath(String path, String name, String key)
    {
        // Only empty strings are rejected; a name of spaces passes here and becomes just the
        // extension after trimming, e.g. " " gives ".jdw".
        if (path.length() == 0 || name.length() == 0) 
        {
            errorDialog(_ide.getResource("OWNotValidName"));
            return false;
        } 
        else 
        {
            // The location is saved before the wizard runs, so it is remembered even if creation
            // then fails.
            _ide.getProperties().putStringProperty( DIR_CHOOSER + key, path);
            return true;
        }        
    }
        
    /** Creates a browse button that opens a directory chooser
      * and puts the chosen directory into the given field.
      */
    private JButton createChooser(final JTextField field, final Object key)
    {
        JButton button = _ide.makeButton("Browse");
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // show the dialog to browse for new directory
                File f = _ide.getFileChooser().chooseDirectory(
                             _ide.getFrame(),                             // parent
                             "OptionWizard" + key,                        // Unique key
                             _ide.getResource("TitleDirectoryChooser"),   // Dialog title
                             "ButtonOK" );                                // User defined button name
                // A null file means the chooser was cancelled, and the field keeps its text.
                if (f == null || field == null)                            // User cancelled
                    return;
        
                // Set the result
                field.setText(f.getPath());
            }
        });
        return button;
    }
           
    private JTextField createLocationField(String key)
    {
        String txt = _ide.getProperties().getStringProperty( DIR_CHOOSER + key);
        // With no saved value for this key the field starts at the IDE home path.
        if (txt.length() == 0)
            txt = _ide.getHomePath();
            
        JTextField field = new JTextField();
        field.setText(txt);
        field.setAlignmentX( Component.LEFT_ALIGNMENT );
        field.setAlignmentY( Component.TOP_ALIGNMENT );
        return field;
    }

    private JComponent addBrowseButton(JTextField field, String key) 
    {       
        JButton browseButton = createChooser(field, key);
        browseButton.setAlignmentX( Component.LEFT_ALIGNMENT );
        browseButton.setAlignmentY( Component.TOP_ALIGNMENT );

        // The field and button go in one row that is added to the sidebar as a single component.
        JPanel panel = horizontalPanel();
        panel.add( field );
        panel.add( browseButton );        
        return panel;
    }
}
