package com.google.android.gms.auth.api.signin.internal;

import android.graphics.Rect;

import io.flutter.embedding.engine.systemchannels.r;
import io.flutter.embedding.engine.systemchannels.t;
import io.flutter.plugin.editing.j;
import io.flutter.plugin.editing.k;

/**
 * Stand-in for an R8-merged class no registry serves, in its role as Flutter's text-input plug-in
 * (its state b_2, an io.flutter.plugin.editing.k): A set the client, B the editable's size and
 * transform, C the editing state, D a platform-view client.
 */
public class i {
    public Object b_2;

    public i(k state) {
        this.b_2 = state;
    }

    public void A(int client, r configuration) {
        k state = (k) b_2;
        state.e_2 = new androidx.appcompat.app.j(client, 7, j.FRAMEWORK_CLIENT);
        state.f = configuration;
        state.d(configuration);
    }

    /** The editable's rect: its corners mapped through the 4x4 column-major transform, then bounded. */
    public void B(double width, double height, double[] transform) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (int corner = 0; corner < 4; corner++) {
            double x = (corner & 1) == 0 ? 0 : width;
            double y = (corner & 2) == 0 ? 0 : height;
            double w = transform[3] * x + transform[7] * y + transform[15];
            double px = (transform[0] * x + transform[4] * y + transform[12]) / w;
            double py = (transform[1] * x + transform[5] * y + transform[13]) / w;
            minX = Math.min(minX, px);
            minY = Math.min(minY, py);
            maxX = Math.max(maxX, px);
            maxY = Math.max(maxY, py);
        }
        ((k) b_2).m = new Rect((int) Math.floor(minX), (int) Math.floor(minY), (int) Math.ceil(maxX), (int) Math.ceil(maxY));
    }

    public void C(t editingState) {
        ((k) b_2).l = editingState;
    }

    public void D(int platformViewId, boolean usesVirtualDisplay) {
        ((k) b_2).e_2 = new androidx.appcompat.app.j(platformViewId, 7,
                usesVirtualDisplay ? j.VIRTUAL_DISPLAY_PLATFORM_VIEW : j.PHYSICAL_DISPLAY_PLATFORM_VIEW);
    }
}
