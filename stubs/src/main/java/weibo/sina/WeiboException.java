// Stand-in for the Sina Weibo SDK's WeiboException, which the weibo.sina copy lacks.
package weibo.sina;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
