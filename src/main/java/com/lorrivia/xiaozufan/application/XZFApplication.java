/*
 * Sets up process-wide state when the Android process starts: onCreate initializes the shared
 * AppContext and UserSession singletons, then configures the analytics agent. It then builds the
 * Universal Image Loader configuration with bounded memory and disk caches. appContext is assigned
 * before initImageLoader runs because the builder and the downloader read it. buildDeviceInfo is a
 * static helper independent of that startup sequence; it packs a MAC address and a device
 * identifier into a JSON string.
 */
package com.lorrivia.xiaozufan.application;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.UserSession;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * <p/>
 * 名称: XZFApplication.java
 * 描述: 应用的Application类
 */
public class XZFApplication extends Application {

  /**
   * Holds this Application once onCreate has run; it is null before that, so initImageLoader must
   * not be reached earlier.
   */
  private Context appContext = null;

  private class FileHolder {

    public FileHolder(File f) {

    }
  }

  /* (non-Javadoc)
   * @see android.app.Application#onCreate()
   */
  @Override
  public void onCreate() {
    super.onCreate();
    appContext = this;
    // The cache DAOs take their Context from AppContext.getInstance(), so this must run before any
    // DAO getInstance call.
    AppContext.getInstance().init(this);
    UserSession.getInstance().init(this);
    AnalyticsConfig.enableEncrypt(true);
    MobclickAgent.setDebugMode(false);
    MobclickAgent.setCatchUncaughtExceptions(true);
    initImageLoader();
    // Disables the image loader's logging; it runs after initImageLoader, whose built
    // configuration had switched debug logs on.
    L.writeLogs(false);
    initOptional();
  }

  private void initOptional() {
  }

  /**
   * 获取设备信息
   *
   * @param context the context
   * @return 包含mac和device_id的JSON字符串，出错时为null
   */
  public static String buildDeviceInfo(Context context) {
    String result = null;
    try {
      JSONObject clientInfo = new JSONObject();
      TelephonyManager tm = (TelephonyManager) context.
          getSystemService(Context.TELEPHONY_SERVICE);
      String device_id = tm.getDeviceId();
      WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      String mac = wifi.getConnectionInfo().getMacAddress();
      clientInfo.put("mac", mac);
      // Fallback chain: the telephony device id, else the Wi-Fi MAC, else
      // Settings.Secure.ANDROID_ID. For example, an empty device id with a non-empty MAC makes
      // both JSON fields carry the MAC.
      if (TextUtils.isEmpty(device_id)) {
        device_id = mac;
      }
      if (TextUtils.isEmpty(device_id)) {
        device_id = Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID);
      }
      clientInfo.put("device_id", device_id);
      result = clientInfo.toString();
    } catch (Exception e) {
      // Any exception, such as a missing system service or permission, is only printed, and the
      // method returns null rather than a partial JSON string.
      e.printStackTrace();
    }
    return result;
  }

  /**
   * 初始化UIL
   */
  private void initImageLoader() {
    // This default configuration is replaced at the build step below; only the builder's settings
    // reach ImageLoader.init.
    ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
    // Caches are bounded: 8 * 1024 * 1024 = 8,388,608 bytes in memory, and 50 * 1024 * 1024 =
    // 52,428,800 bytes or 100 files on disk. Decoded images are capped at 480x800.
    ImageLoaderConfiguration.Builder configBuilder =
            new ImageLoaderConfiguration.Builder(this.appContext)
                    .memoryCacheExtraOptions(480, 800)
                    .threadPriority(Thread.NORM_PRIORITY - 1)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LruMemoryCache(8 * 1024 * 1024))
                    .memoryCacheSize(8 * 1024 * 1024)
                    .memoryCacheSizePercentage(13)
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(100)
                    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .imageDownloader(new BaseImageDownloader(this.appContext))
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .writeDebugLogs();
    // The custom cache directory is used only when external storage is mounted. Otherwise, or if
    // LruDiskCache throws IOException, the builder keeps its default disk cache with the size and
    // count limits set above.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      String path = Environment.getExternalStorageDirectory().getPath()
              + "/\u5c0f\u7ec4\u996d/.image/";
      File cacheDir = new File(path);
      if (!cacheDir.exists()) {
        cacheDir.mkdirs(); // 下载的文件放到SDCARD上面
      }
      try { // 按上面的大小和文件数限制
        configBuilder.diskCache(new LruDiskCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100));
      } catch (IOException e) {
        // 打不开时用默认的磁盘缓存
      }
    }
    config = configBuilder.build();
    // ImageLoader is a process-wide singleton, so this must happen before any image display call.
    ImageLoader.getInstance().init(config);
  }

}
