package brasaria.android.pay;

/**
 * 仅作 Brasaria_Statics.mBrasaria_SMSBroadcast 的类型
 */
public class Brasaria_SMSBroadcast {
}
