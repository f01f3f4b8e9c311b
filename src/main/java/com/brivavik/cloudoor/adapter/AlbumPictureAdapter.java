/*
 * Feeds a three-column staggered grid where the first cell is a camera tile and every later cell
 * shows a picture with a selection check mark. The caller supplies the list through setPictures
 * and two shared click listeners. Each clickable view is tagged with its adapter position under
 * album_item_tag_id, and the tag is refreshed on every bind, so one listener can serve all cells.
 * Cells are square, one third of the first screen dimension, and images are requested at exactly
 * that size.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.network.bean.meta.PictureItem;
import com.brivavik.cloudoor.util.DeviceInfo;

import java.util.List;

public class AlbumPictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Position 0 maps to TYPE_CAMERA and every other position to TYPE_PICTURE; onCreateViewHolder
     * switches on these codes to pick the layout and holder class.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PICTURE = 1;

    private Context context;
    private List<PictureItem> pictures;

    private View.OnClickListener pictureClickListener;
    private View.OnClickListener checkClickListener;
    /**
     * Side of each square cell in pixels: the first value of DeviceInfo.getScreenSize() divided by
     * three with integer division, so 1080 gives 360 and 1081 also gives 360.
     */
    private int itemSize;

    public AlbumPictureAdapter(Context context, View.OnClickListener pictureClickListener,
                               View.OnClickListener checkClickListener) {
        this.context = context;
        this.itemSize = DeviceInfo.getScreenSize()[0] / 3;
        this.pictureClickListener = pictureClickListener;
        this.checkClickListener = checkClickListener;
    }

    @Override
    public int getItemCount() {
        return pictures != null ? pictures.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_CAMERA : TYPE_PICTURE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case TYPE_CAMERA:
                view = LayoutInflater.from(context).inflate(R.layout.item_view_album_explore_camera, parent, false);
                // The cast holds because the parent is passed to inflate, so the grid's
                // StaggeredGridLayoutManager supplies the LayoutParams; setFullSpan(false) keeps
                // the camera tile in a single column instead of stretching across all three.
                StaggeredGridLayoutManager.LayoutParams cameraParams =
                        (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                cameraParams.height = itemSize;
                cameraParams.width = itemSize;
                cameraParams.setFullSpan(false);
                view.setLayoutParams(cameraParams);
                holder = new CameraViewHolder(view);
                break;
            case TYPE_PICTURE:
                view = LayoutInflater.from(context).inflate(R.layout.item_view_album_explore, parent, false);
                StaggeredGridLayoutManager.LayoutParams parentParams =
                        (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                parentParams.height = itemSize;
                parentParams.width = itemSize;
                parentParams.setFullSpan(false);
                view.setLayoutParams(parentParams);
                holder = new PictureViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The first position is always the camera entry
        if (position != 0) {
            // Positions from 1 upward index the list directly, so the item at index 0 stands for
            // the camera cell and is never drawn as a picture; a list of n items yields the camera
            // plus n - 1 pictures.
            bindPicture((PictureViewHolder) holder, position);
        } else {
            bindCamera((CameraViewHolder) holder, position);
        }
    }

    /**
     * The caller's list is kept by reference, and the previously held list is emptied before it is
     * replaced; passing the same list object again therefore leaves an empty grid.
     */
    public void setPictures(List<PictureItem> pictures) {
        if (this.pictures != null) {
            this.pictures.clear();
            this.pictures = pictures;
        } else {
            this.pictures = pictures;
        }
        notifyDataSetChanged();
    }

    public PictureItem getPicture(int index) {
        // Returns null when no list has been set; an index outside a set list still throws from
        // List.get.
        return pictures != null ? pictures.get(index) : null;
    }

    public List<PictureItem> getPictures(){
        return this.pictures;
    }

    private void bindPicture(PictureViewHolder holder, int position) {
        PictureItem pictureItem = pictures.get(position);
        // A new loader is made per bind and asks for the file at itemSize by itemSize pixels,
        // passing DiskCacheStrategy.NONE, Glide's setting for caching nothing on disk.
        new ImageLoader(context, holder.pictureView, DiskCacheStrategy.NONE)
                .load(pictureItem.filePath, itemSize, itemSize, null);
        holder.checkView.setSelected(pictureItem.isSelected);
        // Holders are recycled, so both tags are rewritten on every bind to match the position the
        // holder now shows.
        holder.pictureView.setTag(R.id.album_item_tag_id, position);
        holder.checkView.setTag(R.id.album_item_tag_id, position);
    }

    private void bindCamera(CameraViewHolder holder, int position) {
        // The camera cell's root layout is tagged the same way; its position is always 0.
        holder.rootLayout.setTag(R.id.album_item_tag_id, position);
    }



    class PictureViewHolder extends RecyclerView.ViewHolder {
        ImageView pictureView;
        ImageView checkView;

        public PictureViewHolder(View itemView) {
            super(itemView);
            // Listeners are attached once per holder rather than per bind; the picture listener is
            // also the one the camera cell's root layout uses.
            pictureView = (ImageView) itemView.findViewById(R.id.picture_iv);
            pictureView.setOnClickListener(pictureClickListener);
            checkView = (ImageView) itemView.findViewById(R.id.check_iv);
            checkView.setOnClickListener(checkClickListener);
        }
    }

    class CameraViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        public CameraViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_layout);
            rootLayout.setOnClickListener(pictureClickListener);
        }
    }
}
