/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): records a voice message from the microphone
 * to a file (16-bit mono PCM in a WAV file) in the user's voice folder, and sends the handler the
 * sound level (msg.what 0..13) ten times a second while it records.
 */
package com.easemob.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class VoiceRecorder {

    /** stopRecoding's answer when nothing could be recorded (no microphone permission). */
    private static final int NO_PERMISSION = -1011;
    private static final int SAMPLE_RATE = 8000;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private static final int HEADER_SIZE = 44;

    private final Handler handler;
    private AudioRecord audioRecord;
    private Thread thread;
    private volatile boolean recording;
    private volatile long bytesRecorded;
    private File file;
    private String fileName;
    private boolean failed;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /** Starts recording to a new file named after toChatUsername; answers its path. */
    public String startRecording(String appKey, String toChatUsername, Context context) {
        discardRecording();
        File dir = PathUtil.getInstance().getVoicePath();
        dir.mkdirs();
        fileName = toChatUsername + System.currentTimeMillis() + ".wav";
        file = new File(dir, fileName);
        failed = false;
        bytesRecorded = 0;
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), BYTES_PER_SECOND / 10);
        try {
            // This stub records raw 16-bit PCM through AudioRecord into a WAV file, unlike the
            // Easemob SDK, which records AMR through MediaRecorder.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone not available");
            }
            final RandomAccessFile out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            out.write(new byte[HEADER_SIZE]);
            audioRecord.startRecording();
            recording = true;
            final int chunk = BYTES_PER_SECOND / 10;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[chunk];
                    long started = System.nanoTime() / 1000000;
                    try {
                        while (recording) {
                            int n = audioRecord.read(buffer, 0, buffer.length);
                            if (n <= 0) {
                                Thread.sleep(20);
                                continue;
                            }
                            out.write(buffer, 0, n);
                            bytesRecorded += n;
                            handler.sendEmptyMessage(level(buffer, n));
                            // never ahead of the clock, as a real microphone is
                            long due = started + bytesRecorded * 1000 / BYTES_PER_SECOND;
                            long wait = due - System.nanoTime() / 1000000;
                            if (wait > 0) {
                                Thread.sleep(wait);
                            }
                        }
                    } catch (IOException | InterruptedException e) {
                        failed = true;
                    } finally {
                        try {
                            writeHeader(out, bytesRecorded);
                            out.close();
                        } catch (IOException e) {
                            failed = true;
                        }
                    }
                }
            }, "voice-recorder");
            thread.start();
        } catch (RuntimeException | IOException e) {
            failed = true;
            releaseRecord();
            throw new IllegalStateException("cannot record: " + e.getMessage(), e);
        }
        return file.getAbsolutePath();
    }

    /** Stops and keeps the file; answers its length in seconds (0 if under a second, -1011 if none). */
    public int stopRecoding() {
        if (!finish()) {
            return 0;
        }
        if (failed || file == null || !file.exists()) {
            return NO_PERMISSION;
        }
        return (int) (bytesRecorded / BYTES_PER_SECOND);
    }

    /** Stops and deletes the file. */
    public void discardRecording() {
        if (finish() && file != null && file.exists()) {
            file.delete();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * The uid argument is ignored in this stub, which answers the name set by the last
     * startRecording, unlike the Easemob SDK, which builds a new name from uid and the current
     * time.
     */
    public String getVoiceFileName(String uid) {
        return fileName;
    }

    /** Ends a recording in progress; answers whether there was one. */
    private boolean finish() {
        if (!recording) {
            return false;
        }
        recording = false;
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        releaseRecord();
        return true;
    }

    private void releaseRecord() {
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    /** The loudest sample of the chunk as a level 0..13. */
    private static int level(byte[] buffer, int n) {
        int peak = 0;
        for (int i = 0; i + 1 < n; i += 2) {
            int sample = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
            peak = Math.max(peak, sample);
        }
        return Math.min(13, peak * 14 / 32768);
    }

    private static void writeHeader(RandomAccessFile out, long dataLength) throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(BYTES_PER_SECOND));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataLength));
    }
}
