/*
 * Reports the vertical scroll offset to one listener, both while the view is touched and after the
 * finger lifts, when a fling may keep it moving. Each touch event reports the current offset.
 * Lifting the finger starts a delayed poll that reports again and reschedules itself while the
 * offset keeps changing.
 */
package com.renvelor.brc.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    private int lastScrollY;
    private ScrollViewListener scrollViewListener = null;

    // Keeps polling the scroll position until it stops changing (fling end)
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scrollY = getScrollY();
            // lastScrollY is shared with dispatchTouchEvent; once two readings see the same
            // offset, no new message is posted and polling ends.
            if (lastScrollY != scrollY) {
            	lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            if (scrollViewListener != null) {
            	scrollViewListener.onScroll(scrollY);
            }
        }
    };
    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	if(scrollViewListener != null){
    		scrollViewListener.onScroll(lastScrollY = this.getScrollY());
    	}
        
        switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
            // The first poll runs 20 ms after lift; if the offset still equals the value stored on
            // this touch event, polling stops there after one report.
            handler.sendMessageDelayed(handler.obtainMessage(), 20);
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface ScrollViewListener {
        void onScroll(int scrollY);
    }
}
