/*
 * String-to-Integer map whose get returns -1 instead of null for missing keys.
 */
package renmezo.qclassMA.util;

import java.util.HashMap;
import java.util.Map;

public class TeleMap extends HashMap<String, Integer> {
	@Override
	public Integer get(Object key) {
		if (super.get(key) != null) {
			return super.get(key);
		} else
			return -1;
	}
	
	public TeleMap getDifference(TeleMap tm) {
		TeleMap new_tm = new TeleMap();
		
		for (Map.Entry<String, Integer> e : tm.entrySet()) {
			String key = e.getKey();
			Integer value = e.getValue();
			// A missing key reads as -1, so an entry valued -1 that is absent here is not
			// reported.
			if (!this.get(key).equals(value)) {
				new_tm.put(key, value);
			}
		}
		return new_tm;
	}
}
