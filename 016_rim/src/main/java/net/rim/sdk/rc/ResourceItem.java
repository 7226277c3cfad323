package net.rim.sdk.rc;

public class ResourceItem {}
