package com.brivavik.cloudoor.community;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.AlbumActivity;
import com.brivavik.cloudoor.activity.BrowseImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.brivavik.cloudoor.AppTestSupport.layOut;
import static com.brivavik.cloudoor.AppTestSupport.logIn;
import static com.brivavik.cloudoor.community.Screens.await;
import static com.brivavik.cloudoor.community.Screens.host;
import static com.brivavik.cloudoor.community.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking photos from the album (its grid and its one-by-one browser), and browsing images. */
@RunWith(CloudoorTestRunner.class)
public class AlbumTest {

    /**
     * The rule gives each test the app's test setup, with the server the logIn calls reach.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** The phone's pictures as MediaStore lists them: bucket and file, newest first. */
    public static class DevicePictures extends ContentProvider {
        static final List<String[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes the caller's projection, so the app gets back exactly the columns
            // it asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                // No selection returns every row. Otherwise a row is kept only when its bucket
                // equals the first selection argument, so the selection is assumed to filter on
                // bucket.
                if (selection == null || row[0].equals(selectionArgs[0])) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // The bucket-name column gets row[0], and every other requested column
                        // gets the file path in row[1]. For example, a projection of bucket name
                        // and data gives ("Camera", "/sdcard/DCIM/Camera/c1.jpg").
                        values[i] = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME.equals(projection[i]) ? row[0] : row[1];
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Reports a directory of images, in case the app asks for the content type.
            return "vnd.android.cursor.dir/image";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void picturesOnThePhone() {
        // Row order is the order the grid shows, newest first: c1, c2, then s1.
        DevicePictures.ROWS.clear();
        DevicePictures.ROWS.add(new String[]{"Camera", "/sdcard/DCIM/Camera/c1.jpg"});
        DevicePictures.ROWS.add(new String[]{"Camera", "/sdcard/DCIM/Camera/c2.jpg"});
        DevicePictures.ROWS.add(new String[]{"Screenshots", "/sdcard/Pictures/Screenshots/s1.png"});
        // Registers the provider under the MediaStore authority, so the album's image queries are
        // answered from ROWS.
        Robolectric.buildContentProvider(DevicePictures.class).create(MediaStore.AUTHORITY);
    }

    private static RecyclerView grid(Activity album) {
        // Lays the grid out at a fixed 480x1600 size so its view holders are created and bound
        // before any lookup.
        return layOut((RecyclerView) album.findViewById(R.id.recycler_view), 480, 1600);
    }

    /** The cell of the grid at that adapter position (0 is the camera). */
    private static View cell(Activity album, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not bound yet, and
        // the cell is null in that case.
        RecyclerView.ViewHolder holder = grid(album).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Launches the album with the given pick limit and opens it, then waits until cell 3, the last
     * picture, is bound, so every cell is ready to tap.
     */
    private static Activity openAlbum(Activity home, int max) throws Exception {
        AlbumActivity.launchWithMax(home, 7, max);
        final Activity album = open(home);
        await(() -> cell(album, 3) != null);
        return album;
    }

    private static void finishItem(Activity screen) {
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        // The finish item must be enabled, which needs at least one pick.
        assertTrue(toolbar.getMenu().findItem(R.id.finish).isEnabled());
        toolbar.getMenu().performIdentifierAction(R.id.finish, 0);
    }

    @Test
    public void pickTwoPhotosFromTheAlbumGridAndNoMoreThanTheLimit() throws Exception {
        logIn("13800000001", "123456");
        Activity home = host();
        Activity album = openAlbum(home, 2);
        // With a limit of 2, checking cells 1 and 3 fills it, so checking cell 2 is refused with
        // the limit toast formatted with 2.
        cell(album, 1).findViewById(R.id.check_iv).performClick();
        cell(album, 3).findViewById(R.id.check_iv).performClick();
        cell(album, 2).findViewById(R.id.check_iv).performClick();
        assertEquals(String.format(album.getString(R.string.max_upload_tips), 2), ShadowToast.getTextOfLatestToast());
        // A second tap takes a photo back out.
        cell(album, 1).findViewById(R.id.check_iv).performClick();
        cell(album, 2).findViewById(R.id.check_iv).performClick();

        finishItem(album);
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        ArrayList<String> picked = (ArrayList<String>) shadowOf(album).getResultIntent()
                .getSerializableExtra(AlbumActivity.EXTRA_ALBUM_LIST);
        assertEquals(2, picked.size());
        assertTrue(picked.contains("file:///sdcard/Pictures/Screenshots/s1.png"));
        assertTrue(picked.contains("file:///sdcard/DCIM/Camera/c2.jpg"));
    }

    @Test
    public void browseAlbumPhotosOneByOneAndPickTheOneShownThenBrowseImagesWithTheirCount() throws Exception {
        logIn("13800000001", "123456");
        Activity home = host();
        Activity album = openAlbum(home, 1);
        // Tapping the second photo opens it large.
        cell(album, 2).findViewById(R.id.picture_iv).performClick();
        // The pager opens through queued main-looper work, so the looper is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) album.findViewById(R.id.picture_vp);
        // Cell 2 opens pager page 1, since the pager has no camera page: page = cell position - 1.
        assertEquals(1, pager.getCurrentItem());
        // Moves to page 2, which is s1. The check below picks whichever page is shown.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The check box used now belongs to the pager view, not to a grid cell.
        album.findViewById(R.id.check_iv).performClick();
        finishItem(album);
        ArrayList<String> picked = (ArrayList<String>) shadowOf(album).getResultIntent()
                .getSerializableExtra(AlbumActivity.EXTRA_ALBUM_LIST);
        assertEquals(1, picked.size());
        assertEquals("file:///sdcard/Pictures/Screenshots/s1.png", picked.get(0));

        ArrayList<String> images = new ArrayList<>();
        images.add("file:///sdcard/DCIM/Camera/c1.jpg");
        images.add("file:///sdcard/DCIM/Camera/c2.jpg");
        images.add("file:///sdcard/Pictures/Screenshots/s1.png");
        // Starts the browser on index 1 of three images, and the tip shows index + 1 over the
        // count, so "2/3".
        BrowseImageActivity.launch(home, images, 1);
        Activity browse = open(home);
        TextView tip = (TextView) browse.findViewById(R.id.page_tip);
        assertEquals("2/3", tip.getText().toString());
        ((ViewPager) browse.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Idling lets the page-change callback update the tip to "3/3".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", tip.getText().toString());
    }
}
