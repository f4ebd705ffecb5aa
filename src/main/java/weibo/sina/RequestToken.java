/*
 * Token subtype that passes its auth result string unchanged to Token.
 */
package weibo.sina;

public class RequestToken extends Token{

	public RequestToken( String authResults) {
		super(authResults);
	}
}
