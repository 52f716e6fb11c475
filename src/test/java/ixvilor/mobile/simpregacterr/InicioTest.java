/*
 * Checks the start of `main`: asking for and saving the phone code, refusing to run with mock
 * locations, what follows a denied permission, and the about, back and exit paths. Each test sets
 * up only what it changes from Base's ready phone.
 */
package ixvilor.mobile.simpregacterr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InicioTest extends Base {

    @Test
    public void primerArranquePideCodigoYLlegaASeleccion() {
        arrancar();
        // With no PHONE_CODE saved, the start opens the code dialog.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertTrue(dialogo.findViewById(R.id.txt_imei) != null);

        // A five-character code is refused with msg_verifique_imei, and the dialog stays open.
        escribirCodigo("12345");
        assertMensaje(R.string.msg_verifique_imei);
        assertTrue(dialogo.isShowing());

        escribirCodigo(CODIGO);
        assertEquals(CODIGO, app.getSharedPreferences("Simprega_CT", 0).getString("PHONE_CODE", null));
        assertEquals(app.getString(R.string.app_name) + " - " + app.getString(R.string.title_seleccion),
                actividad.getSupportActionBar().getTitle().toString());

        // A second start finds the code and shows no dialog.
        int dialogos = ShadowDialog.getShownDialogs().size();
        // Counting shown dialogs before and after proves the second start added none.
        arrancar();
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());
        assertEquals(CODIGO, Constants.MyIMEI);
        assertTrue(actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Seleccion);
    }

    @Test
    public void ubicacionesSimuladasRechazanElArranque() {
        // 1 turns mock locations on; the start must then show the error toast and finish.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        app.getSharedPreferences("Simprega_CT", 0).edit().putString("PHONE_CODE", CODIGO).commit();
        arrancar();
        assertTrue(ToastsVistos.textos.contains(app.getString(R.string.msg_error_mock_gps)));
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void permisoNegadoYAtrasPreguntaAntesDeSalir() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        arrancar();
        // The permission callback is called directly, as it would be after the user denies CAMERA.
        actividad.onRequestPermissionsResult(888, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ToastsVistos.textos.contains(app.getString(R.string.msg_error_no_permissions)));
        // Back is expected to ask with msg_salir before leaving.
        actividad.onBackPressed();
        idle();
        AlertDialog salir = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_salir), ((TextView) salir.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void acercaDeYSalir() {
        arrancarRegistrado();
        menu(R.id.nav_about);
        Dialog acerca = ShadowDialog.getLatestDialog();
        assertTrue(acerca.isShowing());
        String creditos = ((TextView) acerca.findViewById(R.id.about_credits)).getText().toString();
        // The credits text is passed as the failure message, so a failing run shows what was
        // found.
        assertTrue(creditos, creditos.contains("2.02-2505"));
        acerca.dismiss();

        DrawerLayout cajon = actividad.findViewById(R.id.drawer_layout);
        cajon.openDrawer(GravityCompat.START);
        idle();
        // With the drawer open, back only closes it, and the activity keeps running.
        actividad.onBackPressed();
        idle();
        assertFalse(cajon.isDrawerOpen(GravityCompat.START));
        assertFalse(actividad.isFinishing());

        actividad.onBackPressed();
        idle();
        AlertDialog salir = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_salir), ((TextView) salir.findViewById(android.R.id.message)).getText().toString());
        assertFalse(actividad.isFinishing());
        // Confirming the exit dialog is what finishes the activity.
        salir.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(actividad.isFinishing());

        arrancar();
        // nav_exit finishes at once, with no confirmation.
        menu(R.id.nav_exit);
        assertTrue(actividad.isFinishing());
    }
}
