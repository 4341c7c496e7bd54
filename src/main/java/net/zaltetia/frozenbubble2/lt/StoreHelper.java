/*
 * Declares a static StoreHelper slot that starts out null.
 */
package net.zaltetia.frozenbubble2.lt;

public class StoreHelper {

	private static StoreHelper _storeHelper = null;

}
