/*
 * Lets a page in a WebView open a native share dialog. The page calls snsShare with a JSON string,
 * and the call is moved to the UI thread. There, showShareDialog reads five fields, inflates a
 * layout with three share icons and gives all of them one click listener. A tap sends the link,
 * title, description and image through ShareHelper to the WEIXIN, WEIXIN_CIRCLE or QQ target and
 * closes the dialog. ShareHelper reports back through one ShareCallback, which passes the page's
 * callback name with a result code to loadUrlOnUIThread.
 */
package com.brivavik.cloudoor.JSObject;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.util.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareJSObject extends BaseJSObject {

	public ShareJSObject(WebActivity activity, WebView webView) {
		super(activity, webView);
	}

	// Called on the page's bridge thread: the dialog is built on the UI thread.
	@JavascriptInterface
	public void snsShare(final String params) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showShareDialog(params);
			}
		});
	}

	/**
	 * All five keys are required. getString throws JSONException for a missing key or malformed
	 * params, so no dialog is shown and the exception is only printed.
	 */
	private void showShareDialog(String params) {
		try {
			JSONObject json = new JSONObject(params);

			final String imgUrl = json.getString("imgUrl");
			final String linkUrl = json.getString("linkUrl");
			final String title = json.getString("title");
			final String description = json.getString("description");
			final String callback = json.getString("callback");

			// Codes passed back are 0 for success, 1 for cancel and 2 for error. For example, a
			// callback named onShare becomes onShare(2) on error. The media and error code are not
			// forwarded.
			final ShareHelper.ShareCallback shareListener = new ShareHelper.ShareCallback() {
				@Override
				public void onShareSuccess() {
					loadUrlOnUIThread(callback + "(0)");
				}

				@Override
				public void onShareCancel() {
					loadUrlOnUIThread(callback + "(1)");
				}

				@Override
				public void onShareError(SHARE_MEDIA media, int code) {
					loadUrlOnUIThread(callback + "(2)");
				}
			};

			final View view = View.inflate(mActivity, R.layout.view_share_content, null);
			final AlertDialog dialog = DialogUtils.showCustomViewDialog(mActivity, null, mActivity.getString(R.string.invite_content), view);
			ImageView weixinIv = (ImageView) view.findViewById(R.id.weixin_iv);
			ImageView weixinCircleIv = (ImageView) view.findViewById(R.id.weixin_circle_iv);
			ImageView qqIv = (ImageView) view.findViewById(R.id.qq_iv);

			// One listener serves all three icons. The view id picks the SHARE_MEDIA target, and
			// the dialog is dismissed after whichever branch ran.
			View.OnClickListener l = new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							switch (v.getId()) {
							case R.id.weixin_iv:
								ShareHelper.getInstance(mActivity).shareUrlImageWithCallback(SHARE_MEDIA.WEIXIN, description, title, imgUrl,
										linkUrl, shareListener);
								break;
							case R.id.qq_iv:
								ShareHelper.getInstance(mActivity).shareUrlImageWithCallback(SHARE_MEDIA.QQ, description, title, imgUrl,
										linkUrl, shareListener);
								break;
							case R.id.weixin_circle_iv:
								ShareHelper.getInstance(mActivity).shareUrlImageWithCallback(SHARE_MEDIA.WEIXIN_CIRCLE, description, title,
										imgUrl, linkUrl, shareListener);
								break;
							default:
								break;
							}
							dialog.dismiss();
						}
					});
				}
			};

			weixinIv.setOnClickListener(l);
			weixinCircleIv.setOnClickListener(l);
			qqIv.setOnClickListener(l);

			dialog.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
