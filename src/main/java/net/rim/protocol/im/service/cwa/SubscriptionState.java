/*
 * Three subscription states; parse accepts only exact, case-sensitive constant names.
 */
package net.rim.protocol.im.service.cwa;

public enum  SubscriptionState{

        UNSUBSCRIBED, SUBSCRIBED, PENDING;

        public static SubscriptionState parse( String str ) {
            return Enum.valueOf( SubscriptionState.class, str );
        }

}
