/*
 * Holds the SDK's shared state as one lazily created singleton: the static Activity, user, game
 * and charge info, the init and heartbeat helpers, server init data, assets config and a prop
 * lookup. parseLocalData fills localInitData from brasaria.cfg. initMapPhoneInfo fills
 * Brasaria_Statics.mMapPhoneInfo. getRequestParams builds the JSON for init or update and encrypts
 * it with EncryptToDESFromKey. The init request embeds the pipe-separated device string from
 * getNetSourceInfo, so mActivity, the phone map and mGameInfo must be ready before it. The update
 * request reads the session id from netInitData, so netInitData must come from an earlier init.
 */
package brasaria.android.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.info.ChargeInfo;
import brasaria.android.info.GameInfo;
import brasaria.android.info.NetInitData;
import brasaria.android.info.Brasaria_UpdateInfo;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.PropInfo;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;
import brasaria.tools.android.phoneinfo.Brasaria_AdvertisingIdClient;

public class Brasaria_Entry_Model {
    /**
     * Static, so Brasaria_Entry_Account and the methods here use it without an instance. It must
     * be assigned before any method that reads assets or posts to the UI thread.
     */
    public static Activity mActivity;
    private static Brasaria_Entry_Model mBrasaria_Entry_Model;
    public Brasaria_UserInfo userInfo;
    public GameInfo mGameInfo;
    public ChargeInfo mChargeInfo;
    // 初始化网络请求类
    public Brasaria_Init_Net mBrasaria_Init_Net;
    public Brasaria_Account_HeartBeat mBrasaria_Account_HeartBeat;
    // 初始化获得的信息

    public Brasaria_UpdateInfo mUpdateInfo;
    public NetInitData netInitData;
    /**
     * Created eagerly, so it is never null, but its fields stay null until parseLocalData sets
     * them.
     */
    public LocalInitData localInitData = new LocalInitData();
    /**
     * Keyed by propId. praseProps clears and refills it, and getPropInfo reads it.
     */
    private HashMap<String, PropInfo> propsMap = new HashMap<String, PropInfo>();

    private Brasaria_Entry_Model() {
    }

    /**
     * The null check is repeated inside the class lock, so of the threads that race past the first
     * check, only the one holding the lock creates the instance.
     */
    public static Brasaria_Entry_Model getInstance() {
        if (mBrasaria_Entry_Model == null) {
            synchronized (Brasaria_Entry_Model.class) {
                if (mBrasaria_Entry_Model == null) {
                    mBrasaria_Entry_Model = new Brasaria_Entry_Model();
                }
            }
        }
        return mBrasaria_Entry_Model;
    }
    // ---------------------------请求参数组装----------------------------------
    public interface METHODS {
        /**
         * These are the values getRequestParams switches on. For any other value it returns null.
         */
        int INIT = 0; // 初始化
        int UPDATE = 1; // 检查更新
    }

    public class LocalInitData    {
        public String serviceId;
        public String channelId;
        public String opid;
        public String deviceGroupId;// 设备标识
        public String localeId;// 地区
        /**
         * Filled from the config's initUrl by splitting on '|'. It stays null when that key is
         * missing or empty.
         */
        public String[] initUrl;// 本地存储的初始化地址
        public String statisticsUrl;// 统计地址
        public String gscUrl;// 打点地址

        public LocalInitData() {

        }

        @Override
        public String toString() {
            // Logs only the identifying fields and the number of init URLs. opid and the
            // statistics and gsc URLs are omitted.
            return "serviceId = " + serviceId + ";channelId = " + channelId
                    + ";deviceGroupId = " + deviceGroupId + ";localeId = "
                    + localeId + ";initUrl len = " + initUrl.length;
        }
    }

    /**
     * Properties.load reads the file as ISO-8859-1, so the raw bytes are taken back and decoded as
     * UTF-8 to recover UTF-8 text. For example, a two-byte character first read as two Latin-1
     * characters becomes one character again. A missing key makes value null, the re-encode
     * throws, and null is returned.
     */
    public static String getPropertyString(Properties props, String key) {
        String value = props.getProperty(key);
        try {
            value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 解析本地的基础配置文件
     * */

    public void parseLocalData() {

        Properties p = new Properties();
        // try-with-resources closes the asset stream even when loading or parsing fails.
        try (InputStream in = new BufferedInputStream(mActivity.getAssets()
                    .open("brasaria.cfg"))) {
            p.load(in);
            String initurl = getPropertyString(p, "initUrl");
            if (!Brasaria_Statics.IsNull(initurl)) {
                // split takes a regex, so the pipe is escaped. For example, "a|b" yields
                // {"a","b"}.
                localInitData.initUrl = initurl.split("\\|");
            }
            localInitData.serviceId = getPropertyString(p, "serviceId");
            
            // 兼容多渠道
            localInitData.channelId = Brasaria_Statics.getChannel(mActivity);
            if (Brasaria_Statics.IsNull(localInitData.channelId)) {
                localInitData.channelId = getPropertyString(p, "channelId");
            }
            
            localInitData.deviceGroupId = getPropertyString(p,
                    "deviceGroupId");
            localInitData.localeId = getPropertyString(p, "localeId");
            localInitData.statisticsUrl = getPropertyString(p,
                    "initStatisticsUrl");
            localInitData.gscUrl = getPropertyString(p, "initGscUrl");
            localInitData.opid = getPropertyString(p, "opid");

        } catch (Exception e) {
            // Any failure logs the error and shows a config-error toast. Fields assigned before
            // the failure keep their values.
            e.printStackTrace();
            Logs.e("info", "parseLocalData, e == " + e);
            Brasaria_Toast.makeText(mActivity, Brasaria_GetResId.GetString(mActivity, "brasaria_tip_cfgerror"), Toast.LENGTH_LONG);
        }
    }

    public String getRequestParams(int method, Bundle data) {
        JSONObject jObject = null;
        String resultStr = null;
        switch (method) {
            case METHODS.INIT:
                jObject = new JSONObject();
                try {
                    jObject.put("service", "palm.platform.ucenter.init");
                    // 业务方编码=serviceId+channelId+deviceGroupId+localeId
                    String pcode = localInitData.serviceId
                            + localInitData.channelId
                            + localInitData.deviceGroupId
                            + localInitData.localeId;
                    // pCode joins the four fields with no separator. For example, "10", "2", "3"
                    // and "1" give "10231". A null field would appear as the text "null".
                    jObject.put("pCode", pcode);
                    jObject.put("netSourceInfo", getNetSourceInfo());
                    jObject.put("netSource", "1");
                    jObject.put("userType", "");
                    Logs.i("info", "netinit req params == "+ jObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even if a put above threw, so a partly built object is then encrypted. The
                // encrypted string, not the JSON itself, is what callers receive.
                resultStr = brasaria_android_SdkJni.EncryptToDESFromKey(jObject.toString(), Brasaria_Statics.SecretKey);
                break;
            case METHODS.UPDATE:
                jObject = new JSONObject();
                try {
                    jObject.put("service", "palm.platform.ucenter.sdkUpgrade");
                    // Depends on netInitData already holding the session from a successful init.
                    jObject.put("sessionId", getInstance().netInitData.getSessionId());
                    jObject.put("gameVersion", mGameInfo.getGameVersion());
                    Logs.i("info", "check update params:" + jObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resultStr = brasaria_android_SdkJni.EncryptToDESFromKey(jObject.toString(), Brasaria_Statics.SecretKey);
                break;
        }
        return resultStr;
    }

    /**
     * 解析基础信息的信息json
     * */
    public boolean parseNetInitData(String response) {
        Logs.i("info", "start parseNetInitData response = " + response);
        // Delegates to netInitData, which must already be assigned. The boolean comes straight
        // from its parser.
        return netInitData.praseToBaseInfo(response);
    }

    /**
     * Builds 14 fields in fixed order, separated by 13 pipes: mac, two "-" placeholders, model,
     * os, screen size, udid, brand, imsi, a literal 0, SDK version, game version, game resource
     * version, imei. Each empty value becomes "-", so every field keeps its position. For example,
     * a missing model gives "mac|-|-|-|os|…".
     */
    public String getNetSourceInfo() {

        Logs.i("info", "  Brasaria_Statics.mMapPhoneInfo = "
                + Brasaria_Statics.mMapPhoneInfo);
        return StringTransformation(Brasaria_Statics.mMapPhoneInfo
                .get("p_info_mac"))
                + "|"
                + "-"
                + "|"
                + "-"
                + "|"
                + StringTransformation(Brasaria_Statics.mMapPhoneInfo
                        .get("p_info_model"))
                + "|"
                + StringTransformation(Brasaria_Statics.mMapPhoneInfo
                        .get("p_info_os"))
                + "|"
                + StringTransformation(Brasaria_Statics.mMapPhoneInfo
                        .get("p_info_screensize"))
                + "|"
                + StringTransformation(Brasaria_Statics.mMapPhoneInfo
                        .get("p_info_udid"))
                + "|"
                + StringTransformation(Brasaria_Statics.mMapPhoneInfo
                        .get("p_info_brand"))
                + "|"
                + StringTransformation(Brasaria_Statics.mMapPhoneInfo
                        .get("p_info_imsi"))
                + "|0"
                + "|"
                + StringTransformation(Brasaria_Statics.SDKVER)
                + "|"
                + StringTransformation(mGameInfo.getGameVersion())
                + "|"
                + StringTransformation(mGameInfo
                        .getGameResVersion())
                + "|"
                + StringTransformation(Brasaria_Statics.mMapPhoneInfo
                        .get("p_info_imei"));
    }

    /**
     * Maps anything Brasaria_Statics.IsNull reports as empty to "-". Other strings are returned
     * unchanged.
     */
    private String StringTransformation(String str) {
        String returnstr = "";
        if (Brasaria_Statics.IsNull(str)) {
            returnstr = "-";
        } else {
            returnstr = str;
        }
        return returnstr;
    }

    /**
     * 解析道具信息
     * */

    public void praseProps(JSONObject response) {
        ArrayList<PropInfo> result = null;
        // Cleared first, so a failed parse leaves the map empty or holding only the props read
        // before the error. Null parse results are skipped, and a repeated propId keeps the last
        // entry.
        propsMap.clear();
        try {
            JSONArray propsArray = response.getJSONArray("props");
            int size = propsArray.length();
            if (size > 0) {
                result = new ArrayList<PropInfo>();
                for (int i = 0; i < size; i++) {
                    PropInfo mPropInfo = PropInfo.praseToPropInfo(propsArray
                            .getJSONObject(i));
                    if (mPropInfo != null) {
                        result.add(mPropInfo);
                        propsMap.put(mPropInfo.propId, mPropInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PropInfo getPropInfo(String propId) {
        Logs.i("info", "propsMap, Size == " + propsMap.size()
                + ", propId = " + propId);
        // Returns null for an unknown propId or before any props have been parsed.
        return propsMap.get(propId);
    }
 
    /**
     * 判断是否登陆
     * @return
     */
    public boolean isLogin(){
    	// Logged in means the user id is non-null and non-empty. userInfo itself must already be
    	// assigned.
    	if(userInfo.getUserID()!=null && !"".equals(userInfo.getUserID())){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 收集设备信息
     * */
    public void initMapPhoneInfo() {
        // Replaces the whole map on each call, so earlier keys, including a previously fetched
        // advertising id, are dropped until refilled.
        Brasaria_Statics.mMapPhoneInfo = new HashMap<>();
        Brasaria_Statics.mMapPhoneInfo.put("p_info_androidversion",
                DK_GetPhoneInfo.getInstance(mActivity).getAndroidVersion());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_devicetype",
                DK_GetPhoneInfo.getInstance(mActivity).getDeviceType());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_os",
                DK_GetPhoneInfo.getInstance(mActivity).getFirmwareOS());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_imei",
                DK_GetPhoneInfo.getInstance(mActivity).getPhoneIMEI());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_imsi",
                DK_GetPhoneInfo.getInstance(mActivity).getPhoneIMSI());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_mac",
                DK_GetPhoneInfo.getInstance(mActivity).getPhoneMAC());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_brand",
                DK_GetPhoneInfo.getInstance(mActivity).getPhoneBrand());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_model",
                DK_GetPhoneInfo.getInstance(mActivity).getPhoneModel());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_simtype",
                DK_GetPhoneInfo.getInstance(mActivity).getSimType());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_ua",
                DK_GetPhoneInfo.getInstance(mActivity).getPhoneUA());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_number",
                DK_GetPhoneInfo.getInstance(mActivity).getPhoneNumber());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_udid",
                DK_GetPhoneInfo.getInstance(mActivity).getDeviceUdid());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_screensize",
                DK_GetPhoneInfo.getInstance(mActivity).getScreenSize());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_serial",
                DK_GetPhoneInfo.getInstance(mActivity).getSERIAL());
        // 广告ID需在后台线程获取
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The advertising id is fetched on its own thread and added to the map later,
                    // so code that reads the map before that thread finishes sees no
                    // p_info_UserAdvId. On failure the key is never added and the stack trace is
                    // printed.
                    Brasaria_AdvertisingIdClient.AdInfo adInfo = Brasaria_AdvertisingIdClient
                            .getAdvertisingIdInfo(mActivity);
                    String advertisingId = adInfo.getId();
                    Logs.i("info", "advertisingId" + advertisingId);
                    Brasaria_Statics.mMapPhoneInfo.put("p_info_UserAdvId",
                            advertisingId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
