/*
 * Builds an alert dialog's view in code from the settings stored in its Builder. Without a custom
 * view, the dialog stacks a bold title, a message and a row of text buttons. Each button's tag
 * tells onClick which ButtonCallback method to call before the dialog is dismissed.
 */
package com.cylelio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Material-style alert dialog made by a {@link Builder}: a title, a message and up to three text
 * buttons (neutral on the left, negative and positive on the right), or a custom view instead.
 * A button press calls the {@link ButtonCallback} and then closes the dialog.
 */
public class MaterialDialog extends Dialog implements View.OnClickListener {
	/**
	 * Read-only settings; the view-building helpers and onClick all read from it.
	 */
	private final Builder mBuilder;

	protected MaterialDialog(Builder b) {
		super(b.context);
		mBuilder = b;
		// Removes the window's title bar, so only the built content is shown.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(b.cancelable);
		// A custom view replaces the whole built layout, so title, message and buttons are not
		// shown with it.
		View content = b.customView;
		if (content == null) {
			content = buildContent();
		} else if (b.wrapInScroll) {
			ScrollView scroll = new ScrollView(b.context);
			scroll.addView(content);
			content = scroll;
		}
		setContentView(content);
	}

	private View buildContent() {
		Context c = mBuilder.context;
		// The padding is 24dp on three sides and 8dp at the bottom, because the buttons carry
		// their own 12dp padding.
		int pad = dp(24);
		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, dp(8));
		root.setMinimumWidth(dp(280));
		// An empty or null title or message adds no view and no spacing.
		if (!TextUtils.isEmpty(mBuilder.title)) {
			TextView title = text(mBuilder.title, 20, 0xDE000000);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			title.setPadding(0, 0, 0, dp(16));
			root.addView(title);
		}
		if (!TextUtils.isEmpty(mBuilder.content)) {
			TextView content = text(mBuilder.content, 16, 0x8A000000);
			content.setPadding(0, 0, 0, dp(16));
			root.addView(content);
		}
		LinearLayout buttons = new LinearLayout(c);
		buttons.setGravity(Gravity.CENTER_VERTICAL);
		// The order is neutral, then a weight-1 spacer that takes the free width, then negative
		// and positive, which pushes those two to the right edge.
		buttons.addView(button(mBuilder.neutralText, mBuilder.neutralColor, "neutral"));
		View space = new View(c);
		buttons.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
		buttons.addView(button(mBuilder.negativeText, mBuilder.negativeColor, "negative"));
		buttons.addView(button(mBuilder.positiveText, mBuilder.positiveColor, "positive"));
		root.addView(buttons);
		return root;
	}

	private TextView text(CharSequence s, int sp, int color) {
		TextView t = new TextView(mBuilder.context);
		t.setText(s);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		t.setTextColor(color);
		return t;
	}

	/**
	 * Labels are 15sp bold. A button with an empty label is GONE, so the spacer still keeps any
	 * remaining buttons on the right.
	 */
	private TextView button(CharSequence label, int color, String tag) {
		TextView b = text(label, 15, color);
		b.setTypeface(Typeface.DEFAULT_BOLD);
		b.setPadding(dp(12), dp(12), dp(12), dp(12));
		b.setTag(tag);
		b.setOnClickListener(this);
		b.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		return b;
	}

	private int dp(int v) {
		// Rounds to the nearest pixel: 12dp at density 1.33 gives 15.96 + 0.5, which becomes 16.
		return (int) (v * mBuilder.context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void onClick(View v) {
		// With no callback a press only closes the dialog. Any tag other than positive or negative
		// counts as neutral.
		ButtonCallback cb = mBuilder.callback;
		if (cb != null) {
			if ("positive".equals(v.getTag())) {
				cb.onPositive(this);
			} else if ("negative".equals(v.getTag())) {
				cb.onNegative(this);
			} else {
				cb.onNeutral(this);
			}
		}
		// The callback runs before dismissal, so it still sees the dialog open.
		dismiss();
	}

	/** Called by the dialog's buttons; override only the ones needed. */
	public static class ButtonCallback {
		public void onPositive(MaterialDialog dialog) {
		}

		public void onNegative(MaterialDialog dialog) {
		}

		public void onNeutral(MaterialDialog dialog) {
		}
	}

	/**
	 * Collects the settings; each setter returns the builder so calls can be chained.
	 */
	public static class Builder {
		protected final Context context;
		protected CharSequence title, content, positiveText, negativeText, neutralText;
		protected int positiveColor, negativeColor, neutralColor;
		protected View customView;
		protected boolean wrapInScroll;
		protected boolean cancelable = true;
		protected ButtonCallback callback;

		public Builder(Context context) {
			this.context = context;
			// All three buttons start in the same teal; the neutral button keeps it, because only
			// positive and negative have colour setters.
			positiveColor = negativeColor = neutralColor = 0xFF009688;
		}

		public Builder title(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder content(CharSequence content) {
			this.content = content;
			return this;
		}

		public Builder positiveText(CharSequence text) {
			positiveText = text;
			return this;
		}

		public Builder negativeText(CharSequence text) {
			negativeText = text;
			return this;
		}

		public Builder neutralText(CharSequence text) {
			neutralText = text;
			return this;
		}

		public Builder positiveColorRes(int colorRes) {
			// The colour is resolved from resources at once, using the builder's context.
			positiveColor = context.getResources().getColor(colorRes);
			return this;
		}

		public Builder negativeColorRes(int colorRes) {
			negativeColor = context.getResources().getColor(colorRes);
			return this;
		}

		public Builder customView(View view, boolean wrapInScrollView) {
			customView = view;
			wrapInScroll = wrapInScrollView;
			return this;
		}

		public Builder cancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder callback(ButtonCallback callback) {
			this.callback = callback;
			return this;
		}

		public MaterialDialog build() {
			return new MaterialDialog(this);
		}

		/**
		 * Builds and shows the dialog in one step and returns it, so the caller can dismiss it
		 * later.
		 */
		public MaterialDialog show() {
			MaterialDialog dialog = build();
			dialog.show();
			return dialog;
		}
	}
}
