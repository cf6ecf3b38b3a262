/*
 * Checks that NodeDecoder accepts only Base64 text of exactly three "|"-separated fields with a
 * numeric port, returning the decoded text unchanged. It gives null for null, non-Base64 input, a
 * missing or extra field, an empty port or a non-numeric port.
 */
package com.pellara.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import app.common.base.util.NodeDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NodeDecoderTest {

    private static String code(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void decodesOnlyHostPortPassword() {
        assertEquals("127.0.0.1|8388|pw", NodeDecoder.decode(code("127.0.0.1|8388|pw")));
        assertNull(NodeDecoder.decode(null));
        assertNull(NodeDecoder.decode("not base64!"));
        assertNull(NodeDecoder.decode(code("127.0.0.1|8388")));
        assertNull(NodeDecoder.decode(code("127.0.0.1|8388|pw|x")));
        assertNull(NodeDecoder.decode(code("127.0.0.1||pw")));
        assertNull(NodeDecoder.decode(code("127.0.0.1|port|pw")));
    }
}
