/*
 * Reports entering and leaving the user center, each with a flag and a message.
 */
package brasaria.android.callback;

public abstract class Brasaria_UserCenterCallback {
    public abstract void Brasaria_UserCenterIn(boolean tag, String msg);
    public abstract void Brasaria_UserCenterOut(boolean tag, String msg);
}
