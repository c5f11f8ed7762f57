/*
 * Base fragment whose key and first-focus hooks both return true unless a subclass overrides them.
 */
package tv.usa.megatv.fragment;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public class MyFragment extends Fragment {

    public boolean myOnKeyDown(KeyEvent event){
        return true;
    }

    public boolean setMyFirstFocus(boolean isHome) {
        return true;
    }

}
