/*
 * Builds one merchant advert card for the life banner. It reads an advert and a merchant list from
 * the fragment arguments, then shows the advert's first photo as a round avatar, the matching
 * merchant's name, the advert title and its price. Tapping the card opens MerchantActivity for
 * that advert. The advert field is filled in onCreateView and read later by the click listener,
 * which is attached only once the advert is known to be non-null.
 */
package com.brivavik.cloudoor.banner;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.MerchantActivity;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.Merchant;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;
import com.brivavik.cloudoor.view.CircleAvatarView;

import java.util.List;

/**
 * 生活栏的广告Fragment
 */
public class LifeBannerFragment extends BaseFragment {

	/**
	 * Filled from the "banner" argument in onCreateView; the click listener reads it at tap time.
	 */
	private MerchantAdvert advert;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MerchantActivity.start(getActivity(), advert);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_life_banner, container, false);

		CircleAvatarView avatarView = (CircleAvatarView) rootView.findViewById(R.id.avatar);
		TextView merchantTv = (TextView) rootView.findViewById(R.id.merchant_name_tv);
		TextView descriptionTv = (TextView) rootView.findViewById(R.id.description_tv);
		TextView priceUnitTv = (TextView) rootView.findViewById(R.id.monetary_unit_tv);
		TextView priceTv = (TextView) rootView.findViewById(R.id.available_price_tv);
		TextView sourcePriceTv = (TextView) rootView.findViewById(R.id.original_price_tv);

		//展示头像
		Bundle args = getArguments();
		// The arguments Bundle is used without a null check, so the caller must always set it.
		advert = (MerchantAdvert) args.getSerializable("banner");
		List<Merchant> merchants = (List<Merchant>) args.getSerializable("merchants");

		if (null != advert) {
			List<String> advertPhotoURLs = advert.getPhotoUrls();
			if (advertPhotoURLs != null && advertPhotoURLs.size() > 0) {
				avatarView.setAvatar(CircleAvatarView.AvatarSize.SIZE_96, advertPhotoURLs.get(0));
			}
		}

		// Without an advert the inflated layout is returned unchanged and no click listener is
		// attached, so the card does nothing when tapped.
		if (null == advert) {
			return rootView;
		}

		//显示商家名
		if (null != merchants) {
			// The loop does not break, so if several merchants share the advert's id the last
			// one's name is shown; with no match the name view keeps its layout text.
			for (int i = 0; i < merchants.size(); i++) {
				if (merchants.get(i).getMerchantId().equals(advert.getMerchantId())) {
					merchantTv.setText(merchants.get(i).getMerchantName());
				}
			}
		}

		//显示描述
		descriptionTv.setText(advert.getTitle());

		//显示价格
		if (TextUtils.isEmpty(advert.getPriceParam2())) {
			// An empty second price means "no pricing": the unit view shows that text and the two
			// price views go INVISIBLE, which keeps their layout space.
			priceUnitTv.setText(R.string.no_pricing);
			priceTv.setVisibility(View.INVISIBLE);
			sourcePriceTv.setVisibility(View.INVISIBLE);
			priceUnitTv.setTextColor(getResources().getColor(R.color.white_secondary));
		} else {
			priceTv.setVisibility(View.VISIBLE);
			sourcePriceTv.setVisibility(View.VISIBLE);
			priceUnitTv.setText(R.string.yuan);
			// Example: param1 "120" and param2 "99" give a struck-through "120" plus the yuan
			// string, and a price of "99"; a null param1 leaves only the yuan string.
			sourcePriceTv.setText(String.format("%s%s", advert.getPriceParam1() == null ? "" : advert.getPriceParam1(), getString(R.string.yuan)));
			priceTv.setText(advert.getPriceParam2());
			// OR-ing keeps the paint's existing flags and adds strike-through.
			sourcePriceTv.getPaint().setFlags(sourcePriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			priceUnitTv.setTextColor(getResources().getColor(R.color.white_primary));
		}

		rootView.setOnClickListener(clickListener);

		return rootView;
	}
}
