/*
 * Shows a grid of the videos on external storage with a leading cell that opens
 * RecorderVideoActivity, and returns the chosen video's path and duration to the host activity.
 * onCreate loads the MediaStore rows once into ImageInfo objects whose fields are reused: type
 * holds the _ID, height holds the duration in milliseconds and width holds the size in bytes.
 * Adapter positions are shifted by one because of the record cell, so video index = position - 1.
 * A single selection enables the Send menu item, which writes "path" and "dur" into the activity's
 * intent, sets it as the result and finishes; a finished recording returns through the same keys.
 * Thumbnails come from VideoImageLoader with a memory cache that is flushed and closed in
 * onDestroy, and column width is computed on the first layout that has a nonzero width.
 */
package com.brivavik.cloudoor.chat.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.DateUtils;
import com.easemob.util.EMLog;
import com.easemob.util.TextFormater;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.RecorderVideoActivity;
import com.brivavik.cloudoor.chat.video.util.ImageCache;
import com.brivavik.cloudoor.chat.video.util.ImageInfo;
import com.brivavik.cloudoor.chat.video.util.RecyclingImageView;
import com.brivavik.cloudoor.chat.video.util.VersionUtils;
import com.brivavik.cloudoor.chat.video.util.VideoImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectVideoFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "SelectVideoFragment";
    private int thumbnailSize;
    private int thumbnailSpacing;
    private VideoGridAdapter adapter;
    List<ImageInfo> videos;
    private VideoImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Size and spacing set how many columns fit in the grid width, as computed in
        // onGlobalLayout.
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        videos = new ArrayList<ImageInfo>();
        // Videos are loaded before the adapter is created, and only once per fragment instance.
        loadVideos();
        adapter = new VideoGridAdapter(getActivity());
        ImageCache.CacheParams cacheParams = new ImageCache.CacheParams();
        // Gives the thumbnail memory cache 25% of the app's memory budget.
        cacheParams.setMemCacheSizePercent(0.25f);
        imageLoader = new VideoImageLoader(getActivity(), thumbnailSize);
        // Shown as the placeholder while a thumbnail loads.
        imageLoader.setLoadingImageResource(R.drawable.chat_icon_load_image_fail);
        imageLoader.initCache(getActivity().getSupportFragmentManager(), cacheParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_video, container, false);
        final GridView gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than a fling resumes loading, ending the pause set in
                // onItemClick; until the grid reports such a state, loading stays paused.
                if (scrollState != SCROLL_STATE_FLING) {
                    imageLoader.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @TargetApi(16)
			@Override
            public void onGlobalLayout() {
                // Example: a 1080 px grid with 200 px thumbnails and 10 px spacing gives 1080 /
                // 210 = 5 columns, then columnWidth = 1080 / 5 - 10 = 206.
                final int numColumns = (int) Math.floor(gridView.getWidth() / (thumbnailSize + thumbnailSpacing));
                // Before the grid is measured its width is 0, giving 0 columns; the listener then
                // stays registered and tries again on the next layout.
                if (numColumns > 0) {
                    final int columnWidth = (gridView.getWidth() / numColumns) - thumbnailSpacing;
                    adapter.setColumnWidth(columnWidth);
                    // removeOnGlobalLayoutListener exists only from API 16; older versions use the
                    // older method name.
                    if (VersionUtils.hasJellyBean()) {
                        gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets loading continue after a pause, then rebinds cells so visible thumbnails are
        // loaded.
        imageLoader.setExitTasksEarly(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageLoader.flushCache();
        imageLoader.closeCache();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        //check file size
        imageLoader.setPauseWork(true);
        // Position 0 is the record cell; request code 100 is matched in onActivityResult.
        if(position == 0){
            Intent intent = new Intent();
            intent.setClass(getActivity(),RecorderVideoActivity.class);
        	startActivityForResult(intent, 100);
        }else if (videos.get(position - 1).width > 1024 * 1024 * 10) {
            String st = getResources().getString(R.string.temporary_does_not);
            Toast.makeText(getActivity(), st, Toast.LENGTH_SHORT).show();
        } else {
            adapter.toggleSelection(position);
            // Makes the system call onPrepareOptionsMenu again so Send is enabled or disabled to
            // match the new selection.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu has this single item, which is why onPrepareOptionsMenu refers to it by index
        // 0.
        menu.add(getString(R.string.send)).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Values below 1 cover no selection (-1) and the record cell (0).
        if (adapter.getSelectedPosition() < 1) {
            menu.getItem(0).setEnabled(false);
        } else {
            menu.getItem(0).setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int position = adapter.getSelectedPosition();
        if (position < 1) {
            return false;
        } else {
            ImageInfo video = videos.get(position - 1);
        	
        	// The activity's own launching intent is reused as the result data.
        	Intent data = getActivity().getIntent()
        			.putExtra("path", video.url)
        			.putExtra("dur", video.height);
        	getActivity().setResult(Activity.RESULT_OK,data);
        	getActivity().finish();
            return super.onOptionsItemSelected(item);
        }
    }

    private void loadVideos() {
        // All columns are requested and the rows are sorted by display name.
        Cursor cursor = getActivity().getContentResolver().query(
        		MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
        		null,
        		null, 
        		null, 
        		MediaStore.Video.Media.DISPLAY_NAME);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int type = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                // The clamp stops sizes above Integer.MAX_VALUE from wrapping negative. For
                // example, 3,000,000,000 bytes becomes 2,147,483,647, which is still over the 10
                // MiB limit and is still rejected.
                int size = (int) Math.min(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)), Integer.MAX_VALUE);
                
                ImageInfo video = new ImageInfo();
                video.type = type;
                video.title = title;
                video.url = url;
                video.height = duration;
                video.width = size;
                videos.add(video);
            } while (cursor.moveToNext());
        }
		if (cursor != null) {
			cursor.close();
        }
    }
    
    private class VideoGridAdapter extends BaseAdapter {

        class ViewHolder {
            RecyclingImageView thumbnail;
            TextView durationText;
            TextView sizeText;
            View selectedMark;
        }

        /**
         * Stays 0 until the first layout pass calls setColumnWidth.
         */
        private int columnWidth = 0;
        /**
         * Holds an adapter position, not a video index; -1 means nothing is selected.
         */
        private int selectedPosition = -1;
        private final Context context;
        private RelativeLayout.LayoutParams itemLayoutParams;

        public VideoGridAdapter(Context context) {
            this.context = context;
            itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        @Override
        public int getCount() {
            // One extra cell for the record entry at position 0.
            return videos.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : videos.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.view_item_choose_video_grid, parent, false);
                holder.thumbnail = (RecyclingImageView) convertView.findViewById(R.id.imageView);
                holder.durationText = (TextView) convertView.findViewById(R.id.chatting_length_iv);
                holder.sizeText = (TextView) convertView.findViewById(R.id.chatting_size_iv);
                holder.selectedMark = convertView.findViewById(R.id.select_iv);

                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.thumbnail.setLayoutParams(itemLayoutParams);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Cells created before setColumnWidth keep the old parameters, so their size is
            // refreshed here on rebind.
            if (holder.thumbnail.getLayoutParams().height != columnWidth) {
                holder.thumbnail.setLayoutParams(itemLayoutParams);
            }

            ImageInfo video;
            String takeVideoStr = getResources().getString(R.string.Video_footage);

            if (position == 0) {
                holder.durationText.setVisibility(View.GONE);
                holder.sizeText.setText(takeVideoStr);
                holder.thumbnail.setImageResource(R.drawable.ic_instagram_white);
                
            } else {
                video = videos.get(position - 1);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(DateUtils.toTime(video.height));
                holder.sizeText.setText(TextFormater.getDataSize(video.width));
                // The placeholder is set before the asynchronous load so a recycled cell does not
                // briefly show the previous video's thumbnail.
                holder.thumbnail.setImageResource(R.drawable.chat_icon_load_image_fail);
                imageLoader.loadImage(video.url, holder.thumbnail);
            }

            if (position == selectedPosition) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        public void toggleSelection(int position) {
            // Tapping the selected cell again clears the selection.
            if (selectedPosition == position) {
                selectedPosition = -1;
            } else {
                selectedPosition = position;
            }
            notifyDataSetChanged();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setColumnWidth(int columnWidth) {
            // Acts only on a change. A new LayoutParams object is built so the height check in
            // getView picks up the new size, and the loader is told the new image size.
            if (columnWidth != this.columnWidth) {
                this.columnWidth = columnWidth;
                itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.columnWidth);
                imageLoader.setImageSize(columnWidth);
                notifyDataSetChanged();
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode == Activity.RESULT_OK && requestCode == 100) {
    		// The recorder returns its video as a "uri" extra, which is queried for file path and
    		// duration.
    		Uri uri = data.getParcelableExtra("uri");
    		String videoLocalPath = null;
    		int videoLength = 0;
			String[] filePathColumn = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};   
			Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
			// If the query returns no row, a null path and a duration of 0 are still returned to
			// the caller.
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				videoLocalPath = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
				videoLength = cursor.getInt(columnIndex);
				EMLog.d(TAG, "duration:" + videoLength);
			}
			if (cursor != null) {
				cursor.close();
			} 
			
        	// Uses the same "path" and "dur" keys as onOptionsItemSelected, so the caller handles
        	// picked and recorded videos alike.
        	Intent returnData = getActivity().getIntent()
        			.putExtra("path", videoLocalPath)
        			.putExtra("dur", videoLength);
        	getActivity().setResult(Activity.RESULT_OK, returnData);
        	getActivity().finish();
    	}

    }
}
