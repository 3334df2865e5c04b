/*
 * Builds and shows alert-style dialogs with either one button or a left/right pair, in two
 * variants: one with a title and an icon that can switch to a warning image, and one with only a
 * message. The constructors are private, so a CommonDialog only comes from a builder's create(),
 * which shows the dialog first and then replaces its window content with a custom layout. Button
 * clicks do not close the dialog by themselves; each OnDialogClickListener receives the dialog and
 * must dismiss it if needed. Unset texts keep the layout's defaults, and unset listeners make a
 * button do nothing.
 */
package com.renvelor.brc.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallevel.life.R;

/**
 * 通用的dialog展现
 * 可以左右按钮展现  也可以单一按钮展现
 */
public class CommonDialog extends AlertDialog {
	
	private CommonDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	private CommonDialog(Context context) {
		super(context);
	}
	
	/**
	 * These are the values for setMode; create() gives the two-button layout for any value other
	 * than SINGLE.
	 */
	public static final int SINGLE = 0;//单按钮
	
	public static final int DOUBLE = 1;//双按钮
	
	/**
	 * These are the values for iamgeType; WARNING shares its value 1 with DOUBLE, which is the
	 * constant create() compares against.
	 */
	public static final int RIGHT  = 0;//正确图标
	
	public static final int WARNING= 1;//警告图标
	
	/**
	 * The dialog itself is passed in so the handler can dismiss it.
	 */
	public interface OnDialogClickListener {
		void onClick(CommonDialog dialog);
	}
	
	/**
	 * 带图标的Dialog Builder
	 */
	public static class iconBuilder {
		private Context context;
		private String title;
		private String message;
		private OnDialogClickListener listener;
		private OnDialogClickListener leftListener;
		private OnDialogClickListener rightListener;
		/**
		 * Defaults to 1, the DOUBLE value, so the dialog shows two buttons unless setMode(SINGLE)
		 * is called.
		 */
		private int mode = 1;//显示模式
		private String buttonText;
		private String leftText;
		private String rightText;
		/**
		 * Defaults to 0, the RIGHT value, which leaves the layout's own image in place.
		 */
		private int imageType;

		public iconBuilder(Context context) {
			this.context = context;
		}
		
		public iconBuilder iamgeType (int type){
			this.imageType = type;
			return this;
		}
		
		public iconBuilder setMode(int mode) {
			this.mode = mode;
			return this;
		}
		
		public iconBuilder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public iconBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public iconBuilder setButtonClickListener(OnDialogClickListener listener) {
			this.listener = listener;
			return this;
		}
		
		public iconBuilder setSingleButtonText(String text) {
			this.buttonText = text;
			return this;
		}
		
		public iconBuilder setLeftButtonClickListener(OnDialogClickListener listener) {
			this.leftListener = listener;
			return this;
		}
		
		public iconBuilder setLeftButtonText(String left) {
			this.leftText = left;
			return this;
		}
		
		public iconBuilder setRightButtonClickListener(OnDialogClickListener listener) {
			this.rightListener = listener;
			return this;
		}
		
		public iconBuilder setRightButtonText(String right) {
			this.rightText = right;
			return this;
		}

		public CommonDialog create() {
			final CommonDialog dialog = new CommonDialog(context);
			// show() comes before setContentView because AlertDialog installs its own content when
			// it is first shown, and that would replace a layout set earlier.
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.common_icon_dialog);
			// Only a type equal to 1 replaces the image. For example, iamgeType(WARNING) shows the
			// warning drawable, while RIGHT or any other value keeps the default.
			if(DOUBLE == imageType){
				((ImageView) window.findViewById(R.id.image)).setImageResource(R.drawable.warning);
			}
			if (title != null)
				((TextView) window.findViewById(R.id.title)).setText(title);
			if (message != null)
				((TextView) window.findViewById(R.id.message)).setText(message);
			// The unused button group is set GONE rather than removed, so the layout must contain
			// both single_button and double_button.
			if(mode == SINGLE){
				View doubleView = window.findViewById(R.id.double_button);
				doubleView.setVisibility(View.GONE);
				Button button = (Button)window.findViewById(R.id.single_button);
				if(buttonText != null)
					button.setText(buttonText);
				// The handler reads the builder's listener field when the button is clicked, not
				// when create() runs, so a listener set on the same builder afterwards still takes
				// effect.
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (listener != null)
							listener.onClick(dialog);
					}
				});
			}else{
				// Two-button mode hides the single button, and each side gets its own optional
				// text and listener.
				View singleView = window.findViewById(R.id.single_button);
				singleView.setVisibility(View.GONE);
				Button leftButton = (Button)window.findViewById(R.id.left_button);
				if(leftText != null)
					leftButton.setText(leftText);
				leftButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (leftListener != null)
							leftListener.onClick(dialog);
					}
				});
				Button rightButton = (Button)window.findViewById(R.id.right_button);
				if(rightText != null)
					rightButton.setText(rightText);
				rightButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (rightListener != null)
							rightListener.onClick(dialog);
					}
				});
			}
			return dialog;
		}
	}
	
	/**
	 * 不带图标的Dialog Builder
	 */
	public static class noIconBuilder {
		private Context context;
		private String message;
		private OnDialogClickListener listener;
		private OnDialogClickListener leftListener;
		private OnDialogClickListener rightListener;
		private int mode = 1;//显示模式
		private String buttonText;
		private String leftText;
		private String rightText;

		public noIconBuilder(Context context) {
			this.context = context;
		}
		
		public noIconBuilder setMode(int mode) {
			this.mode = mode;
			return this;
		}
		
		public noIconBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public noIconBuilder setButtonClickListener(OnDialogClickListener listener) {
			this.listener = listener;
			return this;
		}
		
		public noIconBuilder setSingleButtonText(String text) {
			this.buttonText = text;
			return this;
		}
		
		public noIconBuilder setLeftButtonClickListener(OnDialogClickListener listener) {
			this.leftListener = listener;
			return this;
		}
		
		public noIconBuilder setLeftButtonText(String left) {
			this.leftText = left;
			return this;
		}
		
		public noIconBuilder setRightButtonClickListener(OnDialogClickListener listener) {
			this.rightListener = listener;
			return this;
		}
		
		public noIconBuilder setRightButtonText(String right) {
			this.rightText = right;
			return this;
		}

		public CommonDialog create() {
			CommonDialog dialog = new CommonDialog(context);
			// The context is cast to Activity, so this builder needs an Activity context. If that
			// Activity is finishing, no dialog is shown and create() returns null, which callers
			// must check.
			if (((Activity) context).isFinishing())
				dialog = null;
			else {
				// This copy is needed because dialog is reassigned above, so the click handlers
				// cannot capture it.
				final CommonDialog finalDialog = dialog;
				dialog.show();
				Window window = dialog.getWindow();
				// As in the icon variant, the content is replaced only after show(), so the
				// AlertDialog's own layout does not overwrite it.
				window.setContentView(R.layout.common_no_icon_dialog);
				if (message != null)
					((TextView) window.findViewById(R.id.message)).setText(message);
				if(mode == SINGLE){
					View doubleView = window.findViewById(R.id.double_button);
					doubleView.setVisibility(View.GONE);
					Button button = (Button)window.findViewById(R.id.single_button);
					if(buttonText != null)
						button.setText(buttonText);
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (listener != null)
								listener.onClick(finalDialog);
						}
					});
				}else{
					View singleView = window.findViewById(R.id.single_button);
					singleView.setVisibility(View.GONE);
					Button leftButton = (Button)window.findViewById(R.id.left_button);
					if(leftText != null)
						leftButton.setText(leftText);
					leftButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (leftListener != null)
								leftListener.onClick(finalDialog);
						}
					});
					Button rightButton = (Button)window.findViewById(R.id.right_button);
					if(rightText != null)
						rightButton.setText(rightText);
					rightButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (rightListener != null)
								rightListener.onClick(finalDialog);
						}
					});
				}
			}
			return dialog;
		}
	}
}
