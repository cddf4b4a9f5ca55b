/*
 * Builds a one-button dialog from the simple_dialog layout, with the launcher icon, an optional
 * title and an optional message. The OK button forwards clicks to an optional OnClickListener. The
 * listener is read when the click happens, so one set after show() still takes effect.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class SimpleDialog {

	Context context;
	String message;
	String title;
	OnClickListener onClickListener;

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public SimpleDialog(Context context, String title, String message) {
		this.context = context;
		this.message = message;
		this.title = title;
	}

	/**
	 * Each call creates and shows a new Dialog and returns it. The button does not dismiss it, so
	 * the caller must.
	 */
	public Dialog show() {
		Dialog dialog = new Dialog(context);
		// Android requires window features to be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.simple_dialog);
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_launcher);
		
		//Set Title
		if (title != null) {
			dialog.setTitle(title);
		}
		
		//Set TextView Message
		TextView text = (TextView) dialog.findViewById(R.id.simple_dialogTextView);
		if (message!=null) {
			text.setText(message);
		}
		
		//Set Button Text
		Button button = (Button) dialog.findViewById(R.id.simple_dialogButton);
		button.setText("OK");
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick (View v){
				if (onClickListener != null) {
					onClickListener.onClick();
				}
			}
		});
		
		dialog.show();
		
		return dialog;
	}
	
	/**
	 * Callback fired when OK is tapped; it receives no view or dialog.
	 */
	public interface OnClickListener {
		void onClick();
	}
	
}
