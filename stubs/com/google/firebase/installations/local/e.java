package com.google.firebase.installations.local;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an R8-merged class no registry serves: a Flutter host-API reply (j sends one
 * reply message; the sent messages are kept in order) and a plug-in holder (b_2 the view,
 * c the text-input handler, e_2 the shared cursor-name table).
 */
public class e {
    public static Map e_2;
    public Object b_2;
    public Object c;
    public final List<Object> sent = new ArrayList<>();

    public void j(Object message) {
        sent.add(message);
    }
}
