/*
 * Intercepts requests under /DelicacyServlet/, turns paging and path parameters into request
 * attributes, and forwards the request to /DelicacyServlet. limit and start become pageSize and
 * currentPage, and addtionalCondition is copied as it is. The path segments after DelicacyServlet
 * fill action, subaction and content, in that order. Requests that are not HTTP, or whose servlet
 * path lacks DelicacyServlet, return without calling the chain.
 */
package delicacy.servlet;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

@WebFilter(filterName = "DelicacyFilter", urlPatterns = {"/DelicacyServlet/*"})
public class DelicacyFilter implements Filter {

    private static final Logger __logger = org.apache.log4j.Logger.getLogger(DelicacyFilter.class);

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest sr, ServletResponse response, FilterChain fc) throws java.io.IOException, ServletException {
        if (!(sr instanceof HttpServletRequest)) {
            __logger.debug(("sr is not a HttpServletRequest"));
            return;
        }

        HttpServletRequest hsr = (HttpServletRequest) sr;

        String servletPath = hsr.getServletPath();
        __logger.debug(("servletPath = [" + servletPath + "]"));
        if (!servletPath.contains("DelicacyServlet")) {
            __logger.debug(("sr is not a DelicacyServlet Request"));
            return;
        }

        String strlimit = hsr.getParameter("limit");
        String strstart = hsr.getParameter("start");
        String additional = hsr.getParameter("addtionalCondition");

        if (delicacy.common.BaseHelpUtils.isNullOrEmpty(strlimit) || delicacy.common.BaseHelpUtils.isNullOrEmpty(strstart)) {

        } else {
            int limit = delicacy.common.BaseHelpUtils.getIntValue(strlimit);
            int start = delicacy.common.BaseHelpUtils.getIntValue(strstart);

            if (limit > 0) {
                hsr.setAttribute("pageSize", String.valueOf(limit));
                // Converts a zero-based row offset into a one-based page: start 40 with limit 20
                // gives page 3. When limit is 0 or below, neither attribute is set, so no division
                // by zero happens.
                hsr.setAttribute("currentPage", String.valueOf(start / limit + 1));
            }

        }

        if (!delicacy.common.BaseHelpUtils.isNullOrEmpty(additional)) {
            hsr.setAttribute("addtionalCondition", additional);
        }

        String[] paths = servletPath.split("/");

        // A path with at most one segment returns without forwarding.
        if (paths.length <= 1) {
            return;
        }

        boolean found = false;
        int count = 0;
        java.util.List<String> params = new java.util.ArrayList<>();
        // Collects only the segments after the first DelicacyServlet segment. For example,
        // "/DelicacyServlet/ST.user/find" gives action "ST.user" and subaction "find", and any
        // segments past the third are ignored.
        for (String p : paths) {
            if (p.equals("DelicacyServlet")) {
                found = true;
                continue;
            }

            if (found) {
                params.add(p);
            }
        }

        for(String s:params){
            switch(count){
                case 0 ->
                    hsr.setAttribute("action", s);
                case 1 ->
                    hsr.setAttribute("subaction", s);
                case 2 ->
                    hsr.setAttribute("content", s);
            }
            count++;
        }

        // The attributes set above travel with the forwarded request and response.
        hsr.getRequestDispatcher("/DelicacyServlet").forward(sr, response);

    }

    @Override
    public void destroy() {
    }

}
