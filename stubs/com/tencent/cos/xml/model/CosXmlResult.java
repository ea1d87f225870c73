// Stand-in for the Tencent COS Android SDK, not the real library: the result of a finished
// upload; accessUrl is where the object can be read.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public String accessUrl;
}
