// Stand-in for ksoap2: the envelope callers fill with a request SoapObject and read the
// response from (not the real library).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    // .NET style: parameters are unqualified children in the method's namespace. This
    // stand-in always writes them that way.
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    // The first child of the response element, e.g. GetImageResult inside GetImageResponse;
    // null when nothing was received or the response element is empty
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject))
            return null;
        SoapObject body = (SoapObject) bodyIn;
        return body.getPropertyCount() > 0 ? body.getProperty(0) : null;
    }
}
