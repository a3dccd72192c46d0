package com.pelralia.googlebilling.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the in-app billing inventory: the SKUs this device owns.
 */
public class Inventory {
	List<String> mOwnedSkus = new ArrayList<String>();

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mOwnedSkus);
	}
}
