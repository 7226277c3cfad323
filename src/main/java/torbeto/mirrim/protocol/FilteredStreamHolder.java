/*
 * Extends BaseHolder with one ServiceToServiceFilterOutputStream slot, stored by reference; it
 * stays null until setStream is called.
 */
package torbeto.mirrim.protocol;

import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * данный класс хранит сервис фильтр аутпут стрим
 */
public class FilteredStreamHolder extends BaseHolder {
    public ServiceToServiceFilterOutputStream getStream() {
        return stream;
    }

    public void setStream(ServiceToServiceFilterOutputStream stream) {
        this.stream = stream;
    }

    private ServiceToServiceFilterOutputStream stream;

}
