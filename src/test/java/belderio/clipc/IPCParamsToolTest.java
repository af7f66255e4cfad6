/*
 * Checks that IPCParamsTool.AssembleParams packs a list of values into bytes and that ParseParams
 * gives them back in the same order with the same types. It also checks that bytes ParseParams
 * cannot read give null rather than an exception, and that an unsupported value type is refused
 * with an exception.
 */
package belderio.clipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class IPCParamsToolTest {
    @Test
    public void everyTypeSurvivesTheRoundTrip() {
        byte[] raw = {1, 2, 3};
        // The ten values cover each kind the test relies on, including a byte array and a null.
        // The list comparison uses equals on boxed values, so a value that came back as another
        // type, such as a Byte read as an Integer, fails it.
        Object[] out = IPCParamsTool.ParseParams(IPCParamsTool.AssembleParams(
                (byte) 7, (short) -3, 42, 1L << 40, 1.5f, 2.25d, true, "héllo", raw, null));
        assertEquals(Arrays.asList((byte) 7, (short) -3, 42, 1L << 40, 1.5f, 2.25d, true, "héllo"),
                Arrays.asList(out).subList(0, 8));
        assertArrayEquals(raw, (byte[]) out[8]);
        assertNull(out[9]);
        assertEquals(10, out.length);
    }

    @Test
    public void bytesThatCannotBeParsedGiveNull() {
        byte[] good = IPCParamsTool.AssembleParams("abc", 5);
        assertNull(IPCParamsTool.ParseParams(Arrays.copyOf(good, good.length - 2))); // truncated
        assertNull(IPCParamsTool.ParseParams(new byte[] {0x7f, 0, 0, 0, 1, 2, 3, 4})); // count too large
        assertNull(IPCParamsTool.ParseParams(new byte[0]));
        assertNull(IPCParamsTool.AssembleParams());
    }

    @Test(expected = RuntimeException.class)
    public void anUnsupportedTypeIsRefused() {
        IPCParamsTool.AssembleParams(new Object());
    }
}
