/*
 * Background heartbeat that, every configured number of minutes, sends an encrypted report of
 * session, role, server and user to the server. It then switches the floating window's feedback
 * flag from the reply. startHeartbeat reads the URL and interval once and starts a single thread
 * running run(). That loop continues while the run flag is true, and stopHeartbeat clears the flag
 * and interrupts the sleep. A missing or "0" interval, an interruption or an uncaught exception
 * also ends the loop.
 */
package brasaria.android.account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_HeartBeat implements Runnable{
    private String mUrl = null;
    /**
     * Interval in minutes, kept as a string; null or "0" disables the heartbeat.
     */
    private String mTime = null;
    /**
     * Counts requests sent, whether or not a reply came back; used only in logs.
     */
    private int count = 0;
    /**
     * Non-null from start until stopHeartbeat; it stays set even when run() exits on its own, so
     * only stopHeartbeat allows a new thread to start.
     */
    private Thread mThread = null;
    private boolean run = false;
    
    public Brasaria_Account_HeartBeat() {

    }
    
    @Override
    public void run() {
        while (run) {
            Logs.i("info", "Brasaria_Account_HeartBeat run...");
            try {
                if(!Brasaria_Statics.IsNull(mTime) && !mTime.equals("0")) {
                    // Sleeps before sending, so the first heartbeat goes out one full interval
                    // after start. For example, mTime "5" gives 1000*5*60 = 300000 ms. A
                    // non-numeric value throws NumberFormatException, which the outer catch turns
                    // into a stop.
                    Thread.sleep(1000 * Integer.parseInt(mTime) * 60);
                    JSONObject json = new JSONObject();
                    json.put("service", "palm.platform.ucenter.heartbeat");
                    // sessionId is put as returned, while the role, server and user values are
                    // passed through getNotNull.
                    json.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
                    json.put("roleId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
                    json.put("roleName", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
                    json.put("roleLevel", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleLv()));
                    json.put("roleVipLevel", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleVipLv()));
                    json.put("serverId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
                    json.put("userId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
                    json.put("heartbeatType", "1");
                    
                    if (json.length() > 0) {
                        String data = json.toString();
                        if(!Brasaria_Statics.IsNull(data)) {
                            // The request body is DES-encrypted with Brasaria_Statics.SecretKey;
                            // the reply is decrypted further down by DecryptByDESFromKey, which
                            // takes no key argument.
                            String body = brasaria_android_SdkJni.EncryptToDESFromKey(data,Brasaria_Statics.SecretKey);
                            
                            Brasaria_Go_Http go = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
                            // Blocking HTTP call on the heartbeat thread; a null reply skips
                            // parsing but still counts.
                            String res_tem = go.Get_HttpString(mUrl, body, false, true, Brasaria_Statics.getHeader(), 0);
                            if (res_tem != null) {
                                res_tem = brasaria_android_SdkJni.DecryptByDESFromKey(res_tem);
                                // Built outside the inner try, so a reply that is not valid JSON
                                // is caught by the outer handler and stops the heartbeat.
                                JSONObject returnJson = new JSONObject(res_tem);
                                // Errors in reading "data", "messages" or "show" are only logged
                                // here, and the loop keeps running.
                                try {
                                    int show = 0;
                                    JSONObject jo_main = returnJson.getJSONObject("data");
                                    JSONArray messages = jo_main.getJSONArray("messages");
                                    // show is overwritten on each pass, so it ends up holding the
                                    // last message's value; an empty array leaves it at 0.
                                    for(int i = 0; i < messages.length(); i++){
                                        JSONObject message = messages.getJSONObject(i);
                                        show = message.getInt("show");
                                    }

                                    // Any positive show turns feedback on and anything else turns
                                    // it off; the floating window is refreshed in both cases.
                                    if(show > 0) {
                                        BrasariaFloatManager.getInstance().mFeedBack = true;
                                        BrasariaFloatManager.getInstance().refresh();
                                    } else {
                                        BrasariaFloatManager.getInstance().mFeedBack = false;
                                        BrasariaFloatManager.getInstance().refresh();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Logs.i("info", "Brasaria_Account_HeartBeat is error, e = " + e);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logs.i("info", "Brasaria_Account_HeartBeat is error, e = " + e);
                                }
                                Logs.i("info", "Brasaria_Account_HeartBeat returnJson=" + returnJson);
                            }
                            count++;
                            Logs.i("info", "Brasaria_Account_HeartBeat count = " + count);
                        } else {
                            Logs.i("info", "Brasaria_Account_HeartBeat run fail, maybe JSONObject tostring is error");
                            run = false;
                            break;
                        }
                    } else {
                        Logs.i("info", "Brasaria_Account_HeartBeat run fail, json length = 0, maybe tokenId is null");
                        run = false;
                        break;
                    }
                } else {
                    Logs.i("info", "Brasaria_Account_HeartBeat stopHeartbeat, time is 0");
                    run = false;
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logs.i("info", "Brasaria_Account_HeartBeat is error, e = " + e);
                run = false;
                break;
            } catch (Exception e) {
                Logs.i("info", "Brasaria_Account_HeartBeat is error, e = " + e);
                run = false;
                break;
            }
        }
    }
   
    public void startHeartbeat() {
        // Set before the null check, so a second call while the thread exists only sets the flag
        // and starts no new thread.
        run = true;
        if (mThread == null) {
            try {
                // Read once per thread; later changes in netInitData do not reach a running
                // heartbeat.
                mUrl = Brasaria_Entry_Model.getInstance().netInitData.getHeartbeat_url();
                mTime = Brasaria_Entry_Model.getInstance().netInitData.getHeartbeat_time();
                mThread = new Thread(this);
                mThread.start();
                Logs.i("info", "Brasaria_Account_HeartBeat startHeartbeat...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void stopHeartbeat() {
        Logs.i("info", "Brasaria_Account_HeartBeat stopHeartbeat...");
        run = false;
        // interrupt() wakes a sleeping thread at once; during an HTTP call, the loop ends when it
        // next checks run.
        if (mThread != null) mThread.interrupt();
        mThread = null;
    }
}
