/*
 * Lists used-trade items page by page, filtered by type and scope chosen in two spinners. A
 * response listener is registered with the shared CloudoorApi in onCreate and removed in
 * onDestroy. A spinner change or a scroll to the list end calls loadTrades, which picks one of two
 * requests by the account role and stores its id; the callbacks act only on replies whose id
 * matches that latest request. Each reply appends a page, advances offset by pageSize and turns
 * load-more off once an empty page arrives, and a loop-back of type 15 or 22 reloads from offset
 * 0.
 */
package com.brivavik.cloudoor.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AddUsedTradeActivity;
import com.brivavik.cloudoor.activity.UsedTradeDetailActivity;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.adapter.StringArraySpinnerAdapter;
import com.brivavik.cloudoor.adapter.UsedTradeAdapter;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.bean.meta.UsedTrade;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.widget.LoadMoreListView;

import java.util.List;

/**
 * 闲置交易列表
 */
public class UsedTradeListFragment extends BaseFragment {

    private UsedTradeAdapter adapter;
    private LoadMoreListView listView;
    private RelativeLayout emptyLayout;

    /**
     * Id of the latest scope-based request; replies carrying any other id are ignored, so an older
     * request can no longer change the list once a newer one is sent.
     */
    private int requestId;
    /**
     * Same role as requestId, for the region-based request that loadTrades sends for role-0
     * accounts.
     */
    private int cityRequestId;
    
    /**
     * Starts at 0 and grows by pageSize for each non-empty page; a filter change or loop-back sets
     * it back to 0, which makes the next reply clear the list instead of appending to it.
     */
    private int offset ;
    private int pageSize =10;
    
    /**
     * Values sent to the server, not spinner positions: spinnerListener maps scope position 0 to 2
     * and position 1 to 1, while type positions 0 to 2 map to the same numbers.
     */
    private int typeFilter = 0;
    private int scopeFilter = 2;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onCreateView, so replies are received for the whole
        // fragment life; onDestroy removes it again.
        CloudoorApi.getInstance().addListener(networkCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_used_trade_list, container, false);

        FloatingActionButton publish = (FloatingActionButton) rootView.findViewById(R.id.publish_used_trade_iv);
        publish.setOnClickListener(publishClickListener);
        AppCompatSpinner scopeSp = (AppCompatSpinner) rootView.findViewById(R.id.scope_sp);
        // Each spinner reports its initial selection to spinnerListener, and that is what issues
        // the first load; both spinners share the listener and write into the same request id
        // fields.
        scopeSp.setAdapter(new StringArraySpinnerAdapter(getActivity(), getActivity().getResources().getStringArray(R.array.scope_sort)));
        scopeSp.setOnItemSelectedListener(spinnerListener);
        AppCompatSpinner typeSp = (AppCompatSpinner) rootView.findViewById(R.id.type_sp);
        typeSp.setAdapter(new StringArraySpinnerAdapter(getActivity(), getActivity().getResources().getStringArray(R.array.type_sort)));
        typeSp.setOnItemSelectedListener(spinnerListener);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.no_used_trade_info_default_layout);
        listView = (LoadMoreListView) rootView.findViewById(R.id.used_trade_lv);
        adapter = new UsedTradeAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(loadMoreListener);
        listView.setOnItemClickListener(itemClickListener);

        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(networkCallback);
    }

    /**
     * Uses the current filters and offset, so each page continues from where the last accepted
     * reply left off.
     */
    private LoadMoreListView.OnLoadMoreListener loadMoreListener=new LoadMoreListView.OnLoadMoreListener() {
        
        @Override
        public void onLoadMore() {
            loadTrades(typeFilter, scopeFilter, offset, pageSize);
        }
    };
    
    /**
     * Users with role 0 get a confirm dialog leading to identity authentication; others
     * pick from a list what to add.
     */
    private View.OnClickListener publishClickListener =new View.OnClickListener() {
        
        // The role is read at click time, and whichever dialog the ternary builds is shown right
        // away.
        @Override
        public void onClick(View v) {
            /**
             * 根据用户的当前身份发布
             */
            (AccountDao.getInstance().getCurrentAccount().role==0
                    ? DialogUtils.showResDialogAll(getActivity(), 0, R.string.identity_auth_dialog_content, R.string.ok, R.string.cancel,identityDialogListener)
                    : DialogUtils.showArrayDialogSimple(getActivity(), "", R.array.add_used_trade_dialog, addTradeDialogListener)).show();
        }
    };
    
    /**
     * Only the positive button opens the web page of type 11; every button, including cancel,
     * dismisses the dialog.
     */
    private DialogInterface.OnClickListener identityDialogListener= new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                WebActivity.startWithType(getActivity(), 11, false);
                break;
            default:
                break;
            }
            dialog.dismiss();
        }
    };
    /**
     * List index 0 launches the add screen with 1 and index 1 with 2; any other index only
     * dismisses the dialog.
     */
    private DialogInterface.OnClickListener addTradeDialogListener=new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case 0:
                AddUsedTradeActivity.launch(getActivity(), 1);
                break;
            case 1:
                AddUsedTradeActivity.launch(getActivity(), 2);
                break;

            default:
                break;
            }
            dialog.dismiss();
        }
    };
    
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The adapter may return items that are not trades; only UsedTrade items open the
            // detail screen.
            if (parent.getAdapter().getItem(position) instanceof UsedTrade){
                UsedTradeDetailActivity.start(getActivity(), (UsedTrade) parent.getAdapter().getItem(position));
            }
        }
    };
    
    private AdapterView.OnItemSelectedListener spinnerListener =new AdapterView.OnItemSelectedListener() {
        
        // offset is reset before the request so the reply replaces the list. Positions without a
        // mapping leave the filter unchanged; choosing type position 2, for example, sets
        // typeFilter to 2 and reloads from offset 0 with the current scope.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            offset=0;
            switch (parent.getId()) {
            case R.id.scope_sp:
                if (position == 0){
                    scopeFilter = 2;
                } else if (position == 1){
                    scopeFilter = 1;
                }
                break;
            case R.id.type_sp:
                if (position == 0){
                    typeFilter = 0;
                } else if (position == 1){
                    typeFilter = 1;
                } else if (position == 2){
                    typeFilter = 2;
                }
                break;
            }
            loadTrades(typeFilter, scopeFilter, offset, pageSize);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    
    /**
     * The offset parameter hides the field; the field itself changes only in the reply callbacks.
     * The role is checked on every call, so a role change switches the request type on the next
     * load.
     */
    private void loadTrades(int type,int scope,int offset,int limit){
        if (AccountDao.getInstance().getCurrentAccount().role==0) {
            // without an identity, trades are loaded for a fixed region code
            cityRequestId = CloudoorApi.getInstance().sendUsedTradeListByTypeAndCity(type, 430100, offset, limit);
        }else{
            requestId = CloudoorApi.getInstance().sendUsedTradeListByTypeAndScope( type,scope ,offset, limit);
        }
    }
    
    private ResponseListener networkCallback =new ResponseListener() {

        // Failures only show the server's message; offset, the list and load-more stay as they
        // were, so a later scroll retries the same page.
        @Override
        public void onUsedTradeListByTypeAndScopeFailed(int callbackId, String errorMessage) {
            if (requestId == callbackId) {
                showToast(errorMessage);
            }
        }

        @Override
        public void onUsedTradeListByTypeAndScope(int callbackId, List<UsedTrade> trades) {
            if (requestId == callbackId) {
                // Loading is finished first so the list leaves its loading state even when the
                // page is empty.
                listView.finishLoading();
                
                // offset 0 marks the first page for the current filters, so old rows are cleared
                // and load-more is turned back on after an earlier empty page switched it off.
                if (offset==0) {
                    adapter.clearTrades();
                    listView.setCanLoadMore(true);
                }
                // The empty layout appears only when the first page is empty; an empty later page
                // keeps the rows already shown.
                if (offset==0&&trades.size() ==0) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }else {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
                // With pageSize 10, two non-empty pages bring offset to 20; an empty third page
                // leaves it at 20 and stops loading. A short page of 4 items still adds 10.
                if (trades.size() == 0) {
                    listView.setCanLoadMore(false);
                } else {
                    offset += pageSize;
                }
                // The current scopeFilter is passed with the rows, so the adapter receives the
                // scope the page was requested under.
                adapter.addTrades(trades,scopeFilter);
            }
        }

        @Override
        public void onUsedTradeListByTypeAndCityFailed(int callbackId, String errorMessage) {
            if (cityRequestId == callbackId) {
                showToast(errorMessage);
            }
        }

        @Override
        public void onUsedTradeListByTypeAndCity(int callbackId, List<UsedTrade> trades) {
            // Same steps as the scope-based handler, matched against the region-request id
            // instead.
            if (cityRequestId == callbackId) {
                listView.finishLoading();
                
                if (offset==0) {
                    adapter.clearTrades();
                    listView.setCanLoadMore(true);
                }
                if (offset==0&&trades.size() ==0) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }else {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
                if (trades.size() == 0) {
                    listView.setCanLoadMore(false);
                } else {
                    offset += pageSize;
                }
                adapter.addTrades(trades,scopeFilter);
            }
        }

        @Override
        public void onLoopBack(int callbackId, LoopBack loop) {
            // Only types 15 and 22 reload the list, from the first page with the current filters;
            // every other loop-back type is ignored.
            if (loop.mType==15||loop.mType==22){
                offset = 0;
                loadTrades(typeFilter, scopeFilter, offset, pageSize);
            }
        }
    };

}
