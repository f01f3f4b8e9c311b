/*
 * Inflates one fixed layout and returns it without binding or changing any view, so all it shows
 * comes from that layout resource; passing false keeps the inflater from attaching the view to the
 * container itself.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.fragment.base.BaseFragment;

/**
 * Fragment to test text style
 */
public class TextStyleTestFragment extends BaseFragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_test_text_style, container,false);
        return rootView;
    }

}
