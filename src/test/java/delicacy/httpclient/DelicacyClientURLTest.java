/*
 * DelicacyClient.generateURL is checked: it joins host, port, application path and the
 * DelicacyServlet path, adds an action prefixed according to the action type, and adds a subaction
 * when one is given.
 */
package delicacy.httpclient;

import static org.junit.Assert.*;

import org.junit.Test;

public class DelicacyClientURLTest {

	@Test
	public void urlCarriesPrefixedActionAndSubaction() {
		DelicacyClient dc = new DelicacyClient("127.0.0.1", 8080, "app", null, "QueryDomainValue", "list");
		assertEquals("http://127.0.0.1:8080/app/DelicacyServlet?action=NQ_QueryDomainValue&subaction=list", dc.generateURL());
		// Types 4 and 5 both give the DW_ prefix.
		String[] prefixes = { "NQ_", "EP_", "ST_", "UP_", "DW_", "DW_" };
		for (int type = 0; type < prefixes.length; type++) {
			dc.setActionType(type);
			assertTrue(dc.generateURL(), dc.generateURL().contains("?action=" + prefixes[type] + "QueryDomainValue&"));
		}
		// The two-argument form uses the default host and port 80, encodes the space in the action
		// as "+" and adds no subaction.
		DelicacyClient plain = new DelicacyClient("svc", "A B");
		assertEquals("http://127.0.0.1:80/svc/DelicacyServlet?action=NQ_A+B", plain.generateURL());
	}
}
