package cn.callatro.jmk.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.callatro.jmk.R;

/**
 * Input dialog for a comment or reply. The buttons do not close it: their listeners dismiss it
 * when they are done.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.dialog);
	}

	/**
	 * Builds the dialog from a layout holding dialog_text (the text set() fills and get() reads,
	 * whose hint shows while it is empty), positiveButton and negativeButton.
	 */
	public static class Builder {
		private Context context;
		private int layout;
		private String text;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private TextView textView;

		public Builder(Context context) {
			this(context, R.layout.dialog_custom);
		}

		protected Builder(Context context, int layout) {
			this.context = context;
			this.layout = layout;
		}

		public Builder set(String text) {
			this.text = text;
			return this;
		}

		public String get() {
			return textView.getText().toString();
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			View view = LayoutInflater.from(context).inflate(layout, null);
			textView = (TextView) view.findViewById(R.id.dialog_text);
			textView.setText(text);
			Button positive = (Button) view.findViewById(R.id.positiveButton);
			positive.setText(positiveText);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			Button negative = (Button) view.findViewById(R.id.negativeButton);
			negative.setText(negativeText);
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			dialog.setContentView(view);
			return dialog;
		}
	}
}
