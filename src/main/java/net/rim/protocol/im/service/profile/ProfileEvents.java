/*
 * Declares the two callbacks, for profile info and for profile updates.
 */
package net.rim.protocol.im.service.profile;

/**
 * Receives the messages of the profile service.
 */
public interface ProfileEvents {

	void handleProfileInfo(ProfileInfo profile);

	void handleProfileUpdate(ProfileUpdate update);
}
