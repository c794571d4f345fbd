/*
 * Runs the first step of launching a dream: it collects six contact and profile fields, posts them
 * to the server, and on success opens the second step with the item id read from the reply.
 * Validation stops at the first empty field, and a loading dialog covers the screen until the
 * request callback arrives.
 */
package cn.com.allevel.yilutongxing.userInterface.smallDream;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.ResponseMap;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;

public class LaunchDreamActivity extends TActivity {
	private EditText nameEdit, phoneEdit, emailEdit, wechatEdit, organizationEdit,
			introEdit;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_dream);

		nameEdit = (EditText) findViewById(R.id.nameText);
		phoneEdit = (EditText) findViewById(R.id.phoneText);
		emailEdit = (EditText) findViewById(R.id.emailText);
		wechatEdit = (EditText) findViewById(R.id.wechatText);
		organizationEdit = (EditText) findViewById(R.id.organizationText);
		introEdit = (EditText) findViewById(R.id.introText);

		findViewById(R.id.titleBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Created once here and reused for every submit; it is shown just before the request and
		// dismissed in the callback whatever the result.
		loadingDialog = LoadingDialog.create(this, "上传中...");

		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit(){
		final String name = nameEdit.getText().toString();
		final String phone = phoneEdit.getText().toString();
		final String email = emailEdit.getText().toString();
		final String wechat = wechatEdit.getText().toString();
		final String organization = organizationEdit.getText().toString();
		final String intro = introEdit.getText().toString();
		// Fields are checked in screen order and only the first empty one is reported;
		// TextUtils.isEmpty only rejects null or zero-length text, so input made only of spaces
		// passes.
		if(TextUtils.isEmpty(name)){
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(email)){
			Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(wechat)){
			Toast.makeText(this, "微信号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(organization)){
			Toast.makeText(this, "工作单位不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(intro)){
			Toast.makeText(this, "个人介绍不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// Every field goes as a POST parameter, and the reply is read for an item id that the next
		// screen sends back with its own fields.
		HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/item/create/1", context);
		task.addParam("userName", name);
		task.addParam("phone", phone);
		task.addParam("email", email);
		task.addParam("weixin", wechat);
		task.addParam("workplace", organization);
		task.addParam("intro", intro);
		loadingDialog.show();
		task.setListener(new ResultCallback() {
			@Override
			public void onResult(int code, String msg, String result, Object obj) {
				// Dismissed before branching so the dialog closes on both failure and success.
				loadingDialog.dismiss();
				// Any code other than 200 shows the server's message and keeps the user on this
				// screen to retry.
				if(code != 200){
					Toast.makeText(LaunchDreamActivity.this, msg, Toast.LENGTH_SHORT).show();
				}else{
					try{
						// If the reply cannot be parsed into a ResponseMap, the exception is only
						// printed and no navigation happens.
						ResponseMap responseMap = JsonUtils.fromJson(result, ResponseMap.class);
						int itemId = responseMap.getItemId();
						Intent intent = new Intent(LaunchDreamActivity.this, LaunchDreamActivity2.class);
						intent.putExtra("itemId", itemId);
						startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
		task.execute();
	}
}
