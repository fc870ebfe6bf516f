/*
 * Extends ScrollView to tell one listener when the finger drags upward, while the view still
 * scrolls as usual. onTouchEvent stores the raw screen position on ACTION_DOWN. It compares each
 * ACTION_MOVE with the last stored position and fires the callback only when that step is mostly
 * vertical and upward.
 */
package valtania.android.isecard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class RcgScrollView extends ScrollView {

	public interface OnScrollChanged {	
		public void onScrollChanged();		
	}
	
	private OnScrollChanged onScrollChanged;
	private float oldX = 0;
	private float oldY = 0;
	
	public RcgScrollView(Context context) {
		super(context);
	}	
	
	public RcgScrollView(Context context, AttributeSet attrs) { 
		super(context, attrs);
	}

	public RcgScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
    public void setOnScrollChanged(OnScrollChanged onScrollChanged) {
    	this.onScrollChanged = onScrollChanged;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if (onScrollChanged != null) {
    		switch (ev.getAction() )   { 
	    		case MotionEvent.ACTION_DOWN :  
	    			oldX = ev.getRawX();
	    			oldY = ev.getRawY();
	    			break;  
	    		case MotionEvent.ACTION_MOVE : {
	    			float x = ev.getRawX();
	    			float y = ev.getRawY();
	    			float distX = Math.abs( oldX - x );
	    			float distY = Math.abs( oldY - y );
	    			// mostly vertical upward drag of more than 20px
	    			if ((distY > 20) && (distY > distX)) {
	    				// Screen y grows downward, so a smaller new y means the finger moved up;
	    				// for example, oldY 500 to y 470 gives distY 30 and fires.
	    				if (oldY > y) {
			    			onScrollChanged.onScrollChanged();
	    				}
	    			}
	    			// The anchor resets after every move event, so the 20px threshold applies to
	    			// each step rather than to the whole drag since ACTION_DOWN.
	    			oldX = ev.getRawX();
	    			oldY = ev.getRawY();
	    			break;  
	    		}
    		}  			
    	}
    	// Always passed on to ScrollView, so the listener cannot consume or block scrolling.
    	return super.onTouchEvent(ev);
    }
}
