/*
 * Holds one charge order as plain strings plus a JSON object of channel-specific data. The static
 * parser builds an instance from a server JSON reply, together with a prop id and currency type
 * supplied by the caller. It leaves the prop name, count, description and virtual coin fields
 * null; they can only be filled in through their setters.
 */
package brasaria.android.info;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

public class ChargeInfo {

    private String orderId;
    private String synAddr;
    private String chargeType;
    private String currencyType;
    private String currencyPrice;
    private String combinePrice;
    /**
     * Raw nested JSON taken from the reply's data key, kept as a JSONObject rather than split into
     * strings.
     */
    private JSONObject channelData;
    private String propId;
    private String propName;
    private String propCount;
    private String propDes;
    //虚拟币的单位 如：金币، 钻石
    private String virtualCoinUnit;
    //虚拟币数量
    private String virtualCoin;


    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSynAddr() {
        return synAddr;
    }

    public void setSynAddr(String synAddr) {
        this.synAddr = synAddr;
    }

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencytype) {
        this.currencyType = currencytype;
    }

    public String getCurrencyPrice() {
        return currencyPrice;
    }

    public void setCurrencyPrice(String price) {
        this.currencyPrice = price;
    }

    public JSONObject getChannelData() {
        return channelData;
    }

    public void setChannelData(JSONObject channelData) {
        this.channelData = channelData;
    }

    public void setPropId(String propId) {
        this.propId = propId;
    }

    public String getPropId() {
        return propId;
    }

    public void setPropName(String name) {
        this.propName = name;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropCount(String count) {
        propCount = count;
    }

    public String getPropCount() {
        return propCount;
    }

    public void setPropDes(String des) {
        propDes = des;
    }

    public String getPropDes() {
        return propDes;
    }

    public String getCombinePrice() {
        return combinePrice;
    }

    public void setCombinePrice(String combinePrice) {
        this.combinePrice = combinePrice;
    }

    public String getVirtualCoinUnit() {
        return virtualCoinUnit;
    }

    public void setVirtualCoinUnit(String virtualCoinUnit) {
        this.virtualCoinUnit = virtualCoinUnit;
    }

    public String getVirtualCoin() {
        return virtualCoin;
    }

    public void setVirtualCoin(String virtualCoin) {
        this.virtualCoin = virtualCoin;
    }

    /**
     * Copies the caller's prop id and currency type, then reads orderId, currencyPrice,
     * chargeType, combinePrice and the nested data object from jObject. Each of these keys is
     * required, because getString and getJSONObject throw JSONException when a key is absent.
     */
    public static ChargeInfo praseToChargeInfo(String propId, String currencyType, JSONObject jObject) {
        ChargeInfo _info = new ChargeInfo();
        try {
        	_info.propId = propId;
            _info.currencyType = currencyType;
            _info.orderId = jObject.getString("orderId");
            // synAddr is never read from the reply; the parser always sets it to an empty string.
            _info.synAddr = "";
            _info.currencyPrice = jObject.getString("currencyPrice");
            _info.chargeType = jObject.getString("chargeType");
            _info.combinePrice = jObject.getString("combinePrice");
            _info.channelData = jObject.getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
            Logs.i("info", "praseToChargeInfo is error , e == " + e);
            // Any missing key discards the partly filled instance and returns null, so callers
            // must check for null before using the result.
            return null;
        }
        return _info;
    }
}
