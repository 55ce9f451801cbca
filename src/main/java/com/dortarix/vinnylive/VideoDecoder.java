/*
 * Decodes H.264 into frames of width*height*3/2 bytes using Android's MediaCodec with byte-buffer
 * output. A caller constructs it with the expected frame size, calls init to create and start the
 * codec, then calls Decode to queue each compressed unit and GetDecodeVideoFrame to poll for one
 * decoded frame, which is copied, cropped when the codec pads its output, into a
 * LiveObs.DecodeVideoInfo. init calls close first, so re-initialising releases the old codec
 * before making a new one.
 */
package com.dortarix.vinnylive;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Wraps an Android MediaCodec H.264 decoder. Each input's timestamp goes into the codec with it,
 * and each decoded frame takes the one the codec hands back.
 */
public class VideoDecoder {
    private static final String TAG = "VideoDecoder";
    private static final String MIME_AVC = "video/avc"; // H.264 Advanced Video
    private int[] mSupportedColorFormats =new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,  //nv12
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar};//i420
    private MediaCodec mMediaCodec = null;
    MediaFormat mMediaFormat = null;
    private boolean mDebug=true;
    private int m_width;
    private int m_height;
    private byte[] mRawFrame = null;
    private FileUtil mFileUtil = null;
    RandomAccessFile mRawfile = null;

    private int mFrameSize = 0;
    private long mLatestPts = -1;


    @SuppressLint("NewApi")
    public VideoDecoder(int width, int height)
    {

        m_width = width;
        m_height = height;
        // One 4:2:0 frame is a full luma plane plus a half-size chroma block: 640x480 gives 307200
        // + 153600 = 460800 bytes, and every frame handed out has this size.
        mFrameSize = width * height * 3 /2;

    }
    @SuppressLint("NewApi")
    public int init() {
        close();
        Log.w(TAG, "init codec "+ m_width + "x" + m_height);
        mMediaFormat = MediaFormat
                .createVideoFormat(MIME_AVC,
                        m_width, m_height);
        mMediaFormat.setInteger(MediaFormat.KEY_WIDTH, m_width);
        mMediaFormat
                .setInteger(MediaFormat.KEY_HEIGHT, m_height);
        try {
            mMediaCodec = MediaCodec.createDecoderByType(MIME_AVC);
            // No surface is given, so decoded frames come back in output byte buffers for
            // GetDecodeVideoFrame to copy. Only IOException from codec creation is caught and
            // turned into -1.
            mMediaCodec.configure(mMediaFormat, null, null, 0);
            mMediaCodec.start();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @SuppressLint("NewApi")
    public void close() {
        Log.w(TAG, "close codec ");
        // The nested finally blocks make release run even if stop throws and clear the field even
        // if release throws, so a later close, such as the one init makes, never touches a
        // released codec.
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
            } finally {
                try {
                    mMediaCodec.release();
                } finally {
                    mMediaCodec = null;
                }
            }
        }
        if (mMediaFormat != null) {
            mMediaFormat = null;
        }
        if(mRawfile!=null)
        {
            try {
                mRawfile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRawfile=null;
        }

    }

    @SuppressLint("NewApi")
    private void SetSupportedColorFormat(MediaFormat mf)
    {
        int get_one_colorfmt=0;
        MediaCodecInfo.CodecCapabilities caps = mMediaCodec.getCodecInfo().getCapabilitiesForType(MIME_AVC);
        for(int f:mSupportedColorFormats)
        {
            boolean breakloop=false;
            for (int x : caps.colorFormats)
            {
                if (f== x)
                {
                    Log.w(TAG, "found colorformat " + x);
                    get_one_colorfmt=f;
                    breakloop=true;
                    break;
                }
            }
            if (breakloop)
                break;
        }
        if(get_one_colorfmt>0)
            mf.setInteger(MediaFormat.KEY_COLOR_FORMAT, get_one_colorfmt);
        else
        {
            Log.w(TAG, "not  colorformat found");
        }
    }

    @SuppressLint("NewApi")
    private void CodecDump(MediaCodec mMediaCodec){

        MediaCodecInfo codecInfo = mMediaCodec.getCodecInfo();

        Log.w(TAG,String.format("Codec %s, mime %s ",mMediaCodec.getName(),codecInfo.getName()));
        MediaCodecInfo.CodecCapabilities capa = codecInfo.getCapabilitiesForType(MIME_AVC);
        for (int j =0;j<capa.colorFormats.length;j++) {
            Log.i(TAG,String.format(" Codec %s support color Formats %d",codecInfo.getName(),capa.colorFormats[j]));
        }
        //dump all decoder
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i <numCodecs;i++)
        {
            MediaCodecInfo codec_info = MediaCodecList.getCodecInfoAt(i);
            if (codec_info.isEncoder())
                continue;
            Log.i(TAG,codec_info.getName());
            String[] mime_list = codec_info.getSupportedTypes();
            for (int j =0;j<mime_list.length;j++) {
                if (mime_list[j].equalsIgnoreCase(MIME_AVC)) {
                    Log.i(TAG,String.format("Codec %s, mime %s ", codec_info.getName(), mime_list[j]));
                }
            }
        }
    }


@SuppressLint("NewApi")
public boolean  Decode(byte[] nv,long ts)
{
    long startTime=0;

    if (mDebug) {
        startTime = System.currentTimeMillis();

        Log.w(TAG, "video Decode 1 time " + (System.currentTimeMillis() - startTime)+"ts="+ts);
    }

    boolean bRet=true;

if (mLatestPts >= ts) {
    mLatestPts += 1;
}else
    mLatestPts = ts;

    Log.d(TAG, "will decode " + nv.length + " data, ts=" + ts);

    try {
        ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        // A timeout of -1 waits until the codec accepts more input, which can depend on the caller
        // draining output through GetDecodeVideoFrame.
        int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
        Log.w(TAG, "video Decode  dequeueInputBuffer inputBufferIndex="+inputBufferIndex);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            // The whole unit goes into one buffer at offset 0; data larger than the buffer makes
            // put throw, and the catch below turns that into false. ts is multiplied by 1000 for
            // the codec's microsecond clock and divided back when the frame comes out, so 40 is
            // queued as 40000 and returned as 40.
            inputBuffer.put(nv);
            mMediaCodec.queueInputBuffer(
                    inputBufferIndex,
                    0,
                    nv.length,
                    ts*1000,
                    0);
        } else
        {
            Log.e(TAG, " get input buffer failed.");
            bRet= false;
        }
        if (mDebug) {

            Log.w(TAG, "video Decode  2 time deltaTime="
                    + (System.currentTimeMillis() - startTime) + " inputBufferIndex="
                    + inputBufferIndex);
        }
    }
    catch (Throwable e)
    {
        // Any failure, including a codec that was never created, is logged and reported as false
        // instead of thrown.
        bRet=false;
        e.printStackTrace();
    }
    return  bRet;

}
    @SuppressLint("NewApi")
    public int GetDecodeVideoFrame(LiveObs.DecodeVideoInfo di)
    {
        long startTime = 0;
        if (mDebug) {
            startTime = System.currentTimeMillis();
        }
        int index=-1;
        try {
            // The loop repeats only when the output buffers change; every other result leaves
            // after one pass. A timeout of 0 makes each dequeue return at once instead of waiting
            // for a frame.
            while (true) {
                ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                index=outputBufferIndex;
                if (outputBufferIndex >= 0) {

                    ByteBuffer buffer = outputBuffers[outputBufferIndex];
                    // The output format is read for each frame, so a size or color format change
                    // announced on an earlier call is picked up here.
                    MediaFormat mf = mMediaCodec.getOutputFormat();
                    int get_one_colorfmt = 0;
                    get_one_colorfmt = mf.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                    int video_width = mf.getInteger(MediaFormat.KEY_WIDTH);
                    int video_height = mf.getInteger(MediaFormat.KEY_HEIGHT);
                    int stride = mf.containsKey(MediaFormat.KEY_STRIDE) ? mf.getInteger(MediaFormat.KEY_STRIDE) : 0;

                    Log.w(TAG, "media codec format=" + get_one_colorfmt + " width=" + video_width + " height=" + video_height);

                    // di.data is reused across frames and reallocated only when its length differs
                    // from mFrameSize.
                    if (di.data == null || di.data.length != mFrameSize ) {
                        di.data = new byte[mFrameSize];
                    }

                    // A reported stride replaces the width, so the row offsets below step over the
                    // padding at the end of each row.
                    if(stride>0)
                        video_width =stride;
                    // vendor semi-planar format whose planes are padded to multiples of 32
                    if(get_one_colorfmt == 2141391876)
                    {
                        // Rounds each dimension up to a multiple of 32: 1080 becomes 1079, then
                        // (33 + 1) * 32 = 1088, while 1280 becomes 1279, then 40 * 32 = 1280.
                        video_width -= 1;
                        video_width = ( video_width / 32 + 1) * 32;
                        video_height -= 1;
                        video_height = ( video_height / 32 + 1) * 32;
                    }



                    // A padded or strided buffer is repacked row by row into a tight frame of the
                    // expected size; when sizes match, the buffer is copied whole.
                    if (video_width != m_width || video_height !=m_height)//must crop
                    {
                        int crop_top = mf.containsKey("crop-top") ? mf.getInteger("crop-top") : 0;

                        int crop_bottom = mf.containsKey("crop-bottom") ? mf.getInteger("crop-bottom") : 0;

                        int crop_left = mf.containsKey("crop-left") ? mf.getInteger("crop-left") : 0;

                        int crop_right = mf.containsKey("crop-right") ? mf.getInteger("crop-right") : 0;

                        // Crop keys that are absent or zero fall back to the full expected frame,
                        // so a crop-top of 0 also resets the bottom to m_height - 1.
                        if (crop_top <= 0 || crop_bottom <= 0)
                        {
                          crop_top = 0;
                          crop_bottom = m_height - 1;
                        }

                        if (crop_left <= 0 || crop_right <= 0)
                        {
                            crop_left = 0;
                            crop_right = m_width - 1;
                        }

                        // Crop bounds are inclusive: left 0 and right 1919 give a width of 1920.
                        int copy_width = crop_right - crop_left + 1;
                        int copy_height = crop_bottom - crop_top + 1;

                        int rawFrameSize = video_width * video_height * 3 /2;
                        if (mRawFrame == null || mRawFrame.length != rawFrameSize) {
                            mRawFrame = new byte[rawFrameSize];
                        }

                        // With an expected 1920x1080 and a 1920x1088 buffer, rawFrameSize is
                        // 3133440; chroma starts at 1920*1088 = 2088960 in the source but at
                        // 1920*1080 = 2073600 in the packed frame.
                        buffer.get(mRawFrame, 0, rawFrameSize);

                       for (int i = crop_top; i <= crop_bottom; i++) {
                           System.arraycopy(mRawFrame, video_width * i, di.data, i * copy_width, copy_width);
                       }
                        int offset = copy_width * copy_height;
                        // Copies copy_height/2 chroma rows of copy_width bytes each, which fits a
                        // semi-planar layout where each row interleaves both chroma components at
                        // full width.
                        for(int i = 0; i < copy_height/2; i++) {
                            System.arraycopy(mRawFrame, video_width * video_height + i * video_width, di.data, offset + i * copy_width, copy_width);
                        }
                    }
                    else
                    {
                        buffer.get(di.data, 0, mFrameSize);
                    }


                    di.size = mFrameSize;
                    di.width = m_width;
                    di.height = m_height;
                    // The codec returns the presentation time queued with this frame's input, in
                    // microseconds, so a frame the codec drops or reorders moves no other frame's.
                    di.ts = bufferInfo.presentationTimeUs / 1000;
                    di.mediaFormat = get_one_colorfmt;
                    // Hands the buffer back once copied; without this the codec runs out of output
                    // buffers and stops producing frames.
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);



                    break ;

                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = mMediaCodec.getOutputBuffers();
                    Log.w(TAG, "OUTPUT_BUFFERS changed");
                    continue ;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Subsequent data will conform to new format.
                    int get_one_colorfmt=0;
                    MediaFormat mf = mMediaCodec.getOutputFormat();
                    get_one_colorfmt=mf.getInteger(MediaFormat.KEY_COLOR_FORMAT);

                    Log.w(TAG, "media codec format="+get_one_colorfmt);
                    // No frame comes out on this pass; the negative format-changed code is
                    // returned and the new format is read with the next frame.
                    break ;
                } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.w(TAG, "Video need try again later");
                    break ;
                }
                break ;

            }

        }
        catch (Throwable e)
        {
            e.printStackTrace();
            // A frame that fails after its buffer was dequeued is dropped: the buffer goes back to
            // the codec, and no index is returned for it.
            if (index >= 0) {
                try {
                    mMediaCodec.releaseOutputBuffer(index, false);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                index = -1;
            }
        }



        if (mDebug) {
            Log.w(TAG, "GetDecodeVideoFrame time " + (System.currentTimeMillis() - startTime)+" outputBufferIndex="+index);
         }

        // A non-negative index means di holds a new frame; otherwise this is the codec's negative
        // info code, or -1 after a failure.
        return index;

}



}
