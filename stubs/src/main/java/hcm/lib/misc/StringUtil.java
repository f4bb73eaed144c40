/*
 * Stand-in for hcm.lib.misc.StringUtil of the company library hcm.lib, which no registry serves.
 * Only the members this project calls are here.
 */
package hcm.lib.misc;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

	/**
	 * Splits str at each delimiter and appends the non-empty tokens to into, or to a new list
	 * when into is null.
	 */
	public static List cvtStr2List(String str, String delimiter, List into) {
		List result = (into == null) ? new ArrayList() : into;
		if (str == null) {
			return result;
		}
		int start = 0;
		while (start <= str.length()) {
			int end = str.indexOf(delimiter, start);
			if (end < 0) {
				end = str.length();
			}
			if (end > start) {
				result.add(str.substring(start, end));
			}
			start = end + delimiter.length();
		}
		return result;
	}
}
