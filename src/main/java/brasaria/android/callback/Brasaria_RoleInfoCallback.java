/*
 * Supplies the current role and server details as strings, each through its own abstract getter,
 * including level and VIP level.
 */
package brasaria.android.callback;

public abstract class Brasaria_RoleInfoCallback {
	public abstract String Brasaria_Roleid();
	public abstract String Brasaria_RoleName();
	public abstract String Brasaria_RoleLv();
	public abstract String Brasaria_RoleVipLv();
	public abstract String Brasaria_ServerId();
	public abstract String Brasaria_ServerName();
}
