package delicacy.system.executor;

import delicacy.common.BaseCollection;
import delicacy.system.bean.BaseDomainValue;
import delicacy.system.bean.ConditionDomainValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache mapping each select id to its key-to-value pairs, filled by
 * loadSelectValueIntoMemory; the HashMap has no synchronization.
 */
public class SelectValueCache {
	public static final Map<String, Map<String, String>> SELECTVALUES = new HashMap<String, Map<String, String>>();
	
	/**
	 * Adds to existing entries without clearing first, so a repeated load overwrites matching keys
	 * and keeps stale ones; any failure is only printed, leaving a partial cache.
	 */
	public static void loadSelectValueIntoMemory() {
		try {
			ConditionDomainValue c = new ConditionDomainValue();
			BaseCollection<BaseDomainValue> res = DomainValueHandler.executeDomainValue(c, null);
			for(BaseDomainValue b : res.getCollections()) {
				Map<String, String> m = SELECTVALUES.get(b.getSelectId());
				if(m == null) {
					m = new HashMap<String, String>();
					SELECTVALUES.put(b.getSelectId(), m);
				}
				// Duplicate key columns for one select id keep the last loaded value.
				m.put(b.getKeyColumn(), b.getValueColumn());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Never returns null; an unknown id gives a fresh empty map, while a known id returns the live
	 * cached map itself.
	 */
	public static Map<String, String> getValueMap(String selectId){
		Map<String, String> m = SELECTVALUES.get(selectId);
		if (m != null) {
			return m;
		}
		return new HashMap<String, String>();
	}
	
	public static String getSelectValue(String selectId, String id) {
		Map<String, String> m = SELECTVALUES.get(selectId);
		if(m != null) {
			return m.get(id);
		}
		return null;
	}
}
