/*
 * Checks the review screen, which shows tables as HTML in a WebView. It covers records with a date
 * filter, locations, products, the detail dialog opened through the page's script interface, and
 * the date picker of the filter fields. datos() seeds one record dated antes with status 2 and one
 * dated today with status 3, plus two products.
 */
package ixvilor.mobile.simpregacterr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RevisarTest extends Base {
    /**
     * hoy is filled in by datos(), so each test calls datos() before reading it.
     */
    String hoy, antes = "2026-01-15";

    void datos() {
        hoy = new FuncionesGenerales(app).hoy();
        SQLiteDatabase db = new DBHelper(app, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION).getWritableDatabase();
        db.insert("registros", null, registro(antes, 2));
        db.insert("registros", null, registro(hoy, 3));
        db.insert("cat_productos", null, producto("Herbicida A"));
        db.insert("cat_productos", null, producto("Fungicida B"));
    }

    String html() {
        // Returns the HTML last loaded into wbv, which is how each table is shown.
        return shadowOf((WebView) actividad.findViewById(R.id.wbv)).getLastLoadDataWithBaseURL().data;
    }

    void mostrar(int posicion) {
        ((Spinner) actividad.findViewById(R.id.cboTablas)).setSelection(posicion);
        idle();
    }

    @Test
    public void registrosConFiltroDeFechas() {
        datos();
        arrancarRegistrado();
        menu(R.id.nav_revisar);
        String html = html();
        // Both records appear at first: the status-2 record shows as Por enviar and today's
        // status-3 record as Pendiente, as the filtered check below confirms.
        assertTrue(html.contains("Por enviar"));
        assertTrue(html.contains("Pendiente"));
        assertTrue(html.contains("onclick=\"ver(1, 'registros');\""));
        assertTrue(html.contains("onclick=\"ver(2, 'registros');\""));
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.divFechas).getVisibility());
        assertEquals(hoy, texto(R.id.txtInicio));
        assertEquals(hoy, texto(R.id.txtFin));

        // With both dates set to today, only today's record remains.
        pulsar(R.id.btnGenerar);
        assertTrue(html().contains("Pendiente"));
        assertFalse(html().contains("Por enviar"));

        ((DateDisplayPicker) actividad.findViewById(R.id.txtFin)).setText(antes);
        // An end date earlier than the start leaves the page as it was.
        String previo = html();
        pulsar(R.id.btnGenerar);
        assertEquals(previo, html());
    }

    @Test
    public void ubicacionesProductosYDetalle() {
        datos();
        ubicaciones();
        arrancarRegistrado();
        menu(R.id.nav_revisar);
        mostrar(1);
        assertTrue(html().contains("Parcela Sur"));
        // The date fields are hidden for catalogue tables.
        assertEquals(View.GONE, actividad.findViewById(R.id.divFechas).getVisibility());
        mostrar(2);
        assertTrue(html().contains("Fungicida B"));
        assertTrue(html().contains("onclick=\"ver(2, 'cat_productos');\""));

        // Calls the page's Android interface as the product row's onclick would, which opens its
        // detail dialog.
        WebView wbv = actividad.findViewById(R.id.wbv);
        ((WebAppInterface) shadowOf(wbv).getJavascriptInterface("Android")).ver(2, "cat_productos");
        idle();
        Dialog detalle = ShadowDialog.getLatestDialog();
        assertTrue(detalle.isShowing());
        String fila = shadowOf((WebView) detalle.findViewById(R.id.wbv_detail)).getLastLoadDataWithBaseURL().data;
        assertTrue(fila.contains("<td>Fungicida B</td>"));
    }

    @Test
    public void selectorDeFecha() {
        datos();
        arrancarRegistrado();
        menu(R.id.nav_revisar);
        ((DateDisplayPicker) actividad.findViewById(R.id.txtInicio)).setText(antes);
        actividad.findViewById(R.id.txtInicio).performClick();
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the field's date; DatePicker months count from 0, so January 15
        // reads as month 0, day 15.
        assertEquals(2026, selector.getDatePicker().getYear());
        assertEquals(0, selector.getDatePicker().getMonth());
        assertEquals(15, selector.getDatePicker().getDayOfMonth());
        // Month 2 is March, so the field becomes 2026-03-05.
        selector.updateDate(2026, 2, 5);
        selector.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2026-03-05", texto(R.id.txtInicio));

        // A text that is not year-month-day opens the picker on today's date.
        ((DateDisplayPicker) actividad.findViewById(R.id.txtInicio)).setText("2026-03");
        actividad.findViewById(R.id.txtInicio).performClick();
        selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(selector.isShowing());
        // The month is shifted up by one and padded so it can be compared with hoy's
        // year-month-day text.
        assertEquals(hoy, String.format("%d-%02d-%02d", selector.getDatePicker().getYear(),
                selector.getDatePicker().getMonth() + 1, selector.getDatePicker().getDayOfMonth()));
    }
}
