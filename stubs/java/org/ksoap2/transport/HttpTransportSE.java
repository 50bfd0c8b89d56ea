// Stand-in for ksoap2: sends a SOAP 1.1 request over HttpURLConnection and parses the answer
// into SoapObject trees (not the real library).
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {

    private static final int TIMEOUT_MS = 20000;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    // Posts envelope.bodyOut and puts the element found in soap:Body into envelope.bodyIn.
    // A soap:Fault throws SoapFault; any other failure throws IOException.
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = buildRequest(envelope).getBytes(StandardCharsets.UTF_8);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream out = conn.getOutputStream();
            out.write(request);
            out.close();

            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] response = in == null ? new byte[0] : readAll(in);
            if (status != 200 && status != 500)
                throw new IOException("HTTP " + status + " from " + url);

            Element body;
            try {
                body = parseBody(response);
            } catch (IOException e) {
                // A 500 without a readable fault
                if (status == 500)
                    throw new IOException("HTTP 500 from " + url, e);
                throw e;
            }
            Element first = firstChildElement(body);
            if (first != null && "Fault".equals(first.getLocalName()))
                throw new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"));
            if (status == 500)
                throw new IOException("HTTP 500 from " + url);
            envelope.bodyIn = first == null ? null : toSoapObject(first);
        } finally {
            conn.disconnect();
        }
    }

    // <soap:Envelope><soap:Body><METHOD xmlns="NAMESPACE"><Param>text</Param>...</METHOD></soap:Body></soap:Envelope>
    private static String buildRequest(SoapEnvelope envelope) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // The envelope is always written in the SOAP 1.1 namespace, and envelope.version and
        // dotNet are never read here, unlike ksoap2, which writes the envelope namespace that
        // matches the version it was given, such as SOAP 1.2 for VER12.
        sb.append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV).append("\">");
        sb.append("<soap:Body>");
        if (envelope.bodyOut instanceof SoapObject) {
            SoapObject method = (SoapObject) envelope.bodyOut;
            sb.append('<').append(method.getName());
            if (method.getNamespace() != null && method.getNamespace().length() > 0)
                sb.append(" xmlns=\"").append(escape(method.getNamespace())).append('"');
            sb.append('>');
            writeProperties(sb, method);
            sb.append("</").append(method.getName()).append('>');
        }
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    // Each property as an unqualified child; a SoapObject value nests its own properties
    private static void writeProperties(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            sb.append('<').append(name).append('>');
            if (value instanceof SoapObject)
                writeProperties(sb, (SoapObject) value);
            else if (value != null)
                sb.append(escape(value.toString()));
            sb.append("</").append(name).append('>');
        }
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1)
                buf.write(chunk, 0, n);
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }

    // The soap:Body element of a response
    private static Element parseBody(byte[] xml) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(null);
            doc = builder.parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP response: " + e.getMessage(), e);
        }
        Element root = doc.getDocumentElement();
        if (root == null || !"Envelope".equals(root.getLocalName()))
            throw new IOException("No soap:Envelope in the response");
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "Body".equals(n.getLocalName()))
                return (Element) n;
        }
        throw new IOException("No soap:Body in the response");
    }

    // An element with child elements becomes a SoapObject of them; any other a SoapPrimitive
    private static SoapObject toSoapObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element child = (Element) n;
            if (firstChildElement(child) != null)
                object.addProperty(child.getLocalName(), toSoapObject(child));
            else
                object.addProperty(child.getLocalName(),
                        new SoapPrimitive(child.getNamespaceURI(), child.getLocalName(), child.getTextContent()));
        }
        return object;
    }

    private static Element firstChildElement(Element element) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element)
                return (Element) n;
        }
        return null;
    }

    // Text of the first child with this local name, or null
    private static String childText(Element element, String localName) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName()))
                return n.getTextContent();
        }
        return null;
    }
}
