package com.lotus.sametime.places;

import com.lotus.sametime.core.constants.EncLevel;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): virtual places that several
 * users enter to talk together.
 */
public interface PlacesService {

    void addPlacesServiceListener(PlacesServiceListener listener);

    void removePlacesServiceListener(PlacesServiceListener listener);

    Place createPlace(String name, String title, EncLevel encLevel, int placeType, short publish);
}
