package ly.appt.newphoto;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the photo screens. It sizes the photo views as a square as wide as the screen, so the
 * photo, the markers and the GL view all share the same square.
 */
public class LargeViewFragment extends Fragment {

    public LargeViewFragment() {
        super();
    }

    /**
     * Makes the view showing the photo a square as wide as the screen.
     */
    public void scaleLargeView(View view) {
        scaleToScreenWidth(view);
    }

    /**
     * Makes the GL view (or its placeholder) a square as wide as the screen.
     */
    public void scaleBlazarView(View view) {
        scaleToScreenWidth(view);
    }

    private void scaleToScreenWidth(View view) {
        int width = getResources().getDisplayMetrics().widthPixels;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = width;

        view.setLayoutParams(params);
    }
}
