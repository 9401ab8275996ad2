/*
 * Lets a RandomAccessFile opened read-only serve as a SeekableInput. Reads go through a reusable
 * byte array and are then copied into the caller's ByteBuffer. As with FileChannelInput, errors
 * are logged and returned as -1.
 */
package com.brilaro.wdg.ffmpeg.impl.inputs;

import com.brilaro.wdg.ffmpeg.SeekableInput;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.slf4j.LoggerFactory;

public class RandomAccessFileInput implements SeekableInput {
	RandomAccessFile myFile;
	/**
	 * Staging buffer whose length caps the size of each read; it is 2048 bytes unless another size
	 * is given.
	 */
	byte[] myBuffer;
	
	public RandomAccessFileInput(File sourceFile,int bufferSize) throws FileNotFoundException {
		myFile = new RandomAccessFile(sourceFile, "r");
		myBuffer = new byte[bufferSize];
	}
	
	public RandomAccessFileInput(File sourceFile) throws FileNotFoundException {
		this(sourceFile,2048);
	}
	
	@Override
	public long seek(long offset, int whence) {
		try
		{
			switch(whence)
			{
				case -1: // relative to the end
					myFile.seek(myFile.length() + offset);
					break;
				case 0: // absolute
					myFile.seek(offset);
					break;
				case 1: // relative to the current position
					myFile.seek(myFile.getFilePointer() + offset);
					break;
				default:
					throw new RuntimeException("Unknown whence");
			}
			return myFile.getFilePointer();
		}catch(IOException e)
		{
			LoggerFactory.getLogger(RandomAccessFileInput.class).warn("failed to seek", e);
			return -1;
		}
	}

	@Override
	public int read(ByteBuffer ms) {
		// The read size is the smaller of the buffer length and the destination limit. For
		// example, a limit of 4096 with the default buffer reads at most 2048 bytes.
		int bytesToRead = Math.min(ms.limit(),myBuffer.length);
		
		try {
			int readBytes = myFile.read(myBuffer, 0, bytesToRead);
			// RandomAccessFile signals end of file with -1. Here it becomes 0, so -1 is left to
			// mean an I/O error.
			if(readBytes<0)
			{
				//end of file: we return 0, to be posix compliant
				return 0;
			}
			// Copies the bytes read and moves the destination buffer's position forward by
			// readBytes.
			ms.put(myBuffer,0,readBytes);
			return readBytes;
		} catch (IOException e) {
			LoggerFactory.getLogger(RandomAccessFileInput.class).warn("failed to read", e);
			return -1;
		}
		 
	}

	@Override
	public long filesize() {
		try {
			return myFile.length();
		} catch (IOException e) {
			LoggerFactory.getLogger(RandomAccessFileInput.class).warn("failed to get length", e);
			return -1;
		}
	}
}
