/*
 * Hosts the main screen inside a sliding menu with a content pane and left and right drawers, each
 * filled by a fragment that receives the menu. On creation it reads the saved login flag and, for
 * a logged-in user with networking allowed, fetches the avatar URL, downloads the image on a
 * worker thread, saves it as a JPEG and signals the UI-thread handler to refresh both drawers.
 * Resume starts the Bluetooth service, on HTC devices only after checking and possibly requesting
 * the adapter state, and pause stops it. Menu open and close callbacks keep mIsViewClosed current,
 * and the Back key uses it to close a drawer before doing anything else.
 */
package com.dorrivio.android.airscale;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dorrivio.android.airscale.bluetooth.YHBluetoothManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ActivityUtils;
import utils.YHCloudServiceClient;
import utils.YHConstants;

public class MainSlidingActivity extends FragmentActivity {

	/**
	 * Public so code holding the activity can work the drawers; each fragment also receives this
	 * same instance through newInstance.
	 */
	public SlidingMenu menu;
	/**
	 * Null when the device has no Bluetooth adapter; the Bluetooth checks below test for that
	 * case.
	 */
	private BluetoothAdapter bluetoothAdapter;
	private MainFragment mainFragment;
	private MainLeftFragment leftFragment;
	private MainRightFragment rightFragment;
	private long currentTime;
	private ImageView textAnim;
	/**
	 * Message code the avatar download thread sends to ask the handler to refresh both drawers.
	 */
	private final int mMessageUpdateUserAvatar = 100;
	private Handler mHandler;
	/**
	 * True while neither drawer is open; the menu listeners and the Back key handler flip it.
	 */
	private boolean mIsViewClosed = true;
	/**
	 * Filled from preferences by shouldGotoGuestMode; false means guest mode, where no avatar is
	 * fetched and onResume skips the avatar refresh.
	 */
	private boolean isLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_main);
		getWindow().setBackgroundDrawable(null);

		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(30);
		menu.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
		menu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		// This resource offset is replaced below by one computed from the screen width.
		menu.setBehindOffsetRes(R.dimen.sliding_menu_offset);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		 // For example a 1080-pixel-wide screen gives a behind offset of 1080 * 30 / 100 = 324
		 // pixels; multiplying before the integer divide keeps the rounding loss under one pixel.
		 menu.setFadeDegree(0.35f);
		 //Setting the width of the menu to be 70%, leaving 30% of the screen visible
		 menu.setBehindOffset((dm.widthPixels) * 30/100);
		 
		 menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		 
		 //Ok, it's time to decorate our menu with a some layouts. Let's set a left and right one.
		 menu.setMode(SlidingMenu.LEFT_RIGHT);
		 menu.setContent(R.layout.slidingmenu_content);
		 menu.setMenu(R.layout.slidingmenu_menu);
		 menu.setSecondaryMenu(R.layout.slidingmenu_menu_2);
		 menu.setSecondaryShadowDrawable(R.drawable.slidingmenu_shadow_2);

		 mainFragment = MainFragment.newInstance(menu);
		 leftFragment = MainLeftFragment.newInstance(menu);
		 rightFragment = MainRightFragment.newInstance(menu);

		 this.getSupportFragmentManager().beginTransaction()
		.replace(R.id.slidingmenu_content, mainFragment).commit();
		 
		 this.getSupportFragmentManager().beginTransaction()
		.replace(R.id.slidingmenu_menu, leftFragment).commit();
		 
		 this.getSupportFragmentManager().beginTransaction()
		.replace(R.id.slidingmenu_menu_2, rightFragment).commit();
		
		 // Created on the UI thread in onCreate, so handleMessage runs there; this is how the
		 // download thread hands the fragment view updates back to the UI thread.
		 mHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case mMessageUpdateUserAvatar:
						leftFragment.initAvatarImage();
						rightFragment.initViews();
						break;
					}
					// Returning true marks every message as handled, including unknown codes.
					return true;
				}
			});
		 
		 // These listeners keep mIsViewClosed in step with the menu: opening either the primary or
		 // the secondary drawer clears it, and a close sets it.
		 menu.setOnClosedListener(new SlidingMenu.OnClosedListener(){
	            @Override
	            public void onClosed() {
	            	mIsViewClosed = true;
	            }   
	        });
		 
		 menu.setOnOpenListener(new SlidingMenu.OnOpenListener(){
			@Override
			public void onOpen() {
				 mIsViewClosed = false;
			}
		  });
		 
		 menu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
			
			@Override
			public void onOpen() {
				 mIsViewClosed = false;
				
			}
		});
		 
		//guest mode
		 shouldGotoGuestMode();
		 // The login flag has to be read first; guests, and builds with networking disabled, skip
		 // the avatar request.
		 if (isLogin && !YHConstants.networkDisabled) {
			getAvatarImageFromServerAndSaveToLocal();
		}
		 
		// Gives the Bluetooth manager this activity as its context before onResume starts its
		// service.
		YHBluetoothManager.getInstance().setContext(this);
		
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
	}
	
	/**
	 * Reads the current user's email, uses it as the preferences key for the stored token, and
	 * requests the avatar URL with that token; the saved file is named after the same email.
	 */
	private void getAvatarImageFromServerAndSaveToLocal() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"shared_data", MODE_PRIVATE);
		final String currentUserEmail = sharedPreferences.getString("key_current_user_email", null);
		String token = sharedPreferences.getString(currentUserEmail, null);
		YHCloudServiceClient.getAvatarImageUrl(token, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Expected shape: a rep object holding a code string and a data object with
					// the url; a missing key throws JSONException, caught below, and nothing is
					// downloaded.
					JSONObject jsonObject = response.getJSONObject("rep").getJSONObject("data");
					if (jsonObject != null) {
						int code = Integer.parseInt(response.getJSONObject("rep").getString("code"));
						// Only code 0 with a non-empty url starts a download; any other code is
						// ignored without logging.
						if (code == 0) {
							final String imageUrlString = jsonObject.getString("url");
							if (imageUrlString != null && imageUrlString.length()!= 0) {
								// Network and file I/O run on a separate thread to keep them off
								// the UI thread.
								Runnable runnable = new Runnable() {
									
									@Override
									public void run() {
										File imageDir = new File(
												UserEditActivity.ALBUM_PATH);
										if (!imageDir.exists()) {
											imageDir.mkdirs();
										}
										File imagePath = new File(imageDir,
												currentUserEmail + ".jpg");
										try {
											URL url = new URL(imageUrlString);
											HttpURLConnection connection = (HttpURLConnection) url.openConnection();
											connection.setDoInput(true);
											connection.connect();
											InputStream input = connection
													.getInputStream();
											// decodeStream returns null for data it cannot decode;
											// then no file is written.
											Bitmap myBitmap = BitmapFactory.decodeStream(input);
											input.close();
											connection.disconnect();
											if (myBitmap == null) {
												return;
											}
											// FileOutputStream truncates an existing file, so each
											// download replaces the saved avatar.
											if (!imagePath.exists()) {
												imagePath.createNewFile();
											}
											
											FileOutputStream fileOutputStream = new FileOutputStream(
													imagePath);
											ByteArrayOutputStream outStream = new ByteArrayOutputStream();
											// Re-encodes the decoded bitmap as JPEG at quality 100
											// whatever format the server sent, so the .jpg name
											// matches the content.
											myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
											byte[] byteArray = outStream.toByteArray();
											fileOutputStream.write(byteArray);
											fileOutputStream.close();
											// The refresh message is sent only after the file is
											// closed; any exception above skips it.
											Message message = mHandler.obtainMessage(mMessageUpdateUserAvatar);
											message.sendToTarget();
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										} catch (MalformedURLException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								};
								new Thread(runnable).start();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (errorResponse != null) {
					// Failures are only logged, and only when the server returned a JSON error
					// body.
					Log.d("DEBUG_INFO","get avatar from server error" + errorResponse.toString());
				}
			}
		});
	}


	/**
	 * Request code that routes the enable-Bluetooth result back to onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	
	/**
	 * Starts the Bluetooth service only when the adapter exists, is on and is not discovering;
	 * when it is off it asks the user to enable it and checks again on the result. No adapter, or
	 * discovery in progress, only logs.
	 */
	private void CheckBlueToothState(){
    	if (bluetoothAdapter == null){	
    		// Device does not support Bluetooth
    		Log.i("Bluetooth", "Bluetooth NOT support");	
    	} else {
    		if (bluetoothAdapter.isEnabled()) {	
    			if(bluetoothAdapter.isDiscovering()) {
    				// Bluetooth is currently in device discovery process.
    				Log.i("Bluetooth", "Bluetooth is currently in device discovery process.");
    			} else {
    				// Bluetooth is Enabled.
       				Log.i("Bluetooth", "Bluetooth is Enabled.");	
       				YHBluetoothManager.getInstance().startBluetoothService();
    			}
    		} else {
    			// Bluetooth is NOT Enabled!
    			Log.i("Bluetooth", "Bluetooth is NOT Enabled!");
    			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        	}
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{         
	  switch (requestCode) 
	  {
		    // The check runs again whatever resultCode the user's choice produced; other request
		    // codes are ignored and super is not called.
		    case REQUEST_ENABLE_BT:
		       // When the request to enable Bluetooth returns
		       CheckBlueToothState();
		       break;
	  }
	 } 
	
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityUtils.clearAll();
		if (isLogin) {
			leftFragment.initAvatarImage();
		}
		// On HTC devices the adapter state is checked first, which may prompt the user to enable
		// Bluetooth; other devices start the service directly.
		if (isCurrentHTCDevice()) {
			CheckBlueToothState();
		} else {
			YHBluetoothManager.getInstance().startBluetoothService();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the service only while an adapter exists and is enabled; with Bluetooth off
		// nothing is stopped.
		if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
			YHBluetoothManager.getInstance().stopBluetoothService();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Reports whether both drawers are closed, as tracked by the menu listeners and the Back key.
	 */
	public boolean ismIsViewClosed() {
		return mIsViewClosed;
	}

	/**
	 * Back closes an open drawer first; with drawers closed, a last index other than 1 simulates a
	 * click on the scale row, and index 1 moves the task to the back instead of finishing. Other
	 * keys return false without reaching super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    boolean handled = false;  
	    if((keyCode == KeyEvent.KEYCODE_BACK)){
	    	if (!mIsViewClosed) {
	    		menu.toggle(true);
	    		mIsViewClosed = true;
	    	} else {
	    		// Looked up through the fragment manager rather than the field; this local
	    		// variable hides the leftFragment field.
	    		MainLeftFragment leftFragment = (MainLeftFragment)getSupportFragmentManager().findFragmentById(R.id.slidingmenu_menu);
	    		int lastIndex = leftFragment.getLastFragmentIndex();
	    		Log.i("DEBUG_INFO", "last index " + lastIndex);
	    		if (lastIndex != 1) {
	    			leftFragment.onClick(findViewById(R.id.layout_scale_item));
	    		} else {
	    			moveTaskToBack(true);  
	    		}
	    	}
	        handled = true; 
	    }  
	    return handled;  
	} 
	
	/**
	 * Defaults to false, so a missing entry means guest mode.
	 */
	private void shouldGotoGuestMode() {
		SharedPreferences sharedPreferences = getSharedPreferences("shared_data", MODE_PRIVATE);
		isLogin = sharedPreferences.getBoolean("key_is_login", false);
	}
	
	/*
	 * boolean 
	 * return if current device is a HTC device 
	 */
	private boolean isCurrentHTCDevice() {
		System.out.println(android.os.Build.MANUFACTURER);
		// Case-sensitive exact match on the manufacturer string.
		return android.os.Build.MANUFACTURER.equals("HTC") ? true : false;

	} 
}
