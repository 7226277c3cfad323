/*
 * Builds a two-tab dialog for one workspace project: the first tab lists eligible other projects
 * as checkboxes that choose what this project depends on, and the second lists the projects that
 * already depend on it as clickable links. Checkbox state goes through a sorted index from check
 * position to node position, which is shared with a DependencyActionListener that enables or
 * disables boxes and calls changed() to mark unsaved edits. Clicking a link or the Back or Forward
 * button records the wanted navigation, may ask to save through newDialog, and closes the dialog;
 * the caller then reads getProjectToOpen, wantBack and wantForward. ok() writes the checked
 * dependencies back to the project and recomputes the workspace's closed active set.
 */
package net.rim.ide;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Provides a Dialog for project dependencies setting.
 */
class DependenciesDialog extends OptionsPanel
  implements DependencyChangeListener
{
  /**
   * The checks are created in node order, but every later use treats check i as display position
   * i, paired with the label and project at _dependsOnSortedIndex[i].
   */
  Vector                  _dependsOnChecks; // JCheckBox -- in node order
  Vector                  _dependsOnLabels; // JLabel -- in node order.
  Vector                  _dependsOnProjects;
  int[]                   _dependsOnSortedIndex; // Sorted index into the dependsOn labels and projects.
  /**
   * Navigation result read by the caller after the dialog closes: the project whose link was
   * clicked, or null; newDialog clears it and both flags when the user cancels the save prompt.
   */
  WorkspaceProjectNode    _projectToOpen= null;
  boolean                 _forward= false;
  boolean                 _back= false;
  /**
   * Set by changed() whenever a checkbox action runs, and reset at the end of the constructor so
   * the initial rule pass does not count as an edit.
   */
  boolean                 _change= false;
  IDE                     _ide; 
  WorkspaceProjectNode    _project;
  WorkspaceFilesContents  _filesContents;
  
  ProjectLabel projectLabel(WorkspaceProjectNode p, boolean indirect)
  {
    String s= "<html><u>" + p.getDisplayName() + "</u>"; // Underline all this to make it look like a link. //$NON-NLS-1$ //$NON-NLS-2$
    // Indirect dependents have their text passed through Util.subst with the DependenciesIndirect
    // resource and are drawn gray instead of blue.
    if(indirect)
      s= Util.subst(_indirectDependencyLabel, s);
    return new ProjectLabel(p, s, indirect ? Color.gray : Color.blue);
  }
  
  class ProjectLabel extends JLabel
  {
    WorkspaceProjectNode _otherProject;
    
    ProjectLabel(WorkspaceProjectNode p, String name, Color fore)
    {
      super(name);
      
      setForeground(fore);
      
      _otherProject= p;
      
      addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          // Records the target before newDialog so it survives the close; if the user cancels the
          // save prompt, newDialog clears it again.
          _projectToOpen= _otherProject;
          DependenciesDialog.this.newDialog();
        }
      } );
      
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); // Turn the cursor into a hand pointer.
    }
    
    public String toString()
    {
      return _otherProject.getDisplayName();
    }
  }
  
  void newDialog()
  {
    // Unsaved edits prompt Yes/No/Cancel: Yes saves through ok(), No falls through to close
    // without saving, and Cancel keeps the dialog open and drops the pending navigation.
    if(_change)
    {
      int rc= _ide.askYesNoCancel("QuestionSaveDependencies", _project.getDisplayName()); //$NON-NLS-1$
      switch(rc)
      {
        case JOptionPane.YES_OPTION:  
          ok();
          break;
        case JOptionPane.CANCEL_OPTION: 
          this._projectToOpen= null;
          this._forward= false;
          this._back= false;
          return;
      }
    }
    // Closes the dialog; reached after Yes, after No, or when there were no edits.
    cancel();
  }
  
  JButton forwardButton(boolean enable)
  {
    JButton jb= _ide.makeButton("Forward"); //$NON-NLS-1$
    jb.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        // The flag must be set before newDialog, which closes the dialog; the caller reads it
        // through wantForward.
        _forward= true;
        newDialog();
      }
    });
    jb.setEnabled(enable);
    return jb;
  }
  
  JButton backButton(boolean enable)
  {
    JButton jb= _ide.makeButton("Back"); //$NON-NLS-1$
    jb.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        _back= true;
        newDialog();
      }
    });
    jb.setEnabled(enable);
    return jb;
  }
  
  Vector _dependingOnProjects;
  Vector _dependingOnLabels;
  int[]  _dependingOnSortedIndex;
  
  String _indirectDependencyLabel;
  
  protected DependenciesDialog(IDE ide, WorkspaceFilesContents filesContents, WorkspaceProjectNode project, boolean canForward, boolean canBack)
  {
    _ide= ide;
    _project= project;
    _filesContents= filesContents;
    
    _indirectDependencyLabel= _ide.getResource("DependenciesIndirect"); //$NON-NLS-1$
    
    _dependsOnChecks= new Vector();
    _dependsOnLabels= new Vector();
    _dependsOnProjects= new Vector();
    
    int i;
    
// Build a list of dependson checkboxes that refer to other projects.
    
    for(i= 0; i < _filesContents.getNumProjects(); i++)
    {
      WorkspaceProjectNode p= _filesContents.getProject(i);
      
      // Only projects of type 2 that allow import, other than this one, are offered.
      if(p != project && p.getType() == 2 && !p.getNoImport()) // Don't include ourselves or non JAMFiles.
      {
        // A project that already depends on this one is left out, since checking it would form a
        // cycle.
        if(!p.dependsOn(project)) // Would be circular dependency.
        {
          JCheckBox check= new JCheckBox();
          _dependsOnChecks.addElement(check);
          _dependsOnLabels.addElement(projectLabel(p, false));
          _dependsOnProjects.addElement(p);
        }
      }
    }
    
// Sort the dependsOn checks and labels
    
    _dependsOnSortedIndex= Util.indexSort((Vector)_dependsOnLabels.clone()); // Sort a copy; the labels stay in node order.
    
    // Checks take their initial state in display order: check i shows whether this project already
    // depends on the project at sorted position i.
    for(i= 0; i < _dependsOnChecks.size(); i++)
      ((JCheckBox)_dependsOnChecks.elementAt(i)).setSelected(project.dependsOn((WorkspaceProjectNode)_dependsOnProjects.elementAt(_dependsOnSortedIndex[i])));
    
// This listener enforces dependency rules (when one node depends on another, the later is disabled) 
    
    ActionListener checkListener= new DependencyActionListener(this, _dependsOnChecks, _dependsOnLabels, 
      _dependsOnSortedIndex, _dependsOnProjects);
      
    for(i= 0; i < _dependsOnChecks.size(); i++)
    {
      JCheckBox check= (JCheckBox)_dependsOnChecks.elementAt(i);
      check.addActionListener(checkListener);
    }
    
    // Runs the rule pass once with a synthetic event so that boxes implied by the initial
    // selections start disabled; skipped when there are no boxes, since element 0 would not exist.
    if(_dependsOnChecks.size() != 0)  // Some boxes are enabled depending on selected boxes.
      checkListener.actionPerformed(new ActionEvent(_dependsOnChecks.elementAt(0), 0, "")); //$NON-NLS-1$

    Box dependsOnBox= new Box(BoxLayout.Y_AXIS);
    
    for(i= 0; i < _dependsOnChecks.size(); i++)
    {
      JPanel p= new JPanel();
      p.setLayout(new FlowLayout(FlowLayout.LEFT));
      p.add((JCheckBox)_dependsOnChecks.elementAt(i));
      // Each row pairs display-position check i with the label at its sorted node position.
      p.add((JLabel)_dependsOnLabels.elementAt(_dependsOnSortedIndex[i]));
      
      dependsOnBox.add(p);
    }
    
    JScrollPane dependsOnPane= new JScrollPane(new ScrollSavvyPanel(dependsOnBox));
    
// Now calculate the dependingOn labels, only include JAM files.
    
    _dependingOnLabels= new Vector();
    _dependingOnProjects= new Vector();
    
    for(i= 0; i < _filesContents.getNumProjects(); i++)
    {
      WorkspaceProjectNode p= _filesContents.getProject(i);
      
      if(p == project)
        continue;
      
      if(project.getType() != 2)
        continue;
        
      if(project.getNoImport()) // This project cannot be imported.
        continue;
      
      // Lists every other project that depends on this one, directly or through others; indirect
      // ones get the gray label.
      if(p.dependsOn(project))
      {
        JLabel label= projectLabel(p, !p.dependsDirectlyOn(project));
        
        _dependingOnLabels.addElement(label);
        _dependingOnProjects.addElement(p);
      }
    }

    _dependingOnSortedIndex= Util.indexSort(_dependingOnLabels);
    
    Box dependingOnBox= new Box(BoxLayout.Y_AXIS);
    
    for(i= 0; i < _dependingOnLabels.size(); i++)
    {
      JPanel p= new JPanel();
      p.setLayout(new FlowLayout(FlowLayout.LEFT));
      
      JLabel label= (JLabel)_dependingOnLabels.elementAt(i);
      p.add((JLabel)_dependingOnLabels.elementAt(i));
      
      dependingOnBox.add(p);
    }
    
    JScrollPane dependingOnPane= new JScrollPane(new ScrollSavvyPanel(dependingOnBox));
    
    Box dependsOnButtons= new Box(BoxLayout.X_AXIS);
    // Each tab gets its own Back and Forward pair because a Swing component can sit in only one
    // parent; both pairs share the same enabled state.
    dependsOnButtons.add(backButton(canBack));
    dependsOnButtons.add(forwardButton(canForward));

    Box dependingOnButtons= new Box(BoxLayout.X_AXIS);
    dependingOnButtons.add(backButton(canBack));
    dependingOnButtons.add(forwardButton(canForward));
    
    // JComponent[tab][component]
    final JComponent[][] contents= new JComponent[][]
{
   {dependsOnButtons, dependsOnPane},
   {dependingOnButtons, dependingOnPane},
};
  
    // One entry per tab, both false, passed to create() alongside the contents and titles.
    final boolean[] addFiller= new boolean[]
    {
      false, false
    };
    
    // Resource keys for the tab titles.
    
    final String[] titles= new String[]
{
  "DependenciesDependsOn",
  "DependenciesDependingOn",
    };
    
    final String dlgTitle= Util.subst(_ide.getResource("TitleProjectDependencies"), _project.getDisplayName());
    
    create(ide, "GeneralResourceName", dlgTitle, "GeneralPropertiesPanel", titles, contents, addFiller); //$NON-NLS-1$ //$NON-NLS-2$
    
    // The constructor's own rule pass called changed(); clearing the flag here means only user
    // edits trigger the save prompt.
    _change= false;
  }
  
  protected void ok()
  {
    int i;
    
    for(i= 0; i < _dependsOnChecks.size(); i++)
    {
      JCheckBox check= (JCheckBox)_dependsOnChecks.elementAt(i);

      // Writes each box back in display order through the sorted index, setting or clearing the
      // dependency on that project.
      _project.setDependency((WorkspaceProjectNode)_dependsOnProjects.elementAt(_dependsOnSortedIndex[i]), check.isSelected(), true);
    }
    
    // Recomputed once after all dependencies are written, before the dialog closes.
    _filesContents.calculateClosedActiveSet();
    
    cancel(); // Close the dialog.
  }
  
  WorkspaceProjectNode getProjectToOpen()
  {
    return _projectToOpen;
  }
  
  boolean wantBack()
  {
    return _back;
  }
  
  boolean wantForward()
  {
    return _forward;
  }
  
  /**
   * Called by the DependencyActionListener on every checkbox action, including the constructor's
   * synthetic one.
   */
  public void changed()
  {
    _change= true;
  }
}
