/*
 * Shows a full-screen pager over a list of album pictures passed in through the fragment
 * arguments, and lets the user select or deselect the picture on the current page. The arguments
 * "picList" and "index" supply the list and the starting page. A page-change listener keeps the
 * check mark's selected state and its tag in step with the current page. The check listener reads
 * that tag to find which picture to toggle. Every toggle is recorded on the hosting AlbumActivity,
 * which holds the selected paths and the maximum count, and the finish menu item is re-evaluated
 * after it.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AlbumActivity;
import com.brivavik.cloudoor.adapter.ImagePagerAdapter2;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.PictureItem;
import com.brivavik.cloudoor.widget.ImageViewPager;

import java.util.ArrayList;
import java.util.List;

public class AlbumBrowseFragment extends BaseFragment {
    private ImageViewPager pager;
    private ImageView checkView;
    private AlbumActivity albumActivity;
    private MenuItem finishItem;
    /**
     * Set in onActivityCreated from the arguments; indices match the pager positions and the tag
     * stored on checkView.
     */
    private List<PictureItem> pictures;

    private uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener photoTapListener = new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back pops this fragment off the activity's back stack instead of finishing the
            // activity, returning to whatever transaction added it.
            albumActivity.getSupportFragmentManager().popBackStack();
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

    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.check_iv:
                    // The tag holds the position of the page currently shown: onPageSelected
                    // writes it, and onActivityCreated writes 0 when starting on the first page.
                    int index = (int) view.getTag(R.id.album_item_tag_id);
                    PictureItem model = pictures.get(index);
                    if (model.isSelected) {
                        // The activity is told first and the model flag is flipped afterwards, so
                        // both sides agree on the new state.
                        albumActivity.removePath(model.filePath);
                    } else {
                        if (albumActivity.getSelectedCount() >= albumActivity.getMaxCount()) {
                            showToast(String.format(AlbumBrowseFragment.this.getString(R.string.max_upload_tips), albumActivity.getMaxCount()));
                            // At the limit the break leaves the switch before the flag is flipped,
                            // so the picture, the check mark and the finish button stay unchanged.
                            break;
                        }

                        albumActivity.addPath(model.filePath);
                    }
                    model.isSelected = !model.isSelected;
                    checkView.setSelected(model.isSelected);
                    updateFinishButton();
                    break;
            }
        }
    };

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Sets both the visual state and the tag, so a later tap on the check mark acts on
            // this page's picture.
            PictureItem model = pictures.get(position);
            checkView.setSelected(model.isSelected);
            checkView.setTag(R.id.album_item_tag_id, position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        albumActivity = (AlbumActivity) getActivity();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_browse, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // If the list is null or empty, the loop below is skipped and the pager gets an empty
        // image list.
        pictures = (ArrayList<PictureItem>) args.getSerializable("picList");
        int index = args.getInt("index");
        ArrayList<String> images = new ArrayList<>();
        if (pictures != null && pictures.size() > 0) {
            for (PictureItem item : pictures) {
                images.add(item.filePath);
            }
        }
        // The pager is given the file paths in the same order as pictures, so a pager position
        // indexes both lists alike.
        ImagePagerAdapter2 adapter = new ImagePagerAdapter2(getContext(), images, null);
        adapter.setOnPhotoTapListener(photoTapListener);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageChangeListener);
        // the first page gets no page-selected callback, so set up the check mark here
        if (index == 0) {
            PictureItem model = pictures.get(0);
            checkView.setSelected(model.isSelected);
            checkView.setTag(R.id.album_item_tag_id, 0);
        }
        // For a nonzero index this moves the pager off page 0, which fires onPageSelected(index)
        // and sets up the check mark. For example, index 3 leaves the tag at 3.
        pager.setCurrentItem(index, true);
        updateFinishButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener registered in onActivityCreated.
        pager.removeOnPageChangeListener(pageChangeListener);
    }

    private void initViews(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.common_icon_white_left_arrow_72x72);
        toolbar.setNavigationOnClickListener(backClickListener);
        toolbar.inflateMenu(R.menu.menu_album);
        toolbar.setOnMenuItemClickListener(menuItemListener);
        finishItem = toolbar.getMenu().findItem(R.id.finish);
        pager = (ImageViewPager) view.findViewById(R.id.picture_vp);
        checkView = (ImageView) view.findViewById(R.id.check_iv);
        checkView.setOnClickListener(checkClickListener);
    }

    private void updateFinishButton() {
        // Enabled exactly when the activity holds at least one selected path; both the check
        // listener and onActivityCreated call this.
        if (albumActivity.getSelectedCount() > 0) {
            finishItem.setEnabled(true);
        } else {
            finishItem.setEnabled(false);
        }
    }

}
