// Stand-in for the channel SDK's listener types (the SDK is not rebuilt here).
package com.youxun.sdk.app;

public class Iinterface {

	public interface IPayListener {
		void success();

		void error();
	}

	public interface ILoginListener {
		void success(String accountId, String token);
	}
}
