/*
 * Gathers the app's shared helpers behind one object that holds an Android Context. It covers HTTP
 * form posts that return parsed JSON, SQL text builders and full table refreshes from a server,
 * and spinner and list filling from cursors or arrays. It also builds HTML pages with DataTables
 * and a JavaScript bridge named Android for WebViews, checks input and reports failures through a
 * custom toast, and runs start-up work such as permissions, phone identity and fragment switching.
 * Most shared state lives in static fields of Constants, which restartApp and resetMaps rebuild,
 * and getJSONFromUrl keeps its last stream, text and parsed object in static fields of this class.
 * An upload runs populatingMap, then getListFromMap, then getJSONFromUrl, and then marks local
 * rows by the local_id values the server returns. Several methods cast the Context to Activity or
 * AppCompatActivity, so those calls need an activity context.
 */
package ixvilor.mobile.simpregacterr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance works against the Context given to its constructor. The arrays texto, orient, ids,
 * datos and dists are scratch space that fillList fills again on every call, so they always
 * describe the most recent list that was built.
 */
public class FuncionesGenerales {
	Context cntxt;
	DBHelper dbH;
	private Drawable color;
	String[] texto, orient;
	String[][] datos;
	/**
	 * Each row holds the original cursor position and the distance in metres. fillList sorts the
	 * rows by distance, and the first column then maps each row back to texto, ids and orient.
	 */
	float[][] dists;
	int[] ids, status, table_ids;
	Toast toast;
	/**
	 * These three fields are static, so every instance shares the last stream, body text and
	 * parsed object. getJSONFromUrl overwrites all three on each call, and calls made from
	 * different threads share them too.
	 */
	static JSONObject jObj = null;
	static String json = "";
	static InputStream is = null;
	private String m_Text = "";
	/**
	 * setControles fills this map, and habilitar walks it to switch every listed view on or off
	 * together.
	 */
	Map<Integer, View> mapControles;
	private int colorID;

	public FuncionesGenerales(Context c) {
		cntxt = c;
	}

	/**
	 * Posts params to url as a URL-encoded form and parses the whole reply as one JSON object. It
	 * returns null when nothing can be read or the text is not a JSON object, so callers must test
	 * for null before they read keys. The request runs on the calling thread.
	 */
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			// A parameter whose name is in Constants.MAP_IMAGES carries an image file path. Its
			// pair is replaced in the same list by the Base64 PNG of that file, so the caller's
			// list is changed as well. set only swaps an element, so the for-each loop can go on
			// without a concurrent modification error.
			if( Constants.MAP_IMAGES.size() >  0 ){
				for(NameValuePair z : params){
					String param = z.getName();
					String value = z.getValue();
					if( Constants.MAP_IMAGES.contains(param) ){
						int index = params.indexOf(z);
						params.set(index,  new BasicNameValuePair(param, convertBitmapToString( value )) );
					}
				}
			}
			// The form is encoded as UTF-8, while the reply below is decoded as ISO-8859-1.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the request step threw, is keeps what it held before, which is null on the first
		// call. Any failure while reading lands in the catch, which sets json to null so that the
		// parse step returns null.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line gets its newline back, so the text handed to JSONObject keeps the
				// server's line breaks.
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();
			// Logs the full response body at error level on every call, including successful ones.
			Log.e("JSON", json);
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
			json = null;
		}
		try {
			// json is null when nothing could be read from the server.
			jObj = json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
			jObj = null;
		}
		return jObj;
	}

	/**
	 * Turns each map entry into a form pair, in the map's iteration order. It returns null only
	 * when iterating throws, for example when the map itself is null.
	 */
	public List<NameValuePair> getListFromMap(Map<String, String> map) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			for (String key : map.keySet()) {
				params.add(new BasicNameValuePair(key, map.get(key)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return params;
	}

	/**
	 * Serialises each table's map of rows into one JSON string, so the form gets one field per
	 * table name. For example, the key registros gets a value shaped like {"12":{"id":"12",...}},
	 * where the inner keys are row ids and column names.
	 */
	public List<NameValuePair> getListFromMap(
			Map<String, Map<String, Map<String, String>>> map, boolean remove_last) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			for (String key : map.keySet()) {
				JSONObject jo = new JSONObject(map.get(key));
				params.add(new BasicNameValuePair(key, jo.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return params;
	}


	/**
	 * Picks the number of table rows per page from the screen height in pixels. Under 800 gives
	 * 10, 800 to 999 gives 15, and 1000 or more gives 20. setValorReferencia runs first, and a
	 * height of -1 from getHeight leaves Constants.numeroDeLineas as it was.
	 */
	public void setNumeroDeLineas() {
		int altoPantalla = getHeight();

		setValorReferencia();

		if (altoPantalla > 0) {
			if (altoPantalla < 800)

				Constants.numeroDeLineas = 10;

			else if (altoPantalla < 1000)

				Constants.numeroDeLineas = 15;
			else
				Constants.numeroDeLineas = 20;
		}
	}

	/**
	 * Sets values that depend on screen width. Under 500 px sets valorReferencia to 22 and the web
	 * font size to 10. From 500 to 799 sets only the font size, to 11, and leaves valorReferencia
	 * as it was. 800 and above sets 23 and 12. A width of 0 or less changes nothing.
	 */
	public void setValorReferencia() {
		int anchoPantalla = getWidth();

		if (anchoPantalla > 0) {
			if (anchoPantalla < 500) {
				Constants.valorReferencia = (float) 22.0;
				Constants.wbFontSize = 10;
			}

			else if (anchoPantalla < 800) {
				Constants.wbFontSize = 11;
			}
			else{
				Constants.valorReferencia = (float) 23.0;
				Constants.wbFontSize = 12;
			}
		}
	}

	/* Funciones genericas usadas para la base de datos : inicio */
	public String getInsertQry(String table, Map<String, String> map) {
		// Builds an INSERT with one column for each map key, in iteration order, and the values in
		// the same order. Values that pass isNumeric are written bare, and all other values are
		// quoted and escaped by DatabaseUtils.sqlEscapeString. For example, {a=5, b=x} gives
		// INSERT INTO t (a,b) VALUES (5,'x'). Table and column names are written as given, and
		// every value must be non-null because isNumeric calls matches on it.
		String qry_insert = "";

		qry_insert += "INSERT INTO " + table + " ";

		String str_campos = "(";
		String str_valores = "(";

		for (String key : map.keySet()) {
			str_campos += key + ",";
			str_valores += isNumeric(map.get(key)) ? map.get(key) + ","
					: DatabaseUtils.sqlEscapeString(map.get(key)) + ",";
		}

		// Quita la ultima coma
		str_campos = str_campos.substring(0, str_campos.length() - 1);
		str_valores = str_valores.substring(0, str_valores.length() - 1);

		str_campos += ")";
		str_valores += ")";

		qry_insert += str_campos + " VALUES " + str_valores;

		return qry_insert;
	}

	/**
	 * Uses the same value rules as getInsertQry and produces UPDATE t SET a = 5,b = 'x' WHERE id =
	 * 7 for id 7. The last comma is cut off before the WHERE is added.
	 */
	public String getUpdateQry(String table, int id, Map<String, String> map) {
		String qry_update = "";

		qry_update += "UPDATE " + table + " SET ";

		for (String key : map.keySet()) {
			qry_update += key + " = ";
			qry_update += isNumeric(map.get(key)) ? map.get(key) + ","
					: DatabaseUtils.sqlEscapeString(map.get(key)) + ",";
		}

		// Quita la ultima coma
		qry_update = qry_update.substring(0, qry_update.length() - 1);
		qry_update += " WHERE id = " + id;

		return qry_update;
	}

	/**
	 * Builds the DELETE with the id concatenated directly. It needs no quoting because id is an
	 * int.
	 */
	public String getDeleteQry(String table, int id) {
		String qry_delete = "";
		qry_delete += "DELETE FROM " + table;
		qry_delete += " WHERE id = " + id;
		return qry_delete;
	}

	/**
	 * Accepts an optional sign, then digits and an optional fraction. The lookahead needs a digit
	 * either at once or right after a dot. "12", "-3.5", ".5" and "+0" match, while "", "1.",
	 * "1e3" and "1,5" do not. Leading zeros pass, so "007" counts as numeric.
	 */
	public boolean isNumeric(String str) {
		String regExpn = "[+-]?(?=\\.?\\d)\\d*(\\.\\d+)?";
		return str.matches(regExpn);
	}

	/**
	 * The parameter holds the text to test, not a pattern. Lenient parsing is off, so the month
	 * and day must be a real calendar date in yyyy-MM-dd form, and a day 30 in February fails.
	 */
	public boolean isDate(String format) {
		try {
			SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			myDateFormat.setLenient(false);
			myDateFormat.parse(format);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/* Funciones genericas usadas para la base de datos : fin */

	public boolean isOnline() {
		// A network that is still connecting also counts as online, so a true result does not
		// promise that a request will get through at once.
		ConnectivityManager cm = (ConnectivityManager) cntxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Shows msg in the toast_layout view as a long, vertically centred toast. One Toast object in
	 * Constants.mToast is reused, and if the last one is still showing it is cancelled first, so a
	 * new message replaces the old one. Every exception is printed and then swallowed.
	 */
	@SuppressWarnings("deprecation")
	public void alert(String msg) {
		try {
			LayoutInflater inflater = (LayoutInflater) cntxt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View thisview = inflater.inflate(R.layout.toast_layout, null);
			TextView text = (TextView) thisview.findViewById(R.id.txtToast);
			text.setText(msg);

			// Crear un Toast con la vista ToastView
			if (Constants.lastMToast instanceof Toast
					&& Constants.lastMToast.getView().getWindowVisibility() == View.VISIBLE)
				Constants.lastMToast.cancel();

			// instanceof is also false for null, so the Toast is created only on the first call
			// and reused after that.
			if( !(Constants.mToast instanceof Toast) )
				Constants.mToast = new Toast(cntxt);
			Constants.mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			Constants.mToast.setDuration(Toast.LENGTH_LONG);
			Constants.mToast.setView(thisview);
			Constants.mToast.show();

			Constants.lastMToast = Constants.mToast;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same look as alert, but it makes a new Toast every time and cancels none of the earlier
	 * ones.
	 */
	public void alert2(String msg) {

		try {
			LayoutInflater inflater = (LayoutInflater) cntxt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View thisview = inflater.inflate(R.layout.toast_layout, null);
			TextView text = (TextView) thisview.findViewById(R.id.txtToast);
			text.setText(msg);

			// Crear un Toast con la vista ToastView
			Toast toast = new Toast(cntxt);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(thisview);
			toast.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean confirm(String Title, String msg) {
		final boolean [] ret = new boolean[1];
		AlertDialog alert = new AlertDialog.Builder(cntxt)
				.setIcon(R.mipmap.ic_launcher)
				.setTitle(Title)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(cntxt.getString(R.string.lbl_si), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ret[0] = true;
					}
				})
				.setNegativeButton(cntxt.getString(R.string.lbl_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ret[0] = false;
					}
				}).show();
		return ret[0];
	}

	/**
	 * Wraps url in a one-element path array and hands it to HttpFileUploader with the server
	 * address Constants.SYS_URL_UF. It returns what doStart reports, or false if anything throws.
	 */
	public boolean subirArchivo(String url, Map<String, String> map) {
		try {
			String path [] = new String[1];
			path[0] = url;
			String url_server = Constants.SYS_URL_UF;

			return new HttpFileUploader(url_server, map, path).doStart();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public JSONObject subirArchivo(String url, Map<String, String> map,
								   boolean return_json) {
		try {
			String path [] = new String[1];
			path[0] = url;

			String url_server = Constants.SYS_URL_FOTO;

			new HttpFileUploader(url_server, map, path);

			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Replaces the whole local copy of table with rows sent by the server. It posts the app name,
	 * table name, IMEI and the table's column list, and expects success 1 and msg OK in the reply.
	 * It then deletes every local row and runs each statement found in qry. The location catalog
	 * table uses its own URL and a friendlier name in the message, and every outcome is shown with
	 * alert.
	 */
	public void updateTable(final String table){
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			DBHelper dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

			params.add(new BasicNameValuePair("app", Constants.SYS_APP_NAME));
			params.add(new BasicNameValuePair("tabla", table));
			params.add(new BasicNameValuePair("imei", Constants.MyIMEI ));
			params.add(new BasicNameValuePair("response", "JSON"));
			String columns = "";
			columns = dbH.getColumns( table, true );
			params.add(new BasicNameValuePair("columns", columns ));
			params.add(new BasicNameValuePair("tabla", table));
			String url = table.compareTo(Constants.cat_ubicaciones_name) == 0?
					Constants.SYS_URL_UPDTABLEUBIC
					: Constants.SYS_URL_UPDTABLE;

			try {
				if (!isOnline()) {
					alert(cntxt.getString(R.string.msg_error_no_connection));
					return;
				}

				JSONObject json = getJSONFromUrl(url, params);

				// Any reply that lacks success, has a success other than 1, or has a msg other
				// than OK ends here, before any local row is deleted.
				if( json == null || !json.has("success") ||
						json.isNull("success")	 ||
						json.getInt("success") != 1 || !json.has("msg")
						|| json.isNull("success") ||
						json.getString("msg").compareTo("OK") != 0){
					alert(cntxt.getString(R.string.msg_error_obtener_datos));
					return;
				}

				String mqry = json.getString("qry");

				try {
					// Elimina todos los registros
					String del_qry = "DELETE FROM " + table + "; VACUUM;";
					if( dbH.execute(del_qry) ){
						// qry holds statements joined by ||, each one URL-encoded. The pipes are
						// escaped because | means alternation in a regex, so "A||B" splits into A
						// and B, and each part is decoded as UTF-8 before it runs.
						String [] qrys = mqry.split("\\|\\|");
						boolean succeed = true;
						for( int i = 0; i < qrys.length; i++){
							String q = URLDecoder.decode(qrys[i], "UTF-8");
							if( !dbH.execute( q ) )
								succeed = false;
						}

						if( succeed ){
							String name = table.compareTo(Constants.cat_ubicaciones_name) == 0 ? cntxt.getString(R.string.tbl_main_name_alert) : table;
							alert( String.format(cntxt.getString(R.string.msg_tabla_actualizada), name));
						}
						else
							alert(String.format( cntxt.getString(R.string.msg_error_update_table) , table ));
					}
					else
						alert(String.format( cntxt.getString(R.string.msg_error_update_table) , table ));

				} catch (SQLiteException e) {
					alert(e.getMessage());
				}

			} catch (JSONException e) {
				alert(e.getMessage());
			}
		}catch(Exception a){
			a.printStackTrace();
		}
	}

	/**
	 * Runs the same refresh as updateTable(table) with the same checks in the same order. Every
	 * outcome, including errors, goes to Log.d under the tag ContentValues instead of to the
	 * screen.
	 */
	@SuppressLint("UseValueOf")
	public void updateTable(final String table, final boolean silent){
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			DBHelper dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

			params.add(new BasicNameValuePair("app", Constants.SYS_APP_NAME));
			params.add(new BasicNameValuePair("tabla", table));
			params.add(new BasicNameValuePair("imei", Constants.MyIMEI ));
			params.add(new BasicNameValuePair("response", "JSON"));
			String columns = "";
			columns = dbH.getColumns( table, true );
			params.add(new BasicNameValuePair("columns", columns ));
			params.add(new BasicNameValuePair("tabla", table));
			String url = table.compareTo(Constants.cat_ubicaciones_name) == 0?
					Constants.SYS_URL_UPDTABLEUBIC
					: Constants.SYS_URL_UPDTABLE;

			try {
				if (!isOnline()) {
					Log.d("ContentValues", "updateTable: err->" + cntxt.getString(R.string.msg_error_no_connection));
					return;
				}

				JSONObject json = getJSONFromUrl(url, params);

				if( json == null || !json.has("success") ||
						json.isNull("success")	 ||
						json.getInt("success") != 1 || !json.has("msg")
						|| json.isNull("success") ||
						json.getString("msg").compareTo("OK") != 0){
					Log.d("ContentValues", "updateTable: err->" + cntxt.getString(R.string.msg_error_obtener_datos));
					return;
				}

				String mqry = json.getString("qry");

				try {
					// Elimina todos los registros
					String del_qry = "DELETE FROM " + table + "; VACUUM;";
					boolean succeed = false;
					// succeed stays false when the delete step fails, so only the error line is
					// logged.
					if( dbH.execute(del_qry) ){
						String [] qrys = mqry.split("\\|\\|");
						succeed = true;
						for( int i = 0; i < qrys.length; i++){
							String q = URLDecoder.decode(qrys[i], "UTF-8");
							if( !dbH.execute( q ) )
								succeed = false;
						}

						if( succeed ){
							String name = table.compareTo(Constants.cat_ubicaciones_name) == 0 ? cntxt.getString(R.string.tbl_main_name_alert) : table;
							Log.d("ContentValues", "updateTable: " + String.format(cntxt.getString(R.string.msg_tabla_actualizada), name));
						}
						else{
							Log.d("ContentValues", "updateTable: err->" + String.format( cntxt.getString(R.string.msg_error_update_table) , table ));
						}
					}
					else{
						Log.d("ContentValues", "updateTable: err->" + String.format( cntxt.getString(R.string.msg_error_update_table) , table ));
					}

				} catch (SQLiteException e) {
					Log.d("ContentValues", "updateTable: err->" + e.getMessage());
				}

			} catch (JSONException e) {
				Log.d("ContentValues", "JSON: err->" + e.getMessage());
			}
		}catch(Exception a){
			a.printStackTrace();
		}
	}

	/**
	 * Shows items in their given order with the platform's simple spinner layouts. A null array is
	 * caught and leaves the spinner's current adapter in place.
	 */
	public void fillComboWithArray(Spinner combo, String[] items) {
		try {
			List<String> list = new ArrayList<String>();

			for (int i = 0; i < items.length; i++)
				list.add(items[i]);

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(cntxt,
					android.R.layout.simple_spinner_item, list);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			combo.setAdapter(dataAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the msg_seleccione_cbo prompt at position 0 and the items after it, so item i ends up
	 * at spinner position i+1.
	 */
	public void fillComboWithArray(Spinner combo, String[] items,
								   boolean seleccionarInicial) {
		try {
			List<String> list = new ArrayList<String>();

			list.add(cntxt.getString(R.string.msg_seleccione_cbo));

			for (int i = 0; i < items.length; i++)
				list.add(items[i]);

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(cntxt,
					android.R.layout.simple_spinner_item, list);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			combo.setAdapter(dataAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses column 1 of each row as the label, after changeSpaces turns underscores into spaces and
	 * upper-cases it. A label that equals the _otro resource text after trimming is held back and
	 * added once at the end, so that option is always listed last. continue in a do-while jumps to
	 * the while test, so the cursor still moves on.
	 */
	public void fillCombo(Spinner combo, Cursor c) {
		try {
			List<String> list = new ArrayList<String>();
			String descrip;
			boolean add_otro = false;
			if (c.moveToFirst()) {
				do {
					c.getInt(0);
					descrip = c.getString(1);
					descrip = changeSpaces(descrip, true);

					if (descrip.trim().toUpperCase().equals(cntxt.getString(R.string._otro))) {
						add_otro = true;
						continue;
					}

					list.add(descrip);
				} while (c.moveToNext());
			}

			if (add_otro)
				list.add(cntxt.getString(R.string._otro).toUpperCase());

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(cntxt,
					android.R.layout.simple_spinner_item, list);

			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			combo.setAdapter(dataAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds an optional prompt first, then labels read as in fillCombo(Spinner, Cursor). The _otro
	 * entry goes at the end when the caller asks for it or when any row carries it. There is no
	 * try here, so a null or closed cursor throws to the caller, and the fillComboFromTable
	 * overloads catch that.
	 */
	public void fillCombo(Spinner combo, Cursor c, boolean seleccionarInicial,
						  boolean agregarOtro) {
		List<String> list = new ArrayList<String>();
		String descrip;

		if (seleccionarInicial)
			list.add(cntxt.getString(R.string.msg_seleccione_cbo));

		if (c.moveToFirst()) {
			do {
				c.getInt(0);
				descrip = c.getString(1);
				descrip = changeSpaces(descrip, true);
				if (descrip.trim().toUpperCase().equals(cntxt.getString(R.string._otro))) {
					agregarOtro = true;
					continue;
				}
				list.add(descrip);
			} while (c.moveToNext());
		}

		if (agregarOtro)
			list.add(cntxt.getString(R.string._otro).toUpperCase());

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(cntxt,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		combo.setAdapter(dataAdapter);
	}

	/**
	 * Replaces the adapter with one that holds only txt, so the spinner shows that single entry.
	 */
	public void resetCombo(Spinner combo, String txt) {
		List<String> list = new ArrayList<String>();
		list.add(txt);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(cntxt,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		combo.setAdapter(dataAdapter);
	}

	/**
	 * Same as fillComboWithArray with a prompt, except that here the prompt is added only when
	 * seleccionarInicial is true.
	 */
	public void fillComboWithList(Spinner combo, String[] items,
								  boolean seleccionarInicial) {
		List<String> list = new ArrayList<String>();
		if (seleccionarInicial)
			list.add(cntxt.getString(R.string.msg_seleccione_cbo));

		for (int i = 0; i < items.length; i++)
			list.add(items[i]);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(cntxt,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		combo.setAdapter(dataAdapter);
	}

	/**
	 * Lists the name in column 1 of each row, in cursor order, with no sorting.
	 */
	public void fillComboUbicaciones(Spinner combo, float lat, float lon,
									 Cursor c) {
		List<String> list = new ArrayList<String>();
		List<String> items_descrip = new ArrayList<String>();

		if (c.moveToFirst()) {
			do {
				int id = c.getInt(0);
				String nombre = c.getString(1);
				float latitud = c.getFloat(2);
				float longitud = c.getFloat(3);
				list.add(nombre);
			} while (c.moveToNext());
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(cntxt,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		combo.setAdapter(dataAdapter);
	}

	/**
	 * String.valueOf turns a null item into the text null instead of failing.
	 */
	public void fillCombo(Spinner combo, String[] items) {
		List<String> list = new ArrayList<String>();

		for (int i = 0; i < items.length; i++)
			list.add(String.valueOf(items[i]));

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(cntxt,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		combo.setAdapter(dataAdapter);
	}

	/**
	 * Builds a nearest-first list of places. Each row gives id, name, longitude and latitude in
	 * columns 0 to 3, and distance and compass direction are measured from the given point. The
	 * ListView shows labels such as "name ( 1,234.5 m | Dir: NE )". The returned rows hold [id,
	 * label] in the same order with the third slot left null, and the method returns null for an
	 * empty cursor or any error.
	 */
	public String[][] fillList(Cursor c, ListView ls, double lon, double lat) {
		try {
			DecimalFormatSymbols custom = new DecimalFormatSymbols(
					Locale.getDefault());
			custom.setDecimalSeparator('.');
			custom.setGroupingSeparator(',');

			// The separators are forced to a '.' decimal and a ',' grouping whatever the locale,
			// with one fraction digit, so 1234.56 shows as 1,234.6.
			DecimalFormat df = new DecimalFormat("###,###,###.#", custom);
			List<String> list = new ArrayList<String>();

			Location l1 = new Location("QR");
			Location l2 = new Location("GPS");
			l2.setLongitude(Double.valueOf(lon));
			l2.setLatitude(Double.valueOf(lat));

			if (c.moveToFirst()) {
				int cnt = 0;

				texto = new String[c.getCount()];
				orient = new String[c.getCount()];
				ids = new int[c.getCount()];
				datos = new String[c.getCount()][2];

				dists = new float[c.getCount()][2];

				do {
					texto[cnt] = c.getString(1);
					ids[cnt] = c.getInt(0);
					l1.setLongitude(c.getDouble(2));
					l1.setLatitude(c.getDouble(3));
					// Stores the row's original position so it survives the sort and can still
					// find texto, ids and orient.
					dists[cnt][0] = cnt;
					dists[cnt][1] = l2.distanceTo(l1);

					orient[cnt] = "";
					float bearing = l2.bearingTo(l1);
					orient[cnt] = getOrien(bearing);
					cnt++;

				} while (c.moveToNext());

				// Sorts by distance, ascending. Arrays.sort on objects is stable, so rows at equal
				// distances keep their cursor order.
				Arrays.sort(dists, new Comparator<float[]>() {
					@Override
					public int compare(float[] entry1, float[] entry2) {
						final float time1 = entry1[1];
						final float time2 = entry2[1];
						// multiply the result by -1 if you want it sorted in
						// descending order.
						if (time1 > time2)
							return 1;
						else if (time1 < time2)
							return -1;
						else
							return 0;
					}
				});

				int cnt_id[] = new int[dists.length];
				String cnt_desc[] = new String[dists.length];
				String[][] list_ret = new String[dists.length][3];

				for (int i = 0; i < dists.length; i++) {
					// The cast turns the stored float position back into an index. A float holds
					// whole numbers exactly up to 16,777,216, so positions stay exact below that
					// count.
					cnt_id[i] = ids[(int) dists[i][0]];
					cnt_desc[i] = texto[(int) dists[i][0]] + " "
							+ "( " + df.format(dists[i][1]) +" m | Dir: " + orient[(int) dists[i][0]] + " )";
					list_ret[i][0] = String.valueOf(ids[(int) dists[i][0]]);
					list_ret[i][1] = cnt_desc[i];
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(cntxt,
						R.layout.spinner_item, cnt_desc);
				ls.setAdapter(adapter);
				return list_ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Appends rather than replaces, so elements already in vect stay in front. It returns false
	 * only if the loop throws, for example on a null array.
	 */
	public boolean arrayToVector(String[] datos, Vector vect) {
		try {
			for (int i = 0; i < datos.length; i++)
				vect.add(datos[i]);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Joins the elements with commas, so [1,2,3] gives "1,2,3". On an empty vector, temp is "" and
	 * substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	public String getStringFromVector(Vector<?> vect) {
		String temp = "";
		for (int i = 0; i < vect.size(); i++) {
			temp += vect.elementAt(i).toString();
			temp += ",";
		}
		return temp.substring(0, temp.length() - 1);
	}

	/**
	 * Same join with any separator. The last separator is cut off by its length, so "a" and "b"
	 * joined with " | " give "a | b".
	 */
	public String getStringFromVector(Vector<?> vect, String sep) {
		String temp = "";
		for (int i = 0; i < vect.size(); i++) {
			temp += vect.elementAt(i).toString();
			temp += sep;
		}
		return temp.substring(0, temp.length() - sep.length());
	}

	/**
	 * Clears vect first. A blank string leaves it empty rather than holding one empty element.
	 * split drops trailing empty pieces, so "1,2," gives two elements.
	 */
	public void getVectorFromString(Vector vect, String datos) {
		vect.clear();
		if (datos.trim().length() > 0)
			vect.addAll(Arrays.asList(datos.split(",")));
	}

	/**
	 * Pattern.quote makes sep a literal, so separators such as "|" or "." split exactly as
	 * written.
	 */
	public void getVectorFromString(Vector vect, String datos, String sep) {
		vect.clear();
		if (datos.trim().length() > 0)
			vect.addAll(Arrays.asList(datos.split(Pattern.quote(sep))));
	}

	/**
	 * Both ends are inclusive. On failure it shows msg followed by the msg_error_fuera_rango text
	 * filled in with min and max.
	 */
	public boolean validaRango(float ctrl, String msg, float min, float max) {
		if (ctrl >= min && ctrl <= max) {
			return true;
		}

		alert(msg + "\n"
				+ cntxt.getString(R.string.msg_error_fuera_rango,
				String.valueOf(min), String.valueOf(max)));

		return false;
	}

	/**
	 * Returns one more than the largest element, with max starting at 1, so a non-empty vector
	 * never gives less than 2 and an empty one gives 1. [3,7,5] gives 8 and [0,-4] gives 2. Every
	 * element must parse as an Integer, or NumberFormatException reaches the caller.
	 */
	public int getMaxValueOfVector(Vector<?> vect) {
		Object[] strings = vect.toArray();
		int max = 1;

		if (vect.size() > 0) {
			for (int i = 0; i < strings.length; i++)
				if (Integer.valueOf(strings[i].toString()) >= max)
					max = Integer.valueOf(strings[i].toString());

			return max + 1;
		}

		return max;
	}

	/**
	 * [1,2,4] gives 7/3, about 2.3333. The division by size also runs when the vector is empty,
	 * and float 0/0 then gives NaN.
	 */
	public float getAvgValueOfVector(Vector<?> vect) {
		Object[] strings = vect.toArray();
		int size = vect.size();
		float sum = 0;
		float avg = 0;

		if (size > 0) {
			for (int i = 0; i < strings.length; i++) {
				sum += Float.valueOf(strings[i].toString());
			}
		}

		avg = sum / vect.size();

		return avg;
	}

	// Funcion para obtener cuantos valores positivos hay
	public int getPositivosFromVector(Vector<?> vect) {
		int cnt = 0;

		try {
			for (int i = 0; i < vect.size(); i++) {
				if (Float.valueOf(vect.get(i).toString()) > 0)
					cnt += 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return cnt;
	}

	// Funcion para obtener cuantos valores positivos hay
	public int getPositivosFromVectors(Vector<?> vect1, Vector<?> vect2) {
		int cnt = 0;

		try {
			if (vect1.size() != vect2.size()) {
				throw (new Exception("Los vectores no tienen la misma medida: "
						+ "[" + String.valueOf(vect1.size()) + " <> "
						+ String.valueOf(vect2.size())));
			}

			for (int i = 0; i < vect1.size(); i++) {
				if (Float.valueOf(vect1.get(i).toString()) > 0
						|| Float.valueOf(vect2.get(i).toString()) > 0)
					cnt += 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return cnt;
	}

	// Funcion para obtener cuantos valores mayores a only_positive hay
	public int getPositivosFromVector(Vector<?> vect, float only_positive) {
		int cnt = 0;

		try {
			for (int i = 0; i < vect.size(); i++) {
				if (Float.valueOf(vect.get(i).toString()) > only_positive)
					cnt += 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return cnt;
	}

	// Funcion para obtener cuantos valores iguales a only_positive hay
	public int getCuentaFromVector(Vector<?> vect, float only_positive) {
		int cnt = 0;

		try {
			for (int i = 0; i < vect.size(); i++) {
				if (Float.valueOf(vect.get(i).toString()) == only_positive)
					cnt += 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return cnt;
	}

	// Funcion para obtener la suma de una lista
	public float getSumaFromVector(Vector<?> vect) {
		float sum = 0;

		try {
			for (int i = 0; i < vect.size(); i++)
				sum += Float.valueOf(vect.get(i).toString());
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return sum;
	}

	// Funcion para obtener la suma de una lista
	public float getSumaFromVector(Vector<?> vect, boolean only_possitive) {
		float sum = 0;

		try {
			for (int i = 0; i < vect.size(); i++)
				if (Float.valueOf(vect.get(i).toString()) >= 0)
					sum += Float.valueOf(vect.get(i).toString());
				else
					sum += 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return sum;
	}

	// Funcion para obtener la moda de una lista
	public float getModaFromVector(Vector<?> vect) {
		float moda = -1;
		float cnt_mayor = 0;
		float cnt_moda = 0;

		for (int i = 0; i < vect.size(); i++) {
			cnt_moda = 0;
			for (int j = 0; j < vect.size(); j++)
				if (Float.valueOf(vect.get(j).toString()).floatValue() == Float.valueOf(vect
						.get(i).toString()).floatValue())
					cnt_moda += 1;

			if (cnt_moda > cnt_mayor) {
				cnt_mayor = cnt_moda;
				moda = Float.valueOf(vect.get(i).toString());
			}
		}

		return moda;
	}

	/**
	 * Strict test: numero equal to max fails and shows msg.
	 */
	public boolean validaMax(float numero, String msg, float max) {
		if (numero < max) {
			return true;
		}

		alert(msg);
		return false;
	}

	/**
	 * Inclusive test: numero equal to max passes.
	 */
	public boolean validaMax(float numero, String msg, float max,
							 boolean incluye_igual) {
		if (numero <= max) {
			return true;
		}

		alert(msg);
		return false;
	}

	/**
	 * Strict test: numero equal to min fails and shows msg.
	 */
	public boolean validaMin(float numero, String msg, float min) {
		if (numero > min) {
			return true;
		}

		alert(msg);
		return false;
	}

	/**
	 * Inclusive test: numero equal to min passes.
	 */
	public boolean validaMin(float numero, String msg, float min,
							 boolean incluye_igual) {
		if (numero >= min) {
			return true;
		}

		alert(msg);
		return false;
	}

	/**
	 * Only the exact empty string fails, so a string of spaces passes. A null str throws
	 * NullPointerException.
	 */
	public boolean isNotEmpty(String str, String msg) {

		if (str.compareTo("") != 0) {
			return true;
		}
		alert(msg);
		return false;
	}

	/**
	 * Every view passed must be a TextView or a subclass of it, or the cast throws
	 * ClassCastException.
	 */
	public void setMsg(String cad, View... controles) {
		for (int i = 0; i < controles.length; i++)
			((TextView) controles[i]).setText(cad);
	}

	public void fillComboFromTable(DBHelper dbH, String table,
								   Spinner spinner) {
		try {

			// fillCombo(Spinner, Cursor) catches its own errors, so a failure there leaves the
			// spinner as it was.
			Cursor cur = dbH.selectFromTable(table);
			fillCombo(spinner, cur);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void fillComboFromTable(DBHelper dbH, String table,
								   Spinner spinner, boolean agregarSeleccionar) {
		try {
			// agregarOtro starts false, so the _otro entry appears only when some row carries it.
			boolean agregarOtro = false;
			// fillCombo copies every label into its own list before try-with-resources closes the
			// cursor.
			try (Cursor cur = dbH.selectFromTable(table, true)) {
				fillCombo(spinner, cur, agregarSeleccionar, agregarOtro);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void fillComboFromTable(DBHelper dbH, String table,
								   Spinner spinner, boolean agregarSeleccionar, boolean agregarOtro) {
		try {
			try (Cursor cur = dbH.selectFromTable(table, true)) {
				fillCombo(spinner, cur, agregarSeleccionar, agregarOtro);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void fillComboFromTable(DBHelper dbH, String table,
								   Spinner spinner, String where) {
		try {
			try (Cursor cur = dbH.selectFromTable(table, where)) {
				fillCombo(spinner, cur);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void fillComboFromTable(DBHelper dbH, String table,
								   Spinner spinner, String where, boolean seleccionarInicial) {
		try {
			boolean agregarOtro = false;
			try (Cursor cur = dbH.selectFromTable(table, where)) {
				fillCombo(spinner, cur, seleccionarInicial, agregarOtro);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void fillComboFromTable(DBHelper dbH, String table,
								   Spinner spinner, String where, boolean seleccionarInicial,
								   boolean add_Otro) {
		try {
			try (Cursor cur = dbH.selectFromTable(table, where)) {
				fillCombo(spinner, cur, seleccionarInicial, add_Otro);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the id in column 0 of the last row the query yields, or -1 when there are no rows or
	 * the query throws.
	 */
	public int checkIfExists(DBHelper dbH, String anio, String caso, String up){
		int ubicacion_id = -1;
		try {
			try (Cursor cur = dbH.getIDFechaCampo(anio, caso, up)) {
				if( cur.moveToFirst()){
					do{
						ubicacion_id = cur.getInt(0);

					}while(cur.moveToNext());
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			ubicacion_id = -1;
		}

		return ubicacion_id;

	}

	/**
	 * Returns column 0 of the last row DBHelper.getLastRecordForUbicacionId yields, or -1 when
	 * there are no rows or on error.
	 */
	public int getLastRecordForUbicacionID(DBHelper dbH, String fecha, String ubicacion_id){
		int ubicacion_id_ret = -1;
		try {
			try (Cursor cur = dbH.getLastRecordForUbicacionId(fecha, ubicacion_id)) {
				if( cur.moveToFirst()) {
					do {
						ubicacion_id_ret = cur.getInt(0);

					} while (cur.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ubicacion_id_ret = -1;
		}

		return ubicacion_id_ret;
	}

	/**
	 * Returns column 0 of the last row matched on date and coordinates in the given table, or -1
	 * when there are no rows or on error.
	 */
	public int checkIfExistsOnTable(DBHelper dbH, String fecha, String lat, String lon, String table){
		int ubicacion_id = -1;
		try {
			try (Cursor cur = dbH.getIDFechaCampo(fecha, lat, lon, table)) {
				if( cur.moveToFirst()){
					do{
						ubicacion_id = cur.getInt(0);

					}while(cur.moveToNext());
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			ubicacion_id = -1;
		}

		return ubicacion_id;

	}

	/**
	 * Same last-row rule as the other lookups, but the cursor is closed by hand. An exception
	 * before close skips that step.
	 */
	public int checkIfExistsDetalle(DBHelper dbH, String table, Map<String, String> map){
		int ubicacion_id = -1;
		try {
			Cursor cur = dbH.getIDDetalleVerif(table, map);
			if( cur.moveToFirst()){
				do{
					ubicacion_id = cur.getInt(0);

				}while(cur.moveToNext());
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
			ubicacion_id = -1;
		}

		return ubicacion_id;
	}

	public boolean hasFullRecords(){
		int baseline = Constants.numeroDeRegistros;

		return true;
	}
	
	public boolean hasFullRecords(DBHelper dbH, String table, int cnt){
		return hasFullRecords(dbH, table, cnt, true);
	}

	/**
	 * Returns true only when cnt is 0 or less. For any positive cnt it returns false and, when
	 * warn is true, first shows msg_error_zero_muestreos. For example, cnt 3 with warn true shows
	 * the alert and returns false.
	 */
	public boolean hasFullRecords(DBHelper dbH, String table, int cnt, boolean warn){
		if( cnt > 0 ){
			try{

				if( warn )
				alert(cntxt.getString(R.string.msg_error_zero_muestreos));

			}catch( Exception e ){
				e.printStackTrace();
			}
			
			return false;
		}

		return true;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean initializeMapFromTable(String tabla, Map<String, String> map){
		DBHelper dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

		map.clear();

		try{
			try (Cursor c = dbH.getColumns(tabla)) {

				if( !c.moveToFirst() )
					return false;
				else{
					do {
						// The column called name in each row of the DBHelper.getColumns cursor
						// supplies one key.
						map.put(c.getString(c.getColumnIndex("name")), "");
					} while (c.moveToNext());
				}
			}
		}catch(Exception a){
			a.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Wraps cadena in a full page. The head comes from getAllTableHeaders(true), so paging uses
	 * Constants.numeroDeLineas rows per page. It returns null only if building the headers throws.
	 */
	public String getHTMLBodyFromString(String cadena){
		try{
			String html = "<!DOCTYPE HTML>";
			html += "<html>";
			html += "<head>";
			html += getAllTableHeaders(true);
			html += "<meta name=\"viewport\" content=\"width=device-width\">";
			html += "<link href=\"bootstrap.min.css\" rel=\"stylesheet\" type=\"text/css\" />";
			html += "<body>";
			html += cadena + "";
			html += "</body>";
			html += "</html>";
			return html;

		}catch(Exception a){
			a.printStackTrace();
		}
		return null;
	}

	/**
	 * Same page as the one-argument version, but the DataTables page length is pageLength.
	 */
	public String getHTMLBodyFromString(String cadena, String table, int pageLength){
		try{
			String html = "<!DOCTYPE HTML>";
			html += "<html>";
			html += "<head>";
			html += getAllTableHeaders(true, pageLength, table);
			html += "<meta name=\"viewport\" content=\"width=device-width\">";
			html += "<link href=\"bootstrap.min.css\" rel=\"stylesheet\" type=\"text/css\" />";
			html += "<body>";
			html += cadena + "";
			html += "</body>";
			html += "</html>";
			return html;

		}catch(Exception a){
			a.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads a page with no content that still carries the styles, the scripts and the Android
	 * bridge.
	 */
	public void resetWebView(WebView wv) {
		setHTMLValue(wv, getHTMLBodyFromString(""));
	}

	/**
	 * Renders every column of every row as a striped table with the id main_table, which is the
	 * element the DataTables setup in the head looks for. Headers are column names upper-cased
	 * with underscores turned into spaces, so fecha_alta becomes FECHA ALTA. An empty cursor shows
	 * the msg_no_records text instead of a table.
	 */
	public String getHTMLFromCursor(Cursor c) {
		String html_code = "";
		html_code = "<!DOCTYPE HTML>";
		html_code += "<html>";
		html_code += "<head>";
		html_code += getAllTableHeaders(true);
		html_code += "<meta name=\"viewport\" content=\"width=device-width\">";
		html_code += "<link href=\"bootstrap.min.css\" rel=\"stylesheet\" type=\"text/css\" />";

		html_code += "<body>";

		if (c.moveToFirst()) {
			String[] nombre_campos = c.getColumnNames();
			html_code += "<table id='main_table' class='table table-striped table-sm table-bordered table-condensed' width = '100%'><thead class='thead-inverse'><tr>";

			for (int i = 0; i < nombre_campos.length; i++)
				html_code += "<th>" + nombre_campos[i].toUpperCase().replace("_", " ") + "</th>";
			html_code += "</tr>";

			html_code += "<tbody>";
			do {
				html_code += "<tr>";

				for (int i = 0; i < nombre_campos.length; i++)
					html_code += "<td>" + c.getString(i) + "</td>";
				html_code += "</tr>";
			} while (c.moveToNext());
			html_code += "</tbody>";
			html_code += "</table>";
		} else {
			html_code += "<center> "
					+ cntxt.getString(R.string.msg_no_records)
					+ " </center>";
		}

		html_code += "</body>";
		html_code += "</html>";

		return html_code;
	}

	/**
	 * js_extra is copied as raw HTML into the head. A column named status gets the cell class c_
	 * followed by its value with spaces turned into underscores and lower-cased, so "Por enviar"
	 * becomes c_por_enviar. That is one of the classes the header styles colour.
	 */
	public String getHTMLTableFromCursor(Cursor c, String js_extra, String omitir_id) {
		String html_code = "<!DOCTYPE HTML>";
		html_code += "<html>";
		html_code += "<head>";
		html_code += getAllTableHeaders(true);
		html_code += js_extra;
		html_code += "</head>";
		html_code += "<body>";

		if (c.moveToFirst()) {
			String[] nombre_campos = c.getColumnNames();
			html_code += "<table id='main_table' class='table table-striped table-sm table-bordered table-condensed' width = '100%'><thead class='thead-inverse'><tr>";

			for (int i = 0; i < nombre_campos.length; i++){
				// La columna id solo se muestra cuando omitir_id esta vacio
				if( nombre_campos[i].toLowerCase().compareTo("id") == 0 && omitir_id.compareTo("") != 0 )
					continue;

				html_code += "<th>" + nombre_campos[i].toUpperCase().replace("_", " ") + "</th>";
			}
			html_code += "</tr></thead>";
			html_code += "<tbody>";
			do {
				html_code += "<tr >";

				for (int i = 0; i < nombre_campos.length; i++){
					if( nombre_campos[i].toLowerCase().compareTo("id") == 0 && omitir_id.compareTo("") != 0 )
						continue;

					// A status value must not be null, because replace is called on it.
					html_code += "<td class='" + (nombre_campos[i].toLowerCase().compareTo("status") == 0
							? "c_" + c.getString(i).replace(" ", "_").toLowerCase() : "") + "'>" + c.getString(i) + "</td>";
				}

				html_code += "</tr>";
			} while (c.moveToNext());
			html_code += "</tbody>";
			html_code += "</table>";
		} else {
			html_code += "<center> "
					+ cntxt.getString(R.string.msg_no_records)
					+ " </center>";
		}

		html_code += "</body>";
		html_code += "</html>";

		return html_code;
	}

	/**
	 * Returns a fragment rather than a page: prefix first, then the table or the no-records text.
	 * cnt starts at 1, so the first row gets the class non, the second par, and so on.
	 */
	public String getHTMLTableFromCursor(Cursor c, String prefix, boolean simple) {
		String html_code = "";
		html_code = prefix;
		html_code += "";

		if (c.moveToFirst()) {
			String[] nombre_campos = c.getColumnNames();
			html_code += "<table class='table table-striped table-sm table-bordered' width = '100%'><tr>";

			for (int i = 0; i < nombre_campos.length; i++)
				html_code += "<th>" + nombre_campos[i].toUpperCase().replace("_", " ") + "</th>";
			html_code += "</tr>";

			int cnt = 1;

			/* Dibujan las filas alternando par / non */
			html_code += "<tbody>";
			do {
				html_code += "<tr class='" + (cnt % 2 == 0 ? "par" : "non")
						+ "'>";

				for (int i = 0; i < nombre_campos.length; i++)
					html_code += "<td>" + c.getString(i) + "</td>";
				html_code += "</tr>";
				cnt++;
			} while (c.moveToNext());
			html_code += "</tbody>";
			html_code += "</table>";
		} else {
			html_code += "<center> "
					+ cntxt.getString(R.string.msg_no_records)
					+ " </center>";
		}

		return html_code;
	}

	/*Retrieves a table html page*/
	public String getGridHTMLFromCursor(Cursor c, String tabla) {
		String html_code = "<!DOCTYPE HTML>";
		html_code += "<html>";
		html_code += "<head>";
		html_code += getAllTableHeadersNoZoom(true, true);
		html_code += "<script>function ver(ind, tbl){Android.ver(ind, tbl);}</script>" ;
		html_code += "<script>function eliminar(ind, tbl){Android.eliminar(ind, tbl);}</script>" ;

		html_code += "</head>";
		html_code += "<body>";

		if (c.moveToFirst()) {
			String[] nombre_campos = c.getColumnNames();
			html_code += "<table id='main_table' class='table table-striped table-sm table-bordered table-condensed' width = '100%'><thead class='thead-inverse'><tr>";

			for (int i = 0; i < nombre_campos.length; i++){
				if( nombre_campos[i].toLowerCase().compareTo("id") == 0 )
					continue;
				if( nombre_campos[i].toLowerCase().compareTo("table_id") == 0 )
					continue;

				html_code += "<th><div class\"rotate\">" + nombre_campos[i].toUpperCase().replace("_", " ") + "</div></th>";
			}
			html_code += "<th></th>";
			html_code += "</tr></thead>";
			html_code += "<tbody>";
			do {
				html_code += "<tr >";

				for (int i = 0; i < nombre_campos.length; i++){
					if( nombre_campos[i].toLowerCase().compareTo("id") == 0 )
						continue;

					if( nombre_campos[i].toLowerCase().compareTo("table_id") == 0 )
						continue;

					html_code += "<td class='" + (nombre_campos[i].toLowerCase().compareTo("status") == 0
							? "c_" + c.getString(i).replace(" ", "_").toLowerCase() : "") + "'>" + getStringValueFromCursor(c, i) + "</td>";
				}

				html_code += "<th>";

				// getColumnIndex returns -1 when there is no id column, and then the row gets an
				// empty action cell.
				if( c.getColumnIndex("id") >= 0 ){
					html_code += "<div class=\"btn-group\">";
					html_code += "<button type=\"button\" onclick=\"" + "eliminar" + "(" +String.valueOf(c.getInt( c.getColumnIndex("id") )) + ", '" + tabla + "');" + "\" class='btn  btn-sm btn-danger'><b>&#x2718;</b></button>";
					html_code += "</div>";
				}

				html_code += "</th>";

				html_code += "</tr>";
			} while (c.moveToNext());
			html_code += "</tbody>";
			html_code += "</table>";
		} else {
			html_code += "<center> "
					+ cntxt.getString(R.string.msg_no_records)
					+ " </center>";
		}

		html_code += "</body>";
		html_code += "</html>";

		return html_code;
	}

	/*Gets the HTML table from a cursor*/
	public String getHTMLTableFromCursor(Cursor c, String js_extra, String function_1, String function_2, String function_3) {
		String html_code = "<!DOCTYPE HTML>";
		html_code += "<html>";
		html_code += "<head>";
		html_code += getAllTableHeaders(true);
		html_code += js_extra;
		html_code += "<script>function ver(ind, tbl){Android.ver(ind, tbl);}</script>" ;
		html_code += "<script>function ver2(ind){Android.ver2(ind);}</script>" ;
		html_code += "<script>function ver_ubic(ind, tbl, tbl_id){Android.ver_ubic(ind, tbl, tbl_id);}</script>" ;
		html_code += "</head>";
		html_code += "<body>";

		if (c.moveToFirst()) {
			String[] nombre_campos = c.getColumnNames();
			html_code += "<table id='main_table' class='table table-striped table-sm table-bordered table-condensed' width = '100%'><thead class='thead-inverse'><tr>";

			for (int i = 0; i < nombre_campos.length; i++){
				if( nombre_campos[i].toLowerCase().compareTo("id") == 0 )
					continue;
				if( nombre_campos[i].toLowerCase().compareTo("table_id") == 0 )
					continue;

				html_code += "<th>" + nombre_campos[i].toUpperCase().replace("_", " ") + "</th>";
			}
			html_code += "<th></th>";
			html_code += "</tr></thead>";
			html_code += "<tbody>";
			do {
				html_code += "<tr >";

				for (int i = 0; i < nombre_campos.length; i++){
					if( nombre_campos[i].toLowerCase().compareTo("id") == 0 )
						continue;

					if( nombre_campos[i].toLowerCase().compareTo("table_id") == 0 )
						continue;

					html_code += "<td class='" + (nombre_campos[i].toLowerCase().compareTo("status") == 0
							? "c_" + c.getString(i).replace(" ", "_").toLowerCase() : "") + "'>" + getStringValueFromCursor(c, i) + "</td>";
				}

				html_code += "<th>";

				if( c.getColumnIndex("id") >= 0 )
					html_code += "<button type=\"button\" onclick=\"" + function_2 + "(" +String.valueOf(c.getInt( c.getColumnIndex("id") )) + ", '" + function_3 + "');" + "\" class='btn btn-info'>&nbsp;...&nbsp;</button>";

				html_code += "</th>";

				html_code += "</tr>";
			} while (c.moveToNext());
			html_code += "</tbody>";
			html_code += "</table>";
		} else {
			html_code += "<center> "
					+ cntxt.getString(R.string.msg_no_records)
					+ " </center>";
		}

		html_code += "</body>";
		html_code += "</html>";

		return html_code;
	}

	/**
	 * Delegates with zoom allowed and the given page length.
	 */
	public String getAllTableHeaders(boolean paginate, int pageLength, String table){
		return getAllTableHeadersNoZoom(paginate, false, pageLength, table);
	}

	/**
	 * Delegates with zoom allowed and the page length from Constants.numeroDeLineas.
	 */
	public String getAllTableHeaders(boolean paginate){
		return getAllTableHeadersNoZoom(paginate, false);
	}

	/**
	 * Builds the head content in this order: viewport, Bootstrap and DataTables styles, colours
	 * taken from app resources, the script wrappers that forward ver, eliminar, marcar_envio, ver2
	 * and ver_ubic to the Android bridge, and a DataTables setup on #main_table with filtering and
	 * sorting off. When paginate is true, paging is on with pageLength rows; otherwise paging and
	 * the info line are off. The dt_* labels are placed between double quotes without escaping, so
	 * they must not contain one.
	 */
	public String getAllTableHeadersNoZoom(boolean paginate, boolean restrict_zoom, int pageLength, String table){
		String js_mobile = "";
		js_mobile += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1 ";
		js_mobile += ( restrict_zoom ? ", maximum-scale=1, user-scalable=no " : ", user-scalable=yes ") ;
		js_mobile += " \">";

		js_mobile += "<link href=\"bootstrap.min.css\" rel=\"stylesheet\" type=\"text/css\" />";
		js_mobile += "<link href=\"datatables.min.css\" rel=\"stylesheet\" type=\"text/css\" />";

		js_mobile += "<style type='text/css'>";
		js_mobile += "*{text-align:center !important;}";
		// Masks off the alpha byte and left-pads the hex to six digits. Colour 0xFF00A0FF becomes
		// 0x00A0FF, whose hex is a0ff; that is padded to "  a0ff" and turned into 00a0ff.
		js_mobile += "html, body{background-color: #" + String.format("%1$6s", Integer.toHexString(ContextCompat.getColor(cntxt, R.color.app_background) & 0x00ffffff)).replace(' ', '0') + " !important;}";
		js_mobile += "table thead tr th{text-align: center !important; font: bold 15px tahoma; text-transform:capitalize; background-color: #" + String.format("%1$6s", Integer.toHexString(ContextCompat.getColor(cntxt, R.color.table_header_background) & 0x00ffffff)).replace(' ', '0') + " !important; color: #" + String.format("%1$6s", Integer.toHexString(ContextCompat.getColor(cntxt, R.color.table_header_font_color) & 0x00ffffff).replace(' ', '0')) + " !important;}";
		js_mobile += "td.c_enviado{background-color:rgba(0,200,0,.4);font-weight:bold; color: #" + String.format("%1$6s",  Integer.toHexString(ContextCompat.getColor(cntxt, R.color.tab_active_background) & 0x00ffffff)).replace(' ', '0') + " !important;}";
		js_mobile += "td.c_eliminado{background-color:rgba(255,0,0,.4);font-weight:bold; color: : #" + String.format("%1$6s",  Integer.toHexString(ContextCompat.getColor(cntxt, R.color.tab_active_background) & 0x00ffffff)).replace(' ', '0') + " !important;}";
		js_mobile += "td.c_pendiente{background-color:rgba(20,169,255,.4);font-weight:bold; color: : #" + String.format("%1$6s",  Integer.toHexString(ContextCompat.getColor(cntxt, R.color.tab_active_background) & 0x00ffffff)).replace(' ', '0') + " !important;}";
		js_mobile += "td.c_por_enviar{background-color:rgba(218,228,68, .4);color:: #" + String.format("%1$6s",  Integer.toHexString(ContextCompat.getColor(cntxt, R.color.tab_active_background) & 0x00ffffff)).replace(' ', '0') + " !important;font-weight:bold;}";
		js_mobile += ".rotate90 {    -webkit-transform: rotate(90deg);    -moz-transform: rotate(90deg);    -o-transform: rotate(90deg);    -ms-transform: rotate(90deg);    transform: rotate(90deg);}";
		js_mobile += "th.rotate {height: 150px;padding: 0px;/*width: 20px !important;*/font-weight: normal;}" +
				".rotate {             filter:  progid:DXImageTransform.Microsoft.BasicImage(rotation=0.083);  /* IE6,IE7 */         -ms-filter: \"progid:DXImageTransform.Microsoft.BasicImage(rotation=0.083)\"; /* IE8 */     -moz-transform: rotate(-90.0deg);  /* FF3.5+ */      -ms-transform: rotate(-90.0deg);  /* IE9+ */       -o-transform: rotate(-90.0deg);  /* Opera 10.5 */  -webkit-transform: rotate(-90.0deg);  /* Safari 3.1+, Chrome */          transform: rotate(-90.0deg);  /* Standard */}";

		js_mobile += "</style>";

		js_mobile += "<script type=\"text/javascript\" src=\"datatables.min.js\"></script>";
		js_mobile += "<script>function ver(ind, tbl){Android.ver(ind, tbl);}</script>" ;
		js_mobile += "<script>function eliminar(ind, tbl){Android.eliminar(ind, tbl);}</script>" ;
		js_mobile += "<script>function marcar_envio(ind, tbl){Android.marcar_envio(ind, tbl);}</script>" ;
		js_mobile += "<script>function ver2(ind){Android.ver2(ind);}</script>" ;
		js_mobile += "<script>function ver_ubic(ind, tbl, tbl_id){Android.ver_ubic(ind, tbl, tbl_id);}</script>" ;
		js_mobile += "<script type=\"text/javascript\">" +
				"$(document).ready(function() {" +
				"$('#main_table').DataTable({" +
				"\"bFilter\": false," +
				"\"bSort\": false,";

		if( paginate )
			js_mobile += "\"bPaginate\": true," +
					"\"pageLength\": " + String.valueOf(pageLength) + ",\n";
		else{
			js_mobile +=
					"\"bPaginate\": false,\n" +
							"\"bInfo\": false,\n";
		}

		js_mobile +="\"bLengthChange\": false," +
				"\"language\": {" +
				"            \"lengthMenu\": \"" + cntxt.getString(R.string.dt_length_menu) + "\"," +
				"            \"zeroRecords\": \"" + cntxt.getString(R.string.dt_zero_records) + "\"," +
				"            \"info\": \"" + cntxt.getString(R.string.dt_info) + "\"," +
				"            \"sInfo\": \"" +  cntxt.getString(R.string.dt_s_info) + "\"," +
				"            \"infoFiltered\": \"" + cntxt.getString(R.string.dt_info_filtered) + "\"," +
				"           \"infoEmpty\": \"" + cntxt.getString(R.string.dt_info_empty) + "\"," +
				"            \"paginate\": {" +
				"            \"next\": \"" + cntxt.getString(R.string.dt_next) + "\"," +
				"            \"previous\": \"" + cntxt.getString(R.string.dt_previous) + "\"," +
				"            \"first\": \"" + cntxt.getString(R.string.dt_first) + "\"," +
				"            \"last\": \"" + cntxt.getString(R.string.dt_last) + "\"" +
				"            }" +
				"        }});" +
				"});" +
				"</script>";

		return js_mobile;
	}

	/**
	 * Builds the same kind of head as the four-argument version, with the page length taken from
	 * Constants.numeroDeLineas.
	 */
	public String getAllTableHeadersNoZoom(boolean paginate, boolean restrict_zoom){
		String js_mobile = "";
		js_mobile += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1";
		js_mobile += ( restrict_zoom ? ", maximum-scale=1, user-scalable=no " : ", user-scalable=yes ") ;
		js_mobile += " \">";

		js_mobile += "<link href=\"bootstrap.min.css\" rel=\"stylesheet\" type=\"text/css\" />";
		js_mobile += "<link href=\"datatables.min.css\" rel=\"stylesheet\" type=\"text/css\" />";

		js_mobile += "<style type='text/css'>*{text-align:center !important; color: #\"+ Integer.toHexString(cntxt.getResources().getColor(R.color.secondary_text) & 0x00ffffff) +\" !important;}";

		js_mobile += "table thead tr th{font: bold 15px tahoma; text-transform:capitalize; background-color: #" + Integer.toHexString(cntxt.getResources().getColor(R.color.tab_active_background) & 0x00ffffff) + "; color: white;}";
		js_mobile += "td.c_enviado{background-color:rgba(0,200,0,.4);font-weight:bold; color: #" + Integer.toHexString(cntxt.getResources().getColor(R.color.tab_active_background) & 0x00ffffff) + " !important;}";
		js_mobile += "td.c_eliminado{background-color:rgba(255,0,0,.4);font-weight:bold; color: : #" + Integer.toHexString(cntxt.getResources().getColor(R.color.tab_active_background) & 0x00ffffff) + " !important;}";
		js_mobile += "td.c_pendiente{background-color:rgba(20,169,255,.4);font-weight:bold; color: : #" + Integer.toHexString(cntxt.getResources().getColor(R.color.tab_active_background) & 0x00ffffff) + " !important;}";
		js_mobile += "td.c_por_enviar{background-color:rgba(218,228,68, .4);color:: #" + Integer.toHexString(cntxt.getResources().getColor(R.color.tab_active_background) & 0x00ffffff) + " !important;font-weight:bold;}";
		js_mobile += ".rotate90 {    -webkit-transform: rotate(90deg);    -moz-transform: rotate(90deg);    -o-transform: rotate(90deg);    -ms-transform: rotate(90deg);    transform: rotate(90deg);}";
		js_mobile += "th.rotate {height: 150px;padding: 0px;/*width: 20px !important;*/font-weight: normal;}" +
				".rotate {             filter:  progid:DXImageTransform.Microsoft.BasicImage(rotation=0.083);  /* IE6,IE7 */         -ms-filter: \"progid:DXImageTransform.Microsoft.BasicImage(rotation=0.083)\"; /* IE8 */     -moz-transform: rotate(-90.0deg);  /* FF3.5+ */      -ms-transform: rotate(-90.0deg);  /* IE9+ */       -o-transform: rotate(-90.0deg);  /* Opera 10.5 */  -webkit-transform: rotate(-90.0deg);  /* Safari 3.1+, Chrome */          transform: rotate(-90.0deg);  /* Standard */}";

		js_mobile += "</style>";

		// Both branches start the same script and DataTables call and differ only in their paging
		// options. The shared language block and the closing braces follow after the branch.
		js_mobile += (paginate ?
				"<script type=\"text/javascript\" src=\"datatables.min.js\"></script>" + "<script type=\"text/javascript\">" +
						"$(document).ready(function() {" +
						"$('#main_table').DataTable({" +
						"\"bFilter\": false," +
						"\"bSort\": false," +
						"\"bPaginate\": true," +
						"\"pageLength\": " + Constants.numeroDeLineas + ",\n"
				:
				"<script type=\"text/javascript\" src=\"datatables.min.js\"></script>" +
						"<script type=\"text/javascript\">" +
						"$(document).ready(function() {" +
						"$('#main_table').DataTable({" +
						"\"bFilter\": false," +
						"\"bSort\": false," +
						"\"bPaginate\": false,\n" +
						"\"bInfo\": false,\n") +
				"\"bLengthChange\": false," +
				"\"language\": {" +
				"            \"lengthMenu\": \"" + cntxt.getString(R.string.dt_length_menu) + "\"," +
				"            \"zeroRecords\": \"" + cntxt.getString(R.string.dt_zero_records) + "\"," +
				"            \"info\": \"" + cntxt.getString(R.string.dt_info) + "\"," +
				"            \"sInfo\": \"" +  cntxt.getString(R.string.dt_s_info) + "\"," +
				"            \"infoFiltered\": \"" + cntxt.getString(R.string.dt_info_filtered) + "\"," +
				"           \"infoEmpty\": \"" + cntxt.getString(R.string.dt_info_empty) + "\"," +
				"            \"paginate\": {" +
				"            \"next\": \"" + cntxt.getString(R.string.dt_next) + "\"," +
				"            \"previous\": \"" + cntxt.getString(R.string.dt_previous) + "\"," +
				"            \"first\": \"" + cntxt.getString(R.string.dt_first) + "\"," +
				"            \"last\": \"" + cntxt.getString(R.string.dt_last) + "\"" +
				"            }" +
				"        }});" +
				"});" +
				"</script>";

		return js_mobile;
	}

	/**
	 * Reads the secure ALLOW_MOCK_LOCATION setting, and any value other than "0" counts as on.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isMockLocationOn(Context context) {
		return !Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ALLOW_MOCK_LOCATION)
				.equals("0");
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setHTMLValue(WebView wv, String html) {
		try {
			wv.loadUrl("about:blank");
			wv.setWebViewClient(new WebViewClient());
			wv.setWebChromeClient(new WebChromeClient());

			// setLayerType exists from API level 11, so older systems skip the software layer.
			if (getAPIVersion() >= 11)
				wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.addJavascriptInterface(new WebAppInterface(cntxt, wv), "Android");

			wv.getSettings().setLoadWithOverviewMode(true);
			wv.getSettings().setUseWideViewPort(true);
			wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			wv.setBackgroundColor(cntxt.getResources().getColor(
					android.R.color.transparent));

			wv.setVerticalScrollBarEnabled(true);
			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setBuiltInZoomControls(true);

			wv.loadDataWithBaseURL("file:///android_asset/", html, "text/html",
					"utf-8", null);
			wv.refreshDrawableState();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("ShowToast")
	public boolean validaFecha(String desde, String hasta) {
		Calendar calendario = Calendar.getInstance();
		Date hoy = calendario.getTime();
		try {
			String[] vec = desde.split("-");

			calendario.set(Integer.valueOf(vec[0]),
					Integer.valueOf(vec[1]) - 1, Integer.valueOf(vec[2]));

			Date fec_desde = calendario.getTime();

			vec = hasta.split("-");
			calendario.set(Integer.valueOf(vec[0]),
					Integer.valueOf(vec[1]) - 1, Integer.valueOf(vec[2]));

			Date fec_hasta = calendario.getTime();

			if (fec_desde.getTime() <= hoy.getTime()
					&& fec_hasta.getTime() <= hoy.getTime()
					&& fec_desde.getTime() <= fec_hasta.getTime())
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Checks only that desde is not after hasta, so equal dates pass, and malformed text returns
	 * false.
	 */
	public boolean validaFechaMenor(String desde, String hasta) {
		Calendar calendario = Calendar.getInstance();
		Date hoy = calendario.getTime();

		try {
			String[] vec = desde.split("-");

			calendario.set(Integer.valueOf(vec[0]),
					Integer.valueOf(vec[1]) - 1, Integer.valueOf(vec[2]));

			Date fec_desde = calendario.getTime();

			vec = hasta.split("-");
			calendario.set(Integer.valueOf(vec[0]),
					Integer.valueOf(vec[1]) - 1, Integer.valueOf(vec[2]));

			Date fec_hasta = calendario.getTime();

			if (fec_desde.getTime() <= fec_hasta.getTime())
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Maps a bearing in degrees, in the -180 to 180 range that Location.bearingTo gives, to one of
	 * eight 45-degree sectors, each centred on its direction. 30 gives NE, -100 gives W and 170
	 * gives S. Values outside that range give "".
	 */
	public String getOrien(float bearing) {

		if ((bearing > -22.5 && bearing <= 0) || (bearing > 0 && bearing <= 22.5))
			return "N";
		if ((bearing > 22.5 && bearing <= 67.5))
			return "NE";
		if ((bearing > 67.5 && bearing <= 112.5))
			return "E";
		if ((bearing > 112.5 && bearing <= 157.5 ))
			return "SE";
		if ((bearing > -157.5 && bearing <= -112.5))
			return "SW";
		if ((bearing > -112.5 && bearing <= -67.5))
			return "W";
		if ((bearing > -67.5 && bearing <= -22.5) )
			return "NW";
		if ((bearing > 157.5 && bearing <= 180.0) || (bearing < -157.5 && bearing >= -180.0) )
			return "S";

		return "";
	}

	/**
	 * Parses the older text field Build.VERSION.SDK, which holds the same level as
	 * Build.VERSION.SDK_INT.
	 */
	public int getAPIVersion() {

		return Integer.valueOf(android.os.Build.VERSION.SDK);
	}

	@SuppressWarnings("deprecation")
	public int getWidth() {
		Display display = ((WindowManager) cntxt
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		return width;
	}

	@SuppressWarnings("deprecation")
	public int getHeight() {
		int altoPantalla = -1;
		try {
			Display display = ((WindowManager) cntxt
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			altoPantalla = display.getHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return altoPantalla;
	}

	/**
	 * Fills about_text and about_credits from string resources with the app name and the installed
	 * versionName, then shows them in a dialog. The cntxt parameter shadows the field, so the
	 * dialog uses the Context the caller passes.
	 */
	protected void showAbout(Context cntxt) {

		try {
			LayoutInflater inflater = (LayoutInflater) cntxt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View thisview = inflater.inflate(R.layout.about, null, false);
			TextView about_credits = (TextView) thisview.findViewById(R.id.about_credits);
			about_credits.setTextColor(about_credits.getTextColors().getDefaultColor());
			PackageInfo pInfo = cntxt.getPackageManager().getPackageInfo(cntxt.getPackageName(), 0);
			AlertDialog.Builder myalert = new AlertDialog.Builder(cntxt);

			myalert.setIcon(R.mipmap.ic_launcher);
			myalert.setTitle(R.string.app_name);


			((TextView) thisview.findViewById(R.id.about_text)).setText(cntxt.getString(R.string.app_descrip,  cntxt.getString(R.string.app_name)) );
			((TextView) thisview.findViewById(R.id.about_credits)).setText(cntxt.getString(R.string.app_credits, cntxt.getString(R.string.app_name), pInfo.versionName) );
			myalert.setView(thisview);

			myalert.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds non-paged table headers and then a vertical key/value table for one row, and shows
	 * them in the WebView of the detalle dialog. tabla_dep is passed as the row id to
	 * getHTMLFromRow.
	 */
	protected void viewDetail(Context cntxt, String tabla, String tabla_dep) {

		try {
			LayoutInflater inflater = (LayoutInflater) cntxt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View thisview = inflater.inflate(R.layout.detalle, null, false);
			AlertDialog.Builder myalert = new AlertDialog.Builder(cntxt);

			myalert.setIcon(R.mipmap.ic_launcher);
			myalert.setTitle(R.string.app_name);



			String html = getAllTableHeaders(false);
			html += getHTMLFromRow(tabla, tabla_dep);

			WebView wb = (WebView) thisview.findViewById(R.id.wbv_detail);

			setHTMLValue(wb, html);


			myalert.setView(thisview);

			myalert.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Arguments reach getHTMLFromRow by position: tabla_dep becomes its id and ubicacion_id
	 * becomes its tabla_dep.
	 */
	protected void viewDetail_ubic(Context cntxt, String tabla, String tabla_dep, String ubicacion_id) {

			try {
					LayoutInflater inflater = (LayoutInflater) cntxt
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View thisview = inflater.inflate(R.layout.detalle, null, false);
					AlertDialog.Builder myalert = new AlertDialog.Builder(cntxt);

					myalert.setIcon(R.mipmap.ic_launcher);
					myalert.setTitle(R.string.app_name);



					String html = getAllTableHeaders(false);
					html += getHTMLFromRow(tabla, tabla_dep, ubicacion_id);

					WebView wb = (WebView) thisview.findViewById(R.id.wbv_detail);

					setHTMLValue(wb, html);


					myalert.setView(thisview);

					myalert.create().show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

	/**
	 * Returns whatever DBHelper.insertar returns, or -1 if it throws.
	 */
	public long insertFromMap(DBHelper dbH, String table, Map<String, String> map){
		try{
			return dbH.insertar(table, map);
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}
	}

	@SuppressLint("NewApi")
	public void createWebPrintJob(Context cntxt, WebView webView) {
		// Get a PrintManager instance
		PrintManager printManager = (PrintManager) cntxt.getSystemService(Context.PRINT_SERVICE);

		// Get a print adapter instance
		PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

		// Create a print job with name and adapter instance
		printManager.print(cntxt.getString(R.string.app_name) + " Document", printAdapter,
				new PrintAttributes.Builder().build());
	}

	/**
	 * Selects the rows of table whose id equals tabla_dep and that also match where. For example,
	 * tabla_dep 5 and where "status > 0" give SELECT * FROM t WHERE id = 5 AND status > 0, so
	 * where must be non-empty SQL. Every value is read as text through getStringValueFromCursor.
	 */
	public Map<Integer, Map<String, String>> getMapFromTable(DBHelper dbH, String table, String tabla_dep, String where){
		Map<String, String> my_field = new HashMap<String, String>();
		Map<Integer, Map<String, String>> my_map = new HashMap<Integer, Map<String, String>>();

		try{

			String soloCampos = "*";
			String qry = "SELECT " + soloCampos + " FROM " + table +
					" WHERE id = " + tabla_dep + " AND " + where;

			try (Cursor cursor = dbH.getCursorFromQuery(qry)) {

				if( cursor.moveToFirst() ){

					int cnt = 0;

					String[] nombre_campos = cursor.getColumnNames();

					do{
						for(String nombre_dato : nombre_campos )
							my_field.put(nombre_dato, getStringValueFromCursor(cursor, cursor.getColumnIndex(nombre_dato)));

						my_map.put(cnt, my_field);
					}while(cursor.moveToNext());
				}

			}
		}catch(Exception a){
			a.printStackTrace();
		}
		return my_map;
	}

	@SuppressLint("NewApi")
	public String getStringValueFromCursor(Cursor c, int col){
		switch(c.getType(col))
		{
			case Cursor.FIELD_TYPE_BLOB:
				return "" + c.getBlob(col);

			case Cursor.FIELD_TYPE_FLOAT:
				return String.valueOf(c.getFloat(col));

			case Cursor.FIELD_TYPE_INTEGER:
				return "" + c.getLong(col);

			case Cursor.FIELD_TYPE_STRING:
				return "" + c.getString(col);

			default:
				return "" + c.getString(col);
		}
	}

	/**
	 * Turns every row into a JSON object of string values, starting from the first row. Columns in
	 * Constants.HASH_OMITIR_DETALLE are skipped and those in MAP_CAMBIA_NOMBRE are renamed. A SQL
	 * NULL leaves the key out, because JSONObject.put with a null value removes it. The cursor is
	 * closed at the end, so callers must not use it afterwards.
	 */
	public JSONArray cur2Json(Cursor cursor)
	{
		JSONArray resultSet     = new JSONArray();

		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) {
			int totalColumn = cursor.getColumnCount();
			JSONObject rowObject = new JSONObject();

			for( int i=0; i< totalColumn; i++ )
			{
				try{
					String cambiado = cursor.getColumnName(i);

					if( cursor.getColumnName(i) != null ){

						if(Constants.HASH_OMITIR_DETALLE.contains(cambiado))
							continue;

						if( Constants.MAP_CAMBIA_NOMBRE.containsKey(cambiado) )
							cambiado = Constants.MAP_CAMBIA_NOMBRE.get(cambiado);

						rowObject.put(cambiado, cursor.getString(i));
					}
				}
				catch( Exception e )
				{
					e.printStackTrace();
					// A failure on one column stops that row's remaining columns, but the partial
					// object is still added.
					break;
				}
			}
			resultSet.put(rowObject);
			cursor.moveToNext();
		}

		cursor.close();
		return resultSet;
	}

	/**
	 * Works like cur2Json(Cursor) and also writes extra_field as POINT(lon,lat) from the
	 * Constants.nomLongitud and nomLatitud columns. For example, lon 10.5 and lat 20.25 give
	 * POINT(10.5,20.25).
	 */
	public JSONArray cur2Json(Cursor cursor, String extra_field)
	{
		JSONArray resultSet     = new JSONArray();

		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) {
			int totalColumn = cursor.getColumnCount();
			JSONObject rowObject = new JSONObject();

			for( int i=0; i< totalColumn; i++ )
			{
				try{
					String cambiado = cursor.getColumnName(i);

					if( cursor.getColumnName(i) != null && !Constants.HASH_OMITIR_DETALLE.contains(cambiado) ){

						if( Constants.MAP_CAMBIA_NOMBRE.containsKey(cambiado) )
							cambiado = Constants.MAP_CAMBIA_NOMBRE.get(cambiado);

						rowObject.put(cambiado, cursor.getString(i));
					}

					// This runs once per column, outside the skip test, so the point is set even
					// when every column is skipped. A missing coordinate column gives index -1,
					// and getFloat then throws, which ends that row's loop.
					rowObject.put(extra_field, "POINT(" + String.valueOf(cursor.getFloat(cursor.getColumnIndex(Constants.nomLongitud))) + "," + String.valueOf(cursor.getFloat(cursor.getColumnIndex(Constants.nomLatitud))) + ")" );
				}
				catch( Exception e )
				{
					e.printStackTrace();
					break;
				}
			}
			resultSet.put(rowObject);
			cursor.moveToNext();
		}

		cursor.close();
		return resultSet;
	}

	/**
	 * True only when latitude, longitude and precision in Constants.MAP_REG are each neither ""
	 * nor exactly "0", so "0.0" counts as a value. A missing key makes toString throw
	 * NullPointerException.
	 */
	public boolean hasAllGPSValues(){
		if( (Constants.MAP_REG.get(Constants.nomLatitud).toString().compareTo("") != 0
				&& Constants.MAP_REG.get(Constants.nomLatitud).toString().compareTo("0") != 0 )
				&& ((Constants.MAP_REG.get(Constants.nomLongitud).toString().compareTo("") != 0
				&& Constants.MAP_REG.get(Constants.nomLongitud).toString().compareTo("0") != 0 ))
				&& ((Constants.MAP_REG.get(Constants.nomPrecision).toString().compareTo("") != 0
				&& Constants.MAP_REG.get(Constants.nomPrecision).toString().compareTo("0") != 0 ))
				)
			return true;
		return false;
	}

	public void setControles(Map<Integer, View> mapControles) {
		this.mapControles = mapControles;
	}

	/**
	 * Sets enabled and clickable together on every registered view. It does nothing until
	 * setControles has supplied a non-empty map.
	 */
	public void habilitar(boolean habilita) {

		try {

			if (this.mapControles == null)
				return;

			if (this.mapControles.size() <= 0)
				return;

			for (Integer key : this.mapControles.keySet()) {

				int keyInt = key.intValue();
				View view = this.mapControles.get(key);

				view.setEnabled(habilita);
				view.setClickable(habilita);
			}

		} catch (Exception v) {
			v.printStackTrace();
		}
	}

	public boolean isValidSelection(String valor, String msg) {
		return isValidSelection(valor, msg, true);
	}

	/**
	 * A value equal to either prompt text, msg_seleccione_cbo or msg_seleccione, means nothing was
	 * chosen. The alert shows only when debe_verificar is true, but the method returns false in
	 * both cases.
	 */
	public boolean isValidSelection(String valor, String msg, boolean debe_verificar) {
		if(valor.compareTo(cntxt.getString(R.string.msg_seleccione_cbo)) == 0 ||
				valor.compareTo(cntxt.getString(R.string.msg_seleccione)) == 0 ){

			if( debe_verificar )
			alert(msg);

			return false;
		}
		return true;
	}

	/**
	 * Renders the record from DBHelper.selectDetalles as a vertical table with one row per column
	 * and the column name as header. Columns named in hash_imagenes are handled as image paths
	 * instead, and each image goes below the table at 256×192 with the rotate90 class when the
	 * EXIF orientation calls for it. An exception returns its message, which callers then place in
	 * the page.
	 */
	private String getHTMLFromRow(String table, String id) {
		DBHelper dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

		HashSet<String> hash_imagenes = new HashSet<String>();
		HashSet<String> hash_omitir = new HashSet<String>();

		try (Cursor cursor = dbH.selectDetalles(table, id)) {

			String html = "";
			if (cursor.moveToFirst()) {
				String nombre_campos [] = cursor.getColumnNames();
				String imagenes= "";

				html += "<table id='main_table' class='table table-striped table-sm table-bordered table-condensed' width = '100%'>";

				for(int i = 0; i < nombre_campos.length; i++ ){

					html += "<tr>";

					if( !hash_imagenes.contains(nombre_campos[i]) ) {
						html += "<th>" + nombre_campos[i].toUpperCase().replace("_", " ") + "</th>";
						html += "<td>" + cursor.getString(i) + "</td>";
					}
					else if( cursor.getString(i).compareTo("") != 0 ) {

						try {
							// ExifInterface reads the file at that path. An IOException skips only
							// that image.
							ExifInterface ei = new ExifInterface(cursor.getString(i));

							int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
									ExifInterface.ORIENTATION_NORMAL);

							// 6 y 8: la imagen esta girada 90 o 270 grados
							String class_style = "";

							switch (orientation) {
								case 6:
								case 8: {
									class_style = "rotate90";
									break;
								}
								case 1:
									break;
							}

							imagenes += "<div><img width='" + String.valueOf(256) + "px' height='" + String.valueOf(192) + "px' src='" + cursor.getString(i) + "' class='" + class_style + "' /></div>";

						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					html += "</tr>";
				}

				html += "</table>";
				html += imagenes;
			}

			return html;
		}catch(Exception a){
			a.printStackTrace();
			return a.getMessage();
		}
	}

	/**
	 * Renders the same way as the two-argument version. Only the DBHelper.selectDetalles overload,
	 * which also receives tabla_dep, is different.
	 */
	private String getHTMLFromRow(String table, String id, String tabla_dep) {
		DBHelper dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

		HashSet<String> hash_imagenes = new HashSet<String>();
		HashSet<String> hash_omitir = new HashSet<String>();

		try (Cursor cursor = dbH.selectDetalles(table, id, tabla_dep)) {

			String html = "";
			if (cursor.moveToFirst()) {
				String nombre_campos [] = cursor.getColumnNames();
				String imagenes= "";

				html += "<table id='main_table' class='table table-striped table-sm table-bordered table-condensed' width = '100%'>";

				for(int i = 0; i < nombre_campos.length; i++ ){

					html += "<tr>";

					if( !hash_imagenes.contains(nombre_campos[i]) ) {
						html += "<th>" + nombre_campos[i].toUpperCase().replace("_", " ") + "</th>";
						html += "<td>" + cursor.getString(i) + "</td>";
					}
					else if( cursor.getString(i).compareTo("") != 0 ) {

						try {
							ExifInterface ei = new ExifInterface(cursor.getString(i));

							int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
									ExifInterface.ORIENTATION_NORMAL);

							// 6 y 8: la imagen esta girada 90 o 270 grados
							String class_style = "";

							switch (orientation) {
								case 6:
								case 8: {
									class_style = "rotate90";
									break;
								}
								case 1:
									break;
							}

							imagenes += "<div><img width='" + String.valueOf(256) + "px' height='" + String.valueOf(192) + "px' src='" + cursor.getString(i) + "' class='" + class_style + "' /></div>";

						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					html += "</tr>";
				}

				html += "</table>";
				html += imagenes;
			}

			return html;
		}catch(Exception a){
			a.printStackTrace();
			return a.getMessage();
		}
	}

	/**
	 * Cuts the largest centred square and scales it to scale×scale without filtering. For a
	 * 400×300 bitmap the side is 300, x = (400-300)/2 = 50 and y = 0, and that square is then
	 * resized.
	 */
	public static Bitmap cropAndScale(Bitmap source,int scale){
		int factor = source.getHeight() <= source.getWidth() ? source.getHeight(): source.getWidth();
		int longer = source.getHeight() >= source.getWidth() ? source.getHeight(): source.getWidth();
		int x = source.getHeight() >= source.getWidth() ?0:(longer-factor)/2;
		int y = source.getHeight() <= source.getWidth() ?0:(longer-factor)/2;
		source = Bitmap.createBitmap(source, x, y, factor, factor);
		source = Bitmap.createScaledBitmap(source, scale, scale, false);
		return source;
	}

	/**
	 * Local date and time as yyyy-MM-dd HH:mm:ss, the form that sendToServer and
	 * insertUpdateRespuesta store.
	 */
	public String ahora() {
		String horahoy = DateFormat
				.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
		return horahoy;
	}

	public int getCurrentYear() {
		return Integer.valueOf(DateFormat
				.format("yyyy", new Date()).toString());
	}

	/**
	 * Compact form yyyyMMddHHmmss, which sorts as text in time order.
	 */
	public String ahora(boolean clear_char) {
		String horahoy = DateFormat
				.format("yyyyMMddHHmmss", new Date()).toString();
		return horahoy;
	}

	public String getHora() {
		String horahoy = DateFormat
				.format("HH:mm:ss", new Date()).toString();
		return horahoy;
	}

	public String hoy() {
		String fecha = DateFormat.format("yyyy-MM-dd", new Date())
				.toString();
		return fecha;
	}

	/**
	 * Uses the window token of the given view, so the view must be attached to a window.
	 */
	public void hideSoftKeyboard(View view){

		InputMethodManager imm=(InputMethodManager)
				cntxt.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Walks the view tree depth first and gives every view that is not an EditText a touch
	 * listener that hides the keyboard. The listener returns false, so the touch still reaches the
	 * view's normal handling, and any touch listener already set on a view is replaced. cntxt must
	 * be an Activity, since the cast runs first.
	 */
	public void setupUI(final View view) {

		final Activity activity = (Activity) cntxt;

		//Set up touch listener for non-text box views to hide keyboard.
		if(!(view instanceof EditText )){

			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(view);
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}

	/**
	 * Reads the key and value columns by name as ints. The map is cleared only when the cursor has
	 * at least one row, so an empty cursor leaves the old entries in place, and for duplicate keys
	 * the last row wins.
	 */
	public void cursorToMap(Cursor cursor, Map<Integer, Integer>map, String key_column, String value_column){
		try{
				if( cursor.moveToFirst() ){
					map.clear();
					do{
						map.put(cursor.getInt(cursor.getColumnIndex(key_column)), cursor.getInt(cursor.getColumnIndex(value_column)));

					}while(cursor.moveToNext());
			}
		}catch(Exception a){
			a.printStackTrace();
		}
	}

    /**
     * Follows the same rules as the int version, but reads the values as text.
     */
    public void cursorToMap(Cursor cursor, Map<Integer, String>map, String key_column, String value_column, boolean string_switch){
        try{
            if( cursor.moveToFirst() ){
                map.clear();
                do{
                    map.put(cursor.getInt(cursor.getColumnIndex(key_column)), cursor.getString(cursor.getColumnIndex(value_column)));

                }while(cursor.moveToNext());
            }
        }catch(Exception a){
            a.printStackTrace();
        }
    }

	/**
	 * Runs on the UI thread, so it can be called from a worker thread, but cntxt must be an
	 * Activity. It shows htmlCode in a dialog WebView with two buttons. Print sends that WebView
	 * to createWebPrintJob. Share sends the HTML as formatted text through a chooser, with the
	 * subject set to the app name and today's date in brackets.
	 */
	protected void showRpt(final Context cntxt, final String htmlCode) {
		Activity activity = (Activity) cntxt;

		try {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					LayoutInflater inflater = (LayoutInflater) cntxt
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View thisview = inflater
							.inflate(R.layout.webview, null);
					final WebView rpt = ((WebView) thisview
							.findViewById(R.id.rpt));
					final AlertDialog.Builder alert2 = new AlertDialog.Builder(
							cntxt);

					alert2.setIcon(R.mipmap.ic_launcher);
					alert2.setTitle(R.string.title_activity_mostrar)
							.setPositiveButton(R.string.lbl_print,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											createWebPrintJob(cntxt, rpt);

										}
									})
							.setNegativeButton(R.string.lbl_share,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											Intent sendIntent = new Intent(
													Intent.ACTION_SEND);
											sendIntent.setData(Uri
													.parse("mailto:"));
											sendIntent.setType("text/html");

											sendIntent
													.putExtra(
															Intent.EXTRA_SUBJECT,
															cntxt.getString(R.string.app_name)
																	+ " ["
																	+ hoy()
																	+ "] ");

											sendIntent
													.putExtra(
															Intent.EXTRA_TEXT,
															Html.fromHtml("<p><b>&nbsp;</b></p>" + htmlCode));

											cntxt.startActivity(Intent
													.createChooser(
															sendIntent,
															cntxt.getString(R.string.app_name)));
										}
									});

					rpt.setWebViewClient(new WebViewClient() {

						@Override
						public void onPageFinished(WebView view, String url) {

						}

					});

					rpt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					rpt.getSettings().setJavaScriptEnabled(true);

					rpt.getSettings().setLoadWithOverviewMode(true);
					rpt.getSettings().setUseWideViewPort(true);
					rpt.getSettings().setLayoutAlgorithm(
							WebSettings.LayoutAlgorithm.NORMAL);
					rpt.setBackgroundColor(cntxt.getResources().getColor(
							android.R.color.transparent));

					rpt.setVerticalScrollBarEnabled(true);
					rpt.getSettings().setSupportZoom(true);
					rpt.getSettings().setBuiltInZoomControls(true);

					rpt.loadDataWithBaseURL("file:///android_asset/",
							htmlCode, "text/html", "utf-8", null);
					rpt.refreshDrawableState();

					alert2.setView(thisview);
					alert2.create();
					alert2.show();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same dialog as showRpt(cntxt, htmlCode), but Share builds its text with getTextRpt(idReg)
	 * when it is clicked instead of sending htmlCode.
	 */
	protected void showRpt(final Context cntxt, final String htmlCode, final String idReg, boolean muestreo) {
		Activity activity = (Activity) cntxt;

		try {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					LayoutInflater inflater = (LayoutInflater) cntxt
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View thisview = inflater
							.inflate(R.layout.webview, null);
					final WebView rpt = ((WebView) thisview
							.findViewById(R.id.rpt));
					final AlertDialog.Builder alert2 = new AlertDialog.Builder(
							cntxt);

					alert2.setIcon(R.mipmap.ic_launcher);
					alert2.setTitle(R.string.title_activity_mostrar)
							.setPositiveButton(R.string.lbl_print,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											createWebPrintJob(cntxt, rpt);

										}
									})
							.setNegativeButton(R.string.lbl_share,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											Intent sendIntent = new Intent(
													Intent.ACTION_SEND);
											String texto = getTextRpt(idReg);
											sendIntent.setData(Uri
													.parse("mailto:"));
											sendIntent.setType("text/html");

											sendIntent
													.putExtra(
															Intent.EXTRA_SUBJECT,
															cntxt.getString(R.string.app_name)
																	+ " ["
																	+ hoy()
																	+ "] ");

											sendIntent
													.putExtra(
															Intent.EXTRA_TEXT,
															Html.fromHtml(""
																	+ texto));

											cntxt.startActivity(Intent
													.createChooser(
															sendIntent,
															cntxt.getString(R.string.app_name)));
										}
									});

					rpt.setWebViewClient(new WebViewClient() {

						@Override
						public void onPageFinished(WebView view, String url) {

						}

					});

					rpt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					rpt.getSettings().setJavaScriptEnabled(true);

					rpt.getSettings().setLoadWithOverviewMode(true);
					rpt.getSettings().setUseWideViewPort(true);
					rpt.getSettings().setLayoutAlgorithm(
							WebSettings.LayoutAlgorithm.NORMAL);
					rpt.setBackgroundColor(cntxt.getResources().getColor(
							android.R.color.transparent));

					rpt.setVerticalScrollBarEnabled(true);
					rpt.getSettings().setSupportZoom(true);
					rpt.getSettings().setBuiltInZoomControls(true);

					rpt.loadDataWithBaseURL("file:///android_asset/",
							htmlCode, "text/html", "utf-8", null);
					rpt.refreshDrawableState();

					alert2.setView(thisview);
					alert2.create();
					alert2.show();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Variant with a custom title and no buttons. AlertDialog is cancelable by default, so the
	 * back key or a touch outside closes it.
	 */
	protected void showRpt(final Context cntxt, final String htmlCode, final String title) {
		Activity activity = (Activity) cntxt;

		try {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					LayoutInflater inflater = (LayoutInflater) cntxt
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View thisview = inflater
							.inflate(R.layout.webview, null);
					final WebView rpt = ((WebView) thisview
							.findViewById(R.id.rpt));
					final AlertDialog.Builder alert2 = new AlertDialog.Builder(
							cntxt);

					alert2.setIcon(R.mipmap.ic_launcher);
					alert2.setTitle(title);

					rpt.setWebViewClient(new WebViewClient() {

						@Override
						public void onPageFinished(WebView view, String url) {

						}

					});

					rpt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					rpt.getSettings().setJavaScriptEnabled(true);

					rpt.getSettings().setLoadWithOverviewMode(true);
					rpt.getSettings().setUseWideViewPort(true);
					rpt.getSettings().setLayoutAlgorithm(
							WebSettings.LayoutAlgorithm.NORMAL);
					rpt.setBackgroundColor(cntxt.getResources().getColor(
							android.R.color.transparent));

					rpt.setVerticalScrollBarEnabled(true);
					rpt.getSettings().setSupportZoom(true);
					rpt.getSettings().setBuiltInZoomControls(true);

					rpt.loadDataWithBaseURL("file:///android_asset/",
							htmlCode, "text/html", "utf-8", null);
					rpt.refreshDrawableState();

					alert2.setView(thisview);
					alert2.create();
					alert2.show();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a shareable HTML report for one registros row. It reads that row's
	 * Constants.nomIdentif value and uses it to fetch the company and unit names for the heading.
	 * Each detail row from getDetallesFromVisita is then added as name and value lines. It returns
	 * a short fixed page when there are no details, and null if an earlier step throws.
	 */
	public String getTextRpt(String id) {
		try {
			DBHelper dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

			String cadena = "";

			Map<String, String> where = new HashMap<String, String>();
			where.put("id", String.valueOf(id));
			String ubicacion_idx = dbH.getColumnValueFromTable("registros", Constants.nomIdentif, where);

			Cursor cur = dbH.getDetallesFromVisita(String.valueOf(id));

			if (cur.moveToFirst()) {
				String html_code = getHTMLTextFromCursor(cur);

				try {
					cadena = "<center><h1>"
							+ cntxt.getString(R.string.lbl_comite)
							+ "</h1><h2>"
							+ cntxt.getString(R.string.lbl_programa)
							+ "</h2><h3>"
							+ cntxt.getString(R.string.lbl_tit_reporte)
							+ "</h3><h4><b>"
							+ cntxt.getString(R.string.empresa_fld)
							+ "</b>&nbsp;"
							+ dbH.getEmpresaFromUP(ubicacion_idx)
							+ "</h4><h4><b>"
							+ cntxt.getString(R.string.up_fld)
							+ "</b>&nbsp;"
							+ dbH.getValorPorID(
							Constants.cat_ubicaciones_name,
							ubicacion_idx) + "</h4></center>";
					cadena += "<br><br>-------------------------------<br><br>";
					cadena += html_code + "<br>";

					dbH.close();
					return cadena;
				} catch (Exception e) {
					e.printStackTrace();
					alert("<!DOCTYPE HTML><html><body>Hubo un error al tratar de mostrar los datos.</body></html>");
					dbH.close();
					return "<!DOCTYPE HTML><html><body>Hubo un error al tratar de mostrar los datos.</body></html>";
				}
			}

			dbH.close();
			return "<!DOCTYPE HTML><meta name=\"viewport\" content=\"width=device-width\"><html><body>No se encontraron registros.</body></html>";
		} catch (Exception a) {
			a.printStackTrace();
			return null;
		}
	}

	/**
	 * Turns every column of every row into a bold name followed by an indented value, with a
	 * dashed line between rows. An empty cursor gives "", and an error gives null.
	 */
	public String getHTMLTextFromCursor(Cursor cur) {
		try {

			String html_code = "";

			if (cur.moveToFirst()) {
				String ar[] = new String[cur.getColumnNames().length];
				String nombre_campos[] = cur.getColumnNames();

				do {
					for (int i = 0; i < nombre_campos.length; i++) {
						html_code += "<b>" + nombre_campos[i] + "</b>:<br>";
						html_code += "&nbsp;&nbsp;&nbsp;&nbsp;"
								+ cur.getString(cur.getColumnIndex(nombre_campos[i]))
								+ "<br><br>";
					}
					html_code += "-------------------------------<br><br>";

				} while (cur.moveToNext());

			}

			return html_code;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	// Cambia el fragmento que se muestra en la actividad principal
	public boolean changeFragment(Context cntxt, Fragment newFragment) {
		try {
			final AppCompatActivity activity = (AppCompatActivity) cntxt;

			String aNameSection = cntxt.getString(R.string.app_name);

			if (newFragment != null) {
				// add the fragment
				final FragmentTransaction ft2 = Constants.app.getSupportFragmentManager().beginTransaction();
				ft2.replace(R.id.content_frame, newFragment);
				ft2.commit();

				Constants.MAP_FR.put(newFragment.getClass(), newFragment);
			}

			final ActionBar mainAB = Constants.app.getSupportActionBar();

			if (mainAB != null) {
				mainAB.setTitle(aNameSection + " - " + Constants.MAP_FR_TITLES.get(newFragment.getClass()));
			}

			// If the drawer is missing, this throws after the fragment has already been swapped,
			// and the method returns false.
			final DrawerLayout dlDrawer = (DrawerLayout) Constants.app.findViewById(R.id.drawer_layout);
			dlDrawer.closeDrawer(GravityCompat.START);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Stores observacion and recomendacion for each verificacion_id in Constants.MAP_SEGUIMIENTO,
	 * replacing any entry with the same id. The map is cleared only when the query returns no
	 * rows, so other entries stay otherwise.
	 */
	public boolean fillSeguimiento(DBHelper dbH, String rev_id){
		try{

			try (Cursor c = dbH.getSeguimiento(rev_id)) {

				if( c.moveToFirst() ){
					do{

						Map<String, String> map = new HashMap<String, String>();
						map.put("observacion", c.getString(c.getColumnIndex("observacion")));
						map.put("recomendacion", c.getString(c.getColumnIndex("recomendacion")));

						Constants.MAP_SEGUIMIENTO.put(c.getInt(c.getColumnIndex("verificacion_id")), map);

					}while(c.moveToNext());

				}
				else{
					Constants.MAP_SEGUIMIENTO.clear();
				}

			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Finds the box around the non-transparent pixels by scanning in from each side and crops to
	 * it. The left scan covers whole columns, while the top, right and bottom scans cover only the
	 * part not already trimmed. On a 10×10 image whose only opaque pixels are at (2,3) and (6,7),
	 * start is (2,3), end is (6,7), and the crop is 4×4.
	 */
	public static Bitmap trimBitmap(Bitmap bmp) {
		int imgHeight = bmp.getHeight();
		int imgWidth  = bmp.getWidth();

		int[] pixels = new int[imgWidth * imgHeight];
		bmp.getPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

		boolean found;

		//TRIM WIDTH - LEFT
		int startWidth = 0;
		found = false;
		for(int x = 0; x < imgWidth && !found; x++) {
			for (int y = 0; y < imgHeight; y++) {
				if (pixels[imgWidth * y + x] != Color.TRANSPARENT) {
					startWidth = x;
					found = true;
					break;
				}
			}
		}

		//TRIM HEIGHT - TOP
		int startHeight = 0;
		found = false;
		for(int y = 0; y < imgHeight && !found; y++) {
			for (int x = startWidth; x < imgWidth; x++) {
				if (pixels[imgWidth * y + x] != Color.TRANSPARENT) {
					startHeight = y;
					found = true;
					break;
				}
			}
		}

		//TRIM WIDTH - RIGHT
		int endWidth  = imgWidth;
		found = false;
		for(int x = imgWidth - 1; x >= startWidth && !found; x--) {
			for (int y = imgHeight - 1; y >= startHeight; y--) {
				if (pixels[imgWidth * y + x] != Color.TRANSPARENT) {
					endWidth = x;
					found = true;
					break;
				}
			}
		}

        //TRIM HEIGHT - BOTTOM
        int endHeight  = imgHeight;
        found = false;
        for(int y = imgHeight - 1; y >= startHeight && !found; y--) {
            for (int x = imgWidth - 1; x >= startWidth; x--) {
                if (pixels[imgWidth * y + x] != Color.TRANSPARENT) {
                    endHeight = y;
                    found = true;
                    break;
                }
            }
        }

		return Bitmap.createBitmap(bmp, startWidth, startHeight, endWidth - startWidth, endHeight - startHeight);
	}

	/**
	 * Decodes the image file and encodes it again as PNG, which is lossless, so the quality value
	 * 90 has no effect. Base64.DEFAULT adds line breaks to the text. If the file cannot be
	 * decoded, decodeFile returns null and compress throws.
	 */
	public String convertBitmapToString (String imgFile){
		Bitmap imgFromFile = BitmapFactory.decodeFile(imgFile);

		ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
		imgFromFile.compress(Bitmap.CompressFormat.PNG, 90, byteArrayBitmapStream);
		byte[] b = byteArrayBitmapStream.toByteArray();

		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	public boolean writePDF(WebView wv, String path){
		try{

			PdfDocument document = new PdfDocument();

			return true;

		}catch(Exception a){
			a.printStackTrace();
			return false;
		}

	}


	/**
	 * Logs each table of Constants.MAP_APP as JSON under the tag ---name---.
	 */
	public void debug(){
		for(String key : Constants.MAP_APP.keySet()){

			JSONObject jobj = new JSONObject(Constants.MAP_APP.get(key));
			Log.d("---" + key + "---", jobj.toString() );
		}
	}

	public void printMap(Map<String, String> map){
		JSONObject jobj = new JSONObject(map);
		Log.d( Constants.SYS_APP_NAME + " ------>", jobj.toString() );
	}

	/**
	 * Stores every row under map[tabla][id] as a map of column to text, and records the ids as it
	 * goes. The first row's id goes under the key tabla, later ones under tabla|2, tabla|3 and so
	 * on, and all of them into MAP_APP_IDS_HASH[tabla]. That set is reset even when the cursor is
	 * empty, but map[tabla] is set only when there are rows, and an empty cursor returns false.
	 * Rows that share an id overwrite each other in super_map.
	 */
	public boolean addCursorToMap(Map<String, Map<String, Map<String, String>>>map, Cursor c,  String tabla){
		try{
			Map<String, String> sub_map;
			Map<String, Map<String, String>> super_map = new HashMap<String, Map<String, String>>();
			Constants.MAP_APP_IDS_HASH.put(tabla, new HashSet<Integer>());

			if( c.moveToFirst() ){
				int cnt = 1;
				do{

					sub_map = new HashMap<String, String>();

					for(String col : c.getColumnNames() )
						sub_map.put(col, c.getString(c.getColumnIndex(col)));

					int id = c.getInt(c.getColumnIndex("id"));

					if( cnt > 1 )
						Constants.MAP_APP_IDS.put(tabla + "|" + String.valueOf(cnt), c.getInt(c.getColumnIndex("id")));
					else
						Constants.MAP_APP_IDS.put(tabla, c.getInt(c.getColumnIndex("id")));

					Constants.MAP_APP_IDS_HASH.get(tabla).add( c.getInt(c.getColumnIndex("id")) );

					super_map.put(String.valueOf(id), sub_map);

					cnt++;
				}while(c.moveToNext());

				map.put(tabla, super_map);
			}
			else
				return false;

		}catch(Exception a){
			a.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Loads the registros row for id, and then its registros_detalle rows linked by bitacora_id,
	 * into map through addCursorToMap. An empty result still returns true; only exceptions give
	 * false.
	 */
	public boolean populatingMap(Map<String, Map<String, Map<String, String>>>map, String id){

		try{

			DBHelper dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

			try(Cursor registros = dbH.getInfoCasoFromTable(id, "registros")){
				if( registros != null )
					addCursorToMap(map, registros, "registros");
			}catch(Exception a){
				a.printStackTrace();
				return false;
			}

			try(Cursor detalles = dbH.getInfoCasoFromDetallesTable(id, "registros", "registros_detalle", "bitacora_id")){
				if( detalles != null )
					addCursorToMap(map, detalles, "registros_detalle");
			}catch(Exception a){
				a.printStackTrace();
				return false;
			}
		}catch(Exception a){
			a.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Fills the shared Constants.MAP_APP and then logs it through debug.
	 */
	public boolean createMapApp(String case_id) {
		try {
			boolean ok = populatingMap(Constants.MAP_APP, case_id);
			debug();
			return ok;

		} catch (Exception a) {
			a.printStackTrace();
			return false;
		}
	}

	@SuppressLint("UseValueOf")
	public boolean sendToServer(){
		return sendToServer(String.valueOf(Constants.ubicacion_id));
	}

	/**
	 * Uploads one record and its details. It builds one JSON field per table, adds IMEI, app name,
	 * start time and registro_id, and posts to Constants.SYS_URL. When success is above 0, each
	 * reply key that holds an object, or an array of objects, with local_id names a local table,
	 * and those rows get status 1. Any failed status update alerts and returns false.
	 */
	@SuppressLint("UseValueOf")
	public boolean sendToServer(String ubicacion_id){
		try {
			DBHelper dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

			// Replaced before populatingMap, so addCursorToMap records only the ids of this
			// upload.
			Constants.MAP_APP_IDS_HASH = new HashMap<>();

			Map<String, Map<String, Map<String, String>>> mapCaso = new HashMap<String, Map<String, Map<String, String>>>();

			populatingMap(mapCaso, ubicacion_id);

			if (isOnline()) {
				List<NameValuePair> params = getListFromMap(mapCaso, true);

				// getListFromMap returns null on error, and add then throws into the outer catch,
				// which returns false.
				params.add(new BasicNameValuePair("IMEI", getIMEI()));
				params.add(new BasicNameValuePair("APP", cntxt.getString(R.string.app_name)));
				params.add(new BasicNameValuePair("STARTED", ahora()));
				params.add(new BasicNameValuePair("registro_id", ubicacion_id));

				String url = Constants.SYS_URL;

				JSONObject json = getJSONFromUrl(url, params);

				Map<String, String> update_map = new HashMap<String, String>();
				update_map.put("status", "1");

				// json is null when the request or the parse fails. getInt then throws, and the
				// outer catch turns that into false.
				if (json.getInt("success") > 0) {
					// Keys whose values are neither a JSONArray nor a JSONObject, such as success
					// and msg, are only logged.
					Iterator<String> itr = json.keys();
					// update the status

					while (itr.hasNext()) {
						String key = itr.next();
						Log.d(key, json.get(key).toString() );
						Log.d("clase", json.get(key).getClass().toString() );
						if (json.get(key) instanceof JSONArray) {
							JSONArray list = (JSONArray)json.get(key);

							for (int i = 0; i < list.length(); i++) {
								if( !dbH.updateWithMap(key,
										((JSONArray) (json.get(key))).getJSONObject(i).getInt("local_id"),
										update_map) ) {
									alert(cntxt.getString(R.string.msg_error_act_status));
									return false;
								}
							}
						} else if (json.get(key) instanceof JSONObject) {
							if( !dbH.updateWithMap(key,
									((JSONObject) (json.get(key))).getInt("local_id"),
									update_map) ){
								alert(cntxt.getString(R.string.msg_error_act_status));
								return false;
							}
						}
					}

					try{
					// Rebuilds Seleccion only when that tab is active. A failure here does not
					// change the true result.
					if( Constants.tab_active == Constants.tab_seleccion ){
						Fragment newFragment = new Seleccion();
						this.changeFragment(cntxt, newFragment);
						}
					}catch(Exception a){
						a.printStackTrace();
					}
					return true;
				} else {
					// A failed reply shows its msg in a non-cancelable dialog. Without msg,
					// nothing is shown and false is returned.
					if (json.has("msg"))
						confirmDialog(cntxt.getString(R.string.msg_error_no_linea), json.getString("msg") );
				}
			} else {
				alert(cntxt.getString(R.string.msg_error_no_linea));
			}

		} catch (Exception a) {
			a.printStackTrace();
		}

		return false;
	}

	/**
	 * nextInt(101) gives a value from 0 to 100, both included.
	 */
	String randomNumber(){
		return String.valueOf(new Random().nextInt(100 + 1));
	}

	/**
	 * Sets status and the updated-time column of the registros row whose id is case_id, and
	 * returns what DBHelper.updateFromMap reports.
	 */
	boolean insertUpdateRespuesta(DBHelper dbH, String case_id, int estado){
		try{
			Map<String, String> map = new HashMap<String, String>();
			Map<String, String> where = new HashMap<String, String>();
			map.put("status", String.valueOf(estado));
			map.put(Constants.nomUpdated, ahora());

			where.put("id", case_id);
			return dbH.updateFromMap("registros", map, where);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Only the last matching row counts. Its tipo_siembra_id of 2 gives 30 and any other value
	 * gives 10, while no rows or an error give -1. caso_id is concatenated into the SQL.
	 */
	@SuppressLint("UseValueOf")
	int getNumEstacionesPorCaso(DBHelper dbH, String caso_id){
		int cnt = -1;
		try(
		Cursor cursor = dbH.SelectFromTabla(Constants.cat_ubicaciones_name, "tipo_siembra_id", "AND caso_id = " + caso_id);
		){
			if( cursor.moveToFirst() ){
				do{

					if( cursor.getInt(cursor.getColumnIndex("tipo_siembra_id")) != 2 )
						cnt = 10;
					else
						cnt = 30;
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return cnt;
	}

	/**
	 * Returns the tipo_siembra_id of the last matching row, or -1 when there are no rows or on
	 * error.
	 */
	int getTipoSiembraIdPorCaso(DBHelper dbH, String caso_id){
		int cnt = -1;
		try(
				Cursor cursor = dbH.SelectFromTabla(Constants.cat_ubicaciones_name, "tipo_siembra_id", "AND caso_id = " + caso_id);
		){
			if( cursor.moveToFirst() ){
				do{

					cnt = cursor.getInt(cursor.getColumnIndex("tipo_siembra_id"));
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return cnt;
	}

	/**
	 * Converts nested objects to maps and arrays to lists, recursively. JSONObject.NULL stays as
	 * that marker object rather than becoming Java null.
	 */
	public static Map<String, Object> JSONToMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();

		Iterator<String> keysItr = object.keys();
		while(keysItr.hasNext()) {
			String key = keysItr.next();
			Object value = object.get(key);

			if(value instanceof JSONArray) {
				value = JSONToList((JSONArray) value);
			}

			else if(value instanceof JSONObject) {
				value = JSONToMap((JSONObject) value);
			}
			map.put(key, value);
		}
		return map;
	}

	public static List<Object> JSONToList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for(int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if(value instanceof JSONArray) {
				value = JSONToList((JSONArray) value);
			}

			else if(value instanceof JSONObject) {
				value = JSONToMap((JSONObject) value);
			}
			list.add(value);
		}
		return list;
	}

	/**
	 * Posted to the UI thread, so worker threads can call it, but cntxt must be an Activity. The
	 * dialog is not cancelable, so only OK closes it.
	 */
	public void confirmDialog( final String title, final String msg) {
		try{
		final Activity activity = (Activity) cntxt;
			
				activity.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog alert = new AlertDialog.Builder(cntxt)
							.setIcon(R.mipmap.ic_launcher)
							.setTitle(title)
							.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton(cntxt.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								}
							}).show();
				}
			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * With desplegar true it builds a label, turning a_b into A B. With false it builds a key,
	 * turning "A b" into a_b.
	 */
	public String changeSpaces(String cadena, boolean desplegar){

		if( desplegar ){
			return cadena.replace("_", " ").toUpperCase();
		} else{
			return cadena.replace(" ", "_").toLowerCase();
		}
	}

	@SuppressLint("UseValueOf")
	public boolean showTimeSel(final EditText txt, String title, String msg){
		try {

			final AlertDialog.Builder alert = new AlertDialog.Builder(cntxt);
			alert.setTitle(cntxt.getString(R.string.title_dialog_time));
			final TimePicker tp = new TimePicker(cntxt);
			alert.setView(tp);

			alert.setPositiveButton(cntxt.getString(R.string.lbl_guardar), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String tiempo = hoy() + " " + (tp.getCurrentHour() < 10 ? "0" + tp.getCurrentHour() : tp.getCurrentHour()) + ":" +
							(tp.getCurrentMinute() < 10 ? "0" + tp.getCurrentMinute() : tp.getCurrentMinute() ) +
							":00";

					txt.setText(tiempo);
				}
			});

			alert.setNegativeButton(cntxt.getString(R.string.lbl_cancelar), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			alert.show();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	@SuppressLint("UseValueOf")
	boolean validarSpin(Spinner spin, String ERR, String tabla, String var, Map<String, String> mapRegistros) {
		try {
			dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
			String selEntidad = spin.getSelectedItem().toString();
			boolean isEmpty = !isNotEmpty(selEntidad, ERR);

			if (isEmpty) {
				spin.requestFocus();
				return !isEmpty;
			}

			boolean isValid = !isValidSelection(selEntidad, ERR);

			if (isValid) {
				spin.requestFocus();
				return !isValid;
			}

			mapRegistros.put(var, 
					dbH.getIDPorValor(tabla, spin.getSelectedItem().toString()));

			return !isValid;
		} catch (Exception a) {
			a.printStackTrace();
			return false;
		}
	}

	@SuppressLint("UseValueOf")
	boolean validarSpin(Spinner spin, String ERR, String tabla, String valor_col, String col, Map<String, String> mapRegistros) {
		try {
			dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
			String selEntidad = spin.getSelectedItem().toString();
			boolean isEmpty = !isNotEmpty(selEntidad, ERR);

			if (isEmpty) {
				spin.requestFocus();
				return !isEmpty;
			}

			boolean isValid = !isValidSelection(selEntidad, ERR);

			if (isValid) {
				spin.requestFocus();
				return !isValid;
			}

			mapRegistros.put(col,
					dbH.getIDPorValor(tabla, spin.getSelectedItem().toString(), valor_col));

			return !isValid;
		} catch (Exception a) {
			a.printStackTrace();
			return false;
		}
	}

	@SuppressLint("UseValueOf")
	boolean validaEditText(EditText edt, String msg, Map<String, String> map, String key) {
		try {
			boolean isEmpty = false;
			boolean isValid = false;

			String txt = edt.getText().toString();
			isEmpty = !isNotEmpty(txt, msg);

			if (isEmpty) {
				edt.requestFocus();
				return !isEmpty;
			}

			isValid = txt.trim().length() > 2;

			if (!isValid) {
				edt.requestFocus();
				alert(msg);
				return isValid;
			}

			map.put(key, txt);

			return isValid;
		} catch (Exception a) {
			a.printStackTrace();
			return false;
		}
	}

	@SuppressLint("UseValueOf")
	boolean validaEditTextMin(EditText edt, String msg, float minValue, Map<String, String> map, String key) {
		try {
			boolean isEmpty = false;
			boolean isValid = false;

			String txt = edt.getText().toString();
			isEmpty = !isNotEmpty(txt, msg);

			if (isEmpty) {
				edt.requestFocus();
				return !isEmpty;
			}

			isValid = isNumeric(txt);

			if (!isValid) {
				edt.requestFocus();
				alert(msg);
				return isValid;
			}

			isValid = validaMin(Float.valueOf(txt), msg, minValue);

			if (!isValid) {
				edt.requestFocus();
				return isValid;
			}

			map.put(key, txt);

			return isValid;
		} catch (Exception a) {
			a.printStackTrace();
			return false;
		}
	}

	@SuppressLint("UseValueOf")
	boolean validaTextRango(EditText edt, String msg, float minValue, float maxValue, Map<String, String> map, String key) {
		try {
			boolean isEmpty = false;
			boolean isValid = false;

			String txt = edt.getText().toString();
			isEmpty = !isNotEmpty(txt, msg);

			if (isEmpty) {
				edt.requestFocus();
				return !isEmpty;
			}

			isValid = isNumeric(txt);

			if (!isValid) {
				edt.requestFocus();
				alert(msg);
				return isValid;
			}

			isValid = validaRango(Float.valueOf(txt), msg, minValue, maxValue);

			if (!isValid) {
				edt.requestFocus();
				return isValid;
			}

			map.put(key, txt);

			return isValid;
		} catch (Exception a) {
			a.printStackTrace();
			return false;
		}
	}

	@SuppressLint("UseValueOf")
	boolean validaEditTextMin(EditText edt, String msg, float minValue, boolean isEq, Map<String, String> map, String key) {
		try {
			boolean isEmpty = false;
			boolean isValid = false;

			String txt = edt.getText().toString();
			isEmpty = !isNotEmpty(txt, msg);

			if (isEmpty) {
				edt.requestFocus();
				return !isEmpty;
			}

			isValid = isNumeric(txt);

			if (!isValid) {
				edt.requestFocus();
				alert(msg);
				return isValid;
			}

			isValid = validaMin(Float.valueOf(txt), msg, minValue, isEq);

			if (!isValid) {
				edt.requestFocus();
				return isValid;
			}

			map.put(key, txt);

			return isValid;
		} catch (Exception a) {
			a.printStackTrace();
			return false;
		}
	}

	/**
	 * Rebuilds the shared state in Constants. It creates fresh fragment, title, navigation,
	 * rename, follow-up and catalog maps, sets Constants.app to this activity, and leaves
	 * HASH_OMITIR_DETALLE holding only the updated-time column. It then loads the server URL from
	 * preferences, falling back to SERVER_URL_DEFAULT, and calls resetMaps. cntxt must be an
	 * AppCompatActivity.
	 */
	public void restartApp() {
		
		// Sin IMEI se cierra la actividad
		if (Constants.MyIMEI == null || Constants.MyIMEI == "") {
			Activity actividad = (Activity) cntxt;
			// finish only schedules the close, so the rest of the reset still runs.
			actividad.finish();
		}
		
		Constants.MAP_FR = new HashMap<>();
		Constants.MAP_FR_TITLES = new HashMap<>();
		Constants.MAP_FR_NAV = new HashMap<>();
		Constants.MAP_CAMBIA_NOMBRE = new HashMap<>();
		Constants.MAP_SEGUIMIENTO = new HashMap<>();
		Constants.mapCatalogosID = new HashMap<>();
		Constants.app = (AppCompatActivity) cntxt;

		Constants.HASH_OMITIR_DETALLE = new HashSet<>();
		Constants.HASH_OMITIR_DETALLE.add(Constants.nomUpdated);
		Constants.setServerUrl(cntxt.getSharedPreferences(Constants.SYS_APP_NAME, Context.MODE_PRIVATE).getString("SERVER_URL", Constants.SERVER_URL_DEFAULT));
		
		Constants.selectedItem = null;

		// resets the values
		resetMaps();
	}

	/**
	 * Empties the record state: MAP_APP, the id maps, images, GPS and QR values, with ubicacion_id
	 * and main_id set to -1. It registers fragment titles and navigation ids, with Subir_datos and
	 * sync_cat sharing the same title. It then refills MAP_REG and MAP_REG_DET with the column
	 * names of registros and registros_detalle, each mapped to "".
	 */
	public void resetMaps() {

		Constants.MAP_APP = new HashMap<>();
		Constants.MAP_FR = new HashMap<>();
		Constants.MAP_APP_IDS = new HashMap<>();
		Constants.MAP_APP_IDS_HASH = new HashMap<>();
		Constants.MAP_REG = new HashMap<>();
		Constants.MAP_REG_DET = new HashMap<>();
		Constants.MAP_IMAGES = new HashSet<>();
		Constants.MAP_GPS = new HashMap<>();

		Constants.mapCatalogosID = new HashMap<>();

		Constants.ubicacion_id = -1;
		Constants.main_id = -1;
		Constants.method = 0;

		Constants.qrRawText = "";

		// Map screen titles
		Constants.MAP_FR_TITLES.put(Seleccion.class, cntxt.getString(R.string.title_seleccion));
		Constants.MAP_FR_TITLES.put(Subir_datos.class, cntxt.getString(R.string.title_sincronizar));
		Constants.MAP_FR_TITLES.put(Revisar.class, cntxt.getString(R.string.title_revision));
		Constants.MAP_FR_TITLES.put(Registro.class, cntxt.getString(R.string.title_activity_registro));
		Constants.MAP_FR_TITLES.put(sync_cat.class, cntxt.getString(R.string.title_sincronizar));

		// Map navigation menu items
		Constants.MAP_FR_NAV.put(Seleccion.class, R.id.nav_seleccion);
		Constants.MAP_FR_NAV.put(Subir_datos.class, R.id.nav_subir_datos);
		Constants.MAP_FR_NAV.put(Revisar.class, R.id.nav_revisar);

		initializeMapFromTable("registros", Constants.MAP_REG);
		initializeMapFromTable("registros_detalle", Constants.MAP_REG_DET);

		Constants.QR_Lat = 0.0f;
		Constants.QR_Lon = 0.0f;
		Constants.QR_Name = "";
	}

	/**
	 * Shows the registros_detalle rows of the current record, where bitacora_id is
	 * Constants.main_id and status is above 0, newest id first, as the grid with delete buttons.
	 * id is selected so that the buttons get their ids, and the grid itself hides that column.
	 */
	public void updateWebView(WebView wb){
		DBHelper dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

		try {
			try (Cursor c = dbH.SelectFromTabla("registros_detalle",
					"id, secuencial as '#', hora_aterrizaje as 'Hora Aterrizaje', hora_despegue as 'Hora Despegue', recarga as 'Recarga' ",
					" AND bitacora_id =  " + String.valueOf(Constants.main_id) + " AND status > 0 ", "ID DESC");

			) {
				String html_code = getGridHTMLFromCursor(c, "registros_detalle");

				setHTMLValue(wb, html_code);
			}
		} catch (Exception a) {
			a.printStackTrace();
		}
	}

	/**
	 * When online, permitAll lifts every thread-policy check for the current thread. The dialog's
	 * OK button then starts a QR-only scan through IntentIntegrator, and the scan result returns
	 * to the activity's onActivityResult with REQUEST_CODE_USER_ASSIGN.
	 */
	public void leerQRAsignarUsuario(){

		try{
			if(isOnline()){

				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);

				AlertDialog alert = new AlertDialog.Builder(cntxt)
						.setIcon(R.mipmap.ic_launcher)
						.setTitle(cntxt.getString(R.string.msg_error_no_imei))
						.setMessage(cntxt.getString(R.string.msg_no_imei_dialog))
						.setCancelable(false)
						.setPositiveButton(cntxt.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								IntentIntegrator integrator = new IntentIntegrator( (Activity) cntxt);
								integrator.setDesiredBarcodeFormats("QR_CODE");
								integrator.setBeepEnabled(true);
								integrator.setOrientationLocked(false);
								Intent i = integrator.createScanIntent();

								((Activity) cntxt).startActivityForResult(i, Constants.REQUEST_CODE_USER_ASSIGN);

							}
						}).show();

			}else{
				alert(cntxt.getString(R.string.msg_error_no_connection));
			}

		}catch(Exception a){
			a.printStackTrace();

		}
	}

    /**
     * Builds a string of digits from the last digit of several Build field lengths, so a BOARD of
     * length 12 adds a 2. A UUID is then made from the hash of that string and the hash of the
     * device serial, and upper-cased. If reading SERIAL throws, the hash of a fixed text is used
     * instead and the result stays lower-case.
     */
    public String getUniquePhoneIdentity(){
        String dev_id =
                  "88" +
                  Build.BOARD.length()%10 +
                  Build.BRAND.length()%10 +
                  Build.CPU_ABI.length()%10 +
                  Build.DEVICE.length()%10 +
                  Build.MANUFACTURER.length()%10 +
                  Build.MODEL.length()%10 +
                  Build.PRODUCT.length()%10;

        try{
            String serial = Build.class.getField("SERIAL").get(null).toString();
            return  new UUID( dev_id.hashCode(), serial.hashCode()).toString().toUpperCase();
        }catch(Exception e){
            return new UUID(dev_id.hashCode(), "serial".hashCode()).toString();
        }

    }


	/**
	 * Lists every saved preference as a key and value row, then wraps the table in a page set for
	 * 10 rows per DataTables page.
	 */
	public String getHTMLForPreferences(){
		String cadena = "<table width = '100%' class='table table-condensed table-striped'>";

		SharedPreferences settings =  cntxt.getSharedPreferences(Constants.SYS_APP_NAME, Context.MODE_PRIVATE);
		Map<String, ?> map = settings.getAll();

		for(Map.Entry<String, ?> entry : map.entrySet()){
			cadena += "<tr>";
			cadena += "<th>" + entry.getKey() + "</th>";
			cadena += "<td>" + entry.getValue().toString() + "</td>";
			cadena += "</tr>";
		}

		return getHTMLBodyFromString( cadena += "</table>", "",  10);
	}

	/**
	 * Shows the raw JSON reply in a report dialog. A null reply makes toString throw, and the
	 * exception's message is shown instead.
	 */
	public void makeRequestAndShowResult(final String url, List<NameValuePair> params){
		JSONObject json = getJSONFromUrl(url, params);

		try{
			String data = json.toString();
			showRpt(cntxt, data);
		}
		catch( Exception e ){
			e.printStackTrace();
			showRpt(cntxt, e.getMessage());
		}
	}

	/**
	 * Refreshes the permission state first. It then blocks when all permissions are granted but no
	 * phone id can be read, unless the id dialog is already open, or when mock locations are
	 * allowed. While permissions are still missing, both checks are skipped and it returns true.
	 */
	public boolean puedeEjecutar(Context c){
		hasAllPermissions();

		if( Constants.hasAllPerms && getIMEI() == null && !Constants.isAskingIMEI ){
			alert(c.getString(R.string.msg_error_no_imei));
			return false;
		}

		if( (Constants.hasAllPerms && isMockLocationOn(c)) ){
			alert(c.getString(R.string.msg_error_mock_gps));
			return false;
		}
		return true;
	}

    /**
     * On Android 10 and later it returns the code saved under sett_field_for_phone, or opens
     * show_imei_setter and returns null. While that dialog is open it returns null without asking
     * again. Earlier versions read the hardware IMEI, through getImei from API 26 and getDeviceId
     * before that, and return null for a value shorter than 15 characters.
     */
    public String getIMEI() {
		String MyPhoneCode = null;
	
		try{

			if( getAPIVersion() >= android.os.Build.VERSION_CODES.Q ) { // If android 10 use another method to retrieve IMEI
				if(!Constants.isAskingIMEI) { // Prevents from calling continuously

					SharedPreferences settings = cntxt.getSharedPreferences(Constants.SYS_APP_NAME, Context.MODE_PRIVATE);

					//if exists phone code retrieve it, else ask for it
					if (settings.contains(Constants.sett_field_for_phone)) {
						MyPhoneCode = settings.getString(Constants.sett_field_for_phone, null);
					} else {
						show_imei_setter();
					}
				}

				return MyPhoneCode;

			}
			else {

				TelephonyManager telephonyManager = (TelephonyManager) cntxt.getSystemService(Context.TELEPHONY_SERVICE);

				// Without READ_PHONE_STATE it asks for the permissions, unless a request is
				// already pending, in which case it returns null at once.
				if (ActivityCompat.checkSelfPermission(cntxt, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

					if (Constants.isAskingPermissions)
						return null;

					hasAllPermissions();

				}

				String imei = null;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					imei = telephonyManager.getImei();              // IMEI for API26+
				else
					imei = telephonyManager.getDeviceId();          // IMEI below API26

			if( imei == null || imei.length() < 15 )
				return null;

				return imei;
			}

		}catch(Exception a){
			a.printStackTrace();
			alert("Este dispositivo no cuenta con un IMEI");
		}
			return null;
    }
      
	/**
	 * Shows a dialog for entering the phone code unless one is already open, which
	 * Constants.isAskingIMEI tracks. A code that is already saved is shown read-only. New input
	 * must be at least 14 digits, or an alert shows and the dialog stays open. Saving stores the
	 * code, closes the dialog and calls continuarEjecucion. The dialog works asynchronously, so
	 * the method returns ret[0] while it is still null.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String show_imei_setter() { // Show a dialog so the user can set the phone code

		AlertDialog.Builder builder = new AlertDialog.Builder(cntxt);
		LayoutInflater inflater = ((Activity) cntxt).getLayoutInflater();
		SharedPreferences settings = cntxt.getSharedPreferences(Constants.SYS_APP_NAME, Context.MODE_PRIVATE);
		String MyIMEI = null;

		if(settings.contains(Constants.sett_field_for_phone) )
			MyIMEI = settings.getString(Constants.sett_field_for_phone, null);

		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.registro_imei, null);
		final EditText et_imei = (EditText) view.findViewById(R.id.txt_imei);

		boolean is_editable = true;
		final boolean is_editable2;
  
		if( MyIMEI == null )
			is_editable = true;
		else {
			is_editable = false;
			et_imei.setText(MyIMEI);
		}
		et_imei.setClickable(is_editable);
		et_imei.setEnabled(is_editable);
		is_editable2 = is_editable;
		final String[] ret = new String[1];
		
		if( !Constants.isAskingIMEI ) {
			Constants.isAskingIMEI = true;
			final AlertDialog dialog = new AlertDialog.Builder(cntxt).setView(view)
					.setPositiveButton(R.string.lbl_guardar_imei, null).create();

			// Any way of closing the dialog clears the guard and reads the code again into
			// Constants.MyIMEI.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface di) {
					Constants.isAskingIMEI = false;
					Constants.MyIMEI = getIMEI();
				}
			});

			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface di) {
					// The click handler is replaced so the dialog does not close on invalid input
					Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener() {


						@Override
						public void onClick(View view) {

							// For a read-only code the dialog is closed, and the check below still
							// runs on the saved text.
							if( !is_editable2 )
								dialog.dismiss();
							
							try {
								
								SharedPreferences settings = cntxt.getSharedPreferences(Constants.SYS_APP_NAME, Context.MODE_PRIVATE);
								String imei = et_imei.getText().toString();

								// 14 digits pass, while 13 digits or any letter fail. The pattern
								// allows only the ASCII digits 0 to 9.
								if (imei.isEmpty() || imei.length() < 14 || !imei.matches("^[0-9]*$")) {
									alert(cntxt.getString(R.string.msg_verifique_imei));
									return;
								}

								SharedPreferences.Editor editor = settings.edit();
								editor.putString(Constants.sett_field_for_phone, imei);
								editor.apply();
								editor.commit();

								alert(cntxt.getString(R.string.msg_actualizado));
								ret[0] = imei;
								Constants.isAskingIMEI = false;
								dialog.dismiss();
								continuarEjecucion();
								
							} catch (Exception a) {
								a.printStackTrace();
							}
						}
					});
				}
			});

			dialog.show();
		}

		return ret[0];

	}
	
	/**
	 * Finishes start-up. It connects the navigation listener, reads the phone id, resets shared
	 * state through restartApp, and shows Seleccion. It then marks the nav_seleccion item as
	 * checked and stores it in Constants.selectedItem.
	 */
	public void continuarEjecucion( NavigationView.OnNavigationItemSelectedListener listener  ){
		/**** FRAGMENT INITIALIZATIONS SEGMENT ****/

		final NavigationView navigationView;
		
		navigationView = (NavigationView) ((Activity) cntxt).findViewById(R.id.nav_view);
		// Set a Listener to respond to navigation menu item selection
		navigationView.setNavigationItemSelectedListener(listener);

		Constants.MyIMEI = getIMEI();
		
		restartApp();

		Fragment newFragment;
		newFragment = new Seleccion();

		// add the fragment
		changeFragment(cntxt, newFragment);

		if (Constants.selectedItem != null )
			Constants.selectedItem.setChecked(false);

		Constants.mainMenu = navigationView.getMenu();
		MenuItem navItem = Constants.mainMenu.findItem(R.id.nav_seleccion);

		// highlight the first item
		navItem.setChecked(true);
		Constants.selectedItem = navItem;
	}
	
/**
 * Same start-up without touching the navigation menu. show_imei_setter calls it after a code is
 * saved.
 */
public void continuarEjecucion(){
	Constants.MyIMEI = getIMEI();
	
	restartApp();

	Fragment newFragment;
	newFragment = new Seleccion();

	// add the fragment
	changeFragment(cntxt, newFragment);
}

	/**
	 * Lists every permission declared in the manifest of the given context's package.
	 * NameNotFoundException is turned into an unchecked exception.
	 */
	String[] retrievePermissions(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("This should have never happened.", e);
		}
	}
	
	// Function to request permissions if needed
	private void hasAllPermissions() {

		Set<String> debug = new HashSet<String>();
  
		
		// Names are compared after lower-casing, so this entry matches
		// android.permission.POST_NOTIFICATIONS and keeps it out of the request.
		debug.add("android.permission.post_notifications");
		
		try {
			if( Constants.isAskingPermissions )
				return;

			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				Constants.hasAllPerms = true;
				return;
			}

			/**
			 * Checking Runtime permissions are permitted or not
			 */
			String[] permissions = retrievePermissions(cntxt); 
			Vector<String> aPermView = new Vector<String>();

			for(int i = 0; i < permissions.length; i++ ){

				if( !permissions[i].toLowerCase().contains("permission")  )
					continue;

				if ( ContextCompat.checkSelfPermission(cntxt, permissions[i]) !=
						PackageManager.PERMISSION_GRANTED && !debug.contains(permissions[i].toLowerCase())	) {
						aPermView.add(permissions[i]);
				}

			}

			Constants.hasAllPerms = true;

			if( aPermView.size() > 0 ){
				Constants.hasAllPerms = false;
				Constants.isAskingPermissions = true;

				ActivityCompat.requestPermissions((AppCompatActivity) cntxt,
						aPermView.toArray(new String[aPermView.size()]), Constants.permsRequestCode);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the same test as isNotEmpty(str, msg) but never shows an alert.
	 */
	public boolean isNotEmpty(String str, String msg, boolean alerta) {

		if (str.compareTo("") != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Returns column 0 of the last row from DBHelper.getCountDetalle. No rows give -1, and an
	 * error gives -2.
	 */
	public int getCuentaPuntos(DBHelper dbH, String table, Map<String, String> map) {
		try {

			Cursor c = dbH.getCountDetalle(table, map);

			int cnt = -1;

			if (c.moveToFirst()) {
				do {
					cnt = c.getInt(0);

				} while (c.moveToNext());
			} else {
				c.close();
				return -1;
			}
			c.close();

			return cnt;
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}

	}

	/**
	 * Accepts more than isNumeric does: anything Double.parseDouble takes passes, such as "1e3",
	 * "NaN", "Infinity", " 5 " and "1.". A null str throws NullPointerException, which this catch
	 * does not handle.
	 */
	public boolean isNumeric2(String str) {
		try {
			double d = Double.parseDouble(str);
		}  catch(NumberFormatException nfe) {
			return false;
		}  return true;
	}

  /* GPS DISTANCE FUNCTIONS */
	@SuppressLint("NewApi")
	public double getDistancia(double longitud1, double latitud1, double longitud2, double latitud2){
		double ret = -1;
		try{
			Location loc1 = new Location("LOC_1");
			Location loc2 = new Location("LOC_2");

			loc1.setLongitude(longitud1);
			loc1.setLatitude(latitud1);

			loc2.setLongitude(longitud2);
			loc2.setLatitude(latitud2);

			ret = Math.abs(loc1.distanceTo(loc2));

		}catch(Exception a){
			a.printStackTrace();
		}

		return ret;
	}

	public boolean puedeInsertar() {
		return true;
	}

	public boolean showResumenCaso( int caso_id, boolean showHeader ){
		return true;
	}
}
