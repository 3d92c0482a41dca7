// Plain stand-in for the game engine's Activity base class (jp.co.aqualead.ALActivity). The engine
// itself is not rebuilt: this gives the activity its root layout and the navigation bar setting.
package jp.co.aqualead;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class ALActivity extends Activity {

    private FrameLayout layout;
    private boolean dispNavigation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new FrameLayout(this);
        setContentView(layout);
        DoDispExtraViewChange();
    }

    /** The root layout that onCreate set as the content view. */
    public FrameLayout GetLayout() {
        return layout;
    }

    /** Whether the navigation bar is shown; applied at once when the layout exists. */
    public void SetDispNavigation(boolean disp) {
        dispNavigation = disp;
        if (layout != null) {
            DoDispExtraViewChange();
        }
    }

    /** Shows or hides the navigation bar as SetDispNavigation asked. */
    protected void DoDispExtraViewChange() {
        getWindow().getDecorView().setSystemUiVisibility(dispNavigation ? View.SYSTEM_UI_FLAG_VISIBLE
                : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
