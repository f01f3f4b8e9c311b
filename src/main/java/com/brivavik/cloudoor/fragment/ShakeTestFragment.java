/*
 * Rotates a hand image back and forth each time the device is shaken. onCreate creates and starts
 * a ShakeDetector, whose listener calls animateHand on every shake, and onDestroy stops it, so
 * detection lasts for the fragment's whole life rather than only while its view exists.
 * onCreateView sets the hand's rotation pivot once the first layout pass has measured it.
 */
package com.brivavik.cloudoor.fragment;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.widget.ShakeDetector;

public class ShakeTestFragment extends BaseFragment{
    
    /**
     * Created lazily by startShaking and reused on later calls, so calling startShaking again
     * restarts the same detector instead of making a second one.
     */
    private ShakeDetector shakeSensor;
    
    private ImageView handImage;
    
    private ShakeDetector.ShakeListener shakeListener=new ShakeDetector.ShakeListener() {
        
        @Override
        public void onShake() {
            animateHand();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startShaking();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shakeSensor.stop();
    }

    @Nullable
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test_shake, container,false);
        
        handImage = (ImageView) rootView.findViewById(R.id.hand_iv);
        // Measured sizes are zero until layout has run, so the pivot is set in a global layout
        // callback rather than right after inflation.
        handImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                final int w = handImage.getMeasuredWidth();
                final int h = handImage.getMeasuredHeight();
                handImage.setPivotY(0);
                handImage.setPivotX(0);
                // The pivot sits on the bottom edge, just left of center: for a 200 by 300 image
                // it becomes (98, 300), so the rotation swings the top of the hand around its
                // base.
                handImage.setPivotX(w*0.49f);
                handImage.setPivotY(h*1.0f);
                // The listener removes itself after the first layout so the pivot is not
                // recomputed on each later layout; removeOnGlobalLayoutListener exists only from
                // API 16, so older versions use the deprecated method.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) 
                    handImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    handImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        return rootView;
    }

    public void startShaking(){
        if(shakeSensor==null){
            shakeSensor=new ShakeDetector(getActivity(), shakeListener);
        }
        shakeSensor.start();
    }
    
    private void animateHand(){
        // Each pass takes 200 ms; REVERSE with 5 repeats gives six passes (0 to 6, 6 to 0, and so
        // on), 1.2 s in all, ending back at 0 degrees because the pass count is even.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(handImage, "rotation",0,6);
        objectAnimator.setDuration(200);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.setRepeatCount(5);
        objectAnimator.start();
    }
    

}
