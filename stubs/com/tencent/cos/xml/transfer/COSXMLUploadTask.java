// Stand-in for the Tencent COS Android SDK, not the real library: one running upload. The
// outcome goes to the listener when both are there: on the upload thread if the listener was set
// first, else on the thread that sets the listener.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class COSXMLUploadTask {
    private final PutObjectRequest request;
    private CosXmlResultListener listener;
    private boolean finished;
    private CosXmlResult result;
    private CosXmlClientException error;

    COSXMLUploadTask(PutObjectRequest request) {
        this.request = request;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        synchronized (this) {
            this.listener = listener;
            if (!finished) return;
        }
        deliver(listener);
    }

    void finish(CosXmlResult result, CosXmlClientException error) {
        CosXmlResultListener l;
        synchronized (this) {
            this.result = result;
            this.error = error;
            finished = true;
            l = listener;
        }
        if (l != null) deliver(l);
    }

    private void deliver(CosXmlResultListener l) {
        if (error == null) {
            l.onSuccess(request, result);
        } else {
            l.onFail(request, error, null);
        }
    }
}
