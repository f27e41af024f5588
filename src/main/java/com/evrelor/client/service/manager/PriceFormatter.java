package com.evrelor.client.service.manager;

import android.content.Context;

import com.evrelor.client.android.utils.FormatUtils;

import java.util.Currency;

/**
 * Prices as a whole amount and the currency symbol (FormatUtils.getPriceLabel), and currency
 * symbols and labels.
 */
public class PriceFormatter {

	private static PriceFormatter instance;

	public static synchronized PriceFormatter getInstance(Context context) {
		if (instance == null) {
			instance = new PriceFormatter();
		}
		return instance;
	}

	public static String format(Context context, Float price, String currencyCode) {
		return FormatUtils.getPriceLabel(price, currencyCode);
	}

	public String getCurrencySymbol(String currencyCode) {
		return Currency.getInstance(currencyCode).getSymbol();
	}

	/**
	 * @return e.g. "EUR (€)", for a choice of currencies
	 */
	public String getCurrencyLabel(String currencyCode) {
		return currencyCode + " (" + getCurrencySymbol(currencyCode) + ")";
	}
}
