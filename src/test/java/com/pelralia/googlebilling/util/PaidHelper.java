package com.pelralia.googlebilling.util;

import android.content.Context;

import java.util.List;

/**
 * Test code only: the billing helper of a device that owns one SKU (the app's stand-in owns none).
 */
public class PaidHelper extends IabHelper {
	private final String m_sku;

	public PaidHelper(Context ctx, String sku) {
		super(ctx, "");
		m_sku = sku;
	}

	@Override
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		inv.mOwnedSkus.add(m_sku);
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "owned"), inv);
	}
}
