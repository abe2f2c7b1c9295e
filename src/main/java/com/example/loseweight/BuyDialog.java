package com.example.loseweight;

import android.content.Context;

/**
 * The shop: the shop's web page in an HtmlDialog.
 */
public class BuyDialog extends HtmlDialog {

	/**
	 * The url loads on construction; the shop behaves as any HtmlDialog.
	 */
	public BuyDialog(Context context, int theme, String url) {
		super(context, theme, url);
	}
}
