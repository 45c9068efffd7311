package androidx.appcompat.widget;

import android.view.View;

/**
 * Stand-in for an obfuscated class no registry serves: the content sensitivity of the Flutter view
 * it holds (View.getContentSensitivity / setContentSensitivity, API 35).
 */
public class b0 {
    public final View a;

    public b0(View view) {
        this.a = view;
    }

    public int g() {
        return view().getContentSensitivity();
    }

    public void j(int contentSensitivity) {
        view().setContentSensitivity(contentSensitivity);
    }

    private View view() {
        if (a == null) {
            throw new IllegalStateException("No Flutter view to apply the content sensitivity to");
        }
        return a;
    }
}
