/*
 * Plays raw PCM audio through a streaming AudioTrack on the music stream. init builds the track
 * and starts it, play writes caller buffers into it, and destroy stops and releases it. play needs
 * init to have run first and destroy not yet.
 */
package com.dortarix.vinnylive;

import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlay {
    public static final int AUDIO_FRAME_SIZE = 4096;

    private final static String TAG = AudioPlay.class.getSimpleName();
    
    private AudioTrack mAudioTrack;

    public void init(int inSampleRate, int inChannelConfig, int inAudioFormat)
    {
        mAudioTrack = null;
        
        int aBufferSize = android.media.AudioTrack.getMinBufferSize(inSampleRate, inChannelConfig, inAudioFormat);

        // The buffer is at least one 4096-byte frame. A platform minimum of 3528 is raised to
        // 4096, while a larger minimum is kept.
        if( AUDIO_FRAME_SIZE > aBufferSize )
        {
            aBufferSize = AUDIO_FRAME_SIZE;
        }

        //实例化播放器
        //AudioTrack.MODE_STREAM: 如果要播放的是一个较大的文件,建议采用这种模式
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, inSampleRate,
                inChannelConfig, inAudioFormat,
                aBufferSize, AudioTrack.MODE_STREAM);
        
        // Playback starts here, so bytes passed to play are heard as soon as they are written.
        mAudioTrack.play();
    }

    public void play(byte[] inBuffer, int inSize)
    {
        mAudioTrack.write(inBuffer, 0, inSize);
    }

    public void destroy()
    {
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            // Clearing the field makes a later destroy call do nothing.
            mAudioTrack = null;
        }
    }
}
