/*
 * Leanback vertical grid that wraps D-pad selection around its ends when looping is on, and holds
 * a page number for callers.
 */
package tv.usa.megatv.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

public class LiveVerticalGridView extends VerticalGridView {

    /**
     * Exposed through getPage and setPage; nothing in this class reads it.
     */
    private int page = 0;
    /**
     * Wrap-around is on unless a caller turns it off with setLoop.
     */
    private boolean loop = true;

    public LiveVerticalGridView(Context context) {
        super(context);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // -1 means nothing is selected; then both keys go to the superclass.
        int selectedPosition = getSelectedPosition();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // previous
              case KeyEvent.KEYCODE_DPAD_UP:
                  // With looping on, up on item 0 selects the last item, e.g. 30 items jumps to
                  // position 29. Any other up press with a selection and an adapter returns false
                  // without reaching the superclass handling.
                  if (selectedPosition != -1 && getAdapter() != null) {
                    int itemCount = getAdapter().getItemCount();
                    if (selectedPosition == 0 && loop) {
                        setSelectedPosition(itemCount - 1);
                        return true;
                    }
                    return false;
                   }
                  break;
            // next
            case KeyEvent.KEYCODE_DPAD_DOWN:
                       if (selectedPosition != -1 && getAdapter() != null) {
                           int itemCount = getAdapter().getItemCount();
                           // Down on the last item wraps to 0 when looping; otherwise the key
                           // falls through to normal grid handling.
                           if (selectedPosition == itemCount - 1 && loop) {
                               setSelectedPosition(0);
                               return true;
                           } else break;
                       }
                       break;
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
