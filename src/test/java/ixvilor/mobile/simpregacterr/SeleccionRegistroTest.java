/*
 * Robolectric tests that drive the selection and recording screens: they feed GPS fixes, QR
 * payloads and button presses, then check the shown texts, the static values in Constants and the
 * rows in the registros and registros_detalle tables. Tests that call grabar() use
 * Constants.main_id as the registro whose detail rows they count.
 */
package ixvilor.mobile.simpregacterr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

public class SeleccionRegistroTest extends Base {

    @Test
    public void seleccionListaCercanasYAbreRegistro() {
        ubicaciones();
        arrancarRegistrado();
        Spinner combo = actividad.findViewById(R.id.spin_list);
        // Three entries for two locations: the names sit at 1 and 2 in capitals, and index 0 is
        // not checked here.
        assertEquals(3, combo.getAdapter().getCount());
        assertEquals("PARCELA NORTE", combo.getAdapter().getItem(1));
        assertEquals("PARCELA SUR", combo.getAdapter().getItem(2));
        // The label is formatted with the count 2, which matches the two locations in the spinner.
        assertEquals(app.getString(R.string.lblUbicInfo, 2), texto(R.id.lblUbicInfo));

        fix(20.6690, -103.3475, 5);
        // The latitude is shown as 20.669, without the trailing zero of 20.6690.
        assertEquals("20.669", texto(R.id.txtLat_sel));
        ListView lista = actividad.findViewById(R.id.listPoints);
        assertEquals(2, lista.getAdapter().getCount());
        // The list uses mixed-case names, unlike the spinner, and each entry carries the distance
        // and direction from the last fix.
        assertEquals("Parcela Sur ( 110.7 m | Dir: N )", lista.getAdapter().getItem(0));
        assertTrue(lista.getAdapter().getItem(1).toString().startsWith("Parcela Norte ("));

        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        idle();
        assertTrue(pantalla() instanceof Registro);
        assertEquals("Parcela Sur", texto(R.id.txtVal1));
        // The same fix sent again to Registro shows the distance with two decimals (110.72, where
        // the list showed 110.7); the replace keeps the check working under a locale with a
        // decimal comma.
        fix(20.6690, -103.3475, 5);
        assertEquals("110.72 m. | Dir: N", texto(R.id.txtVal3).replace(',', '.'));
    }

    @Test
    public void sinUbicacionesAvisa() {
        arrancarRegistrado();
        // With no locations loaded, the label shows msg_no_ubicaciones instead of the count.
        assertEquals(app.getString(R.string.msg_no_ubicaciones), texto(R.id.lblUbicInfo));
    }

    @Test
    public void codigoQRAbreRegistro() {
        arrancarRegistrado();
        // The payload is split on '&': the id 7 and the name become Constants.ubicacion_id and
        // txtVal1.
        Intent escaner = leerQR("7&Parcela Norte");
        assertEquals("com.google.zxing.client.android.SCAN", escaner.getAction());
        assertTrue(pantalla() instanceof Registro);
        assertEquals("Parcela Norte", texto(R.id.txtVal1));
        assertEquals(7, Constants.ubicacion_id);

        // Fields by index: 1 is "Lote 4", 9 is "Orden 12", 10 and 11 are lat and lon; the title
        // joins fields 9 and 1 as "Orden 12/Lote 4".
        leerQR("9&Lote 4&a&b&c&d&e&f&g&Orden 12&20.5&-103.25");
        assertEquals("Orden 12/Lote 4", texto(R.id.txtVal1));
        assertEquals(20.5f, Constants.ubicacion_lat, 0);
        assertEquals(-103.25f, Constants.ubicacion_lon, 0);
        // Each screen's GPS listener takes the place of the one before.
        assertEquals(1, shadowOf(gps()).getLocationUpdateListeners().size());
        menu(R.id.nav_seleccion);
        assertEquals(1, shadowOf(gps()).getLocationUpdateListeners().size());
    }

    @Test
    public void grabaPuntosSoloAlMoverseCincoMetros() {
        grabar();
        fix(20.6700, -103.3480, 5);
        assertEquals("1", texto(R.id.txtPuntosGuardados));
        // Moving 0.00005° north and east is about 5.6 m and 5.2 m at this latitude, about 7.6 m in
        // all, so this point is stored and the distance reads 7.6.
        fix(20.67005, -103.34795, 5);
        assertEquals("2", texto(R.id.txtPuntosGuardados));
        assertEquals("7.6", texto(R.id.txt_distancia_recorrida).replace(',', '.'));
        // About 1.5 m from the last stored point, under five metres, so nothing is added.
        fix(20.67006, -103.34794, 5);
        assertEquals("2", texto(R.id.txtPuntosGuardados));
        // About 23 m away but sent with 20 instead of 5 as the third argument, and still not
        // stored, so that argument alone keeps it out.
        fix(20.67020, -103.34780, 20);
        assertEquals("2", texto(R.id.txtPuntosGuardados));

        pulsar(R.id.btnPause);
        // About 69 m from the last stored point, yet after pause nothing is stored.
        fix(20.6705, -103.3475, 5);
        assertEquals("2", texto(R.id.txtPuntosGuardados));
        assertEquals(2, cuenta("SELECT count(*) FROM registros_detalle WHERE registro_id = " + Constants.main_id));
    }

    @Test
    public void terminarValidaYGuardaSinRed() {
        grabar();
        fix(20.6700, -103.3480, 5);
        // About 15 m from the first point, so both fixes are stored.
        fix(20.6701, -103.3479, 5);
        long id = Constants.main_id;

        // Stopping with both fields empty is refused with msg_valida_2, and status_app stays 1.
        pulsar(R.id.btnStop);
        assertMensaje(R.string.msg_valida_2);
        assertEquals(1, Constants.status_app);
        ((EditText) actividad.findViewById(R.id.txt_observacion)).setText("abc");
        ((EditText) actividad.findViewById(R.id.txt_cantidad_utilizada)).setText("12.5");
        // With an observation and an amount, stopping is refused again, this time with
        // msg_valida_1.
        pulsar(R.id.btnStop);
        assertMensaje(R.string.msg_valida_1);

        sinRed();
        ((EditText) actividad.findViewById(R.id.txt_observacion)).setText("");
        // With no network and the observation cleared, stopping goes through: msg_error_no_linea
        // is shown and the app returns to Seleccion.
        pulsar(R.id.btnStop);
        assertMensaje(R.string.msg_error_no_linea);
        assertTrue(pantalla() instanceof Seleccion);
        // The row read back has status 2, the typed amount 12.5 and the two stored points as
        // total_puntos.
        try (Cursor c = new DBHelper(app, Constants.SQLITE_DB_NAME, null, 30).getWithId("registros", String.valueOf(id))) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(c.getColumnIndex("status")));
            assertEquals(12.5, c.getDouble(c.getColumnIndex("cantidad_producto")), 0);
            assertEquals(2, c.getInt(c.getColumnIndex("total_puntos")));
        }
    }

    @Test
    public void retomaElRegistroPendienteDelDia() {
        grabar();
        fix(20.6700, -103.3480, 5);
        long id = Constants.main_id;
        pulsar(R.id.btnPause);

        // Scanning a location while paused keeps the same main_id, so the pending registro is
        // taken up again.
        leerQR("1&Parcela Norte");
        assertEquals(id, Constants.main_id);
        fix(20.6700, -103.3480, 5);
        pulsar(R.id.btnPlay);
        // After play, a point about 15 m away is stored; one registros row and two detail rows
        // prove that no second record was opened.
        fix(20.6701, -103.3479, 5);
        assertEquals(1, cuenta("SELECT count(*) FROM registros"));
        assertEquals(2, cuenta("SELECT count(*) FROM registros_detalle WHERE registro_id = " + id));
    }
}
