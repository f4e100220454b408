package web;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * One page built with the library in a servlet, served by Jetty on 127.0.0.1, port 8080 or the
 * first argument: a nav bar, a table and a form that posts back to the page.
 */
public class Example extends HttpServlet {

	@Override
	protected void service(HttpServletRequest http_request, HttpServletResponse http_response) throws IOException {
		// Must come before anything takes the response writer, since the servlet API ignores a
		// charset set after getWriter.
		http_response.setContentType("text/html;charset=UTF-8");
		Request request = new Request(http_request, http_response);
		HTMLWriter w = request.writer;
		new Head(request, "Example").close();
		NavBar nav = new NavBar(w).setBrand("Example", "/");
		nav.open();
		nav.setActiveItem("Home").a("Home", "/").a("Sizes", "#sizes");
		nav.close();

		w.h3("Sizes");
		Table table = new Table(w).setNumColumns(2);
		table.th("Size").th("Inches");
		table.tr().td("small").td("10");
		table.tr().td("medium").td("12");
		table.tr().td("large").td("14");
		table.close();

		w.h3("Order");
		if ("POST".equals(http_request.getMethod())) {
			// The null default tells a missing name apart from one that was given.
			String name = request.getString("name", null);
			if (name == null)
				w.tag("p", "Please enter your name.");
			else
				w.tag("p", "Thank you, " + HTMLWriter.escape(name) + ": one " + HTMLWriter.escape(request.getString("size", "")) + " pizza.");
		}
		Form form = new Form("order", "/", w).setHeadText("Your order").setSubmitText("order");
		// This script replaces the default submit script, so the browser posts the form itself to
		// its action "/".
		form.setOnClick("document.getElementById('order').submit()");
		form.open();
		form.rowOpen("name");
		w.textInput("name", "30", null);
		form.rowOpen("size");
		new Select("size", new String[] { "small", "medium", "large" }).write(request);
		form.close();
		request.close();
	}

	public static void main(String[] args) throws Exception {
		// The first argument, if any, must be a port number; otherwise parseInt throws.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.addServlet(new ServletHolder(new Example()), "/*");
		server.setHandler(context);
		server.start();
		System.out.println("Example at http://127.0.0.1:" + port + "/");
		// join keeps main waiting until the server stops.
		server.join();
	}
}
