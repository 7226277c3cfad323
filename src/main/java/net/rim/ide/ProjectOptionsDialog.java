/*
 * Edits a WorkspaceProjectNode's settings in a grouped options panel and writes them back when the
 * dialog is accepted. The constructor copies every project value into a Swing text field, combo
 * box or check box, then hands OptionsPanel.create four groups of components with matching group
 * titles. Nothing reaches the project until ok() runs. ok() copies each field back through the
 * project's setters and then marks the WorkspaceFilesContents dirty, so the workspace records the
 * change.
 */
package net.rim.ide;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The properties of a project: its title, version, vendor and description, what kind of module
 * it builds and how it starts, and its compile and build settings.
 */
class ProjectOptionsDialog extends OptionsPanel
{
    /** Project types, in the order of WorkspaceProjectNode's type numbers. */
    private static final String[] TYPES = { "ProjectTypeApplication", "ProjectTypeMidlet", "ProjectTypeLibrary",
                                            "ProjectTypeAlternateEntry" };

    private IDE _ide;
    private WorkspaceProjectNode _project;
    /**
     * Only used in ok(), to flag the workspace as changed after the project is updated.
     */
    private WorkspaceFilesContents _filesContents;

    private JTextField _title;
    private JTextField _version;
    private JTextField _vendor;
    private JTextField _description;
    private JComboBox _type;
    private JTextField _midletClass;
    private JCheckBox _runOnStartup;
    private JCheckBox _systemModule;
    private JCheckBox _autoRestart;
    private JTextField _startupTier;
    private JTextField _options;
    private JTextField _outputFileName;
    private JCheckBox _listing;
    private JCheckBox _alwaysBuild;
    private JCheckBox _excludeFromBuildAll;
    private JTextField _preBuild;
    private JTextField _postBuild;
    private JTextField _cleanBuild;

    ProjectOptionsDialog(WorkspaceProjectNode project, IDE ide, WorkspaceFilesContents filesContents)
    {
        _project = project;
        _ide = ide;
        _filesContents = filesContents;

        _title = new JTextField(project.getTitle());
        _version = new JTextField(project.getVersion());
        _vendor = new JTextField(project.getVendor());
        _description = new JTextField(project.getDescription());
        // The combo shows the looked-up resource text for each TYPES key in the same order, so the
        // selected index maps straight back to a type number.
        String[] types = new String[TYPES.length];
        for (int i = 0; i < types.length; i++)
            types[i] = ide.getResource(TYPES[i]);
        _type = new JComboBox(types);
        // The stored type is clamped into the combo's range: a type of 7 selects index 3 (the
        // last) and -1 selects index 0, and ok() then saves that clamped index.
        _type.setSelectedIndex(Math.max(0, Math.min(project.getType(), types.length - 1)));
        _midletClass = new JTextField(project.getMidletClass());
        _runOnStartup = new JCheckBox(ide.getResource("ProjectRunOnStartup"), project.getRunOnStartup());
        _systemModule = new JCheckBox(ide.getResource("ProjectSystemModule"), project.getSystemModule());
        _autoRestart = new JCheckBox(ide.getResource("ProjectAutoRestart"), project.getAutoRestart());
        // The tier is shown as text and parsed again in ok().
        _startupTier = new JTextField(Integer.toString(project.getStartupTier()));
        _options = new JTextField(project.getOptions());
        _outputFileName = new JTextField(project.getOutputFileName());
        _listing = new JCheckBox(ide.getResource("ProjectListing"), project.getListing());
        _alwaysBuild = new JCheckBox(ide.getResource("ProjectAlwaysBuild"), project.getAlwaysBuild());
        _excludeFromBuildAll = new JCheckBox(ide.getResource("ProjectExcludeFromBuildAll"), project.getExcludeFromBuildAll());
        _preBuild = new JTextField(project.getPreBuild());
        _postBuild = new JTextField(project.getPostBuild());
        _cleanBuild = new JTextField(project.getCleanBuild());

        // Each inner array becomes one group of the panel, paired in order with the titles below;
        // a label comes just before the field it names, and check boxes carry their own text.
        JComponent[][] contents = {
            { label("ProjectTitle"), _title, label("ProjectVersion"), _version, label("ProjectVendor"), _vendor,
              label("ProjectDescription"), _description },
            { label("ProjectType"), _type, label("ProjectMidletClass"), _midletClass, _runOnStartup, _systemModule,
              _autoRestart, label("ProjectStartupTier"), _startupTier },
            { label("ProjectCompileOptions"), _options, label("ProjectOutputFileName"), _outputFileName, _listing },
            { _alwaysBuild, _excludeFromBuildAll, label("ProjectPreBuild"), _preBuild, label("ProjectPostBuild"),
              _postBuild, label("ProjectCleanBuild"), _cleanBuild } };
        String[] titles = { "ProjectGeneralProperties", "ProjectApplicationProperties", "ProjectCompileProperties",
                            "ProjectBuildProperties" };
        // Util.subst fills the project's display name into the ProjectProperties resource to form
        // the window title; the groups and titles must be built before this call.
        create(_ide, "ProjectOptionsDialog", Util.subst(_ide.getResource("ProjectProperties"), project.getDisplayName()),
               "ProjectProperties", titles, contents);
    }

    /**
     * Reads _ide, so it only works once the constructor has set that field.
     */
    private JLabel label(String res)
    {
        return new JLabel(_ide.getResource(res));
    }

    /**
     * Applies every field in one pass; only the startup tier is checked.
     */
    void ok()
    {
        _project.setTitle(_title.getText());
        _project.setVersion(_version.getText());
        _project.setVendor(_vendor.getText());
        _project.setDescription(_description.getText());
        _project.setType(_type.getSelectedIndex());
        _project.setMidletClass(_midletClass.getText());
        _project.setRunOnStartup(_runOnStartup.isSelected());
        _project.setSystemModule(_systemModule.isSelected());
        _project.setAutoRestart(_autoRestart.isSelected());
        try
        {
            // Surrounding spaces are trimmed, so " 3 " parses as 3.
            _project.setStartupTier(Integer.parseInt(_startupTier.getText().trim()));
        }
        catch (NumberFormatException e)
        {
            // A tier that is not a whole number, such as "abc", only sounds the error tone: the
            // project keeps its previous tier and the remaining settings are still saved.
            Util.errorTone();
        }
        _project.setOptions(_options.getText());
        _project.setOutputFileName(_outputFileName.getText());
        _project.setListing(_listing.isSelected());
        _project.setAlwaysBuild(_alwaysBuild.isSelected());
        _project.setExcludeFromBuildAll(_excludeFromBuildAll.isSelected());
        _project.setPreBuild(_preBuild.getText());
        _project.setPostBuild(_postBuild.getText());
        _project.setCleanBuild(_cleanBuild.getText());
        // Done last, and done even when no value actually changed.
        _filesContents.setDirty();
    }
}
