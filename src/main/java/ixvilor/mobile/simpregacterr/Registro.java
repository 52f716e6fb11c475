/*
 * Runs one field-sampling session for a chosen location: a GPS listener is handed the shared map
 * Constants.MAP_REG, validated positions are stored as "registros_detalle" rows under one
 * "registros" row, and stopping closes that row and, when online, posts it with its details as
 * JSON to Constants.SYS_URL. State lives in static Constants fields (main_id, ubicacion_id,
 * method, status_app, MAP_REG, MAP_REG_DET) shared with other screens. setDefaults must run first
 * because it builds func and dbH, which every handler uses. Status strings written to rows are "3"
 * while open, "2" once closed locally and "1" after the server accepts.
 */
package ixvilor.mobile.simpregacterr;

import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Registro extends Fragment {

    Timer timer;
    TimerTask timerTask;
    LocationManager mlocManager;
    WebView wbv;
    String _htmlval;
    View rootView;
    EditText edit;
    Spinner cbo;
    Context cntxt;
    DBHelper dbH;
    FuncionesGenerales func;
    TextView txtVal1, txtVal2, txtVal3, txtVal4, txtVal5, txtVal6, txtVal7, txtVal8, tvDist, tvAcc, tvLat, tvLon,
            lblInfoGPS, lblInfoBottom;
    RelativeLayout relativeLayout;
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    HashMap<String, List<String>> listDataChild;
    double last_distance, last_x, last_y;
    long ID_REGISTRO = -1;
    int numMalezas;
    float accuracy = 10000;
    int filasHeaderFooter = 5;
    DecimalFormat format = new DecimalFormat("#.#####");
    DecimalFormat format2 = new DecimalFormat("#.##");
    /**
     * Formats the travelled distance shown on screen; for example 12345.678 becomes "12,345.68".
     */
    DecimalFormat format3 = new DecimalFormat("#,###,###.##");
    SimpleDateFormat formatFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    List<String> listDataHeader;
    Map<String, String> filtros1;
    final Handler handler = new Handler();
    boolean hasAccuracy = false;
    Button btnGlobal;
    Integer[] noBorrar = {0, 1, 2, 3, 11, 12};
    String init_method;
    private static Integer[] keys = {1, 2, 3};
    private static String[] values = {"first", "second", "third"};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // setDefaults looks up views in rootView and builds helpers from cntxt, so both must
            // be assigned before it runs.
            rootView = inflater.inflate(R.layout.registro, container, false);
            cntxt = getActivity();
            // Registers this fragment under its tab and marks that tab active.
            Constants.MAP_FR.put(Constants.tab_registro, this);
            Constants.tab_active = Constants.tab_registro;

            setDefaults();
        } catch (Exception e) {
            e.printStackTrace();
            // A null view means the fragment shows no layout when any setup step throws.
            return null;
        }

        return rootView;

    }

    /**
     * Removes every child view from the divCaptura2 container.
     */
    public void listener(Spinner s) {
        try {
            LinearLayout capturas = (LinearLayout) this.rootView.findViewById(R.id.divCaptura2);
            capturas.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the current position strings into the Constants.last* fields; a missing or
     * non-numeric entry throws, and any field assigned before the failure keeps its new value.
     */
    private void setLastValues() {
        try {
            Constants.lastLatitud = Double.valueOf(Constants.MAP_REG.get(Constants.nomLatitud));
            Constants.lastLongitud = Double.valueOf(Constants.MAP_REG.get(Constants.nomLongitud));
            Constants.lastAccuracy = Double.valueOf(Constants.MAP_REG.get(Constants.nomAccuracy));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares text, not numbers: a map value "19.50" differs from String.valueOf(19.5), which is
     * "19.5". A missing map entry makes toString throw outside any try block.
     */
    private boolean compareLastValues() {
        if (Constants.MAP_REG.get(Constants.nomLatitud).toString().compareTo(String.valueOf(Constants.lastLatitud)) != 0
                || Constants.MAP_REG.get(Constants.nomLongitud).toString().compareTo(String.valueOf(Constants.lastLongitud)) != 0
                || Constants.MAP_REG.get(Constants.nomAccuracy).toString().compareTo(String.valueOf(Constants.lastAccuracy)) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Level 1 checks only GPS state and location; after func.puedeInsertar also agrees, a detail
     * row is stored and the main row is created if it does not exist yet.
     */
    public void fnSavePoint(View view) {
        //Boton nuevo punto
        if (validateAndSetValues(1) && func.puedeInsertar()) {
            insertUpdateDetalle();
            clearTextBox();
        }
    }
    
    /**
     * Level 2 also validates and stores the observation and quantity fields before the session is
     * closed.
     */
    public void fnGuardar(View view) {
        if (validateAndSetValues(2) && func.hasFullRecords()) {
        	terminarRegistro();
        }
    } 
    
    /**
     * status_app 1 marks a running session; habilitar leaves the buttons alone while it is not 0.
     */
    public void fnPlay(View view) {
		if (validateAndSetValues(1)) {
			behave(view);
			((TextView) this.rootView.findViewById(R.id.txtStatus)).setText("Ejecutando");
			Constants.isFirstOne = true;
			Constants.status_app =1;
		}
	}
    
    /**
     * Pausing needs no validation and only changes buttons and status.
     */
    public void fnPause(View view) {
		behave(view);
		Constants.status_app = 2;
		((TextView) this.rootView.findViewById(R.id.txtStatus)).setText("Pause");
	}
    
    public void fnStop(View view) {
    // terminarRegistro catches its own exceptions, so status_app becomes 0 whatever the upload
    // outcome. Any finished() call inside it runs while status_app is still nonzero, so its
    // habilitar(false) does not touch the buttons.
    if (validateAndSetValues(2) && func.hasFullRecords()) {
    	behave(view);
    	TextView txtStatus = (TextView) this.rootView.findViewById(R.id.txtStatus);
    	txtStatus.setText("Finalizando...");
    	terminarRegistro();
		Constants.status_app =0;
		txtStatus.setText("Finalizado");
    }
	} 
    
    /**
     * The pressed button is disabled; Play or Pause enables the other two, Stop disables all
     * three, and any other view id changes nothing.
     */
    public void behave(View view) {
		switch (view.getId()) {
			case R.id.btnPause:
				view.setEnabled(false);
				((Button) rootView.findViewById(R.id.btnPlay)).setEnabled(true);
				((Button) rootView.findViewById(R.id.btnStop)).setEnabled(true);
				break;
			case R.id.btnPlay:
				view.setEnabled(false);
				((Button) rootView.findViewById(R.id.btnPause)).setEnabled(true);
				((Button) rootView.findViewById(R.id.btnStop)).setEnabled(true);
				break;
			case R.id.btnStop:
				view.setEnabled(false);
				((Button) rootView.findViewById(R.id.btnPause)).setEnabled(false);
				((Button) rootView.findViewById(R.id.btnPlay)).setEnabled(false);
				break;
	    }
    }
    
    public void terminarRegistro() {
        try {
        	func.alert(getString(R.string.msg_esperando));
        	// Counts detail rows for the current main id; with zero rows only an alert is shown
        	// and the record stays open.
        	long cuentaDetalles = dbH.getCuentaDetallesFromMain(String.valueOf(Constants.main_id));
        	if(cuentaDetalles <= 0){
        		func.alert(getString(R.string.msg_no_records));
        	}else{
        		//4.- cierra el caso (cambia el status en caso)
	        	if(cierraMuestreo()){
	        		func.alert(getString(R.string.msg_insertado_local));
	        		//5.- insertar los detalles en linea
		        	if(func.isOnline()){//si tiene conexion
		        		//6.- enviar el registro y sus detalles, si es positivo realizar los updates
	        			Map<String, String> m = new HashMap<String, String>();
		        		// c holds the main row and crd its detail rows; both are moved to the
		        		// first row before reading.
		        		Cursor c = dbH.getAllWithId("registros", String.valueOf(Constants.main_id));
		        		c.moveToFirst();
		        		Cursor crd = dbH.getAllDetallesWithMainId(String.valueOf(Constants.main_id));
		        		crd.moveToFirst();
		        		//copia todas las columnas del registro al mapa
		        		for (String s : c.getColumnNames()) {
		                    m.put(s, func.getStringValueFromCursor(c, c.getColumnIndex(s)));
		                }
		        		// id_bd_cel carries the local row id, and detalles carries all detail rows
		        		// serialized as one JSON text.
		        		m.put("id_bd_cel", String.valueOf(Constants.main_id));
		        		m.put("detalles", func.cur2Json(crd).toString());
		        		crd.close();
		        	    JSONObject json;
		            	json = func.getJSONFromUrl(Constants.SYS_URL, func.getListFromMap(m));
		        		// The upload counts as accepted only when success equals 1 and msg is
		        		// exactly "Insertado"; a null response goes to the error branch.
		        		if (json != null && json.has("success") && !json.isNull("success") && json.getInt("success") == 1 
		        				&& json.has("msg") && !json.isNull("success") && json.getString("msg").compareTo("Insertado") == 0 ) {
		        			// lista sets status "1" on the main row via modificar, while setMainId
		        			// and whereMainId set status "1" on every detail row whose registro_id
		        			// equals the main row id.
		        			List<NameValuePair> lista = new ArrayList<NameValuePair>();
		                	lista.add( new BasicNameValuePair( "status", "1" ) );	                	
			        		// The cursor is moved back to its first row before reading the id
			        		// column used by both updates.
			        		c.moveToFirst();
		                	long reg_id = c.getLong(c.getColumnIndex("id"));
		                	c.close();
		                	Map<String, String> whereMainId = new HashMap<String, String>();
		                	Map<String, String> setMainId = new HashMap<String, String>();
		                	setMainId.put("status", "1");
		                	whereMainId.put("registro_id", String.valueOf(reg_id));
		                	boolean okRegistros = dbH.modificar((int)reg_id, lista);	                	
		                	if(okRegistros){
		                		lista.clear();
		                		boolean okRegDet = dbH.updateFromMap("registros_detalle", setMainId, whereMainId);
		                		if(okRegDet){
		                			func.alert(getString(R.string.msg_insertado_linea));
		                			setMainId.clear();
		                			whereMainId.clear();
		                			// Only a full success resets and leaves the screen; if either
		                			// status update fails the alert is shown and the fragment
		                			// stays as it is.
		                			finished();
		                		}else{
		                			func.alert(getString(R.string.msg_error_act_status));
		                		}
		                	}else{
		                		func.alert(getString(R.string.msg_error_act_status));
		                	}
		                }else{
		                	//hubo un error
		                	c.close();
		                	func.alert(getString(R.string.msg_error_insertar_linea));
		                	finished();
		                }
		        	}else{
		        		//no hay linea
		        		func.alert(getString(R.string.msg_error_no_linea));
	        			finished();
		        	}
	        	}        	
        	}
        }catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * ok turns false only if the map writes or getIMEI throw; updateRegistro handles its own
     * exceptions. The "id" put here is removed from the shared map by updateRegistro.
     */
    public boolean cierraMuestreo(){
    	boolean ok = false;
    	try {
			Constants.MAP_REG.put("fecha",DateFormat.format("yyyy-MM-dd", new Date()).toString());
	        Constants.MAP_REG.put("fechaHora",DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString());
	        Constants.MAP_REG.put("updated", DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString());
	        Constants.MAP_REG.put("status","2");
	        Constants.MAP_REG.put("id",String.valueOf(Constants.main_id));
	        Constants.MAP_REG.put("imei",func.getIMEI());	        
	        updateRegistro(Constants.main_id);
	        ok = true;
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	return ok;
    }

    /**
     * Each branch either alerts and falls through to false or, for a valid state, returns true;
     * opt 1 checks GPS and location, opt 2 or more also checks the form fields.
     */
    private boolean validateAndSetValues(int opt) {
        /*Valida las variables globales y las setea en el mapa.*/
        try {
            if (!Constants.hasGPS) {
                //no hay GPS
                func.alert(getString(R.string.msg_habilitar_GPS));
            } else if (!func.hasAllGPSValues()) {
                func.alert(getString(R.string.msg_esperando_posicion));
            } else if (Constants.MAP_REG.get(Constants.fld_ubicacion_id) == null || Constants.MAP_REG.get(Constants.fld_ubicacion_id) == "") {
                // A missing location id clears the location state and rebuilds the screen through
                // setDefaults, which hides the capture sections.
                Constants.ubicacion_id = -1;
                Constants.qrRawText = "";
                Constants.method = 0;
                setDefaults();
                func.alert(getString(R.string.msg_error_no_QR));
            } else if (!(Integer.valueOf(Constants.MAP_REG.get(Constants.fld_ubicacion_id)) > 0)) {
                Constants.ubicacion_id = -1;
                Constants.qrRawText = "";
                Constants.method = 0;
                setDefaults();
                func.alert(getString(R.string.msg_error_no_QR));
            } else if (!Constants.hasAccuracy) {
                //precision insuficiente
                func.alert(getString(R.string.msg_precision));
            } else {
                if (opt >= 2) {

                    String msg2 = getString(R.string.msg_valida_1);
                    EditText txtInfo1 = (EditText) rootView.findViewById(R.id.txt_observacion);

                    String val2 = txtInfo1.getText().toString();
                    // The length rule runs only when func.isNotEmpty returns true: "abc" is
                    // rejected, "abcd" passes. When isNotEmpty returns false, the value is still
                    // stored.
                    Boolean validaCamp2 = func.isNotEmpty(val2, msg2, true);

                    if (validaCamp2) {
                        if (val2.length() > 3) {
                            validaCamp2 = true;
                        } else {
                            validaCamp2 = false;
                        }

                        if (!validaCamp2) {
                            func.alert(msg2);
                            txtInfo1.requestFocus();
                            return false;
                        }
                    }
                    // Values stored in MAP_REG here are written to the main row by the later
                    // updateRegistro call.
                    Constants.MAP_REG.put("observacion", val2);

                    String msg3 = getString(R.string.msg_valida_2);
                    EditText txtCantidadProducto = (EditText) rootView.findViewById(R.id.txt_cantidad_utilizada);
                    String val3 = txtCantidadProducto.getText().toString();
                    Boolean validaCamp = func.isNotEmpty(val3, msg3, true);

                    if (!validaCamp) {
                        func.alert(msg3);
                        txtCantidadProducto.requestFocus();
                        return false;
                    }

                    // A non-numeric quantity makes Float.valueOf throw; the catch then shows the
                    // generic alert and returns false.
                    validaCamp = func.validaMin(Float.valueOf(val3), msg3, 0);

                    if (!validaCamp) {
                        txtCantidadProducto.requestFocus();
                        return false;
                    }

                    Constants.MAP_REG.put("cantidad_producto", val3);
                    
                    return true;
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            func.alert("Hay un error en las validaciones");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stamps the shared map with status "3" and the current dates. A main row is inserted only
     * while main_id is 0 or less, and main_id takes the returned id.
     */
    public void insertUpdateMain(boolean nuevoRegistro) {
        try {
            Constants.MAP_REG.put("fecha", DateFormat.format("yyyy-MM-dd", new Date()).toString());
            Constants.MAP_REG.put("fechaHora", DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString());
            Constants.MAP_REG.put("updated", DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString());
            Constants.MAP_REG.put("status", "3");
            Constants.MAP_REG.put("imei", func.getIMEI());
            if (Constants.main_id <= 0) {// Si no se ha llenado el principal
                //es el primer registro asi que la distancia recorrida y el total de puntos seran 0 y 1
                Constants.MAP_REG.put("total_puntos", "1");
                Constants.MAP_REG.put("dist_recorrido", "0");
                Constants.main_id = func.insertFromMap(dbH, "registros", Constants.MAP_REG);
            }
            // Runs on every call, so the starting totals of 1 point and 0 distance are at once
            // replaced by counts from the database.
            updateRegistro(Constants.main_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the point count and the travelled distance from the stored detail rows, writes
     * them to the main row and to the screen. An id of 0 or less does nothing.
     */
    public void updateRegistro(long reg_id) {
        if (reg_id > 0) {
            try {
                Map<String, String> m1 = new HashMap<String, String>();
                Map<String, String> m2 = new HashMap<String, String>();
                String totalPuntos = String.valueOf(func.getCuentaPuntos(dbH, String.valueOf(reg_id), m1));
                // m1 filters the distance query by registro_id.
                m1.put("registro_id", String.valueOf(reg_id));
                double dist_recor = dbH.getDistanciaRecorrida("registros_detalle", m1);
                Constants.MAP_REG.put("dist_recorrido", String.valueOf(dist_recor));
                // m3 is the same object as MAP_REG, not a copy, so every change below, including
                // the removal of "id", also changes the shared map.
                Map<String, String> m3 = Constants.MAP_REG;
                m3.put("dist_recorrido", String.valueOf(dist_recor));
                m3.put("total_puntos", totalPuntos);
                m3.put("updated", func.ahora());
                // The update sets no id column; m2 selects the row to change by id.
                if (m3.containsKey("id")) {
                    m3.remove("id");
                }
                m2.put("id", String.valueOf(reg_id));
                dbH.updateFromMap("registros", m3, m2);
                ((TextView) rootView.findViewById(R.id.txtPuntosGuardados)).setText(totalPuntos);
                TextView tvMetros = (TextView) rootView.findViewById(R.id.txt_distancia_recorrida);
                tvMetros.setText(String.valueOf(format3.format(dist_recor)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters: GPS values are copied first, then the main row is made sure to exist so
     * main_id is valid for registro_id, and only then is the detail inserted. The final
     * updateRegistro counts the new row, which the one inside insertUpdateMain could not.
     */
    public void insertUpdateDetalle() {
        try {
            Constants.MAP_REG_DET.put("fecha", DateFormat.format("yyyy-MM-dd", new Date()).toString());
            Constants.MAP_REG_DET.put("fechaHora", DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString());
            Constants.MAP_REG_DET.put("status", "1");
            Constants.MAP_REG_DET.put("imei", func.getIMEI());
            GPSPrincipalADetalle(); //setea el map general con los valores de gps al map del detalle
            insertUpdateMain(false);//crea el registro si no esta creado
            Constants.MAP_REG_DET.put("registro_id", String.valueOf(Constants.main_id));
            func.insertFromMap(dbH, "registros_detalle", Constants.MAP_REG_DET);
            updateRegistro(Constants.main_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only keys already present in MAP_REG are refreshed from the row; columns absent from the map
     * are ignored, and map keys without a column keep their values.
     */
    private void fillFormFromDB() {
        try {
            Cursor cursor = dbH.getWithId("registros", String.valueOf(Constants.main_id));
            if (cursor.moveToFirst()) {
                for (String key : Constants.MAP_REG.keySet()) {
                    int index = cursor.getColumnIndex(key);
                    if (index >= 0) {
                        Constants.MAP_REG.put(key, cursor.getString(cursor.getColumnIndex(key)));
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies five GPS entries; a key missing from MAP_REG is copied as null.
     */
    private void GPSPrincipalADetalle() {
        // copia los valores de GPS del registro principal al detalle
        Constants.MAP_REG_DET.put(Constants.nomLongitud, Constants.MAP_REG.get(Constants.nomLongitud));
        Constants.MAP_REG_DET.put(Constants.nomLatitud, Constants.MAP_REG.get(Constants.nomLatitud));
        Constants.MAP_REG_DET.put(Constants.nomDistancia, Constants.MAP_REG.get(Constants.nomDistancia));
        Constants.MAP_REG_DET.put(Constants.nomPrecision, Constants.MAP_REG.get(Constants.nomPrecision));
        Constants.MAP_REG_DET.put(Constants.nomHoraSat, Constants.MAP_REG.get(Constants.nomHoraSat));
    }


    /**
     * Acts only when status_app is 0, so a running or paused session keeps its button states.
     */
    public void habilitar(boolean flag) {
        try {
            if (Constants.status_app == 0) {
                Button btnPlay = (Button) rootView.findViewById(R.id.btnPlay);
                btnPlay.setClickable(flag);
                btnPlay.setEnabled(flag);
                Button btnPause = (Button) rootView.findViewById(R.id.btnPause);
                btnPause.setClickable(flag);
                btnPause.setEnabled(flag);
                Button btnStop = (Button) rootView.findViewById(R.id.btnStop);
                btnStop.setClickable(flag);
                btnStop.setEnabled(flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds new helper objects on every call and replaces the location listener. resetForm clears
     * main_id first, so getValues can then restore today's open record before the screen sections
     * and buttons are set.
     */
    public void setDefaults() {
    	 try {
    		func = new FuncionesGenerales(cntxt);
    	    dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);    	  
    	    tvLat = (TextView) rootView.findViewById(R.id.txtLat_reg);
            tvLon = (TextView) rootView.findViewById(R.id.txtLon_reg);
            tvAcc = (TextView) rootView.findViewById(R.id.txtAcc_reg);
            tvDist = (TextView) rootView.findViewById(R.id.txtVal3);
            lblInfoBottom = (TextView) rootView.findViewById(R.id.lblInfoBottom);
            lblInfoGPS = (TextView) rootView.findViewById(R.id.lblInfoGPS);
            Constants.mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (Constants.mlocListener != null)
                Constants.mlocManager.removeUpdates(Constants.mlocListener);
            Constants.mlocListener = new MyLocationListener(cntxt, tvLat, tvLon, tvAcc, tvDist, null, false, Constants.MAP_REG, lblInfoGPS);
            // Minimum time 0 and distance 0 ask for every GPS fix. Each setDefaults call registers
            // the newly created listener in place of the previous one.
            Constants.mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER,
           		 0,
                0, 
                Constants.mlocListener );
            // The GPS provider state is read once here; validateAndSetValues relies on this value.
            Constants.hasGPS = Constants.mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            //funciones iniciales
            resetForm();            
   		 	getValues();
   		 	checkUbicacion();
   		 	setTopInfo();
            setButtonListeners();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void getValues() {
        try {
            // method 0 means no location, 1 and 3 share the database lookup by ubicacion_id (case
            // 1 falls through into case 3), and 2 parses the scanned QR text.
            switch (Constants.method) {
            	case 0://sin ubicacion
	                Constants.ubicacion_id = -1;
	                break;
	            case 1:
	            	//manuales	            	
	            case 3://by codigo
	                Cursor cursor = dbH.selectRecordFromUbicaciones(String.valueOf(Constants.ubicacion_id));
	                if (cursor.moveToFirst()) {
	                	Constants.ubic_up_name = cursor.getString(cursor.getColumnIndex("name"));
	                	Constants.ubicacion_lat = cursor.getFloat(cursor.getColumnIndex("latitud"));
	                	Constants.ubicacion_lon = cursor.getFloat(cursor.getColumnIndex("longitud"));
		            }else{
		            	func.alert(getString(R.string.edo_no_ubicacion));
		            }
	                cursor.close();
	                break;  
	            case 2: //por texto QR
	                String rawText = Constants.qrRawText;
	                rawText = (rawText != null ? rawText : "");
	                if (rawText != null && rawText.compareTo("") != 0) {
	                	// Fields are split on '&': items[0] is the id and items[1] the name. For
	                	// example "7&Lote A" gives id 7, name "Lote A", lat 1 and lon -1. Fewer
	                	// than two fields or a non-numeric id throws into the catch.
	                	String[] items = rawText.split("&");
	                	Constants.ubicacion_id = Integer.valueOf(items[0]);
	                	Constants.ubic_up_name = items[1];
	                	//Toman lat/lon si estan disponibles
	                	Constants.ubicacion_lat = 1;
	                	Constants.ubicacion_lon = -1;
	                	// With at least 12 fields, the name becomes items[9] + "/" + items[1], and
	                	// items[10] and items[11] replace lat and lon when they are numeric.
	                	if(items.length - 1 >= 11){//Debe llegar hasta 11
							Constants.ubic_up_name = items[9] + "/" + items[1];
							if(func.isNumeric2(items[10]))
								Constants.ubicacion_lat = Float.valueOf(items[10]);
							if(func.isNumeric2(items[11]))
								Constants.ubicacion_lon = Float.valueOf(items[11]);
						}
	                }	           
	                break;
	        }
            // A positive result is taken as an existing record for today with status "3", and the
            // session resumes it by loading its columns; otherwise a new main row will be created
            // on the first point.
            if (Constants.ubicacion_id > 0) {
            	int existe = func.checkIfExists(dbH, func.hoy(), String.valueOf(Constants.ubicacion_id), "3");
            	if(existe > 0){
            		Constants.main_id = existe;
            		fillFormFromDB();
            	}else{
            		Constants.main_id = -1;
            	}
            	                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Without a valid location, five capture sections are hidden and the bottom label shows the
     * missing-location message. With one, they are shown and the label is cleared.
     */
    private void checkUbicacion(){
    	try{
    		String msg="";
            int visible=View.VISIBLE;
            if(Constants.ubicacion_id<=0){
                msg = getString(R.string.edo_no_ubicacion);
                visible=View.GONE;
            }
            LinearLayout lay = (LinearLayout)this.rootView.findViewById(R.id.divGPS);
            lay.setVisibility(visible);
            lay = (LinearLayout)this.rootView.findViewById(R.id.divInfoGral);
            lay.setVisibility(visible);
            lay = (LinearLayout)this.rootView.findViewById(R.id.divCaptura);
            lay.setVisibility(visible);
            lay = (LinearLayout)this.rootView.findViewById(R.id.divCaptura2);
            lay.setVisibility(visible);
            lay = (LinearLayout)this.rootView.findViewById(R.id.divBotonGlobal);
            lay.setVisibility(visible);
            TextView bottomInfo = (TextView)this.rootView.findViewById(R.id.lblInfoBottom);
            bottomInfo.setText(msg);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * A latitude or longitude of exactly 0 alerts, and the thrown exception is caught below, so
     * false is returned without writing the location id to MAP_REG.
     */
    private boolean setTopInfo() {
        try {
        	if((Constants.ubicacion_lat==0||Constants.ubicacion_lon==0)){
        		func.alert(getString(R.string.msg_error_no_QRPosicion));
        		throw new EmptyStackException();
        	}
        	if (Constants.ubicacion_id > 0) {
	        	// validateAndSetValues later requires this map entry to be a positive number.
	        	Constants.MAP_REG.put(Constants.fld_ubicacion_id, String.valueOf(Constants.ubicacion_id));//agregar este dato al main
	            txtVal1 = (TextView) rootView.findViewById(R.id.txtVal1);
	            txtVal2 = (TextView) rootView.findViewById(R.id.txtVal2);	            
	            txtVal1.setText(Constants.ubic_up_name);
	            txtVal2.setText(func.hoy());
            } else {
            	Constants.ubicacion_id = -1;
                Constants.qrRawText = "";
                // Writing "-1" makes the later validation fail its greater-than-zero check.
                Constants.MAP_REG.put(Constants.fld_ubicacion_id, String.valueOf(Constants.ubicacion_id));
                Constants.method = 0;//reinicia el metodo
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A disabled view is also removed from layout (GONE) rather than just hidden.
     */
    private void setVisible(View v, Boolean valor) {
        v.setEnabled(valor);
        v.setClickable(valor);
        if (valor) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Sets fixed values on the shared limit fields: records are not mandatory and the count is
     * 1000.
     */
    private void setLimits() {
        Constants.registrosObligados = false;
        Constants.numeroDeRegistros = 1000;
    }

    /**
     * Forgets the current main row; buttons are disabled only when no session is active.
     */
    private void resetForm() {
        Constants.main_id = -1;
        habilitar(false);
    }
    
    /**
     * A view holds one click listener, so each setDefaults call replaces the previous handlers
     * instead of adding to them.
     */
    public void setButtonListeners(){
		Button btnPlay = (Button) this.rootView.findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fnPlay(v);
			}
		});
		
		Button btnPause = (Button) this.rootView.findViewById(R.id.btnPause);
		btnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fnPause(v);
			}
		});
		
		Button btnStop = (Button) this.rootView.findViewById(R.id.btnStop);
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fnStop(v);
			}
		});
		
	 }
    
    /**
     * Clears the location and main row state before setDefaults, so the rebuilt screen has no
     * location and hides its capture sections, then switches to the Seleccion fragment.
     */
    public void finished(){
    	resetForm();
    	Constants.ubicacion_id = -1;
    	Constants.method = 0;
    	Constants.main_id = -1;
    	setDefaults();
    	func.changeFragment(cntxt, new Seleccion());
    }   

    private void clearTextBox(){
    }

}
