package net.rim.sdk.alxbuilder;

public class AlxBuilder {}
