package cn.zennozo.support.runtime.android.libmewutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StorageSolution {

	private StorageSolution() {
	}

	/**
	 * Returns the text of the file packed with the app at <code>path</code>.
	 *
	 * @throws IOException if the app holds no such file.
	 */
	public static String getPackageResource(String path) throws IOException {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		copy(openPackageResource(path), content);
		return content.toString("UTF-8");
	}

	/**
	 * Copies the file packed with the app at <code>path</code> to the app's own storage.
	 *
	 * @return the absolute path of the copy.
	 * @throws IOException if the app holds no such file.
	 */
	public static String ensureResourceOutside(String path) throws IOException {
		InputStream input = openPackageResource(path);
		File file = new File(ContextSolution.getApplicationContext().getFilesDir(), path);
		file.getParentFile().mkdirs();
		copy(input, new FileOutputStream(file));
		return file.getAbsolutePath();
	}

	private static InputStream openPackageResource(String path) throws IOException {
		InputStream input = StorageSolution.class.getClassLoader().getResourceAsStream(path);
		if (input == null)
			throw new IOException("No package resource at " + path);
		return input;
	}

	private static void copy(InputStream input, OutputStream output) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = input.read(buffer)) > 0; )
				output.write(buffer, 0, n);
		} finally {
			input.close();
			output.close();
		}
	}

}
