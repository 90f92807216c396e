/*
 * Declares Java bindings to a native EMV/PBOC kernel loaded from four native libraries, together
 * with the channel, action and result codes those bindings pass or return. A static
 * OnCardholderAction object answers kernel callbacks: it reports every PIN request as successful,
 * forwards APDUs to the contactless reader and returns a fixed storage path. getCardInfo and
 * getUid power the device on, open the contactless reader and poll for a card every 10 ms until
 * one is found or cancel() sets the shared volatile stop flag. They report back through an
 * OnProgessEvent listener, and getCardInfo also reads the PAN and e-cash balance from the kernel
 * before it closes the reader and powers off.
 */
package com.peltania;

import android.os.SystemClock;
import android.util.Log;

import vpos.apipackage.Picc;
import vpos.apipackage.Sys;

/**
 * Apart from getCardholderAction, every member is static, so callers use the class without
 * creating an instance.
 */
public class TransLib {

	/*
	 * 交易流程
	 */
	public static final byte SIMPLIFY_FLOW = 0; // 简化流程
	public static final byte ENTIRE_FLOW = 1; // 完整流程

	/*
	 * 交易渠道
	 */
	public static final int INSERT = 0x01; // 插卡
	public static final int SWIPE = 0x02; // 刷卡
	public static final int WAVE = 0x04; // 非接

	/*
	 * 交易动作
	 */
	public static final byte ACTION_TRANSACTION = 0x00; // 交易
	public static final byte ACTION_INQUERY = 0x01; // 查询余额
	public static final byte ACTION_ECTRANSACTION = 0x02; // E-CASH交易

	/*
	 * 交易渠道
	 */
	public static final byte CHANNEL_CONTACTIC = 0X00; // 接触界面
	public static final byte CHANNEL_PICC = 0X01; // 非接界面

	/*
	 * PIN输入类型
	 */
	public class PinType {
		public static final int OFFLINE_PIN = 0x00;
		public static final int OFFLINE_PLAINTEXT_PIN = 0x01;
		public static final int OFFLINE_ENCIPHERED_PIN = 0x02;
		public static final int ONLINE_ENCIPHERED_PIN = 0x03;
	}

	/*
	 * PIN输入结果
	 */
	public static final int INPUT_PIN_OK = 0;
	/**
	 * As ints these hex literals are negative: CANCEL is -2006, BYPASS is -2007 and TIMEOUT is
	 * -2008. Every PIN result other than INPUT_PIN_OK is therefore below zero.
	 */
	public static final int INPUT_PIN_CANCEL = 0xFFFFF82A;
	public static final int INPUT_PIN_BYPASS = 0xFFFFF829;
	public static final int INPUT_PIN_TIMEOUT = 0xFFFFF828;

	/*
	 * 操作结果
	 */
	public static final int ACTION_NOT_SUPPORT = -100; // 操作不支持
	public static final int ERR_INVALID_PARAMETER = -1; // 无效的参数
	public static final int ERR_PARSE_TAG = -2; // 解析标签失败
	public static final int ERR_PARSE_LENGTH = -3; // 解析标签长度
	public static final int ERR_MEMALLOC_VALUE = -4; // 申请标签数据内存失败
	public static final int ERR_SAVEDATA_FAIL = -5; // 保存数据失败
	public static final int ERR_CONVERT_TYPE = -6; // 转换数据类型失败
	public static final int ERR_TAG_MISSING = -7; // 终端缺少必须的标签
	public static final int ERR_MEM_OVERFLOW = -8; // 内存溢出
	public static final int ERR_PARSE_VALUE = -9; // 解析数据失败/BCD解码失败
	public static final int ERR_CAPK_NOT_FOUND = -10; // 没有找到公钥
	public static final int ERR_RECOVER_ISSUER_PK = -11; // 解析issuer的公钥失败
	public static final int ERR_INVALID_ISSUER_PKCERT = -12; // issuer公钥证书无效
	public static final int ERR_RECOVER_ICC_PK = -13; // 解析ICC公钥失败
	public static final int ERR_INVALID_ICC_PKCERT = -14; // ICC公钥证书无效
	public static final int ERR_INVALID_ICC_DATA = -15; // PAN/ISSUER PK REMAINDER非法
	public static final int ERR_SDA_FAILED = -16; // SDA验证失败
	public static final int ERR_INTERNAL_AUTH_FAILED = -17; // 内部认证获取签名数据失败
	public static final int ERR_DDA_FAILED = -18; // DDA验证失败
	public static final int ERR_RECOVER_PIN_PK = -19; // 解析线下PIN公钥证书失败
	public static final int ERR_TLVOBJ_NOT_FOUND = -20; // 指定的TLV对象不存在
	public static final int ERR_TAG_NOT_IN_DICT = -21; // 指定的tag不在数据字典中
	public static final int ERR_CARD_ACTION_HIGHER_THAN_TERM = -22; // 卡动作码比终端高
	public static final int ERR_SERVICE_NOT_ALLOWED = -23; // 服务代码不支持
	public static final int ERR_OFFLINE_DECLINED = -24; // 离线拒绝
	public static final int ERR_GEN_PINBLOCK = -25; // 计算PIN Block失败
	public static final int ERR_ENTER_PIN_CANCEL = -26; // 取消输入线下PIN
	public static final int ERR_ISSUER_AUTH_FAILED = -27; // 发卡行认证失败
	public static final int ERR_INVALID_SCRIPT_DATA = -28; // 无效的脚本数据
	public static final int ERR_NO_APP = -29; // 终端不支持
	public static final int ERR_READ_LASTRECORD_FAILED = -30; // 读取电子现金余额失败
	public static final int ERR_INPUTAMTFIRST = -31; // 请先输入交易金额
	public static final int ERR_TRY_OTHERINTERFACE = -32; // 请尝试其他界面
	public static final int ERR_WRONGAPDU_RSP = -33; // 错误的APDU响应
	public static final int ERR_TAG_DUPLECATED = -34; // 重复TAG
	public static final int ERR_CA_REVOKED = -35; // CA被撤销
	public static final int ERR_CARD_IN_BLACKLIST = -36; // 卡在黑名单中
	public static final int ERR_TERMINATED = -37; // 终止交易
	public static final int ERR_APP_EXPIRED = -38; // 应用已过期
	public static final int ERR_OPEN_FILE_FAILED = -39; // 打开文件失败
	public static final int ERR_WRITE_FILE_FAILED = -40; // 写文件失败
	public static final int ERR_READ_FILE_FAILED = -41; // 读文件失败
	public static final int ERR_SEEK_FILE_FAILED = -42; // 查找文件失败
	public static final int ERR_CHECKSUM_NOT_MATCH = -43; // 添加AID相应位置文件CS校验错

	/**
	 * This run from -200 to -213 does not overlap the -1 to -43 run above, so a caller can tell
	 * which group a code belongs to from its range.
	 */
	public static final int ERR_TRANSMIT_DATA = -200; // 发送数据错误
	public static final int ERR_INVALIDED_ICCDATA = -201; // 非法的ICC数据
	public static final int ERR_APP_BLOCKED = -202; // 卡应用已锁定
	public static final int ERR_AUTH_FAILED = -203; // 卡验证失败
	public static final int ERR_REF_DATA_INVALIDATED = -204; // 参考数据无效
	public static final int ERR_CON_NOT_SATISFIED = -205; // 条件不满足
	public static final int ERR_CARD_BLOCKED = -206; // 卡已锁定
	public static final int ERR_FILE_NOT_FOUND = -207; // 未找到数据文件
	public static final int ERR_RECORD_NOT_FOUND = -208; // 未找到数据记录
	public static final int ERR_DATABBJ_NOT_FOUND = -209; // 未找到交易对象
	public static final int ERR_PIN_RETRY_LIMIT = -210; // 卡PIN重试次数超限
	public static final int ERR_PIN_TRY_REMAIN = -211; // PIN码错误，包含剩余重试次数
	public static final int ERR_AUTH_METHOD_BLOCK = -212; // 身份认证方式已锁定
	public static final int ERR_NOT_RECONISED = -213; // 身份认证方式未识别

	/*
	 * 联机授权结果
	 */
	public static final int ONLINE_FAILED = 0x00;
	public static final int ONLINE_APPROVED = 0x01;
	public static final int ONLINE_DECLINED = 0x02;
	public static final int ONLINE_REFFERAL = 0x03;

	/*
	 * 操作结果
	 */
	public static final int INFO_NO_CONFIRMATION = 2; // 卡端返回数据需要跳过用户确认
	public static final int INFO_NEED_CONFIRMATION = 3; // 卡端返回数据不要跳过用户确认
	public static final int INFO_TRY_NEXT_AID = 4; // 需要重新选择AID
	public static final int INFO_DECLINED = 0x0C; // 交易被拒绝
	public static final int INFO_APPROVED = 0x0D; // 交易被允许
	public static final int INFO_ONLINEFAILED = 0x0E; // 需要联机但是失败
	/**
	 * 0xA8 is 168 and 0xA9 is 169, both positive, unlike the ERR_ codes.
	 */
	public static final int INFO_GOOD_OFFINE_APPROVED = 0xA8;
	public static final int INFO_GO_ONLINE = 0xA9;
	public static final int INFO_ONLY_P1_P2_AMT = 20;

	/**
	 * The -800 run and -2016 do not collide with the PIN results from -2006 to -2008, even though
	 * -2016 lies close to them.
	 */
	public static final int ERR_USER_CANCEL = -800; // 用户取消交易
	public static final int ERR_SWIPE_CARD = -801; // 请刷卡
	public static final int ERR_FORCE_CHIP_CARD = -802; // 强制使用芯片卡
	public static final int ERR_FALLBACK = -803; // 请改为磁条卡

	public static final int ERR_UNAUTHORISED = -2016; // 权限错误

	/*
	 * 加载本地库
	 */
	static {
		// The libraries load once, when the class is first initialised. If any library is missing,
		// an UnsatisfiedLinkError is thrown and no native method here can be called.
		System.loadLibrary("JniUtils");
		System.loadLibrary("Crypto");
		System.loadLibrary("EMV_PBOC_Kernel");
		System.loadLibrary("TransLib");
	}

	/**
	 * cancel() writes this flag from another thread while a polling loop reads it, and volatile
	 * makes the write visible to that loop. Each poll resets it to false first, so a cancel()
	 * issued before polling starts has no effect.
	 */
	private static volatile boolean stop = false;

	/**
	 * This shared callback instance is exposed both as a field and through getCardholderAction, so
	 * callers can register it with TransLibSetOnCardholderAction.
	 */
	public static final OnCardholderAction cardholderAction = new OnCardholderAction() {

		public static final String TAG = "Translib";

		// The minimum and maximum lengths are not consulted, so every PIN request is reported as a
		// successful entry.
		@Override
		public int onInputPin(byte[] pinBuffer, byte minPinLength, byte maxPinLength) {
			// Leaves pinBuffer unchanged.
			return INPUT_PIN_OK;
		}

		@Override
		public int onTransmitApdu(byte[] sendApdu, byte[] recvApdu) {
			// A positive result from Lib_PiccCommand is passed through as the response length.
			// Zero or any negative value is logged and collapsed to -1, so the caller never sees
			// the reader's own error code.
			int ret = 0;
			// 只记录长度，APDU中可能含有卡号或PIN
			Log.e(TAG, "C_APDU len->" + sendApdu.length);
			ret = Picc.Lib_PiccCommand(sendApdu, recvApdu);
			if (ret > 0) {
				// This logs the buffer capacity, while ret is the actual response size. For
				// example, a 256-byte buffer holding a 2-byte status response logs 256 and then 2.
				Log.e(TAG, "Message len->" + recvApdu.length);
				Log.e(TAG, "R_APDU len->" + ret);
			} else {
				Log.e(TAG, "PiccCommand failed:" + ret);
				ret = -1;
			}

			return ret;
		}

		@Override
		public String onGetPackagePath() {
			// The path is fixed and ends with a slash, so callers can append a file name directly.
			return "/storage/sdcard0/";
		}

	};

	/*
	 * EMV交易进程
	 */
	public static native int TransLibStartTransaction(int channel, String amount, String otherAmount, String transDate,
			int entryMode, byte action);

	/*
	 * EMV交易进程
	 */
	@Deprecated
	public static native int TransLibStartSimplifyTransaction(int channel, String amount, String otherAmount,
			String transDate, byte flow);

	/*
	 * 完成交易，处理联机结果，根据返回码，完成脚本处理，得到最终结果
	 */
	public static native int TransLibCompleteTransaction(int online, byte[] issuerAuthData, byte[] errorCode,
			byte[] tags, byte[] values);

	/*
	 * 读取交易数据
	 */
	public static native int TransLibGetData(int tag, byte[] data);

	/*
	 * 加载Aid
	 */
	public static native int TransLibAddAid(byte[] aid);

	/*
	 * 删除所有Aid
	 */
	public static native int TransLibRemoveAllAids();

	/*
	 * 添加IC卡应用
	 */
	public static native int TransLibAddIccApp(ICCApp app);

	/*
	 * 加载Capk
	 */
	public static native int TransLibAddCapk(byte[] capks);

	/*
	 * 删除所有Capk
	 */
	public static native int TransLibRemoveAllCapks();

	/*
	 * 设置终端类型
	 */
	public static native int TransLibSetTerminalType(byte terminalType);

	/*
	 * 是否使用PSE选择应用
	 */
	public static native int TransLibSetEnablePSE(byte enable);

	/*
	 * 设置TC
	 */
	public static native int TransLibSetTC(byte[] padBCDtc);

	/*
	 * 设置附属TC
	 */
	public static native int TransLibSetAddictionalTC(byte[] addictionalTC);

	/*
	 * 设置国家代码
	 */
	public static native int TransLibSetTerminalCountryCode(byte[] bcdCountryCode);

	/*
	 * 设置终端交易货币代码
	 */
	public static native int TransLibSetTransactionCurrencyCode(byte[] bcdCurrencyCode);

	/*
	 * 设置是否允许持卡人确认
	 */
	public static native int TransLibSetCardholderConfirmEnable(byte enable);

	/*
	 * 设置交易属性
	 */
	public static native int TransLibSetTransactionCapability(byte[] transCapability);

	/*
	 * 设置IFD Serial Number 也称作设备序列号
	 */
	public static native int TransLibSetIFD(byte[] ifdSerialNo);

	/*
	 * 设置交易类型(借记贷记内)
	 */
	public static native int TransLibSetTransactionType(byte transType);

	/*
	 * 设置商户类别码
	 */
	public static native int TransLibSetMerchantCategoryCode(byte[] merchantCategoryCode);

	/*
	 * 设置商户号
	 */
	public static native int TransLibSetMid(String mid);

	/*
	 * 设置终端号
	 */
	public static native int TransLibSetTid(String tid);

	/*
	 * 设置指定标签的数据
	 */
	public static native int TransLibSetTag(int tag, String value);

	/*
	 * 电子现金交易 设置收单行标识码
	 */
	public static native int TransLibSetAcquierId(String acquierId);

	/*
	 * 设置交易动作码
	 */
	public static native int TransLibSetAction(int action);

	/*
	 * 获取联机授权的数据内容
	 */
	public static native int TransLibGetDE55(int[] len, byte[] data);

	/*
	 * 获取PAN
	 */
	public static native String TransLibGetPan();

	/**
	 * This overload fills a StringBuffer and returns an int status, whereas the String form used
	 * by getCardInfo signals absence with null.
	 */
	public static native int TransLibGetPan(StringBuffer pan);

	/*
	 * 获取二磁道、三磁道数据
	 */
	public static native int TransLibGetTrack2(StringBuffer track2);

	/**
	 * Like TransLibGetTrack2, this fills the caller's StringBuffer and returns an int status.
	 */
	public static native int TransLibGetTrack3(StringBuffer track3);

	/*
	 * 获取余额
	 */
	public static native String TransLibGetBalance();

	/*
	 * 获取卡序列号
	 */
	public static native int TransLibGetPanSeqNo();

	/*
	 * 获取卡有效期
	 */
	public static native byte TransLibGetExpirationDate(StringBuffer expirationDate);

	/*
	 * 给执行流程设定回调函数
	 */
	public static native void TransLibSetOnCardholderAction(OnCardholderAction action);

	/*
	 * 全局类初始化
	 */
	@Deprecated
	public static native void TransLibInitRTEnv();

	/*
	 * 预交易功能
	 */
	public static native int TransLibPreProcess(String amount);

	/*
	 * 获取读卡的通道，目前得到的是接触界面或者是非接界面
	 */
	public static native int TransLibGetEntryMode();

	/*
	 * 交易记录读取
	 */
	public static native int TransLibReadTransRecord(int index, LogRecord record);

	/*
	 * 圈存记录读取
	 */
	public static native int TransLibReadLoadRecord(int index, LogRecord record);

	/*
	 * 添加认证CAPK的公钥证书
	 */
	public static native int TransLibAddAuthorityCapk(AuthorityCapk capk);

	/*
	 * 设置开关
	 */
	public static native int TransLibSetStatusCheck(byte enable);

	/**
	 * Each switch setter takes a byte flag, and the matching getters below return int.
	 */
	public static native int TransLibSetOnline(byte enable);

	public static native int TransLibSetBatchCapture(byte enable);

	public static native int TransLibSetForceOnline(byte enable);

	public static native int TransLibSetDenialTACSwitch(byte enable);

	public static native int TransLibSetOnlineTACSwitch(byte enable);

	public static native int TransLibSetDefaultTACSwitch(byte enable);

	/*
	 * 获取开关
	 */
	public static native int TransLibGetStatusCheck();

	/**
	 * These getters read back the switches set above, one for each setter.
	 */
	public static native int TransLibGetOnline();

	public static native int TransLibGetBatchCapture();

	public static native int TransLibGetForceOnline();

	public static native int TransLibGetDenialTACSwitch();

	public static native int TransLibGetOnlineTACSwitch();

	public static native int TransLibGetDefaultTACSwitch();

	/*
	 * 获取TC
	 */
	public static native String TransLibGetTC();

	/*
	 * GetTerminalType
	 */
	public static native byte TransLibGetTerminalType();

	/**
	 * Reads back the flag set by TransLibSetEnablePSE as an int.
	 */
	public static native int TransLibGetEnablePSE();

	/**
	 * Reads back the flag set by TransLibSetCardholderConfirmEnable as an int.
	 */
	public static native int TransLibGetCardholderConfirmEnable();

	/*
	 * 获取附属TC
	 */
	public static native String TransLibGetAddictionalTC();

	/*
	 * 获取国家代码
	 */
	public static native String TransLibGetTerminalCountryCode();

	/*
	 * 获取交易货币代码
	 */
	public static native String TransLibGetTransactionCurrencyCode();

	/*
	 * 获取交易属性
	 */
	public static native String TransLibGetTransactionCapability();

	/*
	 * 获取IFD Serial Number
	 */
	public static native String TransLibGetIFD();

	/*
	 * 获取商户类别码
	 */
	public static native String TransLibGetMerchantCategoryCode();

	/*
	 * 获取商户号
	 */
	public static native String TransLibGetMid();

	/*
	 * 获取终端号
	 */
	public static native String TransLibGetTid();

	/*
	 * 获取交易类型
	 */
	public static native byte TransLibGetTransactionType();

	/*
	 * 获取收单行标识码
	 */
	public static native String TransLibGetAcquierId();

	/*
	 * 设置联机PIN
	 */
	public static native void TransLibSetOnlinePin(byte enable);

	/*
	 * 获取联机PIN
	 */
	public static native int TransLibGetOnlinePin();

	/*
	 * TAC设置
	 */
	public static native int TransLibSetDefaultTac(byte[] tac);

	/**
	 * The TAC setters take raw bytes, while each getter returns a String.
	 */
	public static native String TransLibGetDefaultTac();

	public static native int TransLibSetDenialTac(byte[] tac);

	public static native String TransLibGetDenialTac();

	public static native int TransLibSetOnlineTac(byte[] tac);

	public static native String TransLibGetOnlineTac();

	/*
	 * 限定设置
	 */
	public static native int TransLibSetFloorLimit(long limit);

	/**
	 * Each limit is passed as a long; the same pattern applies to the offline and contactless
	 * limits below.
	 */
	public static native int TransLibSetCvmLimit(long limit);

	public static native int TransLibSetECLimit(long limit);

	public static native int TransLibSetOfflineLimit(long limit);

	public static native int TransLibSetCLTransLimit(long limit);

	/**
	 * The two percentage settings take a single byte, unlike the long amount limits.
	 */
	public static native int TransLibSetMaxTargetPercentage(byte limit);

	public static native int TransLibSetTargetPercentage(byte limit);

	public static native int TransLibSetThreshold(long limit);

	public static native int TransLibSetRandomTrans(byte enable);

	public static native int TransLibSetVelocityCheck(byte enable);

	/*
	 * 获取限定值
	 */
	public static native int TransLibGetFloorLimit();

	/**
	 * The limit getters return int, while their setters take long.
	 */
	public static native int TransLibGetCvmLimit();

	public static native int TransLibGetECLimit();

	public static native int TransLibGetOfflineLimit();

	public static native int TransLibGetCLTransLimit();

	public static native int TransLibGetMaxTargetPercentage();

	public static native int TransLibGetTargetPercentage();

	/**
	 * This overload of TransLibSetThreshold takes no argument and returns a long.
	 */
	public static native long TransLibSetThreshold();

	public static native int TransLibGetRandomTrans();

	public static native int TransLibGetVelocityCheck();

	/*
	 * 默认DO设置
	 */
	public static native int TransLibSetDefaultTDOL(String tdol);

	/**
	 * The default DDOL, like the TDOL above, is passed as a String.
	 */
	public static native int TransLibSetDefaultDDOL(String ddol);

	/*
	 * 默认DO获取
	 */
	public static native String TransLibGetDefaultTDOL();

	/**
	 * Returns the default DDOL as a String, in the same form it is set.
	 */
	public static native String TransLibGetDefaultDDOL();

	/*
	 * 取消当前动作
	 */
	public static native void TransLibCancelAction();

	/*
	 * 是否需要签名
	 */
	public static native int TransLibIsNeedSignature();

	/*
	 * 版本查询
	 */
	public static native String TransLibGetVersion();

	/**
	 * Sits alongside TransLibGetVersion as a second version query that also returns a String.
	 */
	public static native String TransLibGetKernelVersion();

	/*
	 * CAPK吊销操作
	 */
	public static native int TransLibAddRevokedCapk(byte[] rid, byte capkIndex, byte[] serialNo);

	/**
	 * Takes the same rid, index and serial number triple as TransLibAddRevokedCapk.
	 */
	public static native int TransLibDelRevokedCapk(byte[] rid, byte capkIndex, byte[] serialNo);

	/*
	 * PAN黑名单操作
	 */
	public static native int TransLibAddBlaskList(byte[] pan, byte panSN);

	/**
	 * The entry is identified by PAN bytes plus a one-byte sequence number, the same pair
	 * TransLibAddBlaskList takes.
	 */
	public static native int TransLibDelBlaskList(byte[] pan, byte panSN);

	/*
	 * 查询余额
	 */
	public static native int TransLibQueryBalance(int subAccountType, String balance, int balance_type);

	/*
	 * GetUnpreditableNumber
	 */
	public static native int TransLibGetUnpreditableNumber(byte[] randomNumber);

	/**
	 * 验证签名数据
	 */
	public static native int TransLibVerify(byte[] sigaturedata);

	/**
	 * 取消寻卡
	 */
	public static void cancel() {
		// Only the flag is set here. A polling loop notices it after at most one more
		// Lib_PiccCheck call and one 10 ms sleep, and native transaction calls are not
		// interrupted.
		stop = true;
	}

	/**
	 * Although this method needs an instance, it returns the shared static callback.
	 */
	public OnCardholderAction getCardholderAction() {
		return cardholderAction;
	}

	/**
	 * 寻卡并读取卡号和余额
	 * @param progessEvent
	 */
	public static void getCardInfo(OnProgessEvent progessEvent) {
		
		// Lib_PiccCheck fills both buffers. uid[0] is later read as the UID length, and the UID
		// bytes start at index 1.
		int ret = -1;
		byte[] cardType = new byte[2];
		byte[] uid = new byte[80];

		// Power comes on first. A non-zero result aborts with that code, and nothing needs undoing
		// because the reader is not yet open.
		ret = Sys.Lib_PowerOn();
		if (ret != 0) {
			progessEvent.onError(ret, "ZG打开失败！");
			return;
		}

		// If the reader fails to open, the device is powered off before returning, which undoes
		// the power-on step.
		ret = Picc.Lib_PiccOpen();
		if (ret != 0) {
			progessEvent.onError(ret, "ICard打开失败！");
			Sys.Lib_PowerOff();
			return;
		}

		// The flag is cleared so that a cancel left over from an earlier poll does not end this
		// one immediately.
		stop = false;
		// A found card breaks out before the stop check. A cancel is only seen after a sleep, so
		// if a card appears in the same pass, the card wins.
		while (true) {
			ret = Picc.Lib_PiccCheck((byte) 0x41, cardType, uid);
			if (ret == 0) {// 寻到卡
				progessEvent.onUpdateProgress("寻到银行卡！");
				break;
			}

			SystemClock.sleep(10);

			if (stop) {
				break;
			}
		}
		
		// This check also catches a cancel() that lands just after a card is found. In that case
		// the listener gets onUpdateProgress followed by onError.
		if (stop) {
			Picc.Lib_PiccClose();
			Sys.Lib_PowerOff();
			progessEvent.onError(-1, "用户取消！");
			return;
		}

		// A null PAN is not handled here: the reader is first closed and powered off, and the null
		// case is reported at the end.
		String pan = TransLibGetPan();
		String balance = null;

		byte[] data = new byte[6];
		// The e-cash balance is read into 6 bytes, which hex-encode to 12 digits.
		ret = TransLibGetData(Tag.TAG_EC_BALANCE, data);
		// Any non-zero result aborts with the kernel's code after the reader and power are
		// released.
		if (ret != 0) {
			Picc.Lib_PiccClose();
			Sys.Lib_PowerOff();
			progessEvent.onError(ret, "读取余额失败");
			return;
		}
		// Each byte becomes two hex digits; for example, {00,00,00,01,23,45} gives "000000012345".
		balance = Base16Encoding.byteArrayToHexstring(data);

		// The digits are parsed as a decimal number in hundredths, so "000000012345" becomes 12345
		// / 100, which is 123.45, and then the string "123.45".
		float fbalance = Float.parseFloat(balance) / 100;
		balance = fbalance + "";

		// The reader is closed and powered off here, as on the cancel and read-failure returns above.
		Picc.Lib_PiccClose();
		Sys.Lib_PowerOff();

		// The PAN failure is reported after cleanup, so the listener always sees the device
		// already powered off.
		if (pan == null) {
			progessEvent.onError(ACTION_NOT_SUPPORT, "读卡错误！");
		} else {
			// uid[0] gives the byte count, so a value of 4 yields 8 hex characters. The BIN is the
			// first six characters of the PAN.
			progessEvent.onSuccess(Base16Encoding.byteArrayToHexstring(uid, 1, uid[0]), pan,
					pan.substring(0, 6), balance);
		}
	}

	/**
	 * Uses the same power-on, open and poll sequence as getCardInfo, but makes no kernel calls and
	 * reports only the UID.
	 */
	public static void getUid(OnProgessEvent progessEvent) {
		int ret = -1;
		byte[] cardType = new byte[2];
		byte[] uid = new byte[80];

		ret = Sys.Lib_PowerOn();
		if (ret != 0) {
			progessEvent.onError(ret, "ZG打开失败！");
			return;
		}

		ret = Picc.Lib_PiccOpen();
		if (ret != 0) {
			progessEvent.onError(ret, "ICard打开失败！");
			Sys.Lib_PowerOff();
			return;
		}

		stop = false;
		while (true) {
			ret = Picc.Lib_PiccCheck((byte) 0x41, cardType, uid);
			if (ret == 0) {// 寻到卡
				progessEvent.onUpdateProgress("寻到银行卡！");

				// This prints the whole 80-byte buffer, including the length byte, as 160 hex
				// characters.
				System.out.println("uid:" + Base16Encoding.byteArrayToHexstring(uid));
				break;
			}

			SystemClock.sleep(10);

			if (stop) {
				break;
			}
		}

		// On cancel the reader is closed and power is removed before onError is called.
		if (stop) {
			Picc.Lib_PiccClose();
			Sys.Lib_PowerOff();
			progessEvent.onError(-1, "用户取消！");
		} else {
			// Same layout as in getCardInfo: the length is in uid[0] and the data starts at index
			// 1. The reader is left open here once a UID is read.
			progessEvent.onReadUid(Base16Encoding.byteArrayToHexstring(uid, 1, uid[0]));
		}
	}

	/**
	 * getCardInfo and getUid call this listener on the caller's thread. Each run ends with exactly
	 * one of onError, onSuccess or onReadUid, and onUpdateProgress comes only once a card has been
	 * found.
	 */
	public interface OnProgessEvent {
		void onUpdateProgress(String message);

		void onReadUid(String uid);

		/**
		 * pan comes from the kernel, bin is its first six characters, and balance is the decimal
		 * string derived from the e-cash balance bytes.
		 */
		void onSuccess(String uid, String pan, String bin, String balance);

		/**
		 * reason is a device or kernel return code, -1 for a user cancel, or ACTION_NOT_SUPPORT
		 * when no PAN is returned.
		 */
		void onError(int reason, String message);
	}

}
