/*
 * Handles the outcome of one upload of the cached log: a 200 response deletes the cache file,
 * while any other status or an error asks HttpLogCache.scheduleRetry for another attempt with the
 * count raised by one, but only while the count is below 1.
 */
package http.log.cache;

import app.base.cache.HttpLogCache;

import net.core.Callback;
import net.core.http.Logger;
import net.core.http.response.HttpResponse;
import app.common.util.text.StringBuilderFactory;

import java.io.File;

/**
 * Http日志上报的回调，成功时删除缓存文件，失败时重新上报
 */
public final class UploadCallbackImpl implements Callback {

    /**
     * Retries already made before this callback; only values below 1 allow another.
     */
    public final int retryCount;
    public final String url;
    public final String filePath;

    public UploadCallbackImpl(int retryNum, String url, String filePath) {
        this.retryCount = retryNum;
        this.url = url;
        this.filePath = filePath;
    }


    @Override
    public void onComplete(HttpResponse response) {
        if(response.code == 200){
            Logger.logInfoWithTag("base_http_report", "开始删除Http日志缓存文件");
            // The file deleted is the one HttpLogCache.getCacheFile returns, not filePath.
            File file = HttpLogCache.getCacheFile();
            if(file != null){
                file.delete();
                Logger.logInfoWithTag("base_http_report", "删除Http日志缓存文件成功");
            }

            Logger.logInfoWithTag("base_http_report", "Http日志上传成功，删除文件");
        }else{
            Logger.logInfoWithTag("base_http_report", StringBuilderFactory
                    .createBuilder("Http日志未上传成功,状态码：")
                    .append(response.code)
                    .append(",当前失败重传次数:")
                    .append
                            (this.retryCount).toString());

            // A callback with count 0 schedules one retry with count 1; if that one also fails, no
            // further retry follows.
            if(this.retryCount < 1){
                HttpLogCache.scheduleRetry(this.url, this.filePath, this.retryCount + 1);
            }
        }
    }

    @Override
    public void onError(Exception error) {
        Logger.logInfoWithTag("base_http_report", StringBuilderFactory
                .createBuilder("Http日志未上传成功,当前失败重传次数:")
                .append(this.retryCount)
                .append(",")
                .append(error.getMessage()).toString());

        // Same limit as for a non-200 response, so an error and a bad status share one retry
        // budget.
        if(this.retryCount < 1){
            HttpLogCache.scheduleRetry(this.url, this.filePath, this.retryCount + 1);
        }

        error.printStackTrace();
    }
}
