package jp.cyriria.sdk.models.internal;

import jp.cyriria.sdk.models.Model;

/**
 * An identity from the game server; the token is good for identityTokenDuration seconds.
 */
public class AWSIdentity extends Model {
	public String identityId;
	public String identityToken;
	public long identityTokenDuration;
}
