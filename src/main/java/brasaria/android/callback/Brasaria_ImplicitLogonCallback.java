package brasaria.android.callback;

import org.json.JSONObject;

/**
 * 无风险回调
 * 
 */
public interface Brasaria_ImplicitLogonCallback {
	/**
	 * 当前doImplicitLogon功能触发成功
	 * @param param.result，执行结果
	 * 	==0，执行失败
	 *  ==1，执行成功*/
	void Brasaria_Success(JSONObject param); 

	/**
	 * 当前doImplicitLogon功能触发失败
	 * @param code.失败码
	 */
	void Brasaria_Fail(int code);
}
