/*
 * A JPanel that remembers the Message it shows; subclasses change it through setMessage, and the
 * second constructor also passes a layout manager to JPanel.
 */
package net.rim.launchwindow;

import java.awt.LayoutManager;

import javax.mail.Message;
import javax.swing.JPanel;

class MessagePanelBase extends JPanel {
   private Message message;

   public MessagePanelBase(Message message) {
      this.message = message;
   }

   public MessagePanelBase(Message message, LayoutManager layout) {
      super(layout);
      this.message = message;
   }

   public Message getMessage() {
      return this.message;
   }

   public void setMessage(Message message) {
      this.message = message;
   }
}
