/*
 * Checks the JSON produced by BaseCollection and BaseTreeNode by writing it with toJSON and
 * reading it back with setDataFromJSON or JsonParser.parse. The tests cover rows with paging, user
 * data, the error envelope built by toJSON(message), parser failures on broken input, and the tree
 * layout with nested children and an attached bean.
 */
package delicacy.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import delicacy.system.bean.BaseSoftwareRegister;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BaseCollectionTest {

	@Test
	public void envelopeRoundTripKeepsRowsAndPaging() throws Exception {
		BaseSoftwareRegister a = new BaseSoftwareRegister();
		a.setSoftwareRegisterId(1);
		a.setRegisterTime(new Date(1700000000123L));
		a.setMacAddress("00:11:22:33:44:55");
		// The license code holds a double quote, a backslash and a newline, so the round trip has
		// to escape and unescape each of them.
		a.setLicenseCode("say \"hi\"\\\n");
		a.setProcessResult(4);
		// The second row has only its id set, so the envelope also carries a mostly empty bean.
		BaseSoftwareRegister b = new BaseSoftwareRegister();
		b.setSoftwareRegisterId(2);
		BaseCollection<BaseSoftwareRegister> bc = new BaseCollection<>();
		bc.setCollections(Arrays.asList(a, b));
		bc.setTotalPages(3);
		bc.setCurrentPage(2);

		BaseCollection<BaseSoftwareRegister> back = new BaseCollection<>();
		// Reading rows back takes BaseSoftwareRegister.newInstance() as the first argument; the
		// later tests pass null because their envelopes hold no rows.
		back.setDataFromJSON(BaseSoftwareRegister.newInstance(), bc.toJSON());

		assertEquals(Arrays.asList(a, b), back.getCollections());
		assertEquals(3, back.getTotalPages());
		assertEquals(2, back.getCurrentPage());
		// No error was set, so the status reads back as 0.
		assertEquals(0, back.getStatus());
	}

	@Test
	public void userDataSurvivesARoundTrip() throws Exception {
		BaseCollection<BaseSoftwareRegister> bc = new BaseCollection<>();
		bc.setUserData(Collections.singletonMap("a", 1));
		BaseCollection<BaseSoftwareRegister> back = new BaseCollection<>();
		back.setDataFromJSON(null, bc.toJSON());
		assertEquals(1, back.getUserData().size());
		// The value is read through Number because the assertion does not pin which numeric type
		// the parser returns.
		assertEquals(1, ((Number) back.getUserData().get("a")).intValue());
	}

	@Test
	public void errorEnvelopeHasStatusMinusOneAndMessage() throws Exception {
		BaseCollection<BaseSoftwareRegister> back = new BaseCollection<>();
		// toJSON(message) builds the error envelope: the status comes back as -1, and the message
		// "no such \"action\"" comes back as "no such action", without its double quotes.
		back.setDataFromJSON(null, new BaseCollection<BaseSoftwareRegister>().toJSON("no such \"action\""));
		assertEquals(-1, back.getStatus());
		assertEquals("no such action", back.getMessage());
	}

	@Test
	public void malformedJsonThrowsWithMessage() {
		// The five inputs break in different ways: an unfinished value, a missing colon, a
		// trailing comma, a misspelled literal and an unclosed string.
		for (String bad : new String[] {"{\"a\":", "{\"a\" 1}", "[1,]", "{\"a\":tru}", "\"open"}) {
			try {
				JsonParser.parse(bad);
				// AssertionError is an Error, not an Exception, so the catch below does not
				// swallow it when the input wrongly parses.
				throw new AssertionError("parsed: " + bad);
			} catch (Exception ex) {
				assertTrue(ex.getMessage(), ex.getMessage().startsWith("JSON:"));
			}
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void treeNodeJsonNestsChildrenAttrAndUserData() throws Exception {
		BaseSoftwareRegister attr = new BaseSoftwareRegister();
		attr.setMacAddress("m\"1");
		attr.setRegisterTime(new Date(1700000000123L));
		BaseTreeNode leaf = new BaseTreeNode();
		leaf.setId(2);
		leaf.setTitle("leaf");
		leaf.setAttr(attr);
		BaseTreeNode root = new BaseTreeNode();
		root.setId(1);
		root.setTitle("root");
		root.setExpanded(true);
		root.setUserData(Collections.singletonMap("icon", "folder"));
		root.setChildren(Arrays.asList(leaf));

		// The static toJSON writes the list of nodes as a JSON array, which the parser turns back
		// into lists and maps.
		List<Object> nodes = (List<Object>) JsonParser.parse(BaseTreeNode.toJSON(Arrays.asList(root)));
		Map<String, Object> r = (Map<String, Object>) nodes.get(0);
		// The title is written under "text", and userData entries such as "icon" become keys of
		// the node itself. "leaf" is absent on a node with children and true on the childless one.
		assertEquals("root", r.get("text"));
		assertEquals(true, r.get("expanded"));
		assertEquals("folder", r.get("icon"));
		assertNull(r.get("leaf"));
		Map<String, Object> l = ((List<Map<String, Object>>) r.get("children")).get(0);
		assertEquals(true, l.get("leaf"));
		Map<String, Object> a = (Map<String, Object>) l.get("attr");
		// attr carries id 2, which is the node's id, even though the bean itself never had an id
		// set.
		assertEquals(2, a.get("id"));
		assertEquals("m\"1", a.get("macAddress"));
		// The registerTime, including its 123 ms, must come back unchanged through
		// GenericBase.__getDate.
		assertEquals(attr.getRegisterTime(), GenericBase.__getDate(a.get("registerTime")));

		BaseTreeNode back = new BaseTreeNode();
		// The instance toJSON of a single node reads back through setDataFromJSON with its id and
		// title intact.
		back.setDataFromJSON(leaf.toJSON());
		assertEquals(Integer.valueOf(2), back.getId());
		assertEquals("leaf", back.getTitle());
	}
}
