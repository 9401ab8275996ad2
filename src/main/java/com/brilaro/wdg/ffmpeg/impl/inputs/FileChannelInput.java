/*
 * Lets a FileChannel serve as a SeekableInput. Seek, size and read errors are logged and returned
 * as -1 instead of being thrown.
 */
package com.brilaro.wdg.ffmpeg.impl.inputs;

import com.brilaro.wdg.ffmpeg.SeekableInput;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.slf4j.LoggerFactory;

public class FileChannelInput implements SeekableInput {

    private final FileChannel mChannel;

    public FileChannelInput(final FileChannel channel) {
        mChannel = channel;
    }


    /**
     * The whence value -1 counts from the end, 0 from the start and 1 from the current position.
     * The new position is returned. An unknown whence throws a RuntimeException, which this catch
     * does not handle.
     */
    @Override
    public long seek(final long offset, final int whence) {
        try {
            switch (whence) {
                case -1: // relative to the end
                    mChannel.position(mChannel.size() + offset);
                    break;
                case 0: // absolute
                    mChannel.position(offset);
                    break;
                case 1: // relative to the current position
                    mChannel.position(mChannel.position() + offset);
                    break;
                default:
                    throw new RuntimeException("Unknown whence");
            }
            return mChannel.position();
        } catch (IOException e) {
            LoggerFactory.getLogger(FileChannelInput.class).warn("failed to seek", e);
            return -1;
        }
    }

    @Override
    public long filesize() {
        try {
            return mChannel.size();
        } catch (IOException e) {
            LoggerFactory.getLogger(FileChannelInput.class).warn("failed to get length", e);
            return -1;
        }
    }

    /**
     * Returns the channel's byte count. The channel reports end of stream as -1, the same value
     * returned on an IOException.
     */
    @Override
    public int read(ByteBuffer dst) {
        try {
            return mChannel.read(dst);
        } catch (IOException e) {
            LoggerFactory.getLogger(FileChannelInput.class).warn("failed to read", e);
            return -1;
        }
    }
}
