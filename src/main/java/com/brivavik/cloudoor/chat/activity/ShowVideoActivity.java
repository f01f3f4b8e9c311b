/*
 * Picks a path for the VideoView in three steps. It uses the local file if it exists; otherwise it
 * copies the file at the remote path into the video folder in an AsyncTask; otherwise it shows a
 * message and finishes. The copy runs off the main thread, and playback starts only in
 * onPostExecute, on the main thread, after the copy succeeded. The progress bar shows while
 * copying and hides before playback.
 */
package com.brivavik.cloudoor.chat.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.easemob.util.PathUtil;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plays a chat video full screen (extras localpath, secret, remotepath). A video not on this
 * device yet is first fetched from its remote path into the user's video folder.
 */
public class ShowVideoActivity extends BaseActivity {

    private VideoView videoView;
    private ProgressBar loadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        videoView = (VideoView) findViewById(R.id.video_view);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_pb);
        videoView.setMediaController(new MediaController(this));

        String localPath = getIntent().getStringExtra("localpath");
        final String remotePath = getIntent().getStringExtra("remotepath");
        // A local path that no longer exists falls through to the remote path.
        if (localPath != null && new File(localPath).exists()) {
            play(localPath);
        } else if (remotePath != null) {
            // The target keeps the last segment of the remote path; for example, a/b/clip.mp4
            // becomes clip.mp4 in the video folder.
            final File target = new File(PathUtil.getInstance().getVideoPath(),
                    remotePath.substring(remotePath.lastIndexOf('/') + 1));
            loadingProgress.setVisibility(View.VISIBLE);
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return fetch(remotePath, target);
                }

                @Override
                protected void onPostExecute(Boolean fetched) {
                    loadingProgress.setVisibility(View.GONE);
                    if (fetched) {
                        play(target.getAbsolutePath());
                    } else {
                        showToast(R.string.video_not_ready);
                        finish();
                    }
                }
            }.execute();
        } else {
            showToast(R.string.video_not_ready);
            finish();
        }
    }

    private void play(String path) {
        loadingProgress.setVisibility(View.GONE);
        videoView.setVideoPath(path);
        videoView.start();
    }

    private static boolean fetch(String remotePath, File target) {
        // remotePath is opened as a file on this device. Anything that is not a regular file gives
        // false without copying.
        File source = new File(remotePath);
        if (!source.isFile()) {
            return false;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies 8192 bytes at a time until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // A failed copy deletes the partial file, so no truncated video is left at target.
            target.delete();
            return false;
        }
    }
}
