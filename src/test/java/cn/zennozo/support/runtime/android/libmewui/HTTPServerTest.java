/*
 * Checks the local HTTP server over real sockets. Each test starts one on a port from freePort,
 * through uifs for a single file or vfs for a folder, and asks it through get, whose one string of
 * status, content type and body fits a single assertEquals.
 */
package cn.zennozo.support.runtime.android.libmewui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HTTPServerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Kept, so that no server is finalized, and so stopped, while a test runs.
	 */
	private HTTPServer server;

	private static int freePort() throws IOException {
		// Port 0 lets the system pick any free port; the socket closes on return, so the server
		// can bind that number.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Returns the status, the content type and the body that <code>path</code> answers.
	 */
	private static String get(int port, String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		// With this timeout, a request the server leaves unanswered throws SocketTimeoutException
		// after 500 ms, as the suspend test expects.
		connection.setReadTimeout(500);
		int status = connection.getResponseCode();
		// From 400 up getInputStream throws, so the body of an error is read from the error
		// stream.
		try (InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			// The content type itself can hold a space, so callers that need only the status take
			// split(" ")[0].
			return status + " " + connection.getContentType() + " " + new String(body.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private File write(String name, String content) throws IOException {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void uifsAnswersItsFileAtTheRootAnd404Elsewhere() throws Exception {
		int port = freePort();
		server = HTTPServer.uifs(write("ui.html", "<p>garden</p>").getPath(), port);
		assertEquals("200 text/html; charset=utf-8 <p>garden</p>", get(port, "/"));
		// The file is served only at the root, not under its own name.
		assertEquals(404, Integer.parseInt(get(port, "/ui.html").split(" ")[0]));
	}

	@Test
	public void vfsAnswersTheFilesUnderItsRoot() throws Exception {
		write("site/index.html", "home");
		write("site/data/a.json", "{\"a\":1}");
		int port = freePort();
		server = HTTPServer.vfs(new File(folder.getRoot(), "site").getPath(), port);
		assertEquals("200 text/html; charset=utf-8 home", get(port, "/"));
		// The query string is not part of the lookup, and JSON gets no charset.
		assertEquals("200 application/json {\"a\":1}", get(port, "/data/a.json?x=1"));
		assertEquals(404, Integer.parseInt(get(port, "/data/b.json").split(" ")[0]));
	}

	@Test
	public void aSecondServerOnAPortInUseThrows() throws Exception {
		String ui = write("ui.html", "ui").getPath();
		int port = freePort();
		server = HTTPServer.uifs(ui, port);
		assertThrows(HTTPServer.HTTPServerException.class, () -> HTTPServer.uifs(ui, port));
		assertThrows(HTTPServer.HTTPServerException.class, () -> HTTPServer.uifs(ui + ".missing", freePort()));
		assertThrows(HTTPServer.HTTPServerException.class, () -> HTTPServer.vfs(folder.getRoot().getPath(), port));
	}

	@Test
	public void aSuspendedServerAnswersOnlyAfterResume() throws Exception {
		int port = freePort();
		// The last argument true starts the server suspended, so the first request times out.
		server = HTTPServer.uifs(write("ui.html", "ui").getPath(), port, 32, true);
		assertThrows(SocketTimeoutException.class, () -> get(port, "/"));
		server.resume();
		assertEquals("200 text/html; charset=utf-8 ui", get(port, "/"));
		server.suspend();
		assertThrows(SocketTimeoutException.class, () -> get(port, "/"));
	}

}
