/*
 * Renders one service-column banner as either a text announcement or a picture link, chosen by the
 * runtime type of the banner that newInstance stores in the arguments. An announcement fills a
 * title, content and footer. A LinkBanner hides the announcement block and shows a rounded image
 * instead. Both open WebActivity with their link through WebLinkClickListener, passing type 6 for
 * announcements and 0 for links. Any other banner type gets the layout as inflated, with no click
 * listener.
 */
package com.brivavik.cloudoor.banner;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.AbstractBanner;
import com.brivavik.cloudoor.network.bean.meta.AnnouncementBanner;
import com.brivavik.cloudoor.network.bean.meta.LinkBanner;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.view.CImageView;

/**
 * 服务栏，包括文本广告和图片广告
 */

@SuppressLint("ValidFragment")
public class ServiceBannerFragment extends BaseFragment {

    /**
     * Set in onCreateView from the arguments, not from saved instance state.
     */
    private AbstractBanner banner;

    public static ServiceBannerFragment newInstance(AbstractBanner banner) {
        ServiceBannerFragment fragment = new ServiceBannerFragment();
        // in the arguments, so that a fragment the system makes again has its banner
        Bundle args = new Bundle();
        args.putSerializable("banner", banner);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_banner, container, false);
        // Read fresh each time the view is built, so a fragment the system re-creates shows the
        // same banner.
        banner = (AbstractBanner) getArguments().getSerializable("banner");
        if (banner instanceof AnnouncementBanner) {
            AnnouncementBanner announcementBanner = (AnnouncementBanner) banner;
            TextView titleTv = (TextView) rootView.findViewById(R.id.title_tv);
            TextView contentTv = (TextView) rootView.findViewById(R.id.content_tv);
            TextView footTv = (TextView) rootView.findViewById(R.id.foot_tv);
            LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.announcement_layout);
            titleTv.setText(announcementBanner.getTitle());
            contentTv.setText(announcementBanner.getContent());
            // The whole announcement block is the click target, opening the banner's link with web
            // type 6.
            linearLayout.setOnClickListener(new WebLinkClickListener(6, announcementBanner.getLink()));
            // Footer priority: the create date with the service_icon_time_36x36 drawable if the
            // date is non-empty, otherwise the property company, otherwise the layout's own text.
            if (!TextUtils.isEmpty(announcementBanner.getCreateDate())) {
                // 发布时间不为空，默认显示发布时间
                footTv.setText(announcementBanner.getCreateDate());
                Drawable pen = getResources().getDrawable(R.drawable.service_icon_time_36x36);
                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // to its minimum size first; without them the icon would not show.
                pen.setBounds(0, 0, pen.getMinimumWidth(), pen.getMinimumHeight());
                footTv.setCompoundDrawables(pen, null, null, null);
            } else if (!TextUtils.isEmpty(announcementBanner.getPropertyCompany())) {
                footTv.setText(announcementBanner.getPropertyCompany());
            }
        } else if (banner instanceof LinkBanner) {
            LinkBanner linkBanner = (LinkBanner) banner;
            LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.announcement_layout);
            CImageView imageView = (CImageView) rootView.findViewById(R.id.link_iv);
            // Hiding the announcement block leaves only the image visible for link banners.
            linearLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.loadImage(linkBanner.getPhotoUrl(), ImageLoader.Shape.ROUNDED_CORNER);
            imageView.setOnClickListener(new WebLinkClickListener(0, linkBanner.getLink()));
        }
        return rootView;
    }

    /**
     * Inner non-static class, so getActivity() is taken from the enclosing fragment at click time
     * rather than when the listener is made.
     */
    private class WebLinkClickListener implements View.OnClickListener {

        private int type;
        private String url;

        /**
         * The int is restricted to WebActivity.WebType values; the URL is passed on as given.
         */
        public WebLinkClickListener(@WebActivity.WebType int type, String url) {
            this.type = type;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            WebActivity.startWithTypeAndUrl(getActivity(), type, url, false);
        }

    }

}
