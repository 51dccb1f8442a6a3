/*
 * DelicacyServlet.doPost is driven here with proxy requests and responses, and its output bytes
 * are collected as UTF-8. Test handlers are registered under their names in AbstractProcessores'
 * QUERIES, PROCESSORS and DAOS maps. The action prefix picks the kind: NQ_ runs a query, EP_ a
 * processor whose transaction the servlet commits or rolls back, and ST_ a table handler chosen by
 * subaction. Failures come back as a BaseCollection JSON envelope with status -1 and a message,
 * read through envelope(). DelicacyListener's recording of the client address in the session is
 * checked last.
 */
package delicacy.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import delicacy.common.BaseCollection;
import delicacy.common.GenericDao;
import delicacy.common.GenericProcessor;
import delicacy.common.GenericQuery;
import delicacy.connection.ThreadConnection;
import delicacy.connection.ThreadConnectionTest;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequestEvent;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class DelicacyServletTest {

	public static class EchoQuery implements GenericQuery {
		@Override
		public String find(String json) {
			// The prefix shows which handler ran and exactly what content reached it.
			return "Q:" + json;
		}
	}

	/** Inserts a row in a transaction; content starting with "fail" throws after the insert. */
	public static class InsertProcessor implements GenericProcessor {
		/**
		 * Static so the test can check that the servlet passes its own request object through.
		 */
		static Object lastRequest;

		@Override
		public String execute(String json, Object request) throws Exception {
			lastRequest = request;
			// Leaves the transaction open for the servlet to finish; the test shows it is rolled
			// back when execute throws.
			ThreadConnection.beginTransaction();
			try (PreparedStatement ps = ThreadConnection.getConnection().getConnection()
					.prepareStatement("insert into file_transfer_progress(file_transfer_key) values (?)")) {
				ps.setString(1, json);
				ps.executeUpdate();
			}
			// Throws only after the row is written, so the rollback has to undo a real insert.
			if (json.startsWith("fail")) {
				throw new Exception("processor failed");
			}
			return "P:" + json;
		}
	}

	public static class EchoDao implements GenericDao {
		public String save(String json) { return "save:" + json; }
		public String update(String json) { return "update:" + json; }
		public String delete(String json) { return "delete:" + json; }
		public String findUsingKey(String json) { return "findUsingKey:" + json; }
		public String saveOrUpdate(String json) { return "saveOrUpdate:" + json; }
		public String find(String json, int currentPage, int pageLines, String addtionalCondition) {
			return "find:" + json + ":" + currentPage + ":" + pageLines + ":" + addtionalCondition;
		}
	}

	/**
	 * Keys end with this marker after an "ok" or "fail" prefix, which is why cleanUp deletes by
	 * "%" + marker.
	 */
	private final String marker = "issue6-" + System.nanoTime();
	private String contentType;

	@BeforeClass
	public static void register() {
		AbstractProcessores.QUERIES.put("Issue6Echo", EchoQuery.class.getName());
		AbstractProcessores.PROCESSORS.put("Issue6Insert", InsertProcessor.class.getName());
		AbstractProcessores.DAOS.put("Issue6Table", EchoDao.class.getName());
	}

	@After
	public void cleanUp() throws Exception {
		try (Connection c = ThreadConnection.getNewConnection();
				PreparedStatement ps = c.prepareStatement("delete from file_transfer_progress where file_transfer_key like ?")) {
			ps.setString(1, "%" + marker);
			ps.executeUpdate();
		}
	}

	/**
	 * Attributes and parameters are looked up separately, so each case can set either one.
	 * getReader gives a fresh reader over the body on each call, and every other method answers
	 * null.
	 */
	static HttpServletRequest request(Map<String, String> attributes, Map<String, String> parameters, String body) {
		return (HttpServletRequest) Proxy.newProxyInstance(DelicacyServletTest.class.getClassLoader(),
				new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
					switch (m.getName()) {
						case "getAttribute":
							return attributes.get(a[0]);
						case "getParameter":
							return parameters.get(a[0]);
						case "getReader":
							return new BufferedReader(new StringReader(body));
						default:
							return null;
					}
				});
	}

	/**
	 * The response proxy records the content type and hands out the capturing stream. Any other
	 * call does nothing and returns null.
	 */
	String call(HttpServletRequest request) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ServletOutputStream sos = new ServletOutputStream() {
			public void write(int b) { out.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener wl) { }
		};
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
					if (m.getName().equals("setContentType")) {
						contentType = (String) a[0];
					}
					return m.getName().equals("getOutputStream") ? sos : null;
				});
		new DelicacyServlet().doPost(request, response);
		return out.toString("UTF-8");
	}

	/**
	 * Reads the arguments as key, value pairs; an odd count would fail on the last key.
	 */
	static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Parses the servlet's JSON answer into a BaseCollection so its status and message can be
	 * checked.
	 */
	static BaseCollection<?> envelope(String json) throws Exception {
		BaseCollection<?> bc = new BaseCollection<>();
		bc.setDataFromJSON(null, json);
		return bc;
	}

	@Test
	public void queryTakesActionFromFilterAttributesParametersOrBody() throws Exception {
		// DelicacyFilter's path form puts action and content in attributes; they win over parameters
		assertEquals("Q:{\"名\":1}", call(request(map("action", "NQ_Issue6Echo", "content", "{\"名\":1}"),
				map("action", "NQ_Nope", "content", "{}"), "")));
		assertEquals("application/json;charset=UTF-8", contentType);
		// With no attributes, action and content come from the parameters.
		assertEquals("Q:{\"a\":2}", call(request(map(), map("action", "NQ_Issue6Echo", "content", "{\"a\":2}"), "")));
		// When no content parameter is given, the content is read from the request body.
		assertEquals("Q:{\"b\":3}", call(request(map(), map("action", "NQ_Issue6Echo"), "{\"b\":3}")));
		// With neither a content value nor a body, the query receives "{}".
		assertEquals("Q:{}", call(request(map("action", "NQ_Issue6Echo"), map(), "")));
	}

	@Test
	public void processorGetsRequestAndIsCommittedOrRolledBack() throws Exception {
		HttpServletRequest ok = request(map(), map("action", "EP_Issue6Insert", "content", "ok" + marker), "");
		// The processor runs on this thread's connection, and the servlet's commit makes the row
		// visible to a separate connection.
		assertEquals("P:ok" + marker, call(ok));
		assertSame(ok, InsertProcessor.lastRequest);
		assertTrue(ThreadConnectionTest.visible("ok" + marker));

		BaseCollection<?> failed = envelope(call(request(map(), map("action", "EP_Issue6Insert", "content", "fail" + marker), "")));
		assertEquals(-1, failed.getStatus());
		assertEquals("processor failed", failed.getMessage());
		// After the failure the connection is back in autocommit. The extra commit then shows no
		// pending work could still save the failed row.
		assertTrue(ThreadConnection.getConnection().getConnection().getAutoCommit());
		ThreadConnection.commit();
		assertFalse(ThreadConnectionTest.visible("fail" + marker));

		// the database refuses the commit itself: the answer is the error, not the processor's result
		AbstractProcessores.PROCESSORS.put("Issue18Refused", TestHandlers.CommitRefused.class.getName());
		BaseCollection<?> refused = envelope(call(request(map(), map("action", "EP_Issue18Refused", "content", "{}"), "")));
		assertEquals(-1, refused.getStatus());
		assertTrue(refused.getMessage(), refused.getMessage().contains("t18_refused"));
		assertTrue(ThreadConnection.getConnection().getConnection().getAutoCommit());
	}

	@Test
	public void tableActionsFollowSubactionAndPaging() throws Exception {
		// Paging values and the condition are read from attributes here while content comes from a
		// parameter; find receives them in order.
		assertEquals("find:{}:3:20:a = 1", call(request(map("action", "ST_Issue6Table", "subaction", "find",
				"pageSize", "20", "currentPage", "3", "addtionalCondition", "a = 1"), map("content", "{}"), "")));
		// Without paging values, find gets 0, 0 and a null condition.
		assertEquals("find:{}:0:0:null", call(request(map(), map("action", "ST_Issue6Table", "subaction", "find", "content", "{}"), "")));
		for (String sub : new String[] {"save", "update", "delete", "findUsingKey", "saveOrUpdate"}) {
			assertEquals(sub + ":{\"x\":1}", call(request(map(), map("action", "ST_Issue6Table", "subaction", sub, "content", "{\"x\":1}"), "")));
		}
		BaseCollection<?> noSub = envelope(call(request(map(), map("action", "ST_Issue6Table", "content", "{}"), "")));
		assertEquals(-1, noSub.getStatus());
		assertEquals("Do you missing something like subaction.", noSub.getMessage());
	}

	@Test
	public void errorsAnswerStatusMinusOneWithMessage() throws Exception {
		// An unknown name for each kind, an unknown prefix and an empty action each give their own
		// message.
		String[][] cases = {
			{"NQ_Nope", "Could not found the Query : Nope"},
			{"EP_Nope", "Could not found the Processor : Nope"},
			{"ST_Nope", "Could not found the Table Handler : Nope"},
			{"XX_Issue6Echo", "The action type is not correct !!!"},
			{"", "There are no action given ..."}};
		for (String[] c : cases) {
			BaseCollection<?> bc = envelope(call(request(map(), map("action", c[0], "content", "{}"), "")));
			assertEquals(c[0], -1, bc.getStatus());
			assertEquals(c[1], bc.getMessage());
		}
	}

	@Test
	public void listenerRecordsForwardedOrRemoteAddress() {
		// Each case pairs an x-forwarded-for value with the expected result. "unknown" or a
		// missing header falls back to the remote address.
		for (String[] c : new String[][] {{"10.1.2.3", "10.1.2.3"}, {"unknown", "127.0.0.9"}, {null, "127.0.0.9"}}) {
			Map<String, Object> session = new HashMap<>();
			// The session proxy stores setAttribute calls in a map so the recorded clientIP can be
			// read back.
			HttpSession hs = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpSession.class},
					(p, m, a) -> m.getName().equals("setAttribute") ? session.put((String) a[0], a[1]) : null);
			HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
						switch (m.getName()) {
							case "getHeader":
								return "x-forwarded-for".equals(a[0]) ? c[0] : null;
							case "getRemoteAddr":
								return "127.0.0.9";
							case "getSession":
								return hs;
							default:
								return null;
						}
					});
			// The ServletContext proxy answers null to everything; the event only needs it to be
			// non-null, and the listener reads the request.
			new DelicacyListener().requestInitialized(new ServletRequestEvent((ServletContext) Proxy.newProxyInstance(
					getClass().getClassLoader(), new Class<?>[] {ServletContext.class}, (p, m, a) -> null), request));
			assertEquals(c[1], session.get("clientIP"));
		}
	}
}
