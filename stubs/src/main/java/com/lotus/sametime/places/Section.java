package com.lotus.sametime.places;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a section of a place; the
 * community stand-in has one, the stage, where every member is.
 */
public class Section {

    private final List listeners = new ArrayList();

    /**
     * Always true in this stub, since every place has only its stage; in the Sametime toolkit a
     * place may have several sections and this is true only for the stage.
     */
    public boolean isStage() {
        return true;
    }

    public synchronized void addSectionListener(SectionListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeSectionListener(SectionListener listener) {
        listeners.remove(listener);
    }

    synchronized SectionListener[] getListeners() {
        return (SectionListener[]) listeners.toArray(new SectionListener[0]);
    }
}
