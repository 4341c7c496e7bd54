/*
 * Callback contract that reports a product id together with a success flag.
 */
package net.zaltetia.frozenbubble2.lt;

public interface ShopDelegate {

	public void  completeShopCallBack(String productId,boolean success);
}
