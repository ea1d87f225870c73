// Stand-in for the Tencent COS Android SDK, not the real library. There is no cloud here:
// a local folder stands for each bucket. upload() asks the service's credential provider for
// credentials once (failing with CosXmlClientException if that throws), then on a background
// thread copies srcPath to <root>/<bucket>/<cosPath>, where root is the system property
// "cos.root" or else <java.io.tmpdir>/cos. The task answers onSuccess with accessUrl = the
// file: URI of the copy, or onFail(request, CosXmlClientException, null) when it cannot be made.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TransferManager {
    private final CosXmlService service;
    private final TransferConfig config;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
        this.config = config;
    }

    public COSXMLUploadTask upload(PutObjectRequest request, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(request);
        try {
            service.getCredentialProvider().getCredentials();
        } catch (Exception e) {
            task.finish(null, new CosXmlClientException("could not get credentials", e));
            return task;
        }
        new Thread(() -> {
            try {
                File target = copy(request);
                CosXmlResult result = new CosXmlResult();
                result.accessUrl = target.toURI().toString();
                task.finish(result, null);
            } catch (Exception e) {
                task.finish(null, new CosXmlClientException("upload of " + request.getSrcPath() + " failed", e));
            }
        }).start();
        return task;
    }

    private static File copy(PutObjectRequest request) throws IOException {
        if (request.getBucket() == null) throw new IOException("no bucket");
        String root = System.getProperty("cos.root", new File(System.getProperty("java.io.tmpdir"), "cos").getPath());
        String key = request.getCosPath().replaceFirst("^/+", "");
        File target = new File(new File(root, request.getBucket()), key);
        File parent = target.getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        Files.copy(new File(request.getSrcPath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target;
    }
}
