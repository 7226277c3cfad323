package net.rim.service;

/**
 * This class is written to assist the Service developer by providing
 * two types of pipes. 
 * One is a direct Content based message passing pipe.
 * Another is a virtual pipe end. 
 * This is an user defined pipe mechanism to allow you to 
 * have state based message passing mechanism. 
 * Use of a virtual pipe end requies you to implement
 * the corresponding behavior in your Filterstreams or your
 * Service implementation itself.
 * 
 *
 */
public class ServicePipes {

	/**
	 * the current Service
	 */
	private Service currentService;
	/**
	 *  service id of the other Service. To contrast with the
	 *  current Service
	 */
	private String theOtherServiceId;
	
	/**
	 *  Filterstream that is used to consume message 
	 *  from a direct ServiceToService PipedInputStream
	 */
    private ServiceToServiceFilterInputStream servicetoServiceFilterInputStream;
    
	/**
	 *  Filterstream that is used to produce a message on to a 
	 *  direct ServiceToService PipedOutputStream 
	 */
    private ServiceToServiceFilterOutputStream serviceToServiceFilterOutputStream;
	
	
	/**
	 * Whether the current Service is higher than the other Service
	 */
	private boolean higher;
	
	/**
	 * The object that implements the virtual PipeEnd
	 */
	private PipeEnd pipeEnd;
	
	
	/**
	 * This is a convienience constructor assuming
	 * you have loaded only one Filterstream at each end of this pipe
	 * @param currentService
	 * @param theOtherServiceId
	 * @throws Throwable
	 */
	public ServicePipes(Service currentService, String theOtherServiceId)
			throws Throwable {
		// Uses filterstream index 1, the index every FiltersClasses key is registered under.
		this( currentService,  theOtherServiceId, 1);
	}


	/**
	 * This is the constructor that should be used most of the time 
	 * You specify 
	 *  1. the current service 
	 *  2. the name/service id of the other service to create a Direct pipe terminal/channel
	 *  3. and the index of the filterstream
	 *  
	 * @param currentService
	 * @param theOtherServiceId
	 * @param indexOfFilterstream
	 * @throws Throwable
	 */
	public ServicePipes(Service currentService, String theOtherServiceId, int indexOfFilterstream)
			throws Throwable {

		// The id and the service must be set before the create calls, because those calls read
		// them back through the getters.
		setTheOtherServiceId(theOtherServiceId);
		setCurrentServiceId(currentService);
		// The input create returns null, rather than throwing, when the stream found is not an
		// input stream. So the input filter can be null. The output create, in contrast, throws
		// and aborts construction.
		setServicetoServiceFilterInputStream(ServiceToServiceFilterInputStream.create(getCurrentService(),getTheOtherServiceId(), indexOfFilterstream));
		setServiceToServiceFilterOutputStream(ServiceToServiceFilterOutputStream.create(getCurrentService(),getTheOtherServiceId(), indexOfFilterstream));
		
		// higher keeps its default of false unless isServiceHigher says so. Nothing here resets it
		// to false.
		if(getCurrentService().isServiceHigher(getTheOtherServiceId())) {
			setHigher(true);
		}
	}
	

	/*
	 * Standard Getters 
	 * 
	 * 
	 * 
	 */
	public Service getCurrentService() {
		return currentService;
	}
	


	public ServiceToServiceFilterInputStream getServicetoServiceFilterInputStream(){
		return servicetoServiceFilterInputStream;
	}

	public ServiceToServiceFilterOutputStream getServiceToServiceFilterOutputStream(){
		return serviceToServiceFilterOutputStream;
	}
	
	public String getTheOtherServiceId() {
		return theOtherServiceId;
	}

	
	/**
	 * This method finds the actual virtual Pipe end
	 * used by the Service that checked if it is higher than the other Service.
	 * If the initiator is higher than the other service during construction
	 * we will find the both pipes heading towards the other service and vice versa
	 * @param pipeEndNameOfDefinedPipeEnd - this is how the other service knows what PipeEnd to look
	 * @return the mirror reflected pipe end
	 */
	public synchronized PipeEnd getVirtualPipeEnd(String pipeEndNameOfDefinedPipeEnd) {
		
		// The role chosen at construction decides which lookup is used. Each side passes the same
		// pipe end name and the other service's id.
		if(isHigher())
		{
			return getCurrentService().getVirtualPipeEndOfHigherService(getTheOtherServiceId(),pipeEndNameOfDefinedPipeEnd);
		}
		else
			return getCurrentService().getVirtualPipeEndOfLowerService(getTheOtherServiceId(),pipeEndNameOfDefinedPipeEnd);
	}
	
	public boolean isHigher() {
		return higher;
	}


	


	/*
	 * 
	 * 
	 * Standard Setters defined here
	 * 
	 * 
	 */
	public void setCurrentServiceId(Service currentService) {
		this.currentService = currentService;
	}


	public void setHigher(boolean higher) {
		this.higher = higher;
	}

	public void setServicetoServiceFilterInputStream(
			ServiceToServiceFilterInputStream servicetoServiceFilterInputStream) {
		this.servicetoServiceFilterInputStream = servicetoServiceFilterInputStream;
	}

	public void setServiceToServiceFilterOutputStream(
			ServiceToServiceFilterOutputStream serviceToServiceFilterOutputStream) {
		this.serviceToServiceFilterOutputStream = serviceToServiceFilterOutputStream;
	}


    public void setTheOtherServiceId(String theOtherServiceId) {
		this.theOtherServiceId = theOtherServiceId;
	}
}
