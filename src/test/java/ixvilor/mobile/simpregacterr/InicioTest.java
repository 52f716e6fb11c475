package ixvilor.mobile.simpregacterr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InicioTest extends Base {

    @Test
    public void primerArranquePideCodigoYLlegaASeleccion() {
        arrancar();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertTrue(dialogo.findViewById(R.id.txt_imei) != null);

        escribirCodigo("12345");
        assertMensaje(R.string.msg_verifique_imei);
        assertTrue(dialogo.isShowing());

        escribirCodigo(CODIGO);
        assertEquals(CODIGO, app.getSharedPreferences("Simprega_CT", 0).getString("PHONE_CODE", null));
        assertEquals(app.getString(R.string.app_name) + " - " + app.getString(R.string.title_seleccion),
                actividad.getSupportActionBar().getTitle().toString());
    }
}
