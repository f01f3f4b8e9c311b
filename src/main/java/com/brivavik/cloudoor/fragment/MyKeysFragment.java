/*
 * Lists the keys the user may lend, each with a button that opens the lend screen. onCreate
 * registers a listener on the shared CloudoorApi and sends the key request. onActivityCreated
 * shows the list cached by FilePersistence until the reply arrives. onDoorKeyList turns the reply
 * into one row per authorised key, replaces the adapter's rows and saves them under the same cache
 * key. The title header is in the list only while there are rows.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.LendKeyActivity;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.DoorKeyBean;
import com.brivavik.cloudoor.network.bean.meta.DetailKey;
import com.brivavik.cloudoor.network.bean.meta.Key;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.FilePersistence;

import java.util.ArrayList;
import java.util.List;

public class MyKeysFragment extends BaseFragment {
    /**
     * Id of the latest sendMyKeys request, set by refreshRequestId.
     */
    private int requestId;
    private String userId;
    private ListView listView;
    private KeyAdapter keyAdapter;
    private View headerView;
    /**
     * Shared cache key for saveObject in onDoorKeyList and loadObject in onActivityCreated.
     */
    private final String chatCacheKey = "lend_key_for_chat";

    private ResponseListener keysListener = new ResponseListener() {
        @Override
        public void onDoorKeyList(int id, List<DoorKeyBean> doorKeys) {
            // CloudoorApi is shared, so responses and errors for other request ids are ignored.
            // Only the id returned by sendMyKeys in refreshRequestId is handled.
            if (requestId == id) {
                List<DetailKey> keyList = new ArrayList<>();

                // Flattens each DoorKeyBean's keys into rows that carry the bean's zone ids and
                // address. Two beans with 3 and 1 authorised keys give 4 rows.
                if (doorKeys.size() > 0) {
                    for (int i = 0; i < doorKeys.size(); i++) {
                        DoorKeyBean bean = doorKeys.get(i);

                        for (int j = 0; j < bean.getKeys().size(); j++) {
                            // Only keys with an authorised status can be lent
                            if (bean.getKeys().get(j).getAuthStatus() == 1) {
                                keyList.add(new DetailKey(bean.getL1ZoneId(), bean.getZoneUserId(), bean.getAddress(),
                                        bean.getKeys().get(j)));
                            }
                        }
                    }
                    // The header may already have been added from the cache in onActivityCreated,
                    // so it is only added when absent.
                    if (listView.getHeaderViewsCount() == 0) {
                        listView.addHeaderView(headerView);
                    }
                    keyAdapter.replaceKeys(keyList);
                } else {
                    // An empty response drops the title header and clears the adapter's rows.
                    if (listView.getHeaderViewsCount() == 1) {
                        listView.removeHeaderView(headerView);
                    }
                    keyAdapter.replaceKeys(keyList);
                }
                // Saved in both branches, so an empty reply also replaces the cache with an empty
                // list.
                FilePersistence.saveObject(keyList, List.class, chatCacheKey);
            }
        }

        @Override
        public void onMyKeysFailed(int id, String header) {
            if (requestId == id) {
                showToast(header);
            }
        }

        @Override
        public void onLoopBack(int mode, LoopBack loopBack) {
            // Type 5 is the loopback LendKeyFragment posts after a lend in mode 1.
            if (loopBack.mType == 5) {
                getActivity().finish();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("extra_user_id");
        }
        // The listener is registered before the request is sent, so it is in place when the reply
        // comes back.
        CloudoorApi.getInstance().addListener(keysListener);
        refreshRequestId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lend_key_for_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.my_keys_lv);
        keyAdapter = new KeyAdapter();
        listView.setAdapter(keyAdapter);
        // Inflated without a parent and kept as a field so that the same view can be added and
        // removed by reference.
        headerView = inflater.inflate(R.layout.item_view_lend_key_for_chat_title_list, null);
        ((TextView) headerView.findViewById(R.id.title_tv)).setText(R.string.my_keys);
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Show the cached keys until the request returns
        List<DetailKey> storeKeys = (List<DetailKey>) FilePersistence.loadObject(
                new TypeToken<List<DetailKey>>() {
                }
                .getType(), chatCacheKey);
        // The header is added without a count check here. onDoorKeyList checks the count before
        // adding it again.
        if (storeKeys != null && storeKeys.size() > 0) {
            listView.addHeaderView(headerView);
            keyAdapter.replaceKeys(storeKeys);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(keysListener);
    }

    private void refreshRequestId() {
        requestId = CloudoorApi.getInstance().sendMyKeys();
    }

    /**
     * Backs the list with its own ArrayList. replaceKeys copies the elements in, so later changes
     * to the list it was given do not reach the adapter.
     */
    class KeyAdapter extends BaseAdapter {
        private List<DetailKey> keys;

        public KeyAdapter() {
            if (keys == null) {
                keys = new ArrayList<>();
            }
        }

        /**
         * Clears the old rows, adds every new one and then notifies the ListView. An empty input
         * leaves the list empty.
         */
        private void replaceKeys(List<DetailKey> restKeys) {
            if (keys.size() > 0) {
                keys.clear();
            }

            keys.addAll(restKeys);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return keys.size();
        }

        public DetailKey getKeyAt(int keyPosition) {
            return keys.get(keyPosition);
        }

        @Override
        public Object getItem(int position) {
            return getKeyAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across replaceKeys.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KeyViewHolder holder;
            // Inflates and looks up the child views only for a new row. Reused rows get their
            // holder back from the tag.
            if (convertView == null) {
                holder = new KeyViewHolder();
                convertView =
                    LayoutInflater.from(getActivity()).inflate(R.layout.item_view_key_management_child_list, null);
                holder.doKeyText = (TextView) convertView.findViewById(R.id.do_key_tv);
                holder.keyTypeText = (TextView) convertView.findViewById(R.id.key_type_tv);
                holder.statusText = (TextView) convertView.findViewById(R.id.status_tv);
                holder.addressText = (TextView) convertView.findViewById(R.id.address_tv);
                holder.validityText = (TextView) convertView.findViewById(R.id.validity_tv);
                convertView.setTag(holder);
            } else {
                holder = (KeyViewHolder) convertView.getTag();
            }
            final DetailKey detail = keys.get(position);
            final Key key = detail.getKey();

            holder.doKeyText.setVisibility(View.VISIBLE);
            holder.doKeyText.setText(R.string.lend_key);
            // The click listener is set on every bind so that a recycled row opens the key it now
            // shows.
            holder.doKeyText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens LendKeyActivity with the value 1, the key's name and door type, the
                    // entry's zone user id and address, and this fragment's userId.
                    LendKeyActivity.start(getActivity(), 1, key.getName(), detail.getZoneUserId(), detail
                            .getAddress(), key.getDoorType(), userId);
                }
            });
            holder.statusText.setVisibility(View.GONE);

            // 1 is shown as a pedestrian door key and 2 as a car door key.
            int doorType = detail.getKey().getDoorType();
            if (doorType == 1) {
                holder.keyTypeText.setText(getString(R.string.pedestrian_door_key));
            } else if (doorType == 2) {
                holder.keyTypeText.setText(getString(R.string.car_door_key));
            }

            holder.addressText.setText(detail.getAddress());
            // Takes the first 10 characters of each bound and turns dashes into dots, so
            // "yyyy-MM-dd..." shows as "yyyy.MM.dd~yyyy.MM.dd" after the validity label.
            holder.validityText.setText(getString(R.string.validity)
                    + key.getAuthFrom().substring(0, 10).replace("-", ".") + "~"
                    + key.getAuthTo().substring(0, 10).replace("-", "."));

            return convertView;
        }
    }

    /**
     * One holder per inflated row, stored as that row's tag.
     */
    class KeyViewHolder {
        TextView keyTypeText;
        TextView addressText;
        TextView validityText;
        TextView doKeyText;
        TextView statusText;
    }
}
