/*
 * Lets the user write a topic of 4 to 500 characters, attach up to six photos in a draggable
 * three-column grid, and publish it from the options menu. Photos picked on the album screen come
 * back through onActivityResult and are added to both the grid and selectedPaths, whose order
 * follows drags and deletions. Publishing uploads local photos one at a time: each upload reply
 * from the shared API listener moves uploadPhoto on until every path has a url, and only then is
 * the topic sent. Before sending, publishTopic may ask a user who still has the default nickname
 * whether to change it.
 */
package com.brivavik.cloudoor.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AlbumActivity;
import com.brivavik.cloudoor.activity.BrowseImageActivity;
import com.brivavik.cloudoor.activity.EditInformationActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.graphics.ImageUtils;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.bean.meta.Topic;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.prefs.AppPreferences;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.util.MediaFiles;
import com.brivavik.cloudoor.view.CImageView;
import com.brivavik.cloudoor.widget.DraggableGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishTopicFragment extends BaseFragment {

    /**
     * As a static final it is built once, when the class is loaded, from whichever account is
     * current at that moment.
     */
    public static final String FIRST_PUBLISH_TOPIC_KEY = AccountDao.getInstance().
            getCurrentAccount().userId + "_first_publish_topic";
    private EditText contentInput;
    private DraggableGridView photoGrid;
    private ImageView addPhotoButton;
    private LinearLayout.LayoutParams gridLayoutParams;

    /**
     * Scaled copy of the photo being uploaded. Each upload reply clears it after deleting the
     * file, so the file is deleted at most once.
     */
    private String tempImagePath;
    /**
     * Id of the photo upload in flight; upload replies with any other id are ignored.
     */
    private int imageRequestId;
    private String topicContent;
    private int topicRequestId;
    /**
     * Photo paths in grid order. An entry is a local "file" path until it is uploaded. Grid
     * positions index into this list directly because the add button is always the last child.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Server urls gathered during one publish, in selectedPaths order; cleared at the start of
     * each publish.
     */
    private ArrayList<String> uploadedUrls = new ArrayList<>();
    private int uploadIndex;
    /**
     * Number of photos in the grid, kept between 0 and 6; it drives the grid height and whether
     * the add button is shown.
     */
    private int photoCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_publish_topic, container, false);
        initViews(v);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudoorApi.getInstance().addListener(apiListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(apiListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_publish_topic, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Content outside 4 to 500 characters shows a toast and sends nothing. With photos, the
        // upload chain starts at index 0 and ends in publishTopic; without photos, the topic is
        // sent at once with a null photo list.
        if (item.getItemId() == R.id.publish) {
            topicContent = contentInput.getText().toString();
            if (!TextUtils.isEmpty(topicContent) && topicContent.length() >= 4
                    && topicContent.length() <= 500) {
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    uploadIndex = 0;
                    uploadedUrls.clear();
                    uploadPhoto(selectedPaths.get(0));
                } else {
                    publishTopic(topicContent, null);
                }
            } else {
                showToastRes(R.string.publish_topic_content_toast);
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 0 is the one the add-photo click passes to AlbumActivity. The
                // picked paths arrive as a serialized list under "extra_album_list".
                case 0:
                    ArrayList<String> pathList = (ArrayList<String>) data.getExtras().
                            getSerializable("extra_album_list");
                    if (pathList != null && pathList.size() > 0) {
                        addPhotos(pathList);
                    }
                    break;
            }
        }
    }

    private void initViews(View root) {
        FrameLayout frameLayout = (FrameLayout) root.findViewById(R.id.select_photo_layout);
        frameLayout.setOnClickListener(photoClickListener);

        contentInput = (EditText) root.findViewById(R.id.content_input);
        photoGrid = (DraggableGridView) root.findViewById(R.id.photo_dgv);
        // Three columns (five photos and the add button, or six photos, fill two rows).
        photoGrid.setColCount(3);
        // The add button is sized as one grid cell and reuses the select-photo layout's id, so
        // both views go through the same click branch.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                photoGrid.getChildSize(), photoGrid.getChildSize());
        addPhotoButton = new ImageView(getActivity());
        addPhotoButton.setId(R.id.select_photo_layout);
        addPhotoButton.setLayoutParams(layoutParams);
        addPhotoButton.setImageResource(R.drawable.common_icon_add_photo_selector_296x296);
        addPhotoButton.setOnClickListener(photoClickListener);
        // Added first, the button stays the grid's last child because addPhotos inserts each photo
        // before it.
        photoGrid.addView(addPhotoButton);
        photoGrid.setOnItemClickListener(itemClickListener);
        photoGrid.setOnRearrangeListener(rearrangeListener);
    }

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_photo_layout:
                    // At most 6 photos in total
                    AlbumActivity.launchForResultWithMax(PublishTopicFragment.this, 0, 6 - photoCount);
                    break;
                case R.id.add_used_trade_photo_delete_iv:
                    // The delete icon carries its photo's cell view and path as tags, set in
                    // addPhotos, so both the grid child and the list entry can be removed.
                    View view = (View) v.getTag(R.string.image_view_tag);
                    photoGrid.removeView(view);
                    String path = (String) v.getTag(R.string.image_path_tag);
                    selectedPaths.remove(path);
                    photoCount--;
                    // Only these counts change the layout. At 0 the grid and button are hidden, at
                    // 2 the grid shrinks back to one row, and going from 6 to 5 shows the add
                    // button again.
                    switch (photoCount) {
                        case 0:
                            addPhotoButton.setVisibility(View.GONE);
                            photoGrid.setVisibility(View.GONE);
                            break;
                        case 2:
                            gridLayoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    photoGrid.getChildSize() + photoGrid.getPadding());
                            photoGrid.setLayoutParams(gridLayoutParams);
                            break;
                        case 5:
                            addPhotoButton.setVisibility(View.VISIBLE);
                            break;
                    }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position indexes selectedPaths directly, which works because the photos
            // come first and the add button is last.
            BrowseImageActivity.launch(getActivity(), selectedPaths, position);
        }
    };

    private DraggableGridView.OnRearrangeListener rearrangeListener = new DraggableGridView.OnRearrangeListener() {
        @Override
        public void onRearrange(int fromPosition, int toPosition) {
            // Mirrors the drag in the path list, so browsing and upload order follow the order
            // shown.
            String path = selectedPaths.remove(fromPosition);
            selectedPaths.add(toPosition, path);
        }
    };

    /**
     * Each path gets a cell with a rounded image and a delete icon. The grid height is recomputed
     * after every photo, and once six photos are shown the add button is hidden.
     */
    private void addPhotos(List<String> pathList) {
        photoGrid.setVisibility(View.VISIBLE);
        for (String path : pathList) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_add_used_trade_photo, null);
            CImageView image = (CImageView) view.findViewById(R.id.add_used_trade_photo_detail_iv);
            ImageView delete = (ImageView) view.findViewById(R.id.add_used_trade_photo_delete_iv);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    photoGrid.getChildSize(), photoGrid.getChildSize());
            image.setLayoutParams(layoutParams);
            image.loadImage(path, ImageLoader.Shape.ROUNDED_CORNER);
            delete.setTag(R.string.image_path_tag, path);
            delete.setTag(R.string.image_view_tag, view);
            delete.setOnClickListener(photoClickListener);
            view.setLayoutParams(layoutParams);
            selectedPaths.add(path);
            photoCount++;
            // With three columns, 1–2 photos (plus the add button) take one row and 3 or more take two. Example: child 300
            // and padding 10 give a height of 310 or 620.
            if (photoCount >= 3) {
                gridLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (photoGrid.getChildSize() + photoGrid.getPadding()) * 2);
            } else {
                gridLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        photoGrid.getChildSize() + photoGrid.getPadding());
            }
            photoGrid.setLayoutParams(gridLayoutParams);
            // Inserting at childCount − 1 keeps the add button at the end; with only the button
            // present, the first photo goes to index 0.
            photoGrid.addView(view, photoGrid.getChildCount() - 1);
        }
        if (photoCount < 6) {
            addPhotoButton.setVisibility(View.VISIBLE);
        } else {
            addPhotoButton.setVisibility(View.GONE);
        }
    }

    private void publishTopic(final String content, final List<String> photos) {
        AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
        // The default nickname is the cloud_door string followed by the mobile number without its
        // first five characters; an 11-character number leaves its last six.
        final String defaultNickname = getString(R.string.cloud_door) + account.mobile.substring(5);
        // Offer to change a still-default nickname before the first topic is published
        if (account.nickname.equals(defaultNickname) && AppPreferences.isAppFlag()) {
            AlertDialog alertDialog = DialogUtils.showTwoButtonDialog(getActivity(), "",
                    String.format(getString(R.string.publish_topic_dialog_content), account.nickname),
                    getString(R.string.modify), getString(R.string.do_not_modify), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Both buttons clear the flag checked above. Choosing to modify opens
                            // the edit screen and sends no topic, so the user must publish again
                            // afterwards.
                            AppPreferences.setAppFlag(false);
                            // A progress dialog may still be showing from the photo uploads, so it
                            // is dismissed before leaving for the edit screen.
                            dismissProgressDialog();
                            EditInformationActivity.launch(getActivity());
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            AppPreferences.setAppFlag(false);
                            topicRequestId = CloudoorApi.getInstance().sendAddTopic(content, photos);
                            showProgressDialogMessageRes(R.string.publishing);
                            break;
                    }
                }
            });
            alertDialog.show();
        } else {
            topicRequestId = CloudoorApi.getInstance().sendAddTopic(content, photos);
            showProgressDialogMessageRes(R.string.publishing);
        }
    }

    private void uploadImage(String temp) {
        String path = temp.substring("file://".length());
        Bitmap sourceBitmap = ImageUtils.decodeScaled(new File(path), 1080, 0);
        tempImagePath = new MediaFiles().getFilePath(1,
                "brivavik_" + String.valueOf(System.currentTimeMillis()));
        ImageUtils.saveBitmap(sourceBitmap, tempImagePath);
        File file = new File(tempImagePath);
        imageRequestId = CloudoorApi.getInstance().sendUploadPhoto("1", "jpg", file);
        showProgressDialogMessage(String.format(getString(R.string.upload_image_waiting), uploadIndex + 1));
    }

    // Local files are uploaded first; remote urls are collected until all photos are done
    private void uploadPhoto(String url) {
        // Strings not starting with "file" count as uploaded urls. This includes the url
        // onPhotoUploaded passes back, which is how each finished upload moves the chain on.
        if (url.startsWith("file")) {
            uploadImage(url);
        } else {
            uploadedUrls.add(url);
            uploadIndex++;
            if (uploadIndex < selectedPaths.size()) {
                // Recursion moves to the next path. Entries that are already remote need no
                // request, so a run of them is consumed in a single call.
                uploadPhoto(selectedPaths.get(uploadIndex));
            } else {
                // Reached only once every entry has a url, collected in selectedPaths order.
                publishTopic(topicContent, uploadedUrls);
            }
        }
    }

    private ResponseListener apiListener = new ResponseListener() {
        @Override
        public void onPhotoUploaded(int requestId, String s) {
            if (imageRequestId == requestId) {
                // The temp copy is deleted once its upload succeeds. The returned url is then fed
                // back into uploadPhoto to continue the chain.
                if (!TextUtils.isEmpty(tempImagePath)) {
                    File tempImage = new File(tempImagePath);
                    if (tempImage.exists()) {
                        tempImage.delete();
                    }
                    tempImagePath = "";
                }
                uploadPhoto(s);
            }
        }

        @Override
        public void onUploadPhotoFailed(int requestId, String s) {
            // A failed upload ends the chain: no further photos are sent and no topic is
            // published. The index and collected urls are reset on the next publish attempt.
            if (imageRequestId == requestId) {
                showToast(s);
                dismissProgressDialog();
                if (!TextUtils.isEmpty(tempImagePath)) {
                    File tempImage = new File(tempImagePath);
                    if (tempImage.exists()) {
                        tempImage.delete();
                    }
                    tempImagePath = "";
                }
            }
        }

        @Override
        public void onTopicAdded(int requestId, Topic topic) {
            // On success a toast is shown, a LoopBack of type 24 is sent through the API and the
            // host activity finishes.
            if (topicRequestId == requestId) {
                dismissProgressDialog();
                showToastRes(R.string.publish_success);
                LoopBack loopBack = new LoopBack();
                loopBack.mType = 24;
                CloudoorApi.getInstance().sendLoopBack(loopBack);
                getActivity().finish();
            }
        }

        @Override
        public void onAddTopicFailed(int requestId, String s) {
            // A matching reply here is the failure. The message is shown and the screen
            // stays open.
            if (topicRequestId == requestId) {
                dismissProgressDialog();
                showToast(s);
            }
        }
    };
}
