// Stand-in for Restlet's org.restlet.data.Status (Restlet is not served): an HTTP status code, codes 1000-1099 being
// connector errors (the call never reached the server).
package org.restlet.data;

public class Status {

    public static final Status CONNECTOR_ERROR_COMMUNICATION = new Status(1001);

    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean isConnectorError() {
        return code >= 1000 && code < 1100;
    }

    public boolean isError() {
        return code >= 400;
    }

    @Override
    public String toString() {
        return "Status " + code;
    }
}
