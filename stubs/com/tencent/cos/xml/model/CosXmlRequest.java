// Stand-in for the Tencent COS Android SDK, not the real library: base of the requests.
package com.tencent.cos.xml.model;

public abstract class CosXmlRequest {
}
