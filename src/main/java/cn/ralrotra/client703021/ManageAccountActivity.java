/*
 * Lists four account actions and opens the matching activity for the tapped row. The
 * change-account and user-info screens are started for a result. When either returns, this
 * activity passes RESULT_OK or RESULT_FIRST_USER on to its own caller and finishes, so the result
 * travels back up the chain.
 */
package cn.ralrotra.client703021;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 用户管理界面类
 * @category   public ManageAccountActivity
 */
public class ManageAccountActivity extends ListActivity {
	/**
	 * A single request code shared by both screens whose results are forwarded.
	 */
	static final int REQUEST_LOGOUT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.mApp.addActivity(this);
		getListView().setBackgroundColor(Color.TRANSPARENT);//修复背景色
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setBackgroundColor(getResources().getColor(R.color.contentbg));
		
		setTitle(getString(R.string.messagestring6)+"-http://vendor.example");
		// Row order must match the position cases in onListItemClick: 0 username, 1 password, 2
		// change account, 3 user info.
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, new String[] {					
					getString(R.string.changeusername),
					getString(R.string.password),
					getString(R.string.changeaccount),
					getString(R.string.userinfo) }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// ListItem的点击事件处理函数，如果代码写在这里，证明每个item都运用这个函数，如果想每个item要实现不同的功能，需要进行position的判断
		super.onListItemClick(l, v, position, id);

		Intent i = new Intent();
		switch (position) {
		case 0:
			i.setClass(this, ChangeUsernameActivity.class);
			startActivity(i);
			break;
		case 1:
			i.setClass(this, ChangePasswordActivity.class);
			startActivity(i);			
			break;
		case 2:
			i.setClass(this, LoginActivity.class);			
			startActivityForResult(i, REQUEST_LOGOUT);
			break;
		case 3:
			i.setClass(this, UserInfoActivity.class);			
			startActivityForResult(i, REQUEST_LOGOUT);
			break;
		default:
			break;
		}
	}

	// 重写onActivityResult方法，在startActivityForResult之后，需要逐层确定调用者，当被调用Activity关闭时，就返回值给调用者
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
		case REQUEST_LOGOUT:
			// Any other result code sets nothing here, but the activity still finishes.
			if (resultCode == RESULT_OK) 
			{
				setResult(RESULT_OK);
			}
			else if(resultCode==RESULT_FIRST_USER)
			{
				setResult(RESULT_FIRST_USER);
			}
			// Finishes for every result of this request, including a cancel.
			finish();
		}
	}
}
