/*
 * Uploads an image file as a multipart form to the picture API on a background thread and reports
 * the chosen image URL or a failure through a callback. A null or missing file is ignored, with no
 * callback at all. Network IO errors are replaced by a mapped response so they pass through the
 * same result check as HTTP errors.
 */
package com.ebay.app.common.utils;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.models.ad.raw.RawCapiPicture;
import com.ebay.app.common.networking.api.HttpErrorMapper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class PictureUploader {

    private ApiService api;
    private Executor executor;

    public PictureUploader() {
        // Each instance owns a new single-thread executor, so uploads from one instance run one
        // after another.
        this(ApiRepositoryImpl.getDefault(), Executors.newSingleThreadExecutor());
    }

    private PictureUploader(ApiService api, Executor executor) {
        this.api = api;
        this.executor = executor;
    }

    public void uploadPicture(File file, UploadCallback uploadCallback) {
        if(file != null && file.exists()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Response<RawCapiPicture> response;

                    try {
                        RequestBody filePart = RequestBody.create(MediaType.parse("image/jpg"), file);
                        MultipartBody body =
                              new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("file", "adUploadImage.jpg", filePart).build();

                        Call<RawCapiPicture> call = api.uploadPicture(body);
                        response = call.execute();
                    } catch (IOException e) {
                        // The substituted response lets the IO failure share the success check
                        // below instead of escaping the runnable.
                        response = HttpErrorMapper.unavailableResponse();
                    }

                    if (response.isSuccessful()) {
                        // The callback runs on the upload thread, not the caller's; a successful
                        // response can still yield a null URL when no link matches.
                        uploadCallback.onSuccess(extractImageUrl(response.body()));
                    } else {
                        uploadCallback.onFailure();
                    }
                }
            });
        }
    }

    /**
     * Returns the first link, in list order, whose size is normal or orig, so an orig link listed
     * before a normal one wins; null when none match.
     */
    private String extractImageUrl(RawCapiPicture rawPicture){
        for(RawCapiPicture.RawCapiPictureLink link : rawPicture.getLinks()){
            if("normal".equals(link.getRelSize()) || "orig".equals(link.getRelSize())) {
                return link.getUrlHref();
            }
        }
        return null;
    }

    public interface UploadCallback {
        void onSuccess(String imageUrl);

        void onFailure();
    }
}
