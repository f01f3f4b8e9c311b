/*
 * Shows the current account's portrait, nickname, sex and birthday, and sends changes to the
 * server through the shared CloudoorApi singleton, whose answers come back through apiListener.
 * The listener is registered in onCreate and removed in onDestroy. Each callback compares its
 * request id with the id saved when the request was sent, so answers to other requests are
 * ignored. A portrait takes two requests in a row: the upload, then a profile update carrying the
 * returned URL. The form fields take one update. One progress dialog covers each chain and is
 * dismissed only on its last success or on a failure.
 */
package com.brivavik.cloudoor.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AlbumActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.view.CircleAvatarView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Edits the signed-in user's portrait, nickname, sex (1 male, 2 female) and birthday
 * (yyyy-MM-dd). A picked portrait is uploaded and saved at once; the other fields are saved with
 * the save button. After a save the home drawer reloads its header (LoopBack type 2).
 */
public class EditInfoFragment extends BaseFragment {

    private static final int REQUEST_PORTRAIT = 1;

    private CircleAvatarView portraitView;
    private EditText nicknameInput;
    private RadioGroup sexGroup;
    private TextView birthdayView;

    /**
     * Ids of the last upload and the last profile update sent. Only responses carrying these ids
     * are handled, so the answer to an earlier request that is still in flight is dropped.
     */
    private int uploadRequestId;
    private int updateRequestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the listener lives as long as the fragment
        // and not just its view.
        CloudoorApi.getInstance().addListener(apiListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(apiListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_info, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_information);
        toolbar.setNavigationIcon(R.drawable.common_icon_white_left_arrow_72x72);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        portraitView = (CircleAvatarView) view.findViewById(R.id.portrait_avatar);
        nicknameInput = (EditText) view.findViewById(R.id.nickname_input);
        sexGroup = (RadioGroup) view.findViewById(R.id.sex_rg);
        birthdayView = (TextView) view.findViewById(R.id.birthday_tv);
        view.findViewById(R.id.portrait_layout).setOnClickListener(clickListener);
        birthdayView.setOnClickListener(clickListener);
        view.findViewById(R.id.save_btn).setOnClickListener(clickListener);
        // Called only after every view is looked up, since showAccount writes into each of them.
        showAccount();
        return view;
    }

    private void showAccount() {
        AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
        portraitView.setAvatar(CircleAvatarView.AvatarSize.SIZE_80, account.portraitUrl);
        nicknameInput.setText(account.nickname);
        // A gender other than 1 or 2 leaves both radio buttons unchecked, and save then sends a
        // null sex.
        if (account.gender == 1) {
            sexGroup.check(R.id.male_rb);
        } else if (account.gender == 2) {
            sexGroup.check(R.id.female_rb);
        }
        birthdayView.setText(account.birthday);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.portrait_layout:
                    AlbumActivity.launchForResult(EditInfoFragment.this, REQUEST_PORTRAIT);
                    break;
                case R.id.birthday_tv:
                    pickBirthday();
                    break;
                case R.id.save_btn:
                    save();
                    break;
                default:
                    break;
            }
        }
    };

    private void pickBirthday() {
        Calendar calendar = Calendar.getInstance();
        String birthday = birthdayView.getText().toString();
        // Only text shaped like yyyy-M-d seeds the dialog; anything else, such as an empty field,
        // opens it on today. Calendar months start at 0, so a month of 5 is set as 4.
        if (birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            String[] parts = birthday.split("-");
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The dialog's month is 0-based as well, so it is raised by 1 and zero-padded:
                // month 4 and day 7 become "-05-07".
                birthdayView.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void save() {
        String nickname = nicknameInput.getText().toString().trim();
        // The nickname is trimmed first, so one made only of spaces counts as empty and no request
        // is sent.
        if (TextUtils.isEmpty(nickname)) {
            showToastRes(R.string.input_nickname);
            return;
        }
        // Stays null when neither button is checked.
        Integer sex = null;
        if (sexGroup.getCheckedRadioButtonId() == R.id.male_rb) {
            sex = 1;
        } else if (sexGroup.getCheckedRadioButtonId() == R.id.female_rb) {
            sex = 2;
        }
        hideKeyboard();
        // Passes null for the portrait. The birthday is sent as shown, which is empty if none was
        // stored or picked.
        updateRequestId = CloudoorApi.getInstance().sendUpdateProfile(null, nickname, sex, birthdayView.getText().toString());
        showProgressDialogMessageRes(R.string.common_waiting);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, does nothing.
        if (requestCode == REQUEST_PORTRAIT && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra(AlbumActivity.EXTRA_ALBUM_LIST);
            if (paths != null && !paths.isEmpty()) {
                // Only the first picked path is uploaded.
                uploadRequestId = CloudoorApi.getInstance().uploadFile(new File(paths.get(0)));
                showProgressDialogMessageRes(R.string.common_waiting);
            }
        }
    }

    private ResponseListener apiListener = new ResponseListener() {
        @Override
        public void onPortraitUploaded(int requestId, String portraitUrl) {
            // The progress dialog is left showing for the chained profile update, which replaces
            // updateRequestId.
            if (uploadRequestId == requestId) {
                // The uploaded portrait becomes the profile's portrait.
                updateRequestId = CloudoorApi.getInstance().sendUpdateProfile(portraitUrl, null, null, null);
            }
        }

        @Override
        public void onUploadPortraitFailed(int requestId, String errMsg) {
            if (uploadRequestId == requestId) {
                dismissProgressDialog();
                showToast(errMsg);
            }
        }

        @Override
        public void onProfileUpdated(int requestId) {
            // Handles both the form save and the portrait's chained update, since both store their
            // id in updateRequestId.
            if (updateRequestId == requestId) {
                dismissProgressDialog();
                showToastRes(R.string.save_success);
                // The portrait is read back from the stored account rather than from the upload
                // result.
                portraitView.setAvatar(CircleAvatarView.AvatarSize.SIZE_80,
                        AccountDao.getInstance().getCurrentAccount().portraitUrl);
                LoopBack loopBack = new LoopBack();
                loopBack.mType = 2;
                CloudoorApi.getInstance().sendLoopBack(loopBack);
            }
        }

        @Override
        public void onUpdateProfileFailed(int requestId, String errMsg) {
            if (updateRequestId == requestId) {
                dismissProgressDialog();
                showToast(errMsg);
            }
        }
    };
}
