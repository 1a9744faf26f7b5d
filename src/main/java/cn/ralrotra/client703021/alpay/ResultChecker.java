package cn.ralrotra.client703021.alpay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature of an Alipay result string
 * resultStatus={code};memo={text};result={content&sign_type="RSA"&sign="base64"}.
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	/**
	 * Verifies sign (SHA1withRSA over the result content before "&sign_type=") with the base64
	 * X.509 public key. A result that carries no signature (cancelled or failed payments) gives
	 * RESULT_INVALID_PARAM, except a success code, which must be signed and so gives
	 * RESULT_CHECK_SIGN_FAILED.
	 */
	public int checkSign(String publicKey) {
		String signContent = null;
		String sign = null;
		// For example, resultStatus={9000};memo={};result={a=1&sign_type="RSA"&sign="xyz"} gives
		// signContent a=1 and sign xyz.
		int start = mContent.indexOf(";result={");
		// The last brace closes the result, so braces inside the content are kept.
		int end = mContent.lastIndexOf('}');
		if (start >= 0 && end > start) {
			String result = mContent.substring(start + ";result={".length(), end);
			int iSignType = result.indexOf("&sign_type=");
			int iSign = result.indexOf("&sign=");
			if (iSignType >= 0 && iSign >= 0) {
				signContent = result.substring(0, iSignType);
				sign = result.substring(iSign + "&sign=".length());
				// Any parameter after sign is cut off.
				int iNext = sign.indexOf('&');
				if (iNext >= 0) {
					sign = sign.substring(0, iNext);
				}
				// The quotes around the base64 value are not part of the signature.
				sign = sign.replace("\"", "");
			}
		}
		if (signContent == null) {
			return mContent.contains("resultStatus={9000}") ? RESULT_CHECK_SIGN_FAILED : RESULT_INVALID_PARAM;
		}
		// A malformed key or sign ends in the catch and counts as a failed check, not as an
		// invalid parameter.
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(key);
			signature.update(signContent.getBytes("UTF-8"));
			if (signature.verify(Base64.decode(sign, Base64.DEFAULT))) {
				return RESULT_CHECK_SIGN_SUCCEED;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RESULT_CHECK_SIGN_FAILED;
	}
}
