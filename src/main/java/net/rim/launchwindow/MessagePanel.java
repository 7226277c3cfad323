/*
 * Shows one mail message as labels in the order folder, importance, read state, attachment,
 * sender, subject and date, separated by rigid areas 5 pixels wide. The constructor builds the
 * labels once and then calls updateDisplay, which can be called again to show another message in
 * the same panel. updateDisplay first stores the message through MessagePanelBase.setMessage, so
 * getMessage matches what is shown, and then reads headers, flags, content and addresses through
 * the JavaMail Message API.
 */
package net.rim.launchwindow;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import support.common.util.DebugLog;

final class MessagePanel extends MessagePanelBase {
   private JLabel folderLabel;
   private JLabel importanceLabel;
   private JLabel readLabel;
   private JLabel attachmentLabel;
   private JLabel senderLabel;
   private JLabel subjectLabel;
   private JLabel dateLabel;

   public MessagePanel(Message message) {
      super(message);
      this.setLayout(new BoxLayout(this, 2));
      this.setBackground(Color.WHITE);
      this.setBorder(BorderFactory.createLoweredBevelBorder());
      this.add(Box.createRigidArea(new Dimension(5, 0)));
      this.folderLabel = new JLabel();
      this.add(this.folderLabel);
      this.add(Box.createRigidArea(new Dimension(5, 0)));
      this.importanceLabel = new JLabel();
      this.add(this.importanceLabel);
      this.add(Box.createRigidArea(new Dimension(5, 0)));
      this.readLabel = new JLabel();
      this.add(this.readLabel);
      this.add(Box.createRigidArea(new Dimension(5, 0)));
      this.attachmentLabel = new JLabel();
      this.add(this.attachmentLabel);
      this.add(Box.createRigidArea(new Dimension(5, 0)));
      this.senderLabel = new JLabel();
      this.add(this.senderLabel);
      this.add(Box.createRigidArea(new Dimension(5, 0)));
      this.subjectLabel = new JLabel();
      this.add(this.subjectLabel);
      this.add(Box.createRigidArea(new Dimension(5, 0)));
      this.dateLabel = new JLabel();
      this.add(this.dateLabel);
      this.add(Box.createRigidArea(new Dimension(5, 0)));
      // updateDisplay writes to every label field, so it must run after all the labels exist.
      this.updateDisplay(message);
   }

   final void updateDisplay(Message message) {
      this.setMessage(message);
      // With a null message only the subject label changes; the other labels keep the text and
      // icons of the previous message.
      if(message == null) {
         this.subjectLabel.setText("<no message selected>");
      } else {
         String folderName = message.getFolder() == null?"<no folder>":message.getFolder().getName();
         this.folderLabel.setText(folderName);

         try {
            ImageIcon importanceIcon = new ImageIcon("resources\\exclamation.gif");
            String[] importance = message.getHeader("Importance");
            // Only the first Importance header is checked, lowercased, so "High" and "HIGH" both
            // show the icon; a missing header or any other value clears the icon and the tooltip.
            if(importance != null && importance.length > 0 && importance[0].toLowerCase().equals("high")) {
               this.importanceLabel.setIcon(importanceIcon);
               this.importanceLabel.setToolTipText("this message is of HIGH importance");
            } else {
               this.importanceLabel.setIcon((Icon)null);
               this.importanceLabel.setToolTipText("");
            }

            boolean seen = message.isSet(Flags.Flag.SEEN);
            ImageIcon readIcon = new ImageIcon(seen?"resources\\messageopened.gif":"resources\\messageunopened.gif");
            this.readLabel.setIcon(readIcon);
            this.readLabel.setToolTipText(seen?"this message has been read":"this message has NOT been read");
            ImageIcon attachmentIcon = new ImageIcon("resources\\paperclip.gif");

            try {
               Object content = message.getContent();
               // The icon is cleared before the scan so that a paperclip from the previous message
               // does not stay; any later part whose disposition is "attachment", in any case,
               // sets it again.
               this.attachmentLabel.setIcon((Icon)null);
               if(content instanceof Multipart) {
                  Multipart multipart = (Multipart)content;

                  // part 0 is the message body, later parts may be attachments
                  for(int index = 1; index < multipart.getCount(); ++index) {
                     BodyPart part = multipart.getBodyPart(index);
                     String disposition = part.getDisposition();
                     if(disposition != null && disposition.equalsIgnoreCase("attachment")) {
                        this.attachmentLabel.setIcon(attachmentIcon);
                     }
                  }
               }
            } catch (IOException e) {
               ;
            }

            Address[] from = message.getFrom();
            if(from != null && from.length > 0) {
               String sender = null;
               String personal;
               // Only the first From address is used; for an InternetAddress the label shows its
               // personal name rather than the address, and for other address types it shows
               // toString.
               if(from[0] instanceof InternetAddress) {
                  personal = ((InternetAddress)from[0]).getPersonal();
               } else {
                  personal = from[0].toString();
               }

               this.senderLabel.setText(personal);
            } else {
               this.senderLabel.setText("<no address>");
            }

            String subject = message.getSubject();
            // A null or empty subject both show "<no subject>".
            this.subjectLabel.setText(subject != null && subject.length() > 0?subject:"<no subject>");
            // The received date is preferred, and the sent date is used when no received date is
            // set.
            Date date = message.getReceivedDate();
            if(date == null) {
               date = message.getSentDate();
            }

            // The pattern gives the abbreviated day name, day/month/year, a 12-hour clock and an
            // AM/PM marker.
            SimpleDateFormat format = new SimpleDateFormat("EEE dd/MM/yyyy hh:mm aaa");
            this.dateLabel.setText(date == null?"<no date>":format.format(date));
         } catch (MessagingException e) {
            DebugLog.log(1, e.toString());
            DebugLog.logThrowable(e);
            this.subjectLabel.setText("<no message selected>");
         }

      }
   }
}
