package net.rim.service.filterstreames;

/**
 * The input filter registered under SRP/HGME, whose key ("SRPHGMEIN1") is the one of SRPH's input
 * from GME: the same filter as GmeToSrphFilterInputStream.
 */
public class SrpToHgmeFilterA extends GmeToSrphFilterInputStream {
}
