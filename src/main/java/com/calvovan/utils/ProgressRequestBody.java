package com.calvovan.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body that uploads a file and reports the percentage sent. The callbacks run on the main
 * thread, so they may touch views.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int DEFAULT_BUFFER_SIZE = 2048;

    private final File mFile;
    private final UploadCallbacks mListener;
    private final String mContentType;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(File file, UploadCallbacks listener, String contentType) {
        mFile = file;
        mListener = listener;
        mContentType = contentType;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mContentType);
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long uploaded = 0;
        int lastPercentage = -1;
        try (FileInputStream in = new FileInputStream(mFile)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                int percentage = fileLength > 0 ? (int) Math.min(100, 100 * uploaded / fileLength) : 100;
                // Reported only when it changes, so the main thread gets at most 101 posts.
                if (percentage != lastPercentage) {
                    lastPercentage = percentage;
                    mHandler.post(() -> mListener.onProgressUpdate(percentage));
                }
            }
        } catch (IOException e) {
            mHandler.post(mListener::onError);
            throw e;
        }
        mHandler.post(mListener::onFinish);
    }

    /**
     * Receives the upload progress of a ProgressRequestBody, on the main thread.
     */
    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

}
