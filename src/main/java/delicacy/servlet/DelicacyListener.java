/*
 * Logs the caller's address and request URI as each request starts, and stores that address in the
 * session as clientIP.
 */
package delicacy.servlet;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

@WebListener
public class DelicacyListener implements ServletRequestListener {

    private static final Logger __logger = org.apache.log4j.Logger.getLogger(DelicacyListener.class);

    @Override
    public void requestDestroyed(ServletRequestEvent sre) {

    }

    @Override
    public void requestInitialized(ServletRequestEvent sre) {
        HttpServletRequest request = (HttpServletRequest) sre.getServletRequest();
        String remoteAddress = DelicacyServlet.getIPAddress(request);
        __logger.debug(String.format("accept request from [%1$s]", remoteAddress));
        __logger.debug(request.getRequestURI());

        // getSession() creates a session when none exists, so every request ends up with one
        // holding the address.
        HttpSession session = request.getSession();
        session.setAttribute("clientIP", remoteAddress);
    }

}
