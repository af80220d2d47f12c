/*
 * Downloads one URL into a file on a background thread. It reports whole-number percent progress
 * to an optional ProgressBar and TextView, then reports the outcome through a CallBack.
 * doInBackground picks the path: with no file yet, run() fetches the whole body; with an existing
 * file, a probe GET compares its length against Content-Length and either finishes at once or
 * resumes through pointRun() with a Range header. Both copy loops read the shared volatile stop
 * flag after each chunk. Each path returns SUCCESS, FAILUE or ISSTOP, which onPostExecute turns
 * into the matching callback on the UI thread.
 */
package com.lanveria.jsontoview.task;

import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanveria.jsontoview.util.L;
import com.solmelor.data.StaticParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, Integer> {
    private static final String TAG = "DownloadTask";
    /**
     * Running count of bytes written by run(), used as the numerator of the percent.
     */
    int current = 0;

    public interface CallBack {
        int network_error = 1;

        void success();

        void stop();

        void failure();
    }

    public String httpurl;
    public ProgressBar progressBar;
    public TextView progress_text;
    public File file;
    /**
     * Volatile so that a write made through stop() on another thread is seen by the worker loop.
     */
    volatile boolean stop = false;
    public CallBack callBack;
    /**
     * The result codes are returned as autoboxed Integers, and onPostExecute compares them by
     * value after unboxing.
     */
    public int SUCCESS = 1;
    public int FAILUE = 2;
    public int ISSTOP = 3;

    public DownloadTask(String httpurl, ProgressBar progressBar, TextView progress_text, File file, CallBack callBack) {
        super();
        this.httpurl = httpurl;
        this.file = file;
        this.progressBar = progressBar;
        this.progress_text = progress_text;
        this.callBack = callBack;
    }

    /**
     * Leaves progress_text null, so onProgressUpdate updates only the bar.
     */
    public DownloadTask(String httpurl, ProgressBar progressBar, File file, CallBack callBack) {
        super();
        this.httpurl = httpurl;
        this.file = file;
        this.progressBar = progressBar;
        this.callBack = callBack;
    }

    /**
     * Takes effect only after the chunk being read has been written. The file keeps the bytes
     * written so far, so a later task on the same file goes through the resume path.
     */
    public void stop(boolean isstop) {
        stop = isstop;
    }

    public Integer run() {

        InputStream in = null;
        HttpURLConnection urlcon = null;
        OutputStream out = null;
        try {
            urlcon = (HttpURLConnection) new URL(httpurl).openConnection();
            urlcon.setConnectTimeout((int) StaticParameter.Timeout);
            urlcon.setReadTimeout((int) StaticParameter.Timeout);
            // Asking for the identity encoding makes Content-Length count the same bytes that get
            // written to disk, not a compressed size.
            urlcon.setRequestProperty("Accept-Encoding", "identity");
            urlcon.connect();
            // Any other status returns FAILUE before the output file is opened.
            if (urlcon.getResponseCode() == 200) {
                in = urlcon.getInputStream();
                // FileOutputStream truncates the target, so this path always writes from byte
                // zero.
                out = new FileOutputStream(this.file);

                int totalSize = urlcon.getContentLength();
                L.i(TAG, "getContentLength：" + totalSize);

                if (in != null) {
                    byte buf[] = new byte[1048576];
                    int rd;
                    while ((rd = in.read(buf)) != -1) {
                        out.write(buf, 0, rd);
                        current += rd;
                        // Example: after 524288 bytes of a 2097152-byte body, this gives 25.0,
                        // which is published as 25.
                        double codePercent = ((double) current / (double) totalSize) * 100;
                        L.i(TAG, "loading：" + codePercent);
                        publishProgress((int) codePercent);
                        // The stop flag is checked after the write, so the chunk just read is kept
                        // in the file.
                        if (stop) {
                            return ISSTOP;
                        }
                    }
                }
                return SUCCESS;
            } else {
                return FAILUE;
            }

        } catch (MalformedURLException e) {
            L.i(TAG, "URL 地址无效");
            e.printStackTrace();
            return FAILUE;
        } catch (IOException e) {
            e.printStackTrace();
            return FAILUE;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null) {
                    out.close();
                }
                if (urlcon != null)
                    urlcon.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Resumes the download with a Range request, appending to the existing file. */
    public Integer pointRun() {

        URL url = null;
        RandomAccessFile raf = null;
        InputStream in = null;
        HttpURLConnection urlcon = null;
        // The current file length serves as both the Range start and the seek offset, so the
        // requested bytes line up with the end of the file.
        long currentLen = file.length();
        try {
            url = new URL(httpurl);
            urlcon = (HttpURLConnection) url.openConnection();
            urlcon.setRequestProperty("Range", "bytes=" + currentLen + "-");
            urlcon.setRequestProperty("Accept-Encoding", "identity");
            urlcon.setConnectTimeout((int) StaticParameter.Timeout);
            urlcon.setReadTimeout((int) StaticParameter.Timeout);
            urlcon.connect();
            // Only 206 Partial Content is accepted. A plain 200, meaning the server sent the whole
            // body, falls through to FAILUE.
            if (urlcon.getResponseCode() == 206) {

                // A partial response's Content-Length counts only the remaining bytes, so the
                // bytes already on disk are added back. Example: 3000000 on disk plus 1000000
                // remaining gives 4000000.
                long totalSize = urlcon.getContentLength() + currentLen;
                L.i(TAG, "当前下载的文件大小为：" + totalSize);
                in = urlcon.getInputStream();
                raf = new RandomAccessFile(this.file, "rw");
                // "rw" mode keeps the existing contents, and seeking to the old end appends the
                // new bytes after them.
                raf.seek(currentLen);

                byte buf[] = new byte[1048576];
                int rd;
                while ((rd = in.read(buf)) != -1) {
                    raf.write(buf, 0, rd);
                    currentLen += rd;
                    // The percent starts from the bytes already on disk, so the bar resumes near
                    // where it stopped rather than at zero.
                    double codePercent = ((double) currentLen / (double) totalSize) * 100;
                    publishProgress((int) codePercent);
                    if (stop) {
                        return ISSTOP;
                    }
                }
                return SUCCESS;
            } else {
                L.i(TAG, "下载状态码：" + urlcon.getResponseCode() + "   总大小：" + urlcon.getContentLength());
                return FAILUE;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return FAILUE;
        } catch (IOException e) {
            e.printStackTrace();
            return FAILUE;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (raf != null)
                    raf.close();
                if (urlcon != null)
                    urlcon.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Integer doInBackground(String... params) {

        // An existing file triggers a header probe. That connection is dropped once its status and
        // length have been read, and the actual transfer opens its own connection.
        if (file.exists()) {
            try {
                HttpURLConnection urlcon = (HttpURLConnection) new URL(httpurl).openConnection();
                urlcon.setConnectTimeout((int) StaticParameter.Timeout);
                urlcon.setReadTimeout((int) StaticParameter.Timeout);
                urlcon.setRequestProperty("Accept-Encoding", "identity");
                urlcon.connect();
                L.i(TAG, "下载状态码1111：" + urlcon.getResponseCode() + "   总大小：" + urlcon.getContentLength());
                if (urlcon.getResponseCode() == 200) {
                    long fileSize = urlcon.getContentLength();
                    // An equal length is taken to mean the download is complete. Any other length,
                    // shorter or longer, is handed to the Range resume.
                    if (file.length() == fileSize) {
                        urlcon.disconnect();
                        return SUCCESS;
                    } else {
                        urlcon.disconnect();
                        return pointRun();
                    }
                } else {
                    urlcon.disconnect();
                    return FAILUE;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return FAILUE;
            } catch (IOException e) {
                e.printStackTrace();
                return FAILUE;
            }
        } else {
            return run();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A value outside the three codes calls no callback.
        if (result == SUCCESS) {
            callBack.success();
        } else if (result == FAILUE) {
            callBack.failure();
        } else if (result == ISSTOP) {
            callBack.stop();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        if (progressBar != null) {
            // The maximum is 100 because every published value is a percentage.
            progressBar.setMax(100);
        }
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (progressBar != null) {
            // values[0] is the single percent passed to publishProgress by either copy loop.
            progressBar.setProgress(values[0]);
        }
        if (progress_text != null) {
            progress_text.setText(values[0] + "%");
        }
    }

}
