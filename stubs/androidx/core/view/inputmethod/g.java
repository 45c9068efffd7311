package androidx.core.view.inputmethod;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/** Stand-in for the obfuscated API 25+ input-content holder of androidx.core: the platform InputContentInfo. */
public final class g {
    public final InputContentInfo a;

    public g(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.a = new InputContentInfo(contentUri, description, linkUri);
    }
}
