/*
 * Shows the store's recommendation page: onCreateView passes that fixed URL to the inherited
 * createView and returns the view it builds.
 */
package com.evveza.adreader.frament;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BookStoreFrament extends WebViewFrament
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createView(inflater, container, "https://bookstore.example/bookStore/recommend");
	}
}
