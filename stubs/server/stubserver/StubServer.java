// Starts the stand-in content server (HTTP, port 80) and push server (UDP, port 31415) together,
// on its own (main) or from a test (start/stop). Each start begins with fresh in-memory state.
package stubserver;

import java.io.File;
import java.io.IOException;

public final class StubServer {
	public static final int HTTP_PORT = 80, PUSH_PORT = 31415;
	private static ContentServer content;
	private static PushServer push;

	/** Where data.json and img/ are: -Dstubserver.dir, else stubs/server under the working directory. */
	public static File dataDir() {
		return new File(System.getProperty("stubserver.dir", "stubs/server"));
	}

	public static synchronized void start() throws IOException {
		stop();
		content = new ContentServer(dataDir());
		push = new PushServer();
		content.start(HTTP_PORT);
		try {
			push.start(PUSH_PORT);
		} catch (IOException e) {
			content.stop();
			throw e;
		}
	}

	public static synchronized void stop() {
		if (content != null)
			content.stop();
		if (push != null)
			push.stop();
	}

	public static synchronized ContentServer content() { return content; }
	public static synchronized PushServer push() { return push; }

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server: http 127.0.0.1:" + HTTP_PORT + ", udp 127.0.0.1:" + PUSH_PORT + ", data " + dataDir().getAbsolutePath());
		Thread.currentThread().join();
	}
}
