/*
 * Lists order validation results and maps each one to the text shown to the user.
 */
package com.android.reptime.logging;

public enum RT_ERROR_CODE {
	NO_ERROR,
	ERROR_NULL_ORDER,
	ERROR_NO_SHIP_DATE,
	ERROR_NO_CUSTOMER,
	ERROR_NO_SHIP_TO_CUSTOMER,
	ERROR_NO_BUYER,
	ERROR_ADD_BUYER,
	ERROR_NO_ITEMS,
	ERROR_NO_ORDER_CODE,
	ERROR_NO_TERMS,
	ERROR_NO_CARD, ERROR_OTHER;

	/**
	 * Six codes have fixed messages. Every other code, NO_ERROR included, returns its own enum
	 * name, so ERROR_NO_ITEMS yields "ERROR_NO_ITEMS". The code must not be null, because
	 * switching on null throws NullPointerException.
	 */
	public static String getMessage(RT_ERROR_CODE code) {
		String message = "";
		switch (code) {
			case ERROR_NO_ORDER_CODE:
				message = "No Order Code selected.";
				break;
			case ERROR_NO_TERMS:
				message = "No Terms selected.";
				break;
			case ERROR_NO_CARD:
				message = "No Credit Card selected.  Press OK to select a credit card.";
                break;
			case ERROR_NO_SHIP_DATE:
				message = "No Ship Via selected";
                break;
			case ERROR_NO_BUYER:
				message = "No Buyer selected";
                break;
			case ERROR_ADD_BUYER:
				message = "Please add and assign a buyer to this order";
                break;
			default:
				message = code.name();
				break;
		}
		return message;
	}

}
