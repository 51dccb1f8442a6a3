/*
 * Checks that HttpCookie turns a request's cookies into typed values, using a proxy request that
 * answers only getCookies. Numeric cookies come back as ints and text cookies URL-decoded, while a
 * null request, a null cookie array or a non-numeric value leaves the defaults of null and 0.
 */
package delicacy.servlet;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class HttpCookieTest {

	/**
	 * The proxy hands back the given array for getCookies and null for every other method, so
	 * HttpCookie can learn nothing from the request but its cookies.
	 */
	static HttpServletRequest request(Cookie... cookies) {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getCookies") ? cookies : null);
	}

	@Test
	public void cookiesOfARequest() {
		// The "other" cookie has no getter and must simply be skipped; the two encoded values
		// check that both percent escapes and '+' are decoded, as the expected strings below show.
		HttpCookie hc = new HttpCookie(request(new Cookie("JSESSIONID", "s1"), new Cookie("OPRERATORDEPARTMENTID", "3"),
				new Cookie("OPRERATORID", "44"), new Cookie("OPRERATORNNO", "E01"),
				new Cookie("OPRERATORNAME", "Zh%61ng+san"), new Cookie("OPRERATORPLATEID", "5"),
				new Cookie("OPRERATORROLETYPEID", "6"), new Cookie("APPLICATIONID", "7"), new Cookie("loginId", "8"),
				new Cookie("userType", "9"), new Cookie("signName", "a%20b"), new Cookie("other", "x")));
		assertEquals("s1", hc.getSessionId());
		assertEquals(3, hc.getDepartmentId());
		assertEquals(44, hc.getOperatorId());
		assertEquals("E01", hc.getOperatorNo());
		assertEquals("Zhang san", hc.getOperatorName());
		assertEquals(5, hc.getPlateId());
		assertEquals(6, hc.getRoleTypeId());
		assertEquals(7, hc.getApplicationId());
		assertEquals(8, hc.getLoginId());
		assertEquals(9, hc.getUserType());
		assertEquals("a b", hc.getSignName());
	}

	@Test
	public void noRequestOrNoCookiesLeaveDefaults() {
		assertNull(new HttpCookie(null).getSessionId());
		// Casting null to Cookie[] passes a null array rather than an empty varargs array, so
		// getCookies itself returns null.
		HttpCookie hc = new HttpCookie(request((Cookie[]) null));
		assertEquals(0, hc.getOperatorId());
		// A value that is not a number leaves the id at 0 instead of throwing.
		assertEquals(0, new HttpCookie(request(new Cookie("OPRERATORID", "x"))).getOperatorId());
	}
}
