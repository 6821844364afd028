/*
 * Shows the user-center page through the inherited createView, and keeps this fragment registered
 * with PopupStack from view creation until onDestroy. loginSuccess loads the user-center URL
 * again, while rechargeSuccess reloads whatever page the web view currently shows.
 */
package com.evveza.adreader.frament;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.view.popup.PopupStack;

public class PersionalFrament extends WebViewFrament
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(inflater, container, "https://bookstore.example/bookStore/userCenter");
		PopupStack.getInstance().register(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		PopupStack.getInstance().unregister(this);
		super.onDestroy();
	}

	public void loginSuccess() {
		webView.loadUrl("https://bookstore.example/bookStore/userCenter");
	}

	public void rechargeSuccess() {
		webView.reload();
	}
}
