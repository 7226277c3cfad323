package net.rim.ide;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Recomputes every box's enabled state from scratch on any toggle; toggle order doesn't matter.
 */
class DependencyActionListener implements ActionListener
{
  private Vector _labels;
  private Vector _checks;
  private Vector _projects;
  private int[]  _index; // Maps check positions to label and project positions.
  
  private DependencyChangeListener _changeListener;
  
  DependencyActionListener(DependencyChangeListener changeListener, Vector checks, Vector labels, int[] index, Vector projects)
  {
    _labels= labels;
    _checks= checks;
    _projects= projects;
    _index= index;
    _changeListener= changeListener;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    _changeListener.changed();
    
    int i;
    
    // Re-enable everything first so that unticking a box frees the boxes it had locked.
    for(i= 0; i < _checks.size(); i++) // First enable them all
    {
      JCheckBox check= (JCheckBox)_checks.elementAt(i);

      check.setEnabled(true);
      // Labels are optional; with null only the checkboxes change.
      if(_labels != null)
        ((JLabel)_labels.elementAt(_index[i])).setForeground(Color.blue);
    }
    
    for(i= 0; i < _checks.size(); i++) // Work only on the ones that are checked
    {
      JCheckBox check= (JCheckBox)_checks.elementAt(i);
      
      if(check.isSelected())
      {
        WorkspaceProjectNode p= (WorkspaceProjectNode)_projects.elementAt(_index[i]);
        
        int j;
        
        for(j= 0; j < _checks.size(); j++)
        {
          WorkspaceProjectNode q= (WorkspaceProjectNode)_projects.elementAt(_index[j]);
          
          // Box j is paired with the project at _index[j], matching how p was found for box i.
          if(p.dependsOn(q)) // If p depends on q then q must be set, disable the box for it.
          {
            JCheckBox k= (JCheckBox)_checks.elementAt(j);
            
            k.setEnabled(false);
            if(_labels != null)
              ((JLabel)_labels.elementAt(_index[j])).setForeground(Color.gray);
          }
        }
      }
    }
  }
}
