// Stand-in for the Tencent COS Android SDK, not the real library: a failure on this side
// (no credentials, unreadable source file, no bucket).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
