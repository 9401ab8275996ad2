/*
 * Checks the remote status of a branch that exists only in the local repository. One blob is
 * written and committed on master as data.ppm in a fresh temporary repository, which is then
 * compared against a stub remote that knows no heads and holds no objects. The single status entry
 * must have no remote head and list that commit and its one path as local only.
 */
package com.brilaro.wiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brilaro.wiz.remote.RemoteRepository;
import com.brilaro.wiz.remote.RemoteStatus;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class WizTest {

    /** A project saved here but not yet on the remote: its branch is all local. */
    @Test
    public void remoteStatusOfABranchTheRemoteLacks() throws Exception {
        // The repository lives in a fresh temporary folder and is closed by the try-with-resources
        // below.
        final File dir = Files.createTempDirectory("wiz").toFile();
        try (Wiz wiz = Wiz.open(dir, Options.OptionsBuilder.createDefaultV1().create())) {
            // The returned blob hash becomes the content of data.ppm in the commit.
            final String blob = wiz.writeBlob("page".getBytes(StandardCharsets.UTF_8));
            // The returned head is the commit later expected among the local-only commits.
            final String head = wiz.commit("master", null, Collections.singletonMap("data.ppm", blob), "save");

            // The stub behaves as an empty remote: no head for any branch, no object present,
            // reads fail, writes are dropped and head updates are refused.
            final List<RemoteStatus> status = wiz.getRemoteStatus(new RemoteRepository() {
                @Override
                public String getHead(String branch) {
                    return null;
                }

                @Override
                public boolean hasObject(ObjectKind kind, String hash) {
                    return false;
                }

                @Override
                public byte[] readObject(ObjectKind kind, String hash) throws IOException {
                    throw new IOException("missing " + hash);
                }

                @Override
                public void writeObject(ObjectKind kind, String hash, byte[] data) {
                }

                @Override
                public boolean updateHead(String branch, String expectedHead, String newHead) {
                    return false;
                }
            }, false);

            // One entry, for master, the only branch committed to.
            assertEquals(1, status.size());
            assertNull(status.get(0).getRemoteHead());
            assertEquals(Collections.singletonList(head), status.get(0).getLocalOnlyCommits());
            assertEquals(Collections.singletonList("data.ppm"), status.get(0).getLocallyChangedPaths());
        }
    }
}
