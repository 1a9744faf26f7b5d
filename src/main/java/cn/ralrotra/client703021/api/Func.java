/*
 * Shared helpers for MD5 hex text, dip and pixel conversion, bitmap building and greying, and
 * background image loading. setViewImage records the latest URL for each ImageView in viewUrls,
 * then starts a ViewImageTask. That task reads or downloads the image into a cache file named from
 * the URL's MD5. On the main thread it shows the image only if that URL is still the view's
 * latest. ImageDownTask and SendNetCallBack run Utility calls off the main thread and log failures
 * instead of throwing.
 */
package cn.ralrotra.client703021.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

//常用函数
public class Func {
	//每个ImageView最后请求的图片地址，列表复用视图时旧的下载结果不再显示
	private static final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

	//MD5，32位小写十六进制
	public static String EncodeMD5Hex(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// (b & 0xff) | 0x100 always has three hex digits, so dropping the first leaves a
				// zero-padded pair; e.g. byte 0x0a gives "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			// The checked exceptions are wrapped so callers need no try block.
			throw new RuntimeException(e);
		}
	}

	//屏幕宽度(dip)
	public static int GetScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixels divided by density give dip; e.g. 720 px at density 2.0 gives 360.
		return (int) (dm.widthPixels / dm.density);
	}

	//dip转px
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel instead of truncating; e.g. 3 dip
		// at density 1.5 is 4.5, plus 0.5 gives 5, where a plain cast would give 4.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, int dip) {
		return dip2px(context, dip);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Drawables with no intrinsic size report -1, so clamping to at least 1 px keeps
		// createBitmap from being asked for a zero or negative size.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	//灰度图
	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 turns each pixel into a grey of the same brightness and keeps its alpha.
		cm.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	//异步载入网络图片，缓存到cache目录
	public static void setViewImage(Context context, ImageView iv, String url) {
		// The map is shared by every task, so reads and writes are synchronized. Storing the URL
		// before the task starts means a later call for the same view replaces this one.
		synchronized (viewUrls) {
			viewUrls.put(iv, url);
		}
		// Each call starts its own task, even when the same URL is already loading.
		new ViewImageTask(context.getApplicationContext(), iv, url).execute();
	}

	public static void setViewImageWithInitImg(Context context, ImageView iv, String url, int resId) {
		// The placeholder stays until the download succeeds, and stays for good if it fails.
		iv.setImageResource(resId);
		setViewImage(context, iv, url);
	}

	private static class ViewImageTask extends AsyncTask<Void, Void, Bitmap> {
		private Context context;
		private ImageView iv;
		private String url;

		ViewImageTask(Context context, ImageView iv, String url) {
			this.context = context;
			this.iv = iv;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Naming the file from the URL's MD5 maps each URL to one cache file and keeps the
			// name free of URL characters.
			File file = new File(context.getCacheDir(), "ZHUI_IMGCACHE_" + EncodeMD5Hex(url));
			try {
				if (!file.exists()) {
					//先下载到临时文件，同一地址并发下载时不会写坏缓存
					File tmp = File.createTempFile("ZHUI_IMGDOWN_", ".tmp", context.getCacheDir());
					FileOutputStream output = new FileOutputStream(tmp);
					try {
						WebIF.DownloadImageToCacheFile(context, url, output);
					} catch (Exception e) {
						output.close();
						tmp.delete();
						throw e;
					}
					tmp.renameTo(file);
				}
				Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
				// A file that does not decode is removed so the next request downloads it again.
				if (bmp == null) file.delete();
				return bmp;
			} catch (Exception e) {
				LogPrint.d("ZhuiDebug", "setViewImage error:" + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			synchronized (viewUrls) {
				// A null bitmap leaves whatever the view already shows, such as the placeholder.
				if (bmp == null || !url.equals(viewUrls.get(iv))) return;
			}
			iv.setImageBitmap(bmp);
		}
	}

	//按名称下载图片：execute(Context, 名称, 扩展名)
	public static class ImageDownTask extends AsyncTask<Object, Void, Bitmap> {
		private ImageView iv;
		private int width;
		private int height;

		public ImageDownTask(ImageView iv, int width, int height) {
			this.iv = iv;
			this.width = width;
			this.height = height;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			try {
				// params must be Context, name and extension in that order. A wrong type or a
				// short array throws, which is caught below and gives null.
				Bitmap bmp = Utility.GetImage((Context) params[0], (String) params[1], (String) params[2]);
				// Scaling happens only when both sizes are positive; 0 or less keeps the image's
				// own size.
				if (bmp != null && width > 0 && height > 0) {
					bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
				}
				return bmp;
			} catch (Exception e) {
				LogPrint.d("ZhuiDebug", "ImageDownTask error:" + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			// On failure the view keeps its current image.
			if (bmp != null) iv.setImageBitmap(bmp);
		}
	}

	//页面载入完成后回报服务器
	public static class SendNetCallBack extends AsyncTask<Void, Void, Void> {
		private Context context;
		private String url;
		private int showDes;

		public SendNetCallBack(Context context, String url, int showDes) {
			this.context = context;
			this.url = url;
			this.showDes = showDes;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The whole URL is percent-encoded before being passed on. Failures are only
				// logged, so the report is best-effort.
				Utility.NetCallBack(context, URLEncoder.encode(url, "UTF-8"), showDes);
			} catch (Exception e) {
				LogPrint.d("ZhuiDebug", "NetCallBack error:" + e.getMessage());
			}
			return null;
		}
	}
}
