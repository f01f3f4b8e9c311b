/*
 * Builds a three-column picture grid from the device media store and lets the user pick pictures
 * up to the host AlbumActivity's maximum. A CursorLoader queries external images, newest first,
 * optionally filtered by a bucket name that is chosen in a toolbar spinner. onLoadFinished turns
 * each row into a cached PictureItem, so selection flags survive reloads, and puts a camera cell
 * in front. Tapping the camera cell starts a capture into a new file. Tapping another cell's open
 * action replaces this fragment with AlbumBrowseFragment. After a capture, a media-scan broadcast
 * makes the new file appear in a later load, where it is auto-selected if the limit allows.
 */
package com.brivavik.cloudoor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AlbumActivity;
import com.brivavik.cloudoor.adapter.AlbumPictureAdapter;
import com.brivavik.cloudoor.adapter.AlbumSpinnerAdapter;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.PictureItem;
import com.brivavik.cloudoor.util.MediaFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlbumExploreFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_ID = 0;
    private static final int REQUEST_CAPTURE = 1;

    private static final String[] PROJECTION = {
            Images.ImageColumns.BUCKET_DISPLAY_NAME, Images.ImageColumns.DATA};
    /**
     * Newest pictures come first; rows added at the same time are ordered by bucket id.
     */
    private static final String SORT_ORDER = Images.ImageColumns.DATE_ADDED + " desc, " + Images.ImageColumns
            .BUCKET_ID;
    /**
     * Raw path of the file being captured. It is kept through onSaveInstanceState so it survives
     * recreation of the fragment while the camera app is in front, and it is cleared once a load
     * has found that file.
     */
    private String cameraFilePath;

    private AlbumPictureAdapter pictureAdapter;
    private AlbumSpinnerAdapter bucketAdapter;
    private AlbumActivity albumActivity;
    private MenuItem finishItem;

    /**
     * 0 means all pictures, 1 means filtered to one bucket. The spinner's item list is rebuilt
     * only in mode 0, so choosing a bucket does not shrink the spinner to that one bucket.
     */
    private int bucketMode = 0;
    /**
     * Keyed by the hash of the raw data path. A reload reuses the same PictureItem object and so
     * keeps its isSelected flag.
     */
    private SparseArray<PictureItem> pictureCache = new SparseArray<>();

    /**
     * Read by onCreateLoader each time the loader is created or restarted; filterByBucket sets
     * them.
     */
    private String selection = null;
    private String[] selectionArgs = null;

    private AdapterView.OnItemSelectedListener bucketSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String bucket = bucketAdapter.getItemText(position);
            filterByBucket(bucket);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            albumActivity.finish();
        }
    };

    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (int) view.getTag(R.id.album_item_tag_id);
            // Positions here are adapter positions, which include the camera cell at position 0.
            PictureItem model = pictureAdapter.getPicture(index);
            if (model.filePath.equalsIgnoreCase("camera")) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The new file path is stored before the camera starts, so onActivityResult and
                // onLoadFinished can later recognise the captured file.
                cameraFilePath = new MediaFiles().getFilePath(1, String.valueOf(System
                        .currentTimeMillis()));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
                startActivityForResult(intent, REQUEST_CAPTURE);
            } else {
                // The camera cell is dropped so the browse list holds only real pictures.
                ArrayList<PictureItem> tempModels = new ArrayList<>();
                for (PictureItem pictureItem : pictureAdapter.getPictures()) {
                    if (!pictureItem.filePath.equalsIgnoreCase("camera")) {
                        tempModels.add(pictureItem);
                    }
                }
                FragmentManager ft = getActivity().getSupportFragmentManager();
                AlbumBrowseFragment fragment = new AlbumBrowseFragment();
                Bundle args = new Bundle();
                args.putSerializable("picList", tempModels);
                // Shifts from grid position to browse position because the camera cell is removed.
                // For example, grid cell 3 opens browse page 2.
                args.putInt("index", --index);
                fragment.setArguments(args);
                ft.beginTransaction().setTransition(4097).replace(R.id.activity_container_id, fragment).addToBackStack((String) null).commit();

            }
        }
    };

    private View.OnClickListener pictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (int) view.getTag(R.id.album_item_tag_id);
            PictureItem model = pictureAdapter.getPicture(index);
            // Unlike the camera listener, this only toggles the selection. The activity is updated
            // first, then the model flag, then the grid is redrawn.
            if (model.isSelected) {
                albumActivity.removePath(model.filePath);
            } else {
                if (albumActivity.getSelectedCount() >= albumActivity.getMaxCount()) {
                    showToast(String.format(AlbumExploreFragment.this.getString(R.string
                            .max_upload_tips), albumActivity.getMaxCount()));
                    // Returns before the flag is flipped, so at the limit the cell stays
                    // unselected.
                    return;
                }

                albumActivity.addPath(model.filePath);
            }
            model.isSelected = !model.isSelected;
            pictureAdapter.notifyDataSetChanged();
            updateFinishButton();
        }
    };

    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean retVal = false;
            switch (item.getItemId()) {
                case R.id.finish:
                    albumActivity.restartToWelcome();
                    retVal = true;
                    break;
            }
            return retVal;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the pending capture path saved in onSaveInstanceState.
            cameraFilePath = savedInstanceState.getString("cameraFilePath", null);
        }
        albumActivity = (AlbumActivity) getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraFilePath", cameraFilePath);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_explore, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selections may have changed in the browse fragment, so the finish item is re-checked
        // when this fragment returns.
        updateFinishButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAPTURE:
                    if (!TextUtils.isEmpty(cameraFilePath)) {
                        // A new photo may belong to a bucket other than the one being filtered, so
                        // the filter returns to all pictures. Spinner position 0 is the "all
                        // pictures" entry added first in onLoadFinished.
                        if (bucketMode != 0) {
                            filterByBucket(getString(R.string.all_pictures));
                            ((Spinner) getView().findViewById(R.id.toolbar_spinner)).setSelection(0);
                        }
                        Uri uri = Uri.fromFile(new File(cameraFilePath));
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        // The scan makes the media store index the captured file. The CursorLoader
                        // then delivers a new cursor, and onLoadFinished matches the file against
                        // cameraFilePath.
                        albumActivity.sendBroadcast(intent);
                    }
                    break;
            }
            super.onActivityResult(requestCode, requestCode, data);
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Uri images = Images.Media.EXTERNAL_CONTENT_URI;
        // selection and selectionArgs are null for all pictures, or a BUCKET_DISPLAY_NAME equality
        // filter set by filterByBucket.
        return new CursorLoader(getContext(), images, PROJECTION, selection, selectionArgs, SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        if (data != null) {
            List<PictureItem> pictures = new ArrayList<>();
            Set<String> buckets = new HashSet<>();
            String bucket;
            String file;
            PictureItem model;
            // Rewinds to before the first row so the loop reads every row, even if this cursor was
            // iterated on an earlier delivery.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                bucket = data.getString(data.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME));
                if (bucketMode == 0) {
                    buckets.add(bucket);
                }
                file = data.getString(data.getColumnIndex(Images.ImageColumns.DATA));
                model = pictureCache.get(file.hashCode(), null);
                if (model == null) {
                    model = new PictureItem(bucket, "file://" + file, false);
                    pictureCache.put(file.hashCode(), model);
                }
                if (!TextUtils.isEmpty(cameraFilePath) && cameraFilePath.equals(file)) {
                    if (albumActivity.getSelectedCount() >= albumActivity.getMaxCount()) {
                        showToast(String.format(AlbumExploreFragment.this.getString(R.string
                                .max_upload_tips), albumActivity.getMaxCount()));
                    } else {
                        albumActivity.addPath(model.filePath);
                        model.isSelected = true;
                        updateFinishButton();
                    }
                    // Cleared whether or not the picture was selected, so the captured file is
                    // handled by one load only.
                    cameraFilePath = null;
                }
                pictures.add(model);
            }
            // first cell opens the camera
            pictures.add(0, new PictureItem("", "camera", false));
            if (bucketMode == 0) {
                List<String> dataList = new ArrayList<>();
                dataList.add(getString(R.string.all_pictures));
                // The set has no defined order, so bucket entries after "all pictures" are not
                // sorted.
                for (String item : buckets) {
                    dataList.add(item);
                }
                bucketAdapter.setItems(dataList);
            }
            pictureAdapter.setPictures(pictures);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    private void initViews(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.common_icon_white_left_arrow_72x72);
        toolbar.setNavigationOnClickListener(closeClickListener);
        toolbar.inflateMenu(R.menu.menu_album);
        toolbar.setOnMenuItemClickListener(menuItemListener);
        finishItem = toolbar.getMenu().findItem(R.id.finish);
        // Disabled until onResume or a selection calls updateFinishButton.
        finishItem.setEnabled(false);
        RecyclerView rvPicture = (RecyclerView) view.findViewById(R.id.recycler_view);
        rvPicture.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        pictureAdapter = new AlbumPictureAdapter(getContext(), cameraClickListener, pictureClickListener);
        rvPicture.setAdapter(pictureAdapter);

        // The spinner is added into the toolbar itself, next to the navigation icon and menu.
        View spinnerContainer = LayoutInflater.from(getContext()).inflate(R.layout.view_album_spinner, toolbar, false);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        toolbar.addView(spinnerContainer, lp);
        Spinner toolbarSpinner = (Spinner) spinnerContainer.findViewById(R.id.toolbar_spinner);
        bucketAdapter = new AlbumSpinnerAdapter(getContext());
        toolbarSpinner.setAdapter(bucketAdapter);
        toolbarSpinner.setOnItemSelectedListener(bucketSelectListener);
    }

    private void updateFinishButton() {
        if (albumActivity.getSelectedCount() > 0) {
            finishItem.setEnabled(true);
        } else {
            finishItem.setEnabled(false);
        }
    }

    private void filterByBucket(String bucket) {
        // Matches the spinner text against the same string resource that onLoadFinished puts at
        // position 0.
        if (bucket.equalsIgnoreCase(getString(R.string.all_pictures))) {
            bucketMode = 0;
            selection = null;
            selectionArgs = null;
        } else {
            bucketMode = 1;
            selection = Images.ImageColumns.BUCKET_DISPLAY_NAME + "=?";
            selectionArgs = new String[]{bucket};
        }
        // restartLoader drops the old query and calls onCreateLoader again, which picks up the new
        // selection fields.
        getLoaderManager().restartLoader((int) LOADER_ID, null, this);
    }

}
