/*
 * Lets a resident enter a property-fee amount, pick which home it is for, and offset part of it
 * with unused property red packets before opening the confirmation screen. onCreate registers a
 * shared network listener and requests red packets, and bindViews fills the form and requests the
 * resident's zone users; replies are matched to these calls by stored request ids. The amount
 * watcher parses the input into propAmount and calls updateDeduction, which uses the red packet
 * total to show or hide the deduction row. Commit passes zoneUser, the amount and, if ticked, the
 * deduction and packet ids to PayPropConfirmActivity.
 */
package com.brivavik.cloudoor.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.PayInfoListActivity;
import com.brivavik.cloudoor.activity.PayPropConfirmActivity;
import com.brivavik.cloudoor.activity.base.ToolbarActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.BaseRedPacket;
import com.brivavik.cloudoor.network.bean.meta.L1ZoneInfo;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.bean.meta.PropertyRedPacket;
import com.brivavik.cloudoor.network.bean.meta.ZoneUser;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DialogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayPropFragment extends BaseFragment {

	/**
	 * Cast from getActivity() in onCreate, so the host must be a ToolbarActivity.
	 */
	private ToolbarActivity	activity;

	private TextView		nicknameView;						// 昵称
	private TextView		homeAddressView;					// 家庭住址
	private TextView		homePickerView;						// 选择家庭住址
	private RelativeLayout	homePickerLayout;					// 选择家庭住址布局
	private EditText		propAmountInput;					// 物业费金额
	private View			helpView;							// 帮助

	private RelativeLayout	redLayout;
	private TextView		deductionView;						// 红包抵扣
	private CheckBox		redCheckBox;

	private TextView		commitBillView;						// 提交账单

	/**
	 * Last positive amount parsed by amountWatcher, with up to two decimals; it keeps its old
	 * value when the input becomes zero or invalid.
	 */
	private BigDecimal		propAmount;							// 物业费
	/**
	 * Sum of unused property red packets divided by 100; it stays null until the red packet reply
	 * arrives, and while null updateDeduction does nothing.
	 */
	private BigDecimal		redPacketAmount;					// 红包金额
	/**
	 * Set only by updateDeduction; it never exceeds the red packet total or propAmount minus 0.01.
	 */
	private BigDecimal		deductionAmount;					// 抵扣金额
	/**
	 * Ids of every unused PropertyRedPacket counted into redPacketAmount; passed on only when the
	 * deduction is used.
	 */
	private ArrayList<String>	redPacketIds;					// 红包ID

	/**
	 * Built on the first help dialog and reused afterwards.
	 */
	private HashMap<String, String>	zoneFinancialPhones;		// 一级小区ID -> 财务电话

	private ZoneUser		zoneUser;
	private String			zoneUserId;							// 参数传入的住户id

	/**
	 * Callbacks compare reply ids against these because the listener receives replies for every
	 * request sent through the shared CloudoorApi instance.
	 */
	private int				zoneUserRequestId;					// 获取住户
	private int				redPacketRequestId;					// 获取红包

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// The listener stays registered until onDestroy removes it.
		CloudoorApi.getInstance().addListener(networkCallback);
		// Sent before the view exists; its reply re-runs the amount watcher so the total is
		// applied to whatever amount is already entered.
		redPacketRequestId = CloudoorApi.getInstance().sendAvailableRedPacketsOfType(3, 0, 1000);

		activity = (ToolbarActivity) getActivity();
		activity.getActionBarCompat().setTitle(R.string.pay);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pay_prop, container, false);
		bindViews(view);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(R.string.record).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selected item opens the payment record list; onCreateOptionsMenu adds only one item.
		PayInfoListActivity.start(activity);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CloudoorApi.getInstance().removeListener(networkCallback);
	}

	private void bindViews(View parent) {

		nicknameView = (TextView) parent.findViewById(R.id.nickname_tv);
		homeAddressView = (TextView) parent.findViewById(R.id.home_address_tv);
		homePickerView = (TextView) parent.findViewById(R.id.home_picker_tv);
		homePickerLayout = (RelativeLayout) parent.findViewById(R.id.home_picker_layout);
		propAmountInput = (EditText) parent.findViewById(R.id.prop_amount_input);
		helpView = parent.findViewById(R.id.help_iv);

		redLayout = (RelativeLayout) parent.findViewById(R.id.red_layout);
		deductionView = (TextView) parent.findViewById(R.id.deduction_prop_amount_tv);
		redCheckBox = (CheckBox) parent.findViewById(R.id.red_cb);

		commitBillView = (TextView) parent.findViewById(R.id.commit_bill_tv);

		nicknameView.setText(AccountDao.getInstance().getCurrentAccount().nickname);

		// Registered before the argument amount is written below, so that setText already runs the
		// watcher and enables the commit button.
		propAmountInput.addTextChangedListener(amountWatcher);

		commitBillView.setOnClickListener(clickListener);
		redLayout.setOnClickListener(clickListener);
		helpView.setOnClickListener(clickListener);

		if (getArguments() != null) {
			// The argument amount is an int in hundredths; for example 12345 becomes 123.45 in the
			// input.
			int propAmount = getArguments().getInt("propAmount");
			propAmountInput.setText("" + new BigDecimal(propAmount).divide(new BigDecimal(100)).doubleValue());
			zoneUserId = getArguments().getString("zoneUserId");
		}

		// Sent after the views are bound because the reply writes into homeAddressView or the
		// picker.
		loadZoneUsers();
	}

	private View.OnClickListener	clickListener	= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.help_iv:
					showHelpDialog();
					break;
				case R.id.red_layout:
					// Tapping anywhere on the red packet row toggles the box.
					redCheckBox.setChecked(!redCheckBox.isChecked());
					break;
				case R.id.commit_bill_tv:
					// The deduction and packet ids are sent only when the box is ticked and a
					// deduction has been computed; otherwise the full amount is paid.
					if (redCheckBox.isChecked() && deductionAmount != null) {
						PayPropConfirmActivity.start(getActivity(), zoneUser, propAmount, deductionAmount, redPacketIds);
					} else {
						PayPropConfirmActivity.start(getActivity(), zoneUser, propAmount, null, null);
					}

					break;
			}
		}
	};

	private TextWatcher	amountWatcher	= new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String input = s.toString();

			// 最多保留两位小数
			if (input.contains(".")) {
				// Counts characters after the first dot; "12.345" has three, so it is cut to
				// "12.34". The setText call runs this watcher again with the shortened text.
				if ((input.length() - 1 - input.indexOf(".")) > 2) {
					input = input.substring(0, input.indexOf(".") + 3);
					propAmountInput.setText(input);
					propAmountInput.setSelection(input.length());
				}
			}

			// A lone "." becomes "0." so it parses, and the cursor is placed after the dot.
			if (input.trim().substring(0).equals(".")) {
				input = "0" + input;
				propAmountInput.setText(input);
				propAmountInput.setSelection(2);
			}

			BigDecimal amount = null;
			// Empty or malformed input leaves amount null instead of throwing.
			try {
				amount = new BigDecimal(input);
			} catch (Exception e) {

			}

			// Zero, negative or unparsable amounts disable submit and hide the red packet row.
			if (amount == null || amount.compareTo(new BigDecimal(0)) <= 0) {
				commitBillView.setEnabled(false);
				hideRedPacket();
			} else {
				commitBillView.setEnabled(true);
				propAmount = amount;
				updateDeduction();
			}

		}
	};

	private ResponseListener	networkCallback	= new ResponseListener() {
													// 住户列表获取成功
													@Override
													public void onZoneUserList(int requestId, @Nullable List<ZoneUser> zoneUserList) {
														if (zoneUserRequestId == requestId) {
															showZones(zoneUserList);
															dismissProgressDialog();
														}
													};

													// 住户列表获取失败
													@Override
													public void onMyZoneUsersFailed(int requestId, String title) {
														if (zoneUserRequestId == requestId) {
															dismissProgressDialog();
														}
													};

													@Override
													public void onAvailableRedPacketsFailed(int requestId, String body) {
														if (redPacketRequestId == requestId) {
															showToast(body);
														}
													}

													@Override
													public void onRedPacketList(int requestId, List<BaseRedPacket> redPackets) {
														if (redPacketRequestId == requestId) {

															// Rebuilt on every reply so ids from an earlier
															// reply are not kept.
															redPacketIds = new ArrayList<String>();

															int totalAmount = 0;
															for (BaseRedPacket redPacket : redPackets) {
																if (redPacket instanceof PropertyRedPacket) {
																	if (!redPacket.isUsed()) {
																		// Amounts are summed as ints in hundredths; used
																		// packets and other packet types are skipped.
																		totalAmount += ((PropertyRedPacket) redPacket).getRpAmount();
																		redPacketIds.add(redPacket.getRpId());
																	}
																}
															}

															redPacketAmount = new BigDecimal(totalAmount).divide(new BigDecimal(100));

															// Setting the input to its own text re-runs
															// amountWatcher, which calls updateDeduction with
															// the new redPacketAmount.
															propAmountInput.setText(propAmountInput.getText());
														}
													}

													@Override
													public void onLoopBack(int requestId, LoopBack loopBack) {
														if (loopBack.mType == 6) {
															activity.finish();
														}
													};
												};

	/**
	 * Builds one label per zone user from the L3, L2 and L1 zone names plus unit and, on click,
	 * shows them as a list; choosing an entry sets the picker text and zoneUser from the same
	 * index.
	 */
	private class ZonePickerListener implements View.OnClickListener {
		private CharSequence[]	zoneNames;
		private List<ZoneUser>	zoneUsers;

		public ZonePickerListener(List<ZoneUser> zoneUsers) {
			this.zoneUsers = zoneUsers;
			if (zoneUsers != null && zoneUsers.size() > 0) {
				zoneNames = new CharSequence[zoneUsers.size()];
			}
			for (int i = 0; i < zoneUsers.size(); i++) {
				zoneNames[i] = zoneUsers.get(i).getL3ZoneName() + zoneUsers.get(i).getL2ZoneName() + zoneUsers.get(i).getL1ZoneName() + zoneUsers.get(i).getUnit();
			}
		}

		@Override
		public void onClick(View v) {
			if (zoneNames.length > 0) {
				DialogUtils.showItemsDialog(PayPropFragment.this.getActivity(), null, zoneNames, null, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						PayPropFragment.this.homePickerView.setText(zoneNames[which]);
						PayPropFragment.this.zoneUser = zoneUsers.get(which);
					}
				}).show();
			}
		}
	}

	private void showZones(List<ZoneUser> zoneUsers) {
		// A null or empty list leaves both address views and zoneUser untouched.
		if (zoneUsers != null && zoneUsers.size() > 0) {
			String zoneString = zoneUsers.get(0).getL3ZoneName() + zoneUsers.get(0).getL2ZoneName() + zoneUsers.get(0).getL1ZoneName() + zoneUsers.get(0).getUnit();
			// A single home is shown as fixed text; several switch to the picker layout.
			if (zoneUsers.size() == 1) {
				homeAddressView.setText(zoneString);
				zoneUser = zoneUsers.get(0);
			} else if (zoneUsers.size() > 1) {

				homeAddressView.setVisibility(View.GONE);
				homePickerLayout.setVisibility(View.VISIBLE);

				// With a zoneUserId argument the matching home is preselected; if none matches,
				// zoneUser and the picker text stay as they were.
				if (!TextUtils.isEmpty(zoneUserId)) {
					for (ZoneUser zu : zoneUsers) {
						if (zu.getZoneUserId().equals(zoneUserId)) {
							zoneUser = zu;
							String zn = zu.getL3ZoneName() + zu.getL2ZoneName() + zu.getL1ZoneName() + zu.getUnit();
							homePickerView.setText(zn);
						}
					}
				} else {
					zoneUser = zoneUsers.get(0);
					homePickerView.setText(zoneString);
				}

				homePickerLayout.setOnClickListener(new ZonePickerListener(zoneUsers));
			}
		}
	}

	/**
	 * 获取住户列表
	 */
	private void loadZoneUsers() {
		// The dialog is closed by onZoneUserList or onMyZoneUsersFailed when the reply carries this
		// request id.
		showProgressDialogMessageRes(R.string.common_waiting);
		zoneUserRequestId = CloudoorApi.getInstance().sendMyZoneUsers();
	}

	/** 帮助信息对话框 **/
	private void showHelpDialog() {

		// Keyed by L1 zone id so the dial button can look up the financial phone of the currently
		// selected zoneUser.
		if (zoneFinancialPhones == null) {
			zoneFinancialPhones = new HashMap<String, String>();
			for (L1ZoneInfo l1ZoneInfo : AccountDao.getInstance().getCurrentAccount().l1Zones) {
				zoneFinancialPhones.put(l1ZoneInfo.getL1ZoneId(), l1ZoneInfo.getFinancialPhone());
			}
		}

		DialogUtils.showTwoButtonDialog(activity, null, activity.getString(R.string.pay_prop_help), getString(R.string.call_prop), getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dials only for BUTTON1 and only once a home has been chosen.
						if (which == DialogInterface.BUTTON1 && zoneUser != null) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + zoneFinancialPhones.get(zoneUser.getL1ZoneId())));
							activity.startActivity(intent);
						}
					}
				}).show();

	}

	/** 更新抵扣金额 **/
	private void updateDeduction() {
		if (redPacketAmount != null) {
			// The deduction is capped one hundredth below the fee: 50 in red packets against a fee
			// of 30 gives 29.99, while 10 against 30 gives 10.
			if (redPacketAmount.compareTo(propAmount) >= 0) {
				deductionAmount = propAmount.subtract(new BigDecimal("0.01"));
			} else {
				deductionAmount = redPacketAmount;
			}

			// A fee of 0.01 yields a deduction of 0 whatever the packets are, which hides the row.
			if (deductionAmount.compareTo(new BigDecimal(0)) > 0) {
				// The box is ticked only when the row first appears, so a user's unticking
				// survives later amount edits.
				if (redLayout.getVisibility() != View.VISIBLE) {
					redLayout.setVisibility(View.VISIBLE);
					redCheckBox.setChecked(true);
				}

				deductionView.setText(getString(R.string.deduction_prop_amount, deductionAmount.doubleValue()));
			} else {
				hideRedPacket();
			}

		}
	}

	/**
	 * Unticking too means commit sends no deduction while the row is hidden.
	 */
	private void hideRedPacket() {
		redLayout.setVisibility(View.GONE);
		redCheckBox.setChecked(false);
	}
}
