// Stand-in for ksoap2-android, which no registry reached here serves: only the members that the app calls.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public String getNamespace() {
        return version == VER12 ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/";
    }
}
