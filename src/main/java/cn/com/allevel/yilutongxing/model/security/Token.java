/*
 * Data holder for an access token, its refresh token and an expiry value; the expiry is stored
 * boxed and reads as 0 until setExpiresIn is called.
 */
package cn.com.allevel.yilutongxing.model.security;

import cn.com.allevel.yilutongxing.model.Base;

public class Token extends Base {
	private static final long serialVersionUID = -5966905769644822758L;
	private String accessToken;
	private Long expiresIn;
	private String refreshToken;

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpiresIn() {
		return (expiresIn == null) ? 0 : expiresIn.longValue();
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setAccessToken(String token) {
		this.accessToken = token;
	}

	public void setExpiresIn(long expiresIn) {
		// The primitive is autoboxed into the Long field.
		this.expiresIn = expiresIn;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
