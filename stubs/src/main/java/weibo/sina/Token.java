// Stand-in for the Sina Weibo SDK's Token, which the weibo.sina copy lacks: a token and its
// secret, given or read from an authorization answer ("oauth_token=..&oauth_token_secret=..").
package weibo.sina;

import android.net.Uri;

public class Token {

	private String token;
	private String secret;

	public Token(String authResults) {
		Uri results = Uri.parse("?" + authResults);
		token = results.getQueryParameter("oauth_token");
		secret = results.getQueryParameter("oauth_token_secret");
	}

	Token(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}
}
