package de.brilaro.cewe.applib.core.ui.task.developercfg;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A fragment without a view that finds out whether the app died in native code last time: while
 * the activity is in the foreground a marker file exists; it is deleted when the activity pauses
 * and when a Java crash is handled. A marker found on start means the process ended without
 * either, which is what a native crash does.
 */
public class NativeCrashChecker extends Fragment {

    private static final String CHECKER_FILE = "native_crash_checker";
    private static final Logger LOG = LoggerFactory.getLogger(NativeCrashChecker.class);

    private boolean mCrashedLastTime;

    private static File getCheckerFile(Context context) {
        return new File(context.getFilesDir(), CHECKER_FILE);
    }

    /**
     * Deletes the marker, so an ending of the process is not taken for a native crash.
     */
    public static void deleteCheckerFile(Context context) {
        File file = getCheckerFile(context);
        if (file.exists() && !file.delete()) {
            LOG.warn("could not delete " + file);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getCheckerFile(context).exists()) {
            mCrashedLastTime = true;
            LOG.error("the app ended in native code the last time it ran");
        }
    }

    /**
     * Whether the app ended in native code the last time it ran.
     */
    public boolean hasCrashedLastTime() {
        return mCrashedLastTime;
    }

    @Override
    public void onResume() {
        super.onResume();
        File file = getCheckerFile(requireContext());
        try {
            if (!file.exists() && !file.createNewFile()) {
                LOG.warn("could not create " + file);
            }
        } catch (IOException e) {
            LOG.warn("could not create " + file, e);
        }
    }

    @Override
    public void onPause() {
        deleteCheckerFile(requireContext());
        super.onPause();
    }
}
