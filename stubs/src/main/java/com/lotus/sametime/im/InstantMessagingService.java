package com.lotus.sametime.im;

import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): instant message channels with
 * other users.
 */
public interface InstantMessagingService {

    void registerImType(int type);

    void addImServiceListener(ImServiceListener listener);

    void removeImServiceListener(ImServiceListener listener);

    Im createIm(STUser partner, EncLevel encLevel, int type);
}
