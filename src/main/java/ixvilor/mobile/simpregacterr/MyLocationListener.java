/*
 * Receives GPS updates and turns each fix into screen text, shared map entries and, on the
 * registration screen, new detail rows. onLocationChanged updates the latitude, longitude and
 * accuracy views and gates the registration screen through checkAccuracy. It also stores unrounded
 * values in the caller's map, optionally refreshes a list of nearby locations from DBHelper, and
 * shows the distance and direction to the selected location. The GPS flags and last-position
 * fields in Constants are shared state: this class writes them and the registration screen reads
 * them. The provider callbacks reset or refresh those flags, and the constructor starts in the
 * no-GPS state.
 */
package ixvilor.mobile.simpregacterr;

import android.content.Context;
import android.database.Cursor;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class MyLocationListener implements LocationListener
{
	ListView mList;
	FuncionesGenerales func;
	String[][] nearbyRows;
	String[][][] nearbyRowsGrouped;
	DBHelper dbH;
	Location mLastLocation;
	long mLastLocationMillis;
	Method reflectMethod;
	TextView txtLat, txtLon, txtPrec, txtDist, txtInfo;
	Context cntxt;
	/**
	 * Holds the last reported accuracy, which checkAccuracy compares with Constants.MIN_ACCURACY.
	 */
	float accuracy = 10000;
	Map<String, String> map;
	/**
	 * The Locale.ENGLISH formatters always use '.' as the decimal separator. After the constructor
	 * sets DOWN rounding they truncate rather than round, so formatter3 turns 12.34567 into
	 * 12.345.
	 */
	DecimalFormat format = new DecimalFormat("#.#####"),
				  format3 = new DecimalFormat("#,###,###.##"),
					formatter = new DecimalFormat("#.##############", DecimalFormatSymbols.getInstance(Locale.ENGLISH)),
					formatter2 = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.ENGLISH)),
					formatter3 = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	SimpleDateFormat formatFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
	boolean buscar = false;
	public MyLocationListener(Context cntx, TextView textLat, TextView textLon, TextView textPrec, TextView textDist, ListView mList, boolean buscar, Map<String, String> map, TextView textInfo)
	{
		cntxt = cntx;
		func = new FuncionesGenerales(cntx);
		dbH = new DBHelper(cntx, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
		txtLat = textLat;
		txtLon = textLon;
		txtPrec = textPrec;
		txtDist = textDist;
		txtInfo = textInfo;
		this.buscar = buscar;
		this.map = map;
		this.mList = mList;
		formatter.setRoundingMode(RoundingMode.DOWN);
		formatter2.setRoundingMode(RoundingMode.DOWN);
		formatter3.setRoundingMode(RoundingMode.DOWN);
		// Start in the no-GPS state: flags false, views blank and the waiting message shown.
		noGPS(cntx.getString(R.string.msg_esperando_posicion));
	}

	@Override
	public void onLocationChanged(Location loc)
	{
		if (loc != null)
		{
			try
			{
				Constants.hasGPS = true;
				Constants.hasFix = true;
				// Records the time of this fix on the elapsed-realtime clock, which
				// onStatusChanged uses to judge whether the fix is still current.
				mLastLocationMillis = SystemClock.elapsedRealtime();
				mLastLocation = loc;
				txtLat.setText( String.valueOf( format.format(loc.getLatitude()) ) );
				txtLon.setText( String.valueOf( format.format(loc.getLongitude()) ) );
				txtPrec.setText( String.valueOf( format.format(loc.getAccuracy()) ));
				accuracy = loc.getAccuracy();
				checkAccuracy();
				Date date = new Date(loc.getTime());
				formatFecha.setTimeZone(TimeZone.getTimeZone("GMT"));
				// The map receives raw, unrounded values, unlike the five-decimal text in the
				// views. Any comma is turned into a dot.
				map.put(Constants.nomLatitud,	String.valueOf(loc.getLatitude()).replace(",", "."));
				map.put(Constants.nomLongitud,	String.valueOf(loc.getLongitude()).replace(",", "."));
				map.put(Constants.nomPrecision, String.valueOf(loc.getAccuracy()).replace(",", "."));
				// The satellite time is rendered in GMT, independent of the device's time zone.
				map.put(Constants.nomHoraSat,	String.valueOf(formatFecha.format(date)));
				if( buscar && mList != null)
				{
					// try-with-resources closes the cursor even when filling the list throws.
					try (Cursor cAux = dbH.getNearlyPoints(loc.getLatitude(), loc.getLongitude())) {
						if (cAux.moveToFirst()) {
							nearbyRows = null;
							nearbyRows = func.fillList(cAux, mList, loc.getLongitude(), loc.getLatitude());
							// The handler reads nearbyRows at click time, so when a later fix
							// refills the list, a position maps to the new rows. Column 0 must
							// parse as an integer id; otherwise the exception is caught and
							// nothing is selected.
							mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
									try {
										Constants.ubicacion_id = Integer.valueOf(nearbyRows[position][0]);
										Constants.method = 1;
										((Seleccion) Constants.MAP_FR.get(Seleccion.class)).resetRegistro(true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} else {
							mList.setAdapter(null);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// Detail rows are recorded only while status_app is 1 and after accuracy has
				// reached MIN_ACCURACY at least once.
				if(Constants.status_app == 1 && Constants.hasAccuracy) {
					// The first recorded fix seeds the last position with itself, so its distance
					// and elapsed time come out as 0.
					if(Constants.isFirstOne){
						Constants.lastLongitud = loc.getLongitude();
						Constants.lastLatitud = loc.getLatitude();
						Constants.lastDate = date;
					}
					if(Constants.tab_active == Constants.tab_registro) {
						Registro fregistro = (Registro) Constants.MAP_FR.get(Constants.tab_registro);
						if (fregistro!=null && fregistro.isVisible()) {
							double distancia = func.getDistancia(Constants.lastLongitud, Constants.lastLatitud, loc.getLongitude(), loc.getLatitude());
							// Milliseconds since the last recorded fix. This is stored below as
							// whole seconds through integer division, so 12500 becomes 12.
							long dif = ( loc.getTime() - Constants.lastDate.getTime());
							// After the first row, a fix is kept only if it moved at least
							// distancia_minima, is within MIN_ACCURACY, and differs from the last
							// fix in both latitude and longitude. The per-fix accuracy check is
							// needed because hasAccuracy stays true once set.
							if(
								(distancia >= Constants.distancia_minima
								&& loc.getAccuracy() <= Constants.MIN_ACCURACY
								&& Constants.lastLongitud != loc.getLongitude()
								&& Constants.lastLatitud != loc.getLatitude())
								|| Constants.isFirstOne) {
								Constants.MAP_REG_DET.put("distancia_anterior", String.valueOf(distancia));
								Constants.MAP_REG_DET.put("segundos_transcurridos", String.valueOf(dif/1000));
								Constants.lastLongitud = loc.getLongitude();
								Constants.lastLatitud = loc.getLatitude();
								Constants.lastDate = date;
								fregistro.insertUpdateDetalle();
								// This is cleared only after an insert. If the registration screen
								// is hidden during the first accurate fix, the next fix seeds the
								// position again.
								Constants.isFirstOne = false;
							}
						}
					}
				}
				// The distance is shown only when a location is selected (id above 0) and neither
				// of its coordinates is the -1 marker.
				if(txtDist != null && Constants.ubicacion_id > 0 && Constants.ubicacion_lat != -1 && Constants.ubicacion_lon != -1) {
					getDistance(txtDist);
				}else{
					if(txtDist != null)
						txtDist.setText("N/A");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the coordinates just stored in map, so it must run after onLocationChanged fills them.
	 * The view shows the distance with grouping (1234.56 shows as "1,234.56 m." in an English
	 * locale), followed by the compass label for the bearing from the fix to the target. The
	 * distance, truncated to three decimals, is also stored in map.
	 */
	private void getDistance(View view){
		try {
			Location qr = new Location("QR");
			qr.setLongitude(Constants.ubicacion_lon);
			qr.setLatitude(Constants.ubicacion_lat);

			Location gps = new Location("GPS");
			gps.setLongitude(Double.valueOf(map.get(Constants.nomLongitud)));
			gps.setLatitude(Double.valueOf(map.get(Constants.nomLatitud)));

			TextView t = (TextView)view;
			float bearing = gps.bearingTo(qr);
			String orien = func.getOrien(bearing);
			t.setText(format3.format(gps.distanceTo(qr)) + " m. | Dir: " + orien);
			map.put(Constants.nomDistancia, formatter3.format(gps.distanceTo(qr)));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enables or disables the registration fragment, but only while its tab is active and the
	 * fragment is visible.
	 */
	private void habilitar(boolean val){
		if(Constants.tab_active == Constants.tab_registro) {
			Registro fregistro = (Registro) Constants.MAP_FR.get(Registro.class);
			if (fregistro != null && fregistro.isVisible())
				fregistro.habilitar(val);
		}
	}

	private void noGPS(String msg)
	{
		try {
			Constants.hasGPS = false;
			Constants.hasAccuracy = false;
			Constants.hasFix = false;
			accuracy = 100000;
			txtLon.setText("");
			txtLat.setText("");
			txtPrec.setText("");
			if(txtDist!=null)
				txtDist.setText("");
			if (mList != null)
				mList.setAdapter(null);
			txtInfo.setText(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * hasAccuracy is set here but never cleared here; only noGPS and onProviderEnabled reset it.
	 */
	private void checkAccuracy(){
		try {
			if(accuracy <= Constants.MIN_ACCURACY){
				Constants.hasAccuracy = true;
				func.setMsg("", txtInfo);
				habilitar(true);
			}else{
				func.setMsg(cntxt.getString(R.string.msg_precision), txtInfo);
				habilitar(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		// Alerts the user, shows the message, disables registration, then clears all views and GPS
		// flags through noGPS.
		func.alert(cntxt.getString(R.string.msg_habilitar_GPS));
		func.setMsg(cntxt.getString(R.string.msg_habilitar_GPS), txtInfo);
		habilitar(false);
		noGPS(cntxt.getString(R.string.msg_habilitar_GPS));
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		// An enabled provider does not mean a fix exists yet, so the accuracy and fix flags stay
		// false until the next location arrives.
		Constants.hasAccuracy = false;
		Constants.hasFix = false;
		Constants.hasGPS = true;
		func.alert(cntxt.getString(R.string.msg_GPS_activado));
		func.setMsg(cntxt.getString(R.string.msg_GPS_activado), txtInfo);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		switch (status)
		{
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				if(mLastLocation != null) {
					// A fix counts as current if the last location arrived less than 3000 ms ago
					// on the elapsed-realtime clock.
					Constants.hasFix = (SystemClock.elapsedRealtime() - mLastLocationMillis) < 3000;
				}
				if(!Constants.hasFix){
					func.setMsg(cntxt.getString(R.string.msg_esperando_posicion), txtInfo);
				}
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				Constants.hasFix = true;
				Constants.hasGPS = true;
				break;
		}
	}

}
