// Stand-in for the Sina Weibo SDK's AccessToken, which the weibo.sina copy lacks.
package weibo.sina;

public class AccessToken extends Token {

	private String expiresIn;

	public AccessToken(String token, String secret) {
		super(token, secret);
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}
}
