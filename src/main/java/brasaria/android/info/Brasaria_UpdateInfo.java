/*
 * Turns the server's update-check JSON into an update descriptor holding the update kind, download
 * address, description HTML, new version name and file size. After parsing, praseToUpdateInfo
 * checks UpdateManager.getNotToastVersion(): a non-forced update whose version equals that stored
 * version is reported as no update.
 */
package brasaria.android.info;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.update.UpdateManager;

public class Brasaria_UpdateInfo {
	public static final int Brasaria_UpdateInfo_TYPE_Force = 1;			// 强制更新
	public static final int Brasaria_UpdateInfo_TYPE_NotMandatory = 2;			// 非强制更新
	public static final int Brasaria_UpdateInfo_TYPE_Not = 3;			// 无更新
	/**
	 * Starts at TYPE_Not (3), so an object whose code was never parsed reports no update.
	 */
	private int UpdateType = Brasaria_UpdateInfo_TYPE_Not;
	
	private String updateUrl;
	private String htmlData;
	private String newVersionName;
	private String fileSize;
	
	public int getUpdateType() {
		return UpdateType;
	}
	public void setUpdateType(int updateType) {
		this.UpdateType = updateType;
	}
	public String getUpdateUrl() {
		return updateUrl;
	}
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
	public String getHtmlData() {
		return htmlData;
	}
	public void setHtmlData(String htmlData) {
		this.htmlData = htmlData;
	}
	public String getNewVersionName() {
		return newVersionName;
	}
	public void setNewVersionName(String newVersionName) {
		this.newVersionName = newVersionName;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	
	
	/**
	 * Parse errors are only printed and the object is still returned with whatever was set before
	 * the failing key; e.g. code "1" with a missing url gives type 1 and a null url.
	 */
	public static Brasaria_UpdateInfo praseToUpdateInfo(JSONObject jObject) {
		Brasaria_UpdateInfo updateinfo = new Brasaria_UpdateInfo();
		try {
			updateinfo.setUpdateType(Integer.parseInt(jObject.getString("code")));
			updateinfo.setUpdateUrl(jObject.getString("url")); 
			updateinfo.setFileSize(jObject.getString("fileSize")); 
			updateinfo.setHtmlData(jObject.getString("description"));
			updateinfo.setNewVersionName(jObject.getString("version"));
			
			String lastNotToastVersion = UpdateManager.getNotToastVersion();
			// For example, code "2" with a matching version becomes 3, while code "1" stays 1.
			if(lastNotToastVersion != null && lastNotToastVersion.equals(updateinfo.getNewVersionName())){
				if(updateinfo.getUpdateType() != Brasaria_UpdateInfo_TYPE_Force){
					updateinfo.setUpdateType(Brasaria_UpdateInfo_TYPE_Not);
				}
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return updateinfo;
	}
}
