/*
 * Lets the user pick local database tables and refresh them one by one. createList asks DBHelper
 * for the tables among a fixed set of four names and lays out a checked checkbox for each, two per
 * row; a select-all checkbox toggles every one of them. Pressing the sync button gathers the
 * checked names and starts SyncCat, which calls updateTable for each on a background thread while
 * a progress dialog advances one step per table. The final alert reports how many tables finished.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashSet;

import org.json.JSONObject;

public class sync_cat extends Fragment {
    View rootView;
    Context cntxt;
    FuncionesGenerales func;
    DBHelper dbH;
    private JSONObject res;
    private int NUM_REG;
    /**
     * Count of tables whose updateTable call returned without throwing in the current run; reset
     * in fnStartSync and shown by onPostExecute.
     */
    private int RegInsertados = 0;
    TextView tv;
    /**
     * Number of tables checked when the sync started; used as the progress dialog's maximum.
     */
    int MAX_VALUE;
    int delay = 40;
    int maxBarValue = 200;
    int typeBar = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sync_cat, container, false);
        cntxt = this.getActivity();
        func = new FuncionesGenerales(cntxt);
        dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
        // Registers this fragment under its tab and marks that tab as active.
        Constants.MAP_FR.put(Constants.tab_sync, this);
        Constants.tab_active = Constants.tab_sync;

        setDefaults();
        return rootView;
    }

    public void setDefaults(){
        try{
            createList();
            setButtonListeners();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void createList(){
        TableLayout table = (TableLayout)rootView.findViewById(R.id.tbl_tables);
        TableRow tr = new TableRow(cntxt);

        int colnum = 1;

        tr.setLayoutParams(new TableLayout.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.MATCH_PARENT
        ));

        // Names offered to getTablesFromDatabase; only tables it returns from this set get a
        // checkbox, so a name absent from the database is not listed.
        HashSet<String> set_tables = new HashSet<String>();
        set_tables.add("cat");
        set_tables.add("pilotos");
        set_tables.add("ordenes");
        set_tables.add("aviones");

        // Try-with-resources closes the cursor even if building the rows throws.
        try(Cursor cursor = dbH.getTablesFromDatabase(set_tables)){
            if(cursor.moveToFirst()){
                do{
                    // colnum counts the next free column starting at 1, so a row is flushed after
                    // two checkboxes. With four tables the rows are [a, b] and [c, d]; with three,
                    // the last row holds one.
                    if(colnum == 3){
                        table.addView(tr);
                        tr = new TableRow(cntxt);
                        tr.setLayoutParams(new TableLayout.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT,
                                1.0f
                        ));
                        colnum = 1;
                    }

                    CheckBox checkBox = new CheckBox(cntxt);
                    checkBox.setText(cursor.getString(cursor.getColumnIndex("name")));
                    checkBox.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    ));
                    checkBox.setChecked(true);
                    tr.addView(checkBox);
                    colnum++;
                }while(cursor.moveToNext());
                // Adds the last, possibly partly filled row; with an empty cursor no row is added
                // at all.
                table.addView(tr);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fnStartSync(View v){
        try {
            HashSet<String> set_checked = new HashSet<String>();
            TableLayout tl_tables = (TableLayout)rootView.findViewById(R.id.tbl_tables);

            // Every child is cast to TableRow and CheckBox, so this relies on tbl_tables holding
            // only what createList built. Any other view throws, the catch prints it and no sync
            // starts.
            for(int x=0; x < tl_tables.getChildCount(); x++){
                TableRow tr_table = ((TableRow)tl_tables.getChildAt(x));

                for(int y=0; y < tr_table.getChildCount(); y++){
                    CheckBox cb_table = (CheckBox) tr_table.getChildAt(y);
                    if(cb_table.isChecked()){
                        set_checked.add(cb_table.getText().toString());
                    }
                }
            }

            RegInsertados = 0;
            // With three boxes checked the dialog runs from 0 to 3. With none checked the task
            // still runs with a maximum of 0 and reports 0 tables.
            MAX_VALUE = set_checked.size();
            new SyncCat().execute(set_checked);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setButtonListeners(){
        Button btnSync = (Button) rootView.findViewById(R.id.start_sync);

        btnSync.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                fnStartSync(v);
            }
        });

        CheckBox chk_all = (CheckBox)rootView.findViewById(R.id.chk_sel_all);

        chk_all.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    TableLayout tl_tables = (TableLayout)rootView.findViewById(R.id.tbl_tables);
                    for(int x=0; x < tl_tables.getChildCount(); x++){
                        // Only exact TableRow and CheckBox classes are touched, so other children
                        // are skipped instead of cast.
                        if(tl_tables.getChildAt(x).getClass() == TableRow.class){
                            TableRow tr_tables = (TableRow)tl_tables.getChildAt(x);
                            for(int y=0; y < tr_tables.getChildCount(); y++){
                                if(tr_tables.getChildAt(y).getClass() == CheckBox.class){
                                    CheckBox tr_cb = (CheckBox)tr_tables.getChildAt(y);
                                    tr_cb.setChecked(isChecked);
                                }
                            }
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private class SyncCat extends AsyncTask<HashSet<String>, Integer, String> {
        Cursor c;
        ProgressDialog dialog;

        /**
         * Runs on the UI thread before doInBackground, so the dialog is showing before the first
         * table is processed.
         */
        @Override
        protected void onPreExecute (){
            dialog = new ProgressDialog(cntxt);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(MAX_VALUE);
            // Taps outside the dialog do not close it.
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate (Integer...values){
            // Each publishProgress(1) from doInBackground adds one step here on the UI thread.
            dialog.incrementProgressBy(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground returns; the count is passed as a string
            // into the msg_tablas_actualizadas format.
            func.alert(cntxt.getString(R.string.msg_tablas_actualizadas,String.valueOf(RegInsertados)));
            dialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(HashSet<String>... tables) {
            try {
                HashSet<String> tbls_to_sync = tables[0];

                // The first failing table stops the remaining ones
                try{
                    // HashSet iteration order is unspecified, so which tables get updated before a
                    // failure is not fixed between runs.
                    for (String table: tbls_to_sync) {
                        func.updateTable(table, true);

                        publishProgress(1);
                        // Incremented only after updateTable returns, so a failing table is not
                        // counted.
                        RegInsertados++;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
                func.alert(e.getMessage());
                dialog.dismiss();
            }

            // The result is not used; onPostExecute reads RegInsertados instead.
            return null;
        }
    }
}
