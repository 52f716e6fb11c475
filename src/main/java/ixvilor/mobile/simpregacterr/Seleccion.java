/*
 * Lets the user pick a location from a spinner filled from the locations table, or start a QR
 * scan, while live GPS fixes go to text fields and a list. The choice is written to static fields
 * in Constants (method, ubicacion_id, qrRawText), and the GPS listener is stored there too so a
 * later screen can unregister it. setDefaults runs the setup in a fixed order: helpers, views,
 * location listener, spinner and its listener, the registros map, buttons, then the location
 * count.
 */
package ixvilor.mobile.simpregacterr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;

public class Seleccion extends Fragment {

    TextView tvLat, tvLon, tvAcc, lblInfoBottom;
    
    Spinner cbo;
    View rootView;
    FuncionesGenerales func;
    Context cntxt;
    DBHelper dbH;
    
    boolean conListener = false;

    //Campo de la tabla que se muestra en el combo
    String fldTabla = "name";
    ListView lv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {        
        try {
        	rootView = inflater.inflate(R.layout.seleccion, container, false);
        	ListView listPoints = (ListView) rootView.findViewById(R.id.listPoints);
        	  
        	// cntxt must be set before setDefaults, because the FuncionesGenerales and DBHelper
        	// built there take it.
        	cntxt = getActivity();
            //Asigna el fragment activo
        	Constants.MAP_FR.put(Constants.tab_seleccion, this);
        	Constants.tab_active = Constants.tab_seleccion;                 
             
             //Setear valores iniciales
             setDefaults();
   
        	          
        return rootView;
        } catch(Exception e) {
        	e.printStackTrace();
        	return null;
        }
    }
	
	public void setDefaults() {
		try{
			func = new FuncionesGenerales(cntxt);
			dbH = new DBHelper(cntxt,Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
				
			//Posiciones
			tvLat = (TextView)rootView.findViewById(R.id.txtLat_sel);
			tvLon = (TextView)rootView.findViewById(R.id.txtLon_sel);
			tvAcc = (TextView)rootView.findViewById(R.id.txtAcc_sel);
			lblInfoBottom = (TextView)rootView.findViewById(R.id.lblInfoBottom);
			lv = (ListView) rootView.findViewById(R.id.listPoints);	
			
			//Crea una instancia de la clase myLocationListener
			Constants.mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);		
			// The listener of the screen shown before stops receiving fixes.
			if (Constants.mlocListener != null)
				Constants.mlocManager.removeUpdates(Constants.mlocListener);
			// The new listener is given the position text views, the list and Constants.MAP_REG,
			// so each fix it receives is shown on this screen.
			Constants.mlocListener =  new MyLocationListener(cntxt,tvLat,tvLon,tvAcc,
					null,lv,true,Constants.MAP_REG,lblInfoBottom);
			
			// Updates are requested only when both location permissions are granted; otherwise no
			// listener is registered and Constants.hasGPS keeps its previous value. A minimum time
			// and distance of 0 ask for every GPS fix.
			if (ActivityCompat.checkSelfPermission(cntxt, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED 
					&& ActivityCompat.checkSelfPermission(cntxt, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				Constants.mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, Constants.mlocListener);
				Constants.hasGPS = Constants.mlocManager.isProviderEnabled( LocationManager.GPS_PROVIDER ); 
			}
			
			
			cbo = null;
			//Obtener las ubicaciones
			cbo = (Spinner) rootView.findViewById(R.id.spin_list);	        
			// Fills the spinner with the id and the fldTabla column ("name") of the locations table.
			func.fillComboFromTable(dbH, Constants.cat_ubicaciones_name, cbo, "id, " + fldTabla, true);
			//Obliga a seleccionar la primer opción
			cbo.setSelection(0,false);	
			// The listener is attached after setSelection(0,false), so that call does not pass
			// through this handler.
			listenerToSpinner(cbo);
						
			//Inicializar el mapa del registro a partir de la tabla
			func.initializeMapFromTable("registros", Constants.MAP_REG);
	
			//Resetear la variable del registro
			resetRegistro(false);
			
			setButtonListeners();
			
			//Desplegar la lista
			updateList();
		
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
        
	
    /**
     * Opens the spinner's dropdown as if the user had tapped it.
     */
    public void fnListAll(View view){
    	try{
        	cbo = (Spinner) rootView.findViewById(R.id.spin_list);
        	cbo.performClick();
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    
    public void fnLeerQr(View view){
    	try {
    		// The cast requires cntxt to be an Activity; IntentIntegrator delivers the scan result
    		// back to that Activity.
    		IntentIntegrator integrator = new IntentIntegrator((Activity)cntxt);
            integrator.initiateScan();
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
 

	
    /**
     * Reads a count of locations from the first column of the first row. A count above 0, for
     * example 3, shows the list and the label formatted with 3. A count of 0 hides the list and
     * shows the no-locations message. An empty cursor leaves the views unchanged, and an exception
     * puts its message in the label in the error colour.
     */
    private void updateList() {
    	Cursor cur;
    	int listSize = 0;
    	TextView tv = (TextView) rootView.findViewById(R.id.lblUbicInfo);
    	TextView lblTitleUbic = (TextView) rootView.findViewById(R.id.lblTitleUbic);
    	try {
 
    		cur = dbH.getCountFromTable(Constants.cat_ubicaciones_name,true);
    		
        	//Establecer el conteo de ubicaciones
        	if(cur.moveToFirst()) {
        		listSize = cur.getInt(0);
        		//Al menos debe haber una ubicación
            	if(listSize>0){	
            		//Mostrar la lista
            		lv.setVisibility(View.VISIBLE);            		
            		lblTitleUbic.setVisibility(View.VISIBLE);
            		tv.setText(getString(R.string.lblUbicInfo,listSize));
            		tv.setTextColor(getResources().getColor(R.color.info_text));
            	}

            	else {// No hay ubicaciones, ocultar la lista
            		lv.setVisibility(View.GONE);
            		lblTitleUbic.setVisibility(View.GONE);
            		tv.setText(getString(R.string.msg_no_ubicaciones));
            		tv.setTextColor(getResources().getColor(R.color.error_color));
            	}               	        		
    		}//moveToFirst()           	
           	cur.close();
           			
    	} catch(Exception e){
    		e.printStackTrace();
    		tv.setText(e.getMessage());
    		tv.setTextColor(getResources().getColor(R.color.error_color));
    	}  		
    }	
	
	
	
	
    /**
     * Creates a fresh Registro fragment and switches to it only when navegar is true.
     */
    public void resetRegistro(boolean navegar) {
        Registro r = new Registro();
        //Navegar al fragment de registro si se pide
        if(navegar)
            func.changeFragment(cntxt,r);
        return;
    }
    
    
    
   

	
	
	public void setButtonListeners() {
        ((Button)rootView.findViewById(R.id.btnLeerQR)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fnLeerQr(v);
            }
        });
    }

    public void listenerToSpinner(Spinner spin) {

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
       	
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            	// The spinner choice replaces any earlier QR choice: method goes to 0 and
            	// qrRawText is cleared. An id of 5 becomes ubicacion_id 5, while an id of 0 or
            	// less becomes -1.
            	try {
                    //Establecer valores finales para tipo de método y Ubicación id
            		Constants.method = 0;
                    if(id > 0){
                        Constants.ubicacion_id = id;
                    } else
                        Constants.ubicacion_id = -1;
                    
                    Constants.qrRawText="";
            	} catch(Exception e){
            		e.printStackTrace();
            	}
            }
 
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            	// With nothing selected, all three fields are cleared so no location remains
            	// chosen.
            	Constants.method = 0;
                Constants.ubicacion_id = -1;
                Constants.qrRawText="";
            }

        });
  
    }
	
}
