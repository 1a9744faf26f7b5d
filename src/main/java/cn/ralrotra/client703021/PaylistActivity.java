/*
 * Lists the payment methods for the ActionItem passed in the intent and runs the chosen payment. A
 * tap on a type-1 row checks detectMobile_sp and then starts GetPayInfo, which fetches order data
 * off the main thread into the shared payinfo field. On success, onPostExecute hands
 * payinfo.OrderInfo to MobileSecurePayer with mHandler and message code 1, then shows a progress
 * dialog. mHandler closes that dialog, verifies the reply's signature against payinfo.Param3 and
 * reads its status. Status {9000} returns ai.UIControl as the activity result and closes the
 * screen; any other status shows an error dialog.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrotra.client703021.alpay.BaseHelper;
import cn.ralrotra.client703021.alpay.MobileSecurePayHelper;
import cn.ralrotra.client703021.alpay.MobileSecurePayer;
import cn.ralrotra.client703021.alpay.ResultChecker;
import cn.ralrotra.client703021.api.Content;
import cn.ralrotra.client703021.api.Model;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;

public class PaylistActivity extends Activity{
	ListView listview;
	/**
	 * Filled once in onCreate; the adapter keeps this same list object, not a copy.
	 */
	ArrayList<PayItem> paylist=new ArrayList<PayItem>();
	Model.ActionItem ai;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(this.getString(R.string.AnalyticsType).equals("2")){
			MyApplication.mApp.addActivity(this);
		}
		// The caller must pass a serializable "ActionItem". Its data is sent to the server, and
		// its UIControl becomes the result code on success.
		ai=(Model.ActionItem)this.getIntent().getExtras().getSerializable("ActionItem");
		setContentView(R.layout.pay);
		listview=(ListView)this.findViewById(R.id.paylist);
		// Type 1 selects the drawable "paylogo_1" and the payment branch in the row click handler.
		PayItem it=new PayItem(this.getString(R.string.alipay),1);
		paylist.add(it);
		listview.setAdapter(new paylistAdapter(this));
	}

	protected void onResume() {
			super.onResume();

	  	  if(this.getString(R.string.AnalyticsType).equals("1")){
				NdAnalytics.onStartSession(this);
		}
	  	  else if(this.getString(R.string.AnalyticsType).equals("2")){
	  		//执行onResume
	  		MobileProbe.onResume(this);
		}
	}


	protected void onPause() {
			super.onPause();
		 if(this.getString(R.string.AnalyticsType).equals("1")){
				NdAnalytics.onStopSession(this);
     }
		 else if(this.getString(R.string.AnalyticsType).equals("2")){
	  		//执行onPause
			 MobileProbe.onPause(this);
		}
	}
	
	private class paylistAdapter extends BaseAdapter{

		private ArrayList<PayItem> list;
		private Context context;
		private LayoutInflater mInflater;
		
		public paylistAdapter(Context context){
			list=paylist;
			this.context=context;
			mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call inflates a fresh row.
			View view=mInflater.inflate(R.layout.paylistitem,null);
			
			ImageView icon=(ImageView)view.findViewById(R.id.listicon);
			TextView name=(TextView)view.findViewById(R.id.name);
			// Builds the drawable name from the pay type, e.g. type 1 becomes "paylogo_1", and
			// looks it up in this package.
			icon.setImageResource(getResources().getIdentifier("paylogo_"+list.get(position).payType, "drawable", getPackageName()));
			name.setText(list.get(position).name);
			
			view.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					switch(list.get(position).payType){
						case 1:
							MobileSecurePayHelper mHelper=new MobileSecurePayHelper(PaylistActivity.this);
							// When detectMobile_sp returns false, no request is started from here.
							if(mHelper.detectMobile_sp())
								new GetPayInfo(ai,context,list.get(position).payType).execute();	
							break;
						case 2:
							Toast.makeText(PaylistActivity.this, getString(R.string.wait), Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
					}
				}
			});
			
			return view;
		}
	}
	
	public class GetPayInfo extends AsyncTask<Object, Object, Object>{
	    	private Model.ActionItem ai;
	    	private Context context;
	    	private int PayType;
	    	/**
	    	 * Starts false and stays false when getPayInfo throws, so onPostExecute then does
	    	 * nothing.
	    	 */
	    	private boolean success;
	    	public GetPayInfo(Model.ActionItem ai,Context con,int type){
				super();
				this.ai=ai;
				this.context=con;
				this.PayType=type;
				
			}
			@Override
			protected Object doInBackground(Object... arg0){
	    		try {
	    			// Writes the activity's payinfo field, which onPostExecute and mHandler read
	    			// afterwards on the main thread.
	    			payinfo=Content.getPayInfo(context, ai, PayType, false);
	    			if(payinfo.Status.Status){
	    				success=true;
	    			}
	    			else{
	    				success=false;
	    			}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return success;
	    	}
			
			@Override
			protected void onPostExecute(Object result) {
					// Reads the success field, not the result argument, though both carry the same
					// value.
					if(success){
					try{	
						MobileSecurePayer msp = new MobileSecurePayer();
						// Code 1 matches the only case mHandler handles, so the pay reply lands in
						// that branch.
						boolean bRet = msp.pay(payinfo.OrderInfo, mHandler,1, PaylistActivity.this);
						if(bRet){
							// Any earlier dialog is closed first, so mProgress refers to at most
							// one dialog.
							closeProgress();
							mProgress = BaseHelper.showProgress(PaylistActivity.this, null,getString(R.string.paying), false, true);
						}
					}catch(Exception e){
						Toast.makeText(PaylistActivity.this,R.string.remote_call_failed,Toast.LENGTH_SHORT).show();
					}
				}
				super.onPostExecute(result);
			}
	    	
	    	
	    }

	private Model.PayInfo payinfo;
	private ProgressDialog mProgress = null;
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
			// The reply is expected to be a String. A different type throws, and the outer catch
			// only prints it.
			String strRet = (String)msg.obj;
			switch (msg.what) {
				case 1:{
					closeProgress();
					try{
						// 获取交易状态码
						String tradeStatus = "resultStatus=";
						// Takes the text between "resultStatus=" and ";memo=". Example:
						// "resultStatus={9000};memo=..." gives "{9000}". If either marker is
						// missing, substring throws, and the inner catch shows the raw reply.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf(";memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						// 先验签通知
						ResultChecker resultChecker = new ResultChecker(strRet);
						int retVal = resultChecker.checkSign(payinfo.Param3);
						// 验签失败
						if (retVal == 1) {
							BaseHelper.showDialog(
									PaylistActivity.this,
									getString(R.string.prompt),
									getResources().getString(
											R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
						} else {
							if (tradeStatus.equals("{9000}")) {// 支付成功
								// The ActionItem's UIControl is the result code the caller
								// receives.
								PaylistActivity.this.setResult(ai.UIControl);
								PaylistActivity.this.finish();
							} else {
								BaseHelper.showDialog(
										PaylistActivity.this,
										getString(R.string.prompt),
										getString(getResources()
												.getIdentifier("alpay_error_"+tradeStatus.substring(1,tradeStatus.length()-1),"string",getPackageName())),
										R.drawable.infoicon);
						}
						}
						}
						catch(Exception e){
							e.printStackTrace();
							BaseHelper.showDialog(PaylistActivity.this,
									getString(R.string.prompt), strRet,
									R.drawable.infoicon);
						}					
				break;
				}
				default:
					break;
			}
			// Runs for every message code, after the switch.
			super.handleMessage(msg);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * Clearing the field makes repeated calls do nothing.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			// When no dialog was ever shown, mProgress is null here, and the exception is caught
			// and printed.
			mProgress.dismiss();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * name is the row label; payType picks both the icon and the click action.
	 */
	private class PayItem{
		String name;
		int payType;
		public PayItem(String n, int p) {
			name=n;
			payType=p;
		}
		
	}
}
