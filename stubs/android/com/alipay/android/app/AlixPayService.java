// Stand-in for the Alipay secure-pay app's payment service (the service bound through the
// "com.alipay.android.app.IAlixPay" action). The real one runs Alipay's own pay screens; this one has
// no screens and answers every order as cancelled by the user (resultStatus={6001}). Only a test's
// call to setPaidSigningKey makes it answer paid (resultStatus={9000}), with the result signed the
// way Alipay signs it: SHA1withRSA over the text before "&sign_type=", base64 in sign="...".
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

public class AlixPayService extends Service {
	private static PrivateKey sPaidKey = null;

	/** For tests only: with a key, orders are answered as paid and signed with it; null answers cancelled again. */
	public static void setPaidSigningKey(PrivateKey key) {
		sPaidKey = key;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IAlixPay.Stub() {
			@Override
			public String Pay(String orderInfo) {
				return answer(orderInfo);
			}
		};
	}

	static String answer(String orderInfo) {
		PrivateKey key = sPaidKey;
		if (key == null) {
			return "resultStatus={6001};memo={Operation cancelled.};result={}";
		}
		// The result repeats the order without the merchant's own signature, adds success, and is
		// signed again by Alipay.
		String content = orderInfo;
		int cut = content.indexOf("&sign_type=");
		int cutSign = content.indexOf("&sign=");
		if (cut < 0 || (cutSign >= 0 && cutSign < cut)) {
			cut = cutSign;
		}
		if (cut >= 0) {
			content = content.substring(0, cut);
		}
		content += "&success=\"true\"";
		try {
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
			return "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
