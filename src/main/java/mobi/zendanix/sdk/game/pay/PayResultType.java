package mobi.zendanix.sdk.game.pay;

/**
 * 支付数据接口
 * 
 */
public interface PayResultType {
}
