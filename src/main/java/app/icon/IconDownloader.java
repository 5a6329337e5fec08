/*
 * Downloads an image from a URL on a background thread and saves it as a PNG at a fixed path under
 * a "firebase" folder on external storage, reporting the HTTP status or a failure through a
 * Callback. downloadIcon fetches and decodes the image, then hands it to saveBitmap with
 * APP_VERSION_ICON_PATH.
 */
package app.icon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import c.c.a.e.callback.Callback;

import app.stats.util.DebugLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Icon图片下载
 */
public class IconDownloader {

    /**
     * Built once, when the class loads, from the external storage root.
     */
    public static final String FIREBASE_DIR = Environment.getExternalStorageDirectory()+"/firebase/";
    public static final String APP_VERSION_ICON_PATH = FIREBASE_DIR + "firebase_data_appversion.png";

    /**
     * 存储本地图片
     * @param bitmap 通过URL转换成的bitmap
     * @param savePath 保存路径
     */
    public static void saveBitmap(Bitmap bitmap, String savePath) throws IOException {
        File file = new File(FIREBASE_DIR);
        if(!file.exists())
            file.mkdir();
        File bitmapFile = new File(savePath);
        // If the file already exists createNewFile leaves it alone and the stream below overwrites
        // its contents.
        bitmapFile.createNewFile();
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(bitmapFile));
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        bos.flush();
        bos.close();
    }

    public static void downloadIcon(final String iconUrl, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(iconUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setRequestMethod("GET");
                    if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
                        // The body is read through a second request opened by url.openStream, not
                        // through conn.
                        InputStream in = url.openStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        saveBitmap(bitmap, APP_VERSION_ICON_PATH);
                        // The callback runs on this worker thread, not on the thread that called
                        // downloadIcon.
                        callback.onFinish(conn.getResponseCode()+"");
                        DebugLog.logWarning("icon 下载成功："+HttpURLConnection.HTTP_OK);
                    }else{
                        callback.onError(conn.getResponseCode()+"");
                        DebugLog.logWarning("icon 下载失败："+conn.getResponseCode());
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Any failure, including an image that cannot be decoded, a write error or an
                    // exception thrown by onFinish itself, ends here and is reported through
                    // onError.
                    e.printStackTrace();
                    callback.onError("excepiton");
                    DebugLog.logWarning("icon 下载失败："+e);
                }
            }
        }).start();
    }
}
