/*
 * Holds one simulator profile's settings and moves them between the IDE properties store and a
 * SimulatorOptions dialog. Each stored key is a setting name with the profile name appended.
 * Fields are read lazily by load on the first show, save or setActive call. ok copies the dialog's
 * values in, then setActive writes them under both an empty name and the profile name and records
 * the profile as active. getOptions parses the option-definition XML files once per file list and
 * caches the result for every profile.
 */
package net.rim.ide;

import java.util.Hashtable;

/**
SimulatorProfile is a convenience class for reading and writing data to the 
simulator option fields associated with one simulator profile.
*/
class SimulatorProfile {
    protected IDE _ide;
    protected IDEProperties _properties;
    private String _profileName;                // profile name e.g. '(Default)'
    private String _simulatorCommand;           // simulator command and options e.g. '/simulator=3900 /session=3900'
    private String _directory;                  // directory of simulator
    private boolean _doMinimize;
    private boolean _doLaunch;
    private boolean _doEraseFileSystem;
    private boolean _doEraseNvStore;
    private boolean _doLaunchIPProxy;

    /**
     * Shared by all profiles and keyed by the configuration array object itself. Lookups hit
     * because getConfigurationPath always returns one of the two static arrays, and a Hashtable
     * matches arrays by identity.
     */
    private static Hashtable _availableTable = new Hashtable(2);
    private boolean _hasBeenLoaded;

    protected SimulatorProfile(IDE ide, String profileName) {
        _ide = ide;
        _properties = ide.getProperties();
        _profileName = profileName;
    }

    private static final String[] RIM_CONF = { "vm-external.xml", "vm-internal.xml", "fledge-options-internal.xml"};
    private static final String[] EXTERNAL_CONF = { "vm-external.xml", "fledge-options-external.xml"};

    /**
     * The RIM mode list adds internal definitions to the shared vm-external.xml. The first entry
     * is the file named in getOptions' error message.
     */
    public String[] getConfigurationPath() {
        if(_ide.inRIMMode()) {
            return RIM_CONF;
        }
        else {
            return EXTERNAL_CONF;
        }
    }

    public AvailableOption[] getOptions() {
        String fileName[] = getConfigurationPath();
        // On a cache hit the same AvailableOption objects are handed out again, so their active
        // flags must be cleared before reuse.
        AvailableOption[] available = (AvailableOption[])_availableTable.get(fileName);
        if(available != null) {
            //Ensure that none of the cached available options are set to active
            //in case the values changed from the last simulator window.
            for(int i=0; i < available.length; i++) {
                available[i].setActive(false);
            }
            return available;
        }

        // Cache miss: parse every file in the list. A null result is not cached, so the next call
        // parses again.
        SimulatorXMLReader reader = new SimulatorXMLReader();
        try {
            available = reader.getOptions(fileName);
            if(available != null) {
                available = SimulatorOptions.filterOptions(available);
                _availableTable.put(fileName, available);
            }
            return available;
        }
        catch(Throwable t) {
            // Any failure, including one thrown by filterOptions, reports only the first file name
            // and then falls through to return null.
            _ide.error("ErrorCouldNotFindSimConf",fileName[0]);
        }

        return null;
    }

    /**
     * Derives the dump-file setting from the global SimulatorCommand property rather than from any
     * profile.
     */
    static void updateDmpFileToDelete() {
        String simulatorCommand = IDE.TheIDE.getProperties().getStringProperty("SimulatorCommand");
        updateDmpFileToDelete(new SimulatorOptions.SimulatorLine(simulatorCommand));
    }

    static void updateDmpFileToDelete(SimulatorOptions.SimulatorLine simulatorLine) {
        IDE ide = IDE.TheIDE;
        // Only a command that has a /session= argument overwrites CurrentDmpFileToDelete;
        // otherwise the previous value stays.
        String modelNumber = simulatorLine.getArg("/session=");
        if (modelNumber!=null)
            ide.getProperties().putStringProperty("CurrentDmpFileToDelete", modelNumber);
    }

    /**
     * Builds a new, unloaded profile on each call. Nothing is cached, so two calls with one name
     * give separate objects whose unsaved changes are not shared.
     */
    static SimulatorProfile getSimulatorProfile(String profileName) {
        IDE ide = IDE.TheIDE;

        SimulatorProfile p = null;

        p = new SimulatorProfile(ide, profileName);

        return p;
    }

    void setCommand(String cmd) {
        _simulatorCommand = cmd;
    }
    String getCommand() {
        return _simulatorCommand;
    }
    void setDirectory(String directory) {
        _directory = directory;
    }
    String getDirectory() {
        return _directory;
    }
    boolean doMinimize() {
        return _doMinimize;
    }
    void doMinimize(boolean b) {
        _doMinimize = b;
    }
    void doLaunchSimulator(boolean b) {
        _doLaunch = b;
    }
    boolean doLaunchSimulator() {
        return _doLaunch;
    }
    void doLaunchIPProxy(boolean b) {
        _doLaunchIPProxy = b;
    }
    boolean doLaunchIPProxy() {
        return _doLaunchIPProxy;
    }
    void doEraseFileSystem(boolean b) {
        _doEraseFileSystem = b;
    }
    boolean doEraseFileSystem() {
        return _doEraseFileSystem;
    }
    void doEraseNvStore(boolean b) {
        _doEraseNvStore = b;
    }
    boolean doEraseNvStore() {
        return _doEraseNvStore;
    }
    public String toString() {
        return _profileName;
    }

    /**
     * Keys are suffixed with the profile name, so profile "Foo" reads "SimulatorDirectoryFoo". The
     * stored directory and command are dereferenced, so getStringProperty must return non-null for
     * them.
     */
    private void load() {
        _hasBeenLoaded=true;
        _directory = _properties.getStringProperty("SimulatorDirectory" + _profileName);
        _directory.trim();

        // The default profile never uses a stored command and always takes
        // DefaultSimulatorCommand. Another profile falls back to the defaults only when its stored
        // command is empty.
        if (_profileName.equals(_ide.getResource("DefaultProfileName"))) {
            setDefaults();
        } else {
            _simulatorCommand = _properties.getStringProperty("SimulatorCommand" + _profileName);
            if (_simulatorCommand.length()==0)
                setDefaults();
        }
        _doMinimize = _properties.getBoolProperty("MinimizeOnSimulatorLaunch" + _profileName);

        // A profile without a stored launch setting launches the simulator by default
        _doLaunch = _properties.getBoolProperty("SimulatorLaunch" + _profileName, true);

        _doEraseFileSystem = _properties.getBoolProperty("EraseFileSystem" + _profileName);
        _doEraseNvStore = _properties.getBoolProperty("EraseNvStore" + _profileName);
        _doLaunchIPProxy = _properties.getBoolProperty("IPProxyLaunch" + _profileName);
    }

    /**
     * Replaces the command unconditionally. A non-blank per-profile directory is kept, and only a
     * blank or null one is filled from the global SimulatorDirectory.
     */
    void setDefaults() {
        _simulatorCommand = _properties.getStringProperty("DefaultSimulatorCommand");
        if (_directory==null || _directory.trim().length()==0) {
            _directory = _properties.getStringProperty("SimulatorDirectory");
        }
    }

    /**
     * Loads before pushing values, so a profile shown for the first time displays its stored
     * settings rather than empty fields.
     */
    void show(SimulatorOptions options) {
        if (!_hasBeenLoaded) {
            load();
        }
        options.setCommand(_simulatorCommand);
        options.setDirectory(_directory.trim());
        options.minimizeSimulator(_doMinimize);
        options.launchSimulator(_doLaunch);
        options.eraseFileSystem(_doEraseFileSystem);
        options.eraseNvStore(_doEraseNvStore);
        options.launchIPProxy(_doLaunchIPProxy);
    }
    void save() {
        save(_profileName);
    }
    /**
     * Loading first ensures unloaded null or false fields never overwrite stored values. The
     * default profile's command is not written because load always recomputes it from
     * DefaultSimulatorCommand.
     */
    private void save(String profileName) {
        if (!_hasBeenLoaded) {
            load();
        }
        if (!profileName.equals(SimulatorOptions.getDefaultProfileName()))
            _properties.putStringProperty("SimulatorCommand" + profileName, _simulatorCommand);
        _properties.putStringProperty("SimulatorDirectory" + profileName, _directory);
        _properties.putBoolProperty("MinimizeOnSimulatorLaunch" + profileName, _doMinimize);
        _properties.putBoolProperty("SimulatorLaunch" + profileName, _doLaunch);
        _properties.putBoolProperty("EraseFileSystem" + profileName, _doEraseFileSystem);
        _properties.putBoolProperty("EraseNvStore" + profileName, _doEraseNvStore);
        _properties.putBoolProperty("IPProxyLaunch" + profileName, _doLaunchIPProxy);
    }
    /**
     * Deletes only this profile's suffixed keys. The unsuffixed copy written by setActive and the
     * ActiveSimulatorProfile entry are left in place.
     */
    void remove() {
        _properties.removeProperty("SimulatorCommand" + _profileName);
        _properties.removeProperty("SimulatorDirectory" + _profileName);
        _properties.removeProperty("MinimizeOnSimulatorLaunch" + _profileName);
        _properties.removeProperty("SimulatorLaunch" + _profileName);
        _properties.removeProperty("EraseFileSystem" + _profileName);
        _properties.removeProperty("EraseNvStore" + _profileName);
        _properties.removeProperty("IPProxyLaunch" + _profileName);
    }
    /**
     * Marks the profile as loaded before setActive runs, so the dialog values just copied are not
     * overwritten by a reload from properties.
     */
    void ok(SimulatorOptions options) {
        _hasBeenLoaded=true;
        _simulatorCommand = options.getCommand();
        _directory = options.getDirectory();
        _doMinimize = options.minimizeSimulator();
        _doLaunch = options.launchSimulator();
        _doEraseFileSystem = options.eraseFileSystem();
        _doEraseNvStore = options.eraseNvStore();
        _doLaunchIPProxy = options.launchIPProxy();

        setActive();
        this.cancel();
    }
    void cancel() { }
    void setActive() {
        if (!_hasBeenLoaded) {
            load();
        }
        // With an empty name the keys carry no suffix, for example plain "SimulatorDirectory".
        save(""); // this saves the options under a "no-name" which allows the active profile
        // to be recalled for the non-options press
        save(_profileName);
        // Records which profile's values the unsuffixed keys now hold.
        IDE.TheIDE.getProperties().putStringProperty("ActiveSimulatorProfile", _profileName);
    }
}
