package brasaria.android.ranklist;

/**
 * 刷榜状态值
 * */
public class Brasaria_RankListCode {	
	/**
	 * 积分操作-加分
	 * */		
	public static final String PLUS = "0";	
	/**
	 * 积分操作-减分
	 * */
	public static final String JIAN = "1";
	/**
	 * 积分防止连点状态值
	 * */	
	public static boolean isScore = false;

}
