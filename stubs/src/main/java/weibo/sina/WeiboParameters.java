// Stand-in for the Sina Weibo SDK's WeiboParameters, which the weibo.sina copy lacks: the
// parameters of an API request, in the order added.
package weibo.sina;

import java.util.LinkedHashMap;

public class WeiboParameters extends LinkedHashMap<String, String> {

	public void add(String key, String value) {
		put(key, value);
	}
}
