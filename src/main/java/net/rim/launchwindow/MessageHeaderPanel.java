/*
 * Shows a one-row header strip for a mail message: folder, importance flag, read state, attachment
 * clip, sender, subject and date, with 5-pixel gaps between them. The constructor builds the
 * labels and then calls showMessage. showMessage stores the message in BaseMessagePanel and
 * rewrites the labels from its headers, flags and content, and it can be called again to show
 * another message. Mail errors are logged and leave the placeholder subject.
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
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import torbeto.mirrim.protocol.Log;

final class MessageHeaderPanel extends BaseMessagePanel {
	private JLabel importanceLabel;
	private JLabel folderLabel;
	private JLabel readLabel;
	private JLabel senderLabel;
	private JLabel subjectLabel;
	private JLabel dateLabel;
	private JLabel attachmentLabel;
	

	public MessageHeaderPanel(Message message) {
		super(message);
		
		// LINE_AXIS places children left to right in the order added, so the add calls below set
		// the display order.
		this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		this.setBackground(Color.white);
		this.setBorder(BorderFactory.createLoweredBevelBorder());
		
		this.add(Box.createRigidArea(new Dimension(5, 0)));
		
		folderLabel = new JLabel();
		this.add(folderLabel);

		this.add(Box.createRigidArea(new Dimension(5, 0)));

		importanceLabel = new JLabel();
		this.add(importanceLabel);
		
		this.add(Box.createRigidArea(new Dimension(5, 0)));

		readLabel = new JLabel();
		this.add(readLabel);

		this.add(Box.createRigidArea(new Dimension(5, 0)));
		
		attachmentLabel = new JLabel();
		this.add(attachmentLabel);

		this.add(Box.createRigidArea(new Dimension(5, 0)));
		
		senderLabel = new JLabel();
		this.add(senderLabel);

		
		this.add(Box.createRigidArea(new Dimension(5, 0)));

		subjectLabel = new JLabel();

		this.add(subjectLabel);
		this.add(Box.createRigidArea(new Dimension(5, 0)));

		dateLabel = new JLabel();
		this.add(dateLabel);
		
		this.add(Box.createRigidArea(new Dimension(5, 0)));

		
		// Must run last, because showMessage writes to every label created above.
		showMessage(message);
	}
		
	final void showMessage(Message message) {
		setMessage(message);

		// When the message is null only the subject changes; the other labels keep whatever the
		// previous message left.
		if (message == null) {
			subjectLabel.setText("<no message selected>");
			return;
		}
		
		String name = "<no folder>";
		if (message.getFolder() != null)
			name = message.getFolder().getName();
			
		folderLabel.setText(name);
		
		try {
		         // A relative file path, resolved against the working directory; ImageIcon does
		         // not throw when the file is missing.
		         ImageIcon flag = new ImageIcon(
						"resources\\exclamation.gif");
		         
			// Importance
			String[] importance = message.getHeader("Importance");
			
			// Only the first Importance value is checked, after lowercasing, so "High" and "HIGH"
			// both match.
			if (importance != null && importance.length > 0 && importance[0].toLowerCase().equals("high")) {
				importanceLabel.setIcon(flag);
				importanceLabel.setToolTipText("this message is of HIGH importance");
			}
			else {
				// Cleared explicitly so a reused panel does not keep the flag from the previous
				// message.
				importanceLabel.setIcon(null);
				importanceLabel.setToolTipText("");
			}
			
			// Opened
	    		boolean read = message.isSet(Flags.Flag.SEEN);
          
	    		ImageIcon readicon = new ImageIcon(
				read ? "resources\\messageopened.gif" : "resources\\messageunopened.gif");
		         
			readLabel.setIcon(readicon);
			readLabel.setToolTipText(read ? "this message has been read" : "this message has NOT been read");
			
			// Attachment	
	    	ImageIcon paperclip = new ImageIcon(
				"resources\\paperclip.gif");
	    	
	    	// Only IOException from getContent is absorbed here; a MessagingException goes to the
	    	// outer catch.
	    	try {
	    		Object content = message.getContent();
	    	
	    		// Reset first so a message without attachments does not keep the earlier
	    		// paperclip.
	    		attachmentLabel.setIcon(null);
	    		
	    		if (content instanceof Multipart) {
	    			Multipart multipart = (Multipart)content;
	    			
	    			// Starts at index 1, so with 3 body parts only parts 1 and 2 are checked. Any
	    			// one of them marked as an attachment, in any letter case, sets the icon.
	    			for (int j = 1; j < multipart.getCount(); j++) {
	    				BodyPart bp = multipart.getBodyPart(j);
	    				String disposition = bp.getDisposition();
	    	
	    			
	    				if (disposition != null && disposition.equalsIgnoreCase(Part.ATTACHMENT))				
	    					attachmentLabel.setIcon(paperclip);
	    			}
	    			
	    		}
		    } catch (IOException e) {
		    	// ignore
		    }
			
			// Sender
			Address[] a;
			
			a = message.getFrom();
			
			// Only the first From address is shown.
			if (a != null && a.length > 0) {
                String email = null;
                
                if ( a[0] instanceof InternetAddress )
                {
                    // getPersonal can return null, in which case the bare address is shown.
                    email = ( ( InternetAddress ) a[0] ).getPersonal();
                    if ( email == null ) email = ( ( InternetAddress ) a[0] ).getAddress();
                }
                else
                {
                    email = a[0].toString();
                }
                
				senderLabel.setText(email);
			}
			else
				senderLabel.setText("<no address>");

			// Subject
			String subject = message.getSubject();
			// Null and empty subjects both show the placeholder.
			subjectLabel.setText(subject != null && subject.length() > 0 ? subject : "<no subject>");

			// Date
			Date date = message.getReceivedDate();
			// The received date is preferred and the sent date is the fallback.
			if (date == null) date = message.getSentDate();

			// Day abbreviation, day/month/year, then a 12-hour time with an AM/PM marker, in the
			// default locale.
			SimpleDateFormat df = new SimpleDateFormat("EEE dd/MM/yyyy hh:mm aaa");
			dateLabel.setText(date == null ? "<no date>" : df.format(date));
		}
		catch (MessagingException e) {
			// Labels already updated before the failure keep their new values; only the subject is
			// reset.
			Log.log(1, e.toString());
			Log.logException(e);
			subjectLabel.setText("<no message selected>");
		}
	}
}
