/*
 * Draws a round avatar from three stacked child views: a picture view that also carries the circle
 * background, an overlay holding the ring for the two largest sizes, and a count badge in the
 * top-right corner. initViews adds them in that order, so later children draw on top. Every
 * setAvatar overload goes through applyAvatar, which picks the background, sizes the picture view
 * in pixels and loads a URL or drawable resource cut to a circle. setBadge and setNotify show or
 * hide the badge independently of the avatar.
 */
package com.brivavik.cloudoor.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.util.DeviceInfo;

import java.io.File;

public class CircleAvatarView extends FrameLayout {

    /**
     * Receives both the size-specific circle background and the loaded circular picture.
     */
    private ImageView backgroundView;
    /**
     * Holds the ring overlay; only SIZE_96 and SIZE_80 set its image and layout, and smaller sizes
     * leave it as it is.
     */
    private ImageView avatarView;
    private TextView badgeView;

    public enum AvatarSize {
        SIZE_96, SIZE_80, SIZE_56, SIZE_48, SIZE_40, SIZE_32
    }

    /**
     * Holds the size in dp inside the switch, then is overwritten with the pixel value used for
     * the layout.
     */
    private int size = 0;

    public CircleAvatarView(Context context) {
        super(context);
        initViews();
    }

    public CircleAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CircleAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setAvatar(AvatarSize avatarSize, String avatarUrl) {
        setAvatar(avatarSize, avatarUrl, null);
    }

    /**
     * String overloads pass -1 as the resource id, which is used only if the URL is null or empty.
     */
    public void setAvatar(AvatarSize avatarSize, String avatarUrl, OnClickListener onClickListener) {
        applyAvatar(avatarSize, avatarUrl, -1, onClickListener);
    }

    public void setAvatar(AvatarSize avatarSize, @DrawableRes int id) {
        setAvatar(avatarSize, id, null);
    }

    /**
     * Resource overloads pass a null URL, so applyAvatar always takes the resource branch for
     * them.
     */
    public void setAvatar(AvatarSize avatarSize, @DrawableRes int id, OnClickListener onClickListener) {
        applyAvatar(avatarSize, null, id, onClickListener);
    }

    private void applyAvatar(AvatarSize avatarSize, String avatarUrl, @DrawableRes int id, OnClickListener onClickListener) {
        // A null avatarSize makes this enum switch throw a NullPointerException.
        switch (avatarSize) {
            case SIZE_96:
                size = 96;
                backgroundView.setBackgroundResource(R.drawable.shape_circle_dddddd_bg_288x288);

                // white ring drawn over the avatar for the large sizes
                int borderSize1 = DeviceInfo.dpToPx(size);
                LayoutParams avatarLayoutParams1 = new LayoutParams(borderSize1, borderSize1);
                avatarView.setImageResource(R.drawable.shape_circle_trans_bg_ffffff_border_288x288);
                avatarLayoutParams1.gravity = Gravity.CENTER;
                avatarView.setLayoutParams(avatarLayoutParams1);
                break;
            case SIZE_80:
                size = 80;
                backgroundView.setBackgroundResource(R.drawable.shape_circle_dddddd_bg_240x240);

                int borderSize = DeviceInfo.dpToPx(size);
                LayoutParams avatarLayoutParams = new LayoutParams(borderSize, borderSize);
                avatarView.setImageResource(R.drawable.shape_circle_trans_bg_ffffff_border_240x240);
                avatarLayoutParams.gravity = Gravity.CENTER;
                avatarView.setLayoutParams(avatarLayoutParams);

                break;
            case SIZE_56:
                size = 56;
                backgroundView.setBackgroundResource(R.drawable.shape_circle_dddddd_bg_168x168);
                break;
            case SIZE_48:
                size = 48;
                backgroundView.setBackgroundResource(R.drawable.shape_circle_dddddd_bg_144x144);
                break;
            case SIZE_40:
                size = 40;
                backgroundView.setBackgroundResource(R.drawable.shape_circle_dddddd_bg_120x120);
                break;
            case SIZE_32:
                size = 32;
                backgroundView.setBackgroundResource(R.drawable.shape_circle_dddddd_bg_96x96);
                break;
            default:
                break;
        }
        // A null listener leaves any listener set by an earlier call in place.
        if (onClickListener != null) {
            setOnClickListener(onClickListener);
        }
        // Converts dp to pixels once per call; if dpToPx scales by 2, SIZE_48 gives 48 and then 96
        // pixels for both width and height.
        size = DeviceInfo.dpToPx(size);
        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        backgroundView.setLayoutParams(layoutParams);

        // A new loader is built on each call and targets the background view, not the ring
        // overlay.
        ImageLoader loader = new ImageLoader(getContext(), backgroundView);
        // Clears the previous picture first, so an unsupported URL scheme shows only the circle
        // background rather than an old avatar.
        backgroundView.setImageBitmap(null);
        if (!TextUtils.isEmpty(avatarUrl)) {
            if (URLUtil.isFileUrl(avatarUrl)) {// 本地文件
                String filePath = avatarUrl.substring("file://".length());
                File files = new File(filePath);
                loader.load(files, ImageLoader.Shape.CIRCULAR);
            } else if (URLUtil.isContentUrl(avatarUrl)) {// 本地文件
                Uri uri = Uri.parse(avatarUrl);
                loader.load(uri, ImageLoader.Shape.CIRCULAR);
            } else if (URLUtil.isHttpUrl(avatarUrl) || URLUtil.isHttpsUrl(avatarUrl)) {// 网络图片
                loader.load(avatarUrl, ImageLoader.Shape.CIRCULAR);
            }
        } else {
            // Reached for null or empty URLs; from the string overloads this passes the -1 id.
            loader.load(id, ImageLoader.Shape.CIRCULAR);
        }
    }

    /**
     * Shows the count with the drawable's own color, since -1 fails the colorId check.
     */
    public void setNotify(int num) {
        setBadge(num, -1);
    }

    /**
     * A count of zero or below hides the badge; counts above 99 show 99. The resource must be a
     * GradientDrawable or the cast throws.
     */
    public void setBadge(int num, int colorId) {
        if (num > 0) {
            badgeView.setVisibility(View.VISIBLE);
            GradientDrawable backgroundGradientDrawable = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.shape_circle_ff5252_bg_ffffff_border_60x60);
            if (colorId > 0) {
                // Drawables from the same resource share state, so the copy is mutated before
                // recoloring to keep other users of it unchanged.
                backgroundGradientDrawable.mutate();
                backgroundGradientDrawable.setColor(getResources().getColor(colorId));
            }
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 12sp.
            badgeView.setTextSize(2, 12);
            badgeView.setTextColor(getResources().getColor(R.color.white));
            if (num > 99) {
                badgeView.setText("99");
            } else {
                badgeView.setText(String.valueOf(num));
            }
            // setBackground exists only from API 16; older versions need setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                badgeView.setBackground(backgroundGradientDrawable);
            } else {
                badgeView.setBackgroundDrawable(backgroundGradientDrawable);
            }
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Adding order sets drawing order: background, then ring overlay, then badge on top; the badge
     * starts hidden until setBadge receives a positive count.
     */
    private void initViews() {
        backgroundView = new ImageView(getContext());
        avatarView = new ImageView(getContext());
        badgeView = new TextView(getContext());
        badgeView.setVisibility(GONE);
        badgeView.setGravity(Gravity.CENTER);

        addView(backgroundView);
        addView(avatarView);

        LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        badgeView.setLayoutParams(layoutParams);

        addView(badgeView);
    }

}
