/*
 * Converts a BBMPacket into a GmePacket and writes it downstream. BBIME packets are addressed by
 * email address, carry the device id as the lower-layer id and use an extended header of type 1;
 * all other packets are addressed by device id and carry the BBM options instead.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.bbm.BBMPacket;
import net.rim.protocol.bbm.BBMSharedData;
import net.rim.protocol.gme.GmePacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class BbmOutputFilter extends ServiceToServiceFilterOutputStream
{
    @Override
    public void writePacket(Object aTransmittedBbmPacket)
    {
        BBMPacket aBbmPacket = (BBMPacket)aTransmittedBbmPacket;

        boolean useBbime = aBbmPacket.getType() == BBMPacket.Type.BBIME;

        String deviceIdString = aBbmPacket.getDeviceIdentificationString();
        String deviceEmailAddr = aBbmPacket.getEmailAddress();
        // Only BBIME packets use the email address, so a missing one is filled in only for them;
        // non-BBIME packets keep a null address, which is never read.
        if(useBbime && deviceEmailAddr == null)
        	deviceEmailAddr = BBMSharedData.getDefaultEmailAddress();//fall back to the shared default address

        // The payload is null rather than the serialized bytes whenever the BBM packet reports
        // itself empty.
        GmePacket aGmePacket =
            new GmePacket(
                0,
                new byte[0], //Dst service id
                useBbime?deviceEmailAddr.getBytes():deviceIdString.getBytes(), //Device id
                aBbmPacket.isPushBack(), //Push back
                aBbmPacket.isEncrypted(),
                aBbmPacket.getId(), //ID
                getSourceServiceId().getBytes(),
                aBbmPacket.isEmpty()?null:aBbmPacket.toByteArray());
                aGmePacket.setLowerLayerId(useBbime?deviceIdString:null);
                aGmePacket.setUsePushBack(aBbmPacket.isUsePushBack());

    	if(useBbime)
    	{
        	aGmePacket.setExtendedHeaderEnabled(true);
        	aGmePacket.setExtendedHeaderType(1);
        	aGmePacket.setExtendedHeader(aBbmPacket.getExtendedHeader());

    	    // Pass on error code and message
    	    if(aBbmPacket.isPushBack() && aBbmPacket.getErrorCode() >= 48)
    	    {
                // The error code and message are copied only for push-back packets whose code is
                // 48 or more; lower codes leave the GmePacket's error fields untouched.
                aGmePacket.setErrorCode(aBbmPacket.getErrorCode());
                if(aBbmPacket.getErrorMessage() != null)
                    aGmePacket.setErrorMessage(aBbmPacket.getErrorMessage().getBytes());
            }
    	}else{
			aGmePacket.setOptions(aBbmPacket.getOptions());
	    }

        //Push on to GME
        getServiceToServicePipedOutputStream().writeObject(aGmePacket);
    }
}
