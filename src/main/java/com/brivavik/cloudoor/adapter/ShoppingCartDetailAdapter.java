/*
 * Drives an expandable shopping cart list in which each group is a titled set of locally stored
 * goods. Each row has a check box and quantity buttons, and the group's last row also has a pay
 * footer showing the totals of its checked rows. Check state is kept in two places: an array of
 * group flags indexed by position, and a map keyed by the good objects. Both are built by setData
 * on its first call; later calls only re-derive the group flags. Check clicks update this state,
 * notify the CheckChangeListener and redraw the list, while avatar, count, settle and long-press
 * events only forward the group and child positions to their listeners.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.database.bean.LocalGood;
import com.brivavik.cloudoor.e.image.ImageLoader.Shape;
import com.brivavik.cloudoor.view.CImageView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartDetailAdapter extends BaseExpandableListAdapter {

	private List<String> groupTitles;
	private List<List<LocalGood>> childItems;
	private Context context;
	/**
	 * Action codes passed to the listeners: the first two go to CountChangeListener, the other
	 * four go to CheckChangeListener, and group actions report child position -1.
	 */
	private static final int INCREASE_COUNT = 1;
	private static final int DECREASE_COUNT = 2;
	private static final int CHECK_GROUP = 3;
	private static final int UNCHECK_GROUP = 4;
	private static final int CHECK_CHILD = 5;
	private static final int UNCHECK_CHILD = 6;
	/**
	 * This array is sized from childItems only when setData is called with isFirst true, so later
	 * calls rely on the group count staying the same.
	 */
	private Boolean[] groupChecked;
	/**
	 * Keyed by the good objects themselves, so a good passed again in a later setData keeps its
	 * state only if it matches an existing key.
	 */
	private Map<LocalGood, Boolean> childChecked;

	/**
	 * These are scratch totals, reset to zero on every getChildView call, so they only describe
	 * the group of the row drawn most recently.
	 */
	private int totalCount;
	private double totalPrice;

	private CheckChangeListener checkChangeListener;
	private SettleListener settleListener;
	private CountChangeListener countChangeListener;
	private AvatarClickListener avatarClickListener;
	private ItemLongClickListener itemLongClickListener;

	public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
		this.checkChangeListener = checkChangeListener;
	}

	public void setAvatarClickListener(AvatarClickListener avatarClickListener) {
		this.avatarClickListener = avatarClickListener;
	}
	public void setItemLongClickListener(ItemLongClickListener itemLongClickListener){
		this.itemLongClickListener = itemLongClickListener;
	}
	public void setCountChangeListener(CountChangeListener countChangeListener) {
		this.countChangeListener = countChangeListener;
	}

	public void setSettleListener(SettleListener settleListener) {
		this.settleListener = settleListener;
	}

	public ShoppingCartDetailAdapter(Context context) {
		this.context = context;
	}

	/**
	 * With isFirst true, every group and child is unchecked. Otherwise the child checks are kept
	 * and each group flag is derived from them, so an empty group counts as checked because no
	 * unchecked child is found.
	 */
	public void setData(List<String> groupTitles, List<List<LocalGood>> childItems, boolean isFirst) {
		this.groupTitles = groupTitles;
		this.childItems = childItems;
		if (isFirst) {
			groupChecked = new Boolean[childItems.size()];
			childChecked = new HashMap<LocalGood, Boolean>();
			for (int i = 0; i != childItems.size(); i++) {
				groupChecked[i] = false;
				for (int j = 0; j != childItems.get(i).size(); j++) {
					childChecked.put(childItems.get(i).get(j), false);
				}
			}
		} else {
			// a group is checked when none of its children is unchecked
			int count = 0;
			for (int i = 0; i < childItems.size(); i++) {
				count = 0;
				for (int k = 0; k < childItems.get(i).size(); k++) {
					if (childChecked.get(childItems.get(i).get(k)) == false) {
						count++;
					}
				}
				if (count == 0) {
					groupChecked[i] = true;
				} else {
					groupChecked[i] = false;
				}
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// The group count comes from the titles, so groupTitles and childItems are read as
		// parallel lists by position.
		return groupTitles != null ? groupTitles.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childItems.get(groupPosition) != null ? childItems.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupTitles.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childItems.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat from group to group; hasStableIds returning false tells the list not to
		// depend on them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupViewHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_view_shopping_cart_detail_parent_list, null);
			groupHolder.checkView = (ImageView) convertView.findViewById(R.id.address_iv);
			groupHolder.titleView = (TextView) convertView.findViewById(R.id.address_tv);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		groupHolder.titleView.setText(groupTitles.get(groupPosition));
		if (groupChecked[groupPosition] == true) {
			groupHolder.checkView.setBackgroundResource(R.drawable.common_icon_blue_checked_72x72);
		} else {
			groupHolder.checkView.setBackgroundResource(R.drawable.common_icon_blue_uncheck_72x72);
		}
		// The listener is set again on every bind, so a recycled view acts on the group it
		// currently shows and not the one it was inflated for.
		groupHolder.checkView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling a group notifies the listener first and then sets every child of that
				// group to the same state. The redraw then updates each row's check box, the
				// settle button and the footer totals.
				if (groupChecked[groupPosition] == true) {
					groupChecked[groupPosition] = false;
					checkChangeListener.onCheckChanged(groupPosition, -1, UNCHECK_GROUP);
					for(int i = 0; i < childItems.get(groupPosition).size(); i++){
						childChecked.put(childItems.get(groupPosition).get(i), false);
					}
				} else {
					groupChecked[groupPosition] = true;
					checkChangeListener.onCheckChanged(groupPosition, -1, CHECK_GROUP);
					for(int i = 0; i < childItems.get(groupPosition).size(); i++){
						childChecked.put(childItems.get(groupPosition).get(i), true);
					}
				}
				ShoppingCartDetailAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// Resetting here keeps one group's sums from adding to the next group's.
		totalPrice = 0;
		totalCount = 0;
		ChildViewHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_view_shopping_cart_detail_child_list, null);
			childHolder.purchaseImage = (ImageView) convertView
					.findViewById(R.id.group_purchase_detail_iv);
			childHolder.avatar = (CImageView) convertView.findViewById(R.id.avatar_iv);
			childHolder.nameView = (TextView) convertView
					.findViewById(R.id.order_list_item_name_tv);
			childHolder.priceNowView = (TextView) convertView.findViewById(R.id.available_price_tv);
			childHolder.priceOrgView = (TextView) convertView.findViewById(R.id.original_price_tv);
			childHolder.countView = (TextView) convertView.findViewById(R.id.purchase_count_tv);
			childHolder.decreaseView = (ImageView) convertView.findViewById(R.id.decrease_count_iv);
			childHolder.increaseView = (ImageView) convertView.findViewById(R.id.increase_count_iv);
			childHolder.payLayout = (LinearLayout) convertView.findViewById(R.id.pay_layout);
			childHolder.totalFeeView = (TextView) convertView.findViewById(R.id.total_fee_tv);
			childHolder.settleView = (TextView) convertView.findViewById(R.id.to_write_order_tv);
			childHolder.lastBlockView = convertView.findViewById(R.id.last_block);
			childHolder.firstBlockLineView = convertView.findViewById(R.id.first_block_line);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		// the pay footer is only shown under the last child of a group
		if (childPosition == childItems.get(groupPosition).size() - 1) {
			childHolder.payLayout.setVisibility(View.VISIBLE);
		} else {
			childHolder.payLayout.setVisibility(View.GONE);
		}
		// The spacer below each row is hidden only in the last group, and the dividing line above
		// a row is hidden only for a group's first row.
		if (groupPosition == childItems.size() - 1) {
			childHolder.lastBlockView.setVisibility(View.GONE);
		} else {
			childHolder.lastBlockView.setVisibility(View.VISIBLE);
		}
		if (childPosition == 0) {
			childHolder.firstBlockLineView.setVisibility(View.GONE);
		} else {
			childHolder.firstBlockLineView.setVisibility(View.VISIBLE);
		}
		
		// Comparing the Boolean to true unboxes the map value for this good.
		if (childChecked.get(childItems.get(groupPosition).get(childPosition)) == true) {
			childHolder.purchaseImage.setBackgroundResource(R.drawable.common_icon_blue_checked_72x72);
		} else {
			childHolder.purchaseImage.setBackgroundResource(R.drawable.common_icon_blue_uncheck_72x72);
		}
		childHolder.purchaseImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is called before the map changes, so at that moment it still sees
				// the old state.
				if (childChecked.get(childItems.get(groupPosition).get(childPosition)) == true) {
					checkChangeListener.onCheckChanged(groupPosition, childPosition, UNCHECK_CHILD);
					childChecked.put(childItems.get(groupPosition).get(childPosition), false);
				} else {
					checkChangeListener.onCheckChanged(groupPosition, childPosition, CHECK_CHILD);
					childChecked.put(childItems.get(groupPosition).get(childPosition), true);
				}
				// After a single row changes, the group flag is recomputed by the same rule that
				// setData uses.
				int count = 0;
				for(int i = 0; i < childItems.get(groupPosition).size(); i++){
					if (childChecked.get(childItems.get(groupPosition).get(i)) == false) {
						count++;
					}
				}
				if (count == 0) {
					groupChecked[groupPosition] = true;
				} else {
					groupChecked[groupPosition] = false;
				}
				ShoppingCartDetailAdapter.this.notifyDataSetChanged();
			}
		});
		
		// Only the first photo is shown; with no photos, no image load is requested for this row.
		List<String> urls = childItems.get(groupPosition).get(childPosition).getPhotoUrls();
		if (urls != null && urls.size() > 0) {
			childHolder.avatar.loadImage(urls.get(0), Shape.ROUNDED_CORNER);
		}
		childHolder.nameView.setText(childItems.get(groupPosition).get(childPosition).getTitle());
		// Both prices are stored in hundredths: 990 becomes 9.9. String.valueOf prints 1000 as
		// "10.0".
		double priceNow = new BigDecimal(childItems.get(groupPosition).get(childPosition)
				.getPriceNow()).divide(new BigDecimal(100)).doubleValue();
		double priceOrg = new BigDecimal(childItems.get(groupPosition).get(childPosition)
				.getPriceOrg()).divide(new BigDecimal(100)).doubleValue();
		childHolder.priceNowView.setText(String.valueOf(priceNow));
		// An original price of zero hides the struck-through price completely.
		if(priceOrg == 0){
			childHolder.priceOrgView.setVisibility(View.GONE);
		}else{
			childHolder.priceOrgView.setVisibility(View.VISIBLE);
			childHolder.priceOrgView.setText(String.valueOf(priceOrg) + context.getString(R.string.rmb_yuan));
		}
		
		// The flags are OR-ed onto the existing paint flags, so doing this on every bind leaves
		// them unchanged after the first time.
		childHolder.priceOrgView.getPaint().setFlags(
				childHolder.priceOrgView.getPaint().getFlags() | Paint.ANTI_ALIAS_FLAG);
		childHolder.priceOrgView.getPaint()
				.setFlags(childHolder.priceOrgView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		childHolder.countView.setText(String.valueOf(childItems.get(groupPosition).get(childPosition)
				.getCount()));
		childHolder.avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				avatarClickListener.onAvatarClick(groupPosition, childPosition);
			}
		});
		childHolder.decreaseView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				countChangeListener.onCountChange(groupPosition, childPosition, DECREASE_COUNT);
			}
		});
		childHolder.increaseView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				countChangeListener.onCountChange(groupPosition, childPosition, INCREASE_COUNT);
			}
		});
		// Settling is enabled only when at least one row in this group is checked.
		if (hasCheckedChild(groupPosition)) {
			childHolder.settleView.setEnabled(true);
		} else {
			childHolder.settleView.setEnabled(false);
		}
		childHolder.settleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				settleListener.onSettle(groupPosition);
			}
		});
		// sum count and price of the checked children of this group
		for (int j = 0; j < childItems.get(groupPosition).size(); j++) {
			if(childChecked.get(childItems.get(groupPosition).get(j)) == true){
				totalCount += childItems.get(groupPosition).get(j).getCount();
				double priceCurrent = new BigDecimal(childItems.get(groupPosition).get(j)
						.getPriceNow()).divide(new BigDecimal(100)).doubleValue();
				totalPrice += priceCurrent * childItems.get(groupPosition).get(j).getCount();
			}
		}

		// The total is shown through a format string resource, while the settle label is built by
		// joining strings around the checked count.
		childHolder.totalFeeView.setText(context.getString(R.string.total_fee, totalPrice));
		childHolder.settleView.setText(context.getString(R.string.balance)
				+ context.getString(R.string.left_parenthesis) + String.valueOf(totalCount)
				+ context.getString(R.string.right_parenthesis));
		
		convertView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				itemLongClickListener.onItemLongClick(groupPosition, childPosition);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Rows are never selectable as whole items; all interaction comes from the click listeners
		// on their inner views.
		return false;
	}

	/**
	 * Stops at the first checked child; returns false for an empty group.
	 */
	private boolean hasCheckedChild(int position) {
		boolean flag = false;
		for (int i = 0; i < childItems.get(position).size(); i++) {
			if (childChecked.get(childItems.get(position).get(i)) == true) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Holds the views found in one inflated child row so that rebinding can skip findViewById.
	 */
	class ChildViewHolder {
		ImageView purchaseImage;
		CImageView avatar;
		TextView nameView;
		TextView priceNowView;
		TextView priceOrgView;
		TextView countView;
		ImageView decreaseView;
		ImageView increaseView;
		LinearLayout payLayout;
		TextView totalFeeView;
		TextView settleView;
		View lastBlockView;
		View firstBlockLineView;
	}

	class GroupViewHolder {
		ImageView checkView;
		TextView titleView;
	}

	/**
	 * Receives the positions of the row whose avatar was clicked.
	 */
	public interface AvatarClickListener {
		public void onAvatarClick(int groupPosition, int childPosition);
	}
	
	public interface ItemLongClickListener{
		public void onItemLongClick(int groupPosition, int childPosition);
	}

	/**
	 * Called with INCREASE_COUNT or DECREASE_COUNT. The adapter does not change counts itself, so
	 * the new count appears only after setData is called again.
	 */
	public interface CountChangeListener {
		public void onCountChange(int groupPosition, int childPosition, int action);
	}

	/**
	 * Called with the group whose settle button was pressed.
	 */
	public interface SettleListener {
		public void onSettle(int groupPosition);
	}

	/**
	 * Called before the adapter changes its own state, with childPosition -1 for group-level
	 * actions.
	 */
	public interface CheckChangeListener {
		public void onCheckChanged(int groupPosition, int childPosition, int action);
	}
}
