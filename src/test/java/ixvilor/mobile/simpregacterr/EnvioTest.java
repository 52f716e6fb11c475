/*
 * Runs the app against a local HTTP server started fresh for each test, with the server setting
 * saved before any start. Each test builds its data either through the UI (grabar, simulated
 * locations, Stop) or directly in SQLite (pendiente), then acts on a screen. It then checks the
 * last toast, what the server wrote into the temporary directory, and the status column of
 * registros. There the tests expect 1 after a successful send and 2 when sending failed.
 */
package ixvilor.mobile.simpregacterr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import servidor.ServidorSimprega;

/** Sending, uploading and catalog sync, with the server setting pointed at the stand-in. */
public class EnvioTest extends Base {
    ServidorSimprega servidor;
    Path recibido;
    SQLiteDatabase db;

    @Before
    public void iniciarServidor() throws IOException {
        // Each test gets its own empty directory, so counts of received files start at zero.
        recibido = Files.createTempDirectory("recibido");
        // Port 0 lets the system choose a free port, which puerto() then reports for the URL.
        servidor = new ServidorSimprega(recibido, Paths.get("stubs/datos"), 0);
        app.getSharedPreferences("Simprega_CT", 0).edit()
                .putString("SERVER_URL", "http://127.0.0.1:" + servidor.puerto() + "/mobile.php/").commit();
        // Opens the app's own database file, the same one the app reads and the upload sends.
        db = new DBHelper(app, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION).getWritableDatabase();
    }

    @After
    public void detenerServidor() {
        servidor.detener();
    }

    /**
     * Looks up what the server saved for record id of phone CODIGO; a missing file gives empty
     * Properties, so getProperty returns null rather than throwing.
     */
    Properties recibido(long id) throws IOException {
        File f = recibido.resolve("guarda_detalle_" + CODIGO + "_" + id + ".properties").toFile();
        Properties p = new Properties();
        if (f.exists())
            try (FileReader r = new FileReader(f)) {
                p.load(r);
            }
        return p;
    }

    @Test
    public void terminarEnLineaEnviaElRegistroConSusPuntos() throws Exception {
        grabar();
        // Two locations after Play; the assertion below expects exactly these two as detail
        // points.
        fix(20.6700, -103.3480, 5);
        fix(20.6701, -103.3479, 5);
        // Taken before Stop: the id of the record that Play started.
        long id = Constants.main_id;
        ((EditText) actividad.findViewById(R.id.txt_cantidad_utilizada)).setText("12.5");
        pulsar(R.id.btnStop);

        assertMensaje(R.string.msg_insertado_linea);
        assertTrue(pantalla() instanceof Seleccion);
        Properties p = recibido(id);
        assertEquals("12.5", p.getProperty("cantidad_producto"));
        assertEquals(2, new JSONArray(p.getProperty("detalles")).length());
        assertEquals(1, cuenta("SELECT count(*) FROM registros WHERE status = 1"));
        assertEquals(2, cuenta("SELECT count(*) FROM registros_detalle WHERE status = 1 AND registro_id = " + id));
    }

    @Test
    public void terminarConElServidorCaidoLoDejaPorEnviar() {
        // Stopping the server first makes the send at Stop fail, so the record stays at status 2
        // instead of 1.
        servidor.detener();
        grabar();
        fix(20.6700, -103.3480, 5);
        ((EditText) actividad.findViewById(R.id.txt_cantidad_utilizada)).setText("12.5");
        pulsar(R.id.btnStop);
        assertMensaje(R.string.msg_error_insertar_linea);
        assertTrue(pantalla() instanceof Seleccion);
        assertEquals(1, cuenta("SELECT count(*) FROM registros WHERE status = 2"));
    }

    /**
     * Inserts a registro with status 2 and one detail point, as a pending record would be, and
     * returns its row id for use with recibido.
     */
    long pendiente(String fecha) {
        long id = db.insert("registros", null, registro(fecha, 2));
        ContentValues d = new ContentValues();
        d.put("registro_id", id);
        d.put("latitud", 20.67);
        d.put("longitud", -103.348);
        d.put("status", 1);
        db.insert("registros_detalle", null, d);
        return id;
    }

    @Test
    public void subirDatosEnviaLosPendientes() throws Exception {
        long a = pendiente("2026-12-01"), b = pendiente("2026-12-02");
        arrancarRegistrado();
        menu(R.id.nav_subir_datos);
        // lblConteo shows the pending count, with msg_registros_pendientes formatted using it as
        // text.
        assertEquals(app.getString(R.string.msg_registros_pendientes, "2"), texto(R.id.lblConteo));

        pulsar(R.id.btnGlobal);
        assertMensaje(R.string.msg_registros_insertados, "2");
        assertEquals(app.getString(R.string.msg_registros_pendientes, "0"), texto(R.id.lblConteo));
        assertEquals(1, new JSONArray(recibido(a).getProperty("detalles")).length());
        assertEquals("3.5", recibido(b).getProperty("cantidad_producto"));

        // A second upload finds nothing pending and reports zero records instead of sending.
        pulsar(R.id.btnGlobal);
        assertMensaje(R.string.msg_error_cero_registros);
    }

    /**
     * A server that answers 200 with a non-numeric success makes each upload count as failed: both
     * records are still posted, each one raises msg_error_insertar, and both stay at status 2.
     */
    @Test
    public void unaRespuestaIlegibleDejaPendienteCadaRegistro() throws IOException {
        pendiente("2026-12-01");
        pendiente("2026-12-02");
        List<String> peticiones = new ArrayList<>();
        // Loopback address and port 0, like the main server, so the test needs no fixed port.
        HttpServer otro = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        otro.createContext("/", ex -> {
            peticiones.add(ex.getRequestURI().getPath());
            byte[] r = "{\"success\":\"si\",\"msg\":\"Insertado\"}".getBytes();
            ex.sendResponseHeaders(200, r.length);
            ex.getResponseBody().write(r);
            ex.close();
        });
        otro.start();
        app.getSharedPreferences("Simprega_CT", 0).edit()
                .putString("SERVER_URL", "http://127.0.0.1:" + otro.getAddress().getPort() + "/mobile.php/").commit();
        arrancarRegistrado();
        menu(R.id.nav_subir_datos);
        pulsar(R.id.btnGlobal);
        // Stopped only after the press: with AsyncTask work run synchronously, both requests have
        // already been answered.
        otro.stop(0);
        assertEquals(2, peticiones.size());
        assertEquals(2, Collections.frequency(ToastsVistos.textos, app.getString(R.string.msg_error_insertar)));
        assertEquals(2, cuenta("SELECT count(*) FROM registros WHERE status = 2"));
    }

    @Test
    public void subirDatosSinRedNoEnvia() {
        pendiente("2026-12-01");
        arrancarRegistrado();
        menu(R.id.nav_subir_datos);
        // The network is removed after the screen opens, so only the upload's own check finds it
        // missing.
        sinRed();
        pulsar(R.id.btnGlobal);
        assertMensaje(R.string.msg_error_no_connection);
        assertEquals(0, recibido.toFile().list().length);
        assertEquals(1, cuenta("SELECT count(*) FROM registros WHERE status = 2"));
    }

    @Test
    public void subirArchivoDejaLaBaseEnElServidor() throws Exception {
        arrancarRegistrado();
        menu(R.id.nav_subir_datos);
        pulsar(R.id.btnSubirArchivo);
        assertMensaje(R.string.msg_ok_file_upload);
        // The server stores the upload under the phone code, SIMPREGA_CT and the database name;
        // its bytes must match the local database file exactly.
        File archivo = recibido.resolve(CODIGO + "_SIMPREGA_CT_" + Constants.SQLITE_DB_NAME).toFile();
        assertArrayEquals(Files.readAllBytes(new File(db.getPath()).toPath()), Files.readAllBytes(archivo.toPath()));

        // With the server down, the same button reports the upload error.
        servidor.detener();
        pulsar(R.id.btnSubirArchivo);
        assertMensaje(R.string.msg_error_file_upload);
    }

    /**
     * Finds the checkbox of a table by its label across all rows of tbl_tables; returns null when
     * no label matches.
     */
    CheckBox casilla(String tabla) {
        TableLayout tabla_ = actividad.findViewById(R.id.tbl_tables);
        for (int i = 0; i < tabla_.getChildCount(); i++) {
            TableRow fila = (TableRow) tabla_.getChildAt(i);
            for (int j = 0; j < fila.getChildCount(); j++)
                if (((CheckBox) fila.getChildAt(j)).getText().toString().equals(tabla))
                    return (CheckBox) fila.getChildAt(j);
        }
        return null;
    }

    @Test
    public void sincronizaLosCatalogosMarcados() {
        // A product that exists only on the phone, used to see which sync replaces the table.
        db.insert("cat_productos", null, producto("Viejo"));
        // As on Android 10 and later, the device id is refused.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        arrancarRegistrado();
        menu(R.id.nav_sync_cat);
        // Both catalogues start checked.
        assertTrue(casilla("cat_productos").isChecked());
        assertTrue(casilla("cat_ubicaciones").isChecked());

        casilla("cat_productos").setChecked(false);
        pulsar(R.id.start_sync);
        // Only cat_ubicaciones is synced, so the count is 1 and the phone's single product is left
        // untouched.
        assertMensaje(R.string.msg_tablas_actualizadas, "1");
        assertEquals(1, cuenta("SELECT count(*) FROM cat_productos"));
        menu(R.id.nav_seleccion);
        // The selection screen now counts 3 locations, taken from the server's data.
        assertEquals(app.getString(R.string.lblUbicInfo, 3), texto(R.id.lblUbicInfo));

        // Turning select-all off and then on checks both tables again before the second sync.
        menu(R.id.nav_sync_cat);
        ((CheckBox) actividad.findViewById(R.id.chk_sel_all)).setChecked(false);
        ((CheckBox) actividad.findViewById(R.id.chk_sel_all)).setChecked(true);
        pulsar(R.id.start_sync);
        assertMensaje(R.string.msg_tablas_actualizadas, "2");
        assertEquals(3, cuenta("SELECT count(*) FROM cat_productos"));
        // A sync of cat_productos replaces the table, so the local-only product is gone.
        assertFalse(cuenta("SELECT count(*) FROM cat_productos WHERE name = 'Viejo'") > 0);

        // Leaving the screen before the sync ends.
        menu(R.id.nav_sync_cat);
        // The result is delivered only by idle(), after the menu switch has been committed, so the
        // sync ends after its screen is gone. The toast must still show, and the dialog must not
        // be left open.
        actividad.findViewById(R.id.start_sync).performClick();
        ((NavigationView) actividad.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_seleccion, 0);
        actividad.getSupportFragmentManager().executePendingTransactions();
        idle();
        assertMensaje(R.string.msg_tablas_actualizadas, "2");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
