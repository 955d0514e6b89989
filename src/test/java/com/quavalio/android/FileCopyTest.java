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

	@Test
	public void allFourCopiesReproduceTheInput() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
		File in = new File(dir, "in.bin");
		Files.write(in.toPath(), data);
		File out = new File(dir, "out.bin");
		Files.write(out.toPath(), new byte[9000]);

		FileCopy.copyIO(in.getPath(), out.getPath());
		assertArrayEquals(data, Files.readAllBytes(out.toPath()));
		FileCopy.copyNIO(in.getPath(), new File(dir, "nio").getPath());
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "nio").toPath()));
		FileCopy.copyTransfer(in.getPath(), new File(dir, "transfer").getPath());
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "transfer").toPath()));
		FileCopy.copyMap(in.getPath(), new File(dir, "map").getPath());
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "map").toPath()));
	}
}
