/*
 * Abstract base screen that gathers door keys reported through network loopback events, shows the
 * chosen key and opens its door through a bound BeaconService on a tap, a shake or tryAutoOpen.
 * onCreate registers the network listener and a local broadcast receiver, loads keys and the
 * offline reload policy from MyKeyDao and UserConfig, prepares the open sound and asks for config
 * when online. Loopback type 7 adds and type 8 removes keys in keysByDeviceId, and updateKeyList
 * makes the first entry currentKey. openDoor connects the service and sets scanPaused; the success
 * or fail broadcast then resets the scanner and logs the attempt to the server or to the offline
 * log. Subclasses supply the abstract hooks called from the lifecycle methods.
 */
package com.brivavik.cloudoor.fragment;

import android.accounts.AccountsException;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.KeyManagementActivity;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.database.bean.MyOwnKey;
import com.brivavik.cloudoor.database.dao.MyKeyDao;
import com.brivavik.cloudoor.database.dao.UserConfig;
import com.brivavik.cloudoor.core.connection.BeaconService;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.Config;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DeviceInfo;
import com.brivavik.cloudoor.util.OfflineDoorLogger;
import com.brivavik.cloudoor.widget.DoorScannerWidget;
import com.brivavik.cloudoor.widget.DoorTypeWidget;
import com.brivavik.cloudoor.widget.ShakeDetector;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class DoorScanFragment extends BaseFragment {
	
	public static final int NO_ID = 0;
	/**
	 * Keys reported by loopback, at most one per device id; its size decides whether the door-type
	 * selector shows and whether tryAutoOpen acts.
	 */
	private ConcurrentMap<String, MyOwnKey> keysByDeviceId = new ConcurrentHashMap<String, MyOwnKey>();
	/**
	 * reloadTimes and reloadDays form the offline budget in openDoor: opens still allowed without
	 * network, and the most days since keyStartTime for which they are allowed.
	 */
	private int reloadTimes;
	private int reloadDays;
	private boolean hasRedPoint;
	/**
	 * Last login time read from preferences; getDaysSinceKeyStart measures from it.
	 */
	private long keyStartTime;

	/**
	 * The four request ids let networkCallback tell its own responses apart from other requests
	 * sharing the same CloudoorApi listener list.
	 */
	private int webRequestId;
    private int configRequestId;
    private int logRequestId;
    private int fileRequestId;
    
	private SoundPool soundPool;
	private int soundId;
    /**
     * Set by soundLoadListener; until then the success sound is skipped, since SoundPool.load
     * finishes asynchronously.
     */
    private boolean soundLoaded;
    private ShakeDetector shakeDetector;
    /**
     * True from a successful connect in openDoor until resetScanner or setScanEnabled(false);
     * while true, addKey drops new keys and shakes do not open.
     */
    private boolean scanPaused;
    
    @Nullable
    private List<MyOwnKey> keyList;
    @Nullable
    private MyOwnKey primaryKey;
    @Nullable
    private MyOwnKey currentKey;

    protected LinearLayout notifyLayout;
    protected TextView notifyText;
    protected TextView actionButton;
    protected DoorTypeWidget doorTypeWidget;
    protected DoorScannerWidget scanner;
    protected ProgressBar openingProgress;
    protected TextView statusText;
    protected ImageView redPoint;
    protected TextView signInButton;
    
    protected MyKeyDao keyDao;
    private UserConfig keyPreferences;
    private BeaconService beaconService;
    
    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	CloudoorApi.getInstance().addListener(networkCallback);
    	initKeyStore();
    	registerOpenDoorReceiver();
    	initData();
    	initSoundPool();
    	
		// Without network no config is requested and the stored reload policy stays in force.
		if (DeviceInfo.isNetworkAvailable()) {
    		requestConfig();
    	}
    }
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_key, container, false);
		bindViews(v);
    	return v;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) 
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshKeyList();
    	setupListeners();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (scanner != null) {
			// Action 1 is the code startScanner sends, and action 2 the one pauseScanner sends.
			scanner.setAction(1);
		}
		startShakeDetector();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		stopShakeDetector();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CloudoorApi.getInstance().removeListener(networkCallback);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(openDoorReceiver);
        releaseData();
        // The service connection must have been bound on the hosting activity before this, or
        // unbindService throws.
        getActivity().unbindService(beaconServiceConnection);
        if (soundPool != null) {
        	soundPool.release();
        	soundPool = null;
        }
        if (scanner != null) {
        	scanner.setAction(2);
        }
	}

	public void resumeScanning() {
		startScanner();
		startShakeDetector();
	}
	
	/**
	 * Besides stopping scanner and shake detection, it hands over to the subclass through
	 * releaseResources.
	 */
	public void pauseScanning() {
		pauseScanner();
		stopShakeDetector();
		releaseResources();
	}
	
	/**
	 * Opens on its own only when exactly one key is known, so no door has to be chosen.
	 */
	public void tryAutoOpen() {
		if (currentKey != null) {
			if (keysByDeviceId.size() == 1) {
				openDoor();
			}
		}
	}
	
	protected void showNoKeyState() {
		notifyLayout.setVisibility(View.VISIBLE);
		notifyText.setVisibility(View.VISIBLE);
		actionButton.setVisibility(View.VISIBLE);
		notifyText.setText(R.string.add_keys_to_use);
		actionButton.setText(R.string.add_key);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens WebActivity with type 11, the page reached to add a key.
				WebActivity.startWithType(getActivity(), 11, false);
			}
		});
		hideScanViews();
	}
	
	protected void hideKeyState() {
		notifyLayout.setVisibility(View.GONE);
		showScanViews();
	}
	
	protected void showUnsupportedState() {
		notifyLayout.setVisibility(View.VISIBLE);
		notifyText.setVisibility(View.VISIBLE);
		actionButton.setVisibility(View.GONE);
		notifyText.setText(R.string.your_device_does_not_support_open_door);
		actionButton.setOnClickListener(null);
		hideScanViews();
	}
	
	protected void hideScanViews() {
		scanner.setVisibility(View.GONE);
		statusText.setVisibility(View.GONE);
		openingProgress.setVisibility(View.GONE);
		doorTypeWidget.setVisibility(View.GONE);
		signInButton.setVisibility(View.GONE);
	}
	
	protected void showScanViews() {
		scanner.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		if (currentKey != null) {
			if (currentKey.doorType == 3) {
				signInButton.setVisibility(View.VISIBLE);
			} else {
				signInButton.setVisibility(View.GONE);
			}
			// The selector only appears when several keys exist to choose between.
			if (keysByDeviceId.size() > 1) {
				doorTypeWidget.setVisibility(View.VISIBLE);
			}
		}
	}
	
	protected boolean hasStoredKeys() {
		return keyDao != null && keyDao.countKeys() > 0;
	}
	
	private void startScanner() {
		if (scanner != null) {
			scanner.setAction(1);
		}
	}
	
	private void pauseScanner() {
		if (scanner != null) {
			scanner.setAction(2);
		}
	}
	
	private void startShakeDetector() {
		if (shakeDetector == null) {
			// The detector is dropped on stop and recreated here, so every start after a stop uses
			// a fresh instance.
			shakeDetector = new ShakeDetector(getActivity(), shakeListener);
		}
		shakeDetector.start();
	}
	
	private void stopShakeDetector() {
		if (shakeDetector != null) {
			shakeDetector.stop();
			shakeDetector = null;
		}
	}
	
	private void bindViews(View v) {
		notifyLayout = (LinearLayout) v.findViewById(R.id.notify_layout);
		notifyText = (TextView) v.findViewById(R.id.notify_tv);
		actionButton = (TextView) v.findViewById(R.id.action_btn);
		
		scanner = (DoorScannerWidget) v.findViewById(R.id.scanner);
		scanner.setOnOpenDoorClickListener(scannerClickListener);
		statusText = (TextView) v.findViewById(R.id.scan_status_tv);
		openingProgress = (ProgressBar) v.findViewById(R.id.opening_door_pb);
		
		doorTypeWidget = (DoorTypeWidget) v.findViewById(R.id.door_type_widget);
		doorTypeWidget.setOnDoorTypeWidgetSelectedListener(doorTypeListener);
		
		signInButton = (TextView) v.findViewById(R.id.sign_in_btn);
		signInButton.setOnClickListener(viewClickListener);
		
		RelativeLayout keysManageLayout = (RelativeLayout) v.findViewById(R.id.keys_manage_layout);
		keysManageLayout.setOnClickListener(viewClickListener);
		redPoint = (ImageView) v.findViewById(R.id.red_point_iv);
		if (hasRedPoint) {
			redPoint.setVisibility(View.VISIBLE);
		} else {
			redPoint.setVisibility(View.GONE);
		}
	}
	
	private void initKeyStore() {
		// If a constructor throws AccountsException the remaining fields stay null, and the null
		// checks below skip loading from them; later code checks keyPreferences before use.
		try {
			keyDao = new MyKeyDao(getActivity());
			keyPreferences = new UserConfig(getActivity());
		} catch (AccountsException e) {
			e.printStackTrace();
		}
		if (keyDao != null) {
			keyList = keyDao.getAllKeys();
		}
		if (keyPreferences != null) {
			primaryKey = keyPreferences.getLastOpenDoorKey();
			hasRedPoint = keyPreferences.getFlag(3);
			keyStartTime = keyPreferences.getLastLoginTime();
			// Index 0 holds the remaining offline opens and index 1 the allowed days, matching the
			// argument order of setReloadPolicy.
			int[] reloadPolicy = keyPreferences.getReloadPolicy();
			reloadTimes = reloadPolicy[0];
			reloadDays = reloadPolicy[1];
		}
	}
	
	private void registerOpenDoorReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.brivavik.cloudoor.core.ACTION_OPEN_DOOR_SUCCESS");
		filter.addAction("com.brivavik.cloudoor.core.ACTION_OPEN_DOOR_FAIL");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(openDoorReceiver, filter);
	}
	
	private void initSoundPool() {
		// SoundPool.Builder exists from Lollipop on; older devices use the constructor with at
		// most one stream on the music stream.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			soundPool = new SoundPool.Builder().build();
		} else {
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		}
		soundId = soundPool.load(getActivity(), R.raw.ring, 0);
		soundPool.setOnLoadCompleteListener(soundLoadListener);
	}
	
	/**
	 * Synchronized with removeKey and updateKeyList so the map and the shown list change together.
	 * A known device id is ignored, and the list is rebuilt from the whole map each time; example:
	 * map holds A and B, primaryKey is B, so the list is [B, A] and B becomes currentKey. The
	 * other keys follow the map's iteration order.
	 */
	private synchronized void addKey(MyOwnKey key) {
		if (!scanPaused) {
			
			if (keysByDeviceId.containsKey(key.deviceId)) {
				return;
			}
			keysByDeviceId.put(key.deviceId, key);
			List<MyOwnKey> keys = new LinkedList<MyOwnKey>();
			Set<String> deviceIds = keysByDeviceId.keySet();
			for (String deviceId : deviceIds) {
				MyOwnKey item = keysByDeviceId.get(deviceId);
				// the key opened last goes first
				if (primaryKey != null) {
					if (primaryKey.deviceId.equalsIgnoreCase(item.deviceId)) {
						keys.add(0, item);
					} else {
						keys.add(item);
					}
				} else {
					keys.add(item);
				}
			}
			updateKeyList(keys);
		}
	}
	
	/**
	 * Unlike addKey the rebuilt list does not move primaryKey to the front, so the first key in
	 * map order becomes currentKey; removing an unknown id changes nothing.
	 */
	private synchronized void removeKey(String deviceId) {
		if (keysByDeviceId.containsKey(deviceId)) {
			keysByDeviceId.remove(deviceId);
			List<MyOwnKey> keys = new LinkedList<MyOwnKey>();
			Set<String> deviceIds = keysByDeviceId.keySet();
			for (String id : deviceIds) {
				MyOwnKey key = keysByDeviceId.get(id);
				keys.add(key);
			}
			updateKeyList(keys);
		}
	}
	
	/**
	 * An empty list clears currentKey and puts the scanner back into searching through
	 * setScanEnabled(false).
	 */
	private synchronized void updateKeyList(List<MyOwnKey> keys) {
		openingProgress.setVisibility(View.GONE);
		if (keys.size() > 0) {
			setScanEnabled(true);
			MyOwnKey key = keys.get(0);
			currentKey = key;
			statusText.setText(key.doorName);
			
			if (keys.size() > 1) {
				doorTypeWidget.setVisibility(View.VISIBLE);
				doorTypeWidget.setData(keys);
			} else {
				doorTypeWidget.setVisibility(View.GONE);
			}
			
			if (key.doorType == 3) {
				signInButton.setVisibility(View.VISIBLE);
			} else {
				signInButton.setVisibility(View.GONE);
			}
		} else {
			setScanEnabled(false);
			currentKey = null;
			statusText.setText(R.string.scanning);
			doorTypeWidget.setVisibility(View.GONE);
			signInButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Enabling sends action 2 then 3; disabling also clears scanPaused before sending 6 then 1.
	 */
	private void setScanEnabled(boolean enabled) {
		if (scanner != null) {
			if (enabled) {
				scanner.setAction(2);
				scanner.setAction(3);
			} else {
				scanPaused = false;
				scanner.setAction(6);
				scanner.setAction(1);
			}
		}
	}
	
	/**
	 * Runs after a success, failure or caught error; with no keys left the scanner and scroll lock
	 * are left as they are.
	 */
	private void resetScanner() {
		if (keysByDeviceId.size() > 0) {
			scanner.setAction(3);
			scanPaused = false;
			doorTypeWidget.setDisableScroll(false);
		}
	}
	
	private void showCurrentDoorName() {
		openingProgress.setVisibility(View.GONE);
		if (currentKey != null) {
			statusText.setText(currentKey.doorName);
		} else {
			statusText.setText(R.string.scanning);
		}
	}
	
	/**
	 * Car keys with carStatus 3 only show a toast. Otherwise opening needs network or offline
	 * budget; example: reloadTimes 2, reloadDays 7 and 7 days since keyStartTime still passes
	 * since 7 >= 7, while 8 days finishes the activity and asks for a new login.
	 */
	private void openDoor() {
		if (currentKey != null) {
			if (currentKey.carStatus == 3) {
				showToastRes(R.string.car_key_rent);
			} else if (DeviceInfo.isNetworkAvailable() 
					|| (reloadTimes > 0 && reloadDays >= getDaysSinceKeyStart())) {
				// The opening state is shown only if connect returns true; a missing service or a
				// refused connect leaves the screen unchanged.
				if (beaconService != null && beaconService.connect(currentKey.deviceId)) {
					scanner.setAction(4);
					doorTypeWidget.setDisableScroll(true);
					openingProgress.setVisibility(View.VISIBLE);
					statusText.setText(R.string.opening_door);
					scanPaused = true;
				}
			} else {
				getActivity().finish();
				showToastRes(R.string.please_login_again);
			}
		}
	}
	
	private int getDaysSinceKeyStart() {
		long startTime = keyStartTime;
		long current = System.currentTimeMillis();
		// Whole days by integer division of 86,400,000 ms: 47 hours since login counts as 1 day.
		int days = (int) ((current - startTime) / (24 * 60 * 60 * 1000));
		return days;
	}
	
	private void requestConfig() {
		configRequestId = CloudoorApi.getInstance().sendGetConfig();
	}
	
	private void requestDoorInfo(String beaconId) {
		webRequestId = CloudoorApi.getInstance().sendGrabRedPacket(beaconId);
	}
	
	private ResponseListener networkCallback = new ResponseListener() {

		@Override
		public void onConfig(int requestId, Config config) {
			if (configRequestId == requestId) {
				// Both config values arrive as strings and must be numeric, since Integer.valueOf
				// throws otherwise; the new policy and login time are also saved to preferences.
				reloadTimes = Integer.valueOf(config.getReloadTimes());
				reloadDays = Integer.valueOf(config.getReloadDays());
				keyPreferences.setReloadPolicy(reloadTimes, reloadDays);
				keyPreferences.setLastLoginTime(System.currentTimeMillis());
			}
		}
		
		@Override
		public void onGetConfigFailed(int requestId, String message) {
			if (configRequestId == requestId) {
				showToast(message);
			}
		}

		@Override
		public void onRedPacketGrabbed(int requestId) {
			if(webRequestId == requestId) {
				WebActivity.startWithType(getActivity(), 10, false);
			}
		}

		@Override
		public void onLoopBack(int requestId, LoopBack loopBack) {
			// The request id is not checked here, so every loopback reaches this screen. Type 1
			// refreshes the red point and rereads keys from a new MyKeyDao before refreshKeyList,
			// type 7 adds and type 8 removes a key, and other types are ignored.
			switch (loopBack.mType) {
			case 1:
				boolean needShow = (Boolean) loopBack.mData;
				if (needShow) {
					redPoint.setVisibility(View.VISIBLE);
				} else {
					redPoint.setVisibility(View.GONE);
				}
				try {
					keyDao = new MyKeyDao(getActivity());
				} catch (AccountsException e) {
					e.printStackTrace();
				}
				if(keyDao!= null){
					keyList = keyDao.getAllKeys();
				}
				refreshKeyList();
				break;
			case 7:
				MyOwnKey key = (MyOwnKey) loopBack.mData;
				addKey(key);
				break;
			case 8:
				String deviceId = (String) loopBack.mData;
				removeKey(deviceId);
				break;
			}
		}

		@Override
		public void onDoorLogUploaded(int requestId) {
			// Chain: the door record from a successful open → this callback → sendGrabRedPacket →
			// onRedPacketGrabbed opens WebActivity.
			if (logRequestId == requestId) {
				// Online again: the opens logged offline go up too, and are cleared once stored.
				if (OfflineDoorLogger.getLogFile().exists()) {
					fileRequestId = CloudoorApi.getInstance().sendStatAddLogFile("1", OfflineDoorLogger.getLogFile());
				}
				if (currentKey != null) {
					requestDoorInfo(currentKey.doorId);
				}
			} else if (fileRequestId == requestId) {
				// The offline log is deleted only once the server has answered the upload sent
				// with fileRequestId.
				OfflineDoorLogger.getLogFile().delete();
			}
		}
	};
	
	protected ServiceConnection beaconServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			beaconService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// openDoor checks beaconService for null, so doors can only be opened after this
			// connection has been made.
			beaconService = ((BeaconService.BeaconBinder) service).getService();
			beaconService.initialize();
		}
	};
	
	private final BroadcastReceiver openDoorReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.brivavik.cloudoor.core.ACTION_OPEN_DOOR_SUCCESS".equals(action)) {
				try {
					if (!DeviceInfo.isNetworkAvailable()) {
						// Each offline success uses up one allowed open and saves the new count at
						// once.
						reloadTimes--;
						if (keyPreferences != null) {
							keyPreferences.setReloadPolicy(reloadTimes, reloadDays);
						}
					}
					
					if (currentKey != null) {
						// primaryKey in memory stays the key just used, even when the stored last
						// key below is a paired car key; the stored one is only read again by
						// initKeyStore.
						primaryKey = currentKey;
						// for a car key, remember the matching key of the other direction
						if (currentKey.doorType == 2 && Integer.parseInt(currentKey.direction) != 3
								&& keyList != null) {
							for (MyOwnKey key : keyList) {
								if (key.doorType == 2) {
									if (!TextUtils.isEmpty(currentKey.plateNum) && currentKey.plateNum.equals(key.plateNum)) {
										if (keyPreferences != null && !key.direction.equals(currentKey.direction)
												&& key.l1ZoneId.equals(currentKey.l1ZoneId)) {
											keyPreferences.setLastOpenDoorKey(key);
										}
									}
								}
							}
						} else {
							
							if (keyPreferences != null) {
								keyPreferences.setLastOpenDoorKey(currentKey);
							}
						}
						// With no preferences the sound plays by default; with preferences flag 1
						// decides.
						boolean isOpenSound = keyPreferences != null ? keyPreferences
								.getFlag(1) : true;
						if (isOpenSound) {
							if (soundLoaded) {
								soundPool.play(soundId, 1, 1, 0, 0, 1.0F);
							}
						}
						scanner.setAction(5); // closed 5000ms later
						showCurrentDoorName();
						// The Handler is bound to the thread that receives the broadcast, and
						// after 5000 ms resetScanner allows scanning again.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								resetScanner();
							}
						}, 5000);
						Vibrator vib = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
						vib.vibrate(500);
						Date currentTime = new Date();
				        // Fourteen digits, year down to seconds, used both for the server record
				        // and for the offline log line.
				        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				        String time = sdf.format(currentTime);
				        
						// A successful online record triggers onDoorLogUploaded, which uploads any
						// offline log and then asks for the red packet of the door.
						if (DeviceInfo.isNetworkAvailable()) {
							logRequestId = CloudoorApi.getInstance().sendStatAddDoorOpen("1", time, currentKey.doorId, true);
						} else {
							OfflineDoorLogger.log(time, currentKey.doorId, true);
						}
					}
				} catch (NullPointerException e) {
					resetScanner();
					showCurrentDoorName();
				}
			} else if ("com.brivavik.cloudoor.core.ACTION_OPEN_DOOR_FAIL".equals(action)) {
				showToastRes(R.string.open_door_fail);
				resetScanner();
				showCurrentDoorName();
				
				Date currentTime = new Date();
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		        String time = sdf.format(currentTime);
		        
				if (currentKey != null) {
					if (DeviceInfo.isNetworkAvailable()) {
						logRequestId = CloudoorApi.getInstance().sendStatAddDoorOpen("1", time, currentKey.doorId, false);
					} else {
						OfflineDoorLogger.log(time, currentKey.doorId, false);
					}
				}
			}
		}
	};
	
	private ShakeDetector.ShakeListener shakeListener = new ShakeDetector.ShakeListener() {
		
		@Override
		public void onShake() {
			// Shake opening is off without preferences, needs flag 2, and is ignored while an open
			// is already in progress.
			boolean isShakeEnabled = keyPreferences != null && keyPreferences
					.getFlag(2);
			if (isShakeEnabled) {
				if (!scanPaused) {
					openDoor();
				}
			}
		}
	};
	
	private SoundPool.OnLoadCompleteListener soundLoadListener = new SoundPool.OnLoadCompleteListener() {
		
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			soundLoaded = true;
		}
	};
	
	private View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.sign_in_btn:
				// The button is checked against the device id, but the dialog receives the door
				// id.
				if (currentKey != null && !TextUtils.isEmpty(currentKey.deviceId)) {
					SignInDialogFragment dialogFragment = SignInDialogFragment
							.newInstance(currentKey.doorId);
					dialogFragment.show(getFragmentManager(), "SignInDialogFragment");
				}
				break;

			case R.id.keys_manage_layout:
				if (keyPreferences != null) {
					// Flag 3 is the red point flag read in initKeyStore, so clearing it keeps the
					// dot hidden on the next start.
					keyPreferences.setFlag(3, false);
				}
				redPoint.setVisibility(View.GONE);
				KeyManagementActivity.start(getActivity());
				break;
			}
		}
	};
	
	private DoorScannerWidget.OnOpenDoorClickListener scannerClickListener = new DoorScannerWidget.OnOpenDoorClickListener() {
		
		@Override
		public void onOpenDoorClick(View v) {
			openDoor();
		}
	};
	
	private DoorTypeWidget.OnDoorTypeSelectedListener doorTypeListener = new DoorTypeWidget.OnDoorTypeSelectedListener() {
		
		@Override
		public void onSelected(MyOwnKey key) {
			currentKey = key;
			statusText.setText(key.doorName);
			if (key.doorType == 3) {
				signInButton.setVisibility(View.VISIBLE);
			} else {
				signInButton.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * onCreate calls initData, onActivityCreated calls refreshKeyList then setupListeners,
	 * loopback type 1 calls refreshKeyList again, onDestroy calls releaseData, and pauseScanning
	 * calls releaseResources.
	 */
	protected abstract void initData();
	
	protected abstract void releaseData();
	
	protected abstract void setupListeners();
	
	protected abstract void releaseResources();
	
	protected abstract void refreshKeyList();
}
