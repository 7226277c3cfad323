package net.rim.protocol.im.service.sync;

import javax.xml.namespace.QName;

/**
 * Qualified names of the ssync elements. Every name uses the same NAMESPACE and PREFIX, so
 * changing either one changes every element that is written or matched.
 */
public interface SyncConstants {

    /** The namespace. */
    static final String NAMESPACE = "http://schemas.xmlsoap.org/ws/2005/08/ssync";
    
    /** Prefix for the namespace. */
    static final String PREFIX = "ssync";
    
    /** Qualified name for the base knowledge open tag. */
    static final QName BASE_KNOWLEDGE = new QName(NAMESPACE, "BaseKnowledge", PREFIX);

    /** Qualified name for the learned knowledge open tag. */
    static final QName LEARNED_KNOWLEDGE = new QName(NAMESPACE, "LearnedKnowledge", PREFIX);

    /** Qualified name for the data set changes open tag. */
    static final QName DATA_SET_CHANGES = new QName(NAMESPACE, "DataSetChanges", PREFIX);

    /** Qualified name for the new object open tag. */
    static final QName NEW_OBJECT = new QName(NAMESPACE, "NewObject", PREFIX);

    /** Qualified name for the updated object open tag. */
    static final QName UPDATED_OBJECT = new QName(NAMESPACE, "UpdatedObject", PREFIX);

    /** Qualified name for the resource deleted open tag. */
    static final QName RESOURCE_DELETED = new QName(NAMESPACE, "ResourceDeleted", PREFIX);
    
    /** Qualified name for the filter open tag. */
    static final QName FILTER = new QName(NAMESPACE, "Filter", PREFIX);

}
