/*
 * Stand-in for the USB pen SDK's screen recorder, which no registry serves; written from this app's
 * calls. It captures the page through ImageRecordInterface.fillImageBuffer on the main thread: once
 * for a snapshot (a PNG in the photo folder), or at the level's frame rate while a recording runs
 * and is not paused. Frames are kept in a buffer file; endRecord encodes them into an MP4 in the
 * video folder with jcodec. There is no microphone here, so videos have no sound.
 */
package com.smart.pen.core.module;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.smart.pen.core.views.MultipleCanvasView;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageRecordModule {

    public interface ImageRecordInterface {
        /** Copies the page's ARGB_8888 pixels into buffer; returns the bytes written, 0 when none. */
        int fillImageBuffer(ByteBuffer buffer);

        void recordTimeChange(int recordTime);

        /** 1 to 99: encoding progress; 100: the video is written; 0 or less: failure. */
        void videoCodeState(int state);
    }

    private final ImageRecordInterface mImageRecordInterface;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mSavePhotoDir;
    private String mSaveVideoDir;
    private int mRecordLevel = 13;
    private int mPageWidth, mPageHeight, mRecordWidth, mRecordHeight;
    private boolean isRecording;
    private boolean isPause;
    private int mFrameRate;
    private int mTicks;
    private int mFrames;
    private File mBufferFile;
    private DataOutputStream mBufferOut;

    public ImageRecordModule(ImageRecordInterface imageRecordInterface) {
        mImageRecordInterface = imageRecordInterface;
    }

    public void setSavePhotoDir(String dir) {
        mSavePhotoDir = dir;
    }

    public void setSaveVideoDir(String dir) {
        mSaveVideoDir = dir;
    }

    public void setRecordLevel(int level) {
        mRecordLevel = level;
    }

    public int getRecordLevel() {
        return mRecordLevel;
    }

    public void init() {
        new File(mSavePhotoDir).mkdirs();
        new File(mSaveVideoDir).mkdirs();
    }

    public boolean setRecordSize(int width, int height) {
        return setRecordSize(width, height, width, height);
    }

    /**
     * The page is captured at width x height and recorded at zoomWidth x zoomHeight, both made
     * even for the encoder; false for a size that cannot be recorded.
     */
    public boolean setRecordSize(int width, int height, int zoomWidth, int zoomHeight) {
        if (isRecording || width <= 0 || height <= 0 || zoomWidth < 2 || zoomHeight < 2
                || zoomWidth > width || zoomHeight > height) {
            return false;
        }
        mPageWidth = width;
        mPageHeight = height;
        mRecordWidth = zoomWidth & ~1;
        mRecordHeight = zoomHeight & ~1;
        return true;
    }

    public boolean getIsRecording() {
        return isRecording;
    }

    public void setIsPause(boolean pause) {
        isPause = pause;
    }

    public boolean getIsPause() {
        return isPause;
    }

    public boolean startRecord() {
        if (isRecording || mRecordWidth <= 0 || mSaveVideoDir == null) {
            return false;
        }
        try {
            mBufferFile = File.createTempFile("record", ".frames");
            mBufferOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mBufferFile)));
        } catch (IOException e) {
            return false;
        }
        // The units digit of the level sets the rate: 5, 10 or 15 frames a second.
        mFrameRate = Math.max(1, mRecordLevel % 10) * 5;
        mTicks = 0;
        mFrames = 0;
        isPause = false;
        isRecording = true;
        mImageRecordInterface.recordTimeChange(0);
        mHandler.post(mCaptureFrame);
        return true;
    }

    private final Runnable mCaptureFrame = new Runnable() {
        @Override
        public void run() {
            if (!isRecording) {
                return;
            }
            if (!isPause) {
                Bitmap frame = capture(mPageWidth, mPageHeight);
                if (frame != null) {
                    try {
                        writeFrame(Bitmap.createScaledBitmap(frame, mRecordWidth, mRecordHeight, true), mBufferOut);
                        mFrames++;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                mTicks++;
                if (mTicks % mFrameRate == 0) {
                    mImageRecordInterface.recordTimeChange(mTicks / mFrameRate);
                }
            }
            mHandler.postDelayed(this, 1000 / mFrameRate);
        }
    };

    /**
     * Stops capturing and encodes the frames on a background thread; the states reach the
     * interface on the main thread.
     */
    public void endRecord() {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        isPause = false;
        mHandler.removeCallbacks(mCaptureFrame);
        final File bufferFile = mBufferFile;
        final int frames = mFrames;
        final int frameRate = mFrameRate;
        final int width = mRecordWidth;
        final int height = mRecordHeight;
        final File videoFile = new File(mSaveVideoDir, fileName() + ".mp4");
        try {
            mBufferOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int state = encode(bufferFile, frames, frameRate, width, height, videoFile);
                bufferFile.delete();
                postState(state);
            }
        }).start();
    }

    private int encode(File bufferFile, int frames, int frameRate, int width, int height, File videoFile) {
        if (frames == 0) {
            return -1;
        }
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(bufferFile)));
            try {
                SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(videoFile, frameRate);
                Picture picture = Picture.create(width, height, ColorSpace.RGB);
                byte[] rgb = picture.getPlaneData(0);
                for (int i = 0; i < frames; i++) {
                    in.readFully(rgb);
                    encoder.encodeNativeFrame(picture);
                    postState(1 + i * 98 / frames);
                }
                encoder.finish();
            } finally {
                in.close();
            }
            return 100;
        } catch (IOException e) {
            e.printStackTrace();
            videoFile.delete();
            return -2;
        }
    }

    /**
     * Writes the frame as RGB bytes, each less 128, as jcodec keeps them.
     */
    private static void writeFrame(Bitmap frame, OutputStream out) throws IOException {
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            rgb[i * 3] = (byte) (((pixels[i] >> 16) & 0xFF) - 128);
            rgb[i * 3 + 1] = (byte) (((pixels[i] >> 8) & 0xFF) - 128);
            rgb[i * 3 + 2] = (byte) ((pixels[i] & 0xFF) - 128);
        }
        out.write(rgb);
    }

    private void postState(final int state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mImageRecordInterface.videoCodeState(state);
            }
        });
    }

    /**
     * Saves the page as a PNG in the photo folder. The page's size comes from the interface where
     * it also manages the page, as before any recording no record size is set.
     */
    public boolean saveSnapshot() {
        int width = mPageWidth;
        int height = mPageHeight;
        if (mImageRecordInterface instanceof MultipleCanvasView.CanvasManageInterface) {
            MultipleCanvasView.CanvasManageInterface page = (MultipleCanvasView.CanvasManageInterface) mImageRecordInterface;
            width = page.getPenCanvasWidth();
            height = page.getPenCanvasHeight();
        }
        Bitmap bitmap = capture(width, height);
        if (bitmap == null) {
            return false;
        }
        File file = new File(mSavePhotoDir, fileName() + ".png");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private Bitmap capture(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
        try {
            if (mImageRecordInterface.fillImageBuffer(buffer) != buffer.capacity()) {
                return null;
            }
        } catch (RuntimeException e) {
            // the page is not laid out at this size yet: its pixels do not fit the buffer
            return null;
        }
        buffer.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    private static String fileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
