package jp.cyriria.sdk.models.internal;

import jp.cyriria.sdk.models.Model;

/**
 * Temporary AWS credentials from the game server; keyExpire is a UTC time, yyyy-MM-dd'T'HH:mm:ss'Z'.
 */
public class AWSCredential extends Model {
	public String accessKey;
	public String secretKey;
	public String sessionToken;
	public String keyExpire;
}
