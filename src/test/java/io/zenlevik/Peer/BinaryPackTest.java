/*
 * Round-trips values through BinaryPack and compares them with the input. The inputs are a map of
 * string, double, integers, boolean and null; a raw byte array; and a JSONObject, which comes back
 * as a Map holding its array as a List.
 */
package io.zenlevik.Peer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinaryPackTest {

    @Test
    public void packAndUnpackRoundTrip() throws Exception {
        BinaryPack pack = new BinaryPack();
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("name", "Asha");
        value.put("band", 7.5);
        // Map equality compares Integer and Long by type. Unpacking must therefore give Integer
        // for 1 and 2 and Long for 3L << 40, which needs more than 32 bits.
        value.put("parts", Arrays.asList(1, 2, 3L << 40));
        value.put("passed", true);
        // The null value must come back under its key, because map equality counts the key.
        value.put("note", null);

        assertEquals(value, pack.unpack(pack.pack(value)));
        // byte[] has identity equals, so the contents are compared with assertArrayEquals.
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) pack.unpack(pack.pack(new byte[]{1, 2, 3})));
        Map<?, ?> fromJson = (Map<?, ?>) pack.unpack(pack.pack(new JSONObject("{\"words\":[\"a\",\"b\"]}")));
        assertEquals(Arrays.asList("a", "b"), (List<?>) fromJson.get("words"));
    }
}
