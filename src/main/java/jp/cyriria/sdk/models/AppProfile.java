package jp.cyriria.sdk.models;

import java.util.List;

import jp.cyriria.sdk.models.appprofile.Param;

/**
 * A user's profile in one app, as the game server keeps it.
 */
public class AppProfile extends Model {
	public String guid;
	public String appId;
	public String level;
	public String nickname;
	public String url;
	public String avatarUrl;
	public String birthday;
	public List<Param> params;
}
