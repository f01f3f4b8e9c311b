/*
 * Loads stored beacon data once, waits for device shakes and answers each accepted shake by
 * rocking an icon, playing a sound and, after a delay, showing a randomly picked advert with a
 * distance band and its prices. The distance band comes from matching the advert's merchant beacon
 * against the scanned beacons. The fields advert, advertId and beacon are set by the delayed
 * result and read later by the tap handler and the API callback. requestId ties each click request
 * to its response. onCreate starts the detector and registers the API listener, and onDestroy
 * stops the detector, drops pending results, releases the player and unregisters the listener.
 */
package com.brivavik.cloudoor.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.MerchantActivity;
import com.brivavik.cloudoor.core.beacon.IBeacon2;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.BeaconShakeBean;
import com.brivavik.cloudoor.network.bean.meta.Merchant;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.FilePersistence;
import com.brivavik.cloudoor.view.CImageView;
import com.brivavik.cloudoor.widget.ShakeDetector;

import java.util.List;
import java.util.Random;

public class BeaconShakeFragment extends BaseFragment{

	// UI references.
	private RelativeLayout backLayout;//back layout
	private RelativeLayout shakeTextLayout;//shake text layout
	private RelativeLayout shakeResultLayout;//result parent layout
	private RelativeLayout shakeResultDetailLayout;
	private RelativeLayout shakeResultDetailContentLayout;

	private TextView shakeTextView;//text
	private TextView shoeDistanceView;//shoe distance
	private TextView titleView;
	private TextView contentView;
	
	private TextView oldPriceView;
	private TextView newPriceView;
	private TextView noPriceView;
	private TextView yuanView;
	private CImageView pictureView;
	
	private ImageView shakeAnimView;
	
	private static final String BEACON_TYPE = "ibeacon";
	private static final String BEACON_KEY = "ibeacon";
	/**
	 * Filled once from the persisted bean in onCreate and only read afterwards; each shake result
	 * picks from these lists.
	 */
	private List<MerchantAdvert> adverts;
	private List<Merchant> merchants;
	
	private ShakeDetector shakeDetector;
	private static final int SHAKE_INTERVAL_MS = 1000;
	private static final int RESULT_DELAY_MS = 1000;
	private static final Random random = new Random();
	/**
	 * Time of the last accepted shake, in epoch milliseconds; starts at 0, so the first shake
	 * always passes the interval check.
	 */
	private long lastShakeTime;
	private MediaPlayer mediaPlayer;
	/**
	 * Set when the sound starts and cleared by the completion listener added in onResume; onShake
	 * reads it to decide whether to recreate the player.
	 */
	private boolean isShaking;
	private String advertId;
	/**
	 * Id of the latest advert-click request; responses carrying any other id are ignored by
	 * clientCallback.
	 */
	private int requestId;
	private MerchantAdvert advert;
	private String beaconUuid;
	private String beaconMajor;
	private List<IBeacon2> ibeacons;
	/**
	 * Scanned beacon matched to the shown advert, or null when none matched; passed on to
	 * MerchantActivity.
	 */
	private IBeacon2 beacon;
	/**
	 * Created on the thread that builds the fragment, so the delayed results run there and can
	 * touch views.
	 */
	private final Handler resultHandler = new Handler();
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Data must be loaded before shaking starts, because a shake result reads adverts,
		// merchants and ibeacons.
		loadBeaconData();
		startShaking();
		mediaPlayer = null;
		isShaking = false;
		CloudoorApi.getInstance().addListener(clientCallback );
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_beacon_shake, container, false);
		bindViews(view);
		return view;
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached only if a player already exists at resume time; a player
        // created later by a shake gets none until the next resume.
        if (mediaPlayer != null) {
        	mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					isShaking = false;
				}
			});
    	}
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopShaking();
		// A result still waiting for its delay would run on a fragment that is gone.
		resultHandler.removeCallbacksAndMessages(null);
		if (mediaPlayer != null) {
	    	if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
	    	mediaPlayer.release();
	    	mediaPlayer = null;
    	}
		CloudoorApi.getInstance().removeListener( clientCallback );
	}

	//loadBeaconData
	private void loadBeaconData() {
		// Reads the bean stored under BEACON_KEY and keeps its three lists; the shake result draws
		// on all of them.
		BeaconShakeBean beaconShakeBean = (BeaconShakeBean) FilePersistence.loadObject(
				BeaconShakeBean.class, BEACON_KEY);
		adverts = beaconShakeBean.getAdverts();
		merchants = beaconShakeBean.getMerchants();
		ibeacons = beaconShakeBean.getIbeacons();
	}

	//bind Views
	private void bindViews(View rootView) {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		
		backLayout = (RelativeLayout) rootView.findViewById(R.id.back_layout);
		
		shakeTextLayout = (RelativeLayout) rootView.findViewById(R.id.shake_text_layout);
		shakeResultLayout = (RelativeLayout) rootView.findViewById(R.id.shake_result_layout);
		
		shakeResultDetailLayout = (RelativeLayout) rootView.findViewById(R.id.shake_result_detail_layout);
		shakeResultDetailContentLayout = (RelativeLayout) rootView.findViewById(R.id.shake_result_detail_content_layout);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shakeResultDetailLayout.getLayoutParams();
		// The detail card takes 90% of the screen width and its content 64 px less, e.g. 1080 px
		// gives 972 and 908.
		params.width = (int) (screenWidth * 0.9);
		shakeResultDetailLayout.setLayoutParams(params);
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) shakeResultDetailContentLayout.getLayoutParams();
		contentParams.width = (int) (screenWidth * 0.9) - 64;
		shakeResultDetailContentLayout.setLayoutParams(contentParams);
		
		shakeTextLayout.setVisibility(View.GONE);//init
		shakeResultLayout.setVisibility(View.GONE);//init
		shakeResultDetailLayout.setVisibility(View.GONE);//init
		
		shakeAnimView = (ImageView) rootView.findViewById(R.id.shake_anim_iv);
		// Measured sizes are known only after layout, so the pivot is set in the first layout pass
		// and the listener then removes itself so it runs once.
		shakeAnimView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int width = shakeAnimView.getMeasuredWidth();
				int height = shakeAnimView.getMeasuredHeight();
				shakeAnimView.setPivotY(0);
				shakeAnimView.setPivotX(0);
				// Pivot at 49% of the width and at the bottom edge, so the icon rocks around its
				// bottom centre.
				shakeAnimView.setPivotX(width * 0.49F);
				shakeAnimView.setPivotY(height * 1.0F);
				// The listener removal method was renamed in API 16; older versions need the old
				// name.
				if (android.os.Build.VERSION.SDK_INT > 15) {
					shakeAnimView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					shakeAnimView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
		
		pictureView = (CImageView) rootView.findViewById(R.id.shake_result_detail_content_pic_iv);
		
		shakeTextView = (TextView) rootView.findViewById(R.id.shake_text_tv);
		titleView = (TextView) rootView.findViewById(R.id.shake_result_detail_content_text_title_tv);
		contentView = (TextView) rootView.findViewById(R.id.shake_result_detail_content_text_content_tv);
		oldPriceView = (TextView) rootView.findViewById(R.id.shake_result_detail_content_text_old_price_tv);
		newPriceView = (TextView) rootView.findViewById(R.id.shake_result_detail_content_text_new_price_tv);
		noPriceView = (TextView) rootView.findViewById(R.id.shake_result_detail_content_text_no_price_tv);
		yuanView = (TextView) rootView.findViewById(R.id.yuan);
		shoeDistanceView = (TextView) rootView.findViewById(R.id.beacon_shoe_distance_tv);
		
		// Adds strike-through to the old price while keeping the paint's other flags.
		oldPriceView.getPaint().setFlags(oldPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// set listeners
		backLayout.setOnClickListener(clickListener);
		shakeResultDetailLayout.setOnClickListener(clickListener);
	}

	//shake to get product information
	public void startShaking() {
		// Reuses an existing detector; stopShaking nulls it, so a later call builds a new one.
		if (shakeDetector == null) {
			shakeDetector = new ShakeDetector(getActivity(), shakeListener);
		}
		shakeDetector.start();
	}

	private void stopShaking() {
		if (shakeDetector != null) {
			shakeDetector.stop();
			shakeDetector = null;
		}
	}

	private ShakeDetector.ShakeListener shakeListener = new ShakeDetector.ShakeListener() {

		@Override
		public void onShake() {
			// Shakes within SHAKE_INTERVAL_MS of the last accepted one are dropped: last at 5000
			// ms, a shake at 5600 gives 600 < 1000 and is ignored, one at 6200 is accepted.
			if (System.currentTimeMillis() - lastShakeTime < SHAKE_INTERVAL_MS) {
				return;
			}
			shakeTextView.setVisibility(View.GONE);
			shakeResultLayout.setVisibility(View.GONE);
			shakeResultDetailLayout.setVisibility(View.GONE);
			shakeTextLayout.setVisibility(View.VISIBLE);
			animateShakeIcon();
				if (mediaPlayer != null) {
					// A stopped player whose completion cleared isShaking is reset and recreated
					// before it plays again.
					if(!mediaPlayer.isPlaying() && !isShaking){
						mediaPlayer.stop();
						mediaPlayer.reset();
						mediaPlayer = MediaPlayer.create(getActivity(), R.raw.shaking);
					}
				} else {
					mediaPlayer = MediaPlayer.create(getActivity(), R.raw.shaking);
				}
				isShaking = true;
				mediaPlayer.start();
			showShakeResult();
			// The time is recorded after the result is posted, so the interval counts from the end
			// of handling.
			lastShakeTime = System.currentTimeMillis();
		}
	};
	
	//show shake result
	private void showShakeResult() {

		// The Handler is bound to the main thread, and the result appears RESULT_DELAY_MS after
		// the shake.
		resultHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (shakeTextView.isShown()) {
					shakeTextView.setVisibility(View.GONE);
				}
				//shake text not visible, but keeps its space
				shakeTextLayout.setVisibility(View.INVISIBLE);
				
				shakeResultLayout.setVisibility(View.VISIBLE);
				shakeResultDetailLayout.setVisibility(View.VISIBLE);
				shakeResultDetailContentLayout.setVisibility(View.VISIBLE);
				
				// nextInt needs a positive bound, so adverts must hold at least one entry here.
				int pos = random.nextInt(adverts.size());//随机数
				
				advert = adverts.get(pos);
				
				String merchantIdStr = adverts.get(pos).getMerchantId();;
				
				// The merchant's first beacon gives the uuid and major to look for. If no merchant
				// matches, there is none, and no beacon.
				beaconUuid = null;
				beaconMajor = null;
				beacon = null;
				for (int i = 0; i < merchants.size(); i++) {
					if (merchantIdStr.equals(merchants.get(i).getMerchantId())) {
						// Only the merchant's first beacon is used, so a matched merchant needs a
						// non-empty beacon list.
						beaconUuid = merchants.get(i).getIBeacons().get(0).getUuid();
						beaconMajor = merchants.get(i).getIBeacons().get(0).getMajor();
						break;
					}
				}
				
				double distance = 0;
				
				// Uuid is compared ignoring case, and the scanned major is turned into a string
				// for comparison. Without a match, distance stays 0 and beacon stays null.
				for (int i = 0; beaconUuid != null && i < ibeacons.size(); i++) {
					// Example: stored uuid "ab12" matches scanned "AB12", and a stored major "7"
					// matches a scanned major 7.
					if (beaconUuid.toUpperCase().equals(ibeacons.get(i).getUuid().toUpperCase()) && beaconMajor.equals(String.valueOf(ibeacons.get(i).getMajor()))) {
						distance = ibeacons.get(i).getDistance();
						beacon = ibeacons.get(i);
						break;
					}
				}
				
				// Bands: below 1 m, 1 to under 10, 10 to under 15, else 30; e.g. 7.3 m shows the
				// 10 metre text, and a distance of 0 from no match also shows 30.
				if (distance != 0) {
					if (distance < 1) {
						//in 1 meter
						shoeDistanceView.setText(getString(R.string.in_1_metre));
					} else if (distance >= 1 && distance < 10) {
						//in 10 meters
						shoeDistanceView.setText(getString(R.string.in_10_metres));
					} else if (distance >= 10 && distance < 15) {
						//in 15 meters
						shoeDistanceView.setText(getString(R.string.in_15_metres));
					} else {
						//in 30 meters
						shoeDistanceView.setText(getString(R.string.in_30_metres));
					}
				} else {
					//in 30 meters
					shoeDistanceView.setText(getString(R.string.in_30_metres));
				}
				
				advertId = advert.getAdvertId();
				
				titleView.setText(advert.getTitle());
				contentView.setText(advert.getBody());
				
				// Only price rule 1 shows prices. Other rules hide the price views.
				if (advert.getPriceRule() == 1) {
					// With an empty second price param only the no-pricing text shows; otherwise
					// the old price is param1 plus the yuan text and the new price is param2.
					if (TextUtils.isEmpty(advert.getPriceParam2())) {//no pricing for the advert
						noPriceView.setVisibility(View.VISIBLE);
						yuanView.setVisibility(View.INVISIBLE);
						newPriceView.setVisibility(View.INVISIBLE);
						oldPriceView.setVisibility(View.INVISIBLE);
						noPriceView.setText(getString(R.string.no_pricing));
					} else {
						noPriceView.setVisibility(View.INVISIBLE);
						yuanView.setVisibility(View.VISIBLE);
						newPriceView.setVisibility(View.VISIBLE);
						oldPriceView.setVisibility(View.VISIBLE);
						oldPriceView.setText(advert.getPriceParam1() + getString(R.string.rmb_yuan));
						newPriceView.setText(advert.getPriceParam2());
					}
				} else {
					noPriceView.setVisibility(View.INVISIBLE);
					yuanView.setVisibility(View.INVISIBLE);
					newPriceView.setVisibility(View.INVISIBLE);
					oldPriceView.setVisibility(View.INVISIBLE);
				}
				
				// A random photo is picked each time; with no photos the view keeps whatever image
				// it last loaded.
				if (advert.getPhotoUrls().size() > 0) {//advert picture
					pictureView.loadImage(advert.getPhotoUrls().get(random.nextInt(advert.getPhotoUrls().size())), ImageLoader.Shape.ROUNDED_CORNER);
				}
				
			}
			
		}, RESULT_DELAY_MS);
	
	}
	
	//startAnimation when shaking
	private void animateShakeIcon() {
		// Rotates 0 to 6 degrees in 200 ms; with REVERSE and 5 repeats it runs 6 times, 1200 ms in
		// all, and ends back at 0.
		ObjectAnimator animator = ObjectAnimator.ofFloat(shakeAnimView, "rotation", 0.0F, 6.0F);
		animator.setDuration(200);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setRepeatMode(ObjectAnimator.REVERSE);
		animator.setRepeatCount(5);
		animator.start();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout://back layout
				getActivity().finish();
				break;
			case R.id.shake_result_detail_layout://advert detail layout
				// advertId comes from the latest shown result, and the dialog stays up until
				// clientCallback sees the matching response.
				showProgressDialogMessageRes(R.string.get_the_advert_detail);
				requestDetail(advertId, BEACON_TYPE);
				break;
			}
		}
	};
	
	 //RequestMerchantDetail
    private void requestDetail(String advertId,String beaconType){
    	// Keeps the returned id so clientCallback can tell this request's response from others.
    	requestId = CloudoorApi.getInstance().sendAdvertClick(advertId,beaconType);
    }
	
 	//response client callback
    private ResponseListener clientCallback = new ResponseListener() {

        @Override
        public void onAdvertClickRecorded( int requestId ) {
            // Only the latest request's response acts; on success it opens the merchant screen
            // with the shown advert and its matched beacon, which may be null.
            if (BeaconShakeFragment.this.requestId == requestId) {
            	dismissProgressDialog();
            	MerchantActivity.start(getActivity(), advert,beacon);
            }
        }
        @Override
        public void onAdvertClickFailed(int requestId, String text) {
            if (BeaconShakeFragment.this.requestId == requestId) {
            	// A failure only dismisses the dialog; the result card stays so the user can tap
            	// again.
            	dismissProgressDialog();
            }
        }
    };
}
