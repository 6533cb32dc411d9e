/*
 * Shows a nend icon-ad row over the Unity activity and lets Unity configure it, move it, show or
 * hide it, and remove it. Each public method posts its work to the UI thread, so the view fields
 * are read and written only there. InitWithInfo stores the settings before it calls Init, so the
 * runnable that Init posts reads the new values. Init builds the ad and adds it to a pair of
 * nested LinearLayouts, which it creates on the first run. It then starts loading. SetMargins and
 * SetVisibility act only while an ad exists.
 */
package com.talsavia.unityplugin.ad;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

import net.nend.android.NendAdIconLayout;
import net.nend.android.NendAdIconLoader;
import net.nend.android.NendAdIconView;
import net.nend.android.NendIconError;

public class NendoIconPlugin implements CpcPluginInterface {

	
	//***************************************
	//定数
	//***************************************
	private static final String TAG = "com.talsavia.unityplugin.ad.NendoIconPlugin"; //ログタグ
	
	
	//***************************************
	//メンバ
	//***************************************
	private NendAdIconLayout           nendo;			// nend ライブラリ
	
	/**
	 * Full-screen container that is added on top of the activity's existing content. It is created
	 * by the first Init after construction or after Destroy.
	 */
	private LinearLayout layout_outer=null;
	/**
	 * Sits inside layout_outer and holds the ad view. It is the view that SetMargins repositions.
	 */
	private LinearLayout layout_inner=null;

	private int                spotID = 0;				// 初期化用設定
	private String             apiKey = "";				// 初期化用設定
	private int                iconNum = 4; 			// 広告アイコン数
	
	
	//***************************************
	//公開メソッド
	//***************************************
	public void InitWithInfo(int _spotID,String _apikey, int _iconNum){
		Log.d(TAG,"nendo InitWithInfo spotid="+_spotID+"/apikey="+_apikey+"/iconNum="+_iconNum);
		// Stored on the caller's thread. The runnable posted by Init reads them later on the UI
		// thread.
		spotID = _spotID;
		apiKey = _apikey;
		iconNum = _iconNum;
		Init();
	}
	
	/**
	 * Uses whatever settings were last stored. Called directly without InitWithInfo, it passes
	 * spot 0, an empty key and 4 icons.
	 */
	public void Init(){
		
		// Read once and captured by the runnable, so the ad is built for the activity current at
		// call time.
		final Activity activity = UnityPlayer.currentActivity;
		
		Log.d(TAG,"nendo init");
		
		//UIスレッドで実行する
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				//NendAdIconLayoutを作成する
				nendo = new NendAdIconLayout(activity.getApplicationContext(), spotID, apiKey,iconNum);
				
				// リスナーを登録
				nendo.setOnReceiveLisner(
						new NendAdIconLoader.OnReceiveListner() {

							// Each of these listeners only logs, so a load result changes no state
							// here.
							public void onReceiveAd(NendAdIconView sender) {
								Log.d(TAG,"setOnReceiveLisner");
							}
						});
				nendo.setOnClickListner(
						new NendAdIconLoader.OnClickListner() {

							public void onClick(NendAdIconView sender) {
								Log.d(TAG,"setOnClickListner");
							}
						});
				nendo.setOnFailedListner(

						new NendAdIconLoader.OnFailedListner() {

							// On a failed load the empty ad view stays in the layout.
							public void onFailedToReceiveAd(NendIconError sender) {
								Log.d(TAG,"onFailedToReceiveAd");
							}
						});
				
				//NendAdIconLayoutをレイアウトに追加
				if(layout_outer == null){
					// Runs only while no layout exists. A second Init without Destroy skips this
					// block and adds another ad view beside the first, and nendo then refers only
					// to the newest one.
					layout_outer = new LinearLayout(activity);

					// addContentView overlays the layout on Unity's view instead of replacing it.
					// FILL_PARENT in both directions covers the whole window.
					activity.addContentView(layout_outer, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));				
					// Positions layout_inner at the top center of the screen once SetMargins
					// shrinks it to WRAP_CONTENT.
					layout_outer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					
					//フォーカス可に設定
					layout_outer.setFocusable(true);
					// Makes the container able to take focus, which SetVisibility requests when
					// showing the ad.
					layout_outer.setFocusableInTouchMode(true);
					
					//内部レイアウトに設定
					layout_inner = new LinearLayout(activity);
					// Centers the ad horizontally. Vertically it keeps the LinearLayout default,
					// the top.
					layout_inner.setGravity(Gravity.CENTER_HORIZONTAL);

					//内部レイアウトを外部レイアウトにセット
					layout_outer.addView(layout_inner, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));	
				}
				//広告を追加
				layout_inner.addView(nendo, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				// The ad is attached before loadAd on the next lines, so it loads inside a view
				// that is already on screen.
				Log.d(TAG,"nendo addView end");
				//読み込み開始
				nendo.loadAd();
				
				Log.d(TAG,"nendo init end");
			}
		});
		
	}

	/**
	 * Does nothing when no ad exists, so a second Destroy, or one before Init, has no effect.
	 */
	public void Destroy(){
		final Activity activity = UnityPlayer.currentActivity;
		
		//UIスレッドで実行する
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(nendo != null){
					// The outer layout leaves the activity's content view too, and the next Init
					// attaches a new one.
					layout_inner.removeView(nendo);
					layout_outer.removeView(layout_inner);
					((ViewGroup) layout_outer.getParent()).removeView(layout_outer);
					layout_outer = null;
					layout_inner = null;
					nendo     = null;
				}
			}
		});
	}
	
	/**
	 * Margins are in pixels and move layout_inner inside layout_outer. Example:
	 * SetMargins(0,100,0,0) places the icon row 100 pixels below the top, centered horizontally.
	 */
	public void SetMargins(int left,int top,int right,int bottom){
		Log.d(TAG,"SetMargins");
		
		// Replaces layout_inner's FILL_PARENT size with WRAP_CONTENT, so the outer gravity can
		// place it and the margins offset it from there.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		//マージン設定
		params.setMargins(left,top,right,bottom);
		
		final Activity activity = UnityPlayer.currentActivity;
		
		//UIスレッドで実行する
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Margins set before Init, or after Destroy, are logged and dropped. They are not
				// kept for the next Init.
				if(nendo != null){
					layout_inner.setLayoutParams(params);
				}else{
					Log.d(TAG,"SetMargins :: not exist nendo1!!!!");
				}
			}
		});
		
	}

	public void SetVisibility(final boolean visibility){
		final Activity activity = UnityPlayer.currentActivity;		
		//UIスレッドで実行する
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Before Init has created the ad, or after Destroy, there is nothing to show or hide.
				if(nendo == null) return;
				if(visibility){
					Log.d(TAG,"SetVisibility visible");
					nendo.setVisibility(View.VISIBLE);					
					// Focus goes first to the outer container and then to the ad.
					layout_outer.requestFocus();
					nendo.requestFocus();
				}else{	
					Log.d(TAG,"SetVisibility gone");
					// GONE frees the ad's space. The layouts stay attached, so a later
					// SetVisibility(true) shows the ad again.
					nendo.setVisibility(View.GONE);
				}
			}
		});
	}
	
}
