/*
 * Wraps a native media demuxer and decoder that is reached through a handle in myPointer and fed
 * by an InputAbstraction callback. Callers read packets with readFrame, decode them with
 * decodeCurrentFrame and copy pixels into an RGBA bitmap with getCurrentFrame. decodeNextFrame and
 * makeSnapshot combine these calls: they seek, skip packets from other streams and decode until a
 * frame is ready. destroy frees the native instance, and finalize also calls it.
 */
package com.brilaro.wdg.ffmpeg.impl;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.ffmpeg.InputAbstraction;
import com.brilaro.wdg.ffmpeg.MediaFile;
import com.brilaro.wdg.ffmpeg.VideoStream;

import java.nio.ByteBuffer;
import java.util.logging.Logger;

public class VideoData implements MediaFile {
	/**
	 * Handle to the native instance; zero means it was never created or has been destroyed.
	 */
	private long myPointer;
	
	
	native long Create(InputAbstraction callback);
	native void Destroy(long pointer);
	native int GetNumStreams(long pointer);
	public native com.brilaro.wdg.ffmpeg.DataStream GetStream(int index);
	native int ReadFrame();
	native int GetCurrentFrame(int width, int height, ByteBuffer buffer);
	native boolean ReadStreamInfo();
	native int DecodeCurrentFrame();
	native String GetFormatLongName(long pointer);
	native String GetFormatShortName(long pointer);
	native boolean isSeekable();
	
	public VideoData(InputAbstraction cb) throws Exception
	{
		myPointer = Create(cb);
		if(myPointer==0)
		{
			throw new Exception("Instance creation failed");
		}
	}
	
	/**
	 * Zeroes the handle after freeing it, so a second call, for example from finalize, does
	 * nothing.
	 */
	public void destroy()
	{
		if(myPointer!=0)
		{
			Destroy(myPointer);
			myPointer = 0;
		}
	}
	
	@Override
	public int getNumberOfStreams() {
		return GetNumStreams(myPointer);
	}



	/**
	 * A negative native result is an error code and becomes an exception; zero gives false and a
	 * positive result gives true.
	 */
	@Override
	public boolean readFrame() throws Exception {
		int result = ReadFrame();
		if(result<0)
		{
			throw new Exception("Error: "+result);
		}
		return result > 0;
	}
	
	@Override
	public boolean decodeCurrentFrame() throws Exception {
		int result = DecodeCurrentFrame();
		if(result<0)
		{
			throw new Exception("error decoding frame: "+result);
		}
		return result>0;
	}

	@Override
	public void getCurrentFrame(IBitmap bitmap) throws Exception{
		if(bitmap.getPixelFormat()!=PixelFormat.PM_RGBA_8888)
		{
			throw new IllegalArgumentException("Only RGBA bitmaps...");
		}
		try
		{
			// The bitmap is locked only for this copy, and the finally block unlocks it even when
			// the native call fails or returns an error.
			int result = GetCurrentFrame(bitmap.getWidth(), bitmap.getHeight(), bitmap.lockData());
			if(result<0)
				throw new Exception("Retrieving current frame produced error "+result);
		}finally
		{
			bitmap.unlockData();
		}
	}

	@Override
	public com.brilaro.wdg.ffmpeg.DataStream getStream(int index) {
		DataStream stream= (DataStream) GetStream(index);
		if(stream!=null)
		{
			// Gives the stream a reference back to this media file.
			stream.setBackRef(this);
		}
		return stream; 
	}

	@Override
	public boolean readStreamInfo() {
		return ReadStreamInfo();
	}
	
	public native int getCurrentFrameWidth();
	public native int getCurrentFrameHeight();
	public native float getCurrentFrameTime();
	public native float getCurrentFrameDuration();
	public native int getCurrentFrameStreamIndex();
	
	@Override
	protected void finalize() {
		destroy();
	}

	/**
	 * Keeps the stream index of the current packet. While decoding gives no frame, it reads
	 * further packets and skips any from other streams. It returns false as soon as readFrame
	 * gives false.
	 */
	@Override
	public boolean decodeNextFrame() throws Exception {
		int streamIndex = getCurrentFrameStreamIndex(); 
		while(!decodeCurrentFrame())
		{
			do
			{
				if(!readFrame())
				{
					return false;
				}
			}while(getCurrentFrameStreamIndex()!=streamIndex);
		}
		return true;
	}

	@Override
	public native boolean seekFrame(int streamIndex, float time);

	@Override
	public VideoDataStream getBestVideoStream() {
		VideoDataStream best = null;
		// A later stream replaces the current best only when it has at least as many pixels and a
		// frame rate that is not lower. For example, 1280x720 at 30 stays ahead of 1920x1080 at
		// 25.
		for(int i=0;i<getNumberOfStreams();i++)
		{
			com.brilaro.wdg.ffmpeg.DataStream stream = getStream(i);
			if(stream!=null && stream instanceof VideoStream)
			{
				VideoDataStream vs = (VideoDataStream) stream;
				if(best==null)
				{
					best = vs;
				}else
				{
					if(best.getWidth() * best.getHeight() <= vs.getWidth() * vs.getHeight())
					{
						if(!(best.getFrameRate() > vs.getFrameRate()))
						{
							//Fallback: using more resolution and same or more framerate will 
							// be really better
							best = vs;
						}
					}
				}
			}
		}
		return best;
	}

	@Override
	public String getFormatShortName() {
		if(myPointer!=0)
		{
			return GetFormatShortName(myPointer);
		}else
		{
			return null;
		}
	}

	@Override
	public String getFormatLongName() {
		if(myPointer!=0)
		{
			return GetFormatLongName(myPointer);
		}else
		{
			return null;
		}
	}

	@Override
	public boolean makeSnapshot(VideoStream stream, float time, IBitmap bitmap) throws Exception {
		if(stream==null)
		{
			stream = getBestVideoStream();
		}
		if(stream==null)
		{
			throw new Exception("No video-stream");
		}
		// A null bitmap is caught here before its pixel format is read.
		if(bitmap==null || bitmap.getPixelFormat()!=PixelFormat.PM_RGBA_8888)
		{
			throw new Exception("Need an rgba bitmap as destination");
		}
		// Clamps the time into the range from 0 to the stream duration, so -3 becomes 0 and a time
		// after the end becomes the duration.
		time = Math.max(0,time);
		time = Math.min(stream.getDuration(), time);
		
		if(!seekFrame(stream.getIndex(), time))
		{
			throw new Exception("Seeking to keyframe failed");
		}
		
		//now read until we have a frame with the stream
		while(true)
		{
			if(!readFrame())
			{
				return false;
			}
			if(getCurrentFrameStreamIndex()==stream.getIndex())
			{
				break;
			}
		}
		
		//now we read the next frames until the delta of timing is small enough
		do
		{
			if(!decodeNextFrame())
			{
				return false;
			}
			Logger.getLogger(VideoData.class.getName()).info("Snapshotting@"+getCurrentFrameTime());
			//TODO: check delta
			break; 
		}while(true);

		getCurrentFrame(bitmap);
		
		return true;
	}

	
}
