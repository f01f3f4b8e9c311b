/*
 * Builds a demo screen from one layout: four circular avatar views and four image views, each
 * given a different size, notification count, badge, shape or effect. Every image is loaded from
 * the same URL except one, which uses a drawable resource. onCreateView inflates the layout
 * without attaching it to the container and binds every view before returning it, so each field is
 * set by the time the view is shown.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.view.CImageView;
import com.brivavik.cloudoor.view.CircleAvatarView;

/**
 * Fragment to test image views
 */
public class AvatarTestFragment extends BaseFragment{

    /**
     * Shared by all four avatars and three of the four image views, so changing it changes every
     * network-loaded image on this screen.
     */
    private String imageUrl="http://images.example/user/1000/portrait/avatar.jpg";
    private CircleAvatarView avatar1,avatar2,avatar3,avatar4;
    private CImageView image1,image2,image3,image4;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test_image,container,false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Each view is looked up by id and cast; the layout must hold views of exactly these types, or
     * the cast throws a ClassCastException here.
     */
    private void bindViews(View rootView) {

        avatar1=(CircleAvatarView) rootView.findViewById(R.id.avatar1);
        avatar2=(CircleAvatarView) rootView.findViewById(R.id.avatar2);
        avatar3=(CircleAvatarView) rootView.findViewById(R.id.avatar3);
        avatar4=(CircleAvatarView) rootView.findViewById(R.id.avatar4);
        // Only the first avatar gets a click listener, which shows a toast; the other three are
        // set without one.
        avatar1.setAvatar(CircleAvatarView.AvatarSize.SIZE_96, imageUrl, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showToast("onClick");
            }
        });
        // The first avatar gets a count of 100 and the second a count of 0, so a large count and a
        // zero count appear side by side.
        avatar1.setNotify(100);
        avatar2.setAvatar(CircleAvatarView.AvatarSize.SIZE_80, imageUrl);
        avatar2.setNotify(0);
        avatar3.setAvatar(CircleAvatarView.AvatarSize.SIZE_56, imageUrl);
        avatar3.setBadge(35,R.color.yellow_500);
        avatar4.setAvatar(CircleAvatarView.AvatarSize.SIZE_40, imageUrl);
        avatar4.setBadge(1,R.color.blue_500);
        
        image1=(CImageView) rootView.findViewById(R.id.civ_1);
        // This image uses a local drawable instead of the URL, combining the circular shape with
        // blur; image2 uses setImage with no shape or effect.
        image1.loadImage(R.drawable.ic_launcher, ImageLoader.Shape.CIRCULAR, ImageLoader.Effect.BLUR);
        image2=(CImageView) rootView.findViewById(R.id.civ_2);
        image2.setImage(imageUrl);
        image3=(CImageView) rootView.findViewById(R.id.civ_3);
        image3.loadImage(imageUrl, ImageLoader.Shape.ROUNDED_CORNER, ImageLoader.Effect.GRAY);
        image4=(CImageView) rootView.findViewById(R.id.civ_4);
        image4.loadImage(imageUrl, ImageLoader.Effect.BLUR);
    }
    

}
