package torbeto.mirrim.protocol;

import net.rim.shared.service.Service;

/**
 * A marker interface for push services within the service framework.
 */
public interface PushService2 extends Service
{
    /**
     * The Push Protocol "Type" constant.
     */
    public static final String PUSH_TYPE = "PUSH";
}
