package net.rim.service;

/**
 * The ServicePipes class represent the pipes between two services.
 * Every services has its own pipe input stream and output stream 
 * for every service-to-service communication.
 *
 */

public class ServicePipes {
    
    /**
     * The member variable that holds the current service object.
     */
    private Service currentService;
    
    /**
     * The member variable that holds the service id for the other service.
     */
    private String theOtherServiceId;

    /**
     * The member variable that holds the service-to-service input stream.
     */
    private ServiceToServiceFilterInputStream serviceToServiceInputStream;
    
    /**
     * The member variable that holds the service-to-service output stream.
     */    
    private ServiceToServiceFilterOutputStream serviceToServiceOutputStream;
    
    /**
     * This indicates if the current service ranks higher than the other
     * service.
     */
    private boolean higher;
    
    /**
     * The member variable that holds the virtual pipe end.
     */
    private VirtualPipeEnd virtualPipeEnd;
    
    /**
     * The Constructor
     * @param currentService the current Service object
     * @param theOtherServiceId the other service's id
     * @exception Throwable if any exception occurs
     */
    public ServicePipes(Service currentService, String theOtherServiceId) throws Throwable {
        // Delegates with a queue size of 1, used for both the input and the output stream.
        this(currentService, theOtherServiceId, 1);
    }
    /**
     * The Constructor
     * @param currentService the current Service object
     * @param theOtherServiceId the other service's id
     * @param queueSize the queue size
     * @exception Throwable if any exception occurs
     */
    public ServicePipes(Service currentService, String theOtherServiceId, int queueSize) throws Throwable {
        
        // Both ids must be stored before the streams are created, because the create calls read
        // them back through the getters.
        setTheOtherServiceId(theOtherServiceId);
        setCurrentServiceId(currentService);
        

        // Input creation returns null when the factory yields another stream type, so this field
        // can end up null. Output creation throws instead, which aborts the constructor.
        setServicetoServiceFilterInputStream(ServiceToServiceFilterInputStream.create(getCurrentService(), getTheOtherServiceId(), queueSize));
        setServiceToServiceFilterOutputStream(ServiceToServiceFilterOutputStream.create(getCurrentService(), getTheOtherServiceId(), queueSize));
        
        // higher stays false unless this check passes. It is fixed at construction and decides
        // which pipe end getVirtualPipeEnd asks for.
        if (getCurrentService().isHigherThan(getTheOtherServiceId())) {
            setHigher(true);
        } 
    }
    /**
     * Return the current service object.
     * @return the current service object
     */
    public Service getCurrentService() {
        return this.currentService;
    }
    /**
     * Return the service-to-service filter input stream
     * @return service-to-service filter input stream
     */
    public ServiceToServiceFilterInputStream getServicetoServiceFilterInputStream() {
        return this.serviceToServiceInputStream;
    }
    /**
     * Return the service-to-service filter output stream
     * @return service-to-service filter output stream
     */
    public ServiceToServiceFilterOutputStream getServiceToServiceFilterOutputStream() {
        return this.serviceToServiceOutputStream;
    }
    /**
     * Return the other service's id.
     * @return the other service's id
     */
    public String getTheOtherServiceId() {
        return this.theOtherServiceId;
    }

    /**
     * Returns the virtual pipe end with the given id from the current service,
     * depending on whether the current service ranks higher than the other one.
     *
     * @param pipeId identifier of the pipe to obtain
     * @return the virtual pipe end
     */    
    
    public synchronized VirtualPipeEnd getVirtualPipeEnd(String pipeId){
        // Synchronized on this object. The rank comes from the flag set in the constructor and is
        // not recomputed, so the same pipeId always resolves to the same side.
        if (this.isHigher())
            return getCurrentService().getHigherVirtualPipeEnd(getTheOtherServiceId(), pipeId);
        else
            return getCurrentService().getLowerVirtualPipeEnd(getTheOtherServiceId(), pipeId);     
    }
    /**
     * Return whether the current service ranks higher than the other service.
     * @return true if the current service ranks higher
     */
    public boolean isHigher() {
        return this.higher;
    }
    /**
     * Set the current service object.
     * @param currentService the current service object
     */
    public void setCurrentServiceId(Service currentService) {
        // Despite the name, this stores the Service object itself, which getCurrentService
        // returns.
        this.currentService = currentService;
    }
    /**
     * Set whether the current service ranks higher than the other service.
     * @param higher value: true or false
     */
    public void setHigher(boolean higher) {
        this.higher = higher;
    }
    /**
     * Set the service-to-service filter input stream.
     * @param serviceToServiceInputStream the input stream to set
     */
    public void setServicetoServiceFilterInputStream(ServiceToServiceFilterInputStream serviceToServiceInputStream) {
        this.serviceToServiceInputStream = serviceToServiceInputStream;
    }
    /**
     * Set the service-to-service filter output stream.
     * @param serviceToServiceOutputStream the output stream to set
     */
    public void setServiceToServiceFilterOutputStream(ServiceToServiceFilterOutputStream serviceToServiceOutputStream) {
        this.serviceToServiceOutputStream = serviceToServiceOutputStream;
    }
    /**
     * Set the other service's id.
     * @param theOtherServiceId the other service's id to set
     */
    public void setTheOtherServiceId(String theOtherServiceId) {
        this.theOtherServiceId = theOtherServiceId;
    }
}
