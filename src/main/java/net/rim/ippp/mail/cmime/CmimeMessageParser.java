package net.rim.ippp.mail.cmime;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.engine.core.gateway.mail.MessageSender;
import net.rim.ippp.engine.core.gateway.mail.log.CmimeLogger;
import net.rim.ippp.mail.relay.MailHandler;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.log.LogService;

public class CmimeMessageParser implements MimeConstants {
  /**
   * the Error message to display when unable to find the original message
   */
  private static String originalMessageError = "Desktop couldn't find original message.";

  /** Input byte stream. */
  private TlvInputStream reader = null;

  private MimeMessage mimeMessage;

  private boolean topLevel = true;

  public CmimeMessageParser(byte[] input) {
    if (input != null) {
      reader = new TlvInputStream(new TrackingByteInputStream(input));
    }
    mimeMessage = MailHandler.createEmptyMessage();
    RimPublicProperties.getInstance();
  }

  public void processCommand() {
    if (reader == null) {
      return;
    }

    try {
      byte command = reader.readByte();
      switch ((int) command) {
        case 2:
          CmimeLogger.log(LogService.LEVEL_DEBUG, "Sending message from device...");
          parseCmimeMessage();
          return;

        case 4:
          CmimeLogger.log(LogService.LEVEL_DEBUG, "Fetching more request...");
          MessageSender.getMailHandler().handleRequest(reader);
          return;

        case 254:
          break;

        case 1:
        case 5:
        case 251:
          CmimeLogger.log(LogService.LEVEL_DEBUG, "DELIVERY_TO_ADDRESS");
          break;

        default: {
          CmimeLogger.log(LogService.LEVEL_ERROR, "invalid message command " + command);
          return;
        }
      }
      CmimeLogger.log(LogService.LEVEL_ERROR, "invalid message command (" + command
          + ") for message received from device");
    } catch (IOException e) {
      return;
    }
  }

  public static String buildHeaderText(MimeMessage messageContent) throws MessagingException {
    String headerText = "";
    if (messageContent.getFrom() != null) {
      headerText = headerText + "\nFrom: " + InternetAddress.toString(
          messageContent.getFrom());
    }

    headerText += "\nTo: " + InternetAddress.toString(
        messageContent.getRecipients(MimeMessage.RecipientType.TO));

    //add in the cc line, if needed
    Address[] recipientArray = messageContent.getRecipients(MimeMessage.RecipientType.CC);
    if (recipientArray != null) {
      headerText = headerText + "\nCc: " + InternetAddress.toString(recipientArray);
    }

    //add in the bcc line, if needed
    recipientArray = messageContent.getRecipients(MimeMessage.RecipientType.BCC);
    if (recipientArray != null) {
      headerText = headerText + "\nBcc: " + InternetAddress.toString(recipientArray);
    }
    Date date = messageContent.getSentDate();

    SimpleDateFormat SendDateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy");
    TimeZone GMT = new SimpleTimeZone(0, "GMT");
    SendDateFormat.setTimeZone(GMT);
    StringBuffer sentDate = new StringBuffer();
    SendDateFormat.format(date, sentDate, new FieldPosition(0));

    headerText = headerText + "\nSent: " + sentDate.toString();
    headerText = headerText + "\nSubject: " + messageContent.getSubject();
    headerText = headerText + "\n";
    return headerText;
  }

  public static String extractText(MimeMessage messageContent) throws
      IOException, MessagingException {
    Object content = messageContent.getContent();
    if (content instanceof String) {
      return (String) content;
    }
    else if (content instanceof MimeMultipart) {
      MimeMultipart multipart = (MimeMultipart) content;
      for (int i = 0; i < multipart.getCount(); i++) {
        Object part = multipart.getBodyPart(i).getContent();
        // the first text part is the message text
        if (part instanceof String) {
          return (String) part;
        }
      }
    }
    return "";
  }

  public static Vector extractAttachments(MimeMessage messageContent) throws
      IOException, MessagingException {
    Vector returnVector = new Vector();
    Object content = messageContent.getContent();
    if (content instanceof String) {
      // do nothing (only text)
    }
    else if (content instanceof MimeMultipart) {
      MimeMultipart multipart = (MimeMultipart) content;
      for (int i = 0; i < multipart.getCount(); i++) {
        MimeBodyPart mbp = (MimeBodyPart) multipart.getBodyPart(i);
        // every non-text part is an attachment
        Object stuff = mbp.getContent();
        if (!(stuff instanceof String)) {
          returnVector.add(mbp);
        }
      }
    }
    else {
      // content is neither text nor multipart; wrap it in a single body part
      MimeBodyPart mbp = new MimeBodyPart();
      mbp.setContent(content, messageContent.getContentType());
      returnVector.add(mbp);
    }
    return returnVector;
  }

  private void parseCmimeMessage() {

    try {
      byte cmimeDataVersion = reader.readByte();

      //verify that the right CMIME revision is used
      if (cmimeDataVersion != 16) {
        CmimeLogger.log(LogService.LEVEL_ERROR, "invalid CMIME version - returning");
        return;
      }
      String previousContent = null;

      byte msgHeaderType;
      int headerLength;

      //Create the container for the attachments
      Vector cmimeAttachments = new Vector();

      //Create the vector to hold the reply-to addresses
      Vector replyTo = new Vector();

      //loop through the CMIME header fields
      while ((msgHeaderType = reader.readByte()) != 00) {
        headerLength = reader.readVarInt(); // number of bytes of data
        String content;

        switch (msgHeaderType) {

          case 2:
            content = reader.readString(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "SENDER: " + content);
            mimeMessage.setSender(parseAddress(content));
            break;

          case 1:
            content = reader.readString(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "FROM: " + content);
            if (content.indexOf('\u0000') != -1) {
              content = content.substring(0, content.indexOf('\u0000'));
            }
            String emailAddress =  DeviceMappings.getInstance().
                findEmailByPin(content);

            //handle the case where no emailAddress is stored
            if (emailAddress != null) {
              mimeMessage.addFrom(new InternetAddress[] {new
                                  InternetAddress(emailAddress)});
            }
            break;

          case 3:
            content = reader.readString(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "REPLY_TO: " + content);
            replyTo.addElement(parseAddress(content));
            break;

          case 4:
            content = reader.readString(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "TO: " + content);
            mimeMessage.addRecipient(MimeMessage.RecipientType.TO,
                                     parseAddress(content));
            break;

          case 5:
            content = reader.readString(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "CC: " + content);
            mimeMessage.addRecipient(MimeMessage.RecipientType.CC,
                                     parseAddress(content));
            break;

          case 6:
            content = reader.readString(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "BCC: " + content);
            mimeMessage.addRecipient(MimeMessage.RecipientType.BCC,
                                     parseAddress(content));
            break;

          case 7:
            long millis = ((long) reader.readUnsignedInt(headerLength)) * 1000;
            Date date = new Date(millis);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "DATE: " + date);
            mimeMessage.setSentDate(date);
            break;

          case 8:
            content = reader.readString(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "SUBJECT: " + content);
            mimeMessage.setSubject(content);
            break;

          case 10:
            content = reader.readString(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "IN_REPLY_TO: " + content);
            break;

          case 9:
            long msgRefId = reader.readUnsignedInt(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "MESSAGE_ID: " + msgRefId);
            break;

          case 11:
            byte importance = reader.readByte();
            if (headerLength != 1) {
              CmimeLogger.log(LogService.LEVEL_ERROR, "CMIME_IMPORTANCE: invalid length for " +
                  "CMIME_IMPORTANCE header " + headerLength);
              reader.skipBytes(headerLength - 1);
            }
            switch (importance) {
              case 2:
                CmimeLogger.log(LogService.LEVEL_DEBUG, "CMIME_IMPORTANCE: HIGH");
                mimeMessage.setHeader("Importance", "High");
                break;

              case 1:
                CmimeLogger.log(LogService.LEVEL_DEBUG, "CMIME_IMPORTANCE: NORMAL");
                mimeMessage.setHeader("Importance", "Normal");
                break;

              case 3:
                CmimeLogger.log(LogService.LEVEL_DEBUG, "CMIME_IMPORTANCE: LOW");
                mimeMessage.setHeader("Importance", "Low");
                break;

              default:
                CmimeLogger.log(LogService.LEVEL_WARN, "CMIME_IMPORTANCE: unknown priority - using Normal priority");
                mimeMessage.setHeader("Importance", "Normal");
                break;
            }
            break;

          case 12:
            byte sensitivity = reader.readByte();
            if (headerLength != 1) {
              CmimeLogger.log(LogService.LEVEL_ERROR, "SENSITIVITY: invalid length for " +
                  "CMIME_SENSITIVITY header " + headerLength);
              reader.skipBytes(headerLength - 1);
            }
            switch (sensitivity) {
              case 1:
                CmimeLogger.log(LogService.LEVEL_DEBUG, "SENSITIVITY: NORMAL");
                mimeMessage.setHeader("Sensitivity", "Normal");
                break;

              case 2:
                CmimeLogger.log(LogService.LEVEL_DEBUG, "SENSITIVITY: PERSONAL");
                mimeMessage.setHeader("Sensitivity", "Personal");
                break;

              case 3:
                CmimeLogger.log(LogService.LEVEL_DEBUG, "SENSITIVITY: PRIVATE");
                mimeMessage.setHeader("Sensitivity", "Private");
                break;

              case 4:
                CmimeLogger.log(LogService.LEVEL_DEBUG, "SENSITIVITY: CONFIDENTIAL");
                mimeMessage.setHeader("Sensitivity", "Confidential");
                break;

              default:
                CmimeLogger.log(LogService.LEVEL_DEBUG, "SENSITIVITY: unknown");
                break;
            }
            break;

          case -3:
            byte disposition = reader.readByte();
            if (headerLength != 1) {
              CmimeLogger.log(LogService.LEVEL_ERROR, "RIM_MESSAGE_DISPOSITION: invalid length "
                  + "for RIM_MESSAGE_DISPOSITION header " + headerLength);
              reader.skipBytes(headerLength - 1);
            }
            CmimeLogger.log(LogService.LEVEL_DEBUG, "RIM_MESSAGE_DISPOSITION: " + disposition);
            break;

          case -16:
            long recipientType = reader.readUnsignedInt(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "RECIPIENT_TYPE: " + recipientType);
            break;

          case -15:
            long messageReferenceID = reader.readUnsignedInt(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "MESSAGE_REFERENCE_ID: " + messageReferenceID);
            break;

          case -14:
            long originalMessageReferenceId = reader.
                readUnsignedInt(headerLength);

            CmimeLogger.log(LogService.LEVEL_DEBUG,
                "ORIGINAL_MESSAGE_REFERENCE_ID: " + originalMessageReferenceId);
            break;

          case -9:
            long folderID = reader.readUnsignedInt(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "RIM_FOLDER_ID: " + folderID);
            break;

          case -7:
            String notifyLevel = reader.readString(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "RIM_NOTIFICATION_LEVEL: " + notifyLevel);
            break;

          case -13:
            int addInBitfield = reader.readInt();
            CmimeLogger.log(LogService.LEVEL_DEBUG, "RIM_ADD_IN_BITFIELD: " + addInBitfield);
            break;

          case -5:
            String copyOriginalText = reader.readString(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "RIM_COPY_ORIGINAL_TEXT_REQUEST: " + copyOriginalText);
            break;

          case -6:
            String saveInSentFolder = reader.readString(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "RIM_SAVE_IN_SENT_ITEMS: " + saveInSentFolder);
            break;

          case -10:
            long messageType = reader.readUnsignedInt(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "RIM_MESSAGE_TYPE: " + messageType);
            break;

          case -12:
            String replyProhibited = reader.readString(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "RIM_REPLY_PROHIBITED: " + replyProhibited);
            break;

          case -11:
            String messageIcon = reader.readString(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "RIM_MESSAGE_ICON: " + messageIcon);
            break;

          case -8:
            String dsnRequest = reader.readString(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "RIM_DSN_REQUEST: " + dsnRequest);
            break;

          case -4:
            String messageStatus = reader.readString(headerLength);
            CmimeLogger.log(LogService.LEVEL_DEBUG, "RIM_MESSAGE_STATUS: " + messageStatus);
            break;

          default:
            CmimeLogger.log(LogService.LEVEL_WARN, "invalid CMIME header field " + msgHeaderType);
            // skip over the unknown header
            reader.skipBytes(headerLength);
            break;
        }
      }

      int replySize = replyTo.size();
      if (replySize > 0) {
        InternetAddress[] replyToMessages = new InternetAddress[replySize];
        //fill the array with the reply-to addresses
        for (int fillInc = 0; fillInc < replySize; fillInc++) {
          replyToMessages[fillInc] = (InternetAddress) replyTo.elementAt(
              fillInc);
        }
        mimeMessage.setReplyTo(replyToMessages);
      }

      Object content = parseContentBody(reader.getCount(), previousContent);
      if (content instanceof MimeMultipart) {
        for (int addInc = 0; addInc < cmimeAttachments.size(); addInc++) {
          //Add in the attachments to the text part
          ( (MimeMultipart) content).addBodyPart( (MimeBodyPart)
              cmimeAttachments.elementAt(addInc));
        }
        mimeMessage.setContent( (MimeMultipart) content);
      }
      else if (content instanceof String) {
        if (cmimeAttachments.size() > 0) {
          //first add in the text to the content part
          MimeBodyPart mbp = new MimeBodyPart();
          mbp.setText((String) content);
          MimeMultipart multipart = new MimeMultipart();
          multipart.addBodyPart(mbp);
          for (int addInc = 0; addInc < cmimeAttachments.size(); addInc++) {
            //Add in the attachments to the text part
            multipart.addBodyPart( (MimeBodyPart)
                                  cmimeAttachments.elementAt(addInc));
          }
          mimeMessage.setContent(multipart);
        }
        else {
          mimeMessage.setText((String) content, "UTF-8");
        }
      }
      else {
        CmimeLogger.log(LogService.LEVEL_ERROR, "unable to parse message. body instance is: " +
             content.getClass().getName());
      }

      CmimeLogger.log(LogService.LEVEL_DEBUG, "Sending email message");
      MessageSender.getMailHandler().sendMessage(mimeMessage);
    }
    catch (AddressException ae) {
      CmimeLogger.logException(ae);
    }
    catch (MessagingException me) {
      CmimeLogger.logException(me);
    }
    catch (Exception e) {
      CmimeLogger.logException(e);
    }
  }

  private Object parseContent(int endPos) throws MessagingException {
    //Default to null
    return parseContentBody(endPos, null);
  }

  private Object parseContentBody(int endPos, String previousContent) throws
      MessagingException {

    MimeMultipart multipart = new MimeMultipart();
    byte contentType = 0;
    String rest = null, displayName = null;

    try {
      // traverse the tlv-structure
      while (reader.getPosition() < endPos) {
        byte contentHeaderType;

        while ( (contentHeaderType = reader.readByte()) != 00) {
          int headerLength = reader.readVarInt(); // number of bytes of data
          String content;

          switch (contentHeaderType) {
            case -13:
              content = reader.readString(headerLength);
              CmimeLogger.log(LogService.LEVEL_DEBUG, "RIM_TRUE_CONTENT_LENGTH: " + content);
              break;

            case -15:
              content = reader.readString(headerLength);
              CmimeLogger.log(LogService.LEVEL_DEBUG, "CONTENT_ID: " + content);
              break;

            case -11:
              content = reader.readString(headerLength);
              CmimeLogger.log(LogService.LEVEL_DEBUG, "RIM_CONTENT_SECURITY_ENCODING: " + content);
              break;

            case -16:
              content = reader.readString(headerLength);
              CmimeLogger.log(LogService.LEVEL_DEBUG, "CONTENT_LENGTH_AVAILABLE: " + content);
              break;

            case -10:
              content = reader.readString(headerLength);
              CmimeLogger.log(LogService.LEVEL_DEBUG, "RIM_AVAILABLE_CONVERSION: " + content);
              break;

            case -12:
              content = reader.readString(headerLength);
              CmimeLogger.log(LogService.LEVEL_DEBUG, "RIM_ADD_ORIGINAL_CONTENT_ID: " + content);
              break;

            case 1:
              reader.mark(headerLength);
              if (headerLength < 2) {
                CmimeLogger.log(LogService.LEVEL_ERROR, "invalid length for CMIME_CONTENT_TYPE header");
              }
              else {
                contentType = reader.readByte();
                CmimeLogger.log(LogService.LEVEL_DEBUG, "CONTENT_TYPE: " + contentType);
                //we need to read to see if there are any sub types here
                byte subType = reader.readByte();
                CmimeLogger.log(LogService.LEVEL_DEBUG, "Media subtype: " + subType);
                if (subType == -1 &&
                    headerLength > 2) {
                  int length = reader.readVarInt();
                  rest = reader.readString(length);
                  if (displayName == null) {
                    //keep any display name already given
                    displayName = rest;
                  }
                  CmimeLogger.log(LogService.LEVEL_DEBUG, "rest of CONTENT_TYPE: " + rest);
                }
              }
              reader.reset();
              reader.skipBytes(headerLength);
              break;

            case 2:
              content = reader.readString(headerLength);
              CmimeLogger.log(LogService.LEVEL_DEBUG, "CONTENT_DISPOSITION: " + content);
              break;

            case -14:
              displayName = reader.readString(headerLength);
              CmimeLogger.log(LogService.LEVEL_DEBUG, "DISPLAY_NAME: " + displayName);
              break;

            default:
              CmimeLogger.log(LogService.LEVEL_ERROR, "invalid body part header field " + contentHeaderType);
              reader.skipBytes(headerLength);
              break;
          }
        }
        // end of while

        int contentLength = reader.readVarInt();
        switch (contentType) {
          case 1:
            if (topLevel) {
              //the top-level multipart replaces the container created above
              topLevel = false;
              multipart = (MimeMultipart) parseContentBody(reader.getPosition() +
                  contentLength, previousContent);
            }
            else {
              //nested multipart becomes a body part of its own
              MimeBodyPart mbp = new MimeBodyPart();
              mbp.setContent( (MimeMultipart)
                              parseContentBody(reader.getPosition() +
                  contentLength, previousContent));
              multipart.addBodyPart(mbp);
            }
            break;

          case 3:
            CmimeLogger.log(LogService.LEVEL_DEBUG, "adding attachment");
            if (contentLength < 0 ||
                contentLength > endPos - reader.getPosition()) {
              throw new IOException("invalid attachment length " + contentLength);
            }
            byte[] attchArray = new byte[contentLength];
            reader.read(attchArray);
            DataSource ds = new ByteArrayDataSource(attchArray,
                "application/octet-stream");
            MimeBodyPart mbp = new MimeBodyPart();
            DataHandler handler = new DataHandler(ds);
            mbp.setDataHandler(handler);
            if (displayName != null) {
              mbp.setFileName(displayName);
            }
            multipart.addBodyPart(mbp);
            break;

          case 2:
            String content = reader.readString(contentLength);
            if (previousContent != null) {
              //Add in the previous text content back to the message
              content = content + previousContent;
            }
            CmimeLogger.log(LogService.LEVEL_DEBUG, "CONTENT: " + content);
            if (topLevel) {
              topLevel = false;
              return content;
            }
            else {
              MimeBodyPart mbp2 = new MimeBodyPart();

              //set the text of the mime body part
              mbp2.setText(content);
              if (displayName != null) {
                //set the inline filename if not null
                mbp2.setFileName(displayName);
              }
              multipart.addBodyPart(mbp2);
            }
            break;

          default:
            CmimeLogger.log(LogService.LEVEL_ERROR, "content type " + contentType + " not implemented");
            // skip over the unsupported content
            reader.skipBytes(contentLength);
        }
      }
    }
    catch (IOException e) {
      CmimeLogger.logException(e);
      return null;
    }
    return multipart;
  }

  private static InternetAddress parseAddress(String address) throws
      javax.mail.internet.AddressException, UnsupportedEncodingException {
    if (address == null) {
      return null;
    }
    InternetAddress returnAddress;
    int pos = address.indexOf('\u0000');
    if (pos != -1) {
      // display name included
      String display = address.substring(pos + 1);
      CmimeLogger.log(LogService.LEVEL_DEBUG, "name is " + display);
      String email = address.substring(0, pos);
      CmimeLogger.log(LogService.LEVEL_DEBUG, "email is " + email);
      returnAddress = new InternetAddress(email, display);
    }
    else {
      returnAddress = new InternetAddress(address);
    }

    return returnAddress;
  }
}
