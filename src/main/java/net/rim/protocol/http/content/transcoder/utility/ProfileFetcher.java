/*
 * Supplies the default Profile and fetches one for a URL and headers.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.util.Map;

interface ProfileFetcher {

  Profile getDefaultProfile();

  Profile processProfile(String url, Map headers);
}
