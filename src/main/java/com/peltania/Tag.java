package com.peltania;

/**
 * Tag numbers for the TLV data the engine reads and writes. They are held as int because two-byte
 * tags do not fit in a byte.
 */
public class Tag {
	
	/**
	 * IIN
	 */
	public static final int TAG_IIN = 0x0042;
	
	/**
	 *ADF Name 
	 */
	public static final int TAG_ADF_NAME = 0x004F;
	
	/**
	 * Application Label
	 */
	public static final int TAG_APP_LABEL = 0x0050;
	
	/**
	 * Track2 Equivalent Data
	 */
	public static final int TAG_TRACK2 = 0x0057;
	
	/**
	 * PAN
	 */
	public static final int TAG_PAN = 0x005A;
	
	/**
	 * Record Template
	 */
	public static final int TAG_ENTRY_TEMPLATE = 0x0061;
	
	/**
	 * FCI Template
	 */
	public static final int TAG_FCI_TEMPLATE = 0x006F;
	
	/**
	 * Temperate 70
	 */
	public static final int TAG_TEMPERATE_70 = 0x0070;
	
	/**
	 * Temperate 71
	 */
	public static final int TAG_TEMPERATE_71 = 0x0071;
	
	/**
	 * Temperate 72
	 */
	public static final int TAG_TEMPERATE_72 = 0x0072;
	
	/**
	 * Directory Template
	 */
	public static final int TAG_DIRECTORY_TEMPLATE = 0x0073;
	
	/**
	 * Temperate 77
	 */
	public static final int TAG_TEMPLATE_77 = 0x0077;
	
	/**
	 * Temperate 80
	 */
	public static final int TAG_TEMPLATE_80 = 0x0080;
	
	/**
	 * Amount Binary
	 */
	public static final int TAG_AMOUNT_BINARY = 0x0081;
	
	/**
	 * AIP
	 */
	public static final int TAG_AIP = 0x0082;
	
	/**
	 * DF Name
	 */
	public static final int TAG_DF_NAME = 0x0084;
	
	/**
	 * Script tag72
	 */
	public static final int TAG_SCRIPT = 0x0086;
	
	/**
	 * Application Priority Indicator
	 */
	public static final int TAG_APP_PRIOR = 0x0087;
	
	/**
	 * SFI
	 */
	public static final int TAG_SFI = 0x0088;
	
	/**
	 *  Authorisation Code
	 */
	public static final int TAG_AUTH_CODE = 0x0089;
	
	/**
	 * Response Code
	 */
	public static final int TAG_RESPONSE_CODE = 0x008A;
	
	/**
	 * CDOL 1
	 */
	public static final int TAG_CDOL1 = 0x008C;
	
	/**
	 * CDOL 2
	 */
	public static final int TAG_CDOL2 = 0x008D;
	
	/**
	 * CVM
	 */
	public static final int TAG_CVM = 0x008E;
	
	/**
	 * CA Public Key Index
	 */
	public static final int TAG_CA_PUBLIC_KEY_INDEX = 0x008F;
	
	/**
	 * Issuer Public Key Certificate
	 */
	public static final int TAG_ISSUER_PK_CERTIFICATE = 0x0090;
	
	/**
	 * Issuer Authentication Data
	 */
	public static final int TAG_ISSUER_AUTH_DATA = 0x0091;
	
	/**
	 * Issuer Public Key Remainder
	 */
	public static final int TAG_ISSUER_PK_REMAINDER = 0x0092;
	
	/**
	 * SDA Signed Static Application Data
	 */
	public static final int TAG_SDA_SSAD = 0x0093;
	
	/**
	 * Application File Locator(AFL)
	 */
	public static final int TAG_AFL = 0x0094;
	
	/**
	 * Terminal Verification Results
	 */
	public static final int TAG_TVR = 0x0095;
	
	/**
	 * TDOL
	 */
	public static final int TAG_TDOL = 0x0097;
	
	/**
	 * Tdol Hash Value
	 */
	public static final int TAG_TDOL_HASH_VALUE = 0x0098;
	
	/**
	 * Transaction Date
	 */
	public static final int TAG_TRANSACTION_DATE = 0x009A;
	
	/**
	 * Transaction Status Information
	 */
	public static final int TAG_TSI = 0x009B;
	
	/**
	 * Transaction Type
	 */
	public static final int TAG_TRANSACTION_TYPE = 0x009C;
	
	/**
	 * DDF Name
	 */
	public static final int TAG_DDF_NAME = 0x009D;
	
	/**
	 * FCI Proprietary Template
	 */
	public static final int TAG_FCI_PROPRIETARY_TEMPLATE = 0x00A5;
	
	/**
	 * Cardholder Name[ISO 7813]
	 */
	public static final int TAG_CARDHOLDER_NAME = 0x5F20;
	
	/**
	 * Application Expiration Date
	 */
	public static final int TAG_APP_EXPIRATION_DATE = 0x5F24;
	
	/**
	 * Application Effective Date
	 */
	public static final int TAG_APP_EFFECTIVE_DATE = 0x5F25;
	
	/**
	 * Issuer Country Code
	 */
	public static final int TAG_ISSUER_COUNTRY_CODE = 0x5F28;
	
	/**
	 * Transaction Currency Code
	 */
	public static final int TAG_TRANS_CURRENCY_CODE = 0x5F2A;
	
	/**
	 * Preferred Language
	 */
	public static final int TAG_PREFERRED_LANGUAGE = 0x5F2D;
	
	/**
	 * Service Code[ISO 7813]
	 */
	public static final int TAG_SERVICE_CODE = 0x5F30;
	
	/**
	 * PAN Sequence Number
	 */
	public static final int TAG_PAN_SEQU_NUMBER = 0x5F34;
	
	/**
	 * Transaction Currency Exponent
	 */
	public static final int TAG_TRANS_CURRENCY_EXP = 0x5F36;
	
	/**
	 * IBAN
	 */
	public static final int TAG_IBAN = 0x5F53;
	
	/**
	 * Issuer Country Code Asii2
	 */
	public static final int TAG_ISSUER_COUTRY_CODE_ASII2 = 0x5F55;
	
	/**
	 * Issuer Country Code Asii3
	 */
	public static final int TAG_ISSUER_COUTRY_CODE_ASII3 = 0x5F56;
	
	/**
	 * Account Type
	 */
	public static final int TAG_ACCOUNT_TYPE = 0x5F57;
	
	/**
	 * Acquirer ID
	 */
	public static final int TAG_ACQUIRER_ID = 0x9F01;
	
	/**
	 * Amount
	 */
	public static final int TAG_AMOUNT = 0x9F02;
	
	/**
	 * Amount Other
	 */
	public static final int TAG_AMOUNT_OTHER = 0x9F03;
	
	/**
	 * Amount Other Binary
	 */
	public static final int TAG_AMOUNT_OTHER_BINARY = 0x9F04;
	
	/**
	 * Application Discretionary Data
	 */
	public static final int TAG_APP_DISC_DATA = 0x9F05;
	
	/**
	 * Terminal AID
	 */
	public static final int TAG_TERMINAL_AID = 0x9F06;
	
	/**
	 * AUC
	 */
	public static final int TAG_AUC = 0x9F07;
	
	/**
	 * ICC Application Version Number
	 */
	public static final int TAG_ICC_APP_VERSION_NUMBER = 0x9F08;
	
	/**
	 * Application Version Number
	 */
	public static final int TAG_APP_VERSION_NUMBER = 0x9F09;
	
	/**
	 * Cardholder Name Extended
	 */
	public static final int TAG_CARDHOLDER_NAME_EXTENDED = 0x9F0B;
	
	/**
	 * IAC Default
	 */
	public static final int TAG_IAC_DEFAULT = 0x9F0D;
	
	/**
	 * IAC Denial
	 */
	public static final int TAG_IAC_DENIAL = 0x9F0E;
	
	/**
	 * IAC Online
	 */
	public static final int TAG_IAC_ONLINE = 0x9F0F;
	
	/**
	 * Issuer Application Data
	 */
	public static final int TAG_ISSUER_APP_DATA = 0x9F10;
	
	/**
	 * Issuer Code Index
	 */
	public static final int TAG_ISSUER_CODE_INDEX = 0x9F11;
	
	/**
	 * Preferred Name
	 */
	public static final int TAG_PREFERRED_NAME = 0x9F12;
	
	/**
	 * Last ATC
	 */
	public static final int TAG_LAST_ATC = 0x9F13;
	
	/**
	 * Lower Offline Limit
	 */
	public static final int TAG_LOWER_OFFLINE_LIMIT = 0x9F14;
	
	/**
	 * Merchant Category Code
	 */
	public static final int TAG_MERCHANT_CATEGORY_CODE = 0x9F15;
	
	/**
	 * Merchant ID
	 */
	public static final int TAG_MERCHANT_ID = 0x9F16;
	
	/**
	 * PIN Try Counter
	 */
	public static final int TAG_PIN_TRY_COUNTER = 0x9F17;
	
	/**
	 * Script ID
	 */
	public static final int TAG_SCRIPT_ID = 0x9F18;
	
	/**
	 * Terminal Country Code
	 */
	public static final int TAG_TERM_COUNTRY_CODE = 0x9F1A;
	
	/**
	 * Floor Limit
	 */
	public static final int TAG_FLOOR_LIMIT = 0x9F1B;
	
	/**
	 * Terminal ID
	 */
	public static final int TAG_TERMINAL_ID = 0x9F1C;
	
	/**
	 * Terminal Risk Data
	 */
	public static final int TAG_TERMINAL_RISK_DATA = 0x9F1D;
	
	/**
	 * IFD Serial Number
	 */
	public static final int TAG_IFD_SERIAL_NUMBER = 0x9F1E;
	
	/**
	 * Track 1 Data
	 */
	public static final int TAG_TRACK1 = 0x9F1F;

	/**
	 * Track 2 Discretionary Data
	 */
	public static final int TAG_TRACK2_DD = 0x9F20;
	
	/**
	 * Transaction Time
	 */
	public static final int TAG_TRANSACTION_TIME = 0x9F21;
	
	/**
	 * Terminal CAPK Index
	 */
	public static final int TAG_TERMINAL_CAPK_INDEX = 0x9F22;
	
	/**
	 * Upper Offline Limit
	 */
	public static final int TAG_UPPER_OFFLINE_LIMIT = 0x9F23;
	
	/**
	 * Cryptogram
	 */
	public static final int TAG_CRYPTOGRAM = 0x9F26;
	
	/**
	 * Cryptogram Information Data
	 */
	public static final int TAG_CRYPTOGRAM_INFO_DATA = 0x9F27;
	
	/**
	 * PIN Encipherment Public Key Certificate
	 */
	public static final int TAG_PIN_CERTIFICATE = 0x9F2D;
	
	/**
	 * PIN Encipherment Exponent
	 */
	public static final int TAG_PIN_EXPONENT = 0x9F2E;            

	/**
	 * PIN Encipherment Public Key Remainder
	 */
	public static final int TAG_PIN_PK_REMAINDER = 0x9F2F;
	
	/**
	 * Issuer Public Key Exponent
	 */
	public static final int TAG_ISSUER_PK_EXPONENT = 0x9F32;
	
	/**
	 * Terminal Capabilities
	 */
	public static final int TAG_TERMINAL_CAPABILITIES = 0x9F33;
	
	/**
	 * CVM Results
	 */
	public static final int TAG_CVM_RESULTS = 0x9F34;
	
	/**
	 * Terminal Type
	 */
	public static final int TAG_TERMINAL_TYPE = 0x9F35;

	/**
	 * Application Transaction Counter
	 */
	public static final int TAG_ATC = 0x9F36;
	
	/**
	 * Unpredictable Number
	 */
	public static final int TAG_UNPREDICTABLE_NUMBER = 0x9F37;
	
	/**
	 * PDOL
	 */
	public static final int TAG_PDOL = 0x9F38;

	/**
	 * POS Entry Mode
	 */
	public static final int TAG_POS_ENTRY_MODE = 0x9F39;
	
	/**
	 * Amount Reference Currency
	 */
	public static final int TAG_AMT_REF_CURRENCY = 0x9F3A;
	
	/**
	 * Application Reference Currency
	 */
	public static final int TAG_APP_REF_CURRENCY = 0x9F3B;

	/**
	 * Transaction Reference Currency Code
	 */
	public static final int TAG_TRANS_REF_CURRENCY_CODE = 0x9F3C;
	
	/**
	 * Transaction Reference Currency Exponent
	 */
	public static final int TAG_TRANS_REF_CURRENCY_EXP = 0x9F3D;

	/**
	 * Additional Terminal Capabilities
	 */
	public static final int TAG_ADDITIONAL_TERM_CAPABILITY = 0x9F40;

	/**
	 * Transaction Sequence Counter
	 */
	public static final int TAG_TRANS_SEQ_COUNTER = 0x9F41;
	
	/**
	 * Application Currency Code
	 */
	public static final int TAG_APP_CURRENCY_CODE = 0x9F42;
	
	/**
	 * Application Currency Exponent
	 */
	public static final int TAG_APP_CURRENCY_EXPONENT = 0x9F44;
	
	/**
	 * Application Currentcy Exponent
	 */
	public static final int TAG_APP_CURRENTCY_EXPONENT = 0x9F44;
	
	/**
	 * Data Authentication Code
	 */
	public static final int TAG_DATA_AUTH_CODE = 0x9F45;
	
	/**
	 * ICC Public Key Certificate
	 */
	public static final int TAG_ICC_PK_CERTIFICATE = 0x9F46;
	
	/**
	 * ICC Public Key Exponent
	 */
	public static final int TAG_ICC_PK_EXPONENT = 0x9F47;

	/**
	 * ICC Public Key Remainer
	 */
	public static final int TAG_ICC_PK_REMAINDER = 0x9F48;
	
	/**
	 * DDOL
	 */
	public static final int TAG_DDOL = 0x9F49;
	
	/**
	 * SDA Tag List
	 */
	public static final int TAG_SDA_TAGLIST = 0x9F4A;

	/**
	 * DDA Signed Dynamic Application Data
	 */
	public static final int TAG_DDA_SDAD = 0x9F4B;
	
	/**
	 * Dynamic Data
	 */
	public static final int TAG_DYNAMIC_DATA = 0x9F4C;
	
	/**
	 * Log Entry
	 */
	public static final int TAG_LOG_ENTRY = 0x9F4D;

	/**
	 * Merchant Location
	 */
	public static final int TAG_MERCHANT_LOCATION = 0x9F4E;
	
	/**
	 * Log Format
	 */
	public static final int TAG_LOG_FORMAT = 0x9F4F;
	
	/**
	 * Terminal Category Code
	 */
	public static final int TAG_TERMINAL_CATEGORY_CODE = 0x9F53;

	/**
	 * COTUL
	 */
	public static final int TAG_COTUL = 0x9F59;
	
	/**
	 *Available Balance
	 */
	public static final int TAG_AVAILABEL_BALANCE = 0x9F5D;

	/**
	 * Cardholder ID
	 */
	public static final int TAG_CARDHOLDER_ID = 0x9F61;
	
	/**
	 * Cardholder ID Type
	 */
	public static final int TAG_CARDHOLDER_ID_TYPE = 0x9F62;
	
	/**
	 * Card Identifier
	 */
	public static final int TAG_CARD_IDENTIFIER = 0x9F63;
	
	/**
	 * Terminal Transaction Capability
	 */
	public static final int TAG_TERM_TRANS_CAPABILITY = 0x9F66;
	
	/**
	 * Card Authentication Related Data
	 */
	public static final int TAG_CARD_AUTH_RELATED_DATA = 0x9F69;
	
	/**
	 *IC Card Transaction Attributes
	 */
	public static final int TAG_ICCARD_TRANS_ATTR = 0x9F6C;
	
	/**
	 * ECResetThreshold
	 */
	public static final int TAG_EC_RESET_THRESHOLD = 0x9F6D;
	
	
	/**
	 *EC Issuer Authorization Code
	 */
	public static final int TAG_EC_ISSUER_AUTH_CODE = 0x9F74;
	
	/**
	 * EC Balance Limit
	 */
	public static final int TAG_EC_BALANCE_LIMIT = 0x9F77;
	
	/**
	 * EC Single Transaction Limit
	 */
	public static final int TAG_EC_SIGNLE_TRANS_LIMIT = 0x9F78;
	
	/**
	 * EC Balance
	 */
	public static final int TAG_EC_BALANCE = 0x9F79;
	
	/**
	 *EC TSI 
	 */
	public static final int TAG_EC_TSI = 0x9F7A;
	
	/**
	 * EC Terminal Transaction Limit
	 */
	public static final int TAG_EC_TERM_TRANS_LIMIT = 0x9F7B;
	
	/**
	 * FCI Issuer Discretionary Data
	 */
	public static final int TAG_FCI_ISSUER_DATA = 0xBF0C;
	
	/**
	 * Issuer Script Execution Result
	 */
	public static final int TAG_ISSUER_SCRIPT_RESULT = 0xDF31;
	
	/**
	 * Load Log Entry
	 */
	public static final int TAG_LOADLOG_ENTRY = 0xDF4D;
	
	/**
	 * Load Log Format
	 */
	public static final int TAG_LOADLOG_FORMAT = 0xDF4F;
	
	/**
	 * SM ALG Indicator
	 */
	public static final int TAG_SM_ALG_INDICATOR = 0xDF69;
	
	
	/**
	 * PIN BLOCK
	 */
	public static final int TAG_PIN_BLOCK = 0xDF01;
	
	/**
	 * TRANS AMOUNT
	 */
	public static final int TAG_TRANS_AMOUNT = 0xDF02;
	
	/**
	 * MESSAGE TYPE
	 */
	public static final int TAG_MESSAGE_TYPE = 0xDF03;
	
	/**
	 * ISSUER SCRIPTS RESULT
	 */
	public static final int TAG_ISSUER_SCRIPTS_RESULT = 0xDF31;
	
}
