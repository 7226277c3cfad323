// Stand-in for the health-monitoring framework's service exception (com.rim.framework).
package com.rim.framework.service;

public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }
}
