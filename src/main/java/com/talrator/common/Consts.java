/*
 * Holds constant tables that the rest of the SDK looks up by key. They include the operator enum,
 * the values of the screens setting, HNI-to-operator maps, the default operator for each target
 * location and three localised text tables. Static blocks fill the maps once, when the class is
 * first used. Every map is a plain HashMap, so get on an unknown key returns null and callers
 * choose their own fallback.
 */
package com.talrator.common;

import java.util.HashMap;

/**
 * Fixed values: operators, screen options, game stores, the HNI tables and default operator of
 * each target location, and the localised texts.
 */
public class Consts
{
	/**
	 * toString on these constants gives their names, so DEFAULT_OPERATOR holds "UNKNOWN".
	 */
	public enum Operators
	{
		UNKNOWN,
		TEST,
		CHINA_MOBILE,
		CHINA_UNICOM,
		CHINA_TELECOM,
		CHUNGHWA,
		FAR_EASTONE,
		TAIWAN_MOBILE
	}

	/**
	 * This is the string "UNKNOWN", not an Operators value. Comparisons must use an operator's
	 * toString or name.
	 */
	public static final String DEFAULT_OPERATOR = Operators.UNKNOWN.toString();

	/**
	 * The values of the screens setting.
	 */
	public enum OperatorScreens
	{
		/**
		 * The constant name and the setting value differ, Default against "default", so a setting
		 * must be matched through getStringVal; valueOf("default") would throw.
		 */
		Default("default"),
		OpenAndExit("open_and_exit");

		private final String stringVal;

		private OperatorScreens(String stringVal)
		{
			this.stringVal = stringVal;
		}

		public String getStringVal()
		{
			return stringVal;
		}
	}

	/**
	 * Resolves to "default".
	 */
	public static final String DEFAULT_SCREENS = OperatorScreens.Default.getStringVal();

	public enum GameStore
	{
		/**
		 * The only store that the GameStore overload of viewMoreGames can be given.
		 */
		TalraTor
	}

	/**
	 * HNI tables: the key is MCC + MNC, as TelephonyManager.getSimOperator gives it.
	 */
	public static final HashMap<String, Operators> DEFAULT_HNIS_CHINA = new HashMap<String, Operators>();
	/**
	 * Every key here starts with 466 and every China key starts with 460, so a SIM's HNI falls
	 * into at most one of the two tables.
	 */
	public static final HashMap<String, Operators> DEFAULT_HNIS_TAIWAN = new HashMap<String, Operators>();
	/**
	 * The China table plus the emulator's SIM.
	 */
	public static final HashMap<String, Operators> DEFAULT_HNIS_TEST = new HashMap<String, Operators>();

	/**
	 * Default operator per target location, used when the SIM's HNI is not in the table.
	 */
	public static final HashMap<String, Operators> DEFAULT_OPERATORS = new HashMap<String, Operators>();

	/**
	 * Static blocks run in text order, so these tables are filled before the text tables below.
	 */
	static
	{
		// Several MNCs map to one operator; for example, 46000 and 46007 both give CHINA_MOBILE.
		// Matching is an exact string match, so "46000" is found but "460000" is not.
		DEFAULT_HNIS_CHINA.put("46000", Operators.CHINA_MOBILE);
		DEFAULT_HNIS_CHINA.put("46002", Operators.CHINA_MOBILE);
		DEFAULT_HNIS_CHINA.put("46007", Operators.CHINA_MOBILE);
		DEFAULT_HNIS_CHINA.put("46008", Operators.CHINA_MOBILE);
		DEFAULT_HNIS_CHINA.put("46001", Operators.CHINA_UNICOM);
		DEFAULT_HNIS_CHINA.put("46006", Operators.CHINA_UNICOM);
		DEFAULT_HNIS_CHINA.put("46009", Operators.CHINA_UNICOM);
		DEFAULT_HNIS_CHINA.put("46003", Operators.CHINA_TELECOM);
		DEFAULT_HNIS_CHINA.put("46005", Operators.CHINA_TELECOM);
		DEFAULT_HNIS_CHINA.put("46011", Operators.CHINA_TELECOM);

		DEFAULT_HNIS_TAIWAN.put("46692", Operators.CHUNGHWA);
		DEFAULT_HNIS_TAIWAN.put("46601", Operators.FAR_EASTONE);
		DEFAULT_HNIS_TAIWAN.put("46697", Operators.TAIWAN_MOBILE);

		// This copy must come after the China puts; placed earlier, it would leave the test table
		// holding only the entry below.
		DEFAULT_HNIS_TEST.putAll(DEFAULT_HNIS_CHINA);
		// This key has six digits because its MNC has three. Whole-string keys let five- and
		// six-digit HNIs share one table.
		DEFAULT_HNIS_TEST.put("310260", Operators.TEST);

		// Keys are target location names. get on any other name returns null, not
		// DEFAULT_OPERATOR.
		DEFAULT_OPERATORS.put("china_main", Operators.CHINA_MOBILE);
		DEFAULT_OPERATORS.put("taiwan", Operators.CHUNGHWA);
		DEFAULT_OPERATORS.put("test", Operators.TEST);
		DEFAULT_OPERATORS.put("unicom_smart_tv", Operators.CHINA_UNICOM);
	}

	/**
	 * Localised texts, read through Settings.getLocalisedTexts(). Each table has the same keys.
	 */
	public static final HashMap<String, String> TEXTS_CHINA = new HashMap<String, String>();
	/**
	 * Same keys as TEXTS_CHINA, with the values in traditional characters.
	 */
	public static final HashMap<String, String> TEXTS_TAIWAN = new HashMap<String, String>();
	public static final HashMap<String, String> TEXTS_ENGLISH = new HashMap<String, String>();

	static
	{
		// All three tables use the same 18 keys. A key added to only one table makes get return
		// null in the other languages.
		TEXTS_CHINA.put("dialog_yes", "是");
		TEXTS_CHINA.put("dialog_no", "否");
		TEXTS_CHINA.put("dialog_ok", "确定");
		TEXTS_CHINA.put("dialog_cancel", "取消");
		TEXTS_CHINA.put("exit_dialog_title", "退出游戏");
		TEXTS_CHINA.put("exit_dialog_text", "确定要退出游戏吗？");
		TEXTS_CHINA.put("promocode_dialog_title", "兑换码");
		// The activating title ends in a single ellipsis character, not three dots. The other two
		// tables do the same.
		TEXTS_CHINA.put("promocode_dialog_activating_title", "正在验证兑换码…");
		TEXTS_CHINA.put("promocode_dialog_success_title", "兑换成功");
		TEXTS_CHINA.put("promocode_dialog_success_text", "奖励已发放。");
		TEXTS_CHINA.put("promocode_dialog_error_title", "兑换失败");
		TEXTS_CHINA.put("promocode_dialog_error_empty_text", "请输入兑换码。");
		TEXTS_CHINA.put("promocode_dialog_error_invalid_text", "兑换码无效。");
		TEXTS_CHINA.put("promocode_dialog_error_used_text", "该兑换码已被使用。");
		TEXTS_CHINA.put("promocode_dialog_error_promoover_text", "该活动已结束。");
		TEXTS_CHINA.put("promocode_dialog_error_maxreached_text", "该兑换码已达到使用次数上限。");
		TEXTS_CHINA.put("promocode_dialog_error_checkfail_text", "无法验证兑换码，请稍后再试。");
		TEXTS_CHINA.put("promocode_dialog_cancel_text", "已取消兑换。");

		// Must stay key-for-key with TEXTS_CHINA and TEXTS_ENGLISH.
		TEXTS_TAIWAN.put("dialog_yes", "是");
		TEXTS_TAIWAN.put("dialog_no", "否");
		TEXTS_TAIWAN.put("dialog_ok", "確定");
		TEXTS_TAIWAN.put("dialog_cancel", "取消");
		TEXTS_TAIWAN.put("exit_dialog_title", "離開遊戲");
		TEXTS_TAIWAN.put("exit_dialog_text", "確定要離開遊戲嗎？");
		TEXTS_TAIWAN.put("promocode_dialog_title", "兌換序號");
		TEXTS_TAIWAN.put("promocode_dialog_activating_title", "正在驗證序號…");
		TEXTS_TAIWAN.put("promocode_dialog_success_title", "兌換成功");
		TEXTS_TAIWAN.put("promocode_dialog_success_text", "獎勵已發放。");
		TEXTS_TAIWAN.put("promocode_dialog_error_title", "兌換失敗");
		TEXTS_TAIWAN.put("promocode_dialog_error_empty_text", "請輸入序號。");
		TEXTS_TAIWAN.put("promocode_dialog_error_invalid_text", "序號無效。");
		TEXTS_TAIWAN.put("promocode_dialog_error_used_text", "此序號已被使用。");
		TEXTS_TAIWAN.put("promocode_dialog_error_promoover_text", "此活動已結束。");
		TEXTS_TAIWAN.put("promocode_dialog_error_maxreached_text", "此序號已達使用次數上限。");
		TEXTS_TAIWAN.put("promocode_dialog_error_checkfail_text", "無法驗證序號，請稍後再試。");
		TEXTS_TAIWAN.put("promocode_dialog_cancel_text", "已取消兌換。");

		// The English table, with the same 18 keys in the same order.
		TEXTS_ENGLISH.put("dialog_yes", "Yes");
		TEXTS_ENGLISH.put("dialog_no", "No");
		TEXTS_ENGLISH.put("dialog_ok", "OK");
		TEXTS_ENGLISH.put("dialog_cancel", "Cancel");
		TEXTS_ENGLISH.put("exit_dialog_title", "Exit game");
		TEXTS_ENGLISH.put("exit_dialog_text", "Do you really want to exit the game?");
		TEXTS_ENGLISH.put("promocode_dialog_title", "Promo code");
		TEXTS_ENGLISH.put("promocode_dialog_activating_title", "Checking promo code…");
		TEXTS_ENGLISH.put("promocode_dialog_success_title", "Promo code accepted");
		TEXTS_ENGLISH.put("promocode_dialog_success_text", "Your reward has been granted.");
		TEXTS_ENGLISH.put("promocode_dialog_error_title", "Promo code not accepted");
		TEXTS_ENGLISH.put("promocode_dialog_error_empty_text", "Please enter a promo code.");
		TEXTS_ENGLISH.put("promocode_dialog_error_invalid_text", "This promo code is not valid.");
		TEXTS_ENGLISH.put("promocode_dialog_error_used_text", "This promo code has already been used.");
		TEXTS_ENGLISH.put("promocode_dialog_error_promoover_text", "This promotion has ended.");
		TEXTS_ENGLISH.put("promocode_dialog_error_maxreached_text", "This promo code has reached its maximum number of uses.");
		TEXTS_ENGLISH.put("promocode_dialog_error_checkfail_text", "The promo code could not be checked. Please try again later.");
		// Each promo code error case has its own key: empty, invalid, used, promotion over,
		// maximum reached and check failed. The cancel text is separate from these.
		TEXTS_ENGLISH.put("promocode_dialog_cancel_text", "The promo code check was cancelled.");
	}
}
