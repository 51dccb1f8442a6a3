/*
 * Drives a WebSocketServer endpoint directly, with a proxy Session whose basic remote records
 * every sendText call. Each message gets exactly one answer, added to the list in order, and the
 * assertions then check those answers by index. The test sends text messages and deflated binary
 * messages, including binary messages in a direct buffer and in an offset slice. Unknown queries,
 * undeflatable bytes and a commit refused by the database come back as status -1 JSON. A separate
 * test checks that loadProcessores fills the handler maps from the properties file.
 */
package delicacy.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import delicacy.common.BaseCollection;
import delicacy.common.CommonUtils;
import delicacy.connection.ThreadConnection;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpointConfig;

import org.junit.Test;

public class WebSocketServerTest {

	/**
	 * List-returning methods get an empty list, a method whose return type accepts answer gets
	 * answer, and all others get null. This is how the Session hands out the recording remote.
	 */
	static <T> T proxy(Class<T> type, Object answer) {
		return type.cast(Proxy.newProxyInstance(WebSocketServerTest.class.getClassLoader(), new Class<?>[] {type},
				(p, m, a) -> m.getReturnType() == List.class ? Collections.emptyList() : m.getReturnType().isInstance(answer) ? answer : null));
	}

	@Test
	public void processorsAreLoadedFromDelicacyProperties() {
		// loadProcessores returns a SystemProcessor and fills the static maps with the class names
		// the properties file lists.
		assertEquals(SystemProcessor.class, WebSocketServer.loadProcessores().getClass());
		assertEquals("delicacy.system.executor.QueryNeedToContinuedTask", AbstractProcessores.QUERIES.get("QueryNeedToContinuedTask"));
		assertEquals("delicacy.system.executor.AddDomainValue", AbstractProcessores.PROCESSORS.get("AddDomainValue"));
	}

	@Test
	public void textAndCompressedMessagesAreAnswered() throws Exception {
		AbstractProcessores.QUERIES.put("Issue6Echo", DelicacyServletTest.EchoQuery.class.getName());
		AbstractProcessores.QUERIES.put("T18Refused", TestHandlers.CommitRefused.class.getName());
		List<String> sent = new ArrayList<>();
		// sendText returns void, so the boolean from add is discarded by the proxy; only the
		// recorded text matters.
		RemoteEndpoint.Basic remote = (RemoteEndpoint.Basic) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {RemoteEndpoint.Basic.class}, (p, m, a) -> m.getName().equals("sendText") ? sent.add((String) a[0]) : null);
		WebSocketServer endpoint = new WebSocketServer();
		endpoint.start(proxy(Session.class, remote), proxy(ServerEndpointConfig.class, null));

		// The content is percent-encoded UTF-8 JSON whose key is one CJK character, and the
		// answers show it decoded back to that character.
		String message = "action=NQ_Issue6Echo&content=%7B%22%E5%90%8D%22%3A1%7D";
		endpoint.incoming(message);
		// The same text deflated with CommonUtils.compress and sent as binary must get the same
		// answer as the plain text.
		endpoint.incomingBinary(ByteBuffer.wrap(CommonUtils.compress(message.getBytes("UTF-8"))));
		endpoint.incoming("action=NQ_Nope&content=%7B%7D");
		// Bytes that are not deflated still get an answer, the status -1 error at index 3, rather
		// than breaking the session.
		endpoint.incomingBinary(ByteBuffer.wrap("not deflated".getBytes("UTF-8")));
		// as a container may hand them: a direct buffer, and a slice of a larger array
		byte[] deflated = CommonUtils.compress(message.getBytes("UTF-8"));
		// A direct buffer has no backing array, and flip sets the limit to the data just put.
		endpoint.incomingBinary(ByteBuffer.allocateDirect(deflated.length).put(deflated).flip());
		byte[] larger = new byte[deflated.length + 9];
		System.arraycopy(deflated, 0, larger, 4, deflated.length);
		// The data starts at offset 4 of a larger array, with 4 bytes before it and 5 after, so
		// reading the whole backing array from 0 would give wrong bytes.
		endpoint.incomingBinary(ByteBuffer.wrap(larger, 4, deflated.length));
		// the database refuses the commit itself: the answer is the error, not the query's result
		endpoint.incoming("action=NQ_T18Refused&content=%7B%7D");

		assertEquals("Q:{\"名\":1}", sent.get(0));
		assertEquals("Q:{\"名\":1}", sent.get(1));
		BaseCollection<?> error = new BaseCollection<>();
		error.setDataFromJSON(null, sent.get(2));
		assertEquals(-1, error.getStatus());
		assertEquals("Could not found the Query : Nope", error.getMessage());
		error.setDataFromJSON(null, sent.get(3));
		assertEquals(-1, error.getStatus());
		assertEquals("Q:{\"名\":1}", sent.get(4));
		assertEquals("Q:{\"名\":1}", sent.get(5));
		error.setDataFromJSON(null, sent.get(6));
		assertEquals(-1, error.getStatus());
		assertTrue(error.getMessage(), error.getMessage().contains("t18_refused"));
		// Auto-commit is back on after the refused commit, so the failed transaction did not leave
		// the thread's connection inside a transaction.
		assertTrue(ThreadConnection.getConnection().getConnection().getAutoCommit());
		// Seven messages got seven answers, one each.
		assertEquals(7, sent.size());
	}
}
