/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.spaces;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/spaces", name = "PostRequest")
    public JAXBElement<MspPostRequest> createPostRequest(MspPostRequest value) {
        return new JAXBElement<MspPostRequest>(new QName("http://schemas.live.com/mws/2006/10/spaces", "PostRequest"), MspPostRequest.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/spaces", name = "PostResponse")
    public JAXBElement<MspPostResponse> createPostResponse(MspPostResponse value) {
        return new JAXBElement<MspPostResponse>(new QName("http://schemas.live.com/mws/2006/10/spaces", "PostResponse"), MspPostResponse.class, null, value);
    }
}
