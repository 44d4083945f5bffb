/*
 * Runs a local HttpServer with fixed routes and checks that HttpRequester's requests and downloads
 * end in the right engine or GameApp callbacks. Before each test the server starts on a free port
 * and a fresh GameApp is set up, which initializes HttpRequester. After each test the slow route
 * is released and the server stopped. Results arrive on other threads, so await polls the log
 * until the expected message shows up.
 */
package com.brisaro.HOGame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
	/**
	 * Prefixes of the engine stub's log for request-finished, download-finished and
	 * download-progress, in that order.
	 */
	private static final String REQUEST = "ncallback_49c3a9cbf848091726430375888954bf ";
	private static final String FINISHED = "ncallback_dcb39f456a2002f3e563217fbbd12fe7 ";
	private static final String PROGRESS = "ncallback_c9f83b1b61cdc0ae56c1f1adf94bdadd ";
	/**
	 * 20 bytes: the whole file every download must end up with.
	 */
	private static final byte[] CONTENT = "0123456789abcdefghij".getBytes();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Stays closed so /slow cannot answer until the test or stop counts it down.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String base;
	private ActivityController<GameApp> controller;

	private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		// For the JDK server a length of -1 means no body; 0 would mean a chunked body of unknown
		// length.
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Before
	public void start() throws IOException {
		// Port 0 lets the system pick a free port; base reads it back once the server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/text", exchange -> answer(exchange, 200, "hello".getBytes()));
		server.createContext("/fail", exchange -> answer(exchange, 500, new byte[0]));
		server.createContext("/echo", exchange -> answer(exchange, 200, exchange.getRequestBody().readAllBytes()));
		server.createContext("/moved", exchange -> {
			// Points at /file. The test expects a download of /moved to still land all of CONTENT,
			// so the redirect is followed on the requester's side.
			exchange.getResponseHeaders().add("Location", base + "/file");
			answer(exchange, 302, new byte[0]);
		});
		// serves CONTENT, from the Range header's first byte on when there is one
		server.createContext("/file", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Every digit is kept. For example, "bytes=5-" becomes 5, and the route answers 206
			// with bytes 5 to 19.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			if (from >= CONTENT.length)
				answer(exchange, 416, new byte[0]);
			else
				answer(exchange, range == null ? 200 : 206, Arrays.copyOfRange(CONTENT, from, CONTENT.length));
		});
		// Ignores Range and always answers 200 with all 20 bytes. With 5 bytes already on disk,
		// the result must still be 20 bytes, not 25, so a 200 on a resume starts the file over.
		server.createContext("/whole", exchange -> answer(exchange, 200, CONTENT));
		// declares all of CONTENT, sends half and closes
		server.createContext("/short", exchange -> {
			exchange.sendResponseHeaders(200, CONTENT.length);
			// Declares 20 bytes but sends 10, so the client reads a premature end. The download
			// must then end with an error and leave no file.
			exchange.getResponseBody().write(CONTENT, 0, CONTENT.length / 2);
			exchange.close();
		});
		server.createContext("/slow", exchange -> {
			try {
				// An interrupt is ignored and the full answer is sent anyway.
				release.await();
			} catch (InterruptedException e) {
			}
			answer(exchange, 200, CONTENT);
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Reset so this GameApp gets the default SDK; its onCreate also initializes HttpRequester
		// for the test.
		SdkProvider.instance = null;
		controller = Robolectric.buildActivity(GameApp.class).setup();
	}

	@After
	public void stop() {
		// Released before stopping so a /slow handler still waiting on the latch can return.
		release.countDown();
		server.stop(0);
	}

	/** Waits for the message under tag that starts with prefix; the last one when several do. */
	private static String await(String tag, String prefix) throws InterruptedException {
		// 1000 polls of 10 ms each give up after about ten seconds.
		for (int i = 0; i < 1000; i++) {
			List<String> found = GameAppTest.logs(tag);
			// logs builds a new list, so removeIf leaves ShadowLog's own record alone.
			found.removeIf(message -> !message.startsWith(prefix));
			if (!found.isEmpty())
				return found.get(found.size() - 1);
			Thread.sleep(10);
		}
		throw new AssertionError("nothing under " + tag + " starts with " + prefix);
	}

	@Test
	public void requestsAnswerTheEngineOrGameApp() throws Exception {
		// true sends the result to the engine; false, on the three calls further down, sends it to
		// GameApp.onRequestFinished.
		int ok = HttpRequester.getRequest(base + "/text", true);
		int serverError = HttpRequester.getRequest(base + "/fail", true);
		int missing = HttpRequester.getRequest(base + "/missing", true);
		int post = HttpRequester.postRequest(base + "/echo", "a=1&b=2");
		int own = HttpRequester.getRequest(base + "/text", false);
		int ownServerError = HttpRequester.getRequest(base + "/fail", false);
		int ownMissing = HttpRequester.getRequest(base + "/missing", false);
		assertEquals(REQUEST + ok + ",false,hello", await("NHelper", REQUEST + ok + ","));
		// For the engine, a 500 is reported as no error with data
		// "ERROR=MOERROR_SERVER_EXCEPTION;", while a 404 is an error with empty data. On GameApp's
		// path both count as errors with empty data.
		assertEquals(REQUEST + serverError + ",false,ERROR=MOERROR_SERVER_EXCEPTION;", await("NHelper", REQUEST + serverError + ","));
		assertEquals(REQUEST + missing + ",true,", await("NHelper", REQUEST + missing + ","));
		assertEquals(REQUEST + post + ",false,a=1&b=2", await("NHelper", REQUEST + post + ","));
		assertEquals("onRequestFinished " + own + ",false,hello", await("HO", "onRequestFinished " + own + ","));
		assertEquals("onRequestFinished " + ownServerError + ",true,", await("HO", "onRequestFinished " + ownServerError + ","));
		assertEquals("onRequestFinished " + ownMissing + ",true,", await("HO", "onRequestFinished " + ownMissing + ","));
	}

	/** Downloads url, with partial already in the temporary file when it isn't null, and returns what landed. */
	private byte[] download(boolean getRequest, String url, byte[] partial) throws Exception {
		File file = folder.newFile();
		// The download goes to the target path plus ".d" first. Writing partial there sets up a
		// resume.
		File tmp = new File(file.getPath() + ".d");
		if (partial != null)
			Files.write(tmp.toPath(), partial);
		// The fifth argument asks to resume whenever a partial file was written. The POST variant
		// takes one more flag, here true.
		int id = getRequest ? HttpRequester.downloadGetRequest(url, "", file.getPath(), "", partial != null)
				: HttpRequester.downloadPostRequest(url, "", file.getPath(), "", partial != null, true);
		assertEquals(FINISHED + id + ",false", await("NHelper", FINISHED + id + ","));
		// Even when resuming from 5 bytes, the last progress is 20 of 20, so the count includes
		// the bytes already on disk.
		assertEquals(PROGRESS + id + "," + CONTENT.length + "," + CONTENT.length, await("NHelper", PROGRESS + id + ","));
		// On success the temporary file has been moved onto the target or removed.
		assertFalse(tmp.exists());
		return Files.readAllBytes(file.toPath());
	}

	@Test
	public void downloadsLandThroughTheirTemporaryFile() throws Exception {
		assertArrayEquals(CONTENT, download(false, base + "/file", null));
		assertArrayEquals(CONTENT, download(false, base + "/file", Arrays.copyOf(CONTENT, 5)));
		assertArrayEquals(CONTENT, download(false, base + "/moved", null));
		assertArrayEquals(CONTENT, download(false, base + "/file", new byte[CONTENT.length + 5]));
		assertArrayEquals(CONTENT, download(true, base + "/file", Arrays.copyOf(CONTENT, 5)));
		assertArrayEquals(CONTENT, download(true, base + "/file", new byte[CONTENT.length + 5]));
		assertArrayEquals(CONTENT, download(false, base + "/whole", Arrays.copyOf(CONTENT, 5)));
		assertArrayEquals(CONTENT, download(true, base + "/whole", Arrays.copyOf(CONTENT, 5)));
	}

	@Test
	public void cancelledCutShortAndShutDownDownloadsEndWithAnError() throws Exception {
		File file = new File(folder.getRoot(), "cancelled");
		int id = HttpRequester.downloadPostRequest(base + "/slow", "", file.getPath(), "", false, true);
		// Cancelled while the server is still holding the answer. Releasing it afterwards must
		// still give an error result and no file.
		HttpRequester.cancelRequest(id);
		release.countDown();
		assertEquals(FINISHED + id + ",true", await("NHelper", FINISHED + id + ","));
		assertFalse(file.exists());

		id = HttpRequester.downloadGetRequest(base + "/short", "", file.getPath(), "", false);
		assertEquals(FINISHED + id + ",true", await("NHelper", FINISHED + id + ","));
		assertFalse(file.exists());

		// destroy runs GameApp.onDestroy and so HttpRequester.shutdown. A download started after
		// that must still report, and must report an error.
		controller.destroy();
		id = HttpRequester.downloadPostRequest(base + "/file", "", file.getPath(), "", false, true);
		assertEquals(FINISHED + id + ",true", await("NHelper", FINISHED + id + ","));
	}
}
