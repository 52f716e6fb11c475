/*
 * Robolectric shadow for Toast that copies the text of a toast's txtToast view into a static list
 * before the normal shadow behaviour runs.
 */
package ixvilor.mobile.simpregacterr;

import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Keeps the text of every message FuncionesGenerales.alert shows, as it is shown. */
@Implements(Toast.class)
public class ToastsVistos extends ShadowToast {
    /**
     * Static, so all toasts and all tests in one JVM share this list.
     */
    static final List<String> textos = new ArrayList<>();

    @Implementation
    @Override
    protected void show() {
        // A toast with no view, or with no txtToast, adds no text but is still shown.
        TextView t = getView() == null ? null : getView().findViewById(R.id.txtToast);
        if (t != null)
            textos.add(t.getText().toString());
        super.show();
    }
}
