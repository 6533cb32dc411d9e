/*
 * Entry point that Unity calls to set up GCM push. Init stores the target Unity object, the push
 * app name, the Google project ID and the key in static fields. It also copies them into
 * UnityGCMIntentService's statics. registGCM checks the device and the manifest and then asks GCM
 * to register. Its results arrive later in UnityGCMIntentService, which reads this class's
 * statics, so Init must be called before registGCM.
 */
package com.talsavia.unityplugin.gcm;

import android.app.Activity;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class UnityGCMManager{
	
	//***************************************
	//定数
	//***************************************
	private static final String TAG = "com.talsavia.unityplugin.gcm.UnityGCMManager"; //ログタグ
	/**
	 * Target object for every UnitySendMessage call in the GCM code.
	 */
	public static String gameObjectName; //通知を受け取るゲームオブジェクト
	public static String appPushName; //アプリのpush登録ID
	public static String googleProjectId; //google project ID
	public static String registrationID; //GCMから取得したregIs
	public static String apiKey;
	/**
	 * Base address that onRegistered extends with the token and settings as a query string.
	 */
	public static String registServerUrl = "https://app.example/GCM/regist.php/"; //登録IDを送るサーバー
	
	
	//***************************************
	//公開メソッド
	//***************************************

    public void Init(String _gameObjectName,String _appPushName,String _googleProjectId,String _apiKey){
    	gameObjectName = _gameObjectName;
    	appPushName = _appPushName;
    	googleProjectId = _googleProjectId;
    	apiKey = _apiKey;
    	
    	Log.d(TAG,"Init gameObjectName="+gameObjectName);
    	Log.d(TAG,"Init appPushName="+appPushName);
    	Log.d(TAG,"Init googleProjectId="+googleProjectId);
    	Log.d(TAG,"Init registrationID="+registrationID);
    	// The key is masked in the log, showing only whether it is set.
    	Log.d(TAG,"Init apiKey="+(apiKey != null ? "****" : null));
    	
    	//サービス側にも同じ値を渡しておく
    	UnityGCMIntentService.gameObjectName = gameObjectName;
    	UnityGCMIntentService.appPushName = appPushName;
    	UnityGCMIntentService.googleProjectId = googleProjectId;
    	UnityGCMIntentService.apiKey = apiKey;
    }
	
	
	/**
	 * GCMへ端末を登録します。
	 * 登録IDを取得済みの場合はUnityへも通知します。
	 */
	public void registGCM() {
		final Activity activity = UnityPlayer.currentActivity;

    	Log.d(TAG,"gameObjectName="+gameObjectName);
    	Log.d(TAG,"appPushName="+appPushName);
    	Log.d(TAG,"googleProjectId="+googleProjectId);
    	Log.d(TAG,"registrationID="+registrationID);
    	Log.d(TAG,"apiKey="+(apiKey != null ? "****" : null));

		// Make sure the device has the proper dependencies.
	    GCMRegistrar.checkDevice(activity);
	    // Make sure the manifest was properly set.
	    GCMRegistrar.checkManifest(activity);
	    // Returns an empty string when the device has no stored registration.
	    final String regId = GCMRegistrar.getRegistrationId(activity);
	    
	    // Both branches register again. With a stored ID, Unity is also told at once with
	    // "OnRegisteredSuccess", and onRegistered reports the fresh token later as
	    // "OnRegistSuccess".
	    if ( regId.equals("") )
	    {
	      // GCMへ登録
	      GCMRegistrar.register(activity, googleProjectId );
	    }
	    else
	    {
	    	GCMRegistrar.register(activity, googleProjectId );
	    	UnityPlayer.UnitySendMessage(gameObjectName,"OnRegisteredSuccess", regId);
	    }
	}
	
	
	/**
	 * メッセージ送信（未実装のため何もしません）。
	 */
	public void sendGCM(final String message) throws ClientProtocolException, IOException{
	}
	
    
    
}
