// Stand-in for InMobi's InMobiAdRequestStatus: the outcome of an ad request; the stand-ins only ever report no fill.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode {
        NO_FILL
    }

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return "Ad request failed: " + statusCode;
    }
}
