/*
 * Launches the app under Robolectric through Base, optionally pointing it at a server first, then
 * dumps what a user would see: the toolbar title, each shown text or hint, and those of any open
 * dialog. The window is rendered into one PNG, with the dialog drawn centred over the screen.
 */
package ixvilor.mobile.simpregacterr;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (the host's part): opens `main` on a phone with the permissions granted, GPS on and
 * mock locations off, prints the title and the texts on screen, open dialog included, and saves
 * a screenshot to target/arranque.png. -Dservidor=URL sets the server setting (SERVER_URL).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque extends Base {

    @Test
    public void arrancarApp() throws Exception {
        // The setting is written before arrancar so the activity already finds it when it starts;
        // without the property the stored value is left as it is.
        if (System.getProperty("servidor") != null)
            app.getSharedPreferences("Simprega_CT", 0).edit().putString("SERVER_URL", System.getProperty("servidor")).commit();
        arrancar();
        System.out.println("Título: " + ((Toolbar) actividad.findViewById(R.id.toolbar)).getTitle());
        View pantalla = actividad.getWindow().getDecorView();
        imprimir(pantalla);
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas lienzo = new Canvas(imagen);
        pantalla.draw(lienzo);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {
            View vista = dialogo.getWindow().getDecorView();
            System.out.println("Diálogo:");
            imprimir(vista);
            // Centres the dialog by shifting the canvas by half the size difference: a 480x800
            // screen and a 400x300 dialog give an offset of (40, 250).
            lienzo.translate((pantalla.getWidth() - vista.getWidth()) / 2f, (pantalla.getHeight() - vista.getHeight()) / 2f);
            vista.draw(lienzo);
        }
        try (FileOutputStream salida = new FileOutputStream("target/arranque.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Captura: target/arranque.png");
    }

    /**
     * Walks the view tree depth first; a view that is not shown is skipped along with all its
     * children, and an empty TextView prints its hint in brackets instead, or nothing when it has
     * none.
     */
    static void imprimir(View v) {
        if (!v.isShown())
            return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0)
                System.out.println("  " + t.getText());
            else if (t.getHint() != null)
                System.out.println("  [" + t.getHint() + "]");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                imprimir(((ViewGroup) v).getChildAt(i));
    }
}
