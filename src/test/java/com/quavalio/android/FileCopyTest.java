/*
 * Checks that each of FileCopy's four copy methods, called through the local Copy interface,
 * leaves the output byte-for-byte equal to a 5000-byte input.
 */
package com.quavalio.android;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileCopyTest {
	interface Copy {
		void copy(String in, String out) throws Exception;
	}

	@Test
	public void allFourCopiesReplaceTheOutputWithTheInput() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
		File in = new File(dir, "in.bin");
		Files.write(in.toPath(), data);
		File out = new File(dir, "out.bin");
		for (Copy c : new Copy[]{FileCopy::copyIO, FileCopy::copyNIO, FileCopy::copyTransfer, FileCopy::copyMap}) {
			// The output is refilled with 9000 zero bytes before each copy, so any bytes left past
			// the 5000 copied would fail the comparison.
			Files.write(out.toPath(), new byte[9000]);
			c.copy(in.getPath(), out.getPath());
			assertArrayEquals(data, Files.readAllBytes(out.toPath()));
		}
	}
}
