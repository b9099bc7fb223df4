// Stand-in for the sign-in SDK's sign-in screen (the sign-in service is not rebuilt here).
// The user types an account name and taps "Log in"; the screen hands back
// {"error_code":0,"data":{"access_token":"at_<account>",...}}. Backing out hands back error_code -1.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;

public class ContainerActivity extends Activity {
	public EditText account;
	public Button login;
	private boolean answered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		account = new EditText(this);
		account.setHint("Account");
		login = new Button(this);
		login.setText("Log in");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = account.getText().toString().trim();
				if (name.length() == 0) {
					account.setError("Account");
					return;
				}
				try {
					JSONObject data = new JSONObject();
					data.put("access_token", "at_" + name);
					data.put("expires_in", 3600);
					JSONObject reply = new JSONObject();
					reply.put("error_code", 0);
					reply.put("data", data);
					answer(reply.toString());
				} catch (Exception e) {
					answer(null);
				}
			}
		});
		root.addView(account);
		root.addView(login);
		setContentView(root);
	}

	@Override
	public void onBackPressed() {
		answer("{\"error_code\":-1,\"error_msg\":\"cancelled\"}");
	}

	private void answer(String data) {
		if (!answered) {
			answered = true;
			finish();
			Matrix.dispatch(data);
		}
	}
}
