/*
 * Holds the app's shared global state as static fields: the current activity, the location manager
 * and listener, the last GPS fix values, the SQLite names and table-creation SQL, the server
 * endpoint URLs, and the maps used by the screens. MyLocationListener reads and writes several of
 * these fields (hasGPS, hasFix, hasAccuracy, the last-position fields, MAP_REG_DET, MAP_FR), so a
 * single GPS callback can drive the registration screen. setServerUrl derives all endpoint URLs
 * from one base. It runs once at class load with the default, and again whenever another base is
 * set. Every member is static, and the class is never instantiated.
 */
package ixvilor.mobile.simpregacterr;

import android.location.LocationListener;
import android.location.LocationManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;

public final class Constants {

    public static AppCompatActivity app;
    public static LocationManager mlocManager = null;
    public static LocationListener mlocListener = null;
    /**
     * status_app of 1 is the state in which MyLocationListener records detail rows. tab_active is
     * compared with the tab_ constants below to tell which screen is showing.
     */
    public static int status_app = 0, tab_count = 4, tab_active = 0, valMaxInput = 10000;
    public static boolean hasGPS = false, hasFix = false, isDebuggable = BuildConfig.DEBUG;
    /**
     * -9999 marks that no fix has been recorded yet. MyLocationListener overwrites the latitude
     * and longitude with the first accurate fix while isFirstOne is true, and sets lastDate from
     * that fix's time.
     */
    public static double lastAccuracy = -9999, lastLatitud = -9999, lastLongitud = -9999;
    public static Date lastDate = null;
    /**
     * This is the accuracy threshold in metres, as reported by Location.getAccuracy. A fix at or
     * under 14 enables the registration screen, and every detail row after the first must meet it.
     */
    public static final Float MIN_ACCURACY = 14f;
    public static String MyIMEI="", qrRawText = "";
    public static long mTimeInterval = 10000, ubicacion_id = -1, main_id = -1;
    public static final String GPSProv = LocationManager.GPS_PROVIDER;
    public static final String HOST = "company.example";
    /**
     * This stays true until the first detail row is inserted. While it is true, the next accurate
     * fix is recorded whatever distance was moved.
     */
    public static boolean isFirstOne = true;
    public static final String SQLITE_DB_NAME = "db_Simprega_CT";
    public static final int SQLITE_DB_VERSION = 30;
    public static final String SYS_APP_NAME = "Simprega_CT";
    /**
     * The server's base URL is a setting: SERVER_URL in the "Simprega_CT" preferences, read by
     * FuncionesGenerales.restartApp through setServerUrl. Without it the default below is used.
     */
    public static final String SERVER_URL_DEFAULT = "https://portal.example/mobile.php/";
    public static final String SYS_CONTROLLER_NAME = "simpregact";
    /**
     * These fields have no initializer, so the values assigned by the static block below are kept.
     */
    public static String SYS_URL, SYS_URL_UF, SYS_URL_FOTO, SYS_URL_UPDTABLE, SYS_URL_UPDTABLEUBIC, MAIN_CONTROLLER_URL;
    static { setServerUrl(SERVER_URL_DEFAULT); }

    /**
     * The base must end with a slash, because the controller name is appended directly. For
     * example, a base ending in "/" gives SYS_URL = base + "simpregact/guarda_detalle", while
     * MAIN_CONTROLLER_URL keeps the bare base.
     */
    public static void setServerUrl(String base) {
        String controlador = base + SYS_CONTROLLER_NAME + "/";
        MAIN_CONTROLLER_URL = base;
        SYS_URL = controlador + "guarda_detalle";
        SYS_URL_UF = controlador + "upload_file";
        SYS_URL_FOTO = controlador + "guarda_foto";
        SYS_URL_UPDTABLE = controlador + "update_table";
        SYS_URL_UPDTABLEUBIC = controlador + "update_table_ubicaciones";
    }
    public static final String table1 = "registros", table2 = "registros_detalle";
    public static final String CreateQryRegistros = "CREATE TABLE IF NOT EXISTS registros(id integer primary key autoincrement," +
            "imei text,fecha text,fechaHora text,longitud real,latitud real,hora_sat text,accuracy real,distancia_qr real," +
            "updated text,status int,ubicacion_id int,producto_id int,cantidad_producto real,total_puntos int," +
            "dist_recorrido real,observacion text)";
    public static final String CreateQryRegistrosDetalle = "CREATE TABLE IF NOT EXISTS registros_detalle(id integer primary key autoincrement," +
            "registro_id int,fecha text,fechaHora text,longitud real,latitud real,hora_sat text,imei text,accuracy real,distancia_qr real," +
            "distancia_anterior real,segundos_transcurridos real,status int);";
    public static final String CreateQrySettings = "CREATE TABLE IF NOT EXISTS settings (setting text primary key ,type int ,value text)";
    public static final String CreateQryCatProductos = "CREATE TABLE IF NOT EXISTS cat_productos (id integer primary key ,name text ,status int)";
    /**
     * This value is read once, when CreateQryCatUbicaciones is built during class load. Changing
     * it later does not change the table name inside that query.
     */
    public static String cat_ubicaciones_name = "cat_ubicaciones";
    public static final String CreateQryCatUbicaciones = "CREATE TABLE IF NOT EXISTS "+ Constants.cat_ubicaciones_name +" (id integer primary key ," +
            "name text ,latitud real ,longitud real ,status int)";
    public static boolean cat_ubicaciones = true;
    public static final String fld_ubicacion_id = "ubicacion_id", fld_ubicacion_lat = "latitud", fld_ubicacion_lon = "longitud",
            fld_catalogo_name = "name", fld_ubicacion_name = "name";
    public static final int qrLatPosition = 10;
    public static final int qrLonPosition = 11,
                        qrIDPosition = 0,
                        qrSUBORDENNamePosition = 1,  qrEmpresaIdPosition = 2, qrEmpresaNamePosition = 3,
                        qrORDENNamePosition = 9;
    public static final String remote_fld_record_id = "id";
    public static int QR_AreaID = 0;
    public static String QR_AreaName = "", QR_Name = "";
    public static float QR_Lat = 0, QR_Lon = 0;
    public static final String fld_tabla_principal_id_name = "registro_id";
    /**
     * These arrays are sized to match numeroDeCatalogos (1) and numeroDeTablasTotales (5) declared
     * below. Their entries start as null.
     */
    public static final String[] DB_CATALOGOS = new String[1];
    public static final String[] DB_TABLES = new String[5];
    public static String[] catalogos = new String[1];
    /**
     * All of these maps start as null, so they must be created before use. MAP_REG_DET receives
     * distancia_anterior and segundos_transcurridos from MyLocationListener before each detail
     * insert. MAP_FR is keyed by Object, so it accepts both fragment classes and Integer tab
     * numbers as keys.
     */
    public static Map<String, String> MAP_GPS = null;
    public static Map<String, Map<String, Map<String, String>>> MAP_APP = null;
    public static Map<String, String> MAP_REG = null,
                MAP_REG_DET = null;
    public static Map<String, Integer> MAP_APP_IDS = null, MAP_TABLA_CUENTA = null;
    public static Map<Integer, Integer> MAP_CONTROLS_IDS = null;
    public static Map<String, HashSet<Integer>> MAP_APP_IDS_HASH = null;
    public static HashSet<String> MAP_IMAGES = null;
    public static Map<Integer, String> MAP_ID = null;
    public static Map<Integer, Map<String, String>> MAP_SEGUIMIENTO = null;
    public static Map<Object, Fragment> MAP_FR = null;
    public static Map<Object, String> MAP_FR_TITLES = null;
    public static Map<Object, Integer> MAP_FR_NAV = null;
    public static Map<String, String> MAP_CAMBIA_NOMBRE = null, mapCatalogosID = null;
    public static final int tab_seleccion = 0, tab_registro = 1, tab_subir_datos = 2, tab_seguimiento = 3, tab_revision = 4, tab_resumen = 5, tab_formulario = 6, tab_sync = 7;
    public static final String col_id_principal = "registro_id", col_id_principal_2 = "bitacora_id";
    public static final int numeroDeTablasTotales = 5, numeroDeCatalogos = 1;
    public static Toast mToast = null, lastMToast = null;
    public static MenuItem selectedItem = null;
    public static String nomLatitud = "latitud", nomLongitud = "longitud",
            nomPrecision = "accuracy", nomAccuracy = "accuracy", nomCreated = "created",
            nomIdentif = "ubicacion_id", nomDistancia = "distancia_qr",
            nomFechaHora = "fecha_hora", nomHoraSat = "hora_sat",
            nomUpdated = "updated", nomStatus = "status",
            nomFecha = "fecha",
            ubic_up_name = "", ubic_empresa_name = "";
    public static final String campo_fecha = "fecha";
    public static HashSet<String> HASH_OMITIR_DETALLE = null;
    public static int ubic_empresa_id = -1, table_id = 0;
    public static double distLat = 5000, distLon = 5000;
    /**
     * This is the minimum distance, in the units returned by FuncionesGenerales.getDistancia,
     * required between consecutive detail rows after the first.
     */
    public static double distancia_minima = 5;
    /**
     * The distance view shows N/A unless ubicacion_id is above 0 and neither coordinate holds the
     * -1 marker.
     */
    public static float ubicacion_lat = -1, ubicacion_lon = -1;
    public static TabHost mTab = null;
    static final int permsRequestCode = 888;
    /**
     * MyLocationListener sets this true once a fix reaches MIN_ACCURACY, and it stays true until
     * GPS is lost or re-enabled. Detail recording requires it.
     */
    public static boolean hasAccuracy = false;
    static boolean hasAllPerms = false, isAskingPermissions = false, isAskingIMEI = false;
    static final int REQUEST_CODE_USER_ASSIGN = 700;
    static final String sett_field_for_register = "REGISTERED_WITH_CODE";
    static final String sett_field_for_user_id = "REGISTERED_WITH_CODE";
    static final String sett_field_for_user_name = "REGISTERED_WITH_CODE";
    static final String sett_field_for_phone = "PHONE_CODE";
    static final String param_qr_user_text = "qr_text";
    static final String IMEITBD = "IMEI-TO-BE-DEFINED";
    public static final double minSuperficie = .0001, maxSuperficie = 800;
    public static boolean registrosObligados = true;
    public static int numeroDeLineas = 30, numeroDeRegistros = 60, numeroDeDiasAtras = 4, method = 0;
    public static int wbFontSize = 12;
    public static float valorReferencia = 23.0f;
    static final int numDiasRegValido = 3;
    static Menu mainMenu;
    /**
     * The constructor is private, so the class cannot be instantiated from outside; only its
     * static members are used.
     */
    private Constants() {
        //no-op
    }
}
