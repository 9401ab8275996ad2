package de.brilaro.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

import de.brilaro.core.concurrent.ListeningExecutorService;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTLocalFile;

/**
 * Shows a video of a file list by its first frame, which is read from the video's local file on
 * the given executor (the videos of a list share it, so that few are decoded at once).
 */
public class ViewVideo extends ViewImage2 {

    private final Executor mExecutor;
    private DTO mDto;

    /**
     * @param executorService the executor that the frames are read on
     */
    public ViewVideo(Context context, ListeningExecutorService executorService) {
        super(context);
        mExecutor = Exec.from(executorService);
    }

    /**
     * @param animated true to animate the change of the selection, as images do
     */
    public void setEnableSelectAnim(boolean animated) {
        setSelectionAnimationEnabled(animated);
    }

    /**
     * Shows the first frame of the video of the entry, read in the background.
     */
    public void setVideoAsync(DTO dto) {
        mDto = dto;
        final File file = dto.get(DTLocalFile.class, null);
        loadAsync(mExecutor, () -> readFirstFrame(file));
    }

    /**
     * @return the index of the frame shown, -1 while none is shown
     */
    public int getCurrentFrameIndex() {
        return isBitmapShown() ? 0 : -1;
    }

    @Override
    protected void retry() {
        if (mDto != null) {
            setVideoAsync(mDto);
        }
    }

    private static Result<Bitmap, DSErr> readFirstFrame(File file) {
        if (file == null) {
            return Result.err(DSErr.auto(new IOException("the video has no local file")));
        }
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            final Bitmap frame = retriever.getFrameAtTime(0);
            return frame != null
                    ? Result.ok(frame)
                    : Result.err(DSErr.auto(new IOException("no frame in " + file)));
        } catch (RuntimeException e) {
            return Result.err(DSErr.auto(new IOException("cannot read the video " + file, e)));
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // the frame was read or the error is known; a failed release changes neither
            }
        }
    }
}
