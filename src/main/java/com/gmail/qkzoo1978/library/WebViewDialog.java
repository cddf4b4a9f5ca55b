/*
 * Dialog that shows an HTML string in a WebView under a title, with one button that closes it. The
 * constructor only stores the title, HTML and button text; onCreate applies them after inflating
 * the layout.
 */
package com.gmail.qkzoo1978.library;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class WebViewDialog extends Dialog implements android.view.View.OnClickListener {

	// Variables
	private Activity activity;

	private String data = "";
	private String positiveButtonText = "";
	private String title = "";

	// Elements

	private WebView webView;
	private Button btnPositive;

	public WebViewDialog(Activity activity, String title, String data, String positiveButtonText) {
		super(activity);
		this.activity = activity;

		this.title = title;
		this.data = data;
		this.positiveButtonText = positiveButtonText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_webview);

		webView = (WebView) findViewById(R.id.dialog_webviewWebView);
		btnPositive = (Button) findViewById(R.id.dialog_webviewButtonPositive);

		setTitle(title);
		// With a null base URL the HTML loads from memory, so relative links and images have no
		// base to resolve against.
		webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		btnPositive.setText(positiveButtonText);
		
		btnPositive.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both branches dismiss, so any click that reaches here closes the dialog.
		if (v.getId() == R.id.dialog_webviewButtonPositive)
			dismiss();
		else
			dismiss();

	}

}
