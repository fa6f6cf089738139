/*
 * Keeps the current game server and role details, along with the game and resource version
 * strings. When a role-info callback is installed, the server and role getters ask the callback on
 * every call instead of returning the stored fields, so the matching setters then have no visible
 * effect. The version getters always return the stored fields.
 */
package brasaria.android.info;

import brasaria.android.callback.Brasaria_RoleInfoCallback;

public class GameInfo {

	/**
	 * A mutable static shared by all instances; it starts as the online value and can be compared
	 * against the two constants below.
	 */
	public static String GameType = "1";
	public static final String GameType_Online = "1";
	public static final String GameType_Console = "2";

	private String gameServerName;
	private String gameServerId;
	private String roleName;
	private String roleId;
	private String roleLv;
	private String roleVipLv;
	private String gameVersion;
	private String gameResVersion;
	/**
	 * Null by default, which means the getters fall back to the fields set through the setters.
	 */
	private Brasaria_RoleInfoCallback mBrasaria_RoleInfoCallback = null;

	public String getGameServerName() {
		if (mBrasaria_RoleInfoCallback != null)
			return mBrasaria_RoleInfoCallback.Brasaria_ServerName();
		return gameServerName;
	}

	public void setGameServerName(String gameservername) {
		this.gameServerName = gameservername;
	}

	public String getGameServerId() {
		if (mBrasaria_RoleInfoCallback != null)
			return mBrasaria_RoleInfoCallback.Brasaria_ServerId();
		return gameServerId;
	}

	public void setGameServerId(String gameServerId) {
		this.gameServerId = gameServerId;
	}

	public String getRoleName() {
		if (mBrasaria_RoleInfoCallback != null)
			return mBrasaria_RoleInfoCallback.Brasaria_RoleName();
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleId() {
		if (mBrasaria_RoleInfoCallback != null)
			return mBrasaria_RoleInfoCallback.Brasaria_Roleid();
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleLv() {
		if (mBrasaria_RoleInfoCallback != null)
			return mBrasaria_RoleInfoCallback.Brasaria_RoleLv();
		return roleLv;
	}

	public void setRoleLv(String rolelv) {
		this.roleLv = rolelv;
	}

	public String getRoleVipLv() {
		if (mBrasaria_RoleInfoCallback != null)
			return mBrasaria_RoleInfoCallback.Brasaria_RoleVipLv();
		return roleVipLv;
	}

	public void setRoleVipLv(String roleviplv) {
		this.roleVipLv = roleviplv;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public String getGameResVersion() {
		return gameResVersion;
	}

	public void setGameVersion(String ver) {
		this.gameVersion = ver;
	}

	public void setGameResVersion(String resver) {
		this.gameResVersion = resver;
	}

	/**
	 * Blanks the server and role fields to empty strings rather than null, and leaves the versions
	 * and the callback in place, so an installed callback still answers the getters afterwards.
	 */
	public void clean() {
		gameServerId = "";
		gameServerName = "";
		roleId = "";
		roleName = "";
		roleLv = "";
		roleVipLv = "";
	}
	
	public Brasaria_RoleInfoCallback getmBrasaria_RoleInfoCallback() {
		return mBrasaria_RoleInfoCallback;
	}

	public void setmBrasaria_RoleInfoCallback(
			Brasaria_RoleInfoCallback mBrasaria_RoleInfoCallback) {
		this.mBrasaria_RoleInfoCallback = mBrasaria_RoleInfoCallback;
	}
	

}
