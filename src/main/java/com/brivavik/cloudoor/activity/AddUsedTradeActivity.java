/*
 * Opens the used-trade form in one of two modes chosen by an int type. launch passes only the
 * type, and launchWithTrade also passes a serialized UsedTrade. showForceLogoutDialog forwards all
 * intent extras unchanged as the arguments of AddUsedTradeFragment.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.AddUsedTradeFragment;
import com.brivavik.cloudoor.network.form.UsedTradeForm;

public class AddUsedTradeActivity extends ToolbarContainerActivity {

	public static final String EXTRA_TYPE="extra_type";
	public static final String EXTRA_USED_TRADE="extra_used_trade";
	
	public static void launch(Activity activity,int type){
		Bundle b=new Bundle();
		b.putInt(EXTRA_TYPE, type);
		launchActivity(activity,b,AddUsedTradeActivity.class);
	}
	
	public static void launchWithTrade(Activity activity,int type,UsedTradeForm.UsedTrade usedTrade){
		Bundle b=new Bundle();
		b.putInt(EXTRA_TYPE, type);
		b.putSerializable(EXTRA_USED_TRADE, usedTrade);
		launchActivity(activity,b,AddUsedTradeActivity.class);
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.support.v7.app.ActionBar actionBar = getActionBarCompat();
		// A missing EXTRA_TYPE falls back to 1, which gives the sell title. Any other value, such
		// as 2 or 0, gives the buy title.
		if (getIntent().getIntExtra(EXTRA_TYPE, 1) == 1) {
			actionBar.setTitle(R.string.sell_goods);
		} else {
			actionBar.setTitle(R.string.buy_goods);
		}

	}

	@Override
	protected Fragment showForceLogoutDialog() {
		Fragment f = new AddUsedTradeFragment();
		f.setArguments(getIntent().getExtras());
		return f;
	}

}
