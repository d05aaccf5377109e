/*
 * Checks that JsonReader returns fixed defaults instead of failing: -1 for absent or wrongly typed
 * numbers, "" for strings, false for booleans. Nested arrays and objects read the same way, and
 * parse reports malformed text by returning false.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JsonReaderTest {

    @Test
    public void missingAndWronglyTypedValuesFallBackToDefaults() {
        JsonReader reader = new JsonReader();
        assertTrue(reader.parse("{\"RoomKey\":12,\"Name\":\"A\",\"Files\":[{\"FileKey\":7}],\"Members\":[3,4]}"));
        assertEquals(12L, reader.getLong("RoomKey"));
        assertEquals(-1L, reader.getLong("Missing"));
        // "Name" holds a string, so reading it as an int falls back to -1.
        assertEquals(-1, reader.getInt("Name"));
        assertEquals("", reader.getString("Missing"));
        assertFalse(reader.getBoolean("Missing"));
        assertTrue(reader.isNull("Missing"));
        assertEquals(7L, reader.getArray("Files").getArrayObject(0).getLong("FileKey"));
        assertEquals(4L, reader.getArray("Members").getArrayLong(1));
        // Index 5 of a two-element array also gives -1 rather than throwing.
        assertEquals(-1L, reader.getArray("Members").getArrayLong(5));
        // A missing object still yields a reader, so chained reads need no null check.
        assertEquals("", reader.getObject("Missing").getString("Name"));
    }

    @Test
    public void malformedTextIsRejected() {
        assertFalse(new JsonReader().parse("{not json"));
    }
}
