/*
 * Checks that the taken and changed times a cloud photo exposes as DTO fields are the JSON
 * millisecond values, unchanged. The default time zone is moved to Berlin so that any conversion
 * through the local zone would show. The old zone is restored in finally so other tests keep
 * theirs.
 */
package de.brilaro.cewe.cmp2.photos;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.brilaro.core.json.JSONObject;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTTakenAt;

/** A cloud photo listed on a phone set to a zone other than UTC. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CMPPhotoTest {

    @Test
    public void takenAndChangedTimesAreTheServersInstants() throws Exception {
        final TimeZone zone = TimeZone.getDefault();
        // Berlin is never at a UTC offset of zero, so a shift by the local zone would change the
        // instants compared below.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            final DTO dto = new CMPPhoto(new JSONObject("{\"id\":\"7\",\"name\":\"a.jpg\",\"width\":4,\"height\":3,"
                    + "\"timestamp\":1600000000000,\"tsChanged\":1600000600000,\"mimeType\":\"image/jpeg\"}")).asDTO(null).get();
            assertEquals(Long.valueOf(1600000000000L), dto.get(DTTakenAt.class).get());
            assertEquals(Long.valueOf(1600000600000L), dto.get(DTLastMod.class).get());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
