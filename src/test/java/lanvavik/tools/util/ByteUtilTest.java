/*
 * Pins ByteUtil's joining and slicing. subByte takes bytes from the first index up to but not
 * including the second, and it refuses an empty range.
 */
package lanvavik.tools.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ByteUtilTest {
	@Test public void connectPutsTheFirstArrayFirst() throws Exception {
		assertArrayEquals(new byte[] {1, 2, 3}, ByteUtil.connectBytes(new byte[] {1}, new byte[] {2, 3}));
	}

	@Test public void subByteTakesFromIncludedToExcluded() throws Exception {
		assertArrayEquals(new byte[] {2, 3}, ByteUtil.subByte(new byte[] {1, 2, 3, 4}, 1, 3));
		// In GBK each of these characters is two bytes, so bytes 4 to 8 are the third and fourth
		// characters.
		assertEquals("是谁", new String(ByteUtil.subByte("你就是谁".getBytes("GBK"), 4, 8), "GBK"));
		try {
			ByteUtil.subByte(new byte[] {1, 2}, 1, 1);
			fail("empty range accepted");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("from can not"));
		}
	}
}
