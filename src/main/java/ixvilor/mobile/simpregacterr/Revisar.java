/*
 * Shows the app's SQLite data as HTML tables in a WebView, one table at a time. The spinner's
 * label goes to getTableInfo, which turns the label's position in R.array.mostrar_array into a
 * query and renders the cursor through FuncionesGenerales. For the registros view it also reveals
 * a date filter, and the Generar button reruns that query limited to the typed range. rootView
 * must be inflated before setDefaults, which creates the func and dbH helpers the handlers rely
 * on.
 */
package ixvilor.mobile.simpregacterr;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

public class Revisar extends Fragment {
	
	Spinner cbo;
	View rootView;
	FuncionesGenerales func;
	Context cntxt;
	DBHelper dbH;
	WebView webView;
	String style;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {        
        // Any failure while inflating or wiring is printed and null is returned, leaving the
        // fragment without a view.
        try {
        rootView = inflater.inflate(R.layout.revisar, container, false);        	       
        //Asigna el fragment activo
    	Constants.MAP_FR.put(Constants.tab_revision, this);
    	Constants.tab_active = Constants.tab_revision;
        
    	setDefaults();
    	setButtonListeners();
          
        return rootView;
        } catch(Exception e) {
        	e.printStackTrace();
        	return null;
        }
    }
	
	public void setDefaults() {
		try{
			cntxt = getActivity();
			func = new FuncionesGenerales(cntxt);
			dbH = new DBHelper(cntxt,Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
	
			cbo = (Spinner)rootView.findViewById(R.id.cboTablas);
	        webView = (WebView)rootView.findViewById(R.id.wbv);
		
	        // The labels come from the same array getTableInfo searches, so the order of
	        // R.array.mostrar_array decides which query each entry runs.
	        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
	                cntxt, R.array.mostrar_array, android.R.layout.simple_spinner_item);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        cbo.setAdapter(adapter);
	        
	        // Both calls run in this one callback: the loading text is written first, then
	        // replaced by the table HTML, or by an empty string if getTableInfo failed.
	        cbo.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent,
	                                       View view, int pos, long id) {
	                           	
	            	//Primero presenta los mensajes de espera
	                func.setHTMLValue(webView, getString(R.string.msg_cargando));
	                //Luego genera una tabla con la información si es que existe
	                func.setHTMLValue(webView, getTableInfo(cbo.getSelectedItem().toString()));
	                
	            }          
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {}
	        });
	        //Al principio genera un webview en blanco
	        webView.loadUrl("about:blank");
		
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	//Muestra u oculta el filtro de fechas
	private void mostrarFiltroFecha(boolean mostrar) {    			
		// Both date fields start at the same dbH.getDateLimit("max") value, so the first range
		// covers a single date until edited.
		rootView.findViewById(R.id.divFechas).setVisibility( mostrar ? View.VISIBLE : View.GONE );
		if(mostrar) {
			((DateDisplayPicker)rootView.findViewById(R.id.txtInicio)).setText(dbH.getDateLimit("max"));
			((DateDisplayPicker)rootView.findViewById(R.id.txtFin)).setText(dbH.getDateLimit("max"));	
		}
	}
	
	
	public void fnGenerar(View v){
		//Obtiene los registros entre las fechas y los carga en el web view
		String inicio = ((TextView)rootView.findViewById(R.id.txtInicio)).getText().toString();
		String fin = ((TextView)rootView.findViewById(R.id.txtFin)).getText().toString();
		String query;
		
		// Nothing happens unless validaFecha accepts the pair, and try-with-resources closes the
		// cursor even if the HTML step throws.
		if( func.validaFecha(inicio, fin) ) {
			
			query = getRegistrosQuery(" AND fecha BETWEEN '" + inicio
							+ "' AND '" + fin + "'");
						
			try (Cursor c = dbH.getCursorFromQuery(query)){
				
				String s = func.getHTMLTableFromCursor(c,"","","ver","registros");
				func.setHTMLValue(webView, s);
					
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	private String getRegistrosQuery(String filtro) {
		String u = Constants.cat_ubicaciones_name;
		// WHERE 1 = 1 lets filtro be empty or start with AND. The CASE turns status codes into
		// labels, so 2 shows as 'Por enviar' and any code outside 0 to 3 shows raw. The LEFT JOIN
		// keeps registros rows with no matching location.
		String q = "SELECT t.id, date(t.fechaHora) as Fecha,t.observacion as 'Referencia'," +
				"t.total_puntos as 'Puntos'," +
				"t.dist_recorrido as 'Dist. Recorrida',"+
				"t.cantidad_producto as 'Litros aplicados'," +
				"CASE " +
    			"   WHEN t.status = 0 THEN 'Eliminado' " +
    			"   WHEN t.status = 1 THEN 'Enviado' " +
    			"   WHEN t.status = 2 THEN 'Por enviar' " +
    			"   WHEN t.status = 3 THEN 'Pendiente' " +
    			"   ELSE t.status " +
    			"END as Status " +
				" FROM registros as t "+
				" LEFT JOIN " + u + " as u on t.ubicacion_id = u.id  "
				+" WHERE 1 = 1 " + filtro;
		
		return q;
		
	}
	
	
	public String getTableInfo(String tabla) {
		String html = "";
    	
    	try{
    		
	    	String[] labels = getResources().getStringArray(R.array.mostrar_array);
	    	//Recrear el objeto de conexion a BD
	        dbH.close();
	        dbH = new DBHelper(cntxt,Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
	        String nombreTabla = "registros";
	    	String u = Constants.cat_ubicaciones_name;
	    	String query = "";
	    	// Position 0 shows registros, 1 dumps the locations table, and anything else,
	    	// including -1 for a label not in the array, reads cat_ plus the lowercased label, so
	    	// a label Abc reads cat_abc.
	    	int pos = Arrays.asList(labels).indexOf(tabla);
	    	Cursor cur;
	    	switch(pos) {
	    	case 0:
	    		query = getRegistrosQuery("");
	    		cur = dbH.getCursorFromQuery(query);	    		
	    		html = func.getHTMLTableFromCursor(cur,"","","ver", nombreTabla);
	    		mostrarFiltroFecha(true);
	    		break;
	    	case 1:
	    		mostrarFiltroFecha(false);
	    		nombreTabla = Constants.cat_ubicaciones_name;
	    		query = "SELECT * FROM "+nombreTabla+" as t";
	    		cur = dbH.getCursorFromQuery(query);
	    		html = func.getHTMLTableFromCursor(cur,"","","ver",nombreTabla);
	    		break;
	    	default:
	    		mostrarFiltroFecha(false);
	    		query = "SELECT * FROM cat_"+tabla.toLowerCase();
	    		cur = dbH.getCursorFromQuery(query);
	    		html = func.getHTMLTableFromCursor(cur,"","","ver","cat_"+tabla.toLowerCase());
	    		break;
	    	}
	        
	        // Every branch assigns cur, so it can be closed here; dbH stays open only for position
	        // 0, where fnGenerar and the date fields keep using it.
	        cur.close();
	        //La conexion se conserva abierta para los registros
	        if(pos != 0)
	        	dbH.close();
    	}catch(Exception e) {
    		e.printStackTrace();
    		html = "";
    	}
        return html;
	}
	
	
	public void setButtonListeners() {
		((Button)rootView.findViewById(R.id.btnGenerar)).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	fnGenerar(v);
	        }
	    });
	}
	
}
