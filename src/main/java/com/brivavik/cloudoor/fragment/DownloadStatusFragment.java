/*
 * Fetches door and car data once and prints it as text. onCreate registers the listener, sends the
 * download and shows a progress dialog before any view exists, and onCreateView finds the text
 * view. The success callback builds a report and puts it there, while the failure callback shows
 * the server's message. Both callbacks close the dialog, and each acts only on the reply matching
 * requestId.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.DownloadDoorBean;
import com.brivavik.cloudoor.network.bean.meta.Car;
import com.brivavik.cloudoor.network.bean.meta.DoorAuth;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;

/**
 * Test screen: downloads the user's door keys and cars once and prints them, one per line.
 */
public class DownloadStatusFragment extends BaseFragment {

    private int requestId;
    private TextView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudoorApi.getInstance().addListener(downloadListener);
        // Sent in onCreate rather than onStart, so the download happens once per fragment
        // instance.
        requestId = CloudoorApi.getInstance().sendDownloadDoor();
        showProgressDialogMessage("waiting");
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test, container, false);
        contentView = (TextView) view.findViewById(R.id.content_tv);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(downloadListener);
    }

    private ResponseListener downloadListener = new ResponseListener() {

        @Override
        public void onDoorDownload(int requestId, DownloadDoorBean bean) {
            // The outer field is named explicitly because the parameter of the same name hides it.
            if (DownloadStatusFragment.this.requestId == requestId) {
                dismissProgressDialog();
                // Two doors and no car list give "Doors : 2", then one line per door with name,
                // id, device id and type, then "Cars : 0".
                StringBuilder builder = new StringBuilder("Doors : ");
                if (bean.getDoorAuths() != null) {
                    builder.append(bean.getDoorAuths().size()).append("\n");
                    for (DoorAuth door : bean.getDoorAuths()) {
                        builder.append(door.getDoorName()).append(" ").append(door.getDoorId())
                                .append(" ").append(door.getDeviceId()).append(" type ").append(door.getDoorType()).append("\n");
                    }
                } else {
                    // A null list prints as a count of 0, the same as an empty one.
                    builder.append(0).append("\n");
                }
                builder.append("Cars : ");
                if (bean.getCars() != null) {
                    builder.append(bean.getCars().size()).append("\n");
                    for (Car car : bean.getCars()) {
                        // Each car line is its plate number followed by its status.
                        builder.append(car.getPlateNum()).append(" ").append(car.getCarStatus()).append("\n");
                    }
                } else {
                    builder.append(0).append("\n");
                }
                contentView.setText(builder.toString());
            }
        }

        @Override
        public void onDownloadDoorFailed(int requestId, String text) {
            if (DownloadStatusFragment.this.requestId == requestId) {
                dismissProgressDialog();
                showToast(text);
            }
        }
    };
}
