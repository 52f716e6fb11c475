/*
 * Sends pending records, those with status 2, to the server one at a time, or uploads the whole
 * SQLite database file. fnCargarDatos reads each pending row and its detail rows on the UI thread
 * into a map keyed 0 to n-1. The CargarDatos AsyncTask posts each entry to Constants.SYS_URL and
 * marks it status 1 once the server confirms it. NUM_REG and RegInsertados are shared between the
 * fragment and the task: the task counts accepted records and, when it ends, recounts pending ones
 * and refreshes the legend.
 */
package ixvilor.mobile.simpregacterr;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Subir_datos extends Fragment {

	View rootView;    	
	FuncionesGenerales func;
	TextView infoText;
	Context cntxt;
	DBHelper dbH;
	/**
	 * Holds the last server response; the background task overwrites it for every record.
	 */
	public JSONObject res;
	//numero de elementos a transmitir
	public int NUM_REG; 
	/**
	 * Reset by fnCargarDatos, raised by the task for each record stored as sent, and shown in
	 * onPostExecute.
	 */
	public int RegInsertados = 0;

	//Para la barra de información
	int delay=40;
	//Progreso de la barra de información, máximo de la barra de información	    
	int maxBarValue = 200;	    	    
	//Tipo de operación de la barra
	int typeBar = 1;
	
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {        
	        rootView = inflater.inflate(R.layout.subir_datos, container, false);
		
	        cntxt = getActivity();
	        func = new FuncionesGenerales(cntxt);
	        dbH = new DBHelper(cntxt,Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
    	
    	//Asigna el fragment activo
    	Constants.MAP_FR.put(Constants.tab_subir_datos, this);
    	Constants.tab_active = Constants.tab_subir_datos;
    	
        setDefaults();
               	
        return rootView;
    }
	
	
	
	
	public void setDefaults() {
		NUM_REG = dbH.getNumRegistrosPorStatus("registros", 2);
		updateLegend();
		setButtonListeners();
        infoText = (TextView)rootView.findViewById(R.id.lblInfoSubirArchivo);
        infoText.setText("");
	}

	/**
	 * Does nothing but alert when offline; an empty pending set gives the zero-records alert,
	 * whether the count is 0 or moveToFirst fails.
	 */
	public void fnCargarDatos(View view){
		
		RegInsertados = 0;
		
		if( func.isOnline() ) {
			try {
				
				dbH = new DBHelper(cntxt,Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
				// Obtener los registros pendientes por enviar
				Cursor crP = dbH.selectClavesPorStatus(2);
				
				maxBarValue = NUM_REG;
				
				Map<Integer, Map<String, String>> mapRegistros = new HashMap<Integer, Map<String, String>>();
				
				if (crP.getCount() > 0) {

					if (crP.moveToFirst()) { 
						int mainCount = 0;
						do { 
							//Pasar las columnas del registro a un mapa
							HashMap<String,String> map = new HashMap<String,String>();
							// Every column is stored as a string under its column name, which is
							// how doInBackground later sends it.
							for(int a = 0;a < crP.getColumnCount();a++) 
								map.put( crP.getColumnName(a), func.getStringValueFromCursor(crP, a) );

							//Agregar los detalles del registro
							int i = crP.getColumnIndex("id");
							// Detail rows are attached only when the row has an id column and at
							// least one detail exists; they travel as one JSON text under
							// "detalles".
							if( i >= 0) {
								long mainRecord = crP.getLong(i);					
								Cursor crDet = dbH.getAllDetallesWithMainId(String.valueOf(mainRecord));
								if(crDet.moveToFirst()) {
									//Agregar el array de json con los detalles
									map.put("detalles",func.cur2Json(crDet).toString());
								}					
								crDet.close();
							}
							// mainCount starts at 0 and rises by one per row, so the keys are
							// contiguous; doInBackground relies on this when it looks up 0 to
							// size-1.
							mapRegistros.put(mainCount,map);
							mainCount++;
						} while (crP.moveToNext()); 
						crP.close();

						//Enviar el map
						new CargarDatos().execute(mapRegistros);

					} else { // cero filas 
						func.alert(getString(R.string.msg_error_cero_registros));
					}
				} else { // No hay registros
					func.alert(getString(R.string.msg_error_cero_registros));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else { 
			func.alert(getString(R.string.msg_error_no_connection));
		}
	}    

	public void updateLegend() {
		((TextView)rootView.findViewById(R.id.lblConteo)).setText(getString(R.string.msg_registros_pendientes,String.valueOf(NUM_REG)));
	}

	public void fnSubirArchivo(View view){

		if( func.isOnline() ) {

			try {
				String rutaArchivo = "";

				infoText = (TextView)rootView.findViewById(R.id.lblInfoSubirArchivo);
				infoText.setText(getString(R.string.msg_esperando_subir_archivo));

				dbH = new DBHelper(cntxt,Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
				rutaArchivo = dbH.getReadableDatabase().getPath();

				//Agregar los campos del map los campos que se requieren
				HashMap<String,String> map = new HashMap<String,String>(); 
				map.put("IMEI",Constants.MyIMEI);
				// The app name is uppercased with spaces turned into underscores, so "Mi App" is
				// sent as "MI_APP".
				map.put("APP",Constants.SYS_APP_NAME.toUpperCase().replace(" ", "_"));

				// subirArchivo's boolean chooses the message; on success the waiting text is
				// cleared.
				if(func.subirArchivo(rutaArchivo, map)) {
					func.alert(getString(R.string.msg_ok_file_upload));
					infoText.setText("");
				}
				else {
					func.alert(getString(R.string.msg_error_file_upload));
					infoText.setText(getString(R.string.msg_error_file_upload));
				}
			}catch(Exception e){
				e.printStackTrace();
				//Mostrar la exepción sólo si está en modo de depuración
				if(Constants.isDebuggable) 
					func.alert(e.getMessage());
				else {
					func.alert(getString(R.string.msg_error_file_upload));
					infoText.setText(getString(R.string.msg_error_file_upload));
				}
			}
		} else { 
			func.alert(getString(R.string.msg_error_no_connection));
		}
	}   

	enum types {
		INTEGER,INT,TEXT,REAL,NULL
	};

	public void setButtonListeners() {
		((Button)rootView.findViewById(R.id.btnGlobal)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fnCargarDatos(v);
			}
		});            

		((Button)rootView.findViewById(R.id.btnSubirArchivo)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fnSubirArchivo(v);
			}
		});

	}

	private class CargarDatos extends AsyncTask<Map<Integer,Map<String,String>>,Integer,String>
	{
		ProgressDialog dialog;
		/**
		 * Evaluated when the task is constructed in fnCargarDatos, so the progress bar's maximum
		 * is the pending count at that moment.
		 */
		int MAX_VAL = dbH.getNumRegistrosPorStatus("registros", 2);

		@Override
		public void onPreExecute() {
			
			dialog = new ProgressDialog(cntxt);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMax(MAX_VAL);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}
		@Override
		public void onProgressUpdate(Integer... values){
			// Each accepted record publishes 1, so the bar reaches MAX_VAL only when every pending
			// record was stored as sent.
			dialog.incrementProgressBy(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		public void onPostExecute(String result){
			
			// Recounting after the loop makes the legend show only records still at status 2, for
			// example 5 pending with 3 accepted leaves 2.
			func.alert(getString(R.string.msg_registros_insertados,String.valueOf(RegInsertados)));
			dialog.dismiss();
			
			//Obtener el conteo de elementos pendientes
			NUM_REG = dbH.getNumRegistrosPorStatus("registros", 2);
			updateLegend();
			super.onPostExecute(result);
		}

		@Override
		public String doInBackground(Map<Integer,Map<String,String>> ... map) {

			try {
				//Obtener todos los registros con status 2 = pendiente por enviar
				Map<Integer,Map<String,String>> mp =  map[0];
				//No ejecuta nada si el tamaño de la lista en cero
				if(mp.size() <= 0) 
					return null;

				List<NameValuePair> nvp;

				// Only map[0] is used, read by the keys 0 to size-1 that fnCargarDatos created.
				for(int a = 0; a < mp.size();a++) {
					
					//Para validar la transaccion
					boolean insertado = true;

					List<HashMap<String,String>> lst = new ArrayList<HashMap<String,String>>();

					HashMap<String,String> tmpn = new HashMap<String,String>();

					//Cojer los datos del map principal
					Map<String,String> map2 = mp.get(a);

					// Keys listed in Constants.MAP_CAMBIA_NOMBRE are sent under their mapped name;
					// others keep the column name. If two keys end up with the same name, the
					// later put wins.
					for (final String key : map2.keySet()) {					
						//Validar si el campo debe cambiarse de nombre para enviarse
						String nomNueva = Constants.MAP_CAMBIA_NOMBRE.containsKey(key) ? Constants.MAP_CAMBIA_NOMBRE.get(key) : key; 
						tmpn.put(nomNueva,map2.get(key));
					}

					try {					

						//ENVIAR LOS DATOS AL SERVIDOR
						tmpn.put("id_bd_cel", tmpn.get("id"));
						nvp = func.getListFromMap(tmpn);

						res = null;

						// If the connection drops mid-loop, that record is skipped with its status
						// unchanged.
						if(func.isOnline()) {							
							try {	
								res = func.getJSONFromUrl(Constants.SYS_URL,nvp);
								
								if ( (res != null) ) {
									
									// A record counts as sent only when success is 1 and msg is
									// exactly "Insertado"; any other reply leaves it at status 2,
									// so the next run sends it again.
									if ( res.has("success") && !res.isNull("success") && 
											(res.getInt("success") == 1) 
											&& res.has("msg") && !res.isNull("success") && 
											(res.getString("msg").compareTo("Insertado") == 0) ) {
										//Actualizar el status al registro en base de datos como enviado
										ArrayList<NameValuePair> vp = new ArrayList<NameValuePair>();
										vp.add(new BasicNameValuePair("status","1"));

										// The progress bar and RegInsertados advance only when the
										// local update to status 1 succeeds.
										insertado = dbH.modificar(Integer.valueOf(tmpn.get("id")),vp);

										if(insertado) {
											publishProgress(1);
											RegInsertados++;
											vp.clear();
										}										
									}
								}

							} catch(JSONException jex) {
								jex.printStackTrace();	
									ArrayList<NameValuePair> vp = new ArrayList<NameValuePair>();
									//Marcar el registro como pendiente por enviar
									vp.add(new BasicNameValuePair("status","2"));
									// A response that cannot be read as the expected JSON writes
									// status 2 again, keeping the record pending.
									insertado = dbH.modificar(Integer.valueOf(tmpn.get("id")),vp);

									if(insertado) {
										func.alert(getString(R.string.msg_error_insertar));
										vp.clear();
										dialog.dismiss();
									}
							}
							
						}

					} catch (Exception except) {
						except.printStackTrace();
							ArrayList<NameValuePair> vp = new ArrayList<NameValuePair>();
							//Marcar el registro como pendiente por enviar
							vp.add(new BasicNameValuePair("status","2"));
							// Any other failure for this record also rewrites status 2, and the
							// loop goes on to the next entry.
							insertado = dbH.modificar(Integer.valueOf(tmpn.get("id")),vp);

							if(insertado) {
								func.alert(getString(R.string.msg_error_insertar));
								dialog.dismiss();
							}
						
					}

				}// seguir con el for

			}catch(Exception e){
				e.printStackTrace();
			}
			// The result is always null; onPostExecute ignores it.
			return null;

		}
	}


}
