/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on its own thread and pushes each chunk to
 * NativeLive. It can also save each chunk to a file or notify a LiveObs callback. Callers call
 * init, then start. run reads until stopThread clears the flag or a read fails, then closes the
 * file and releases the recorder. While the static recording flag is false, zeros of the same
 * length are pushed instead, so the stream keeps its timing.
 */
package com.dortarix.vinnylive;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioRecordThread extends Thread
{
    public static final int AUDIO_FRAME_SIZE = 2048;

    private final static String TAG = AudioRecordThread.class.getSimpleName();
    /**
     * Volatile so that run sees a stopThread call made on another thread. start also checks it to
     * refuse a second start.
     */
    private volatile boolean mIsRunning = false;
    /**
     * Static, so muting applies to every recording thread at once; volatile, so the read loop in
     * run sees a change made on another thread.
     */
    private static volatile boolean audioRecording = true;

    public static boolean mIsHw;

    private LiveObs.LiveCallback mLiveCallback = null;
    private FileUtil mFileUtil = null;

    private AudioRecord mAudioRecorder;
    private int mSampleRate;
    private int mChannelConfig;
    private int mAudioFormat;
    private int mBufferSize;
    private byte[] mBuffer;
    /**
     * This buffer is never written after it is allocated, so it stays all zeros and serves as the
     * muted audio.
     */
    private byte[] mMuteBuffer;

    public AudioRecordThread()
    {
        mLiveCallback = null;
        mFileUtil = null;
    }

    public AudioRecordThread(LiveObs.LiveCallback liveCallback)
    {
        mLiveCallback = liveCallback;
        mFileUtil = null;
    }

    public AudioRecordThread(String saveFile)
    {
        mLiveCallback = null;
        mFileUtil = new FileUtil(saveFile);
    }

    public static boolean isAudioRecording() {
        return audioRecording;
    }

    public static void setAudioRecording(boolean audioRecording) {
        AudioRecordThread.audioRecording = audioRecording;
    }

    public void init()
    {
        mAudioRecorder = null;

        mSampleRate = 16000;
        mChannelConfig = AudioFormat.CHANNEL_IN_MONO; //单声道 音频的声道
        mAudioFormat = AudioFormat.ENCODING_PCM_16BIT; //音频格式 每个采样占用的比特位数
        // 2048 bytes is 1024 16-bit mono samples, which is 64 ms of audio at 16000 Hz.
        mBufferSize = AUDIO_FRAME_SIZE;

        mBuffer = new byte[mBufferSize];
        mMuteBuffer = new byte[mBufferSize];
    }

    @Override
    public void run()
    {
        if( mFileUtil != null )
        {
            mFileUtil.createFile();
        }

        /**
         * 最小的缓冲区大小：最小但不一定够用的大小。
         * 此方法可用于确定由特定采样率和音频内容格式的来构造一个AudioRecord 对象的最小缓冲区大小
         */
        int size = AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, mAudioFormat);
        // The recorder's internal buffer is at least one frame, and larger if the platform minimum
        // needs it.
        if (size < mBufferSize)
        {
            size = mBufferSize;
        }

        mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, mChannelConfig, mAudioFormat, size);

        // If the recorder failed to initialize, the loop is skipped and the thread goes straight
        // to cleanup.
        if( mAudioRecorder.getState() == AudioRecord.STATE_INITIALIZED )
        {
            mAudioRecorder.startRecording();

            while(mIsRunning)
            {
                int length = mAudioRecorder.read(mBuffer, 0, mBuffer.length);

                // A negative value is an AudioRecord error code. It ends the loop instead of
                // pushing data.
                if( length < 0 )
                {
                    Log.e(TAG, "mAudioRecorder.read error");
                    break;
                }

                if( mLiveCallback != null )
                {
                    mLiveCallback.notifyEvent(LiveObs.INFO_Record_Audio, "audio record ok");
                }

                if( mFileUtil != null )
                {
                    mFileUtil.saveToFile(mBuffer, length);
                }

                // 静音时推送全零数据
                if (isAudioRecording()) {
                    NativeLive.PushAudioData(mBuffer, length);
                } else {
                    NativeLive.PushAudioData(mMuteBuffer, length);
                }

            }
        }

        if( mFileUtil != null )
        {
            mFileUtil.closeFile();
        }

        mAudioRecorder.release();
        mAudioRecorder = null;
        mBuffer = null;
    }

    @Override
    public synchronized void start()
    {
        // Calling start again while running returns quietly. Without this check, Thread.start
        // throws IllegalThreadStateException on a thread that was already started.
        if( mIsRunning )
        {
            return;
        }

        mIsRunning = true;

        super.start();
    }

    public void stopThread() {
        // This only clears the flag. The loop ends once the current blocking read returns.
        mIsRunning = false;
    }
}
