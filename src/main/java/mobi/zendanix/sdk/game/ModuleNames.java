/*
 * Holds string keys that name the SDK's user-facing modules. Each value equals its field name, and
 * the fields are public, static and not final, so any code can reassign them.
 */
package mobi.zendanix.sdk.game;

public class ModuleNames {
	public static String USER_CENTER = "USER_CENTER"; // 个人中心
	public static String ACCOUNT_SECURITY = "ACCOUNT_SECURITY"; // 账号安全
	public static String CLIENT_CENTER = "CLIENT_CENTER"; // 客户中心
	public static String CONSUME_RECORD = "CONSUME_RECORD"; // 消费记录
	public static String MESSAGE_CENTER = "MESSAGE_CENTER"; // 消息中心
	public static String GAME_FORUM = "GAME_FORUM"; // 游戏论坛
	public static String GAME_AREA = "GAME_AREA"; // 游戏专区
}
