package net.rim.service.filterstreames;

/**
 * The output filter registered under SRP/HGME, whose key ("SRPHGMEOUT1") is the one of SRPH's
 * output to GME: the same filter as SrphToGmeFilterOutputStream.
 */
public class SrpToHgmeFilterB extends SrphToGmeFilterOutputStream {
}
