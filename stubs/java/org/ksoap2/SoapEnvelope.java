// Stand-in for ksoap2: the SOAP envelope version and the bodies sent and received (not the real library).
package org.ksoap2;

public class SoapEnvelope {

    // SOAP 1.1, the only version this stand-in speaks
    public static final int VER11 = 110;

    // Namespace of the SOAP 1.1 envelope
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;

    // What is sent inside soap:Body (a SoapObject) and what came back (the element in soap:Body)
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
