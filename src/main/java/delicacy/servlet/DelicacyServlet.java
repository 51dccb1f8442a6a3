/*
 * Starts the application's back-end services when the container loads the servlet, and answers
 * HTTP calls by building a query, processor or table-handler class chosen by name. init loads the
 * processor registry into the static processors field, starts each socket server that
 * ThreadConnection turns on in its own thread, schedules the connection check and loads the select
 * values into memory. destroy stops what init started and closes all connections. doPost splits
 * the action into a two-letter kind and a class key, runs the matching class, commits, and writes
 * the result or the error message as UTF-8 JSON.
 */
package delicacy.servlet;

import delicacy.common.BaseCollection;
import delicacy.common.BaseHelpUtils;
import delicacy.common.CommonUtils;
import delicacy.common.GenericDao;
import delicacy.common.GenericProcessor;
import delicacy.common.GenericQuery;
import delicacy.connection.ConnectionCheckTask;
import delicacy.connection.ThreadConnection;
import delicacy.system.executor.SelectValueCache;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Timer;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The start of the web app: loads the processors, starts the socket servers that connection.properties
 * turns on and the connection check, and answers the NQ, EP and ST actions over HTTP.
 */
@WebServlet(urlPatterns = "/DelicacyServlet", loadOnStartup = 1)
public class DelicacyServlet extends HttpServlet {
	private static final Logger __logger = Logger.getLogger(DelicacyServlet.class);

	/**
	 * Public and static: null until init assigns it, and freed again in destroy.
	 */
	public static AbstractProcessores processors = null;

	/**
	 * Each server field stays null unless init started that server, and that is how destroy knows
	 * which ones to stop.
	 */
	private DelicacyServer __delicacyServer;
	private StorageServer __storageServer;
	private LicenceServer __licenceServer;
	/**
	 * Timer(String) runs its task on a non-daemon thread, so only the cancel in destroy lets that
	 * thread end.
	 */
	private final Timer __connectionCheckTimer = new Timer("connectionCheckTimer");

	@Override
	public void init() {
		// The registry is loaded before any server thread starts or any request can reach doPost.
		processors = WebSocketServer.loadProcessores();
		if (ThreadConnection.isStartupSocketServer()) {
			// The field is assigned inside the Thread argument, so it is set before the thread
			// runs.
			new Thread(__delicacyServer = new DelicacyServer()).start();
		}
		if (ThreadConnection.isStartupStorageServer()) {
			new Thread(__storageServer = new StorageServer()).start();
		}
		if (ThreadConnection.isStartupLicenceServer()) {
			new Thread(__licenceServer = new LicenceServer()).start();
		}
		// The first check runs 10 seconds after startup, then one runs every 60 seconds until the
		// timer is cancelled.
		__connectionCheckTimer.schedule(new ConnectionCheckTask(), 10000, 60000);
		SelectValueCache.loadSelectValueIntoMemory();
	}

	@Override
	public void destroy() {
		if (__delicacyServer != null) {
			__delicacyServer.stopRequest();
		}
		if (__storageServer != null) {
			__storageServer.stopRequest();
		}
		if (__licenceServer != null) {
			__licenceServer.stopRequest();
		}
		__connectionCheckTimer.cancel();
		// This relies on init having run; processors is only non-null after init.
		processors.freeCache();
		ThreadConnection.closeAllConnections();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	/**
	 * action, subaction, content and the paging values come from DelicacyFilter's attributes, else
	 * from the parameters; content may also be the body, and is {} when none is given.
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String result = null;
		try {
			String action = getValue(request, "action");
			String content = getValue(request, "content");
			// A content attribute or parameter wins over the body, which is read only when both
			// are absent.
			if (content == null) {
				content = CommonUtils.getRequestContent(request);
			}
			if (content.isEmpty()) {
				// no content given, as in the path form /DelicacyServlet/NQ_DomainValue: an empty condition
				content = "{}";
			}
			// This check comes before the substring calls, so substring(3) cannot throw. "NQ_"
			// passes with an empty class key.
			if (action == null || action.length() < 3) {
				throw new SQLException("There are no action given ...");
			}
			// Example: NQ_DomainValue gives kind "NQ" from substring(0, 2) and class key
			// "DomainValue" from substring(3). The third character is never read.
			String actionName = action.substring(3);
			__logger.info(action + " " + content);
			switch (action.substring(0, 2)) {
				case "NQ":
					// A new instance is built for each request from the class name the registry
					// returns for the key.
					result = ((GenericQuery) newInstance(AbstractProcessores.getQueryClass(actionName))).find(content);
					break;
				case "EP":
					// Only EP processors get the request itself along with the content.
					result = ((GenericProcessor) newInstance(AbstractProcessores.getProcessorClass(actionName))).execute(content, request);
					break;
				case "ST": {
					GenericDao dao = (GenericDao) newInstance(AbstractProcessores.getTableHandlerClass(actionName));
					String subaction = getValue(request, "subaction");
					// An absent or empty subaction is an error. An unknown one matches no case,
					// leaves result null and ends in the null-result answer below.
					if (subaction == null || subaction.equals("")) {
						throw new SQLException("Do you missing something like subaction.");
					}
					switch (subaction) {
						case "save":
							result = dao.save(content);
							break;
						case "update":
							result = dao.update(content);
							break;
						case "delete":
							result = dao.delete(content);
							break;
						// Paging values are read through BaseHelpUtils.getIntValue.
						// addtionalCondition is passed on as text under that exact parameter name.
						case "find":
							result = dao.find(content, BaseHelpUtils.getIntValue(getValue(request, "currentPage")),
									BaseHelpUtils.getIntValue(getValue(request, "pageSize")), getValue(request, "addtionalCondition"));
							break;
						case "findUsingKey":
							result = dao.findUsingKey(content);
							break;
						case "saveOrUpdate":
							result = dao.saveOrUpdate(content);
							break;
					}
				}
				break;
				default:
					throw new SQLException("The action type is not correct !!!");
			}
			// A null result is still answered as JSON, and the commit below still runs.
			if (result == null) {
				result = new BaseCollection().toJSON("The result is null");
			}
			// a failed commit goes to the catch below, which rolls back and answers the error
			ThreadConnection.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Every exception from lookup, instancing, the call or the commit lands here. The
			// rollback happens only when isUseDB is false, and the exception message becomes the
			// answer.
			if (!ThreadConnection.isUseDB()) {
				ThreadConnection.rollback();
			}
			result = new BaseCollection().toJSON(ex.getMessage());
		}
		// Reached after success and after failure alike, so every request gets a JSON body.
		response.setContentType("application/json;charset=UTF-8");
		response.getOutputStream().write(result.getBytes("UTF-8"));
	}

	/**
	 * An attribute set earlier on the request wins over a parameter of the same name and is turned
	 * into text with toString.
	 */
	private static String getValue(HttpServletRequest request, String name) {
		Object value = request.getAttribute(name);
		return value != null ? value.toString() : request.getParameter(name);
	}

	/**
	 * The class needs a no-argument constructor. Any failure to load or build it is thrown to
	 * doPost's catch and answered as an error.
	 */
	private static Object newInstance(String className) throws Exception {
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}

	public static String getIPAddress(HttpServletRequest request) {
		return CommonUtils.getRemoteAddress(request);
	}
}
