package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.debug;

import com.brilaro.wiz.Wiz;
import com.brilaro.wiz.connector.datasource.WIZDataSource;

import java.io.IOException;
import java.util.Random;

import org.slf4j.LoggerFactory;

/**
 * Developer tool: leaves in the resources repository what cut-off downloads of the downloadable
 * content leave, contents that no commit refers to, so that their compacting can be tried.
 */
public class WizTrashSimulator {

    /** How many downloads are simulated. */
    static final int DOWNLOADS = 50;
    /** The size of each simulated download, in bytes. */
    static final int DOWNLOAD_SIZE = 64 * 1024;

    private final WIZDataSource mDataSource;
    private final Random mRandom = new Random();

    public WizTrashSimulator(WIZDataSource dataSource) {
        mDataSource = dataSource;
    }

    /**
     * Writes the contents of downloads that are never committed; stops when interrupted.
     *
     * @return how many contents were written
     */
    public int simulateDLCManager() throws IOException {
        final Wiz wiz = mDataSource.getWiz();
        int written = 0;
        for (int i = 0; i < DOWNLOADS && !Thread.currentThread().isInterrupted(); i++) {
            final byte[] content = new byte[DOWNLOAD_SIZE];
            mRandom.nextBytes(content);
            wiz.writeBlob(content);
            written++;
        }
        LoggerFactory.getLogger(WizTrashSimulator.class).info("left {} uncommitted downloads in {}", written, mDataSource);
        return written;
    }
}
