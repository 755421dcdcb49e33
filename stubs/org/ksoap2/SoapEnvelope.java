package org.ksoap2;

/**
 * Stand-in for ksoap2's SoapEnvelope (the SOAP client library org.ksoap2 is not to be had): the
 * SOAP version of an envelope. Only SOAP 1.1 is written.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
