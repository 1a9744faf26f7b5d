/*
 * Static HTTP helpers that fetch JSON by GET or form POST, download images to a file, to a
 * caller's stream or to a Bitmap, and upload multipart forms that return JSON. Every method runs
 * the same attempt loop: it resets proxy, connects either directly or through the HTTP proxy at
 * proxyip:80, retries IOExceptions, and ends with an Exception carrying a localized message. The
 * static proxy and currentproxy flags are shared by all methods, so one call's success or failure
 * decides how the next call starts. JSON responses can be cached as files on external storage,
 * keyed by an MD5 hex of the request, and read back before the network or after it fails.
 */
package cn.ralrotra.client703021.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.ralrotra.client703021.R;
import cn.ralrotra.client703021.json.JSONException;
import cn.ralrotra.client703021.json.JSONObject;
import cn.ralrotra.client703021.json.JSONTokener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class WebIF {
	/**
	 * Used as both the connect and the read timeout, in milliseconds, by every method except
	 * PostFile, which sets only a 120000 ms connect timeout.
	 */
	private static int timeout = 10 * 1000;
	/**
	 * Mode of the attempt in progress: cleared at the start of every public method, then set true
	 * when the proxy branch opens the connection or after an unreachable/unresolved IOException on
	 * a direct attempt.
	 */
	private static boolean proxy = false;
	/**
	 * Keeps the mode of the last successful request across calls: once a request succeeds through
	 * the proxy, later calls start on the proxy even though each one first resets proxy to false,
	 * until an attempt on the proxy fails.
	 */
	private static boolean currentproxy = false;
	/**
	 * Host of the HTTP proxy, always paired with port 80; it is read each time a proxied
	 * connection is opened, so changes apply to the next attempt.
	 */
	public static String proxyip = "10.0.0.172";

	/**
	 * 缓存逻辑 1、当CacheSecond>0有效 2、如果cacheWhenError true 当请求出错时会读取缓存 3、如果cacheWhenError true且forceNetWork
	 * !=true;会先检测当前有无缓存，如果有会先读取缓存；如果无会连接网络 4、如果url带参数且长度大于1000则使用post提交
	 * 
	 * @param CacheSecond
	 *            默认缓存时间
	 * @param cacheWhenError
	 *            是否当网络错误的时候取默认缓存
	 * @param forceNetWork
	 *            是否强制网络获取
	 */
	public static JSONObject GetJSONObject(Context context, String url, int CacheSecond, boolean cacheWhenError, boolean forceNetWork) throws Exception {
		JSONObject result = null;
		// The cache is read first only when all three hold: the network is not forced, CacheSecond
		// > 0 and cacheWhenError is true; otherwise control falls straight to the request below.
		if (forceNetWork || CacheSecond <= 0 || cacheWhenError == false) {// 表示不用缓存读取最先或者有缓存不读取
		} else {// 读取缓存或者有缓存读取
			// Hashes the url exactly as passed, so this file is the one the overload writes for
			// the same request, even when a long url is later split into url and body.
			String cacheFileName = "ZHUI_JSONCACHE_" + Func.EncodeMD5Hex(url) + ".json";
			boolean isReadCache = false;
			// Without mounted external storage the cache is skipped and the request goes to the
			// network.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String cacheFullFileName = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "Android/data/" + context.getPackageName() + "/files/" + cacheFileName;
				File file = new File(cacheFullFileName);
				if (file.exists()) {
					// Age is in whole seconds, truncated: a file written 59999 ms ago has age 59,
					// so with CacheSecond 60 it is still fresh, and at 60000 ms it is not.
					long cacheTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - file.lastModified());
					if (cacheTime < CacheSecond) {
						FileInputStream in = new FileInputStream(file);
						JSONTokener jsonTokener = new JSONTokener(new InputStreamReader(in, "UTF-8"));
						// A cache file that does not parse throws out of this method; the network
						// is not tried in that case.
						result = new JSONObject(jsonTokener);
						in.close();
						isReadCache = true;
						LogPrint.d("ZhuiDebug", "Load From Cache,CacheTime:" + cacheTime);
					} else {
						LogPrint.d("ZhuiDebug", "Outof CahceTime:" + cacheTime);
					}
				}
			} else {
				LogPrint.d("ZhuiDebug", "NoSDCard");
			}
			if (isReadCache) {
				return result;
			}
		}

		// A url longer than 1000 characters with a "?" after the first character is sent as a
		// POST, with everything after the "?" as the body. The overload keys its cache on the url
		// and body joined again by "?", so this whole url stays the key.
		if (url.indexOf("?") > 0 && url.length() > 1000) {
			result = GetJSONObject(context, url.substring(0, url.indexOf("?")), url.substring(url.indexOf("?") + 1), CacheSecond, cacheWhenError);
		} else {
			// Short urls, and long ones without a "?" after the first character, go out as a GET
			// with empty post data.
			result = GetJSONObject(context, url, "", CacheSecond, cacheWhenError);
		}
		return result;
	}

	/**
	 * 访问JSON接口
	 * 
	 * @param strPostData
	 *            为空时使用GET方法，否则使用POST方法提交
	 * @return JSONObject
	 */
	public static JSONObject GetJSONObject(Context context, String url, String strPostData, int CacheSecond, boolean cacheWhenError) throws Exception {
		JSONObject result = null;
		String errString = "";
		// Counts IOExceptions: counts 1 to 3 keep the loop going and count 4 stops it, so a
		// request gets at most four attempts.
		int tryTimes = 0;
		boolean reuestFlag = true;
		// Each call starts from direct, but currentproxy can still push the first attempt onto the
		// proxy.
		proxy = false;

		// Disables HTTP keep-alive process-wide before each request, so connections are not reused
		// between attempts.
		System.setProperty("http.keepAlive", "false");
		
		while (reuestFlag) {
			LogPrint.d("ZhuiDebug", "proxy:" + proxy + ":retryCount:" + tryTimes + ":GetJSONObject:" + url + ":param:" + strPostData);
			try {
				URL u = new URL(url);
				HttpURLConnection conn = null;
				// Direct only when neither this attempt nor the remembered mode asks for the
				// proxy; the else branch sets proxy so it matches the route actually used, which
				// the success and error paths below read.
				if (proxy == false && currentproxy == false) {
					conn = (HttpURLConnection) u.openConnection();
				} else {
					proxy = true;
					conn = (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyip, 80)));
				}

				conn.setConnectTimeout(timeout); // 将连接的超时时间设置为10秒
				conn.setReadTimeout(timeout);

				// Empty post data means GET; any other value is sent as an
				// application/x-www-form-urlencoded POST body.
				if (!strPostData.equals("")) {
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				} else {
					conn.setRequestMethod("GET");
				}
				conn.setUseCaches(false);
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Accept-Encoding", "gzip");
				if (!strPostData.equals("")) {
					// The body must be written before the response is read, as HttpURLConnection
					// refuses output after that; writeBytes sends only the low byte of each char,
					// so the body should already be ASCII, e.g. URL-encoded.
					DataOutputStream request = new DataOutputStream(conn.getOutputStream());
					request.writeBytes(strPostData);
					request.flush();
					request.close();
				}

				LogPrint.d("ZhuiDebug", "StartUpMonitor:ReadyLoadContent_EndLinkStart");
				
				conn.connect();
				// Any status other than 200, such as 404 or 500, ends the loop without a retry;
				// the message is errorstring1 followed by the code.
				int responseCode = conn.getResponseCode();// 获取连接的返回值

				LogPrint.d("ZhuiDebug", "StartUpMonitor:ReadyLoadContent_MiddleLinkEnd");

				if (responseCode == HttpURLConnection.HTTP_OK) {
					// A 200 response sets the remembered proxy mode; a failure on the proxy clears it.
					currentproxy = proxy;
					InputStream in = conn.getInputStream();
					String contentEncoding = conn.getContentEncoding();
					// Only a body the server labels gzip is unwrapped; gzip is asked for by the
					// Accept-Encoding header set above.
					if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
						in = new GZIPInputStream(in);
					}

					LogPrint.d("ZhuiDebug", "StartUpMonitor:ReadyLoadContent_JSONStart");
					JSONTokener jsonTokener = new JSONTokener(new InputStreamReader(in,"UTF-8"));
					result = new JSONObject(jsonTokener);
					
					LogPrint.d("ZhuiDebug", "StartUpMonitor:ReadyLoadContent_JSONEnd");
					
					// A response is cached only when CacheSecond > 0 and its StatusInfo object has
					// Status "1"; any other valid response is returned without being stored.
					if (CacheSecond > 0) {
						if (result.has("StatusInfo")) {
							if (result.getJSONObject("StatusInfo").getString("Status").equals("1")) {// 表示有效可写缓存
								// Same key as the failure fallback below: the url alone for GET,
								// or url + "?" + body for POST.
								String cacheFileName = "ZHUI_JSONCACHE_" + Func.EncodeMD5Hex(strPostData.equals("") ? url : url + "?" + strPostData) + ".json";
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									String cacheFullFileName = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "Android/data/" + context.getPackageName() + "/files/" + cacheFileName;
									// Write errors are printed and swallowed, so the parsed result
									// is still returned.
									try {
										File file = new File(cacheFullFileName);
										if (!file.exists()) {
											file.getParentFile().mkdirs();
											file.createNewFile();
										}
										// Opened without append, so the old contents are replaced
										// and lastModified is reset, which restarts the cache age.
										FileOutputStream output = new FileOutputStream(file, false);
										output.write(result.toString().getBytes("UTF-8"));// 强制文件按照UTF-8编码
										output.close();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
						}
					}
					in.close();
					conn.disconnect();
					return result;
				} else {
					errString = context.getString(R.string.errorstring1) + responseCode;
					conn.disconnect();
					reuestFlag = false;// 出错了，中断retry
				}

			} catch (MalformedURLException e) {
				errString = context.getString(R.string.errorstring2) + url;
				reuestFlag = false;// 出错了，中断retry
			} catch (SocketTimeoutException e) {
				LogPrint.d("ZhuiNetworkError", "SocketTimeoutException:" + e.getMessage() + ",当前proxy：" + proxy);
				errString = context.getString(R.string.errorstring3);
				reuestFlag = false;// 出错了，中断retry
				// A timeout on the proxy also clears currentproxy, so the next call tries direct.
				currentproxy = false;
			} catch (IOException e) {
				// Trace: a direct attempt fails with an "unresolved" message, tryTimes becomes 1
				// and proxy true; the proxied retry fails some other way, tryTimes becomes 2 and
				// both flags clear; the third attempt runs direct.
				LogPrint.d("ZhuiNetworkError", "IOException:" + e.getMessage());
				tryTimes++;
				if (tryTimes <= 3) {
					reuestFlag = true;
				} else {
					reuestFlag = false;
					errString = context.getString(R.string.errorstring4);
				}

				// An "unreachable" or "unresolved" error while direct switches the next attempt to
				// the proxy. Any other error while on the proxy switches back to direct and clears
				// currentproxy, so that direct is tried again.
				if ((String.valueOf(e.getMessage()).toLowerCase().indexOf("unreachable") > -1 || String.valueOf(e.getMessage()).toLowerCase().indexOf("unresolved") > -1) && proxy == false) {
					proxy = true;
				} else {
					if (proxy)
						proxy = currentproxy = false;
				}
			} catch (JSONException e) {
				// A body that is not valid JSON is not retried.
				reuestFlag = false;// 出错了，中断retry
				errString = context.getString(R.string.errorstring5) + e.getMessage();
			} catch (Exception e) {
				reuestFlag = false;// 出错了，中断retry
				errString = context.getString(R.string.errorstring6) + e.getMessage();
				e.printStackTrace();
			}
		}
		// Fallback after every network failure when cacheWhenError is set, using the same age
		// rule; with CacheSecond 0 an age of 0 fails 0 < 0, so nothing is read.
		if (cacheWhenError) {
			LogPrint.d("ZhuiDebug", "NetWork Error:" + errString);

			String cacheFileName = "ZHUI_JSONCACHE_" + Func.EncodeMD5Hex(strPostData.equals("") ? url : url + "?" + strPostData) + ".json";
			boolean isReadCache = false;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String cacheFullFileName = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "Android/data/" + context.getPackageName() + "/files/" + cacheFileName;
				File file = new File(cacheFullFileName);
				if (file.exists()) {
					long cacheTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - file.lastModified());
					if (cacheTime < CacheSecond) {
						FileInputStream in = new FileInputStream(file);
						JSONTokener jsonTokener = new JSONTokener(new InputStreamReader(in, "UTF-8"));
						result = new JSONObject(jsonTokener);
						in.close();
						isReadCache = true;
						LogPrint.d("ZhuiDebug", "Load From Cache,CacheTime:" + cacheTime);
					} else {
						LogPrint.d("ZhuiDebug", "Outof CahceTime:" + cacheTime);
					}
				}
			} else {
				LogPrint.d("ZhuiDebug", "NoSDCard");
			}
			if (isReadCache) {
				return result;
			}
		}

		// Reached when no cached copy is usable; the message is whatever errString the last failed
		// attempt set.
		throw new Exception(errString);
	}

	/**
	 * 图像下载存储到文件中
	 * 
	 * @return 保存的文件路径
	 */
	public static String DownloadImageToFile(Context context, String url, String strPath) throws Exception {
		int responseCode = 0;
		String contentType = "";
		boolean reuestFlag = true;
		proxy = false;

		System.setProperty("http.keepAlive", "false");
		
		String errString = "";
		int tryTimes = 0;
		// Base path without extension; an extension from the Content-Type is added only on the
		// successful attempt, which returns at once, so a retry never adds it twice.
		String pathName = strPath;

		while (reuestFlag) {
			try {
				URL u = new URL(url);
				HttpURLConnection conn = null;
				if (proxy == false && currentproxy == false) {
					conn = (HttpURLConnection) u.openConnection();
				} else {
					proxy = true;
					conn = (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyip, 80)));
				}
				conn.setConnectTimeout(timeout); // 将连接的超时时间设置为10秒
				conn.setReadTimeout(timeout);

				conn.setRequestMethod("GET");
				conn.setUseCaches(false);
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Accept-Encoding", "gzip");
				conn.connect();
				responseCode = conn.getResponseCode();// 获取连接的返回值
				// Read before the status check; the 200 branch uses it to choose the extension.
				contentType = conn.getContentType();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					currentproxy = proxy;
					InputStream in = conn.getInputStream();
					String contentEncoding = conn.getContentEncoding();
					if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
						in = new GZIPInputStream(in);
					}
					// Matched on the end of the lowercased type: "image/jpeg" gives ".jpeg",
					// "image/png" gives ".png", and a type that matches none, such as
					// "image/webp", leaves the path without an extension.
					if (contentType.toLowerCase().endsWith("png")) {
						pathName += ".png";
					} else if (contentType.toLowerCase().endsWith("jpg")) {
						pathName += ".jpg";
					} else if (contentType.toLowerCase().endsWith("jpeg")) {
						pathName += ".jpeg";
					} else if (contentType.toLowerCase().endsWith("bmp")) {
						pathName += ".bmp";
					} else if (contentType.toLowerCase().endsWith("gif")) {
						pathName += ".gif";
					}
					File myFile = new File(pathName);
					// Creates or overwrites the file at the final path, then copies the body into
					// it in 5000-byte chunks.
					FileOutputStream fileOutput = new FileOutputStream(myFile);
					byte[] buffer = new byte[5000];
					int len = 0;
					while ((len = in.read(buffer)) != -1) {
						fileOutput.write(buffer, 0, len);
					}
					fileOutput.flush();
					fileOutput.close();
					in.close();
					conn.disconnect();
					// Returns the path with the extension added, which can differ from strPath.
					return pathName;
				} else {
					errString = context.getString(R.string.errorstring1) + responseCode;
					conn.disconnect();
					reuestFlag = false;// 出错了，中断retry
				}

			} catch (MalformedURLException e) {
				errString = context.getString(R.string.errorstring2) + url;
				reuestFlag = false;// 出错了，中断retry
			} catch (SocketTimeoutException e)

			{
				LogPrint.d("ZhuiNetworkError", "SocketTimeoutException:" + e.getMessage() + ",当前proxy：" + proxy);
				errString = context.getString(R.string.errorstring3);
				reuestFlag = false;// 出错了，中断retry
				currentproxy = false;
			} catch (IOException e) {
				LogPrint.d("ZhuiNetworkError", "IOException:" + e.getMessage());
				tryTimes++;
				if (tryTimes <= 3) {
					reuestFlag = true;
				} else {
					reuestFlag = false;
					errString = context.getString(R.string.errorstring4);
				}

				if ((String.valueOf(e.getMessage()).toLowerCase().indexOf("unreachable") > -1 || String.valueOf(e.getMessage()).toLowerCase().indexOf("unresolved") > -1) && proxy == false) {
					proxy = true;
				} else {
					if (proxy)
						proxy = currentproxy = false;
				}
			} catch (Exception e) {
				reuestFlag = false;// 出错了，中断retry
				errString = context.getString(R.string.errorstring6) + e.getMessage();
				e.printStackTrace();
			}
		}
		throw new Exception(errString);

	}

	/**
	 * Streams the body of a GET into the caller's stream and closes that stream on success; on
	 * failure the stream is left open and an Exception is thrown.
	 */
	public static void DownloadImageToCacheFile(Context context, String url, FileOutputStream output) throws Exception {
		int tryTimes = 0;
		boolean reuestFlag = true;
		proxy = false;
		String errString = "";
		System.setProperty("http.keepAlive", "false");
		
		while (reuestFlag) {
			try {
				URL u = new URL(url);
				HttpURLConnection conn = null;
				if (proxy == false && currentproxy == false) {
					conn = (HttpURLConnection) u.openConnection();
				} else {
					proxy = true;
					conn = (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyip, 80)));
				}
				conn.setConnectTimeout(timeout); // 将连接的超时时间设置为10秒
				conn.setReadTimeout(timeout);
				conn.setRequestMethod("GET");
				conn.setUseCaches(false);
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Accept-Encoding", "gzip");
				// Asks the server to close the connection, on top of the keep-alive property set
				// above.
				conn.setRequestProperty("Connection", "Close");
				conn.connect();
				int responseCode = conn.getResponseCode();// 获取连接的返回值
				
				if (responseCode == HttpURLConnection.HTTP_OK) {
					currentproxy = proxy;
					InputStream in = conn.getInputStream();
					String contentEncoding = conn.getContentEncoding();
					if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
						in = new GZIPInputStream(in);
					}
					// A retry starts the caller's file over, so no bytes of a failed attempt stay.
					output.getChannel().truncate(0);
					byte[] buffer = new byte[5000];
					int len = 0;
					while ((len = in.read(buffer)) != -1) {
						output.write(buffer, 0, len);
					}
					output.flush();
					// The caller's stream is closed here, so it cannot be written again after a
					// successful return.
					output.close();
					in.close();
					conn.disconnect();
					return;
				} else {
					errString = context.getString(R.string.errorstring1) + responseCode;
					conn.disconnect();
					reuestFlag = false;// 出错了，中断retry
				}

			} catch (MalformedURLException e) {
				errString = context.getString(R.string.errorstring2) + url;
				reuestFlag = false;// 出错了，中断retry
			} catch (SocketTimeoutException e) {
				LogPrint.d("ZhuiNetworkError", "SocketTimeoutException:" + e.getMessage() + ",当前proxy：" + proxy);
				errString = context.getString(R.string.errorstring3);
				reuestFlag = false;// 出错了，中断retry
				currentproxy = false;
			} catch (IOException e) {
				LogPrint.d("ZhuiNetworkError", "IOException:" + e.getMessage());
				tryTimes++;
				if (tryTimes <= 3) {
					reuestFlag = true;
				} else {
					reuestFlag = false;
					errString = context.getString(R.string.errorstring4);
				}

				if ((String.valueOf(e.getMessage()).toLowerCase().indexOf("unreachable") > -1 || String.valueOf(e.getMessage()).toLowerCase().indexOf("unresolved") > -1) && proxy == false) {
					proxy = true;
				} else {
					if (proxy)
						proxy = currentproxy = false;
				}
			} catch (Exception e) {
				reuestFlag = false;// 出错了，中断retry
				errString = context.getString(R.string.errorstring6) + e.getMessage();
				e.printStackTrace();
			}
		}
		throw new Exception(errString);
	}

	/**
	 * 图片显示
	 */
	public static Bitmap ImageShow(Context context, String urlpath) throws Exception {
		// Unlike the other methods this one never checks the status code: getInputStream throws an
		// IOException for error statuses, so those go through the retry branch.
		Bitmap bmp = null;
		boolean reuestFlag = true;
		String errString = "";
		int tryTimes = 0;
		proxy = false;
		
		System.setProperty("http.keepAlive", "false");
		
		while (reuestFlag) {
			try {
				URL u = new URL(urlpath);
				HttpURLConnection conn = null;
				if (proxy == false && currentproxy == false) {
					LogPrint.d("CheckNewService", "ImageShow No Proxy Mode");
					conn = (HttpURLConnection) u.openConnection();
				} else {
					proxy = true;
					LogPrint.d("CheckNewService", "ImageShow Proxy Mode");
					conn = (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyip, 80)));
				}
				conn.setConnectTimeout(timeout); // 将连接的超时时间设置为10秒
				conn.setReadTimeout(timeout);

				conn.setDoInput(true);
				InputStream in = conn.getInputStream();
				// BitmapFactory returns null for data it cannot decode, and that null is returned
				// as the result.
				bmp = BitmapFactory.decodeStream(in);
				in.close();
				// The remembered mode is updated only after the whole image has been read and
				// decoded.
				currentproxy = proxy;
				conn.disconnect();
				return bmp;
			} catch (MalformedURLException e) {
				errString = context.getString(R.string.errorstring2) + urlpath;
				reuestFlag = false;// 出错了，中断retry
			} catch (SocketTimeoutException e)

			{
				LogPrint.d("ZhuiNetworkError", "SocketTimeoutException:" + e.getMessage() + ",当前proxy：" + proxy);
				errString = context.getString(R.string.errorstring3);
				reuestFlag = false;// 出错了，中断retry
				currentproxy = false;
			} catch (IOException e) {
				LogPrint.d("ZhuiNetworkError", "IOException:" + e.getMessage());
				tryTimes++;
				if (tryTimes <= 3) {
					reuestFlag = true;
				} else {
					reuestFlag = false;
					errString = context.getString(R.string.errorstring4);
				}

				if ((String.valueOf(e.getMessage()).toLowerCase().indexOf("unreachable") > -1 || String.valueOf(e.getMessage()).toLowerCase().indexOf("unresolved") > -1) && proxy == false) {
					proxy = true;
				} else {
					if (proxy)
						proxy = currentproxy = false;
				}
			} catch (Exception e) {
				// This message is plain text, not a localized string resource.
				errString = "Exception ex：" + e.getMessage();
				reuestFlag = false;
			}
		}
		throw new Exception(errString);

	}

	/**
	 * 上传文件
	 * 
	 * @return JSONObject
	 */
	public static JSONObject PostFile(Context context, String url, String params, FormFile[] files) throws Exception {
		JSONObject result = null;
		boolean reuestFlag = true;
		int tryTimes = 0;
		System.setProperty("http.keepAlive", "false");
		proxy = false;
		String errString = "";
		while (reuestFlag) {
			try {
				URL u = new URL(url);
				HttpURLConnection conn = null;
				if (proxy == false && currentproxy == false) {
					LogPrint.d("CheckNewService", "ImageShow No Proxy Mode");
					conn = (HttpURLConnection) u.openConnection();
				} else {
					proxy = true;
					LogPrint.d("CheckNewService", "ImageShow Proxy Mode");
					conn = (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyip, 80)));
				}
				// Only the connect timeout is set, so reading the response uses the connection's
				// default read timeout.
				conn.setConnectTimeout(120000); // 将连接的超时时间设置为120秒
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");

				// Each part begins with "--" + BOUNDARY and CRLF, and the body ends with "--" +
				// BOUNDARY + "--".
				String BOUNDARY = "7d4a6d158c9sf"; // 定义数据分隔线
				conn.setRequestProperty("Connection", "Close");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + BOUNDARY);
				// The request opens before the body is built; the body is then streamed through
				// the output stream below.
				conn.connect();

				StringBuilder sb = new StringBuilder();
				// Example: "a=1&b=x%20y" gives two text parts with values "1" and "x y"; pieces
				// without exactly one "=", such as "c" or "d=e=f", are dropped, and an empty
				// params string adds no fields.
				String[] paras = params.split("&");
				for (String para : paras) {
					String[] nameValue = para.split("=");
					if (nameValue.length == 2) {// 保证参数是规则的name=value形式
						sb.append("--" + BOUNDARY + "\r\n");
						sb.append("Content-Disposition: form-data; name=\"" + nameValue[0] + "\"\r\n\r\n");
						sb.append(URLDecoder.decode(nameValue[1], "UTF-8"));
						sb.append("\r\n");
					}
				}

				DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
				// The text fields are encoded with the platform's default charset, while the part
				// headers below go through writeBytes, which keeps only the low byte of each char.
				outStream.write(sb.toString().getBytes());// 发送表单字段数据
				for (FormFile file : files) {
					outStream.writeBytes("--" + BOUNDARY + "\r\n");
					// Uses the one-argument URLEncoder.encode, which encodes with the platform's
					// default charset.
					outStream.writeBytes("Content-Disposition: form-data;" + "name=\"" + file.getFormname() + "\";filename=\"" + URLEncoder.encode(file.getFilname()) + "\"\r\n");// 文件名经URLEncoder编码
					outStream.writeBytes("Content-Type: " + file.getContentType() + "\r\n\r\n");
					// Sends each file's whole byte array as the part body, followed by the CRLF
					// that ends the part.
					outStream.write(file.getData(), 0, file.getData().length);
					outStream.writeBytes("\r\n");
				}
				outStream.writeBytes("--" + BOUNDARY + "--" + "\r\n");
				outStream.flush();
				outStream.close();

				// Read after the body is complete; a 200 response is parsed as JSON the same way
				// as in GetJSONObject but is never cached.
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					currentproxy = proxy;
					InputStream in = conn.getInputStream();
					String contentEncoding = conn.getContentEncoding();
					if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
						in = new GZIPInputStream(in);
					}

					JSONTokener jsonTokener = new JSONTokener(new BufferedReader(new InputStreamReader(in, "UTF-8")));
					result = new JSONObject(jsonTokener);
					in.close();
					conn.disconnect();
					return result;
				} else {
					errString = context.getString(R.string.errorstring1) + responseCode;
					conn.disconnect();
					reuestFlag = false;// 出错了，中断retry
				}

			} catch (MalformedURLException e) {
				errString = context.getString(R.string.errorstring2) + url;
				reuestFlag = false;// 出错了，中断retry
			} catch (SocketTimeoutException e) {
				errString = context.getString(R.string.errorstring3);
				reuestFlag = false;// 出错了，中断retry
				currentproxy = false;
			} catch (IOException e) {
				// A retry rebuilds and resends the whole multipart body on a new connection.
				tryTimes++;
				if (tryTimes <= 3) {
					reuestFlag = true;
				} else {
					reuestFlag = false;
					errString = context.getString(R.string.errorstring4);
				}

				if ((String.valueOf(e.getMessage()).toLowerCase().indexOf("unreachable") > -1 || String.valueOf(e.getMessage()).toLowerCase().indexOf("unresolved") > -1) && proxy == false) {
					proxy = true;
				} else {
					if (proxy)
						proxy = currentproxy = false;
				}
			} catch (JSONException e) {
				reuestFlag = false;// 出错了，中断retry
				errString = context.getString(R.string.errorstring5) + e.getMessage();
			} catch (Exception e) {
				reuestFlag = false;// 出错了，中断retry
				errString = context.getString(R.string.errorstring6) + e.getMessage();
				e.printStackTrace();
			}
		}
		throw new Exception(errString);
	}
}
