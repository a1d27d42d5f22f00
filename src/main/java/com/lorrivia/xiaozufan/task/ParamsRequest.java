/*
 * A Volley StringRequest that attaches a User-agent header describing the device, network,
 * channel, language and app version. Both constructors take the Context from AppContext.
 * getHeaders fetches the TelephonyManager on first use, then builds the header with getUserAgent,
 * which reads that manager. Subclasses supply the body, as the tasks do by overriding getParams.
 */
package com.lorrivia.xiaozufan.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.FormatUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ParamsRequest extends StringRequest {
	private Context mContext;
	private TelephonyManager telephonyManager = null;

	public ParamsRequest(int method, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);

		mContext = AppContext.getInstance().getContext();
	}

	public ParamsRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		mContext = AppContext.getInstance().getContext();
	}

	@Override
	public String getUrl() {
		// Volley 的 DELETE 不带请求体, 参数改放到 URL 的查询串里
		String url = super.getUrl();
		if (getMethod() != Method.DELETE)
			return url;
		StringBuilder sb = new StringBuilder(url);
		try {
			Map<String, String> params = getParams();
			if (params != null)
				for (Map.Entry<String, String> entry : params.entrySet())
					sb.append(sb.indexOf("?") < 0 ? '?' : '&')
							.append(URLEncoder.encode(entry.getKey(), getParamsEncoding())).append('=')
							.append(URLEncoder.encode(entry.getValue(), getParamsEncoding()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The manager is looked up once per request object and reused if Volley asks for headers
		// again. getUserAgent depends on it being set here first.
		if (telephonyManager == null)
			telephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-agent", getUserAgent().toString());
		return headers;
	}

	private StringBuilder getUserAgent() {
		// Fields are comma-joined in a fixed order: platform, OS release, model, device ID,
		// subscriber ID, resolution, diagonal inches, dpi, network, channel, language, then app
		// name with version. A null subscriber ID or channel, and a device or subscriber ID the
		// phone-state permission withholds, become an empty string, so the number of fields stays
		// the same.
		StringBuilder agent = new StringBuilder("Android").append(",");
		agent.append(Build.VERSION.RELEASE).append(","); // 系统
		agent.append(Build.MODEL).append(","); // 机型
		// 设备ID, 卡号 (没有读取手机状态的权限时留空)
		String deviceId = "";
		String subscriberId = null;
		try {
			deviceId = telephonyManager.getDeviceId();
			subscriberId = telephonyManager.getSubscriberId();
		} catch (SecurityException e) {
		}
		agent.append(deviceId).append(",");
		agent.append(subscriberId == null ? "" : subscriberId).append(",");

		// 屏幕分辨率
		FormatUtils.ScreenMetrics metrics = FormatUtils.getRealScreenSize();
		agent.append(metrics.getWidth() + "*" + metrics.getHeight()).append(
				",");

		agent.append(FormatUtils.getScreenDiagonalInches()).append(","); // 屏幕尺寸大小
		agent.append(FormatUtils.getDensityDpi()).append(","); // 屏幕dpi

		// 联网方式
		String ntw = "移动网络";
		int networkType = FormatUtils.getNetworkType();
		switch (networkType) {
		case 2:
			ntw = "2g";
			break;
		case 3:
			ntw = "3g";
			break;
		case 4:
			ntw = "wifi";
			break;
		case 1:
			ntw = "wap";
			break;
		}
		agent.append(ntw).append(",");

		// 渠道代码
		String umengChannel = FormatUtils.getMetaData("UMENG_CHANNEL");
		agent.append(umengChannel == null ? "" : umengChannel).append(",");

		// 语言
		agent.append(Locale.getDefault().getLanguage()).append(",");

		// The version name follows the app name directly, with no separator.
		agent.append("小组饭" + getVersionName());// 软件版本号
		return agent;
	}

	private String getVersionName() {
		PackageManager pm = mContext.getPackageManager();
		// If the package lookup throws NameNotFoundException, this empty string is what gets
		// returned.
		String versionName = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(
					mContext.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
}
