/*
 * Builds and drives the simulator page of the options dialog: a profile chooser with new and
 * delete buttons, check boxes, directory and command fields, and a tabbed pane of per-option
 * controls. buildComponents must run first, because it creates every widget the other methods
 * read. parseSimulatorCmdLine then tokenizes a command line and either rebuilds all tabs through
 * initializeUi or only refreshes option values through updateUi. _isUpdatingCmdLine guards
 * code-driven writes so CommandFieldVerifier does not re-parse, and _cachedCmdLine with
 * _currentProfile lets an unchanged command and profile skip parsing. ok and cancel write the
 * chosen profile and command back to the IDE properties.
 */
package net.rim.ide;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Class for handling command-line options
 */
class SimulatorOptions {
  /** The owning IDE */
  private IDE _ide;

  /** The container for storing program properties from build to build. */
  private IDEProperties _properties;

  /** Manage option display data and the tabs. */
  private OptionDisplayManager _displayManager;
   
  /**
   * Compared with the incoming text in parseSimulatorCmdLine; a match is only enough to skip
   * parsing when _currentProfile also equals the selected profile.
   */
  private String _cachedCmdLine; // cache to speed up command line parsing.
  private SimulatorLine _simulatorLine;
  private JButton _deleteProfile;
  private JButton _newProfile;
  private JComboBox _profileComboBox;
  /**
   * Maps each profile name shown in the combo box to its SimulatorProfile; refilled in
   * buildComponents, and its keys are saved as SimulatorProfileNames by ok.
   */
  private Hashtable _simulatorNameProfileHash = new Hashtable();
  private JTextField _cmd;
  private JTextField _dir;
  private JCheckBox _launchSimulator;
  private JCheckBox _eraseFileSystem;
  private JCheckBox _eraseNvStore;
  private JCheckBox _min;
  private JCheckBox _launchIPProxy;
  private OptionsDialog _dialog;
  /**
   * When false, the next parse rebuilds every tab through initializeUi; markUiDirty clears it so a
   * profile change gets that profile's own option set.
   */
  private boolean _uiHasBeenInitialized;
  /**
   * Package-visible so CommandFieldVerifier can read it; held true around code-driven writes to
   * _cmd and while tabs are rebuilt, so those changes are not parsed back into the UI.
   */
  boolean _isUpdatingCmdLine;
  private JTabbedPane _simulatorTabs;
  private static final String SESSION_FLAG = "/session";
  /**
   * The profile last shown by updateProfile; stays null until updateProfile runs. The combo
   * listener compares it with the new selection and saves the field values into it before
   * switching.
   */
  private SimulatorProfile _currentProfile;

  
  /** Options which are not shown in the options UI. */
  private static final String[] OptionsNotToDisplay = new String[] {
    "/session=",
    "/config=",
    "/app-param=",
    "/title=",
  };
  
  
  /**
   * Creates no widgets; the getters and setters below dereference fields that only buildComponents
   * assigns.
   */
  SimulatorOptions(IDE ide, OptionsDialog dialog) {
    _ide = ide;
    _dialog = dialog;
    _properties = ide.getProperties();
  }
  
  SimulatorLine getSimulatorLine() {
    return _simulatorLine;
  }

  /**
   * Replaces the parsed line that getSimulatorLine returns and SimulatorLine.update edits.
   */
  void setSimulatorLine(String cmdLine) {
    _simulatorLine = new SimulatorLine(cmdLine);
  }

  JTextField getCommandTextField() {
    return _cmd;
  }
  
  JTextField getDirTextField() {
    return _dir;
  }
  
  JCheckBox getEraseFileSystemCheck() {
    return _eraseFileSystem;
  }
      
  JComboBox getProfileComboBox() {
    return _profileComboBox;
  }
      
  /**
   * Stores the profile names, the active profile and the simulator command, then lets the active
   * profile commit UI values before every profile is saved.
   */
  void ok() {
    // Built from hash keys, so the stored order is arbitrary; getSimulatorList sorts it again when
    // read.
    Vector list = new Vector(_simulatorNameProfileHash.keySet());
    _properties.putStringVectorProperty("SimulatorProfileNames", list);
    
    String currentProfile = (String) _profileComboBox.getSelectedItem();
    _properties.putStringProperty("ActiveSimulatorProfile", currentProfile);
        
    // only when the 'default' profile is not active do we really change
    // certain simulator properties
    boolean isDefault = currentProfile.equals(getDefaultProfileName());
    // For the default profile the field text is ignored and SimulatorCommand is reset to
    // DefaultSimulatorCommand.
    if (isDefault) {
      _properties.putStringProperty("SimulatorCommand", 
        _properties.getStringProperty("DefaultSimulatorCommand"));
    } else {
      // For example, with profile "My Device" and no session argument, "/session=My_Device" is
      // appended to the field text.
      String cmd = addRequiredFlags(_cmd.getText());
      
      // Guard set so rewriting the field with the added flag does not trigger a re-parse through
      // the verifier.
      _isUpdatingCmdLine = true;
      setCommand(cmd);
      _isUpdatingCmdLine = false;
      
      _properties.putStringProperty("SimulatorCommand", cmd);
    }
        
    // Force data save for just the active profile.
    SimulatorProfile profile = getSelectedProfile();
    // Only the active profile gets this object to read UI values from; the loop below then saves
    // all profiles, the active one included.
    profile.ok(this);

    // Iterate over remaining profiles, forcing them to save as well.
    Enumeration enu = _simulatorNameProfileHash.elements();
    while (enu.hasMoreElements()) {
      profile = (SimulatorProfile) enu.nextElement();
      profile.save();
    }
    
    // Update the simulator options menu.
    // It could well be possible that some simulator profile was renamed or deleted,
    // or a new one may have been added.
    _ide.getMenu().updateSimulatorOptions();
  }

  /**
   * Unlike clear and refresh, this records the selected tab even when it is index 0.
   */
  void cancel() {
    _ide.getProperties().putIntProperty("OptionsSimulatorActiveTab", 
      _simulatorTabs.getSelectedIndex());
    
    getSelectedProfile().cancel();
  }

  /**
   * Forces the next parseSimulatorCmdLine to rebuild the tabs instead of only updating values.
   */
  void markUiDirty() {
    _uiHasBeenInitialized = false;
  }
  
  SimulatorProfile getSelectedProfile() {
    String currentSimProfile = (String) _profileComboBox.getSelectedItem();
    return getSimulatorProfile(currentSimProfile);
  }

  /**
   * Returns null when the name is not a key, for example after the name was removed from the map.
   */
  SimulatorProfile getSimulatorProfile(String name) {
    return (SimulatorProfile) _simulatorNameProfileHash.get(name);
  }

  void minimizeSimulator(boolean min) {
    _min.setSelected(min);
  }
  
  boolean minimizeSimulator() {
    return _min.isSelected();
  }
  
  void launchSimulator(boolean t) {
    _launchSimulator.setSelected(t);
  }
  
  boolean launchSimulator() {
    return _launchSimulator.isSelected();
  }
  
  void eraseFileSystem(boolean t) {
    _eraseFileSystem.setSelected(t);
  }
  
  boolean eraseFileSystem() {
    return _eraseFileSystem.isSelected();
  }
  
  void eraseNvStore(boolean t) {
    _eraseNvStore.setSelected(t);
  }
  
  boolean eraseNvStore() {
    return _eraseNvStore.isSelected();
  }
  
  void launchIPProxy(boolean t) {
    _launchIPProxy.setSelected(t);
  }
  
  boolean launchIPProxy() {
    return _launchIPProxy.isSelected();
  }

  /**
   * Trims before writing, while getCommand returns the field text untrimmed.
   */
  void setCommand(String text){
    _cmd.setText(text.trim());
  }
  
  String getCommand() {
    return _cmd.getText();
  }
  
  String getDirectory() {
    return _dir.getText().trim(); 
  }
  
  void setDirectory(String text) {
    _dir.setText(text.trim());
  }

  /**
   * The default profile name is a resource string, and ok, the new and delete buttons,
   * getSimulatorList and isDefaultProfile all compare names against it with equals.
   */
  static String getDefaultProfileName() {
    return IDE.TheIDE.getResource("DefaultProfileName");
  }
  
    
  /**
   * Class for managing UIs.
   * It manages UIs so that they keep the order
   * they were added.
   */
  class OptionDisplayManager {
    /**
     * Every tab is removed and recreated on each refresh, so it holds no state of its own between
     * rebuilds.
     */
    JTabbedPane _myTabbedPane;
    Hashtable _categoryToList = new Hashtable(); // category -> components, in the order added.
    Vector _unsortedCategories = new Vector();   // categories in the order added.
    
    OptionDisplayManager(JTabbedPane tp) {
      _myTabbedPane = tp;
    }

    /**
     * The option builds its own component; initializeUi already called getUI once to test for
     * null, so the duplicate check in addComponent only catches a repeat when both calls return
     * the same component.
     */
    void add(AvailableOption ao) {
      String category = ao.getCategory();
      JComponent c = ao.getUI(_ide, SimulatorOptions.this); // get the proper ui object from ao.
      addComponent(category, c);    // add it to our list shown above.
    }
        
    void addComponent(String category, JComponent c) {
      // Components with no category go to the general tab.
      if (category == null) {
        category = _ide.getResource("SimulatorGeneralOptionsTab");
      }
      
      c.setPreferredSize(new Dimension(24, 24));
      
      Vector v = (Vector) _categoryToList.get(category);
      if (v == null) {
        // Categories are never removed from _unsortedCategories, not even by clear, so tab order
        // stays the order of first appearance across rebuilds; the contains check stops duplicates
        // after clear has emptied the map.
        if (!_unsortedCategories.contains(category)) {
          _unsortedCategories.addElement(category);
        }
        
        v = new Vector();
        _categoryToList.put(category, v);
      }

      // A component already listed in this category is ignored; the same component can still be
      // listed under a different category.
      if (v.contains(c)) {
       return;
      }

      v.add(c);
    }
       
    /**
     * Removes all tabs and component lists but keeps the category order; the guard is held while
     * tabs are torn down so any verify call in that window returns without parsing.
     */
    void clear() {
      _isUpdatingCmdLine = true;
      
      int index = _myTabbedPane.getSelectedIndex();
      // A selection of 0, or -1 when no tabs exist, leaves the stored value unchanged.
      if (index > 0) {  // remember the selected tab unless it is the first one.
        _ide.getProperties().putIntProperty("OptionsSimulatorActiveTab", index);
      }

      _myTabbedPane.removeAll();    
      _categoryToList.clear();
      
      _isUpdatingCmdLine = false;
    }

    /**
     * Rebuilds one tab per category in first-added order, skipping categories with no components,
     * then reselects the stored tab.
     */
    void refresh() {
      _isUpdatingCmdLine = true;
      
      int index = _myTabbedPane.getSelectedIndex();
      if (index > 0) { // remember the selected tab unless it is the first one.
        _ide.getProperties().putIntProperty("OptionsSimulatorActiveTab", index);
      }
      
      _myTabbedPane.removeAll();

      int i;
      for (i = 0 ; i < _unsortedCategories.size(); i++) {
        addComponentsFrom(_unsortedCategories.elementAt(i).toString());
      }
      
      _myTabbedPane.validate();
      _myTabbedPane.repaint();

      int tab = _ide.getProperties().getIntProperty("OptionsSimulatorActiveTab");
      int count = _myTabbedPane.getTabCount();
      // An out-of-range stored index, for example 3 when only 2 tabs exist, leaves the pane's own
      // default selection.
      if (tab >= 0 && tab < count) {
        _myTabbedPane.setSelectedIndex(tab);
      }
      
      _isUpdatingCmdLine = false;
    }

    private void addComponentsFrom(String title) {
      addComponentsFrom(title, -1);
    }

    /**
     * An index of -1 appends the tab; any other index inserts it at that position and then sets
     * its title there.
     */
    private void addComponentsFrom(String title, int index) {
      Vector v = (Vector) _categoryToList.get(title);
      if (v == null || v.size() == 0) {
        return;
      }

      JComponent[] c = new JComponent[v.size()];
      v.toArray(c);
 
      if (index == -1) {
        _myTabbedPane.add(title, buildScrollablePanel(c));
      } else {
        _myTabbedPane.add(buildScrollablePanel(c), index);
        _myTabbedPane.setTitleAt(index, title);
      }
    }
  } // class OptionDisplayManager
        
       
  /**
   * While true, combo boxes made by getSimulatorComboBox ignore their action events; update is the
   * only setter.
   */
  private static boolean _update = false;  
 
  static void update(boolean b) {_update = b;}
  

  /**
   * Builds a stand-alone profile chooser tied to no instance: selecting a name activates that
   * profile directly through SimulatorProfile rather than through the options page.
   */
  static JComboBox getSimulatorComboBox() {
    Vector simProfilesList = getSimulatorList();

    JComboBox cb = new JComboBox(simProfilesList);
    
    cb.setSelectedItem(IDE.TheIDE.getProperties().getStringProperty(
      "ActiveSimulatorProfile"));

    cb.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (_update) {
          return;
        }

        JComboBox cb = (JComboBox) e.getSource();
        String selected = (String) cb.getSelectedItem();
        // A null or empty selection is undone by reselecting the stored active profile.
        if (selected == null || selected.length() == 0) {
          cb.setSelectedItem(IDE.TheIDE.getProperties().getStringProperty(
            "ActiveSimulatorProfile"));
          return;
        }

        SimulatorProfile profile = SimulatorProfile.getSimulatorProfile(selected);
        profile.setActive();
      }
    }); 

    return cb;
  }

  static Vector getSimulatorList() {
    Object object = IDE.TheIDE.getProperties().getStringVectorProperty("SimulatorProfileNames");
    // Cloned so that sorting does not reorder the vector held by the properties.
    Vector simProfilesList = (Vector) ((Vector) object).clone();
    Collections.sort(simProfilesList);
    
    // The default name is appended after sorting when missing, so stored ["Beta","Alpha"] gives
    // ["Alpha","Beta",default]; if it was stored it sorts among the others.
    if (simProfilesList.size() < 1 || !simProfilesList.contains(getDefaultProfileName())) {
      simProfilesList.add(getDefaultProfileName());  // this is the default profile
    }
    
    return simProfilesList;
  }
  
  /**
   * Returns the profile row, a separator and the tab pane. All widgets must exist before the final
   * parseSimulatorCmdLine, because initializeUi places _cmd, _dir and the check boxes into tabs.
   */
  JComponent[] buildComponents() {
    Vector simProfilesList = getSimulatorList();

    // Load existing profiles.
    _simulatorNameProfileHash.clear();
    for (int i = 0; i < simProfilesList.size(); i++) {
      String profileName = (String) simProfilesList.elementAt(i);
      SimulatorProfile profile = SimulatorProfile.getSimulatorProfile(profileName);
      _simulatorNameProfileHash.put(profileName, profile);
    }

    _profileComboBox = new JComboBox(simProfilesList);
    
    // If the stored active name is not in the list, the combo box keeps its first item selected.
    _profileComboBox.setSelectedItem(
        _properties.getStringProperty("ActiveSimulatorProfile"));
  
    _profileComboBox.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Runs on every selection change, including the ones made by addNewProfile and
          // deleteSimulatorProfile: saves the current field values into the profile being left,
          // shows the new one, reparses its command and records it as current.
          SimulatorProfile cProfile = _currentProfile;
          SimulatorProfile profile = getSelectedProfile();
          // Reselecting the profile already shown does nothing.
          if (profile == cProfile) {
            return;
          }
          // Marked dirty before parsing so the tabs are rebuilt for the new profile's options.
          markUiDirty();
          
          if (cProfile != null) {
            cProfile.setCommand(_cmd.getText());
            cProfile.setDirectory(_dir.getText().trim());
            
            cProfile.doMinimize(_min.isSelected());
            cProfile.doLaunchSimulator(_launchSimulator.isSelected());
            cProfile.doEraseFileSystem(_eraseFileSystem.isSelected());
            cProfile.doEraseNvStore(_eraseNvStore.isSelected());
            cProfile.doLaunchIPProxy(_launchIPProxy.isSelected());
          }

          profile.show(SimulatorOptions.this);
          parseSimulatorCmdLine(profile.getCommand());
          
          updateProfile();
          SimulatorProfile.updateDmpFileToDelete();
        }
      }
    );
    
    _newProfile = _ide.makeButton("NewProfile");
    _newProfile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Rejects blank names, the default name and any character that is not a letter, digit or
        // space: "Dev 1" passes and later becomes session "Dev_1", while "Dev-1" fails. Names
        // already in use are silently ignored later.
        String newProfile = _ide.ask("NewProfileDialogMsg", "");
        
        if (newProfile == null || newProfile.trim().length() == 0) {
          return;
        }

        if (newProfile.equals(getDefaultProfileName())) {
          _ide.error("NoNewProfileMsg");
          return;
        }

        // Validate valid characters for the new profile.
        int len = newProfile.length();
        for (int i = 0; i < len; i++) {
          char c = newProfile.charAt(i);
          if (!Character.isLetterOrDigit(c) && c != ' ') {
            _ide.error("NewProfileInvalidChars");
            return;
          }
        }
        
        addNewSimulatorProfile(newProfile);
      }
    });
    
    _deleteProfile = _ide.makeButton("DeleteProfile");
    _deleteProfile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        boolean doDelete = _ide.askYesNo("DeleteProfileConfirmMsg");
        if (!doDelete) {
          return;
        }
        String name = (String) _profileComboBox.getSelectedItem();
        // The confirmation is asked before this check, so the default profile is refused only
        // after the user says yes.
        if (name.equals(getDefaultProfileName())) {
          _ide.error("NoDeleteProfileMsg");
          return;
        }

        deleteSimulatorProfile(name);
      }
    });

    JPanel profileOptions = new JPanel();
    profileOptions.setLayout(new FlowLayout(FlowLayout.LEFT));
    profileOptions.add(new JLabel(_ide.getResource("ProfileLabel")));
    profileOptions.add(_profileComboBox);
    profileOptions.add(_newProfile);
    profileOptions.add(_deleteProfile);
    
    // Build the command line info.
    String cmd = _properties.getStringProperty("SimulatorCommand");
    // Seeded from the global SimulatorCommand property, not from the selected profile.
    _cmd = new JTextField(cmd);
    _cmd.setInputVerifier(new CommandFieldVerifier(this));
    _dir = new JTextField(_properties.getStringProperty("SimulatorDirectory").trim());

    _min = new JCheckBox(_ide.getResource("OptionsMinimizeOnLaunch"), 
      _properties.getBoolProperty("MinimizeOnSimulatorLaunch"));
    _launchSimulator = new JCheckBox(_ide.getResource("OptionsLaunchSimulator"),
      _properties.getBoolProperty("SimulatorLaunch"));
    _eraseFileSystem  = new JCheckBox(_ide.getResource("OptionsEraseFileSystem"),
      _properties.getBoolProperty("EraseFileSystem"));
    _eraseNvStore = new JCheckBox(_ide.getResource("OptionsEraseNvStore"),
      _properties.getBoolProperty("EraseNvStore"));
    // Deleting is enabled only while at least two profiles exist; updateProfile repeats this check
    // after adds and deletes.
    _deleteProfile.setEnabled(_profileComboBox.getItemCount() > 1);
    _launchIPProxy = new JCheckBox(_ide.getResource("OptionsLaunchIPProxy"),
      _properties.getBoolProperty("IPProxyLaunch"));

    _simulatorTabs = new JTabbedPane(JTabbedPane.TOP);
    
    _displayManager = new OptionDisplayManager(_simulatorTabs);
    
    // A new instance is not yet initialized, so this call runs initializeUi; _currentProfile is
    // still null here, so a later identical command is not skipped until updateProfile has run.
    parseSimulatorCmdLine(cmd);
    
    return new JComponent[] { profileOptions, OptionsPanel.separator(),
      _simulatorTabs};
  }
  
  /**
   * Wraps the panel from the dialog in a scroll pane that scrolls vertically only.
   */
  private JComponent buildScrollablePanel(JComponent c[]) {
    return new JScrollPane(new ScrollSavvyPanel(_dialog.buildPanel(c, false)), 
      JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
  }
  
  /**
   * Never returns null, so callers can loop without checks; the array is empty when no profile is
   * selected or the profile has no options.
   */
  private AvailableOption[] getDisplayedAvailableOptions() {
    AvailableOption[] allOptions = null;
    SimulatorProfile profile = getSelectedProfile();
    if (profile != null) {
      allOptions = profile.getOptions();
    }
    
    if (allOptions == null) {
      return new AvailableOption[0];
    }
    
    return allOptions;
  }

  /** Remove the AvailableOptions matching the elements of OptionsNotToDisplay.
   * 
   * @param options options to be filtered.
   * @return A version of the list that excludes items we don't want displayed.
   */
  static AvailableOption[] filterOptions(AvailableOption[] options) {
    // Keeps order and drops each option for which startsWith holds for any of the hidden prefixes,
    // such as "/session=".
    Vector optionList = new Vector();
    for (int i = 0 ; i < options.length ; i++) {
      boolean add = true;
      AvailableOption opt = options[i];
      for (int j = 0 ; j < OptionsNotToDisplay.length ; j++) {
        if (opt.startsWith(OptionsNotToDisplay[j])) {
          add = false;
        }
      }
      
      if (add) {
        optionList.add(opt);
      }
    }
    
    AvailableOption[] filtered = new AvailableOption[optionList.size()];
    return (AvailableOption[]) optionList.toArray(filtered);
  }

  /** Add the session flag for this command line if it is not already present
   */
  String addRequiredFlags(String cmd) {
    // Tokenizes, adds the session flag if absent, and serializes the line again.
    SimulatorLine line = new SimulatorLine(cmd);
    addRequiredFlags(line);
    return line.toString();
  }

  /** Remove the session id flag
   */
  static String removeRequiredFlags(String cmd) {
    // Used when a new profile copies the current command, so it does not inherit the old profile's
    // session name; addRequiredFlags adds its own name later.
    SimulatorLine line = new SimulatorLine(cmd);
    line.removeMatchStartsWith(SESSION_FLAG);
    return line.toString();
  }

  /** Add the session flag for this command line if it is not already present
   */
  void addRequiredFlags(SimulatorLine simulatorLine) {
    getSelectedProfile();

    // Add the session id flag.
    String session = simulatorLine.getArg(SESSION_FLAG);
    // A missing or empty session argument is replaced: for profile " My Device " any leftover
    // "/session" token is removed and "/session=My_Device" is appended.
    if (session == null || session.length() == 0) {
      String name = (String) _profileComboBox.getSelectedItem();
      name = name.trim();
      name = name.replace(' ', '_');
      simulatorLine.removeMatchStartsWith(SESSION_FLAG);
      simulatorLine.add(SESSION_FLAG + "=" + name);
    }
  }

  /** Parses the command line into the option UI, building the UI first
   *  if needed. Does nothing if neither the command line nor the profile changed.
   */
  void parseSimulatorCmdLine(String userCmd) {    
    // Skips the whole parse only when both the text and the selected profile are unchanged.
    if (_cachedCmdLine != null && _cachedCmdLine.equals(userCmd)) {
      if (_currentProfile == getSelectedProfile()) {
        return;
      }
      // it's a new profile, different from old one.
    }
    // Cached before the work is done, so a failure below still counts the text as parsed.
    _cachedCmdLine = userCmd;

    if (_uiHasBeenInitialized) {
      updateUi(userCmd);
    } else {
      initializeUi(userCmd);
    }
  }

  /**
   * Resets every displayed option, then lets it claim command tokens: marked ensures each token is
   * claimed by at most one option, and a non-multiple option stops at its first match while a
   * multiple one collects every matching token.
   */
  private void updateUi(String userCmd) {
    setSimulatorLine(userCmd);
    String[] options = getSimulatorLine().getOptions();
        
    AvailableOption[] uiOptionsArray = getDisplayedAvailableOptions();
        
    boolean isDefault = isDefaultProfile();
 
    // Marked indicates whether or not the command line item has been assigned to
    // some entry in the UI list.
    int i, j, marked[] = new int[options.length];
    for (i = 0 ; i < uiOptionsArray.length ; i++) {
      AvailableOption od = uiOptionsArray[i];

      // Cleared first so a value from an earlier command line does not remain when no token
      // matches now.
      od.setUserValue(""); // old values of a previous command selection may persist. So get rid of them.

      boolean isActive = false;
      for (j = 0 ; j < options.length ; j++) {
        if (marked[j] == 1) {
          continue;
        }
        if (od.startsWith(options[j])) {
          isActive = true;
          od.setUserCommand(options[j]);
          marked[j] = 1;
          if (!od.canBeMultiple()) {
            break;
          }
        }
      }
      
      od.setActive(isActive);
      // The default-profile flag is passed so each option can adjust its control to it.
      od.update(isDefault);
    }
  }
  
  /**
   * Clears the tabs, parses the line and adds the session flag to it, puts the check boxes on the
   * general tab, matches tokens to options, adds each option's control, puts the directory and
   * command rows on the advanced tab, then refreshes the tabs and sets values through updateUi.
   */
  private void initializeUi(String userCmd)
  {
    _uiHasBeenInitialized = true;
    
    _displayManager.clear(); // get rid of all the options.

    setSimulatorLine(userCmd);
    
    addRequiredFlags(getSimulatorLine());
    String[] options = getSimulatorLine().getOptions(); 
    
    AvailableOption[] uiOptionsArray = getDisplayedAvailableOptions();
    String cmd;

    //  Checkbox components
    String generalTab = _ide.getResource("SimulatorGeneralOptionsTab");
    _displayManager.addComponent(generalTab, _launchSimulator);
    _displayManager.addComponent(generalTab, _eraseFileSystem);
    _displayManager.addComponent(generalTab, _eraseNvStore);
    _displayManager.addComponent(generalTab, _min);
    _displayManager.addComponent(generalTab, _launchIPProxy);

    AvailableOption od;
    
    // Each token goes to the first option that matches it; if that option is already active and
    // cannot be multiple, the token is dropped rather than offered to later options, so for a
    // second "/x=2" after "/x=1" only the first counts.
    for (int j = 0 ; j < options.length ; j++) {
      cmd = options[j];
      
      for (int i = 0; i < uiOptionsArray.length; i++) {
        od = uiOptionsArray[i];
        
        if (!od.startsWith(cmd)) {
          continue;
        } else if (od.isActive() && !od.canBeMultiple()) {
          break;
        }

        // Three cases: free-form options keep the text as typed unless already active, list-valued
        // options take the text after '=', and plain options take the command as written.
        if (od.hasUserConfigurableOption()) {
          // User can specify anything, so leave as is, just set non-active item to active.
          if (!od.isActive()) {
            od.setUserCommand(cmd); // set whatever the user wrote.
            od.setActive(true);
          }
        } else {
          // things that have parameters from a list and things that have a simple
          // option name. 
          if (od.hasOptionValues()) {
            // take the value after '=' if present.
            int eq = cmd.indexOf("=");
            String userVal = "";
            
            if (eq != -1) {
              // Splits at the first '=', so "/lang=fr" gives "fr", "/a=b=c" gives "b=c", and
              // "/lang" alone gives "".
              userVal = cmd.substring(eq+1, cmd.length());
            }

            od.setUserValue(userVal);
            od.setActive(true);

          } else {
              // Plain option: take the command as written.
              od.setUserCommand(cmd);
              od.setActive(true);                                                      
          } // else
        }

        break;
      }
    }
    
    // Build the UI for all available options.
    for (int i = 0; i < uiOptionsArray.length; i++) {
      od = uiOptionsArray[i];
      JComponent c = od.getUI(_ide, this);
      // Options whose getUI returns null get no control on any tab.
      if (c != null) {
        _displayManager.add(od);
      }
    }
    
    //  Now include the tfs for the directory and command fields
    String advancedTab = _ide.getResource("SimulatorAdvancedOptionsTab");
    JPanel line = OptionsPanel.horizontalPanel();
    line.add(new JLabel(_ide.getResource("OptionsSimulatorDirectory")));
    line.add(OptionsPanel.horizontalStrut());
    line.add(_dir);
    _displayManager.addComponent(advancedTab, line);
    
    line = OptionsPanel.horizontalPanel();
    line.add(new JLabel(_ide.getResource("OptionsSimulatorCommand")));
    line.add(OptionsPanel.horizontalStrut());
    line.add(_cmd);
    _displayManager.addComponent(advancedTab, line);
    
    // Enable simulator command line only if the profile is not default. 
    _cmd.setEnabled(!isDefaultProfile());
    
    // The tabs are built before updateUi so the value updates reach controls that are already in
    // place.
    _displayManager.refresh();
    updateUi(userCmd);
  } //initializeUi
  
  /**
   * @return true if the selected profile is the default profile.
   */
  boolean isDefaultProfile()
  {
    // Compares the selected profile's toString with the default name, whereas ok compares the
    // combo box text.
    return getSelectedProfile().toString().equals(getDefaultProfileName());
  }

  /**
   * Helper class for tokenizing the simulator command line.
   */
  static class SimulatorLine extends CommandLine {
    SimulatorLine(String cmd) {
      super(cmd);
    }

    /**
     * Returns the tokens the inherited startsWith selects for "/"; other tokens stay in the line
     * but are never matched to options.
     */
    String[] getOptions() {
      return startsWith("/");
    }

    // Update a single option.
    void update(AvailableOption od) {
      // For a single-value option every token starting with its command is removed first, so
      // "/x=1" goes before "/x=2" is added; the exact text is then removed ignoring case and added
      // back only while the option is active.
      if (!od.canBeMultiple()) {
        removeMatchStartsWith(od.getCommand());
      }
      removeOption(od);
      if (od.isActive()) {
        addOption(od);
      }
    }

    void addOption(AvailableOption od) {
      add(od.toString());
    }

    boolean removeOption(AvailableOption od) {
      return removeMatchIgnoreCase(od.toString());
    }
  }
  
  /**
   * Write the current simulator line back into the command field.
   */
  void updateSimulatorCmdLine() {
    // Writes the edited line back into the command field after SimulatorProfile has looked at it;
    // a null result becomes an empty field, and the guard keeps the write from being parsed again.
    SimulatorLine simulatorLine = getSimulatorLine();
    SimulatorProfile.updateDmpFileToDelete(simulatorLine);
    String newLine = null;
    newLine = simulatorLine.toString();
    if (newLine == null) {
      newLine = "";
    }

    _isUpdatingCmdLine = true; // keep cmd text field changes from "reparsing"/updating UI.
    setCommand(newLine);
    _isUpdatingCmdLine = false;
  }
  
  private void deleteSimulatorProfile(String name) {
    // Selecting index 0 fires the combo listener while the deleted profile is still in the map and
    // still _currentProfile, so the field values are saved into it before it is removed.
    _profileComboBox.removeItem(name);
    _profileComboBox.setSelectedIndex(0);

    SimulatorProfile profile = (SimulatorProfile) _simulatorNameProfileHash.remove(name);
    if (profile == null) {
      Util.logError(new IDEError("Delete profile error: profile null"));
      return;
    }

    profile.remove();
    
    updateProfile();
  }

  /**
   * The profile goes into the map before it is selected, because selecting fires the listener,
   * which looks the profile up by name and calls show on it.
   */
  private void addNewProfile(String newProfileName, SimulatorProfile profile) {
    _simulatorNameProfileHash.put(newProfileName, profile);
    _profileComboBox.addItem(newProfileName);
    _profileComboBox.setSelectedItem(newProfileName);
    
    updateProfile();
  }

  /**
   * Records the selected profile as current, shows it, and enables deleting only when more than
   * one profile remains.
   */
  private void updateProfile() {
    SimulatorProfile profile = getSelectedProfile();
    _currentProfile = profile;
    
    if (profile == null) {
      Util.logError(new IDEError("Update profile error: profile null"));
      return;
    }

    profile.show(this);

    _deleteProfile.setEnabled(_profileComboBox.getItemCount() > 1);
  }
  
  /**
   * Names that are null, empty or already present are ignored. Otherwise the new profile copies
   * the current UI values, with the command stripped of its session flag, and is then added and
   * selected, which rebuilds the tabs because the UI was marked dirty.
   */
  void addNewSimulatorProfile(String newProfileName) {
    if (newProfileName == null || newProfileName.length() == 0 ||
      _simulatorNameProfileHash.keySet().contains(newProfileName))
    {
      return;
    }

    getSelectedProfile();
    markUiDirty();
    SimulatorProfile profile = SimulatorProfile.getSimulatorProfile(newProfileName); // load the new one.

    String cmd = removeRequiredFlags(_cmd.getText());
    
    profile.setCommand(cmd);
    profile.setDirectory(_dir.getText().trim());

    profile.doMinimize(minimizeSimulator());
    profile.doLaunchSimulator(launchSimulator());
    profile.doEraseFileSystem(eraseFileSystem());
    profile.doEraseNvStore(eraseNvStore());
    profile.doLaunchIPProxy(launchIPProxy());
    
    addNewProfile(newProfileName, profile);
  }
} //SimulatorOptions class
