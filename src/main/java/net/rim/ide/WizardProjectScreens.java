/*
 * Builds the new-project wizard pages for a workspace project and, when the wizard finishes,
 * writes the chosen settings back into that project. The constructor first creates the Swing
 * widgets, then picks page titles and field rows by project type, then passes them to create().
 * For project type 1 or 4 the first page offers an empty, template or example MIDlet, and a radio
 * listener records the choice in _generateType. complete() checks the input, generates a source
 * file from a resource for type 1 when asked, then copies the checkbox and output-name values into
 * the project.
 */
package net.rim.ide;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

class WizardProjectScreens extends WizardHelpScreens {
	private WorkspaceProjectNode _project;
	private String[] _titles;
	private JComponent[][] _fields;
	private boolean[] _filler;
	/**
	 * Starts as EMPTY to match _rbEmpty being preselected in initComponents; only the radio
	 * listener changes it afterwards.
	 */
	private int _generateType = WizardProjectScreens.EMPTY;
	private static final int EMPTY = 0;
	private static final int TEMPLATE = 1;
	private static final int EXAMPLE = 2;
	private static final String MIDLET_EXAMPLE_FILE = "MidletSample.java";
	private static final String MIDLET_TEMPLATE_FILE = "MidletTemplate.java";

	private static final String RIM_COPYRIGHT_TAG = "AUTO_COPYRIGHT_SUB_TAG";

	// Fields to remember input from screens
	private JRadioButton _rbEmpty;
	private JRadioButton _rbTemplate;
	private JRadioButton _rbExample;
	private JRadioButton _rbAddComments;
	private JRadioButton _rbDontAddComments;
	private JTextField _fileName;
	private JCheckBox _checkAlwaysBuild;
	private JCheckBox _checkExcludeFromBuildAll;
	private JCheckBox _checkRunOnStartup;
	private JCheckBox _checkSystemModule;
	private JLabel _outputFileNameLabel;
	private JTextField _outputFileName;
	/**
	 * These three flags are set by initDisplay according to project type and are read at its end
	 * to enable or disable the checkboxes.
	 */
	private boolean _isApplication;
	private boolean _canRunOnStartup = true;
	private boolean _isEntry;

	/**
	 * initComponents must run before initDisplay, because initDisplay places those widgets into
	 * _fields and enables them. Any Throwable is shown in an error dialog rather than thrown to
	 * the caller.
	 */
	WizardProjectScreens(IDE ide, WorkspaceProjectNode project) {
		super(ide);
		try {
			_project = project;
			initComponents();
			initDisplay();
			buildComponents();
			// Next starts disabled; for MIDlet projects the radio listener enables it once
			// template or example is chosen.
			enableNext(false);
		} catch (Throwable e) {
			_ide.errorDialog(e.toString());
		}
	}

	void buildComponents() {
		// initDisplay leaves these null for unknown project types, so no pages are built for them.
		if (_titles == null || _fields == null || _filler == null)
			return;
		create(_ide, "name", _ide.getResource("OWProjectTitle"), "help", _titles, _fields, _filler);
	}

	/**
	 * Returns false without touching the project if the parent check or verifyScreen fails.
	 */
	boolean complete() throws IDEError {
		boolean ok = super.complete();
		if (!ok)
			return false;

		int projectType = _project.getType();
		if (!verifyScreen())
			return false;

		switch (projectType) {
		// Only type 1 generates a file here; type 4 shows the same pages but skips generation.
		case 1:
			String midletFile = "";
			if (_generateType == WizardProjectScreens.EXAMPLE)
				midletFile = getFileName(MIDLET_EXAMPLE_FILE);
			else
				midletFile = getFileName(MIDLET_TEMPLATE_FILE);

			// The class name is derived from the file name. For example, "Hello.java" gives class
			// "Hello", and "Hello" gives file "Hello.java" and class "Hello". The length guard
			// leaves a bare ".java" unchanged.
			String midletClass = midletFile;
			if (midletFile.endsWith(".java")) {
				if (midletClass.length() > 5)
					midletClass = midletClass.substring(0, midletClass.length() - 5);
			} else {
				midletFile += ".java";
			}

			if (_generateType == WizardProjectScreens.EXAMPLE || _generateType == WizardProjectScreens.TEMPLATE) {
				try {
					// The generated file goes into the directory holding the project file.
					String projectDir = _project.getFile().getParent();
					File midletFilePath = new File(projectDir + File.separator + midletFile);
					WorkspaceFileNode fileNode = _project.addFile(midletFilePath);

					String pakkage = null;
					if (fileNode != null) {
						pakkage = _ide.getWorkspaceFilesContents().nameToPackage(fileNode);
					}
					if (pakkage == null) {
						pakkage = "";
					}
					// Leading dots are removed so the class is joined to the package by one dot. A
					// class in the default package keeps its bare name.
					while (pakkage.startsWith(".")) {
						pakkage = pakkage.substring(1, pakkage.length());
					}

					// For example, package "com.x" and class "Hello" give "com.x.Hello".
					midletClass = pakkage.length() == 0 ? midletClass : pakkage + "." + midletClass;
					_project.setMidletClass(midletClass);

					if (_generateType == WizardProjectScreens.EXAMPLE) {
						createFileFromResource(WizardProjectScreens.MIDLET_EXAMPLE_FILE, midletFilePath, pakkage);
					} else {
						createFileFromResource(WizardProjectScreens.MIDLET_TEMPLATE_FILE, midletFilePath, pakkage);
					}
				} catch (Exception ioe) {
					ioe.printStackTrace();
					_ide.errorDialog(ioe.toString());
					return false;
				}
			}
			break;

		default:
			break;
		}

		// These settings are applied for every project type, after any file generation.
		_project.setAlwaysBuild(_checkAlwaysBuild.isSelected());
		_project.setExcludeFromBuildAll(_checkExcludeFromBuildAll.isSelected());
		_project.setRunOnStartup(_checkRunOnStartup.isSelected());
		_project.setSystemModule(_checkSystemModule.isSelected());
		_project.setOutputFileName(_outputFileName.getText());
		return true;
	}

	/**
	 * Types 0 and 5 and type 3 get the application page, type 2 the library page, and types 1 and
	 * 4 the three MIDlet pages.
	 */
	private void initDisplay() {
		int projectType = _project.getType();
		switch (projectType) {
		case 0:
		case 5:
			_titles = new String[] { "OWApplicationTitle" };
			_isApplication = true;
			setGeneralPanel();
			break;

		case 1:
		case 4:
			// Put the name at the top and the radio buttons in a panel
			{
				_titles = new String[] { "OWProjectMidletTitleChoose", "OWProjectMidletTitleExample",
						"OWProjectMidletTitleGeneral" };
				JLabel creationText = _ide.makeLabel("OWWhatKindOfMidletQuestion");
				JPanel rbPanel = OptionsPanel.verticalPanel();
				rbPanel.add(_rbEmpty);
				rbPanel.add(_rbTemplate);
				rbPanel.add(_rbExample);
				_fields = new JComponent[][] { { creationText, rbPanel },
						{ _ide.makeLabel("OWEnterFileName"), _fileName, _ide.makeLabel("OWAddCommentsLabel"),
								_rbAddComments, _rbDontAddComments },
						{ _outputFileNameLabel, _outputFileName, _checkAlwaysBuild, _checkExcludeFromBuildAll,
								_checkRunOnStartup, _checkSystemModule } };
				// One filler flag per page, matching the three title entries.
				_filler = new boolean[] { true, true, true };
				_isApplication = true;
				_canRunOnStartup = false;
			}
			break;

		case 2:
			_titles = new String[] { "OWLibraryTitle" };
			_isApplication = false;
			setGeneralPanel();
			break;

		case 3:
			_titles = new String[] { "OWApplicationTitle" };
			_isApplication = true;
			_isEntry = true;
			setGeneralPanel();
			break;

		default:
			break;
		}
		// Type 3 disables Always Build, types 1 and 4 disable Run On Startup, and type 2 disables
		// System Module.
		_checkAlwaysBuild.setEnabled(!_isEntry);
		_checkRunOnStartup.setEnabled(_canRunOnStartup);
		_checkSystemModule.setEnabled(_isApplication);
	}

	private void setGeneralPanel() {
		_fields = new JComponent[][] { { _outputFileNameLabel, _outputFileName, _checkAlwaysBuild,
				_checkExcludeFromBuildAll, _checkRunOnStartup, _checkSystemModule } };
		_filler = new boolean[] { true };
	}

	/**
	 * Defaults to keeping comments when the comment choice has not been created.
	 */
	private boolean keepComments() {
		if (_rbAddComments == null)
			return true;
		return _rbAddComments.isSelected();
	}

	/**
	 * An empty name falls back to the resource name, so the file keeps the sample's own name.
	 */
	private String getFileName(String fallbackName) {
		String result = _fileName.getText();
		if (result == null || result.length() == 0)
			result = fallbackName;
		return result;
	}

	private void initComponents() {

		_rbEmpty = makeRadioButton("OWEmptyMidletProject");
		_rbTemplate = makeRadioButton("OWTemplateMidletProject");
		_rbExample = makeRadioButton("OWExampleMidletProject");
		// A single listener serves all three buttons and acts only on the one now selected.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JRadioButton rb = (JRadioButton) e.getSource();
				if (rb.isSelected()) {
					if (rb == _rbEmpty) {
						_generateType = EMPTY;
						enableNext(false);
					} else if (rb == _rbTemplate) {
						_generateType = TEMPLATE;
						enableNext(true);
					} else {
						_generateType = EXAMPLE;
						enableNext(true);
					}
				}
			}
		};
		_rbEmpty.addActionListener(listener);
		_rbExample.addActionListener(listener);
		_rbTemplate.addActionListener(listener);
		_rbEmpty.setSelected(true);
		ButtonGroup group = new ButtonGroup();
		group.add(_rbEmpty);
		group.add(_rbTemplate);
		group.add(_rbExample);

		_rbAddComments = makeRadioButton("OWAddCommentsYes");
		_rbDontAddComments = makeRadioButton("OWAddCommentsNo");
		_rbAddComments.setSelected(true);
		ButtonGroup tGroup = new ButtonGroup();
		tGroup.add(_rbAddComments);
		tGroup.add(_rbDontAddComments);

		_fileName = new JTextField();
		_fileName.setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent c) {
				String s = ((JTextComponent) c).getText();
				int len = s.length();
				if (len == 0) // Let them pick a default in complete()
					return true;
				// For example, "Hello2" passes, "hello" fails on its first character, and
				// "Hi-There" fails at '-'. Returning false keeps focus in the field.
				for (int i = 0; i < len; i++) {
					char ch = s.charAt(i);
					if (i == 0 && !Character.isUpperCase(ch)) {
						_ide.errorDialog(_ide.getResource("OWMustStartWithUpperCaseMsg"));
						return false;
					}
					if (!Character.isJavaIdentifierPart(ch)) {
						_ide.errorDialog(_ide.getResource("OWInvalidCharMsg"));
						return false;
					}
				}
				return true;
			}
		});

		// The label text has the project display name plus ".lst" substituted into it.
		_checkAlwaysBuild = new JCheckBox(
				Util.subst(_ide.getResource("ProjectCheckBoxAlwaysBuild"), _project.getDisplayName() + ".lst"));
		_checkExcludeFromBuildAll = new JCheckBox(
				Util.subst(_ide.getResource("ProjectCheckBoxExcludeFromBuildAll"), _project.getDisplayName() + ".lst"));
		_checkRunOnStartup = new JCheckBox(_ide.getResource("ProjectCheckBoxRunOnStartup"));
		_checkSystemModule = new JCheckBox(_ide.getResource("ProjectCheckBoxSystemModule"));
		_outputFileNameLabel = new JLabel(_ide.getResource("ProjectOutputFileNameLabel"));
		_outputFileName = new JTextField(_project.getOutputFileName());

	}

	void createFileFromResource(String fileToLoad, File f, String pakkage) throws IOException {
		createFileFromResource(_ide, fileToLoad, f, pakkage, keepComments());
	}
	
	static void createFileFromResource(IDE ide, String fileToLoad, File f, String pakkage,
			boolean keepComments) throws IOException {
		// create a file and copy the resource into it

		String s;
		boolean changeName = false;
		String fileNameBase = null;
		String fNBNew = null;

		if (pakkage == null) {
			pakkage = "";
		}
		while (pakkage.startsWith(".")) {
			pakkage = pakkage.substring(1, pakkage.length());
		}

		// When the target name differs, the resource base name is replaced throughout. For
		// example, MidletSample.java written as Hello.java turns "MidletSample" into "Hello". Both
		// names are assumed to end in ".java", which complete() ensures for the target.
		changeName = !f.getName().equals(fileToLoad);
		if (changeName) {
			int extLen = ".java".length();
			fileNameBase = fileToLoad.substring(0, fileToLoad.length() - extLen);
			fNBNew = f.getName().substring(0, f.getName().length() - extLen);
		}

		BufferedReader br = ide.getFileContents(fileToLoad);
		FileWriter fw = new FileWriter(f);
		boolean noComments = !keepComments;
		boolean multiLineC = false;
		boolean donePackage = false;
		boolean doCopyright = true;
		String RIMCopyright = ide.getResource("RIMCopyright");
		for (;;) {
			s = br.readLine();
			if (s == null)
				break;
			// Only the first line starting with "package" is rewritten to the target package, or
			// emptied for the default package. Later lines pass through unchanged.
			if (!donePackage && s.startsWith("package")) {
				s = pakkage.length() == 0 ? "" : "package " + pakkage + ";";
				donePackage = true;
			}
			if (noComments) {
				if (s.trim().startsWith("//")) {
					continue;
				}
				if (s.trim().startsWith("/*")) {
					multiLineC = true;
					continue;
				}
				if (s.indexOf("*/") != -1) {
					multiLineC = false;
					continue;
				}
				if (multiLineC) {
					continue;
				}

			}

			if (changeName) {
				// replaceAll treats the base name as a regular expression.
				s = s.replaceAll(fileNameBase, fNBNew);
			}
			
			// Only the first line containing the tag is changed, but every occurrence on that line
			// is replaced.
			if (doCopyright && s.indexOf(RIM_COPYRIGHT_TAG) != -1) {
				s = s.replaceAll(RIM_COPYRIGHT_TAG, RIMCopyright);
				doCopyright = false;
			}
			fw.write(s);
			// Each line ends with '\n' whatever the platform line separator.
			fw.write('\n');
		}
		fw.flush();
		fw.close();

	}

	/**
	 * Labels come from the IDE resource table through the given key.
	 */
	private JRadioButton makeRadioButton(String resourceId) {
		return new JRadioButton(_ide.getResource(resourceId));
	}
}
