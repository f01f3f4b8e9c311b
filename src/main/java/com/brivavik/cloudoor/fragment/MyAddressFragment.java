/*
 * Lists the current account's zone users with the default one marked, and lets the user pick
 * another. onCreate reads the account's zone users and zones, then finds the list row whose zone
 * id equals the id of the account's default zone. onCreateView builds the adapter with that row
 * highlighted. Tapping a different row opens a confirm dialog; confirming moves the highlight,
 * records the new zone id and sends the request whose sequence is kept in requestId. The response
 * listener is registered in onCreate and removed in onDestroy, and acts only on replies that carry
 * that sequence.
 */
package com.brivavik.cloudoor.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.L1ZoneInfo;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.bean.meta.ZoneUser;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current account's zone users and lets the user choose the default one. The choice is
 * sent to the server. When onDefaultZoneUserSet arrives for that request, the stored default index
 * is updated and the host activity finishes.
 */
public class MyAddressFragment extends BaseFragment {

    /**
     * Created in onCreateView. The dialog listener also uses it to move the highlight and to read
     * the chosen zone user.
     */
    private AddressAdapter adapter;
    /**
     * Row last tapped. It carries the position from the item click to the dialog's positive
     * button, which reads it only when pressed.
     */
    private int selectedIndex;
    /**
     * Position in zoneUsers (not zones) of the default zone user. It stays 0 when no zone user's
     * zone id matches the default zone.
     */
    private int defaultIndex;
    /**
     * Compared by value against each entry of zones in onDefaultZoneUserSet, to turn the chosen
     * zone back into an index that can be stored.
     */
    private String defaultZoneId;
    /**
     * Rows of the list. Their indexes differ from those of zones, so the two lists are only linked
     * through zone ids.
     */
    private List<ZoneUser> zoneUsers;
    private List<L1ZoneInfo> zones;

    /**
     * Sequence returned by the last sendDefaultZoneUser call. It is 0 before any request.
     */
    private int requestId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request is sent, so the reply to requestDefaultZone can reach this
        // listener.
        CloudoorApi.getInstance().addListener(networkCallback);
        AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
        zoneUsers = account.myZoneUsers;
        zones = account.l1Zones;
        // The stored index points into zones, so the zone id is looked up first and then matched
        // against zone users. Example: defaultZoneIndex 1 with zones [A, B] gives id B; if
        // zoneUsers are [user in B, user in A], defaultIndex becomes 0.
        int defaultZoneIndex = account.defaultZoneIndex;
        defaultZoneId = zones.get(defaultZoneIndex).getL1ZoneId();
        // The break keeps the first match, so when two zone users share the default zone id, the
        // lower position is highlighted.
        for (int i = 0; i < zoneUsers.size(); i++) {
            if (defaultZoneId.equals(zoneUsers.get(i).getL1ZoneId())) {
                defaultIndex = i;
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_address, container, false);
        TextView addOtherAddressTv = (TextView) view.findViewById(R.id.add_other_address_tv);
        ListView listView = (ListView) view.findViewById(R.id.my_address_lv);
        addOtherAddressTv.setOnClickListener(addClickListener);
        listView.setOnItemClickListener(itemClickListener);
        // The adapter starts with the default row highlighted, before any rows are added.
        adapter = new AddressAdapter(defaultIndex);
        listView.setAdapter(adapter);
        // The zone users are added to the adapter's own list, and that list is what getView and
        // getZone read.
        adapter.addZones(zoneUsers);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(networkCallback);
    }

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebActivity.startWithType(getActivity(), 11, false);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
            // Tapping the row that is already the default opens no dialog and sends nothing.
            if (defaultIndex == selectedIndex) {
                return;
            } else {
                DialogUtils.showResDialogAll(getActivity(), 0, R.string.change_default_zone, R.string.ok, R.string.cancel, dialogClickListener).show();
            }
        }
    };

    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The highlight and defaultIndex change at once. The account's stored index
                    // changes only later, in onDefaultZoneUserSet.
                    adapter.setSelectedPosition(selectedIndex);
                    defaultIndex = selectedIndex;
                    // The id is taken from the adapter row before the request is sent, so the
                    // success callback can map this zone to its index in zones.
                    defaultZoneId = adapter.getZone(defaultIndex).getL1ZoneId();
                    requestDefaultZone(adapter.getZone(defaultIndex).getZoneUserId());
                    dialog.dismiss();
                    break;
                default:
                    // Any other button only closes the dialog. selectedIndex keeps the tapped row,
                    // but nothing reads it until the next tap.
                    dialog.dismiss();
                    break;
            }
        }
    };

    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onDefaultZoneUserSet(int sequence) {
            // Replies that carry any other sequence are ignored.
            if (requestId == sequence) {
                // Maps the chosen zone id to its position in zones. If nothing matches, the stored
                // index is left as it was, but the activity still finishes below.
                for (int i = 0; i < zones.size(); i++) {
                    if (defaultZoneId.equals(zones.get(i).getL1ZoneId())) {
                        AccountDao.getInstance().updateDefaultZoneIndex(i);
                        break;
                    }
                }
                LoopBack loopBack = new LoopBack();
                loopBack.mType = 23;
                CloudoorApi.getInstance().sendLoopBack(loopBack);
                getActivity().finish();
            }
        }

        @Override
        public void onSetDefaultZoneUserFailed(int sequence, String text) {
            if (requestId == sequence) {
                // The highlight and defaultIndex were already changed in the dialog handler. Only
                // the server's text is shown here.
                showToast(text);
            }
        }
    };

    private void requestDefaultZone(String id) {
        // The returned sequence is what onDefaultZoneUserSet and onSetDefaultZoneUserFailed compare
        // against.
        requestId = CloudoorApi.getInstance().sendDefaultZoneUser(id);
    }

    /**
     * Holds its own list of zone users plus one highlighted position, and draws each row as a text
     * label and a check image.
     */
    class AddressAdapter extends BaseAdapter {
        List<ZoneUser> addresses;
        /**
         * Position drawn as selected. It is compared with each row's position in getView.
         */
        int selectedPosition;

        public AddressAdapter(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            addresses = new ArrayList<>();
        }

        public void addZones(List<ZoneUser> zones) {
            addresses.addAll(zones);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return getZone(position);
        }

        public ZoneUser getZone(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * notifyDataSetChanged redraws the visible rows, so the old highlight clears and the new
         * one appears.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddressViewHolder holder = null;
            // Views are inflated once and then reused. The holder stored in the tag saves
            // repeating findViewById on reuse.
            if (convertView == null) {
                holder = new AddressViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_my_address_list, null);
                holder.addressTv = (TextView) convertView.findViewById(R.id.address_tv);
                holder.checkedIv = (ImageView) convertView.findViewById(R.id.checked_iv);
                convertView.setTag(holder);
            } else {
                holder = (AddressViewHolder) convertView.getTag();
            }
            // The label joins the three zone names and the unit with single spaces.
            holder.addressTv.setText(addresses.get(position).getL1ZoneName()
                    + " " + addresses.get(position).getL2ZoneName()
                    + " " + addresses.get(position).getL3ZoneName()
                    + " " + addresses.get(position).getUnit());
            // Both branches set the selected state, because a reused view still carries the state
            // of the row it last showed.
            if (selectedPosition == position) {
                holder.addressTv.setSelected(true);
                holder.checkedIv.setSelected(true);
            } else {
                holder.addressTv.setSelected(false);
                holder.checkedIv.setSelected(false);
            }
            return convertView;
        }
    }

    class AddressViewHolder {
        TextView addressTv;
        ImageView checkedIv;
    }
}
