package delicacy.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import delicacy.system.bean.BaseSoftwareRegister;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class BaseCollectionTest {

	@Test
	public void envelopeRoundTripKeepsRowsAndPaging() throws Exception {
		BaseSoftwareRegister a = new BaseSoftwareRegister();
		a.setSoftwareRegisterId(1);
		a.setRegisterTime(new Date(1700000000123L));
		a.setMacAddress("00:11:22:33:44:55");
		a.setLicenseCode("say \"hi\"\\\n");
		a.setProcessResult(4);
		BaseSoftwareRegister b = new BaseSoftwareRegister();
		b.setSoftwareRegisterId(2);
		BaseCollection<BaseSoftwareRegister> bc = new BaseCollection<>();
		bc.setCollections(Arrays.asList(a, b));
		bc.setTotalPages(3);
		bc.setCurrentPage(2);

		BaseCollection<BaseSoftwareRegister> back = new BaseCollection<>();
		back.setDataFromJSON(BaseSoftwareRegister.newInstance(), bc.toJSON());

		assertEquals(Arrays.asList(a, b), back.getCollections());
		assertEquals(3, back.getTotalPages());
		assertEquals(2, back.getCurrentPage());
		assertEquals(0, back.getStatus());
	}

	@Test
	public void errorEnvelopeHasStatusMinusOneAndMessage() throws Exception {
		BaseCollection<BaseSoftwareRegister> back = new BaseCollection<>();
		back.setDataFromJSON(null, new BaseCollection<BaseSoftwareRegister>().toJSON("no such \"action\""));
		assertEquals(-1, back.getStatus());
		assertEquals("no such action", back.getMessage());
	}

	@Test
	public void malformedJsonThrowsWithMessage() {
		for (String bad : new String[] {"{\"a\":", "{\"a\" 1}", "[1,]", "{\"a\":tru}", "\"open"}) {
			try {
				JsonParser.parse(bad);
				throw new AssertionError("parsed: " + bad);
			} catch (Exception ex) {
				assertTrue(ex.getMessage(), ex.getMessage().startsWith("JSON:"));
			}
		}
	}
}
