// Stand-in for xUtils 2's RequestParams (not served here): body parts of a multipart form.
package com.lidroid.xutils.http;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {

    private final MultipartBody.Builder mBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private boolean mEmpty = true;

    /**
     * Always multipart here; xUtils 2 URL-encodes text fields when no file is added.
     */
    public void addBodyParameter(String name, String value) {
        mBody.addFormDataPart(name, value);
        mEmpty = false;
    }

    public void addBodyParameter(String name, File file) {
        mBody.addFormDataPart(name, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        mEmpty = false;
    }

    public RequestBody toBody() {
        return mEmpty ? RequestBody.create(null, new byte[0]) : mBody.build();
    }
}
