// Stand-in for Huawei Mobile Services (com.huawei.hms:base), from Huawei's repository, not served here:
// the members the app calls, letting it run without HMS.
package com.huawei.hms.common;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
