/*
 * Starts one Jetty server per test class before its tests and stops it after them. Subclasses put
 * a page in s_page and then request a path, through get or through open and body; every path under
 * /app reaches the one servlet, which runs that page. s_base is a new temporary folder with file/
 * made in it, served as the context's resource base.
 */
package web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Jetty on 127.0.0.1 at a free port, context /app with sessions, and a resource base holding a
 * file/ folder. Its one servlet makes a Request and hands it to the page the test has set.
 */
public class Container {
	public interface Page {
		void write(Request request) throws Exception;
	}

	static File s_base;
	static String s_url;
	/**
	 * Written by the test thread and read by Jetty's request threads, hence volatile.
	 */
	static volatile Page s_page;
	private static Server s_server;

	@BeforeClass
	public static void start() throws Exception {
		s_base = Files.createTempDirectory("web").toFile().getCanonicalFile();
		new File(s_base, "file").mkdir();
		// Port 0 lets the system choose a free port; the real one is read back after start.
		s_server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/app");
		context.setResourceBase(s_base.getPath());
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
				try {
					// Any exception from the page is wrapped so the request fails with an error
					// status instead of the error being lost.
					s_page.write(new Request(request, response));
				} catch (Exception e) {
					throw new ServletException(e);
				}
			}
		}), "/");
		s_server.setHandler(context);
		s_server.start();
		// Connector 0 is the one made from the address given to the server.
		s_url = "http://127.0.0.1:" + ((ServerConnector) s_server.getConnectors()[0]).getLocalPort() + "/app";
	}

	@AfterClass
	public static void stop() throws Exception {
		s_server.stop();
	}

	static String get(String path) throws IOException {
		return new HTTPConnection(s_url + path).getString();
	}

	/** A connection to a path under /app, sending the cookie header when it is not null. */
	static HttpURLConnection open(String path, String cookie) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(s_url + path).openConnection();
		if (cookie != null)
			connection.setRequestProperty("Cookie", cookie);
		return connection;
	}

	static String body(HttpURLConnection connection) throws IOException {
		// getInputStream throws for an error status, so body fails the test when the page threw.
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		in.close();
		// Decodes as UTF-8 whatever charset the response names.
		return out.toString("UTF-8");
	}
}
