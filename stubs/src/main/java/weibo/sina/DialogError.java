// Stand-in for the Sina Weibo SDK's DialogError, which the weibo.sina copy lacks: the
// authorization page could not be loaded.
package weibo.sina;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
