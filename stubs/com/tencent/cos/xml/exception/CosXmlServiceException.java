// Stand-in for the Tencent COS Android SDK, not the real library: a failure reported by
// the storage service (the local stand-in never raises one).
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
