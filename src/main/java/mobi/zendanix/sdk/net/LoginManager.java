/*
 * Runs a login through a CryptoTask with a PayResultParser and decryption on, holding one task
 * reference. Each login cancels the previous task before starting a new one. cancelLogin returns
 * false when no task was ever started.
 */
package mobi.zendanix.sdk.net;

import android.content.Context;

import mobi.zendanix.sdk.game.pay.PayResult;
import mobi.zendanix.sdk.game.pay.parser.PayResultParser;

public class LoginManager{

	private static final String TAG = "LoginTask";
	private CryptoTask<PayResult> loginTask;
	
	public static LoginManager create(){
		return new LoginManager();
	}
	
	public void login(Context context,String requestURL,String content,final Callback<PayResult> callback){
		if(loginTask != null) loginTask.cancel(true);
		loginTask = new CryptoTask<PayResult>(context, new PayResultParser(), callback, true);
		loginTask.execute(requestURL,content);
	}
	
	public boolean cancelLogin(){
		if(loginTask != null){
			return loginTask.cancel(true);
		}
		return false;
	}
	
}
