/*
 * Keeps the SMB host and NTLM credentials for this data source and runs each transaction block
 * against a new SmbTransaction bound to it, turning an ErrException thrown by the block into an
 * error Result.
 */
package de.brilaro.vfs.smb.ds;

import jcifs.smb.NtlmPasswordAuthentication;

import std.Err;
import std.Function;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;

public class DataSourceSmb implements DataSource {
    protected NtlmPasswordAuthentication myCredentials;
    protected String myHost;

    @Override public <T> Result<T, DSErr> execute(IsolationLevel level, Function<Result<T, DSErr>, DataSourceTransaction> block) {
        try {
            // A new transaction is created for each call, carrying the isolation level and this
            // source.
            return block.apply(new SmbTransaction(level, this));

        } catch (Err.ErrException e) {
            return Result.err((DSErr) e.getErrCause());
        }
    }

    @Override public String getId() {
        return "cifs";
    }

    String getHost() {
        return myHost;
    }

    /**
     * Clears both values, so the getters return null until the host and credentials are set again.
     */
    void logout(){
        myHost = null;
        myCredentials = null;
    }

    void setHost(String host) {
        this.myHost = host;
    }

    NtlmPasswordAuthentication getCredentials() {
        return myCredentials;
    }

    void setCredentials(NtlmPasswordAuthentication pw) {
        this.myCredentials = pw;
    }

}
