/*
 * Shows a form for creating or editing a used-trade listing, with title, content, prices, a
 * free-shipping toggle, a contact number and photo thumbnails. On confirm, validateInput copies
 * the inputs into fields, uploadPhoto walks photoPaths in order, and publishTrade sends an add or
 * an update request. Local photos are compressed and uploaded one at a time, and the shared
 * listener's onPhotoUploaded resumes the chain through pendingPhotoIndex and uploadedUrls. The
 * listener is registered in onCreate and removed in onDestroy, and it tells replies apart by the
 * stored request ids. A successful add or update posts a LoopBack and finishes the hosting
 * activity.
 */
package com.brivavik.cloudoor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AlbumActivity;
import com.brivavik.cloudoor.activity.BrowseImageActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.graphics.ImageUtils;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.bean.meta.UsedTrade;
import com.brivavik.cloudoor.network.form.UsedTradeForm;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DeviceInfo;
import com.brivavik.cloudoor.util.InputValidator;
import com.brivavik.cloudoor.util.MediaFiles;
import com.brivavik.cloudoor.view.CImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddUsedTradeFragment extends BaseFragment {

    /**
     * Read from "extra_type" with a default of 1; 2 hides the original-price field, 1 is the only
     * value for which validateInput reads priceOrg, and with no arguments it stays 0.
     */
    private int tradeType;
    /**
     * Non-null means edit mode: bindViews prefills the form from it and publishTrade sends an
     * update instead of an add.
     */
    private UsedTradeForm.UsedTrade usedTrade;
    /**
     * Number of photo thumbnails placed before addPhotoView; addPhotoViews raises it and the
     * delete branch lowers it, always in step with photoPaths.
     */
    private int photoCount;
    private int photoSize;
    /**
     * Position in photoPaths of the photo the upload chain is currently handling; reset to 0 on
     * each confirm.
     */
    private int pendingPhotoIndex;

    private TextView freeShippingTv;
    private EditText titleInput, contentInput, priceNowInput, priceOrgInput, contactInput;
    private LinearLayout photoLayout;
    private ImageView addPhotoView;

    /**
     * Holds local album paths and, in edit mode, existing remote URLs, in the same order as the
     * thumbnail views, so each view's index tag points into it.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * Filled in photo order by the upload chain and sent with publishTrade; cleared on each
     * confirm, so a failed attempt leaves nothing behind.
     */
    private List<String> uploadedUrls = new ArrayList<>();

    /**
     * The listener is registered on the CloudoorApi singleton, so each callback compares its id
     * with these to act only on replies to this fragment's own requests.
     */
    private int uploadRequestId, publishRequestId, editRequestId;

    /**
     * compressedImagePath names the temporary compressed copy being uploaded; both upload
     * callbacks delete that file and reset the field to "".
     */
    private String title, content, contactNo, compressedImagePath;
    private int priceOrg, priceNow;
    private boolean freeShipping;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            tradeType = getArguments().getInt("extra_type", 1);
            usedTrade = (UsedTradeForm.UsedTrade) getArguments().getSerializable("extra_used_trade");
        }

        // Paired with removeListener in onDestroy, so upload and publish results are handled for
        // the fragment's whole lifetime, not only while its view exists.
        CloudoorApi.getInstance().addListener(uploadCallback);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_used_trade, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(uploadCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 0 is the one addPhotoClickListener passes to the album screen.
                case 0:
                    ArrayList<String> paths = (ArrayList<String>) data.getExtras().getSerializable("extra_album_list");
                    if (paths != null && paths.size() > 0)
                        addPhotoViews(paths);
                    break;
                default:
                    break;
            }
        }
    }

    private void bindViews(View view) {
        titleInput = (EditText) view.findViewById(R.id.title_input);
        titleInput.addTextChangedListener(titleWatcher);
        contentInput = (EditText) view.findViewById(R.id.content_input);
        contentInput.addTextChangedListener(contentWatcher);
        priceNowInput = (EditText) view.findViewById(R.id.price_now_input);
        freeShippingTv = (TextView) view.findViewById(R.id.free_shipping_tv);
        priceOrgInput = (EditText) view.findViewById(R.id.price_org_input);
        contactInput = (EditText) view.findViewById(R.id.photo_number_input);
        photoLayout = (LinearLayout) view.findViewById(R.id.add_photo_layout);
        // Built in code and added to photoLayout last; thumbnails are inserted at index
        // photoCount, so this button always stays after them.
        addPhotoView = new ImageView(getActivity());

        // Three square thumbnails share the width left after 64dp is taken off the screen width;
        // for example a 1080px screen at 3px per dp gives (1080 - 192) / 3 = 296px.
        photoSize = (DeviceInfo.getScreenSize()[0] - DeviceInfo.dpToPx(64)) / 3;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(photoSize, photoSize);
        addPhotoView.setLayoutParams(params);
        addPhotoView.setImageResource(R.drawable.common_icon_add_photo_selector_296x296);
        addPhotoView.setOnClickListener(addPhotoClickListener);
        photoLayout.addView(addPhotoView);

        // The free-shipping toggle and the confirm button share photoClickListener, which
        // dispatches on the clicked view's id.
        freeShippingTv.setOnClickListener(photoClickListener);
        contactInput.addTextChangedListener(contactWatcher);

        TextView confirmTv = (TextView) view.findViewById(R.id.confirm_publish_tv);
        confirmTv.setOnClickListener(photoClickListener);

        TextInputLayout priceOrgInputLayout = (TextInputLayout) view.findViewById(R.id.price_org_input_layout);
        TextInputLayout priceNowInputLayout = (TextInputLayout) view.findViewById(R.id.price_now_input_layout);

        if (usedTrade != null) {
            titleInput.setText(usedTrade.getTitle());
            contentInput.setText(usedTrade.getContent());
            // The stored price is divided by 100 using integer division, so 12550 is shown as
            // "125".
            priceNowInput.setText(String.valueOf(usedTrade.getPriceNow() / 100));
            // An original price of 0 or less leaves the field empty.
            if (usedTrade.getPriceOrg() > 0)
                priceOrgInput.setText(String.valueOf(usedTrade.getPriceOrg() / 100));
            contactInput.setText(usedTrade.getContactNo());
            freeShippingTv.setSelected(usedTrade.isFreeShipping());

            // Existing remote URLs become thumbnails the same way album picks do; because they do
            // not start with "file", uploadPhoto later passes them through without uploading.
            if (usedTrade.getPhotoUrls() != null && usedTrade.getPhotoUrls().size() > 0)
                addPhotoViews(usedTrade.getPhotoUrls());

        } else {
            // A new listing starts with the current account's mobile number as its contact.
            contactInput.setText(AccountDao.getInstance().getCurrentAccount().mobile);
        }

        // Type 2 hides the original-price field and never attaches priceOrgWatcher.
        if (tradeType == 2) {
            priceOrgInputLayout.setVisibility(View.GONE);
            priceNowInputLayout.setHint(getString(R.string.price));
        } else {
            priceOrgInputLayout.setVisibility(View.VISIBLE);
            priceNowInputLayout.setHint(getString(R.string.sell_price));
            priceOrgInput.addTextChangedListener(priceOrgWatcher);
        }

        // The price watchers are attached after the edit-mode prefill, so the prefilled prices are
        // neither cleared nor toasted; titleWatcher and contentWatcher were attached before their
        // setText calls and do react.
        priceNowInput.addTextChangedListener(priceNowWatcher);
    }

    private View.OnClickListener photoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.free_shipping_tv:
                    // The selected state is the free-shipping value that validateInput later
                    // copies into freeShipping.
                    if (freeShippingTv.isSelected()) {
                        freeShippingTv.setSelected(false);
                    } else {
                        freeShippingTv.setSelected(true);
                    }
                    break;
                case R.id.confirm_publish_tv:
                    if (validateInput()) {
                        // Resets the chain state, then either starts uploading from the first
                        // photo or, with no photos, publishes at once; the progress dialog is
                        // dismissed by whichever result callback ends the flow.
                        pendingPhotoIndex = 0;
                        uploadedUrls.clear();
                        if (photoPaths != null && photoPaths.size() > 0) {
                            uploadPhoto(photoPaths.get(0));
                        } else {
                            publishTrade();
                        }
                        showProgressDialogMessageRes(R.string.publishing_used_trade);
                    }
                    break;
                // The index tag gives the thumbnail's position in photoPaths, so the browser opens
                // on the tapped photo.
                case R.id.add_used_trade_photo_detail_iv:
                    int index = (int) v.getTag(R.string.image_view_index_tag);
                    BrowseImageActivity.launch(getActivity(), photoPaths, index);
                    break;
                case R.id.add_used_trade_photo_delete_iv:
                    String path = (String) v.getTag(R.string.image_path_tag);
                    // Removes the path stored on the delete button, then the thumbnail view it
                    // points to, keeping photoPaths and the layout aligned.
                    photoPaths.remove(path);

                    View view = (View) v.getTag(R.string.image_view_tag);
                    photoLayout.removeView(view);
                    photoCount--;
                    // Renumbers the remaining thumbnails so their index tags match photoPaths
                    // again; deleting the middle of three leaves tags 0 and 1.
                    for (int i = 0; i < photoCount; i++ ) {
                        View photoView = photoLayout.getChildAt(i);
                        View photoImageView = photoView.findViewById(R.id.add_used_trade_photo_detail_iv);
                        photoImageView.setTag(R.string.image_view_index_tag, i);
                    }

                    // Dropping from three photos to two brings back the add button that
                    // addPhotoViews hid at three.
                    if (photoCount == 2)
                        addPhotoView.setVisibility(View.VISIBLE);

                    // Reapplies the 16dp right gap and the widened size to the thumbnail now in
                    // last place; LinearLayout params are used because photoLayout is its parent.
                    if (photoCount > 0) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(photoSize + DeviceInfo.dpToPx(16), photoSize);
                        View lastPhotoView = photoLayout.getChildAt(photoCount - 1);
                        lastPhotoView.setPadding(0, 0, DeviceInfo.dpToPx(16), 0);
                        lastPhotoView.setLayoutParams(params);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener addPhotoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Limits the album to the free slots; with one photo already added, at most 3 - 1 = 2
            // more can be picked, and the result returns to onActivityResult with code 0.
            AlbumActivity.launchForResultWithMax(AddUsedTradeFragment.this, 0, 3 - photoCount);
        }
    };

    /**
     * The parameter shadows the field, so the field is reached as this.photoPaths; each view is
     * inserted at index photoCount, just before the add button, and tagged with that position.
     */
    private void addPhotoViews(List<String> photoPaths) {
        for (int i = 0; i < photoPaths.size(); i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_add_used_trade_photo, null);
            CImageView imageView = (CImageView) view.findViewById(R.id.add_used_trade_photo_detail_iv);
            ImageView deleteView = (ImageView) view.findViewById(R.id.add_used_trade_photo_delete_iv);
            RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(photoSize, photoSize);
            imageView.setLayoutParams(photoParams);
            imageView.loadImage(photoPaths.get(i), ImageLoader.Shape.ROUNDED_CORNER);
            imageView.setOnClickListener(photoClickListener);
            imageView.setTag(R.string.image_view_index_tag, photoCount);
            deleteView.setTag(R.string.image_path_tag, photoPaths.get(i));
            deleteView.setTag(R.string.image_view_tag, view);
            deleteView.setOnClickListener(photoClickListener);

            RelativeLayout.LayoutParams params;
            // Each thumbnail added while fewer than three exist gets a 16dp right gap and a
            // widened width; a fourth or later one, which only edit-mode data can supply, gets the
            // plain square.
            if (photoCount < 3 ) {
                params = new RelativeLayout.LayoutParams(photoSize + DeviceInfo.dpToPx(16), photoSize);
                view.setPadding(0, 0, DeviceInfo.dpToPx(16), 0);
            } else {
                params = new RelativeLayout.LayoutParams(photoSize, photoSize);
            }

            view.setLayoutParams(params);
            photoLayout.addView(view, photoCount);

            photoCount++;
            this.photoPaths.add(photoPaths.get(i));
        }

        // The add button is hidden only when the count is exactly three.
        if (photoCount == 3)
            addPhotoView.setVisibility(View.GONE);
    }

    // Uploads the photos one after another, then publishes the trade.
    private void uploadPhoto(String path) {
        // A "file" prefix marks an album pick that still needs uploading; any other string is kept
        // as is and the chain moves straight to the next photo, publishing after the last one.
        if (path.startsWith("file")) { // local file
            // The chain pauses here until onPhotoUploaded passes the server's returned name back
            // into uploadPhoto, which appends it and advances.
            compressAndUpload(path);
        } else {
            uploadedUrls.add(path);
            pendingPhotoIndex++;

            if (pendingPhotoIndex < photoPaths.size()) {
                uploadPhoto(photoPaths.get(pendingPhotoIndex));
            } else {
                publishTrade();
            }
        }
    }

    private void compressAndUpload(String path) {
        String filePath = path.substring("file://".length());
        Bitmap bitmap = ImageUtils.decodeScaled(new File(filePath), 1080, 0);

        MediaFiles mediaFiles = new MediaFiles();
        // The compressed copy gets a timestamped name, and its path is kept so the upload
        // callbacks can delete it afterwards.
        compressedImagePath = mediaFiles.getFilePath(1, "photo_" + String.valueOf(System.currentTimeMillis()));
        ImageUtils.saveBitmap(bitmap, compressedImagePath);
        File file = new File(compressedImagePath);
        // Only one upload is in flight at a time, so a single stored id is enough to recognise its
        // reply.
        uploadRequestId = CloudoorApi.getInstance().sendUploadPhoto("1", "jpg", file);
    }

    /**
     * Checks the rules in order and stops at the first failure, so at most one toast appears; on
     * success title, content, priceOrg, priceNow, freeShipping and contactNo hold the values
     * publishTrade sends.
     */
    private boolean validateInput() {
        boolean valid = true;
        title = titleInput.getText().toString();
        // Titles must be 2 to 15 characters; "A" and a 16-character title fail, "AB" passes.
        if (TextUtils.isEmpty(title) || title.length() < 2 || title.length() > 15) {
            valid = false;
            showToastRes(R.string.title_illegal_toast);
        } else {
            content = contentInput.getText().toString();
            // Content may be empty but cannot exceed 200 characters.
            if (!TextUtils.isEmpty(content) && content.length() > 200) {
                valid = false;
                showToastRes(R.string.content_illegal_toast);
            } else {
                String priceOrgStr = priceOrgInput.getText().toString();
                // priceOrg is read only for type 1. Otherwise it is 0.
                priceOrg = 0;
                if (!TextUtils.isEmpty(priceOrgStr) && tradeType == 1)
                    priceOrg = Integer.valueOf(priceOrgInput.getText().toString());

                String priceNowStr = priceNowInput.getText().toString();
                // The current price is the only required number; the original price falls back to
                // 0.
                if (TextUtils.isEmpty(priceNowStr)) {
                    valid = false;
                    showToastRes(R.string.please_input_trade_price);
                } else {
                    priceNow = Integer.valueOf(priceNowInput.getText().toString());
                    freeShipping = freeShippingTv.isSelected();
                    contactNo = contactInput.getText().toString();
                    // The contact is optional, but when given it must pass isValidPhone.
                    if (!TextUtils.isEmpty(contactNo) && !InputValidator.isValidPhone(contactNo)) {
                        valid = false;
                        showToastRes(R.string.input_valid_mobile);
                    }
                }
            }
        }

        return valid;
    }

    /**
     * Relies on validateInput having filled the form fields and on the upload chain having filled
     * uploadedUrls in photo order.
     */
    private void publishTrade() {
        // Editing sends the existing social id and enable flag, and its result arrives in
        // onUsedTradeUpdated. A new trade's result arrives in onUsedTradeAdded.
        if (usedTrade != null) {
            editRequestId = CloudoorApi.getInstance().sendUpdateUsedTrade(usedTrade.getSocialId(), usedTrade.isEnable(), title, content, priceOrg, priceNow, freeShipping, contactNo, uploadedUrls);
        } else {
            publishRequestId = CloudoorApi.getInstance().sendAddUsedTrade(tradeType, title, content, priceOrg, priceNow, freeShipping, contactNo, uploadedUrls);
        }
    }

    private TextWatcher contactWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Warns when the contact field is emptied, since a new listing starts with the
            // account's number there.
            if (editable.length() == 0) {
                showToastRes(R.string.mobile_number_delete_toast);
            }
        }
    };

    private TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Warns when the title reaches exactly 15 characters, its upper limit in
            // validateInput.
            if (editable.length() == 15) {
                showToastRes(R.string.title_illegal_toast);
            }
        }
    };

    private TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Warns when the content reaches exactly 200 characters, its upper limit in
            // validateInput.
            if (editable.length() == 200) {
                showToastRes(R.string.content_illegal_toast);
            }
        }
    };

    private TextWatcher priceNowWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any text starting with "0" is wiped; clear() fires this watcher again with empty
            // text, which takes the else branch and removes the currency icon, so no leading zero
            // can stay.
            if (editable.toString().startsWith("0")) {
                editable.clear();
            } else {
                if (editable.length() > 0) {
                    priceNowInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rmb_symbol_30x36, 0, 0, 0);
                } else {
                    priceNowInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            // A fourth digit triggers a buy or sell warning depending on tradeType; other types
            // get no toast.
            if (editable.length() == 4) {
                if (tradeType == 2) {
                    showToastRes(R.string.price_now_buy_illegal_toast);
                } else if (tradeType == 1) {
                    showToastRes(R.string.price_now_sell_illegal_toast);
                }
            }
        }
    };

    private TextWatcher priceOrgWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Same leading-zero rule and currency icon as priceNowWatcher, applied to the original
            // price.
            if (editable.toString().startsWith("0")) {
                editable.clear();
            } else {
                if (editable.length() > 0) {
                    priceOrgInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rmb_symbol_30x36, 0, 0, 0);
                } else {
                    priceOrgInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            if (editable.length() == 4) {
                showToastRes(R.string.price_org_illegal_toast);
            }
        }
    };

    private ResponseListener uploadCallback = new ResponseListener() {

        @Override
        public void onPhotoUploaded(int requestId, String name) {
            // Deletes the temporary compressed file, then resumes the chain with the name the
            // server returned.
            if (uploadRequestId == requestId) {
                if (!TextUtils.isEmpty(compressedImagePath)){
                    File file = new File(compressedImagePath);
                    if (file.exists())
                        file.delete();
                    compressedImagePath = "";
                }

                uploadPhoto(name);
            }
        }

        @Override
        public void onUploadPhotoFailed(int requestId, String msg) {
            // A failed upload deletes the temporary file and ends the chain; the partial
            // uploadedUrls are discarded on the next confirm.
            if (uploadRequestId == requestId) {
                if (!TextUtils.isEmpty(compressedImagePath)){
                    File file = new File(compressedImagePath);
                    if (file.exists())
                        file.delete();
                    compressedImagePath = "";
                }
                dismissProgressDialog();
                showToast(msg);
            }
        }

        @Override
        public void onUsedTradeAdded(int requestId, UsedTrade mData) {
            // Posts a LoopBack of type 15 with no data, then finishes the activity; getActivity()
            // must be non-null when this reply arrives.
            if (publishRequestId == requestId) {
                dismissProgressDialog();
                showToastRes(R.string.publish_success);
                LoopBack loopBack = new LoopBack();
                loopBack.mType = 15;
                CloudoorApi.getInstance().sendLoopBack(loopBack);
                getActivity().finish();
            }
        }

        @Override
        public void onAddUsedTradeFailed(int requestId, String msg) {
            if (publishRequestId == requestId) {
                dismissProgressDialog();
                showToast(msg);
            }
        }

        @Override
        public void onUsedTradeUpdated(int requestId, UsedTrade mData) {
            // Posts a LoopBack of type 22 carrying the updated trade from the reply, then finishes
            // the activity.
            if (editRequestId == requestId) {
                dismissProgressDialog();
                showToastRes(R.string.edit_success);
                LoopBack loopBack = new LoopBack();
                loopBack.mType = 22;
                loopBack.mData = mData;
                CloudoorApi.getInstance().sendLoopBack(loopBack);
                getActivity().finish();
            }
        }

        @Override
        public void onUpdateUsedTradeFailed(int requestId, String msg) {
           // Only the dialog and a toast change on failure; the form keeps its input so the user
           // can confirm again.
           if (editRequestId == requestId) {
                dismissProgressDialog();
                showToast(msg);
            }
        }
    };
}
