/*
 * Serves as the JAXB object factory for the pap20 package. The XmlRegistry annotation lets a
 * JAXBContext built for this package find the class. Each create method returns a new instance
 * made with that type's no-argument constructor. The factory keeps no state, so the methods can be
 * called in any order.
 */
package org.alnolio.dtd.pap20;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * JAXB creates the registry itself, so it needs this public no-argument constructor.
     */
    public ObjectFactory() {
    }

    /**
     * Every call makes a new object, so callers never share an instance.
     */
    public CancelResponse createCancelResponse() {
        return new CancelResponse();
    }

    public Address createAddress() {
        return new Address();
    }

    public CancelResult createCancelResult() {
        return new CancelResult();
    }

    public Pap createPap() {
        return new Pap();
    }

    public PushResponse createPushResponse() {
        return new PushResponse();
    }

    public CancelMessage createCancelMessage() {
        return new CancelMessage();
    }

    public ProgressNote createProgressNote() {
        return new ProgressNote();
    }

    public PushMessage createPushMessage() {
        return new PushMessage();
    }

    public ResultnotificationMessage createResultnotificationMessage() {
        return new ResultnotificationMessage();
    }

    public StatusqueryResult createStatusqueryResult() {
        return new StatusqueryResult();
    }

    public BadmessageResponse createBadmessageResponse() {
        return new BadmessageResponse();
    }

    public CcqMessage createCcqMessage() {
        return new CcqMessage();
    }

    public ResponseResult createResponseResult() {
        return new ResponseResult();
    }

    public StatusqueryResponse createStatusqueryResponse() {
        return new StatusqueryResponse();
    }

    public CcqResponse createCcqResponse() {
        return new CcqResponse();
    }

    public ResultnotificationResponse createResultnotificationResponse() {
        return new ResultnotificationResponse();
    }

    public QualityOfService createQualityOfService() {
        return new QualityOfService();
    }

    /**
     * New message types bound in this package get a matching create method here.
     */
    public StatusqueryMessage createStatusqueryMessage() {
        return new StatusqueryMessage();
    }

}
