package net.rim.sdk;

public class StringToLong {}
