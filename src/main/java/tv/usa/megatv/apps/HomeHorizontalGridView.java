/*
 * Intercepts D-pad left and right key-down events on a leanback horizontal grid so that, with loop
 * on, left on the first item selects the last and right on the last selects the first. Other keys,
 * key-up events and a right press that does not wrap go to the normal HorizontalGridView handling.
 * A left press that does not wrap is handled differently: it returns false here.
 */
package tv.usa.megatv.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.HorizontalGridView;

/**
 * Horizontal grid that can wrap selection from the first item to the last and back when loop is
 * true, which is the default.
 */
public class HomeHorizontalGridView extends HorizontalGridView {

    private boolean loop = true;

    public HomeHorizontalGridView(Context context) {
        super(context);
    }

    public HomeHorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeHorizontalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int selectedPosition = getSelectedPosition();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // previous
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // A selected position of -1 means nothing is selected. With no selection or no
                    // adapter, the key falls through to the default handling.
                    if (selectedPosition != -1 && getAdapter() != null) {
                        int itemCount = getAdapter().getItemCount();
                        if (selectedPosition == 0 && loop) {
                            setSelectedPosition(itemCount - 1);
                            return true;
                        }
                        // Any other left press, including one at position 0 with loop off, returns
                        // false without reaching super. The grid itself does not move, and the
                        // event is reported as unhandled.
                        return false;
                    }
                    break;
                // next
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (selectedPosition != -1 && getAdapter() != null) {
                        int itemCount = getAdapter().getItemCount();
                        // Example: with 5 items, right on position 4 selects 0. With an empty
                        // adapter, itemCount - 1 is -1, which no position matches after the -1
                        // check above.
                        if (selectedPosition == itemCount - 1 && loop) {
                            setSelectedPosition(0);
                            return true;
                        }
                    }
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
