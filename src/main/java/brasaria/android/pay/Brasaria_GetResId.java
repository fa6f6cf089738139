/*
 * Resolves app resources by name at runtime with getIdentifier in the context's own package. The
 * overloads without a Context use Brasaria_Entry_Model.mActivity. An unknown name yields id 0, and
 * getString or getDrawable then throws Resources.NotFoundException.
 */
package brasaria.android.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

public class Brasaria_GetResId {
	public static int GetId(Context con,String resname,String res_type){
		String packagename = con.getPackageName();
		return con.getResources().getIdentifier(resname, res_type, packagename);
	}
	
	public static String GetString(Context con,String resname){
		return con.getResources().getString(GetId(con, resname, "string"));
	}
	public static Drawable GetDrawable(Context con,String resname){
		return con.getResources().getDrawable(GetId(con, resname, "drawable"));
	}
	
	public static String GetString(String resname){
		return Brasaria_Entry_Model.mActivity.getResources().getString(GetId(Brasaria_Entry_Model.mActivity, resname, "string"));
	}	
	@SuppressLint("NewApi")
	public static Drawable GetDrawable(String resname){
		return Brasaria_Entry_Model.mActivity.getResources().getDrawable(GetId(Brasaria_Entry_Model.mActivity, resname, "drawable"));
	}
	
	    
}
