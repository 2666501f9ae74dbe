// Stand-in for Amazon Mobile Ads (com.amazon.device.ads, not served): why an ad did not load.
package com.amazon.device.ads;

public class AdError {

    private final String code;
    private final String message;

    AdError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
