// Stand-in for the AMap location SDK 1.x, written from the project's calls: the error carried by each fix (0 = good fix).
package com.amap.api.location.core;

public class AMapLocException extends Exception {
    private final int errorCode;

    public AMapLocException(int errorCode, String message) { super(message); this.errorCode = errorCode; }

    public int getErrorCode() { return errorCode; }
}
