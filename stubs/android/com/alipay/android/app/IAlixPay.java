// Stand-in for the Alipay secure-pay app's AIDL interface com.alipay.android.app.IAlixPay: only the
// call the payer makes. Stub.asInterface hands back the service's own object, since here the service
// runs in the app's process; no cross-process proxy is rebuilt.
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {
	/** Pays the signed order; blocks until the payment ends and returns Alipay's raw result string. */
	String Pay(String orderInfo) throws RemoteException;

	public static abstract class Stub extends Binder implements IAlixPay {
		private static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAlixPay asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder from another process gives null here, unlike AIDL-generated code, which
			// wraps it in a proxy.
			return (IAlixPay) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
