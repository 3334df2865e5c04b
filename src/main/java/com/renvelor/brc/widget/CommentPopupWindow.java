/*
 * Shows a full-width comment popup with a text field and a rating bar. Its submit and cancel
 * buttons both report to one click listener supplied by the caller. The caller reads the typed
 * text and the rating back through the two getters. The rating row is hidden for news items whose
 * class name is "Article" or "Seller". Dismissal by the caller or by a tap above the content goes
 * through the overridden dismiss, which first hides the soft keyboard.
 */
package com.renvelor.brc.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.renvelor.brc.bean.News;
import com.vallevel.life.R;

public class CommentPopupWindow extends PopupWindow {
    
    private View mMenuView;
    private Button submitBtn;
    private Button cancelBtn;
    private EditText contentEdit;
    private Context context;
    private RatingBar ratingBar;
 
    public CommentPopupWindow(Activity context,View.OnClickListener itemsOnClick,News news) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.comment_alert_dialog, null);
        submitBtn = (Button) mMenuView.findViewById(R.id.layout_news_detail_submit);
        cancelBtn = (Button) mMenuView.findViewById(R.id.btn_cancel);
        contentEdit = (EditText) mMenuView.findViewById(R.id.layout_news_detail_input);
        ratingBar = (RatingBar) mMenuView.findViewById(R.id.ratingBar);
        LinearLayout rating_container = (LinearLayout) mMenuView.findViewById(R.id.rating_container);
        if("Article".equals(news.getClassName()) || "Seller".equals(news.getClassName())){
        	rating_container.setVisibility(View.GONE);
        }
        
        // Both buttons share the caller's listener, so it must tell them apart by view id.
        submitBtn.setOnClickListener(itemsOnClick);
        cancelBtn.setOnClickListener(itemsOnClick);
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is focusable so the EditText can take keyboard input inside it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        // Tapping above the popup content dismisses it
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
 
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of pop_layout and event.getY() are both in mMenuView's coordinates, so y
                // < height means the finger was lifted above the visible panel; e.g. with a top of
                // 400, lifting at y 250 dismisses and lifting at y 500 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root, including ACTION_DOWN, which is
                // what lets the matching ACTION_UP reach this listener.
                return true;
            }
        });
 
    }
    
    @Override
    public void dismiss(){
    	// The keyboard is hidden before super.dismiss(), while contentEdit is still attached and
    	// has a window token.
    	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
    	imm.hideSoftInputFromWindow(contentEdit.getWindowToken(),0);
    	super.dismiss();
    }

	public EditText getContentEdit() {
		return contentEdit;
	}

	public RatingBar getRatingBar() {
		return ratingBar;
	}
    
}
