package cn.ralrotra.client703021.alpay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.ralrotra.client703021.R;

import com.alipay.android.app.IAlixPay;

/**
 * Hands an order to the Alipay secure-pay service and reports its raw answer to the caller.
 */
public class MobileSecurePayer {

	/**
	 * Binds the secure-pay service; once bound, pays the order on a worker thread (the service
	 * blocks while the user pays) and sends Message{what, obj = raw result String} to callback.
	 * When the service cannot be used, obj is the remote_call_failed text. Returns false when no
	 * service answers or it cannot be bound.
	 */
	public boolean pay(final String orderInfo, final Handler callback, final int what, Activity activity) {
		// The service is bound and unbound through this same application context. An unbind
		// through another context would not match the binding.
		final Context context = activity.getApplicationContext();
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, final IBinder service) {
				final ServiceConnection self = this;
				// Pay blocks until the user finishes. onServiceConnected runs on the main thread,
				// so the call is moved off it.
				new Thread(new Runnable() {
					public void run() {
						String result;
						try {
							IAlixPay alixPay = IAlixPay.Stub.asInterface(service);
							if (alixPay == null) {
								result = context.getString(R.string.remote_call_failed);
							} else {
								result = alixPay.Pay(orderInfo);
							}
						} catch (Exception e) {
							e.printStackTrace();
							result = context.getString(R.string.remote_call_failed);
						}
						// The result is sent before unbinding, so the caller gets it whichever way
						// the unbind goes.
						callback.sendMessage(callback.obtainMessage(what, result));
						// The unbind is posted back to the main thread instead of being done on
						// the worker.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								context.unbindService(self);
							}
						});
					}
				}).start();
			}

			// If the service dies during Pay, the remote call throws and remote_call_failed is
			// reported.
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		// Service intents must name their component, so the one answering the action is looked up.
		Intent intent = new Intent(IAlixPay.class.getName());
		ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
		if (info == null) {
			// Nothing is bound here, and the callback will never receive a message.
			return false;
		}
		intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
		// When this is false, onServiceConnected never runs and no message is sent.
		return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}
}
