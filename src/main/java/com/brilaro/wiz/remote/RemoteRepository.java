package com.brilaro.wiz.remote;

import java.io.IOException;

/**
 * The far side of pull and push: a store of commits and contents, addressed by their hashes, and
 * of the head commit of each branch.
 */
public interface RemoteRepository {

    enum ObjectKind {
        COMMIT, BLOB
    }

    /**
     * The head commit of the branch, or null if the remote has no such branch.
     */
    String getHead(String branch) throws IOException;

    boolean hasObject(ObjectKind kind, String hash) throws IOException;

    /**
     * The bytes of an object; IOException if it is missing.
     */
    byte[] readObject(ObjectKind kind, String hash) throws IOException;

    void writeObject(ObjectKind kind, String hash, byte[] data) throws IOException;

    /**
     * Sets the head of branch to newHead if it still is expectedHead (null: no branch yet);
     * returns false, changing nothing, if someone else moved it meanwhile.
     */
    boolean updateHead(String branch, String expectedHead, String newHead) throws IOException;
}
