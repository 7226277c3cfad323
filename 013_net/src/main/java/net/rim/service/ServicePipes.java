/*
 * Pairs the current service with one other service by building the filter input and output streams
 * between them and recording whether the current service ranks higher. The constructor stores both
 * ids before creating the streams, because the stream factories read them through the getters. The
 * higher flag set there picks which virtual pipe-end lookup getVirtualPipeEnd uses later.
 */
package net.rim.service;

public class ServicePipes {
    
    private Service currentService;
    private String otherServiceId;
    private ServiceToServiceFilterInputStream servicetoServiceFilterInputStream;
    private ServiceToServiceFilterOutputStream serviceToServiceFilterOutputStream;
    private boolean higher;
    private PipeEnd pipeEnd;
    public ServicePipes(Service currentService, String otherServiceId) throws Throwable {
        // Uses queue type 1 when the caller gives none.
        this(currentService, otherServiceId, 1);
    }
    public ServicePipes(Service currentService, String otherServiceId, int queueType) throws Throwable {
        setTheOtherServiceId(otherServiceId);
        setCurrentServiceId(currentService);
        // The input stream carries packets from the other service and the output stream carries
        // packets to it. If the input factory yields no input stream this field is null, while the
        // output factory throws instead.
        setServicetoServiceFilterInputStream(ServiceToServiceFilterInputStream.create(getCurrentService(), getTheOtherServiceId(), queueType));
        setServiceToServiceFilterOutputStream(ServiceToServiceFilterOutputStream.create(getCurrentService(), getTheOtherServiceId(), queueType));
        // higher stays false unless the current service reports itself higher than the other one.
        if (getCurrentService().isServiceHigher(getTheOtherServiceId())) {
            setHigher(true);
        }
    }
    
    public Service getCurrentService() {
        return currentService;
    }
    public ServiceToServiceFilterInputStream getServicetoServiceFilterInputStream() {
        return servicetoServiceFilterInputStream;
    }
    public ServiceToServiceFilterOutputStream getServiceToServiceFilterOutputStream() {
        return serviceToServiceFilterOutputStream;
    }
    public String getTheOtherServiceId() {
        return otherServiceId;
    }

    /**
     * Synchronized on this instance; the lookup is delegated to the current service, and the
     * caller is passed through unchanged.
     */
    public synchronized PipeEnd getVirtualPipeEnd(String caller) {
        PipeEnd pipeEnd;
        if (isHigher()) {
            pipeEnd = getCurrentService().getVirtualPipeEndOfHigherService(getTheOtherServiceId(), caller);
        } else {
            pipeEnd = getCurrentService().getVirtualPipeEndOfLowerService(getTheOtherServiceId(), caller);
        }
        return pipeEnd;
    }
    
    public boolean isHigher() {
        return higher;
    }
    
    public void setCurrentServiceId(Service currentServiceId) {
        this.currentService = currentServiceId;
    }
    public void setHigher(boolean higher) {
        this.higher = higher;
    }
    public void setServicetoServiceFilterInputStream(ServiceToServiceFilterInputStream servicetoServiceFilterInputStream) {
        this.servicetoServiceFilterInputStream = servicetoServiceFilterInputStream;
    }
    public void setServiceToServiceFilterOutputStream(ServiceToServiceFilterOutputStream serviceToServiceFilterOutputStream) {
        this.serviceToServiceFilterOutputStream = serviceToServiceFilterOutputStream;
    }
    public void setTheOtherServiceId(String theOtherServiceId) {
        this.otherServiceId = theOtherServiceId;
    }

}
