package std;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Text read back with readUTF is the text written, line breaks and all. */
public class StringsTest {

    @Test
    public void readUTFKeepsTheTextAsWritten() throws Exception {
        final String text = "<a>\r\nb</a>";
        assertEquals(text, Strings.readUTF(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    }
}
