/*
 * Swing input verifier for the simulator command field: when focus leaves the field it re-parses
 * the typed text into the options UI, unless the owner is writing the field itself, and it always
 * returns true so focus is never held.
 */
package net.rim.ide;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

class CommandFieldVerifier extends InputVerifier {
  private final SimulatorOptions owner;
    
  CommandFieldVerifier(SimulatorOptions owner) {
    this.owner = owner;
  }

  public boolean verify(JComponent input) {
    JTextField field = (JTextField) input;
    String cmd = field.getText();
    if (owner._isUpdatingCmdLine) {
      // We are changing the field ourselves, ignore it.
      return true;
    }
    owner.parseSimulatorCmdLine(cmd);

    return true;
  }
}
