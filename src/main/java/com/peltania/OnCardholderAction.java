package com.peltania;

/**
 * Host-side callbacks through which the engine reaches the card and the cardholder. The engine
 * drives no user interface itself, so every implementation must supply card I/O and PIN entry.
 */
public interface OnCardholderAction {
	
	/**
	 * <p><b>中文释义：</b>回调：将APDU命令传送给IC卡，并将IC卡返回的数据作为出参传出，
	 * 该方法仅处理IC卡通信（如传送信号、获取复位信息、传送APDU命令、获取应答结果）的业务，
	 * 可参考Android框架中android.nfc.tech.IsoDep的transceive(byte[] data)方法
	 * 
	 * @param apdu 发送给IC卡的APDU指令。
	 * @param outApduResponse 输出参数，IC卡返回的应答。
	 * @return 返回长度不小于2说明此次通信正常，返回0说明通信异常（如发送过程中断、没有成功接收响应等）
	 */
	public int onTransmitApdu(byte[] apdu, byte[] outApduResponse);
	
	/**
	 * <p><b>中文释义：</b>回调：获取应用包名。
	 * 
	 * @return 应用包名
	 */
	public String onGetPackagePath();
	
	/**
	 * <p><b>中文释义：</b>回调：获取持卡人输入的PIN，将安全模块加密后的PIN块
	 * 作为出参传出（<b>PBOC引擎不会操作用户界面去获取用户的PIN，而应该由调用
	 * 者去实现这一过程，PBOC只是将PIN输入相关的所有数据传送给回调接口，再接受回调的处理结果</b>）
	 * 
	 * @param pinBuffer 输出参数，安全模块（密码键盘）加密后的PIN数据
	 * @param minPinLength 接口参数，输入PIN块的最小长度（回调方法在对用户进行PIN输入交互时，
	 * 一般会使用该参数对输入的长度进行校验）
	 * @param maxPinLength 接口参数，输入PIN块的最大长度（回调方法在对用户进行PIN输入交互时，
	 * 一般会使用该参数对输入的长度进行校验）
	 * @return 处理结果码
	 */
	
	public int onInputPin(byte[] pinBuffer, byte minPinLength, byte maxPinLength);
}
