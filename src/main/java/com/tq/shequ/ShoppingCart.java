/*
 * Singleton shopping cart holding shop and product lists, a refresh time and the garden id the
 * cart belongs to, persisted in the "glob_user_business" file. Products of one shop sit next to
 * each other, and each shop appears once in the shop list for as long as it has products. Changes
 * save at once and send the local "shoppingCarChange" broadcast so screens can refresh. addToCart
 * works only when the cart's garden matches the app's current garden; otherwise it calls
 * ServerSyncHelper.syncGardenSwitch and adds nothing. Fields load lazily when a getter finds null
 * or -1.
 */
package com.tq.shequ;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.tq.utils.PrefsUtils;
import com.tq.shequ.model.CartItem;
import com.tq.shequ.model.Merchant;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.ServerSyncHelper;

import java.util.ArrayList;

public class ShoppingCart {
	private static ShoppingCart instance;
	private ArrayList products;
	private ArrayList shops;
	private String gardenId;
	private long lastRefresh = -1L;
	/**
	 * Returns the position of the first product with this id, or -1.
	 */
	private int indexOfProduct(String productId) {
		int size = this.products.size();
		for (int index = 0; index < size; index++) {
			if (((CartItem) this.products.get(index)).getId().equals(productId))
				return index;
		}
		return -1;
	}


	public static ArrayList getShops() {
		ShoppingCart cart = getInstance();
		if (cart.shops == null)
			cart.load();
		return cart.shops;
	}

	/**
	 * Null shop or product is ignored. A cart item's getMerchantName value is compared with the
	 * shop id. Example: products [A1, A2, B1], adding A3 stops at B1 with shopIndex 1 and inserts
	 * at 2, giving [A1, A2, A3, B1]. Adding an item already in the cart only adds to its quantity,
	 * and a shop not yet present is appended along with the product.
	 */
	public static void addToCart(Merchant shop, CartItem product) {
		if ((shop == null) || (product == null))
			return;
		if (belongsToCurrentUser()) {
			ShoppingCart cart = getInstance();
			if (cart.shops == null)
				cart.load();

			// products of one shop are kept next to each other; insert after the shop's last product
			int shopIndex=-1;
			int  size = cart.products.size();
			int i=0;
			String shopId = shop.getMerchantId();
			for(i=0;i<size;i++){
				CartItem cartItem = (CartItem) cart.products.get(i);
				if (cartItem.getMerchantName().equals(shopId)) {
					if (cartItem.getId().equals(product.getId())){
						cartItem.setQuantity(cartItem.getQuantity()+product.getQuantity());
						cart.save();
						LocalBroadcastManager.getInstance(ShequApplication.getInstance()).sendBroadcast(
						new Intent("tianque.intent.action.shoppingCarChange"));
						return;
					}
					shopIndex=i;
				}else{
					// Once a run of this shop's items has been seen, the first item of another
					// shop ends it, since the rest of the list cannot hold more.
					if(shopIndex>=0){
						break;
					}
				}
			}
			if(shopIndex>=0){
				cart.products.add(shopIndex+1, product);
			}else{
				cart.shops.add(shop);
				cart.products.add(product);
			}
			cart.save();
			LocalBroadcastManager.getInstance(ShequApplication.getInstance()).sendBroadcast(
			new Intent("tianque.intent.action.shoppingCarChange"));
			return;
		}
		ServerSyncHelper.syncGardenSwitch();
		return;
	}

	/**
	 * Unknown ids change nothing and send no broadcast; the quantity is stored as given.
	 */
	public static void updateQuantity(String productId, int quantity) {
		ShoppingCart cart = getInstance();
		int index = cart.indexOfProduct(productId);
		if (index >= 0) {
			((CartItem) cart.products.get(index)).setQuantity(quantity);
			cart.save();
			LocalBroadcastManager.getInstance(ShequApplication.getInstance()).sendBroadcast(
					new Intent("tianque.intent.action.shoppingCarChange"));
		}
	}

	/**
	 * Replaces the whole cart; if either list is null both become empty so shops and products stay
	 * consistent.
	 */
	public static void setCart(ArrayList shops, ArrayList products,
			long lastRefresh, String gardenId) {
		ShoppingCart cart = getInstance();
		if ((shops == null) || (products == null)) {
			cart.shops = new ArrayList();
			cart.products = new ArrayList();
		}else {
			cart.shops = shops;
			cart.products = products;
		}
		
		cart.lastRefresh = lastRefresh;
		cart.gardenId = gardenId;
		cart.save();
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).sendBroadcast(
				new Intent("tianque.intent.action.shoppingCarChange"));
	}

	/**
	 * Unknown ids are skipped, and the save and broadcast happen once after the loop. A product
	 * with no neighbour from its shop was that shop's last one, so its shop entry is removed too.
	 */
	public static void removeItems(String[] cartItemIds) {
		if ((cartItemIds == null) || (cartItemIds.length == 0))
			return;
		ShoppingCart cart = getInstance();
		for (int i = 0; i < cartItemIds.length; i++) {
			int index = cart.indexOfProduct(cartItemIds[i]);
			if (index >= 0) {
				String shopId = ((CartItem) cart.products.get(index))
						.getMerchantName();
				if (cart.hasSiblingFromShop(shopId, index))
					cart.products.remove(index);
				else {
					cart.products.remove(index);
					int shopIndex = cart.indexOfShop(shopId);
					cart.shops.remove(shopIndex);
				}
			}
		}
		cart.save();
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).sendBroadcast(
				new Intent("tianque.intent.action.shoppingCarChange"));
	}

	private int indexOfShop(String shopId) {
		int size = this.shops.size();
		for (int index = 0; index < size; index++) {
			if (((Merchant) this.shops.get(index)).getMerchantId().equals(shopId))
				return index;
		}
		return -1;
	}

	public static ArrayList getProducts() {
		ShoppingCart cart = getInstance();
		if (cart.products == null)
			cart.load();
		return cart.products;
	}

	// true if a neighbouring product belongs to the same shop
	private boolean hasSiblingFromShop(String shopId, int cartItemIndex) {
		int preIndex = cartItemIndex - 1;
		int nextIndex = cartItemIndex + 1;
		if (preIndex >= 0){
			if(((CartItem) this.products.get(preIndex)).getMerchantName().equals(shopId))
				return true;
		}
		if (nextIndex < this.products.size()){
			if(((CartItem) this.products.get(nextIndex)).getMerchantName().equals(shopId))
					return true;
		}
		return false;
	}

	public static long getLastRefresh() {
		ShoppingCart cart = getInstance();
		if (cart.lastRefresh == -1L)
			cart.load();
		return cart.lastRefresh;
	}

	public static String getGardenId() {
		ShoppingCart cart = getInstance();
		if (cart.gardenId == null)
			cart.load();
		return cart.gardenId;
	}

	/**
	 * Counts product entries, not quantities, and returns 0 when the cart belongs to another
	 * garden than the app's current one.
	 */
	public static int getCount() {
		ShoppingCart cart = getInstance();
		if (cart.gardenId == null)
			cart.load();
		if (cart.gardenId
				.equals(ShequApplication.getInstance().getGardenId()))
			return cart.products.size();
		else
			return 0;
	}

	/**
	 * After a load the garden id is "" when none was stored.
	 */
	public static boolean belongsToCurrentUser() {
		ShoppingCart cart = getInstance();
		if (cart.gardenId == null)
			cart.load();
		return cart.gardenId.equals(ShequApplication.getInstance()
				.getGardenId());
	}

	/**
	 * Public entry to clearAll.
	 */
	public static void clear2() {
		ShoppingCart cart = getInstance();
		cart.clearAll();
	}

	private void load() {
		SharedPreferences prefs = ShequApplication.getInstance()
				.getSharedPreferences("glob_user_business", 0);
		
		this.shops = ((ArrayList) PrefsUtils.getObject(prefs, "sc_shop_list", null));
		this.products = ((ArrayList) PrefsUtils.getObject(prefs,
				"sc_product_list", null));
		// If either stored list is missing, both reset to empty so a shop never loads without its
		// products, or the reverse.
		if(this.shops==null||this.products==null){
			this.shops=new ArrayList();
			this.products=new ArrayList();
		}
		this.lastRefresh = prefs.getLong("sc_last_refresh", 0L);
		this.gardenId = prefs.getString("sc_garden_id", "");
	}

	private void save() {
		SharedPreferences prefs = ShequApplication.getInstance()
				.getSharedPreferences("glob_user_business", 0);
		// If either list is empty both stored lists are removed; the refresh time and garden id
		// are written in any case.
		if ((CollectionUtil.isEmpty(this.shops))
				|| (CollectionUtil.isEmpty(this.products)))
		     prefs.edit()
			.remove("sc_shop_list")
			.remove("sc_product_list").commit();
		else {
			PrefsUtils.putObject(prefs, "sc_shop_list", this.shops);
			PrefsUtils.putObject(prefs, "sc_product_list",this.products);
		}
		prefs.edit().putLong("sc_last_refresh",
				this.lastRefresh).putString("sc_garden_id",
				this.gardenId).commit();
	}

	private static ShoppingCart getInstance() {
		if (instance == null) {
			synchronized (ShoppingCart.class) {
				if (instance == null)
					instance = new ShoppingCart();
			}
		}
		return instance;
	}
	/**
	 * Wipes the whole preference file, resets the markers so the next access reloads an empty
	 * cart, then calls syncGardenSwitch.
	 */
	private void clearAll() {
		ShequApplication.getInstance()
				.getSharedPreferences("glob_user_business", 0).edit().clear()
				.commit();
		if (this.shops != null)
			this.shops.clear();
		if (this.products != null)
			this.products.clear();
		this.shops = null;
		this.products = null;
		this.lastRefresh = -1L;
		this.gardenId = null;
		ServerSyncHelper.syncGardenSwitch();
	}
}
