/*
 * Shows a single nend banner ad over the Unity activity and lets Unity configure it, move it, show
 * or hide it, and remove it. Each public method posts its work to the UI thread, where all view
 * fields are handled. Init first fills any unset spot ID or API key from the app manifest's
 * meta-data. It then builds the banner, registers this object as its listener, places it in a pair
 * of nested LinearLayouts created on the first run, and starts loading. Destroy detaches and
 * clears the ad and both layouts, so the next Init rebuilds them. SetMargins and SetVisibility act
 * only while an ad exists.
 */
package com.talsavia.unityplugin.ad;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

/**
 * The instance itself receives the banner's callbacks through the NendAdListener methods at the
 * end of the class.
 */
public class NendoPlugin implements NendAdListener,CpcPluginInterface {

	
	//***************************************
	//定数
	//***************************************
	private static final String TAG = "com.talsavia.unityplugin.ad.NendoPlugin"; //ログタグ
	
	
	//***************************************
	//メンバ
	//***************************************
	private NendAdView           nendo;			// nend ライブラリ
	
	/**
	 * Full-screen container added on top of the activity's content. It is created by the first
	 * Init after construction or after Destroy.
	 */
	private LinearLayout layout_outer=null;
	private LinearLayout layout_inner=null;

	/**
	 * 0 means "not set", and Init then reads the value from manifest meta-data.
	 */
	private int                nendoSpotId = 0;				// 初期化用設定
	/**
	 * An empty string means "not set", and Init then reads the value from manifest meta-data. A
	 * value found there is written back, so later Inits skip the lookup.
	 */
	private String             nendoApiKey = "";				// 初期化用設定
	
	
	//***************************************
	//公開メソッド
	//***************************************
	public void InitWithInfo(int _spotID,String _apikey){
		Log.d(TAG,"nendo InitWithInfo spotid="+_spotID+"/apikey="+_apikey);
		nendoSpotId = _spotID;
		// A spot ID or key passed here takes precedence over the manifest, because Init looks up
		// only the values that are still unset.
		nendoApiKey = _apikey;
		Init();
	}
	
	public void Init(){
		
		final Activity activity = UnityPlayer.currentActivity;
		
		Log.d(TAG,"nendo init");
		
		//UIスレッドで実行する
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			    try {
			         //情報取得
			         ApplicationInfo appliInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		             
		             // A spot ID of 0 passed to InitWithInfo is treated the same as no value.
		             if(nendoSpotId == 0)
		            	 //spotId取得
		            	 nendoSpotId = appliInfo.metaData.getInt("nendo_Spot_ID");
		             
		             // A null key from InitWithInfo makes equals throw here, which ends in the
		             // catch below.
		             if(nendoApiKey.equals("")){
			             //apikey取得
		            	 nendoApiKey = appliInfo.metaData.getString("nendo_Api_key");
		             }
		             Log.d(TAG,"nendo spotID="+nendoSpotId);
		             Log.d(TAG,"nendo apiKey="+nendoApiKey);
			    }catch(Exception e){
			    	// Any failure in the lookup ends Init with no ad built, for example when there
			    	// is no meta-data bundle or the key is null. nendo keeps its previous value.
			    	Log.e(TAG,"cant get nendo config!!!!!!!!",e);
			    	return;
			    }
			    
				//NendAdViewを作成する
				nendo = new NendAdView(activity.getApplicationContext(), nendoSpotId, nendoApiKey);
				
				// リスナーを登録
				nendo.setListener(NendoPlugin.this);
				
				//NendAdViewをレイアウトに追加
				if(layout_outer == null){
					// Skipped when a layout already exists. A second Init without Destroy adds
					// another banner to the same inner layout.
					layout_outer = new LinearLayout(activity);

					// Overlays Unity's view and covers the whole window.
					activity.addContentView(layout_outer, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));				
					layout_outer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					
					//フォーカス可に設定
					layout_outer.setFocusable(true);
					// Makes the container able to take focus, which SetVisibility requests.
					layout_outer.setFocusableInTouchMode(true);
					
					//内部レイアウトに設定
					layout_inner = new LinearLayout(activity);
					// Centers the banner horizontally at the top.
					layout_inner.setGravity(Gravity.CENTER_HORIZONTAL);

					//内部レイアウトを外部レイアウトにセット
					layout_outer.addView(layout_inner, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));	
				}
				//広告を追加
				layout_inner.addView(nendo, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				// The banner is attached before loadAd is called below.
				Log.d(TAG,"nendo addView end");
				//読み込み開始
				nendo.loadAd();
				
				Log.d(TAG,"nendo init end");
			}
		});
		
	}

	/**
	 * Does nothing when no ad exists.
	 */
	public void Destroy(){
		final Activity activity = UnityPlayer.currentActivity;
		
		//UIスレッドで実行する
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(nendo != null){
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
	
	public void SetMargins(int left,int top,int right,int bottom){
		Log.d(TAG,"SetMargins");
		
		// WRAP_CONTENT replaces layout_inner's FILL_PARENT size, so the outer gravity, top and
		// centered, places it and the pixel margins offset it. Example: (0,100,0,0) puts the
		// banner 100 pixels down.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		//マージン設定
		params.setMargins(left,top,right,bottom);
		
		final Activity activity = UnityPlayer.currentActivity;
		
		//UIスレッドで実行する
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(nendo != null){
					layout_inner.setLayoutParams(params);
				}else{
					// Margins given with no ad are only logged and are not kept for a later Init.
					Log.d(TAG,"SetMargins :: not exist nendo1!!!!");
				}
			}
		});
		
	}

	/**
	 * Showing the banner also requests focus for the container and the banner, in that order.
	 */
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
					layout_outer.requestFocus();
					nendo.requestFocus();
				}else{	
					Log.d(TAG,"SetVisibility gone");
					// GONE frees the banner's space. The layouts stay attached for a later show.
					nendo.setVisibility(View.GONE);
				}
			}
		});
	}
	
	
	//***************************************
	//コールバック
	//***************************************

	  public void onClick(NendAdView nendAdView) {
	    // These callbacks only log. A failed load, for instance, leaves the empty banner view in
	    // place.
	    Log.d(TAG,"onClick");
	  }

	  public void onDismissScreen(NendAdView nendAdView) {
	    Log.d(TAG,"onDismissScreen");
	  }

	  public void onFailedToReceiveAd(NendAdView nendAdView) {
	    Log.d(TAG,"onFailedToReceiveAd");
	  }

	  public void onReceiveAd(NendAdView nendAdView) {
	    Log.d(TAG,"onReceiveAd");
	  }
	
}
