/*
 * Holds one purchasable item as strings and builds it from a JSON object.
 */
package brasaria.android.info;

import org.json.JSONException;
import org.json.JSONObject;

public class PropInfo {
	public String props;    
	public String propId;	// 道具ID	
	public String propName;	// 道具名称
	public String propPrice;	// 道具价格		
	public String propFile;	// 道具文件	
	public String packId;
	
	
	/**
	 * All five keys are required; if any is missing, the method returns null rather than a partial
	 * object.
	 */
	public static PropInfo praseToPropInfo(JSONObject jObject) {
		PropInfo propinfo = new PropInfo();
		try {
			propinfo.propId = jObject.getString("propId");
			propinfo.propName = jObject.getString("propName");
			propinfo.propPrice = jObject.getString("propPrice");
			propinfo.propFile = jObject.getString("propFile");
			propinfo.packId = jObject.getString("packId");
			
		} catch (JSONException e) {
			e.printStackTrace();
			
			return null;
		}
		
		return propinfo;
	}
	
}
