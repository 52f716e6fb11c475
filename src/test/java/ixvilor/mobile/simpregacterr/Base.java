/*
 * Shared setup for the app's Robolectric tests. preparar resets process-wide state and fakes a
 * ready phone before each test, and arrancar builds `main` and drains its looper. The other
 * helpers drive the UI and the database the way a user or a sync would. Each helper that acts on
 * the UI ends in idle(), so posted work, including AsyncTask work made synchronous here, has run
 * before the test asserts. Toasts are captured by ToastsVistos and read through ultimoMensaje.
 */
package ixvilor.mobile.simpregacterr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts `main` as a phone would: permissions granted, GPS on, mock locations off. */
@RunWith(Corredor.class)
@Config(shadows = ToastsVistos.class)
public abstract class Base {
    /**
     * Phone code saved by arrancarRegistrado and written as imei into each registro; InicioTest
     * shows the app accepting it.
     */
    static final String CODIGO = "12345678901234";
    Application app;
    ActivityController<main> controlador;
    main actividad;

    @Before
    public void preparar() {
        app = RuntimeEnvironment.getApplication();
        // Constants lives as long as the process: each test starts as a new process would.
        Constants.hasAllPerms = Constants.isAskingPermissions = Constants.isAskingIMEI = false;
        Constants.hasGPS = Constants.hasFix = Constants.hasAccuracy = false;
        Constants.isFirstOne = true;
        Constants.status_app = Constants.tab_active = Constants.method = 0;
        Constants.ubicacion_id = Constants.main_id = -1;
        Constants.ubicacion_lat = Constants.ubicacion_lon = -1;
        Constants.MyIMEI = Constants.qrRawText = "";
        Constants.mToast = Constants.lastMToast = null;
        Constants.selectedItem = null;
        ToastsVistos.textos.clear();
        // Runs AsyncTask background work at once on the calling thread, so idle() alone is enough
        // to deliver its results, with no other threads to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA);
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // 0 means mock locations are off; InicioTest sets it to 1 to see the start refused.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
    }

    LocationManager gps() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    main arrancar() {
        // setup() drives create, start, post-create, resume and visible in that order, and idle()
        // then runs whatever those steps posted to the main looper.
        controlador = Robolectric.buildActivity(main.class).setup();
        actividad = controlador.get();
        idle();
        return actividad;
    }

    /** Starts with the phone code already saved, as after a first start. */
    main arrancarRegistrado() {
        app.getSharedPreferences("Simprega_CT", 0).edit().putString("PHONE_CODE", CODIGO).commit();
        return arrancar();
    }

    /** Two locations as a catalog sync leaves them. */
    void ubicaciones() {
        SQLiteDatabase db = new DBHelper(app, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION).getWritableDatabase();
        db.insert(Constants.cat_ubicaciones_name, null, ubicacion(1, "Parcela Norte", 20.6750, -103.3480));
        db.insert(Constants.cat_ubicaciones_name, null, ubicacion(2, "Parcela Sur", 20.6700, -103.3475));
    }

    static ContentValues ubicacion(int id, String nombre, double lat, double lon) {
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("name", nombre);
        v.put("latitud", lat);
        v.put("longitud", lon);
        v.put("status", 1);
        return v;
    }

    /** A record of location 1 (imei CODIGO, 3.5 of product, one point counted). */
    static ContentValues registro(String fecha, int status) {
        ContentValues v = new ContentValues();
        v.put("imei", CODIGO);
        v.put("fecha", fecha);
        v.put("fechaHora", fecha + " 09:30:00");
        v.put("status", status);
        v.put("ubicacion_id", 1);
        v.put("observacion", "Obs " + fecha);
        v.put("cantidad_producto", 3.5);
        v.put("total_puntos", 1);
        return v;
    }

    static ContentValues producto(String nombre) {
        ContentValues v = new ContentValues();
        v.put("name", nombre);
        v.put("status", 1);
        return v;
    }

    /** Registro for location 1 by its QR code, with an accurate fix and Play. */
    void grabar() {
        ubicaciones();
        arrancarRegistrado();
        // The QR text carries location 1's id and name as ubicaciones inserts them. It is followed
        // by a location accurate to 5 metres, after which Play is expected to set status_app to 1.
        leerQR("1&Parcela Norte");
        fix(20.6700, -103.3480, 5);
        pulsar(R.id.btnPlay);
        assertEquals(1, Constants.status_app);
    }

    /** btnLeerQR, then the scanner's result delivered to `main` as the phone does on return. */
    Intent leerQR(String texto) {
        // Switches to the selection screen first when another screen is showing, so that btnLeerQR
        // is on screen.
        if (!(pantalla() instanceof Seleccion))
            menu(R.id.nav_seleccion);
        pulsar(R.id.btnLeerQR);
        Intent escaner = shadowOf(actividad).getNextStartedActivityForResult().intent;
        // The activity is paused and stopped before the result arrives and resumed after it, the
        // order a phone follows when the scanner app covers it and then returns. receiveResult
        // hands SCAN_RESULT to onActivityResult.
        controlador.pause().stop();
        shadowOf(actividad).receiveResult(escaner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", texto));
        controlador.start().resume();
        idle();
        return escaner;
    }

    void menu(int id) {
        ((NavigationView) actividad.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    Fragment pantalla() {
        return actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    String texto(int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    int cuenta(String sql) {
        try (Cursor c = new DBHelper(app, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION).getCursorFromQuery(sql)) {
            // Reads the first column of the first row, so the query must return a row, as a
            // count(*) always does.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    void sinRed() {
        // With no active network, the app's connectivity check fails, which subirDatosSinRed
        // relies on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    void escribirCodigo(String codigo) {
        // Assumes the latest dialog is the AlertDialog holding txt_imei; pressing its positive
        // button submits the typed code.
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.txt_imei)).setText(codigo);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void fix(double lat, double lon, float precision) {
        // Advances Robolectric's clock by one second, so each simulated location carries a later
        // time and elapsed-realtime stamp than the one before.
        SystemClock.sleep(1000);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(precision);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime()));
        shadowOf(gps()).simulateLocation(l);
        idle();
    }

    void pulsar(int id) {
        ((Button) actividad.findViewById(id)).performClick();
        idle();
    }

    String ultimoMensaje() {
        // Throws IndexOutOfBoundsException when no toast has been seen since preparar cleared the
        // list.
        return ToastsVistos.textos.get(ToastsVistos.textos.size() - 1);
    }

    void assertMensaje(int id, Object... args) {
        // The resource is formatted with args, so a message such as msg_registros_insertados can
        // be checked together with its count, e.g. "2".
        assertEquals(app.getString(id, args), ultimoMensaje());
    }
}
