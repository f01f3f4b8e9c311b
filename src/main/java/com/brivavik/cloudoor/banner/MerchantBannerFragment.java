/*
 * Shows a single banner image: the layout root is a CImageView, and it loads the URL given in the
 * "photoUrl" argument.
 */
package com.brivavik.cloudoor.banner;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.view.CImageView;

public class MerchantBannerFragment extends BaseFragment {

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast holds only while fragment_merchant_banner's root view is a CImageView.
        CImageView rootView = (CImageView) inflater.inflate(R.layout.fragment_merchant_banner, container, false);
        Bundle args = getArguments();
        // The arguments are read without a null check, so the creator must set them.
        String photoUrl = args.getString("photoUrl");
        rootView.setImage(photoUrl);
        return rootView;
    }
}
