package delicacy.servlet;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * The start of the web app.
 */
@WebServlet(urlPatterns = "/DelicacyServlet", loadOnStartup = 1)
public class DelicacyServlet extends HttpServlet {
	private static final String TODO = "issue 6: DelicacyServlet";

	public static AbstractProcessores processors = null;

	public static String getIPAddress(HttpServletRequest request) {
		throw new UnsupportedOperationException(TODO);
	}
}
