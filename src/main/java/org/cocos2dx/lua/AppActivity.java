package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.youxun.sdk.app.Iinterface.ILoginListener;
import com.youxun.sdk.app.YouXunSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: hosts the game, shows the splash over it and keeps the channel SDK's
 * account for "login".
 */
public class AppActivity extends Cocos2dxActivity {

	public static AppActivity instance;

	private String mAccountId = "";
	private String mTokenId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		startActivity(new Intent(this, SplashActivity.class));
	}

	public void doSdkLoginInit() {
		YouXunSDK.login(this, new ILoginListener() {
			@Override
			public void success(String accountId, String token) {
				mAccountId = accountId;
				mTokenId = token;
			}
		});
	}

	public String getAcccountid() {
		return mAccountId;
	}

	public String getTokenid() {
		return mTokenId;
	}
}
