/*
 * Handles GCM callbacks for the app. Errors and unregistrations are passed to a Unity object
 * through UnitySendMessage. Incoming messages become status-bar notifications that open either a
 * URL or the app. A new registration token is sent to a server by HTTP GET, and Unity is then told
 * whether that worked. Configuration comes from UnityGCMManager's static fields, so
 * UnityGCMManager.Init must run before these callbacks.
 */
package com.talsavia.unityplugin.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

public class UnityGCMIntentService extends GCMBaseIntentService {

	
	//***************************************
	//定数
	//***************************************
	private static final String TAG = "com.talsavia.unityplugin.gcm.UnityGCMIntentService"; //ログタグ
	/**
	 * These are set by UnityGCMManager.Init.
	 */
	public static String gameObjectName; //通知を受け取るゲームオブジェクト
	public static String appPushName; //アプリのpush登録ID
	public static String googleProjectId; //google project ID
	public static String registrationID; //GCMから取得したregIs
	public static String apiKey;
	
    /**
     * {@inheritDoc 受信エラー発生時の通知}
     */
	@Override
	protected void onError(Context context, String errorId) {
		Log.v(TAG,"onError!!!　error="+errorId);
		try{
			// The receiving object is named by UnityGCMManager.gameObjectName and the method is
			// "OnError". Failures are logged and not rethrown.
			UnityPlayer.UnitySendMessage(UnityGCMManager.gameObjectName, "OnError", errorId);
		}
		catch(Exception e){
			Log.v(TAG,"gcm eOnErrorの通知失敗　error="+errorId);
		}
	}

	/**
	 * {@inheritDoc メッセージ受信の通知}
	 */
	@Override
	protected void onMessage(final Context context, Intent intent) {

		// Any missing extra makes get return null and toString throw. The catch at the end then
		// logs it and no notification is shown.
		try{
			Bundle extra = intent.getExtras();
			
			// The ticker text decides which kind of notification is built.
			String stringUrl = extra.get("tickerText").toString();
			
			Log.v(TAG,"ticker="+stringUrl);
			Log.v(TAG,"contentTitle="+extra.get("contentTitle").toString());
			// Only the startsWith("http") test chooses the branch. For example, a ticker beginning
			// with "http" produces a notification that opens that address, and any other ticker
			// produces one that opens the app.
			Log.v(TAG,"contentText="+extra.get("contentText").toString());

			//tickerTextがURLの場合はリンク先を開く通知を出す
			if(stringUrl!=""&&stringUrl.startsWith("http")){
				
				Log.v(TAG,"わるいゾーン1");
				//リンク先に飛ばす
				Uri uri = Uri.parse(stringUrl);  
				// ACTION_VIEW lets the system choose an app to open the URI. NEW_TASK is needed
				// because the activity is started from a service context.
				Intent intent2  = new Intent(Intent.ACTION_VIEW, uri);  
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Log.v(TAG,"わるいゾーン1");
				// FLAG_UPDATE_CURRENT updates a matching existing PendingIntent instead of
				// creating another one.
				PendingIntent pendingintent = PendingIntent.getActivity(context, 1111, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
				builder.setContentIntent(pendingintent);
				//ステータスバーに表示するハミダシメッセージ（タイトル）
				builder.setTicker(extra.get("contentTitle").toString());
				builder.setContentText(extra.get("contentText").toString());
				builder.setContentTitle(extra.get("contentTitle").toString());
				builder.setWhen(System.currentTimeMillis());
				builder.setAutoCancel(true);
				Resources res = context.getResources();
				// The icon is looked up by resource name at runtime. getIdentifier returns 0 when
				// no such drawable exists.
				int iconId = res.getIdentifier("app_icon_ero", "drawable", context.getPackageName()); //iconリソース探す
				builder.setSmallIcon(iconId);
				//音・ライト・バイブレーションを既定の設定にする
				builder.setDefaults( Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
				
				NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
				// Both branches use id 1, so each new message replaces the previous notification
				// instead of adding another.
				mgr.notify(1,builder.build());
			}else{
				//アプリもしくはAvtivitを起動する
						
				// GCMとは別のActivity(Proxy)を起動する
				Intent intent2 = new Intent(context, UnityPlayerProxyActivity.class);  
				// Opens UnityPlayerProxyActivity. NEW_TASK is required when starting it from the
				// service.
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingintent = PendingIntent.getActivity(context, 1111, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
				builder.setContentIntent(pendingintent);
				//ステータスバーに表示するハミダシメッセージ（タイトル）
				builder.setTicker(extra.get("tickerText").toString());
				builder.setContentText(extra.get("contentText").toString());
				builder.setContentTitle(extra.get("contentTitle").toString());
				builder.setWhen(System.currentTimeMillis());
				//通知領域から通知（パラメータで設定したアイコン）がタップされた時に、
				//通知領域から通知（パラメータで設定したアイコン）を自動でキャンセルします。
				builder.setAutoCancel(true);
				Resources res = context.getResources();
				// The app-launch branch uses a different drawable name from the URL branch.
				int iconId = res.getIdentifier("app_icon", "drawable", context.getPackageName()); //iconリソース探す
				builder.setSmallIcon(iconId);
				builder.setDefaults( Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
				
				NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
				mgr.notify(1,builder.build());
			}
		}catch(Exception e){
			// Errors are only logged, so a bad message never reaches Unity.
			Log.e(TAG,"notification error",e);
		}
	}
	
	/**
	 * {@inheritDoc レジストレーション完了の通知}
	 */
	@Override
	protected void onRegistered(Context context, final String token) {
		Log.d(TAG,"onRegistered !!!! token="+token);
		
		// Requires the Unity activity to exist, because the request is posted to its UI thread.
		final Activity activity = UnityPlayer.currentActivity;
		
		//UIスレッドで登録IDをサーバーへ送信する
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				AsyncHttpClient client = new AsyncHttpClient();
				// The token, push app name and project ID are appended to registServerUrl as query
				// parameters, with client_id fixed at 2. Example: token T and app name A give
				// registServerUrl + "?registration_id=T&app_id=A&client_id=2&google_project_id="
				// followed by the project ID.
				String STR_URL = UnityGCMManager.registServerUrl + "?registration_id="+ token +"&app_id="+UnityGCMManager.appPushName +"&client_id=2&google_project_id="+UnityGCMManager.googleProjectId;
				Log.d(TAG,"URL="+STR_URL);
				client.get(STR_URL, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						Log.v(TAG,"gcm登録開始");					
					}
					
					@Override
				    public void onSuccess(String res) {
						Log.v(TAG,"gcm登録成功onSuccess　res="+res);
						try{
							// Unity receives "OnRegistSuccess" with the token only after the
							// server replies. UnityGCMManager.registGCM uses the name
							// "OnRegisteredSuccess" for an already stored ID, so the Unity object
							// needs both handlers.
							UnityPlayer.UnitySendMessage(UnityGCMManager.gameObjectName, "OnRegistSuccess", token);
						}
						catch(Exception e){
							Log.v(TAG,"gcm登録成功OnRegistSuccessの通知失敗　res="+res);
						}
					}
					
					@Override
					public void onFailure(Throwable e, String res){
						Log.e(TAG,"gcm登録失敗onFailure　res="+res,e);
						try{
							// The exception's message is forwarded and may be null.
							UnityPlayer.UnitySendMessage(UnityGCMManager.gameObjectName, "OnRegistError", e.getMessage());
						}
						catch(Exception e2){
							Log.v(TAG,"gcm登録失敗 onFailureの通知失敗　res="+res);
						}
					} 
					
					@Override
					public void onFinish(){
						Log.v(TAG,"gcm登録終了　onFinish");
					}
				});				
			}
		});
	}
	
    /**
     * {@inheritDoc クライアントがアンレジストレーションされた事の通知}
     */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.v(TAG,"onUnregistered!!!"+registrationId);
		try{
			// Sent to Unity as "OnUnregistered" with the ID. Failures are logged and not rethrown.
			UnityPlayer.UnitySendMessage(UnityGCMManager.gameObjectName, "OnUnregistered", registrationId);
		}
		catch(Exception e){
			Log.v(TAG,"gcm登録 OnUnregisteredの通知失敗　message="+registrationId);
		}
	}

}
