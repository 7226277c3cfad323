/*
 * Edits a workspace's properties: version and vendor overrides, whether dependencies live in the
 * workspace, a resource-compression switch kept inside the RapcOptions string, and a list of jar
 * imports. The constructor loads each value from the workspace properties into Swing controls and
 * passes them all to create() as a single pane. The imports list works on _importData, a copy of
 * the stored paths made relative to the workspace file. The Add, Delete and Edit buttons change
 * that copy in place or replace it. ok() compares each control with the value it was loaded from,
 * writes back only changed values and marks the files contents dirty for each.
 */
package net.rim.ide;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Contents of the Workspace Options dialog
 */
class WorkspaceOptionsDialog extends OptionsPanel {
    /** The stored version override string */
    String _version;

    /** Version override control */
    JLabel _versionOverrideLabel;
    /**
     * The text starts as the stored override, and ok() compares the edited text with _version to
     * decide whether anything changed.
     */
    JTextField _versionOverride;

    /** The stored vendor override string */
    String _vendor;

    /** Vendor override control */
    JLabel _vendorOverrideLabel;
    JTextField _vendorOverride;

    /** Dependencies in workspace/in project */
    JCheckBox _dependenciesInWorkspace;
    /**
     * Starts checked when RapcOptions already holds a compression flag; ok() turns its state into
     * -cr and -rv flags.
     */
    JCheckBox _compressResourcesCheck;

    /** Panes for the dialog */
    JComponent[] _pane;
    
    WorkspaceNode _wrk;
    
    /** List of jar files to import */
    JList _importsList;
    
    /** Buttons for modifying the list of jar files to import */
    JButton _importsAddButton;
    JButton _importsDeleteButton;

    /** List of import jar files */
    Vector _imports;
    /**
     * _imports keeps the values as loaded, while _importData is what the list shows and may be
     * replaced by the Edit dialog, so ok() reads the list model rather than either vector.
     */
    Vector _importData;

    /** IDE */
    IDE _ide;

    /** Files contents */
    WorkspaceFilesContents _filesContents;

    /** Workspace properties */
    IDEProperties _properties;

    /** Constructor */
    WorkspaceOptionsDialog(WorkspaceNode wrk,IDE ide,WorkspaceFilesContents filesContents) {
        _wrk = wrk;
        _ide = ide;
        _filesContents = filesContents;
        _properties = _filesContents.getProperties();
        wrk.getFile().getName();

        // Create the UI elements
        _versionOverrideLabel = new JLabel(_ide.getResource("WorkspaceVersionOverride"));
        _version = _properties.getStringProperty("VersionOverride");
        _versionOverride = new JTextField(_version);
        _vendorOverrideLabel = new JLabel(_ide.getResource("WorkspaceVendorOverride"));
        _vendor = _properties.getStringProperty("VendorOverride");
        _vendorOverride = new JTextField(_vendor);
        _dependenciesInWorkspace =
            new JCheckBox(_ide.getResource(
                "WorkspaceDependenciesInWorkspace"), _properties.getBoolProperty("DependenciesInWorkspace"));
        _compressResourcesCheck = new JCheckBox(_ide.getResource("WorkspaceDependenciesCompressResources"));
        String rapcOptions = _properties.getStringProperty("RapcOptions");
        // The checkbox has no property of its own; its initial state comes from scanning the rapc
        // option string.
        _compressResourcesCheck.setSelected(isCompressionFlagSet(rapcOptions));

        // Get imports vector
        _imports = _properties.getStringVectorProperty("Imports");

        // Get the imports list UI elements
        JLabel importsLabel = new JLabel(_ide.getResource("WorkspaceImportsLabel"));
        // Entries that are shown, and later saved, are paths made relative to the workspace file.
        _importData = Util.makeRelativeVector(_imports, wrk.getFile()); 
        _importsList = new JList(_importData);
        // Setting both sizes to Short.MAX_VALUE lets the list and its scroll pane grow to fill
        // whatever space the layout gives them.
        _importsList.setPreferredSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
        _importsList.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
        _importsList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Delete is usable only while an entry is selected.
                _importsDeleteButton.setEnabled(_importsList.getSelectedValue() != null);
            }
        });
        JScrollPane importScroll = new JScrollPane(_importsList);
        importScroll.setPreferredSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
        importScroll.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
        JPanel importButtons = horizontalPanel();
        _importsAddButton = ide.makeButton("Add");
        importButtons.add(_importsAddButton);
        _importsAddButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    File[] files = _ide.getFileChooser().chooseFiles(Util.wildCard(".jar"),
                                                                     _ide.getResource("TitleAddJarFile"),"importJar",null,0);
                    // A null result from the chooser leaves the list untouched.
                    if (files == null)
                        return;
                    for (int i = 0;i<files.length;i++) {
                        _importData.addElement(Util.makeRelative(files[i],_wrk.getFile()));
                    }
                    // A JList built from a Vector does not see later changes to that Vector, so
                    // the data is set again to refresh it; replacing the model also clears the
                    // selection, which disables Delete through the listener.
                    _importsList.setListData(_importData);
                } catch (IDEError idee) {
                }
            }
        });
        _importsDeleteButton = ide.makeButton("Delete");
        _importsDeleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removes the first entry equal to the selected value, so when paths are
                // duplicated only one is removed per click.
                _importData.remove(_importsList.getSelectedValue());
                _importsList.setListData(_importData);
            }
        });
        // The selection listener is already registered, so selecting the first entry here also
        // enables Delete.
        if (_importData.size() == 0)
            _importsDeleteButton.setEnabled(false);
        else
            _importsList.setSelectedIndex(0);
        importButtons.add(_importsDeleteButton);
        JButton importsEditButton = ide.makeButton("Edit");
        importsEditButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog is given _importData; a returned vector replaces the list data
                // outright, and a null result keeps the current list.
                SimpleEditDialog dlg = new SimpleEditDialog(_ide,_dlg,_ide.getResource("WorkspaceImportsLabel"),"WorkspaceImportsEditDialog",_importData);
                Vector v = dlg.show();
                if (v == null)
                    return;
                // Set the edited vector
                _importData = v;
                // Show it
                _importsList.setListData(_importData);
            }
        });
        importButtons.add(importsEditButton);

        JComponent[] options = null;
        // Only RIM mode shows the compression checkbox; elsewhere it keeps the state loaded from
        // RapcOptions, so ok() sees no toggle and only a version change can rewrite the flags.
        if (_ide.inRIMMode()) {
            options = new JComponent[]{
            _versionOverrideLabel,
            _versionOverride,
            _vendorOverrideLabel,
            _vendorOverride,
            importsLabel,
            importScroll,
            importButtons,
            _dependenciesInWorkspace,
            _compressResourcesCheck};
        } else {
            options = new JComponent[]{
                    _versionOverrideLabel,
                    _versionOverride,
                    _vendorOverrideLabel,
                    _vendorOverride,
                    importsLabel,
                    importScroll,
                    importButtons,
                    _dependenciesInWorkspace};
                    
        }
        
        // A single pane, titled by the resource key, holds every control.
        JComponent[][] contents = new JComponent[][]{options};
        String[] titles = new String[]{"WorkspaceGeneralProperties"};
        create(_ide, "WorkspaceOptionsDialog",
                Util.subst(_ide.getResource("WorkspaceProperties"),wrk.getDisplayName()), "WorkspaceProperties",
                titles, contents);
    }

    void ok() {
        // The stored value, not the checkbox's initial state, is the baseline, and the file is
        // marked dirty only on a real change.
        boolean oldDepends = _properties.getBoolProperty("DependenciesInWorkspace");
        boolean newDepends = _dependenciesInWorkspace.isSelected();
        if (oldDepends != newDepends) {
            _properties.putBoolProperty("DependenciesInWorkspace", newDepends);
            _filesContents.setDirty();
        }
        String newVersion = _versionOverride.getText();
        String newVendor = _vendorOverride.getText();
        boolean projectsAreDirty = false;
        boolean versionChanged = false;
        // A change to either field rewrites both properties and also marks every project's
        // resources dirty.
        if (!newVersion.equals(_version) || !newVendor.equals(_vendor)) {
            // Put the new version and vendor into the properties
            _properties.putStringProperty("VersionOverride", _versionOverride.getText());
            _properties.putStringProperty("VendorOverride", _vendorOverride.getText());
            _filesContents.setDirty();
            versionChanged = true;

            // Mark the resources of all the projects dirty
            for (int i = 0;i < _filesContents.getNumProjects();i++)
                _filesContents.getProject(i).setResourcesDirty();
        }
        boolean doCompress = _compressResourcesCheck.isSelected();
        String rapcOptions = _properties.getStringProperty("RapcOptions");
        boolean compressSet = isCompressionFlagSet(rapcOptions);
        // The version feeds the -rv value, so a version change forces a rebuild even when the
        // checkbox did not move. Both the short and the long spellings of the compression and
        // resource-version flags are stripped before the current ones are added, so no stale value
        // remains.
        if (doCompress != compressSet || versionChanged) {
            CommandLine cl = new CommandLine(rapcOptions);
            cl.removeMatchStartsWith("-cr");
            cl.removeMatchStartsWith("-resource_compress");
            cl.removeMatchStartsWith("-rv");
            cl.removeMatchStartsWith("-resource_version");
            if (doCompress) {
                StringBuffer sb = new StringBuffer();
                // For example, a version of "4.2.1" yields 421 and the flag "-rv=421"; a version
                // with no digits yields -1, and only "-cr" is added.
                int ver = versionStringToInt(newVersion);
                if (ver > 0) {
                    sb.append('-');
                    sb.append("rv");
                    sb.append('=');
                    sb.append(ver);
                    cl.addUniqueFlags(sb.toString());
                }
                cl.addUniqueFlags("-cr");
            }
            _properties.putStringProperty("RapcOptions", cl.toString());
            _filesContents.setDirty();
        }
        // Reads the entries from the model in list order, which reflects every Add, Delete and
        // Edit action.
        Vector imports = new Vector();
        ListModel model = _importsList.getModel();
        for (int i=0;i<model.getSize();i++) {
            imports.addElement(model.getElementAt(i));
        }
        // Imports are compared with the vector as loaded, and the property is written only if the
        // two differ.
        if (Util.stringVectorsDiffer(imports,_imports)) {
            _properties.putStringVectorProperty("Imports",imports);
            _filesContents.setDirty();
        }
        // Runs only after all properties have been written.
        cancel();
    }
    
    /**
     * Turns a version string into an int by keeping only its digit characters: " v2.1.0 " becomes
     * "210" and returns 210. A null string, or one with no digits, returns -1. A digit run too
     * large for an int, such as "9999999999", makes parseInt throw; the trace is printed and -1 is
     * returned.
     */
    private static int versionStringToInt(String txt) {
        if (txt == null)
            return -1;
            
        txt = txt.trim();
        int len = txt.length();
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<len;i++) {
            char c = txt.charAt(i);
            if (Character.isDigit(c)) {
                sb.append(c);
            }
        }
        txt = sb.toString();
        if (txt.length() == 0)
            return -1;
            
        int ver = -1;
        try {
            ver = (Integer.parseInt(txt));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return ver;
    }
    
    /**
     * Checks each whitespace-separated token for the same flag prefixes that ok() strips.
     */
    private static boolean isCompressionFlagSet(String rapcOptions) {
        StringTokenizer st = new StringTokenizer(rapcOptions);
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            // The match is by prefix, so longer tokens that begin with either prefix also count.
            if (tok.startsWith("-cr") || tok.startsWith("-resource_compress"))
                return true;
        }
        return false;
    }  
}
