/*
 * Turns fetched address book results, held as ContactEntry items, into messages for the device
 * through the session's server listener. run picks the work from the search type inherited from
 * AddressBookJobList. Type 1 sends the photo of the first entry as an avatar. Type 2 maps the
 * named fields of every entry to numbered value indexes and sends them as one user update or as a
 * contact map.
 */
package net.rim.protocol.im.service.sametime.addressbook;

import addressbook.sametime.Field;
import addressbook.sametime.Userinfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.rim.device.im.packet.ValueIndex;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.SametimeImSession;
import net.rim.utility.Util;
import net.rim.utility.formatting.HexFormatter;
import net.rim.utility.mime.MimeContent;
import net.rim.utility.mime.MimeTypes;
import net.rim.shared.service.log.LogService;

public class AddressBookOutputTask extends AddressBookJobList implements Runnable {

  public AddressBookOutputTask() {
    super();
  }          
  
  public AddressBookOutputTask(SametimeImSession service) {
    super(service);
  }    
  
  public AddressBookOutputTask(SametimeImSession service, boolean enabled) {
    super(service, enabled);
  }    
  
  public AddressBookOutputTask(SametimeImSession service, int type) {
    super(service, type);
  }    
  
  public AddressBookOutputTask(SametimeImSession service, int type, boolean enabled) {
    super(service, type, enabled);
  }      
  
  public void run() {
    // Case order does not matter: type 1 still reaches sendAvatars, and any value other than 1 or
    // 2 does nothing.
    switch (getSearchType()) {
      case 2:
        sendAddressBookUpdate();
        break;
      default:
        break;          
      case 1:
        sendAvatars();
        break;          
    }
  }
  
  /**
   * Sends the photo found in the first contact's fields as avatar
   */
  private void sendAvatars() {
                  
    FileOutputStream out = null;
    String r = ""; // For Avatar debuging

    // Only the first entry is used, so the list must hold at least one ContactEntry.
    ContactEntry contactEntry = (ContactEntry) this.get(0);
    Userinfo user = contactEntry.getUserInfo();
    int fieldSize = user.getUser().getFields().size();
    ArrayList fieldList = (ArrayList) user.getUser().getFields();
      
    // Every field named Photo with a non-empty value is sent, so several photo fields give several
    // sends.
    for (int i = 0; i < fieldSize; i++) {
      String value = ((Field) fieldList.get(i)).getValue();
           
      if (((Field) fieldList.get(i)).getName() != null
          && value.length() > 0) {
        if (((Field) fieldList.get(i)).getName().value().equals("Photo")) {
          try {
            // The photo text is turned into bytes with the platform default charset.
            byte[] photo = value.getBytes();
                        
            // DEBUG - Creates a copy of the HTTP Avatar (pre transcoding)
           
            try {
              File avatarFile = new File("C:\\avatar_http_" + ".jpg");
              out = new FileOutputStream(avatarFile);
              out.write(photo);
              out.flush();
              out.close();
            } catch (Throwable exc) {
            } finally {
              if (out != null) {
                try {
                  out.close();
                  out = null;
                } catch (IOException e) {}
              }
            }

            byte[] rawImage = photo;
            // The lowercase hex SHA-1 of the untranscoded photo is sent with the image, so the
            // same photo always gives the same identifier.
            String hex = HexFormatter.toHex(Util.sha1(rawImage)).toString().toLowerCase();
            // The MIME type is detected from the image's leading bytes and passed to the session's
            // transcoder, whose result supplies both the bytes and the MIME type that are sent.
            String type = MimeTypes.getMimeTypeByMagic(rawImage);
            MimeContent result = service.transcodeToDevice(type, photo);
          
            byte[] icon = result.getContent();
          
            getService().getServerListener().sendData(contactEntry.getUserId(), 
                                                         hex,                      
                                                         16,
                                                         result.getMimeType(), 
                                                         icon );
            
        } catch (NoSuchAlgorithmException e) {
            Logger2.log(LogService.LEVEL_WARN, e.getMessage());
        } catch (Exception e1) {
            // Any other failure, such as in transcoding or sending, is logged at debug level, and
            // the loop goes on to the next field.
            Logger2.log(LogService.LEVEL_DEBUG, "AddressBookOutputTask : doJobForAvatar " + e1.getMessage());              
        }                          
      }
    }
  }
}
  
  /**
   * Send contact HTTP Update to device
   */
  private void sendAddressBookUpdate() {

    ValueIndex values;
    Map userInfos = new HashMap();

    if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
      Logger2.log(LogService.LEVEL_ALL, "Address Book with HTTP started : " + System.currentTimeMillis());
    }

    // Entries are walked in list order; a missing session or a logout stops the method before
    // anything is sent, even for entries already gathered.
    for (int i = 0; i < this.size(); i++) {
      // Dont continue if service is no longer running
      if ((this.service == null) || (!service.isLoggedIn())) {
        return;
      }

      ContactEntry contactEntry = (ContactEntry) this.get(i);
      Userinfo user = contactEntry.getUserInfo();
      values = new ValueIndex();

      int fieldSize = user.getUser().getFields().size();
      ArrayList fieldList = (ArrayList) user.getUser().getFields();

      // Fields with no name or an empty value are skipped. Each known field name is stored under
      // its own index, e.g. WorkCity under 13 and HomeZip under 22, and unknown names are ignored.
      for (int j = 0; j < fieldSize; j++) {
        String value = ((Field) fieldList.get(j)).getValue();

        if (((Field) fieldList.get(j)).getName() != null && value.length() > 0) {
          if (((Field) fieldList.get(j)).getName().value().equals("Company")) {
            values.add(3, value);
          }
          // Telephone and OfficePhone are both added under index 5, so a contact with both fields
          // gets two values there.
          if (((Field) fieldList.get(j)).getName().value().equals("Telephone")) {
            values.add(5, value);
          }
          if (((Field) fieldList.get(j)).getName().value().equals("MailAddress")) {
            values.add(2, value);
          }

          if (((Field) fieldList.get(j)).getName().value().equals("Title")) {
            values.add(4, value);
          } else if (((Field) fieldList.get(j)).getName().value().equals("OfficePhone")) {
            values.add(5, value);
          } else if (((Field) fieldList.get(j)).getName().value().equals("CellPhone")) {
            values.add(7, value);
          } else if (((Field) fieldList.get(j)).getName().value().equals("HomePhone")) {
            values.add(6, value);
          } else if (((Field) fieldList.get(j)).getName().value().equals("HomeAddress")) {
            values.add(17, value);
          } else if (((Field) fieldList.get(j)).getName().value().equals("HomeCity")) {
            values.add(19, value);
          } else if (((Field) fieldList.get(j)).getName().value().equals("HomeState")) {
            values.add(21, value);
          } else if (((Field) fieldList.get(j)).getName().value().equals("HomeZip")) {
            values.add(22, value);
          }

          if (((Field) fieldList.get(j)).getName().value().equals("WorkAddress")) {
            values.add(11, value);
          } else if (((Field) fieldList.get(j)).getName().value().equals("WorkCity")) {
            values.add(13, value);
          } else if (((Field) fieldList.get(j)).getName().value().equals("WorkState")) {
            values.add(15, value);
          } else if (((Field) fieldList.get(j)).getName().value().equals("WorkZip")) {
            values.add(16, value);
          }
                              
        }
      }
      if ((values.getIndexes() != null) && (values.getValues() != null)) {
        // Keyed by user id, so a later entry with the same id replaces the earlier one.
        userInfos.put(contactEntry.getUserId(), values);
      }
    }
    try {
      // Use single user update for one item; otherwise, use contacts update
      if (userInfos.size() == 1) {
        Iterator it = userInfos.entrySet().iterator();
        Map.Entry pairs = (Map.Entry) it.next();
        String userId = (String) pairs.getKey();
        values = (ValueIndex) pairs.getValue();
        this.service.getServerListener().onAddressBookUpdate(userId, 0,
                  values.getIndexes(), values.getValues());
        Logger2.log(LogService.LEVEL_DEBUG, "onAddressBookUpdate: Sent: " + userId);
      } else {
        this.service.getServerListener().sendContactMap(userInfos);
        Logger2.log(LogService.LEVEL_DEBUG, "onContactsAddressBookUpdate: Sent: " + userInfos.size()
                  + "; Requested: " + this.size());
      }
    } catch (Exception e) {
      // A send failure is only logged at debug level.
      Logger2.log(LogService.LEVEL_DEBUG, "AddressBookOutputTask : sendAddressBookUpdate " + e.getMessage());
    }
}
}
