/*
 * Hosts the app's navigation drawer and swaps fragments into it. Start-up runs in two stages:
 * onCreate checks that the app may run and calls onCreate2 only when permissions are already held;
 * otherwise onRequestPermissionsResult calls onCreate2 once the request returns. onCreate2 builds
 * the layout, reads the device IMEI into Constants and hands control to continuarEjecucion. A
 * ZXing scan result is stored in Constants by onActivityResult and turned into a Registro fragment
 * on the next onResume, linked by the change_fragment flag.
 */
package ixvilor.mobile.simpregacterr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    Context cntxt;
    FuncionesGenerales func;
    DBHelper dbH;
    int fr_index = 0;
    /**
     * Set by onActivityResult after a successful scan and consumed by onResume, which opens
     * Registro and clears it so the switch happens once per scan.
     */
    private boolean change_fragment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cntxt = this;
        func = new FuncionesGenerales(cntxt);
        dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

        // If puedeEjecutar passes but Constants.hasAllPerms is false, nothing more happens here
        // and the layout stays unset until onRequestPermissionsResult calls onCreate2.
        if(func.puedeEjecutar(cntxt)){
            if(Constants.hasAllPerms) onCreate2();
        }else{
            func.alert("No se ha podido ejecutar la aplicación, por favor intente abrirla de nuevo");
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {


            case Constants.permsRequestCode: {
                boolean todos_perms = true;

                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        todos_perms = false;
                    }
                }

                // With a denial and no earlier record of full permissions, the user is told and
                // puedeEjecutar is called again instead of building the screen.
                if(!todos_perms && !Constants.hasAllPerms){
                    String mensage = getString(R.string.msg_error_no_permissions);
                    func.alert(mensage);
                    func.puedeEjecutar(cntxt);
                }else{
                    onCreate2();
                }

                // Cleared on both branches once this request code has been handled.
                Constants.isAskingPermissions = false;
            }
        }
    }

    public void onCreate2() {
        // Lifts StrictMode thread checks for the main thread, so disk or network access made on it
        // from here on is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The layout is set here rather than in onCreate, so findViewById below only works after
        // this line.
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.lblOptAbrir, R.string.lblOptCerrar);

        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Constants.MyIMEI = func.getIMEI();

        // While Constants.isAskingIMEI is true the activity neither finishes nor continues; it
        // waits with the layout shown. Outside that case a null or empty IMEI ends the activity.
        if(!Constants.isAskingIMEI && (Constants.MyIMEI == null || Constants.MyIMEI.isEmpty())){
            finish();
            return;
        }

        if(!Constants.isAskingIMEI) {
            func.continuarEjecucion(this);
        }
    }

    @Override
    protected void onResume() {
        try {
            // Android delivers onActivityResult before onResume, so a scan finished in the same
            // return is picked up here.
            if(change_fragment){
                Registro registro = new Registro();
                func.changeFragment(cntxt, registro);
                change_fragment = false;
            }
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does it ask before
        // finishing.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(getString(R.string.msg_saliendo))
                    .setMessage(getString(R.string.msg_salir))
                    .setPositiveButton(getString(R.string.lbl_si), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Stop the activity
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.lbl_no), null)
                    .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        item.setChecked(true);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The selected item is kept in static Constants.selectedItem, so the previous one is
        // unchecked before the new one is checked, leaving a single checked item.
        if(Constants.selectedItem != null) Constants.selectedItem.setChecked(false);

        int id = item.getItemId();
        Constants.selectedItem = item;
        Constants.selectedItem.setChecked(true);

        switch(id){
            case R.id.nav_about:
                func.showAbout(cntxt);
                break;
            case R.id.nav_exit:
                this.finish();
                break;
			case R.id.nav_seleccion:
                Seleccion seleccion = new Seleccion();
                func.changeFragment(cntxt, seleccion);
                break;
			case R.id.nav_revisar:
                Revisar revisar = new Revisar();
                func.changeFragment(cntxt, revisar);
                break;
            case R.id.nav_subir_datos:
                 Subir_datos subir_datos = new Subir_datos();
                 func.changeFragment(cntxt, subir_datos);
                 break;
            case R.id.nav_sync_cat:
                sync_cat sincronizar = new sync_cat();
                func.changeFragment(cntxt, sincronizar);
                break;
            // Any id not listed above falls back to Seleccion.
            default:
                Seleccion seleccion2 = new Seleccion();
                func.changeFragment(cntxt, seleccion2);
                break;
        }

        // Returning true tells NavigationView to show the item as selected.
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // parseActivityResult returns null when requestCode is not the one IntentIntegrator
            // used, so results from other activities are ignored.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    // A cancelled scan leaves everything unchanged.
                    if(resultCode == RESULT_OK){
                        if(resultCode != RESULT_CANCELED) {
                            String rawText = result.getContents();

                            // Method 2 and the raw scanned text are left in Constants for the
                            // fragment opened in onResume.
                            Constants.method = 2;
                            Constants.qrRawText = rawText;

                            change_fragment = true;
                        }
                    }
                }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
