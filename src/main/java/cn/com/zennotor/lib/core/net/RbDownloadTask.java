/*
 * Downloads the URL given as the first execute() argument to destinationFile on a background
 * thread. It streams the body in 4096-byte chunks and publishes percentage progress. The outcome
 * is reduced to one of three result codes, and onPostExecute turns that code into a
 * DownloadListener call on the main thread. Missing parent directories are created, and an
 * existing file at the path is overwritten.
 */
package cn.com.zennotor.lib.core.net;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.zennotor.lib.core.tool.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 实现下载功能
 *
 */
public class RbDownloadTask extends AsyncTask<String, Integer, Integer> {
    private final String TAG = "RbDownloadTask";

    /**
     * Internal result codes passed from doInBackground to onPostExecute; they must stay distinct
     * for the switch to route correctly.
     */
    private final int SUCCESS_CODE = 0;
    private final int CANCEL_CODE = 1;
    private final int FAILURE_CODE = -1;

    private String destinationFile;
    private String fileUrl;
    private Context mContext;
    private DownloadListener downloadListener;

    public RbDownloadTask(Context context, String destinationFile, DownloadListener downloadListener) {
        this.mContext = context;
        this.destinationFile = destinationFile;
        this.downloadListener = downloadListener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        InputStream is = null;
        byte[] buf = new byte[4096];
        int len = 0;
        FileOutputStream fos = null;

        // Only the first parameter is used; any others are ignored.
        fileUrl = params[0];
        LogUtils.v(TAG, "即将下载文件: " + fileUrl);
        Request request = new Request.Builder().url(fileUrl).build();
        Response response = null;
        try {
            // An IOException leaves response null, which takes the FAILURE_CODE branch.
            response = new RbHttp().getHttpClient().newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response != null) {
            // Any status above 300 is a failure; the body is closed first so the connection is
            // released.
            if (response.code() > 300) {
                response.body().close();
                LogUtils.v(TAG, "Response error code: " + response.code());
                return FAILURE_CODE;
            }
            ResponseBody body = response.body();
            // contentLength() is -1 when the size is unknown, which skips progress reporting
            // below.
            long fileLength = body.contentLength();
            try {
                File file = new File(destinationFile);
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }

                fos = new FileOutputStream(file);

                is = body.byteStream();
                long sum = 0;

                while ((len = is.read(buf)) != -1) {
                    // Cancellation is checked after each read; returning here still runs the
                    // finally block, and the bytes already written stay in the file.
                    if (isCancelled()){
                        is.close();
                        return CANCEL_CODE;
                    }

                    fos.write(buf, 0, len);

                    sum += len;
                    if (fileLength > 0) {
                        // The long product avoids overflow before dividing; for example, 4096
                        // bytes of an 8192-byte file gives 4096 * 100 / 8192 = 50.
                        int progress = (int) (sum * 100 / fileLength);
                        publishProgress(progress);
                    }
                }
                // The finally block still closes both streams and the body before the code is
                // returned.
                return SUCCESS_CODE;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Closed in every path that reached streaming, whether it succeeded, was cancelled
                // or failed.
                if (response.body() != null) {
                    response.body().close();
                }
            }

            // Reached only after an IOException during file or stream handling.
            return FAILURE_CODE;
        } else {
            return FAILURE_CODE;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (downloadListener != null)
            downloadListener.onProgress(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The codes are int constants, so result is unboxed to pick the matching listener
        // callback.
        switch (result) {
            case SUCCESS_CODE:
                LogUtils.v(TAG, "文件成功下载：" + destinationFile);
                if (downloadListener != null){
                    downloadListener.onSuccess(fileUrl, destinationFile);
                }
                break;
            case CANCEL_CODE:
                LogUtils.v(TAG, "onPostExecute: 文件下载取消");
                if (downloadListener != null){
                    downloadListener.onCancel();
                }
                break;
            case FAILURE_CODE:
                LogUtils.v(TAG, "onPostExecute: 文件下载出错");
                if (downloadListener != null){
                    downloadListener.onFailed();
                }
                break;
        }
    }

    // A cancelled AsyncTask gets onCancelled instead of onPostExecute.
    @Override
    protected void onCancelled(Integer result) {
        if (downloadListener != null)
            downloadListener.onCancel();
    }

    /**
     * AsyncTask delivers each callback on the main thread; onProgress gets percentages from 0 to
     * 100, and only when the length is known.
     */
    public interface DownloadListener {

        void onSuccess(String imageUrl, String savePath);

        void onProgress(Integer... progress);

        void onCancel();

        void onFailed();
    }
}
