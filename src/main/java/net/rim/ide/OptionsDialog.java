/*
 * Builds a tabbed options dialog that loads each setting from the IDE and its property store into
 * Swing controls, and writes the settings back when the user accepts. The constructor creates
 * every control with its current value and wires listeners that keep dependent controls
 * consistent. It then groups the controls into thirteen titled panels, described by parallel
 * title, content and filler arrays, and passes them to the inherited create call. ok() copies
 * control state into properties and IDE setters, pushes colors, fonts, docking and toolbar
 * visibility to open windows, and then finishes through cancel(). Because of that, the active
 * sub-tabs are recorded on both the accept path and the dismiss path. Font choices are staged per
 * window in a map while the dialog is open and are only applied in ok().
 */
package net.rim.ide;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.rim.tools.compiler.debug.DebugKey;

/**
 * Keeps every control as a field so that ok() can read the state left by the constructor's
 * listeners and by the user. Simulator and shortcut settings are handled by helper objects that
 * are built with this dialog and take part in both ok() and cancel().
 */
class OptionsDialog extends OptionsPanel
{
    IDE _ide;

    /**
     * Choices for the connection combo. ok() stores the element at the combo's selected index, so
     * this vector and the combo must keep the same order.
     */
    private Vector _commOptions;
    JComboBox _communicationCombo;

    /**
     * Supplies the components of the first panel. Its ok() runs before any other saving, and its
     * cancel() runs on both the accept and the dismiss path.
     */
    SimulatorOptions _simulatorOptions;

    /**
     * Supplies the shortcut panel's components. Only its ok() is called, when the dialog is
     * accepted.
     */
    ShortCutOptions _shortCutOptions;

    // debugger and signing options
    JCheckBox _debugPrintStrings;
    JCheckBox _debugDefaultHex;
    JCheckBox _debugExpandArrays;
    JCheckBox _debugShowSuper;
    JCheckBox _debugShowWholeStrings;
    JCheckBox _debugDisplayArrayAsString;
    JCheckBox _debugEnableEdit;
    JCheckBox _debugDontPromptForMissingSource;
    JCheckBox _debugCloseDebugOpenedSource;
    JCheckBox _debugCloseActiveDebugOpenedSource;
    JCheckBox _debugDontPromptForMissingDebugInfo;
    JCheckBox _debugIgnoreDuplicateClass;
    JCheckBox _debugIgnoreBadDebugInfo;
    JTextField _signingProxyHost;
    JTextField _signingProxyPort;
    /**
     * One box per signing key, in the same index order as the IDE's key vector. ok() relies on
     * that order to pair each box with its key id.
     */
    JCheckBox[] _signingChecks;
    JTextField _deviceDebugDir;

    // rcs options
    JCheckBox _rcsEnable;
    JTextField _rcsCheckOutCommand;
    JCheckBox _rcsMakeWritableIfCheckoutFails;
    /**
     * Holds the make-writable choice while background checkout forces the box on, so the choice
     * can be restored when background checkout is turned off again.
     */
    boolean _savedMakeWritableIfCheckoutFails;
    /**
     * Holds the if-fails command text while background checkout blanks the field, so the text can
     * be put back when background checkout is turned off.
     */
    String _savedIfCheckoutFailsCommand;
    JCheckBox _rcsQuietCheckout;
    JTextField _rcsIfCheckoutFailsCommand;
    JLabel _labelRunCmdIfCheckoutFails;
    JCheckBox _rcsBackground;
    JTextField _rcsRevertCommand;
    JTextField _rcsAddFileCommand;

    // workspace options and editor buttons
    JCheckBox _autoSaveCheck;
    JCheckBox _autoLoadCheck;
    JCheckBox _workspaceBareProjectsCheck;
    JCheckBox _workspaceFlatProjectsCheck;
    JCheckBox _loadOnlyRecentFilesCheck;
    JCheckBox _promptOnTooManyFilesCheck;
    JSlider _autoSaveInterval;
    JButton _editMacroButton;
    JButton _javadocButton;
    JButton _editNewJavaFileTemplateButton;

    // editor and browser options
    JCheckBox _askSearchWrap;
    JCheckBox _autoComplete;
    JCheckBox _autoCompleteUseSuper;
    JCheckBox _autoCompleteUseClass;
    JCheckBox _autoCompleteObject;
    JCheckBox _loadDebugInfoOnStartup;
    JCheckBox _modalClassLoad;
    JCheckBox _disableBrowser;
    JCheckBox _escapeClosesOutput;
    JTextField _tabSize;

    // resource editor options
    JComboBox _origLocaleComboBox;
    JLabel _localeDisplay;
    JLabel _localeDisplay2;
    JList _allCodes;
    JList _userDefined;
    DefaultListModel _userDefinedLocales;
    JButton _addButton;
    JButton _removeButton;

    // indent size and color options
    JTextField _indentSize;
    JButton _buttonColorPlain;
    JButton _buttonColorBackground;
    JButton _buttonColorKeyword;
    JButton _buttonColorJavadoc;
    JButton _buttonColorXml;
    JButton _buttonColorNumber;
    JButton _buttonColorLiteral;
    JButton _buttonColorBraceMatch;
    JButton _buttonColorComment;
    JButton _buttonColorResourceEmpty;
    JButton _buttonColorResourceSelectionLine;
    JButton _buttonColorResourceShouldExist;
    JButton _buttonColorResourceNeedsTranslating;

    // notifications / docking / toolbar options
    JCheckBox _dockingWindowsUseFrame;
    JCheckBox _beepWhenBuildDone;
    JCheckBox _infoInDialog;
    JCheckBox _ignoreInterProjectDependencies;
    JCheckBox _ignoreImportedJars;
    /**
     * Check boxes for the dockable windows. Each box carries the internal window name through
     * setName, and ok() uses that name, not the displayed label, when it sets docking.
     */
    JComponent[] _dockingChecks;
    /**
     * One check box per toolbar button, in the toolbar's own order, plus one last slot for the
     * simulator drop-down. ok() pairs boxes with buttons by index, so the length is the button
     * count plus one.
     */
    JComponent[] _toolbarChecks;

    // misc
    int _originalTabSize;
    IDEProperties _properties;
    Vector _windowNames;
    /**
     * Maps a displayed window title to the internal window name. That internal name is the key
     * used in _windowsToFonts and in the font properties.
     */
    Hashtable _windowTitlesToNames;

    // fonts
    TreeMap _fontMap;
    /**
     * Pending font for each window, keyed by internal window name. It is filled from the current
     * fonts at start-up, changed as the user edits the font controls, and only written to
     * properties and windows in ok().
     */
    HashMap _windowsToFonts;
    JComboBox _systemFontsComboBox;
    JComboBox _windowTitleComboBox;
    JTextPane _fontText;
    JCheckBox _checkFontBold;
    JCheckBox _checkFontItalic;
    JComboBox _comboFontSize;
    JButton   _fontDefaultButton;

    JTabbedPane _workspaceTabs;
    JTabbedPane _rcsTabs;
    JTabbedPane _editTabs;
    JTabbedPane _colorTabs;

    private static final int FONT_INIT = 0;
    private static final int FONT_USE_SYSTEM_DEFAULT = 1;
    private static final int FONT_CREATE_FROM_UI = 2;


    /**
     * Reads the current values from the IDE and its properties, builds every control and panel,
     * and hands them to create(). The ide passed in must already supply properties, a window
     * manager, a menu and keys, because all of them are read here.
     */
    OptionsDialog(IDE ide) {
        _simulatorOptions = new SimulatorOptions(ide, this);
        _shortCutOptions = new ShortCutOptions(ide, this);

        _ide = ide;

        _properties = ide.getProperties();
        _windowNames = ide.getWindowManager().getWindowNames();

        _commOptions = new Vector();
        _commOptions.addElement("tcp/ip");
        _commOptions.addElement("com1");
        _commOptions.addElement("com2");
        _commOptions.addElement("com3");
        _commOptions.addElement("com4");
        _commOptions.addElement("com5");
        _commOptions.addElement("com6");
        _commOptions.addElement("com7");
        _commOptions.addElement("com8");
        _commOptions.addElement("com9");

        JLabel communicationLabel = new JLabel(_ide.getResource("OptionsCommunication"));
        _communicationCombo = new JComboBox(_commOptions);
        // A missing or unrecognised stored type makes indexOf return -1. That value falls back to
        // index 0, the "tcp/ip" entry.
        int index = _commOptions.indexOf(_properties.getStringProperty("CommunicationType"));
        if (index == -1)
            index = 0;
        _communicationCombo.setSelectedIndex(index);
        // the communication type can't be changed while debugging
        if (_ide.inDebugger()) {
            _communicationCombo.setEnabled(false);
        }

        _debugPrintStrings = new JCheckBox(_ide.getResource("OptionsDebugPrintStrings"), _ide.getDebugPrintStrings());
        _debugDefaultHex = new JCheckBox(_ide.getResource("OptionsDebugDefaultHex"), _properties.getBoolProperty("DebugDefaultHex"));
        _debugExpandArrays = new JCheckBox(_ide.getResource("OptionsDebugExpandArrays"), _properties.getBoolProperty("DebugExpandArrays"));
        _debugShowSuper = new JCheckBox(_ide.getResource("OptionsDebugShowSuper"), _properties.getBoolProperty("DebugShowSuper"));
        _debugShowWholeStrings = new JCheckBox(_ide.getResource("OptionsDebugShowWholeStrings"), _properties.getBoolProperty("DebugShowWholeStrings"));
        // The box means "display arrays as strings", so it shows the inverse of the stored
        // DebugDontDisplayArrayAsString flag. ok() inverts it back when it saves.
        _debugDisplayArrayAsString = new JCheckBox(_ide.getResource("OptionsDebugDisplayArrayAsString"), !_properties.getBoolProperty("DebugDontDisplayArrayAsString"));
        // Ticking this box asks for confirmation, and a no unticks it again, so a declined choice
        // never reaches ok(). Unticking the box asks nothing.
        _debugShowWholeStrings.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_debugShowWholeStrings.isSelected()) {
                    if (!_ide.askYesNo("QuestionDebugShowWholeStrings")) {
                        _debugShowWholeStrings.setSelected(false);
                    }
                }
            }
        });
        _debugEnableEdit = new JCheckBox(_ide.getResource("OptionsDebugEnableEdit"), _properties.getBoolProperty("DebugEnableEdit"));
        // Same confirmation pattern as for whole strings: enabling edit needs a yes, otherwise the
        // box is cleared before the dialog can save it.
        _debugEnableEdit.addActionListener( new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if (_debugEnableEdit.isSelected()) {
              if (!_ide.askYesNo("QuestionDebugEnableEdit")) {
                _debugEnableEdit.setSelected(false);
              }
            }
          }
        });
        _debugDontPromptForMissingSource = new JCheckBox(_ide.getResource("OptionsDebugDontPromptForMissingSource"), _properties.getBoolProperty("DebugDontPromptForMissingSource"));
        _debugCloseActiveDebugOpenedSource = new JCheckBox(_ide.getResource("OptionsDebugCloseActiveDebugOpenedSource"), _properties.getBoolProperty("DebugCloseActiveDebugOpenedSource"));
        _debugCloseDebugOpenedSource = new JCheckBox(_ide.getResource("OptionsDebugCloseDebugOpenedSource"), _properties.getBoolProperty("DebugCloseDebugOpenedSource", true));
        // The box for closing the active debug-opened source is enabled only while closing
        // debug-opened source is ticked. The check runs again on each click of this box.
        _debugCloseDebugOpenedSource.addActionListener( new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            _debugCloseActiveDebugOpenedSource.setEnabled(_debugCloseDebugOpenedSource.isSelected());
          }
        });
        _debugDontPromptForMissingDebugInfo = new JCheckBox(_ide.getResource("OptionsDebugDontPromptForMissingDebugInfo"), _properties.getBoolProperty("DebugDontPromptForMissingDebugInfo"));
        _debugIgnoreDuplicateClass = new JCheckBox(_ide.getResource("OptionsDebugIgnoreDuplicateClass"), _properties.getBoolProperty("DebugIgnoreDuplicateClass"));
        _debugIgnoreBadDebugInfo = new JCheckBox(_ide.getResource("OptionsDebugIgnoreBadDebugInfo"), _properties.getBoolProperty("DebugIgnoreBadDebugInfo"));

        _deviceDebugDir = new JTextField(_properties.getStringProperty("DeviceDirectory"));
        JButton browseDirButton = _ide.makeButton("Browse");
        // Accepts only a chosen file that exists and is a directory, and stores its canonical path
        // in the field. If getting the canonical path throws, the method returns and the field
        // keeps its previous text.
        browseDirButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File f = _ide.getFileChooser().chooseDirectory(_ide.getFrame(), "DeviceDebugFiles", _ide.getResource("TitleDirectoryChooser"), "ButtonOK");
                if(f != null && f.isDirectory()) {
                    f = Util.getCanonicalFile(f);
                    String path = "";
                    try { path = f.getCanonicalPath();  } catch (IOException ioe) { return; }
                    _deviceDebugDir.setText(path);
                }
            }
        });
        JLabel deviceDebugFileLocation = new JLabel(_ide.getResource("OptionsDeviceDebugFilesLabel"));

        _rcsEnable = new JCheckBox(_ide.getResource("OptionsRCSEnable"), _properties.getBoolProperty("RCSEnable"));
        JLabel rcsCheckOutCommandLabel = new JLabel(_ide.getResource("OptionsRCSCheckOutCommand"));
        _rcsCheckOutCommand = new JTextField(_properties.getStringProperty("RCSCheckOutCommand"));
        // The initial value comes from the IDE rather than straight from the property store. It is
        // copied into the saved field before the background listener first runs, so that listener
        // has a value to restore.
        _rcsMakeWritableIfCheckoutFails = new JCheckBox(_ide.getResource("OptionsRCSMakeWritableIfCheckoutFails"),
                _ide.silentlyMakeWritableIfCheckoutFails());
        _savedMakeWritableIfCheckoutFails = _rcsMakeWritableIfCheckoutFails.isSelected();
        _rcsQuietCheckout = new JCheckBox(_ide.getResource("OptionsRCSQuietCheckout"), _properties.getBoolProperty("RCSQuietCheckout"));
        _labelRunCmdIfCheckoutFails = new JLabel(_ide.getResource("OptionsRCSRunCmdIfCheckoutFails"));
        _rcsIfCheckoutFailsCommand = new JTextField(_properties.getStringProperty("RCSIfCheckoutFailsCommand"));
        _savedIfCheckoutFailsCommand = _rcsIfCheckoutFailsCommand.getText();
        _rcsBackground = new JCheckBox(_ide.getResource("OptionsRCSBackground"), _properties.getBoolProperty("RCSBackground"));
        // background checkout forces make-writable and disables the if-fails command; restore them otherwise
        ActionListener updateIfFails = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_rcsBackground.isSelected()) {
                    _rcsMakeWritableIfCheckoutFails.setEnabled(false);
                    _savedMakeWritableIfCheckoutFails = _rcsMakeWritableIfCheckoutFails.isSelected();
                    _rcsMakeWritableIfCheckoutFails.setSelected(true);
                    _savedIfCheckoutFailsCommand = _rcsIfCheckoutFailsCommand.getText();
                    _rcsIfCheckoutFailsCommand.setText("");
                    _rcsIfCheckoutFailsCommand.setEnabled(false);
                    _labelRunCmdIfCheckoutFails.setEnabled(false);
                } else {
                    _rcsMakeWritableIfCheckoutFails.setEnabled(true);
                    _rcsMakeWritableIfCheckoutFails.setSelected(_savedMakeWritableIfCheckoutFails);
                    _rcsIfCheckoutFailsCommand.setEnabled(true);
                    _rcsIfCheckoutFailsCommand.setText(_savedIfCheckoutFailsCommand);
                    _labelRunCmdIfCheckoutFails.setEnabled(true);
                }
            }
        };
        _rcsBackground.addActionListener(updateIfFails);
        // Runs once with a null event so the controls match the stored background flag before the
        // dialog is shown. The listener never reads its event, so null is accepted.
        updateIfFails.actionPerformed(null);
        JLabel rcsRevertCommandLabel = new JLabel(_ide.getResource("OptionsRCSRevertCommand"));
        _rcsRevertCommand = new JTextField(_properties.getStringProperty("RCSRevertCommand"));
        JLabel rcsAddFileCommandLabel = new JLabel(_ide.getResource("OptionsRCSAddFileCommand"));
        _rcsAddFileCommand = new JTextField(_properties.getStringProperty("RCSAddFileCommand"));

        // The box shows the inverse of AutoLoadDisabled, and ok() writes the inverse back.
        _autoLoadCheck = new JCheckBox(_ide.getResource("OptionsCheckAutoLoad"), !_properties.getBoolProperty("AutoLoadDisabled"));
        _workspaceBareProjectsCheck = new JCheckBox(_ide.getResource("OptionsCheckWorkspaceBareProjects"), _properties.getBoolProperty("WorkspaceDisplayBareProjects"));
        _workspaceFlatProjectsCheck = new JCheckBox(_ide.getResource("OptionsCheckWorkspaceFlatProjects"), _properties.getBoolProperty("WorkspaceDisplayFlatProjects"));
        _workspaceBareProjectsCheck.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _workspaceFlatProjectsCheck.setEnabled(!_workspaceBareProjectsCheck.isSelected());
            }
        });
        // Applies the bare-projects rule to the loaded values, because the listener above only
        // runs on clicks: the flat display box stays disabled while bare projects are shown.
        _workspaceFlatProjectsCheck.setEnabled(!_workspaceBareProjectsCheck.isSelected());
        _loadOnlyRecentFilesCheck = new JCheckBox(_ide.getResource("OptionsCheckLoadOnlyRecentFiles"), _properties.getBoolProperty("LoadOnlyRecentFiles"));
        // A stored answer of 0 means "prompt", so the box is ticked only for 0. ok() writes 0 when
        // ticked and -1 otherwise, so any other stored answer shows as unticked.
        _promptOnTooManyFilesCheck = new JCheckBox(_ide.getResource("OptionsCheckPromptOnTooManyFiles"), _properties.getIntProperty("AnswerTooManyFiles") == 0);
        _autoSaveCheck = new JCheckBox(_ide.getResource("OptionsCheckAutoSave"), !_properties.getBoolProperty("AutoSaveDisabled"));
        JLabel autoSaveLabel = new JLabel(_ide.getResource("OptionsAutoSaveInterval"));

        // A stored 0 is raised to 1, the slider's lowest value. The slider runs from 1 to 10 in
        // steps of one and snaps to whole ticks, so ok() always saves a whole number in that
        // range.
        int interval = _properties.getIntProperty("AutoSaveInterval");
        if (interval == 0) interval = 1;
        _autoSaveInterval = new JSlider(1, 10, interval);
        _autoSaveInterval.setMajorTickSpacing(1);
        _autoSaveInterval.setPaintTicks(true);
        _autoSaveInterval.setPaintLabels(true);
        _autoSaveInterval.setSnapToTicks(true);

        _beepWhenBuildDone = new JCheckBox(_ide.getResource("OptionsBeepWhenBuildDone"), _ide.getBeepWhenBuildDone());
        _infoInDialog = new JCheckBox(_ide.getResource("OptionsInfoInDialog"), _ide.getInfoInDialog());
        _ignoreInterProjectDependencies = new JCheckBox(_ide.getResource("OptionsIgnoreInterProjectDependencies"), _ide.getIgnoreInterProjectDependencies());
        _ignoreImportedJars = new JCheckBox(_ide.getResource("OptionsIgnoreImportedJars"), _ide.getIgnoreImportedJars());
        _editMacroButton = _ide.makeButton("EditorMacros");
        _editMacroButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new EditorMacroDialog(_ide).show();
            }
        });

        _javadocButton = _ide.makeButton("Javadoc");
        // Opens a nested dialog for the Javadoc settings. When that dialog is accepted, its values
        // go straight into the property store, whether or not the options dialog is later accepted
        // or dismissed. Declining the nested dialog changes nothing.
        _javadocButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                IDEProperties props = _ide.getProperties();
                JCheckBox enable = new JCheckBox(_ide.getResource("ConfigJavadocEnable"), !props.getBoolProperty("JavadocDisabled"));
                JLabel labelClass = new JLabel(_ide.getResource("ConfigJavadocClassTextDescription"));
                JLabel labelField = new JLabel(_ide.getResource("ConfigJavadocFieldTextDescription"));
                JLabel labelMethod = new JLabel(_ide.getResource("ConfigJavadocMethodTextDescription"));
                JTextArea textClass = new JTextArea(props.getStringProperty("JavadocAdditionalClassText"));
                JTextArea textField = new JTextArea(props.getStringProperty("JavadocAdditionalFieldText"));
                JTextArea textMethod = new JTextArea(props.getStringProperty("JavadocAdditionalMethodText"));

                JPanel panel = verticalPanel();
                panel.add(enable);
                panel.add(labelClass);
                panel.add(new JScrollPane(textClass));
                panel.add(labelMethod);
                panel.add(new JScrollPane(textMethod));
                panel.add(labelField);
                panel.add(new JScrollPane(textField));
                if (!_ide.optionsDialog("JavadocConfigDialog", panel, _ide.getResource("TitleConfigJavadoc"))) {
                    return;
                }
                props.putBoolProperty("JavadocDisabled", !enable.isSelected());
                props.putStringProperty("JavadocAdditionalClassText", textClass.getText());
                props.putStringProperty("JavadocAdditionalMethodText", textMethod.getText());
                props.putStringProperty("JavadocAdditionalFieldText", textField.getText());
            }
        });
        _editNewJavaFileTemplateButton = _ide.makeButton("NewJavaFileTemplate");
        // Template edits take effect as soon as the nested dialog is accepted, through
        // setNewJavaFileTemplate. A declined nested dialog leaves the template unchanged.
        _editNewJavaFileTemplateButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JTextArea text = new JTextArea(_ide.getNewJavaFileTemplate());
                if (!_ide.optionsDialog("NewJavaFileTemplate", new JScrollPane(text),
                     _ide.getResource("TitleNewJavaFileTemplate"))) {
                    return;
                }
                _ide.setNewJavaFileTemplate(text.getText());
            }
        });

        _askSearchWrap = new JCheckBox(_ide.getResource("OptionsAskSearchWrap"), _properties.getBoolProperty("AskSearchWrap"));
        _autoComplete = new JCheckBox(_ide.getResource("OptionsAutoComplete"), _ide.getAutoCompleteEnabled());
        _autoCompleteUseSuper = new JCheckBox(_ide.getResource("OptionsAutoCompleteSuper"), _ide.getAutoCompleteUseSuper());
        _autoCompleteUseClass = new JCheckBox(_ide.getResource("OptionsAutoCompleteClass"), _ide.getAutoCompleteUseClass());
        _autoCompleteObject = new JCheckBox(_ide.getResource("OptionsAutoCompleteObject"), _properties.getBoolProperty("AutoCompleteObject"));

        // Read-only description placed above the load-on-startup box. Its size bounds make long
        // text scroll rather than stretch the panel.
        JTextPane loadDebugInfoOnStartupPane = new JTextPane();
        loadDebugInfoOnStartupPane.setText(_ide.getResource("OptionsLoadDebugInfoOnStartupDescription"));
        loadDebugInfoOnStartupPane.setEditable(false);
        JScrollPane loadDebugInfoOnStartupDescription = new JScrollPane(loadDebugInfoOnStartupPane);
        loadDebugInfoOnStartupDescription.setMinimumSize (new Dimension (20,100));
        loadDebugInfoOnStartupDescription.setMaximumSize (new Dimension (500,200));
        loadDebugInfoOnStartupDescription.setPreferredSize (new Dimension (450,100));

        _loadDebugInfoOnStartup = new JCheckBox(_ide.getResource("OptionsLoadDebugInfoOnStartup"), _ide.getLoadDebugInfoOnStartup());
        _modalClassLoad = new JCheckBox(_ide.getResource("OptionsModalClassLoad"), _ide.getModalClassLoad());
        _disableBrowser = new JCheckBox(_ide.getResource("OptionsDisableBrowser"), _properties.getBoolProperty("DisableBrowser"));
        // Disabling the browser greys out loading debug info on startup, and the statement after
        // the listener applies the same rule to the loaded value. ok() still saves the greyed
        // box's tick as it stands.
        _disableBrowser.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBox cb = (JCheckBox)e.getSource();
                _loadDebugInfoOnStartup.setEnabled(!cb.isSelected());
            }
        });
        _loadDebugInfoOnStartup.setEnabled(!_disableBrowser.isSelected());

        _escapeClosesOutput = new JCheckBox(_ide.getResource("OptionsEscapeClosesOutput"), _ide.getEscapeClosesOutput());
        JLabel tabSizeLabel = new JLabel(_ide.getResource("OptionsTabSize"));
        _originalTabSize = _ide.getTabSize();
        _tabSize = new JTextField(Integer.toString(_originalTabSize));

        JLabel indentSizeLabel = new JLabel(_ide.getResource("OptionsIndentSize"));
        _indentSize = new JTextField(Integer.toString(_ide.getIndentSize()));

        // Resource Editor Panel
        JLabel resourceLabel = new JLabel(_ide.getResource("OptionsResourceOrigLocale"));
        JPanel localePanel = new JPanel();
        localePanel.setLayout(new BoxLayout(localePanel, BoxLayout.X_AXIS));
        _localeDisplay = new JLabel();
        // Lists the ISO language codes known to Locale. The label next to the combo shows the
        // selected code's language name in the default locale and is refreshed on every selection.
        _origLocaleComboBox = new JComboBox(Locale.getISOLanguages());
        _origLocaleComboBox.setSelectedItem(_ide.getDefaultOriginalLocale());
        _localeDisplay.setText((new Locale(_ide.getDefaultOriginalLocale())).getDisplayLanguage() + "  ");
        _origLocaleComboBox.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String isoCode = _origLocaleComboBox.getSelectedItem().toString();
                _localeDisplay.setText((new Locale(isoCode)).getDisplayLanguage() + "  ");
            }
        });

        // list of all ISO codes
        _allCodes = new JList(Locale.getISOLanguages());
        _allCodes.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        _allCodes.setLayoutOrientation(JList.VERTICAL);
        _allCodes.setVisibleRowCount(-1);
        // A cleared selection blanks the name label. Otherwise the first selected entry is
        // scrolled into view and its language name is shown.
        _allCodes.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                Object o = _allCodes.getSelectedValue();
                if (o == null) {
                    _localeDisplay2.setText("  ");
                    return;
                }
                int index = _allCodes.getSelectedIndex();
                _allCodes.ensureIndexIsVisible(index);
                String isoCode = o.toString();
                _localeDisplay2.setText((new Locale(isoCode)).getDisplayLanguage() + "  ");
            }
        });

        JScrollPane allScroller = new JScrollPane(_allCodes);
        allScroller.setPreferredSize(new Dimension(250, 280));
        JPanel allPanel = verticalPanel();
        _localeDisplay2 = new JLabel();
        _localeDisplay2.setText((new Locale(_ide.getDefaultOriginalLocale())).getDisplayLanguage() + "  ");
        allPanel.add(allScroller);
        allPanel.add(_localeDisplay2);

        // user defined list of locales to translate
        _userDefinedLocales = new DefaultListModel();
        Vector lang = _ide.getDefaultLocalesToTranslate();
        TreeSet defLocales = new TreeSet(lang);
        Iterator iter = defLocales.iterator();
        while (iter.hasNext()) {
            String isoCode = (String)iter.next();
            _userDefinedLocales.addElement(isoCode);
        }
        _userDefined = new JList(_userDefinedLocales);
        _userDefined.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        _userDefined.setLayoutOrientation(JList.VERTICAL);
        _userDefined.setVisibleRowCount(-1);
        JScrollPane userScroller = new JScrollPane(_userDefined);
        userScroller.setPreferredSize(new Dimension(250, 280));

        JPanel buttonPanel = verticalPanel();
        // add button will add language to list of languages to translate
        _addButton = _ide.makeButton("AddISOCode");
        // Ignores the click if nothing is selected or the code is already listed. Otherwise it
        // copies the model into an array one slot longer, puts the new code last, sorts, and
        // refills the model. Example: [de, fr] plus es gives [de, es, fr], and index 1 is selected
        // and scrolled into view.
        _addButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // get the ISO code
                Object o = _allCodes.getSelectedValue();
                if (o == null) return;
                if (_userDefinedLocales.contains(o)) return;
                String isoCode = o.toString();

                // add the code and keep the window component list sorted
                String[] items = new String[_userDefinedLocales.getSize()+1];
                _userDefinedLocales.copyInto(items);
                items[items.length - 1] = isoCode;
                java.util.Arrays.sort(items);
                _userDefinedLocales.removeAllElements();
                for (int i=0; i<items.length; i++) {
                    _userDefinedLocales.addElement(items[i]);
                }

                // set selected to the added
                int index = _userDefinedLocales.indexOf(isoCode);
                _userDefined.setSelectedIndex(index);
                _userDefined.ensureIndexIsVisible(index);
            }
        });

        // remove button
        _removeButton = _ide.makeButton("RemoveISOCode");
        _removeButton.addActionListener( new ActionListener() {
            // Removes the selected code and then selects the entry just before it. Example:
            // removing index 3 selects index 2. Removing index 0 or 1 gives -1 or 0, neither above
            // 0, so the first remaining entry is selected, and nothing is selected once the list
            // is empty.
            public void actionPerformed(ActionEvent e) {
                Object o = _userDefined.getSelectedValue();
                if (o == null) return;
                String isoCode = o.toString();

                // remember position of what to delete and move to it
                int index = _userDefined.getSelectedIndex();
                index--;
                _userDefinedLocales.removeElement(isoCode);
                if (index > 0)
                    _userDefined.setSelectedIndex(index);
                else if (_userDefinedLocales.size() > 0)
                    _userDefined.setSelectedIndex(0); // set to first item by default
            }
        });

        buttonPanel.add(_addButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(25, 30)));
        buttonPanel.add(_removeButton);

        JPanel selectLocales = new JPanel();
        selectLocales.setLayout(new BoxLayout(selectLocales, BoxLayout.X_AXIS));
        selectLocales.add(allPanel);
        selectLocales.add(buttonPanel);
        selectLocales.add(userScroller);

        JLabel selectLocalesLabel = _ide.makeLabel("ResourcesChooseLocalesToTranslate");

        localePanel.add(_localeDisplay);
        localePanel.add(_origLocaleComboBox);

        // Color Panel
        Color background = _ide.getColorBackground();
        Color plain = _ide.getColorPlain();
        _buttonColorPlain         = new JButton(_ide.getResource("OptionsButtonPlain"));
        _buttonColorPlain.setBackground(background);
        _buttonColorPlain.setForeground(plain);
        // Opens a color chooser seeded with the button's text color, and a cancelled chooser
        // (null) changes nothing. Editor colors are shown as text over a shared background.
        // Picking background repaints the background of all nine editor buttons. Picking plain
        // sets the text color of the plain and background buttons and of the four resource
        // buttons. Any other button simply takes the chosen color as its text. ok() reads
        // background from the background button's background and every other editor color from its
        // button's foreground.
        class ChangeButtonColor implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                JButton button = (JButton) e.getSource();
                Color c = JColorChooser.showDialog(_ide.getFrame(), _ide.getResource("OptionsPickColor"), button.getForeground());
                if (c == null) return;
                if (button == _buttonColorBackground) {
                    _buttonColorPlain.setBackground(c);
                    _buttonColorBackground.setBackground(c);
                     _buttonColorKeyword.setBackground(c);
                    _buttonColorJavadoc.setBackground(c);
                        _buttonColorXml.setBackground(c);
                     _buttonColorNumber.setBackground(c);
                    _buttonColorLiteral.setBackground(c);
                _buttonColorBraceMatch.setBackground(c);
                    _buttonColorComment.setBackground(c);
                } else if (button == _buttonColorPlain) {
                    _buttonColorPlain.setForeground(c);
                    _buttonColorBackground.setForeground(c);
                    _buttonColorResourceEmpty.setForeground(c);
                    _buttonColorResourceSelectionLine.setForeground(c);
                    _buttonColorResourceShouldExist.setForeground(c);
                    _buttonColorResourceNeedsTranslating.setForeground(c);
                } else {
                    button.setForeground(c);
                }
            }
        }
        _buttonColorPlain.addActionListener(new ChangeButtonColor());
        _buttonColorBackground    = new JButton(_ide.getResource("OptionsButtonBackground"));
        _buttonColorBackground.setBackground(background);
        _buttonColorBackground.setForeground(plain);
        _buttonColorBackground.addActionListener(new ChangeButtonColor());
        _buttonColorKeyword = new JButton(_ide.getResource("OptionsButtonKeyword"));
        _buttonColorKeyword.setBackground(background);
        _buttonColorKeyword.setForeground(_ide.getColorKeyword());
        _buttonColorKeyword.addActionListener(new ChangeButtonColor());
        _buttonColorJavadoc = new JButton(_ide.getResource("OptionsButtonJavadoc"));
        _buttonColorJavadoc.setBackground(background);
        _buttonColorJavadoc.setForeground(_ide.getColorJavadoc());
        _buttonColorJavadoc.addActionListener(new ChangeButtonColor());
        _buttonColorXml = new JButton(_ide.getResource("OptionsButtonXml"));
        _buttonColorXml.setBackground(background);
        _buttonColorXml.setForeground(_ide.getColorXml());
        _buttonColorXml.addActionListener(new ChangeButtonColor());
        _buttonColorNumber = new JButton(_ide.getResource("OptionsButtonNumber"));
        _buttonColorNumber.setBackground(background);
        _buttonColorNumber.setForeground(_ide.getColorNumber());
        _buttonColorNumber.addActionListener(new ChangeButtonColor());
        _buttonColorLiteral = new JButton(_ide.getResource("OptionsButtonLiteral"));
        _buttonColorLiteral.setBackground(background);
        _buttonColorLiteral.setForeground(_ide.getColorLiteral());
        _buttonColorLiteral.addActionListener(new ChangeButtonColor());
        _buttonColorBraceMatch = new JButton(_ide.getResource("OptionsButtonBraceMatch"));
        _buttonColorBraceMatch.setBackground(background);
        _buttonColorBraceMatch.setForeground(_ide.getColorBraceMatch());
        _buttonColorBraceMatch.addActionListener(new ChangeButtonColor());
        _buttonColorComment = new JButton(_ide.getResource("OptionsButtonComment"));
        _buttonColorComment.setBackground(background);
        _buttonColorComment.setForeground(_ide.getColorComment());
        _buttonColorComment.addActionListener(new ChangeButtonColor());
        _buttonColorResourceEmpty = new JButton(_ide.getResource("OptionsButtonResourceEmpty"));
        _buttonColorResourceEmpty.setBackground(_ide.getColorResourceEmpty());
        // Resource editor colors are held as the buttons' own backgrounds, which ok() reads. The
        // chosen color is therefore written only to the background of the clicked button.
        class ChangeResourceButtonColor implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                JButton button = (JButton) e.getSource();
                Color c = JColorChooser.showDialog(_ide.getFrame(), _ide.getResource("OptionsPickColor"), button.getForeground());
                if (c == null)  return;
                button.setBackground(c);
            }
        }
        _buttonColorResourceEmpty.addActionListener(new ChangeResourceButtonColor());
        _buttonColorResourceSelectionLine = new JButton(_ide.getResource("OptionsButtonResourceSelectionLine"));
        _buttonColorResourceSelectionLine.setBackground(_ide.getColorResourceSelectionLine());
        _buttonColorResourceSelectionLine.addActionListener(new ChangeResourceButtonColor());
        _buttonColorResourceShouldExist = new JButton(_ide.getResource("OptionsButtonResourceShouldExist"));
        _buttonColorResourceShouldExist.setBackground(_ide.getColorResourceShouldExist());
        _buttonColorResourceShouldExist.addActionListener(new ChangeResourceButtonColor());
        _buttonColorResourceNeedsTranslating = new JButton(_ide.getResource("OptionsButtonResourceNeedsTranslating"));
        _buttonColorResourceNeedsTranslating.setBackground(_ide.getColorResourceNeedsTranslating());
        _buttonColorResourceNeedsTranslating.addActionListener(new ChangeResourceButtonColor());

        _dockingWindowsUseFrame = new JCheckBox(_ide.getResource("OptionsDockingWindowsUseFrame"),
                                                _properties.getBoolProperty("DockingWindowsUseFrame"));

        // Docking Panel
        JLabel dockingLabel = new JLabel(_ide.getResource("OptionsDockingLabel"));
        // Windows on the manager's hide list get no box. Each box is labelled with the resource
        // "Title" plus the window name, shows its current docking state, and is named with the
        // internal window name.
        Vector vDockingChecks = new Vector();
        int numWindows = _windowNames.size();
        for (int i=0; i<numWindows; i++) {
            String name = _windowNames.elementAt(i).toString();
            if (!_ide.getWindowManager().getHideWindowNames().contains(name)) {
                JCheckBox c = new JCheckBox(_ide.getResource("Title" + name),
                    _ide.getWindowManager().isDocking(name));
                c.setName(name);
                vDockingChecks.addElement(c);
            }
        }

        int numberChecks = vDockingChecks.size();
        _dockingChecks = new JComponent[numberChecks];
        for (int i=0; i<numberChecks; i++) {
            _dockingChecks[i] = (JComponent)vDockingChecks.elementAt(i);
        }
        // Sorts the boxes by their displayed label so the list reads alphabetically whatever the
        // window name order. Every entry is a JCheckBox, so the casts in compare hold.
        Arrays.sort(_dockingChecks, 0, numberChecks, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ( ((JCheckBox)o1).getText().compareTo(((JCheckBox)o2).getText()) );
            }

            public boolean equals(Object obj) {
                return false;
            }
        });

        Box dockingPane = new Box(BoxLayout.Y_AXIS);
        for (int i=0; i<numberChecks; i++) {
            dockingPane.add(_dockingChecks[i]);
        }
        JScrollPane dockingScrollPane = new JScrollPane(new ScrollSavvyPanel(dockingPane));


        JLabel fontDefaultLabel = new JLabel(_ide.getResource("OptionsFontDefaultLabel"));

        // Shared listener for every font control. It first stores the chosen window title for the
        // next opening. Changing the window loads that window's pending font into the controls.
        // The default button, after a yes, resets every window to its default font, and a no
        // returns before anything else. On all other paths the listener ends by rebuilding the
        // example font from the controls, which also records that font in _windowsToFonts for the
        // selected window.
        ActionListener fontChange = new ActionListener() {
            public void actionPerformed(ActionEvent ae)  {
                Font font = null;
                String choice = _windowTitleComboBox.getSelectedItem().toString();
                _properties.putStringProperty("FontWindowLastSelected", choice);
                String windowName = (String) _windowTitlesToNames.get(choice);

                if(ae.getSource() == _windowTitleComboBox) {
                    font = getFontForWindow(windowName);
                    updateFontUi(font);
                }  else if(ae.getSource() == _fontDefaultButton) {
                    if (!_ide.askYesNo("EnsureFontSetDefault")) return;
                    useSytemDefaultFont();
                }
                updateFontExampleField();
            }  };

        // Skips windows whose title resource is null or empty. If two windows share a title, the
        // later put wins and only that window's font can be edited.
        _windowTitlesToNames = new  Hashtable();
        for(int i = 0; i < _windowNames.size();i++) {
            String wName = (String) _windowNames.elementAt(i);
            String title = _ide.getResource("Title" + wName);
            if (title!=null && title.length()!=0)
                _windowTitlesToNames.put(title, wName);
        }

        // explicitly add the resource editor and source windows
        _windowTitlesToNames.put(_ide.getResource("TitleResourceEditorSimple"), "ResourceEditor");
        _windowTitlesToNames.put(_ide.getResource("TitleSource"), "Source");

        // fill in the hashmap with the current fonts of the components
        initWindowsToFonts();

        // Family names from the local graphics environment. indexOfSystemFont matches window fonts
        // against these entries, ignoring case.
        GraphicsEnvironment g = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String allNames[]     = g.getAvailableFontFamilyNames();
        Vector fontList       = new Vector(allNames.length);
        for(int i=0; i< allNames.length;i++) fontList.add(allNames[i]);

        _systemFontsComboBox = new JComboBox(fontList);
        _systemFontsComboBox.addActionListener(fontChange);

        Vector v = new Vector(_windowTitlesToNames.keySet());
        // Sorts the titles alphabetically for the window combo. The two explicit entries ensure
        // the list is never empty, so selecting index 0 further down is valid.
        Collections.sort(v);

        _windowTitleComboBox = new JComboBox(v);
        _windowTitleComboBox.addActionListener(fontChange);

        _checkFontBold   = _ide.makeCheckBox("OptionFontBold");
        _checkFontBold.addActionListener(fontChange);
        _checkFontItalic = _ide.makeCheckBox("OptionFontItalic");
        _checkFontItalic.addActionListener(fontChange);
        // Sizes are held as strings from 8 to 24. updateFontExampleField parses whichever string
        // is selected back into an int.
        _comboFontSize = new JComboBox(new String[] {"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"});
        _comboFontSize.addActionListener(fontChange);
        _fontDefaultButton = _ide.makeButton("FontDefault");
        _fontDefaultButton.addActionListener(fontChange);
        JPanel fl = new JPanel();
        fl.setLayout(new FlowLayout(FlowLayout.LEFT));
        fl.add(_comboFontSize);
        fl.add(new JLabel(_ide.getResource("OptionFontSize")));
        JPanel fontOptionPanel = new JPanel();
        fontOptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        fontOptionPanel.add(_checkFontBold);
        fontOptionPanel.add(_checkFontItalic);
        fontOptionPanel.add(fl);
        fontOptionPanel.add(_fontDefaultButton);

        _fontText = new JTextPane();
        _fontText.setText(_ide.getResource("FontTestLines"));
        _fontText.setEditable(false);
        JScrollPane exampleFontPane = new JScrollPane(_fontText);
        exampleFontPane.setMinimumSize (new Dimension (20,100));
        exampleFontPane.setMaximumSize (new Dimension (500,200));
        exampleFontPane.setPreferredSize (new Dimension (450,100));

        // Restores the window chosen last time, or falls back to the first title. Selecting a
        // combo entry fires fontChange, which loads that window's font into the controls.
        String windowSelected = _properties.getStringProperty("FontWindowLastSelected");
        if (windowSelected == null) {
            _windowTitleComboBox.setSelectedIndex(0);
        } else {
            _windowTitleComboBox.setSelectedItem(windowSelected);
        }
        // Synchronises the controls with the selected window's font directly, in addition to the
        // listener pass.
        updateFontUi();

        // Create all the toolbar entries Panel
        Box toolbarPane = new Box(BoxLayout.Y_AXIS);
        JLabel toolbarLabel = new JLabel(_ide.getResource("OptionsToolbar"));

        Vector buttons = _ide.getMenu().getToolbarButtons();
        // One slot per toolbar button plus a final slot for the simulator drop-down. Each row
        // shows the button's icon beside a box labelled with its tooltip text, ticked if the
        // button is visible.
        _toolbarChecks = new JComponent[buttons.size()+1];
        for (int i=0; i<buttons.size(); i++) {
            JButton button = (JButton)buttons.elementAt(i);
            String name = button.getToolTipText();
            JCheckBox check = new JCheckBox(name, button.isVisible());
            JLabel label = new JLabel(button.getIcon());
            _toolbarChecks[i] = check;
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout(FlowLayout.LEFT));
            p.add(label);
            p.add(check);
            toolbarPane.add(p);
        }
        // The simulator drop-down takes the last slot, with an empty icon so its row lines up with
        // the button rows.
        boolean visible = _ide.getMenu().getSimulatorJComboBox().isVisible();
        JCheckBox check = new JCheckBox(_ide.getResource("SimulatorDropDownName"), visible);
        JPanel p = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.LEFT));
        p.add(new JLabel(_ide.getNoIcon()));
        p.add(check);
        toolbarPane.add(p);
        _toolbarChecks[_toolbarChecks.length-1] = check;
        JScrollPane toolbarScrollPane = new JScrollPane(new ScrollSavvyPanel(toolbarPane));


        // Resource keys for the panel titles. Entry i goes with contents[i] and addFiller[i], so
        // all three arrays must keep the same length and order.
        String[] titles = new String[] {
            "OptionsSimulatorBorder",
            "OptionsDebugBorder",
            "OptionsSourceControlBorder",
            "OptionsWorkspaceBorder",
            "OptionsEditorBorder",
            "OptionsColorsBorder",
            "OptionsFontsBorder",
            "OptionsNotificationsBorder",
            "OptionsDockingBorder",
            "OptionsToolbarBorder",
            "OptionsShortCutBorder",
            "OptionsSigningBorder",
            "OptionsRIMBorder"
        };

        JPanel b1 = verticalPanel();
        JPanel b2 = verticalPanel();
        JPanel colorButtonPanel = horizontalPanel();
        b1.add(_buttonColorPlain);
        b1.add(_buttonColorBackground);
        b1.add(_buttonColorKeyword);
        b1.add(_buttonColorNumber);
        b1.add(_buttonColorLiteral);
        b2.add(_buttonColorComment);
        b2.add(_buttonColorJavadoc);
        b2.add(_buttonColorXml);
        b2.add(_buttonColorBraceMatch);
        colorButtonPanel.add(b1);
        colorButtonPanel.add(b2);

        JPanel editButtonPanel = horizontalPanel();
        editButtonPanel.add(_editMacroButton);
        editButtonPanel.add(_javadocButton);
        editButtonPanel.add(_editNewJavaFileTemplateButton);

        JTabbedPane debugTabs = new JTabbedPane(JTabbedPane.TOP);

        debugTabs.add(_ide.getResource("DebugSourceOptionsTab"),
            buildPanel( new JComponent[] { _debugEnableEdit, _debugCloseDebugOpenedSource, _debugCloseActiveDebugOpenedSource }, true) );
        debugTabs.add(_ide.getResource("DebugDisplayOptionsTab"),
            buildPanel( new JComponent[] { _debugDefaultHex, _debugExpandArrays, _debugShowSuper, _debugDisplayArrayAsString, _debugShowWholeStrings, _debugPrintStrings }, true) );
        debugTabs.add(_ide.getResource("DebugWarningsOptionsTab"),
            buildPanel( new JComponent[] { _debugDontPromptForMissingSource,_debugDontPromptForMissingDebugInfo, _debugIgnoreDuplicateClass, _debugIgnoreBadDebugInfo }, true) );
        debugTabs.add(_ide.getResource("DebugOtherOptionsTab"),
            buildPanel( new JComponent[] { communicationLabel, _communicationCombo, OptionsPanel.separator(),
                                           deviceDebugFileLocation, _deviceDebugDir, browseDirButton }, true) );

        _workspaceTabs = new JTabbedPane(JTabbedPane.TOP);
        _workspaceTabs.add(_ide.getResource("WorkspaceLoadOptionsTab"),
            buildPanel( new JComponent[] { _autoLoadCheck, _loadOnlyRecentFilesCheck,
                                           _promptOnTooManyFilesCheck }, true) );
        _workspaceTabs.add(_ide.getResource("WorkspaceDisplayOptionsTab"),
            buildPanel( new JComponent[] { _workspaceBareProjectsCheck, _workspaceFlatProjectsCheck }, true) );
        _workspaceTabs.add(_ide.getResource("WorkspaceAutosaveOptionsTab"),
            buildPanel( new JComponent[] { _autoSaveCheck, autoSaveLabel, _autoSaveInterval }, true) );
        _workspaceTabs.add(_ide.getResource("WorkspaceBrowserOptionsTab"),
            buildPanel( new JComponent[] {
                _disableBrowser,
                OptionsPanel.separator(),
                loadDebugInfoOnStartupDescription,
                _loadDebugInfoOnStartup,
                _modalClassLoad }, true) );

        _rcsTabs = new JTabbedPane(JTabbedPane.TOP);
        _rcsTabs.add(_ide.getResource("RCSCheckoutOptionsTab"),
            buildPanel( new JComponent[] { rcsCheckOutCommandLabel, _rcsCheckOutCommand,
              _rcsQuietCheckout,
              _rcsMakeWritableIfCheckoutFails,
              _labelRunCmdIfCheckoutFails,
              _rcsIfCheckoutFailsCommand }, true) );
        _rcsTabs.add(_ide.getResource("RCSAddFileOptionsTab"),
            buildPanel( new JComponent[] { rcsAddFileCommandLabel,       _rcsAddFileCommand }, true) );
        _rcsTabs.add(_ide.getResource("RCSRevertOptionsTab"),
            buildPanel( new JComponent[] { rcsRevertCommandLabel,        _rcsRevertCommand }, true) );

        _editTabs = new JTabbedPane(JTabbedPane.TOP);
        _editTabs.add(_ide.getResource("EditGeneralOptionsTab"),
            buildPanel( new JComponent[] { _askSearchWrap, _escapeClosesOutput }, true) );
        _editTabs.add(_ide.getResource("EditAutoCompleteOptionsTab"),
            buildPanel( new JComponent[] { _autoComplete, _autoCompleteUseSuper, _autoCompleteUseClass, _autoCompleteObject }, true) );
        _editTabs.add(_ide.getResource("EditTabsOptionsTab"),
            buildPanel( new JComponent[] { tabSizeLabel, _tabSize, indentSizeLabel, _indentSize }, true) );
        _editTabs.add(_ide.getResource("EditResourceTab"),
            buildPanel( new JComponent[] { resourceLabel, localePanel, selectLocalesLabel, selectLocales }, true) );

        _colorTabs = new JTabbedPane(JTabbedPane.TOP);
        _colorTabs.add(_ide.getResource("ColorEditorOptionsTab"),
            buildPanel( new JComponent[] { colorButtonPanel }, true) );
        _colorTabs.add(_ide.getResource("ColorResourceEditorOptionsTab"),
            buildPanel( new JComponent[] { _buttonColorResourceEmpty, _buttonColorResourceShouldExist, _buttonColorResourceNeedsTranslating, _buttonColorResourceSelectionLine }, true) );

        // signing properties
        _signingProxyHost = new JTextField(_properties.getStringProperty("SigningProxyHost"));
        _signingProxyPort = new JTextField(_properties.getStringProperty("SigningProxyPort"));

        // signing keys

        Vector keys = _ide.getKeys();
        _signingChecks = new JCheckBox[keys.size()];
        for (int i=0;i<keys.size();i++) {
            DebugKey key = (DebugKey)keys.elementAt(i);
            _signingChecks[i] = new JCheckBox(key.getName(), _ide.getAllowKey(key.getId()));
        }

        JPanel signingPanel = OptionsPanel.verticalPanel();

        signingPanel.add(new JLabel(_ide.getResource("OptionsSigningHost")));
        signingPanel.add(OptionsPanel.bigVerticalStrut());
        signingPanel.add(_signingProxyHost);
        signingPanel.add(OptionsPanel.bigVerticalStrut());
        signingPanel.add(new JLabel(_ide.getResource("OptionsSigningPort")));
        signingPanel.add(OptionsPanel.bigVerticalStrut());
        signingPanel.add(_signingProxyPort);
        signingPanel.add(OptionsPanel.bigVerticalStrut());
        signingPanel.add(new JLabel(_ide.getResource("OptionsSigningKeys")));
        if ( !_ide.getProperties().getBoolProperty("DisableBrowser")) {
            for (int i=0;i<_signingChecks.length;i++) {
                signingPanel.add(OptionsPanel.bigVerticalStrut());
                signingPanel.add(_signingChecks[i]);
            }
        }
        else  {
            signingPanel.add(OptionsPanel.bigVerticalStrut());
            signingPanel.add(new JLabel(_ide.getResource("InfoBrowserDisabled")));
        }
        JScrollPane signingScrollPanel = new JScrollPane(new ScrollSavvyPanel(signingPanel));

        JComponent[][] contents = new JComponent[][] {
            _simulatorOptions.buildComponents(),
            { debugTabs },

            { _rcsEnable, _rcsBackground,  _rcsTabs },

            { _workspaceTabs },

            { editButtonPanel, _editTabs },

            { _colorTabs },

            { fontDefaultLabel, _windowTitleComboBox, _systemFontsComboBox, fontOptionPanel, exampleFontPane },
            { _beepWhenBuildDone, _infoInDialog },
            { dockingLabel, _dockingWindowsUseFrame, dockingScrollPane },
            { toolbarLabel, toolbarScrollPane },
            _shortCutOptions.buildComponents(),
            { signingScrollPanel },
            { _ignoreInterProjectDependencies, _ignoreImportedJars }
        };

        // One filler flag per panel, in the same order as titles and contents, passed straight to
        // create.
        boolean[] addFiller = {
            false,
            true,
            true,
            true,
            true,
            true,
            true,
            true,
            false,
            false,
            true,
            false,
            true
        };

        // The count passed to create drops from 13 to 12 unless inRIMMode() is true. The entry
        // affected is the one in the last position of each array.
        int panels = titles.length;
        if (!_ide.inRIMMode()) {
            panels--;
        }

        // Restores the sub-tab selections that cancel() saved the last time the dialog closed.
        _workspaceTabs.setSelectedIndex(ide.getProperties().getIntProperty("OptionsWorkspaceActiveTab"));
        _rcsTabs.setSelectedIndex(ide.getProperties().getIntProperty("OptionsRCSActiveTab"));
        _editTabs.setSelectedIndex(ide.getProperties().getIntProperty("OptionsEditActiveTab"));
        _colorTabs.setSelectedIndex(ide.getProperties().getIntProperty("OptionsColorActiveTab"));

        create(_ide,
               "IDEOptionsDialog",
               _ide.getResource("TitleOptions"),
               "Options",
               titles,
               contents,
               addFiller,
               panels);
    }

    /**
     * Returns the pending font for the window if one is staged, otherwise the IDE's current font
     * for it. ok() uses this same lookup to decide what to store.
     */
    Font getFontForWindow(String windowName) {
        Font font = (Font) _windowsToFonts.get(windowName);
        if (font == null) {
            font = _ide.getFont(windowName);
        }
        return font;
    }

    /**
     * If the font's family is not among the system families, it returns without touching any
     * control. The size combo is set last: that selection fires the font listener, so its final
     * refresh of the example sees the new family, style and size together. The font must be
     * non-null.
     */
    void updateFontUi(Font font) {
        int index = indexOfSystemFont(font);
        if (index == -1) {
            return;
        }
        _systemFontsComboBox.setSelectedIndex(index);
        _checkFontItalic.setSelected(font.isItalic());
        _checkFontBold.setSelected(font.isBold());
        _comboFontSize.setSelectedItem(String.valueOf(font.getSize()));
    }

    /**
     * Resolves the selected title to its internal window name and loads that window's pending or
     * current font into the controls.
     */
    void updateFontUi() {
        String choice = _windowTitleComboBox.getSelectedItem().toString();
        String windowName = (String)_windowTitlesToNames.get(choice);
        Font font = getFontForWindow(windowName);
        updateFontUi(font);
    }

    /**
     * Linear, case-insensitive search of the family combo that returns the first match. Example: a
     * family "serif" matches a list entry "Serif". No match gives -1.
     */
    private int indexOfSystemFont(Font font) {
        String familyName = font.getFamily();
        int count = _systemFontsComboBox.getItemCount();
        for (int i=0;i<count;i++) {
            String fromList = (String)_systemFontsComboBox.getItemAt(i);
            if (fromList.equalsIgnoreCase(familyName)) {
                    return i;
            }
        }
        return -1;
    }

    /**
     * Discards the pending fonts of all windows, not just the selected one, replaces them with the
     * IDE defaults, and reloads the controls for the selected window.
     */
    void useSytemDefaultFont() {
        _windowsToFonts.clear();
        setWindowsToDefaultFonts();
        updateFontUi();
    }

    /**
     * Builds a fresh map of default fonts. Source and ResourceEditor are added first, and a listed
     * window of the same name would overwrite its entry.
     */
    private void setWindowsToDefaultFonts() {
        _windowsToFonts = new HashMap();
        // first initialize the ones set aside in the IDE class
        _windowsToFonts.put("Source", _ide.getDefaultFont("Source"));
        _windowsToFonts.put("ResourceEditor", _ide.getDefaultFont("ResourceEditor"));

        // now do the rest
        int numWindows = _windowNames.size();
        for (int i=0; i<numWindows; i++) {
            String name = _windowNames.elementAt(i).toString();
            _windowsToFonts.put(name, _ide.getDefaultFont(name));
        }
    }

    /**
     * Builds a fresh map of current fonts in the same way, so every known window starts with a
     * pending entry.
     */
    private void initWindowsToFonts() {
        _windowsToFonts = new HashMap();
        // first initialize the ones set aside in the IDE class
        _windowsToFonts.put("Source", _ide.getFont("Source"));
        _windowsToFonts.put("ResourceEditor", _ide.getFont("ResourceEditor"));

        // now do the rest
        int numWindows = _windowNames.size();
        for (int i=0; i<numWindows; i++) {
            String name = _windowNames.elementAt(i).toString();
            _windowsToFonts.put(name, _ide.getFont(name));
        }
    }

    /**
     * Builds a font from the current controls, records it under the selected window's internal
     * name, and shows it in the example pane. Example: "Serif", bold, not italic, "12" gives
     * makeFont("Serif", true, false, 12). Any failure along the way, such as an empty selection,
     * is logged and leaves the map unchanged.
     */
    void updateFontExampleField() {
        try {
            String windowName = _windowTitleComboBox.getSelectedItem().toString();
            String fontName = _systemFontsComboBox.getSelectedItem().toString();
            boolean isItalic = _checkFontItalic.isSelected();
            boolean isBold = _checkFontBold.isSelected();
            int size = Integer.parseInt((String)_comboFontSize.getSelectedItem());

            Font font = _ide.makeFont(fontName, isBold, isItalic, size);
            _windowsToFonts.put(_windowTitlesToNames.get(windowName), font);

            // Guards the case where the listener runs before the example pane has been built.
            if (_fontText != null) {
                _fontText.setFont(font);
            }
        } catch (Throwable t) {
            Util.logError(t);
        }
    }

    /**
     * Writes every control back into properties or IDE setters and pushes the visible changes to
     * open windows, then ends through cancel().
     */
    void ok() {
        _simulatorOptions.ok();
        _shortCutOptions.ok();

        // Mirrors the disabled combo: while debugging, the stored type is left unchanged.
        // Otherwise the type is saved and the debugger is reset so the new connection takes
        // effect.
        if (!_ide.inDebugger()) {
            int index = _communicationCombo.getSelectedIndex();
            if (index == -1) {
                index = 0;
            }
            _properties.putStringProperty("CommunicationType", (String)_commOptions.elementAt(index));
            // reset the debugger to make the selected communication effective
            _ide.getDebugger().reset();
        }
        _properties.putBoolProperty("DebugPrintStrings", _debugPrintStrings.isSelected());
        _properties.putBoolProperty("DebugDefaultHex", _debugDefaultHex.isSelected());
        _properties.putBoolProperty("DebugExpandArrays", _debugExpandArrays.isSelected());
        _properties.putBoolProperty("DebugShowSuper", _debugShowSuper.isSelected());
        _properties.putBoolProperty("DebugShowWholeStrings", _debugShowWholeStrings.isSelected());
        _properties.putBoolProperty("DebugDontDisplayArrayAsString", !_debugDisplayArrayAsString.isSelected());
        _properties.putBoolProperty("DebugEnableEdit", _debugEnableEdit.isSelected());
        _properties.putBoolProperty("DebugDontPromptForMissingSource",
            _debugDontPromptForMissingSource.isSelected());
        _properties.putBoolProperty("DebugCloseDebugOpenedSource",
            _debugCloseDebugOpenedSource.isSelected());
        _properties.putBoolProperty("DebugCloseActiveDebugOpenedSource",
            _debugCloseActiveDebugOpenedSource.isSelected());
        _properties.putBoolProperty("DebugDontPromptForMissingDebugInfo",
            _debugDontPromptForMissingDebugInfo.isSelected());
        _properties.putBoolProperty("DebugIgnoreDuplicateClass",
            _debugIgnoreDuplicateClass.isSelected());
        _properties.putBoolProperty("DebugIgnoreBadDebugInfo",
            _debugIgnoreBadDebugInfo.isSelected());
        _properties.putStringProperty("DeviceDirectory", _deviceDebugDir.getText());

        _properties.putStringProperty("RCSCheckOutCommand", _rcsCheckOutCommand.getText());
        // While background checkout is selected, its forced values are not written. The stored
        // make-writable flag and if-fails command therefore keep the values they had before
        // background was chosen.
        if (!_rcsBackground.isSelected()) {
            _properties.putBoolProperty("RCSMakeWritableIfCheckoutFails",
                _rcsMakeWritableIfCheckoutFails.isSelected());
            _properties.putStringProperty("RCSIfCheckoutFailsCommand",
                _rcsIfCheckoutFailsCommand.getText());
        }
        _properties.putBoolProperty("RCSQuietCheckout", _rcsQuietCheckout.isSelected());
        _properties.putBoolProperty("RCSBackground", _rcsBackground.isSelected());
        _properties.putStringProperty("RCSRevertCommand", _rcsRevertCommand.getText());
        _properties.putStringProperty("RCSAddFileCommand", _rcsAddFileCommand.getText());
        _properties.putBoolProperty("RCSEnable", _rcsEnable.isSelected());

        _properties.putBoolProperty("AutoLoadDisabled", !_autoLoadCheck.isSelected());

        _properties.putBoolProperty("WorkspaceDisplayFlatProjects", _workspaceFlatProjectsCheck.isSelected());
        _properties.putBoolProperty("WorkspaceDisplayBareProjects", _workspaceBareProjectsCheck.isSelected());
        _properties.putBoolProperty("LoadOnlyRecentFiles", _loadOnlyRecentFilesCheck.isSelected());
        _properties.putIntProperty("AnswerTooManyFiles",
            _promptOnTooManyFilesCheck.isSelected() ? 0 : -1);
        _properties.putBoolProperty("AutoSaveDisabled", !_autoSaveCheck.isSelected());
        _properties.putIntProperty("AutoSaveInterval", _autoSaveInterval.getValue());
        _properties.putBoolProperty("AskSearchWrap", _askSearchWrap.isSelected());
        _ide.setAutoCompleteEnabled(_autoComplete.isSelected());
        _ide.setAutoCompleteUseSuper(_autoCompleteUseSuper.isSelected());
        _ide.setAutoCompleteUseClass(_autoCompleteUseClass.isSelected());
        _properties.putBoolProperty("AutoCompleteObject", _autoCompleteObject.isSelected());
        _properties.putBoolProperty("LoadDebugInfoOnStartup", _loadDebugInfoOnStartup.isSelected());
        _properties.putBoolProperty("ModalClassLoad", _modalClassLoad.isSelected());
        _properties.putBoolProperty("DisableBrowser", _disableBrowser.isSelected());
        _properties.putBoolProperty("EscapeClosesOutput", _escapeClosesOutput.isSelected());

        _properties.putBoolProperty("DockingWindowsUseFrame", _dockingWindowsUseFrame.isSelected());

        // Both sizes are passed as raw text and the IDE setters do the parsing. The tab size is
        // read back afterwards so it can be compared with the value the dialog opened with.
        _ide.setIndentSize(_indentSize.getText());
        _ide.setTabSize(_tabSize.getText());
        // Only a real change in tab size re-tabs the open source windows.
        if (_ide.getTabSize() != _originalTabSize) {
            Enumeration e = _ide.getWindowManager().getSourceWindows();
            while (e.hasMoreElements()) {
                SourceContents contents = (SourceContents)e.nextElement();
                contents.setTabSize();
            }
        }

        // Resource Editor
        _ide.setDefaultOriginalLocale(_origLocaleComboBox.getSelectedItem().toString());
        // Copies the locale model in its displayed, sorted order into a new vector for the IDE.
        int lsize = _userDefinedLocales.size();
        Vector isoList = new Vector();
        for (int i=0; i<lsize; i++) {
            isoList.add((String)_userDefinedLocales.elementAt(i));
        }
        _ide.setDefaultLocalesToTranslate(isoList);

        Color background = _buttonColorBackground.getBackground();
        // The plain text color also serves as the caret color handed to each source window.
        Color caret = _buttonColorPlain.getForeground();
        // Each setter's boolean result is checked on its own, so every setter runs even after one
        // reports true. The windows are then repainted once if any setter did.
        boolean colorChanged = false;
        if (_ide.setColorPlain(_buttonColorPlain.getForeground()))
            colorChanged = true;
        if (_ide.setColorBackground(background))
            colorChanged = true;
        if (_ide.setColorKeyword(_buttonColorKeyword.getForeground()))
            colorChanged = true;
        if (_ide.setColorJavadoc(_buttonColorJavadoc.getForeground()))
            colorChanged = true;
        if (_ide.setColorXml(_buttonColorXml.getForeground()))
            colorChanged = true;
        if (_ide.setColorNumber(_buttonColorNumber.getForeground()))
            colorChanged = true;
        if (_ide.setColorLiteral(_buttonColorLiteral.getForeground()))
            colorChanged = true;
        if (_ide.setColorBraceMatch(_buttonColorBraceMatch.getForeground()))
            colorChanged = true;
        if (_ide.setColorComment(_buttonColorComment.getForeground()))
            colorChanged = true;
        if (_ide.setColorResourceEmpty(_buttonColorResourceEmpty.getBackground()))
            colorChanged = true;
        if (_ide.setColorResourceSelectionLine(_buttonColorResourceSelectionLine.getBackground()))
            colorChanged = true;
        if (_ide.setColorResourceShouldExist(_buttonColorResourceShouldExist.getBackground()))
            colorChanged = true;
        if (_ide.setColorResourceNeedsTranslating(_buttonColorResourceNeedsTranslating.getBackground()))
            colorChanged = true;
        if (colorChanged) {
            // modify all the windowContents background, if any
            Enumeration e = _ide.getWindowManager().getSourceWindows();
            while (e.hasMoreElements()) {
                SourceContents contents = (SourceContents)e.nextElement();
                // An IDEError from one window is ignored so that the remaining windows are still
                // recoloured and redrawn.
                try {
                    contents.setEditorColors(background, caret);
                    contents.redraw();
                } catch (IDEError idee) {
                    // ignore
                }
            }
            e = _ide.getWindowManager().getResourceWindows();
            while (e.hasMoreElements()) {
                ResourceEditorContents rec = (ResourceEditorContents)e.nextElement();
                try {
                    rec.redraw();
                } catch (IDEError idee) {
                }
            }
        }

        // store and apply the font chosen for each window
        Iterator iter = _windowsToFonts.keySet().iterator();
        while (iter.hasNext()) {
            String  windowName = (String)iter.next();
            Font newFont = getFontForWindow(windowName);
            // A font equal to the window's default is stored as null rather than as the font
            // value.
            if (newFont.equals(_ide.getDefaultFont(windowName))) {
                _ide.getProperties().putFontProperty(windowName,null);
            }
            else {
                _ide.getProperties().putFontProperty(windowName,newFont);
            }
            // A window without open contents still had its property updated above. Only the live
            // update is skipped for it.
            WindowContents wc = _ide.getWindowManager().findContents(windowName);
            if (wc == null)
                continue;
            wc.setFont(newFont);
            wc.restoreSettings(windowName);
            try
            {
                wc.redraw();
            }
            catch (IDEError ide) {  }
        }

        // Resource editor and source windows can be open several at a time, so their shared staged
        // fonts are applied to each such window separately.
        Font newFont = (Font) _windowsToFonts.get("ResourceEditor");
        Enumeration enu =  _ide.getWindowManager().getResourceWindows();
        while (enu.hasMoreElements()) {
            ResourceEditorContents rec = (ResourceEditorContents)enu.nextElement();
            rec.setFont(newFont);
            try
            {
                rec.redraw();
            }
            catch (IDEError ide) { }
        }

        newFont = (Font) _windowsToFonts.get("Source");
        enu = _ide.getWindowManager().getSourceWindows();
        while (enu.hasMoreElements()) {
            SourceContents sc = (SourceContents)enu.nextElement();
            sc.setFont(newFont);
            try
            {
              sc.redraw();
            }
            catch (IDEError ide) {  }
        }
        _properties.putBoolProperty("BeepWhenBuildDone", _beepWhenBuildDone.isSelected());
        _properties.putBoolProperty("InfoInDialog", _infoInDialog.isSelected());
        _properties.putBoolProperty("IgnoreInterProjectDependencies", _ignoreInterProjectDependencies.isSelected());
        _properties.putBoolProperty("IgnoreImportedJars", _ignoreImportedJars.isSelected());

        for (int i=0; i<_dockingChecks.length; i++) {
            // Only check boxes carry a window name, so the instanceof check limits the update to
            // them.
            if (_dockingChecks[i] instanceof JCheckBox) {
                JCheckBox cb = (JCheckBox)_dockingChecks[i];
                _ide.getWindowManager().setDocking(cb.getName(), cb.isSelected());
            }
        }
        Vector buttons = _ide.getMenu().getToolbarButtons();
        // Pairs buttons with boxes by index. This assumes the toolbar still has the same buttons
        // in the same order as when the dialog was built.
        for (int i=0; i<buttons.size(); i++) {
            ( (JButton)buttons.elementAt(i)).setVisible(
                ((JCheckBox)_toolbarChecks[i]).isSelected());
        }
        // The last slot is the simulator drop-down box. Its choice is saved as a property and
        // applied through updateSimulatorOptions, after which the toolbar separators are adjusted.
        boolean selected = ((JCheckBox)_toolbarChecks[_toolbarChecks.length-1]).isSelected();
        _ide.getProperties().putBoolProperty("ToolDropDownMenuSimulatorChoiceShow", selected);
        _ide.getMenu().updateSimulatorOptions();
        _ide.getMenu().adjustToolBarSeparators();

        _properties.putStringProperty("SigningProxyHost", _signingProxyHost.getText());
        _properties.putStringProperty("SigningProxyPort", _signingProxyPort.getText());
        Vector keys = _ide.getKeys();
        // Pairs each box with the key at the same index in the IDE's key vector. The boxes are
        // saved even when the browser was disabled and they were not shown.
        for (int i=0;i<_signingChecks.length;i++) {
            DebugKey key = (DebugKey)keys.elementAt(i);
            _ide.setAllowKey(key.getId(), _signingChecks[i].isSelected());
        }

        // Finishing through cancel() means that accepting also saves the sub-tab selections and
        // runs the simulator and superclass cancel steps.
        cancel();
    }

    /**
     * Saves the selected index of the workspace, source control, editor and color sub-tabs for the
     * next opening, then defers to the superclass. The debug sub-tabs are not saved.
     */
    void cancel() {
        _simulatorOptions.cancel();
        _ide.getProperties().putIntProperty("OptionsWorkspaceActiveTab", _workspaceTabs.getSelectedIndex());
        _ide.getProperties().putIntProperty("OptionsRCSActiveTab", _rcsTabs.getSelectedIndex());
        _ide.getProperties().putIntProperty("OptionsEditActiveTab", _editTabs.getSelectedIndex());
        _ide.getProperties().putIntProperty("OptionsColorActiveTab", _colorTabs.getSelectedIndex());
        super.cancel();
    }
}
