/*
 * Shows the cart as an expandable list of goods grouped by merchant, read from a local GoodStore.
 * loadCart, and the same code in onCreate, builds two parallel lists, merchantNames and
 * goodsByMerchant, drops goods with count 0 and empty groups, and marks every good unchecked in
 * checkedStates. On each resume the cart is reloaded and handed to the adapter, and all good ids
 * are sent to the server; the reply in goodsCallback prunes goods the server marks invalid.
 * Adapter callbacks change checks and counts, open a good's detail, delete a good after
 * confirmation, or turn one merchant's checked goods into a bill. The bill reply deletes those
 * goods from the store and opens the pay confirmation screen.
 */
package com.brivavik.cloudoor.fragment;

import android.accounts.AccountsException;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.GroupPurchaseItemDetailActivity;
import com.brivavik.cloudoor.activity.ShoppingPayConfirmActivity;
import com.brivavik.cloudoor.adapter.ShoppingCartDetailAdapter;
import com.brivavik.cloudoor.database.bean.LocalGood;
import com.brivavik.cloudoor.database.dao.GoodStore;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.Bill;
import com.brivavik.cloudoor.network.bean.meta.BillItem;
import com.brivavik.cloudoor.network.bean.meta.Good;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 购物车 即选购界面Fragment
 */
public class ShoppingCartFragment extends BaseFragment {

    /**
     * Action codes that the adapter passes back. ONE and TWO go to onCountChange, and THREE to SIX
     * go to onCheckChanged.
     */
    private final static int ACTION_ONE = 1;                                                        // 购物车商品加1
    private final static int ACTION_TWO = 2;                                                        // 购物车商品减1
    private final static int ACTION_THREE = 3;                                                      // 购物车商品全选
    private final static int ACTION_FOUR = 4;                                                       // 购物车商品全不选
    private final static int ACTION_FIVE = 5;                                                       // 购物车商品选1个
    private final static int ACTION_SIX = 6;                                                        // 购物车商品不选1个

    private ExpandableListView expandableList;                                                      // 展示购物车商品的列表(分组存放于商家名下)
    private ShoppingCartDetailAdapter cartAdapter;                                                  // 展示购物车商品列表的适配器
    private RelativeLayout emptyCartLayout;                                                         // 购物车商品为空的时候显示的界面区域

    /**
     * Local cart storage. It stays null if building it throws AccountsException in onCreate, and
     * then the cart is built empty.
     */
    private GoodStore cartStore;
    private List<String> goodIds;                                                                   // 所有的商品id集列表

    // 购物车商品数据转换第一步
    private List<Map<String, String>> merchantGroups;                                               // 封装商家信息的极简化版商家列表
    // 购物车商品数据转换第二步
    private List<String> merchantNames;                                                             // 购物车中的商家名列表
    /**
     * Parallel with merchantNames: the goods of group i sit at index i here and its name at index
     * i there, so every removal must take the same index from both lists.
     */
    private List<List<LocalGood>> goodsByMerchant;                                                  // 商家队列购物车商品列表队列

    /**
     * Reset to all false on each load. It is keyed by the LocalGood objects held in
     * goodsByMerchant, so a freshly loaded list gets fresh keys.
     */
    private Map<LocalGood, Boolean> checkedStates;                                                  // 封装商品是否被选定的队列

    /**
     * Id of the newest batch goods query. onGoodMap ignores replies that carry any other id.
     */
    private int goodsCheckRequestId;                                                                // 检查本地缓存的购物车商品是否有被下架的网络请求

    /**
     * Id of the newest bill request. onBillCreated and onNewBillFailed act only on a matching id,
     * though both dismiss the progress dialog first.
     */
    private int billRequestId;                                                                      // 结算领取单的网络请求

    /**
     * Registered with the shared CloudoorApi instance in onCreate, so it can receive replies to
     * requests sent elsewhere; the request id checks filter those out.
     */
    private ResponseListener goodsCallback = new ResponseListener() {
        @Override
        public void onGoodMap(int requestId, Map<String, Good> goodMap) {
            if (goodsCheckRequestId == requestId) {
                List<String> goodIdsInvalid = new ArrayList<>();                                    // 存有向服务器请求下来的已经失效的商品id的队列
                Set<Map.Entry<String, Good>> entrySet = goodMap.entrySet();
                if (entrySet != null) {
                    for (Map.Entry<String, Good> item : entrySet) {
                        Good good = item.getValue();
                        // Each returned good whose isValid is false adds its id to the removal
                        // list.
                        if (!(good.isValid())) {
                            goodIdsInvalid.add(good.getGoodId());
                        }
                    }
                }

                // 移除已失效的商品及空的商家分组
                for (int i = goodsByMerchant.size() - 1; i >= 0; i--) {
                    // Groups and goods are walked from the end so that a removal does not shift
                    // indexes still to be visited. A match removes the good, drops its group and
                    // name if the group is now empty, and ends the id scan for that good.
                    for (int j = goodsByMerchant.get(i).size() - 1; j >= 0; j--) {
                        for (int k = 0; k < goodIdsInvalid.size(); k++) {
                            if (goodIdsInvalid.get(k).equals(goodsByMerchant.get(i).get(j).getGoodId())) {
                                goodsByMerchant.get(i).remove(j);
                                if ((goodsByMerchant.get(i).size() == 0)) {
                                    goodsByMerchant.remove(i);
                                    merchantNames.remove(i);
                                }
                                break;
                            }
                        }
                    }
                }
                // Hands the pruned lists back to the adapter. This path only ever shows the empty
                // layout and never hides it.
                cartAdapter.setData(merchantNames, goodsByMerchant, false);
                if (goodsByMerchant.size() == 0 || merchantNames.size() == 0) {
                    emptyCartLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onBillCreated(int requestId, Bill bill) {
            // The progress dialog is dismissed before the id check, so a reply to any bill request
            // closes it.
            dismissProgressDialog();
            if (billRequestId == requestId) {
                /**
                 * 在此从购物车中删除已生成领取单的商品
                 */
                List<BillItem> billItems = bill.getItems();
                // Each billed good is removed from the local store by merchant id and good id. The
                // in-memory lists are not changed here; loadCart rebuilds them on the next resume.
                for (int i = 0; i < billItems.size(); i++) {
                    cartStore.deleteGood(billItems.get(i).getGood().getMerchantId(), billItems.get(i).getGood().getGoodId());
                }

                ShoppingPayConfirmActivity.start(getActivity(), bill);
            }
        }

        @Override
        public void onNewBillFailed(int requestId, String result) {
            dismissProgressDialog();
            if (billRequestId == requestId) {
                // The failure text from the reply is shown as it is.
                showToast(result);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // On AccountsException cartStore stays null, merchantGroups becomes null below, and
            // the cart is built empty.
            cartStore = new GoodStore(getActivity());
        } catch (AccountsException e) {
            e.printStackTrace();
        }

        merchantGroups = new ArrayList<>();
        merchantNames = new ArrayList<>();
        goodsByMerchant = new ArrayList<>();
        merchantGroups = cartStore != null ? cartStore.getMerchants() : null;                       // 先获得商家map队列
        if (merchantGroups != null) {
            // Each map in merchantGroups may hold several entries. Each entry, merchant id to
            // name, becomes one group in iteration order, with its goods from
            // getValidGoodsByMerchant.
            for (int indexBegin = 0; indexBegin < merchantGroups.size(); indexBegin++) {
                Set<Map.Entry<String, String>> entrySet = merchantGroups.get(indexBegin).entrySet();
                if (entrySet != null) {
                    for (Map.Entry<String, String> item : entrySet) {
                        String merchantId = item.getKey();
                        String merchantName = item.getValue();
                        List<LocalGood> list = cartStore.getValidGoodsByMerchant(merchantId);
                        merchantNames.add(merchantName);
                        goodsByMerchant.add(list);
                    }
                }
            }
        }

        // 移除数量为0的商品及空的商家分组
        for (int i = goodsByMerchant.size() - 1; i >= 0; i--) {
            // Backwards iteration keeps indexes valid. The emptiness check runs once the group's
            // goods have been checked, so a group that was empty from the start is removed too.
            for (int j = goodsByMerchant.get(i).size() - 1; j >= 0; j--) {
                // Example: a group with counts 2, 0 and 1 keeps the goods with counts 2 and 1. A
                // group holding only count-0 goods is then dropped together with its name.
                if (goodsByMerchant.get(i).get(j).getCount() == 0) {
                    goodsByMerchant.get(i).remove(j);
                }
            }
            if ((goodsByMerchant.get(i).size() == 0)) {
                goodsByMerchant.remove(i);
                merchantNames.remove(i);
            }
        }

        // 初始化商品是否被选定的标记Map
        checkedStates = new HashMap<>();
        for (int i = 0; i < goodsByMerchant.size(); i++) {
            for (int j = 0; j < goodsByMerchant.get(i).size(); j++) {
                checkedStates.put(goodsByMerchant.get(i).get(j), false);                            // 初始化Map时,均投为不被选定的状态
            }
        }

        // This registration pairs with removeListener in onDestroy, so replies still arrive while
        // the view is torn down and rebuilt.
        CloudoorApi.getInstance().addListener(goodsCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCart();                                                                                 // 每次返回该界面时重新加载购物车数据
        // loadCart runs first so that refreshCart hands the adapter the freshly loaded lists and
        // queries their ids.
        refreshCart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(goodsCallback);
    }

    /**
     * 初始化
     */
    private void initViews(View rootView) {
        emptyCartLayout = ((RelativeLayout) rootView.findViewById(R.id.empty_shopping_cart_layout));
        // Uses the lists built in onCreate. refreshCart sets the layout's visibility again on each
        // resume.
        if (goodsByMerchant.size() == 0 || merchantNames.size() == 0) {
            emptyCartLayout.setVisibility(View.VISIBLE);
        }

        expandableList = ((ExpandableListView) rootView.findViewById(R.id.purchase_elv));
        expandableList.setGroupIndicator(null);                                                     // 不显示默认的组指示箭头样式
        cartAdapter = new ShoppingCartDetailAdapter(getActivity());
        expandableList.setAdapter(cartAdapter);
        expandableList.setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        return true;                                                                // 为了使父组不可点击,返回true
                    }
                }
        );
    }

    /**
     * 刷新购物车
     */
    private void refreshCart() {
        // Unlike the other visibility checks, this one also hides the empty layout when goods
        // exist.
        if (goodsByMerchant.size() == 0 || merchantNames.size() == 0) {
            emptyCartLayout.setVisibility(View.VISIBLE);
        } else {
            emptyCartLayout.setVisibility(View.GONE);
        }
        // Sets the data, then sends the server check for every good id. That reply may prune the
        // lists again in onGoodMap.
        cartAdapter.setData(merchantNames, goodsByMerchant, true);
        refreshGoodIds();

        // 展开所有组
        for (int i = 0; i < cartAdapter.getGroupCount(); i++) {
            expandableList.expandGroup(i);
        }

        // 勾选事件监听
        cartAdapter.setCheckChangeListener(
                new ShoppingCartDetailAdapter.CheckChangeListener() {
                    @Override
                    public void onCheckChanged(int groupPosition, int childPosition, int action) {
                        // childPosition -1 marks a whole-group action: THREE checks and FOUR
                        // unchecks every good in the group. Otherwise FIVE and SIX set a single
                        // good, and any other action code changes nothing.
                        if (childPosition == -1) {
                            for (int i = 0; i < goodsByMerchant.get(groupPosition).size(); i++) {
                                if (action == ACTION_THREE) {
                                    checkedStates.put(goodsByMerchant.get(groupPosition).get(i), true);
                                } else if (action == ACTION_FOUR) {
                                    checkedStates.put(goodsByMerchant.get(groupPosition).get(i), false);
                                }
                            }
                        } else {
                            if (action == ACTION_FIVE) {
                                checkedStates.put(goodsByMerchant.get(groupPosition).get(childPosition), true);
                            } else if (action == ACTION_SIX) {
                                checkedStates.put(goodsByMerchant.get(groupPosition).get(childPosition), false);
                            }
                        }
                    }
                }
        );

        // 头像点击事件监听
        cartAdapter.setAvatarClickListener(
                new ShoppingCartDetailAdapter.AvatarClickListener() {
                    @Override
                    public void onAvatarClick(int groupPosition, int childPosition) {
                        // Opens the detail screen using the id of the tapped good.
                        GroupPurchaseItemDetailActivity.start(getActivity(), goodsByMerchant.get(groupPosition).get(childPosition).getGoodId());
                    }
                }
        );

        // 结算监听
        cartAdapter.setSettleListener(
                new ShoppingCartDetailAdapter.SettleListener() {
                    @Override
                    public void onSettle(int groupPosition) {
                        List<BillItem> items = new ArrayList<>();
                        // Only checked goods with a count above 0 go into the bill. Example: A
                        // checked with count 2, B checked with count 0 and C unchecked with count
                        // 1 give one item, A with count 2.
                        for (int i = 0; i < goodsByMerchant.get(groupPosition).size(); i++) {
                            if (checkedStates.get(goodsByMerchant.get(groupPosition).get(i))) {
                                if (goodsByMerchant.get(groupPosition).get(i).getCount() > 0) {
                                    items.add(new BillItem(goodsByMerchant.get(groupPosition).get(i).getGoodId(),
                                            goodsByMerchant.get(groupPosition).get(i).getCount()));
                                }
                            }
                        }
                        // With nothing to bill, no request is sent and no dialog appears.
                        // Otherwise the progress dialog stays open until a bill reply dismisses
                        // it.
                        if (items.size() > 0) {
                            showProgressDialogMessageRes(R.string.creating_bill);
                            createBill(items);
                        }
                    }
                }
        );

        // 增减商品数量监听
        cartAdapter.setCountChangeListener(
                new ShoppingCartDetailAdapter.CountChangeListener() {
                    @Override
                    public void onCountChange(int groupPosition, int childPosition, int action) {
                        int count = goodsByMerchant.get(groupPosition).get(childPosition).getCount();
                        LocalGood good = goodsByMerchant.get(groupPosition).get(childPosition);
                        // ONE adds 1, and TWO subtracts 1 but stops at 0, so count 0 with TWO
                        // stays 0. A good that reaches 0 stays in the list until the next load
                        // filters it out.
                        if (action == ACTION_ONE) {
                            good.setCount(count + 1);
                        } else if (action == ACTION_TWO) {
                            if (count != 0) {
                                good.setCount(count - 1);
                            }
                        }

                        // The same object is written back into its group. The list is then redrawn
                        // and the new count saved to the local store by merchant id and good id.
                        List<LocalGood> list = goodsByMerchant.get(groupPosition);
                        list.set(childPosition, good);
                        goodsByMerchant.set(groupPosition, list);
                        cartAdapter.notifyDataSetChanged();
                        cartStore.updateGoodCount(good.getMerchantId(), good.getGoodId(), good.getCount());       // 将商品数量存进购物车本地缓存
                    }
                }
        );

        // 删除商品监听
        cartAdapter.setItemLongClickListener(
                new ShoppingCartDetailAdapter.ItemLongClickListener() {
                    @Override
                    public void onItemLongClick(final int groupPosition, final int childPosition) {
                        // The good is captured at the long press and looked up again when the
                        // dialog is confirmed.
                        final LocalGood good = goodsByMerchant.get(groupPosition).get(childPosition);
                        DialogUtils.showResDialog(getActivity(), R.string.delete_from_shopping_cart
                                , R.string.confirm, R.string.cancel
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:                   // 确认删除
                                                // The store entry is deleted first, then the lists
                                                // are searched from the last group for this object.
                                                cartStore.deleteGood(good.getMerchantId(), good.getGoodId());

                                                for (int g = goodsByMerchant.size() - 1; g >= 0; g--) {
                                                    // remove(Object) reports whether the good was in
                                                    // that group. The first hit ends the search, and a
                                                    // group left empty is dropped together with its name
                                                    // at the same index.
                                                    if (goodsByMerchant.get(g).remove(good)) {
                                                        if ((goodsByMerchant.get(g).size() == 0)) {
                                                            goodsByMerchant.remove(g);
                                                            merchantNames.remove(g);
                                                        }
                                                        break;
                                                    }
                                                }
                                                cartAdapter.setData(merchantNames, goodsByMerchant, false);

                                                // Only shows the empty layout; refreshCart is what
                                                // hides it.
                                                if (goodsByMerchant.size() == 0 || merchantNames.size() == 0) {
                                                    emptyCartLayout.setVisibility(View.VISIBLE);
                                                }
                                                break;

                                            default:
                                                break;
                                        }

                                        // Any button closes the dialog, but only the positive one
                                        // deletes.
                                        dialog.dismiss();
                                    }
                                }
                        ).show();
                    }
                }
        );
    }

    /**
     * 从本地缓存重新加载购物车数据
     */
    private void loadCart() {
        try {
            // A new GoodStore is built on every resume. On failure cartStore keeps its previous
            // value, which may be the one from onCreate.
            cartStore = new GoodStore(getActivity());
        } catch (AccountsException e) {
            e.printStackTrace();
        }

        // Follows the same steps as onCreate: fresh lists, one group per merchant entry, count-0
        // goods and empty groups removed, and every good unchecked.
        merchantGroups = new ArrayList<>();
        merchantNames = new ArrayList<>();
        goodsByMerchant = new ArrayList<>();
        merchantGroups = cartStore != null ? cartStore.getMerchants() : null;                       // 先获得商家map队列
        if (merchantGroups != null) {
            for (int indexBegin = 0; indexBegin < merchantGroups.size(); indexBegin++) {
                Set<Map.Entry<String, String>> entrySet = merchantGroups.get(indexBegin).entrySet();
                if (entrySet != null) {
                    for (Map.Entry<String, String> item : entrySet) {
                        String merchantId = item.getKey();
                        String merchantName = item.getValue();
                        List<LocalGood> list = cartStore.getValidGoodsByMerchant(merchantId);
                        merchantNames.add(merchantName);
                        goodsByMerchant.add(list);
                    }
                }
            }
        }

        // 移除数量为0的商品及空的商家分组
        for (int i = goodsByMerchant.size() - 1; i >= 0; i--) {
            for (int j = goodsByMerchant.get(i).size() - 1; j >= 0; j--) {
                if (goodsByMerchant.get(i).get(j).getCount() == 0) {
                    goodsByMerchant.get(i).remove(j);
                }
            }
            if ((goodsByMerchant.get(i).size() == 0)) {
                goodsByMerchant.remove(i);
                merchantNames.remove(i);
            }
        }

        // 初始化商品是否被选定的标记Map
        checkedStates = new HashMap<>();
        // Any checks made before the reload are lost, since every good starts as false again.
        for (int i = 0; i < goodsByMerchant.size(); i++) {
            for (int j = 0; j < goodsByMerchant.get(i).size(); j++) {
                checkedStates.put(goodsByMerchant.get(i).get(j), false);                            // 初始化Map时,均投为不被选定的状态
            }
        }
    }


    /**
     * 请求前获取购物车全部商品的id集
     */
    private void refreshGoodIds() {
        // Ids are collected group by group in list order. An empty cart still sends a request,
        // with an empty list.
        goodIds = new ArrayList<>();
        for (int i = 0; i < goodsByMerchant.size(); i++) {
            for (int j = 0; j < goodsByMerchant.get(i).size(); j++) {
                goodIds.add(goodsByMerchant.get(i).get(j).getGoodId());
            }
        }
        queryGoods(goodIds);
    }

    /**
     * 向服务器请求全部商品的最新信息
     *
     * @param goodIds 全部商品id集
     */
    private void queryGoods(List<String> goodIds) {
        // Storing the returned id lets onGoodMap ignore replies to earlier queries.
        goodsCheckRequestId = CloudoorApi.getInstance().sendBatchGetGoodByIds(goodIds);
    }

    /**
     * 结算 创建领取单
     *
     * @param items 领取单所对应的商品
     */
    private void createBill(List<BillItem> items) {
        // The reply arrives in onBillCreated or onNewBillFailed and is matched by this id.
        billRequestId = CloudoorApi.getInstance().sendBills(items);
    }
}
