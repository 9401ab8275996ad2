package de.brilaro.ds.cmp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

/** The cloud photos' data source without a login. */
public class DataSourceCeweMyPhotosTest {

    /** A cloud photo read while no one is logged in (e.g. after a logout) gives the login's error. */
    @Test
    public void readingAPhotoWithoutALoginGivesTheLoginsError() {
        final Result<Integer, DSErr> read = DS.read(new DataSourceCeweMyPhotos(),
                Id.create("cwcloud", "Photo", "p1"), in -> Result.ok(in.read()));
        assertTrue(read.toString(), read.isErr(DSErr.DSErrType.AuthenticationDenied));
    }
}
