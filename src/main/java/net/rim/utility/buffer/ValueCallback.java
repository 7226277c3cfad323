/*
 * Callback interface that receives one int value per onValue call.
 */
package net.rim.utility.buffer;

public interface ValueCallback {

    void onValue( int value );
}
