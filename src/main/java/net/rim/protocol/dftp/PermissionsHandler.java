/*
 * Turns the file's read, write and hidden checks into the letters R, W and H.
 */
package net.rim.protocol.dftp;

import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkFile.Result;

/**
 * Fills ATTRIB property for a NetworkFile.
 */
final class PermissionsHandler implements PropertyHandler {
    /*
     * (non-Javadoc)
     * @see net.rim.protocol.dftp.PropertyHandler#fillProperties(net.rim.protocol.file.NetworkFile, net.rim.protocol.dftp.ResponseEntry)
     */
    @Override
    public void fillProperties(NetworkFile file, ResponseEntry entry) {
        // Three slots suffice because each check adds at most one letter. pos counts the used
        // slots, so a readable hidden file yields "RH" and no TRUE results yield an empty string.
        char[] buffer = new char[3];
        int pos = 0;
        if (file.canRead() == Result.TRUE) {
            buffer[pos++] = 'R';
        }
        if (file.canWrite() == Result.TRUE) {
            buffer[pos++] = 'W';
        }
        if (file.isHidden() == Result.TRUE) {
            buffer[pos++] = 'H';
        }
        entry.setAttrib(new String(buffer, 0, pos));
    }
}
