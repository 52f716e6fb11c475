/*
 * Keeps one SQLite database for the app and wraps the SQL around it. The constructor fills the
 * static table list DB_TABLES. onCreate runs the four CREATE statements taken from Constants, then
 * seeds each listed table from a pipe-delimited asset file through fillTable. onUpgrade drops
 * every listed table and calls onCreate again. The other methods each get a database from the
 * helper, build SQL from their arguments (many are fixed to registros or registros_detalle), and
 * either return a Cursor for the caller to read or read one value themselves. Most failures are
 * caught, printed and turned into -1, false, null, "" or "-1".
 */
package ixvilor.mobile.simpregacterr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

/**
 * As a SQLiteOpenHelper subclass, the framework calls onCreate when the database file has no
 * schema yet and onUpgrade when the version given to the constructor is higher than the stored
 * one; both receive the open database being set up.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Scratch text shared across calls: onCreate, both selectDetalles overloads and the boolean
     * and String overloads of selectFromTable write it and then run it, so after any of them it
     * holds the last statement built on this instance.
     */
    String qry = "";
    /**
     * Only a write position for the constructor's array fills; it is reset to 0 before each array
     * is filled.
     */
    int index= 0;

    /**
     * Static, so every DBHelper instance rewrites the same five slots with the same names;
     * onCreate seeds and onUpgrade drops tables in this order.
     */
    static String[] DB_TABLES = new String[5];
    static String[] DB_CATALOGOS = new String[1];
    Map<String, String> Declarations;

    /**
     * Kept so fillTable can open the seed files under assets while onCreate runs.
     */
    Context context;

    /**
     * Column name from Constants that the two-argument getIDFechaCampo compares with its id
     * argument.
     */
    String fldId = Constants.nomIdentif;

    /**
     * Hands name, factory and version straight to SQLiteOpenHelper and opens nothing itself; the
     * tables are first created when a later getReadableDatabase or getWritableDatabase call finds
     * no schema.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        index = 0;
        // Writes slot 0 of the shared Constants.catalogos array, which must have at least one
        // element or this line throws ArrayIndexOutOfBoundsException.
        Constants.catalogos[index] = "cat_productos";

        // Exactly five names fill the five-slot DB_TABLES; a sixth assignment would throw unless
        // the array is enlarged first.
        index = 0;
        DB_TABLES[index] = "registros"; index++;
        DB_TABLES[index] = "registros_detalle"; index++;
        DB_TABLES[index] = "cat_ubicaciones"; index++;
        DB_TABLES[index] = "cat_productos"; index++;
        DB_TABLES[index] = "settings"; index++;

    }

    /**
     * The tables are created before any seeding because fillTable inserts into them. Any
     * exception, from a CREATE or from seeding, is printed and not rethrown, so the
     * getWritableDatabase call that triggered creation reports no error.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try{

            qry = Constants.CreateQryRegistros;

            db.execSQL(qry);

            qry = Constants.CreateQryRegistrosDetalle;

            db.execSQL(qry);

            qry = Constants.CreateQryCatUbicaciones;
            db.execSQL(qry);

            qry = Constants.CreateQryCatProductos;
            db.execSQL(qry);

            // Every name in DB_TABLES is passed to fillTable. An SQLiteException or IOException
            // inside fillTable becomes a false return and the loop moves on to the next table. Any
            // other exception ends the loop through the catch below.
            for (String table: DB_TABLES) {
                fillTable(db, table);
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Throws data away rather than migrating it: each table listed in DB_TABLES is dropped, then
     * onCreate builds and seeds them again. The old and current version numbers are not compared.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int old, int current) {

        try{

            for (String table: DB_TABLES) {
                // "if exists" lets the drop succeed for a table that was never created.
                db.execSQL("drop table if exists " + table + ";");
            }

            // onCreate catches its own errors, so a failed rebuild does not reach the catch below.
            onCreate(db);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Copies each name/value pair into a ContentValues as strings and inserts one row into
     * registros. The result is the row id from SQLiteDatabase.insert, which itself returns -1 on a
     * constraint failure instead of throwing. The catch also returns -1, so callers cannot tell
     * the two cases apart. If a name appears twice in params, the later value wins because
     * ContentValues.put overwrites.
     */
    public long insertar(List<NameValuePair> params){
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues valores = new ContentValues();

            for (int i = 0 ;i < params.size();i++){
                // A pair whose value is null throws NullPointerException on toString here, which
                // the catch turns into -1.
                valores.put(params.get(i).getName().toString(),params.get(i).getValue().toString());
            }

            long value = db.insert("registros", null, valores);

            // Closes the database obtained from the helper; the next helper call reopens it
            // through getWritableDatabase.
            db.close();

            return value;

        }catch (Exception exc){
            exc.printStackTrace();
            return -1;
        }

    }

    /**
     * Works like the list version but for any table, and uses insertOrThrow, so constraint
     * violations raise exceptions that the catch turns into -1. The key "id" is left out so SQLite
     * assigns the key. The comparison is case-sensitive, so a key "ID" would still be inserted.
     */
    public long insertar(String table, Map<String, String> keysMap){
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues valores = new ContentValues();

            for (String key: keysMap.keySet()) {
                if (key.compareTo("id") != 0 ){
                    valores.put(key,keysMap.get(key));
                }
            }

            long value = db.insertOrThrow(table, null, valores);

            db.close();

            return value;

        }catch (Exception exc){
            exc.printStackTrace();
            return -1;
        }

    }

    /**
     * Unlike insertar, this keeps an "id" key. Passing an existing id makes replaceOrThrow delete
     * the conflicting row and insert this one in its place; without an id it acts as a plain
     * insert. Returns the row id, or -1 after any exception.
     */
    public long insertReplace(String table, Map<String, String> keysMap){
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues valores = new ContentValues();

            for (String key: keysMap.keySet()) {
                valores.put(key,keysMap.get(key));
            }
            long value = db.replaceOrThrow(table, null, valores);
            db.close();

            return value;

        }catch (Exception exc){
            exc.printStackTrace();
            return -1;
        }

    }

    /**
     * Updates the registros row whose id matches and reports success only when exactly one row
     * changed. An unknown id (zero rows) gives false, as does any exception.
     */
    public boolean modificar(int id, List<NameValuePair> params) {
        try{

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues valores = new ContentValues();

            for (int i = 0 ;i < params.size();i++){
                valores.put(params.get(i).getName().toString(),params.get(i).getValue().toString());
            }

            // The id is an int, so the where clause becomes text such as " id=42"; the values in
            // valores are bound by update itself.
            int valor =
                    db.update("registros", valores, " id=" + id,null);

            db.close();

            return valor == 1;

        }catch (Exception exc){
            exc.printStackTrace();
            return false;
        }

    }

    /**
     * Map form of the list overload. Unlike insertar(table, map) it keeps an "id" key, so
     * including one also writes that value into the row's id column.
     */
    public boolean modificar(int id, Map<String, String> keysMap) {
        try{

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues valores = new ContentValues();

            for (String key: keysMap.keySet()) {
                valores.put(key, keysMap.get(key) );
            }

            int valor =
                    db.update("registros", valores, " id=" + id,null);

            db.close();

            return valor == 1;

        }catch (Exception exc){
            exc.printStackTrace();
            return false;
        }

    }

    /**
     * Extends modificar to any table that has an id column; returns true only when exactly one row
     * was updated.
     */
    public boolean updateWithMap(String table, int id, Map<String, String> keysMap) {
        try{

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues valores = new ContentValues();

            for (String key: keysMap.keySet()) {
                valores.put(key, keysMap.get(key) );
            }

            int valor =
                    db.update(table, valores, " id=" + id,null);

            db.close();

            return valor == 1;

        }catch (Exception exc){
            exc.printStackTrace();
            return false;
        }

    }

    /**
     * The where text goes to update unchanged and with no arguments, so it must be complete SQL
     * such as "clave = 'A1'". A null where updates every row, and the result is then true only if
     * the table held exactly one row.
     */
    public boolean updateWithMap(String table, String where, Map<String, String> keysMap) {
        try{

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues valores = new ContentValues();

            for (String key: keysMap.keySet()) {
                valores.put(key, keysMap.get(key) );
            }

            int valor =
                    db.update(table, valores, where,null);

            db.close();

            return valor == 1;

        }catch (Exception exc){
            exc.printStackTrace();
            return false;
        }

    }

    /**
     * Sets status to 2 on every row of each table in the set, which holds only registros;
     * selectDetalles labels status 2 as 'Por Enviar'. Returns true whenever the statement runs,
     * whatever number of rows it changed.
     */
    public boolean regresarTodos() {
        try{
            // Each table gets its own independent update, so the unspecified HashSet iteration
            // order does not affect the result.
            Set<String> listTables = new HashSet<>();

            listTables.add( "registros" );
            SQLiteDatabase db = this.getWritableDatabase();

            for (String key: listTables) {
                db.execSQL("update " + key + " SET status = 2" );
            }

            db.close();

            return true;

        }catch (Exception exc){
            exc.printStackTrace();
            return false;
        }

    }

    /**
     * Reads assets/db/<table>.txt as UTF-8, builds INSERT statements of up to 200 rows each, and
     * runs them on the db passed in; during onCreate that is the database being created. Returns
     * false on an SQLiteException or an IOException, including a missing asset. Statements that
     * ran before a failing one are not undone here. Other runtime exceptions propagate to the
     * caller.
     */
    public boolean fillTable(SQLiteDatabase db, String table){
        Map<Integer, String> mapQueriesSQL;
        int band=0;
        String linea="";
        String[] parts;
        String qry = "";
        String header = "";

        try
        {
            // All batches are collected first and run only after the whole file has been read, so
            // an error while reading leaves the table with no rows from this file.
            mapQueriesSQL = new HashMap<>();

            InputStream in = context.getAssets().open( "db/" + table + ".txt");
            // When available() reports 0 the file is not parsed, so no statements are built and
            // the method returns true.
            if (in.available() > 0) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

                int numRegistros =0;
                while ((linea = reader.readLine()) !=null )
                {
                    // Fields are split on a literal '|'. String.split drops trailing empty fields,
                    // so a data line ending in '|' yields fewer values than the header has
                    // columns.
                    parts = linea.split("\\|");
                    // The first line holds the column names
                    if (band==0){
                        // The header is built once and reused as the start of every batch; e.g. a
                        // first line "id|name" in cat_productos.txt gives "INSERT INTO
                        // cat_productos ( id,name)  VALUES ".
                        header = "INSERT INTO "+table+" ( ";
                        for(int i=0;i<parts.length;i++){
                            header +=parts [i]+ ",";
                        }
                        // Removes the comma left after the last column name.
                        header = header.substring(0,header.length()-1);
                        header += ")  VALUES ";
                        qry = header;
                        // band changes to 1 so every later line is read as data.
                        band=1;
                        continue;
                    }
                    //Preparamos la declaración SQL
                    qry+= "(";
                    // Each value becomes a quoted SQL literal after two literal rewrites: the
                    // three characters \*n become a newline and every double quote is removed. For
                    // example, a line a|b"c gives ('a','bc').
                    for(int i=0;i < parts.length ; i++){
                        qry += "'" + parts [i].replace("\\*n","\n").replace("\"","") + "',";
                    }
                    // Drops the comma after the last value before the row's closing parenthesis.
                    qry = qry.substring(0,qry.length()-1);

                    // Each row ends with a comma ready for the next row; the last one is replaced
                    // when the batch is closed.
                    qry += "),";

                    numRegistros++;

                    // Rows are inserted in batches of 200
                    if (numRegistros == 200 ) {
                        // Turns the final comma into a semicolon; e.g. the 200th row changes
                        // "...('x','y')," into "...('x','y');".
                        qry = qry.substring(0,qry.length()-1);
                        qry += ";";

                        // Keys start at 1 and grow by one per batch, so size()+1 is always a key
                        // not yet used.
                        mapQueriesSQL.put( mapQueriesSQL.size()+1, qry);

                        // The next batch starts again from the saved INSERT prefix, with the row
                        // counter reset.
                        qry = header;
                        numRegistros =0;

                    }
                }
                // Flushes the last partial batch: 450 data rows give batches of 200, 200 and 50. A
                // file with only a header leaves numRegistros at 0 and adds nothing.
                if (numRegistros>0){
                    qry = qry.substring(0,qry.length()-1);
                    qry += ";";

                    mapQueriesSQL.put( mapQueriesSQL.size()+1, qry);

                }

            }
            in.close();

            // Statements run in the map's key iteration order on the caller's db; no transaction
            // is opened here.
            for (Integer i: mapQueriesSQL.keySet() ) {
                db.execSQL( mapQueriesSQL.get(i) );

            }
            return true;

        }catch (SQLiteException exc){  exc.printStackTrace();  return false; } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Deletes the registros row with this id and returns true only when exactly one row was
     * removed; a missing id or any exception gives false.
     */
    public boolean eliminar(int id) {


        try{

            SQLiteDatabase db = this.getWritableDatabase();

            int value = db.delete("registros", " id=" + id, null);

            db.close();

            return value == 1;

        }catch (Exception exc){
            exc.printStackTrace();
            return false;
        }

    }

    /**
     * Returns id and name of every row, ordered by name (column 2). A table without both columns
     * makes rawQuery throw SQLiteException, and null is returned. The caller owns the cursor and
     * has to close it.
     */
    public Cursor selectFromTabla(String table){

        SQLiteDatabase db = null;
        Cursor c;

        try {
            db = this.getWritableDatabase();
            c = db.rawQuery("SELECT id, name from " + table + " order by 2", null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Lists the cycles of one land selection with production year and crop name. The inner join
     * drops cycles whose cultivo_id has no match in cultivos. Rows are ordered by the Ciclo
     * column. seleccionId is inserted as-is, so it has to be a valid SQL value such as 12.
     */
    public Cursor SelectCiclos(String seleccionId){

        SQLiteDatabase db = null;
        Cursor c;

        try {
            db = this.getWritableDatabase();
            c = db.rawQuery("" +
                    "SELECT d.id, d.ciclo_id as 'Ciclo', d.ano_produccion as 'Año', cult.name as Cultivo " +
                    "FROM seleccion_terreno_ciclo d " +
                    "INNER JOIN cultivos cult ON d.cultivo_id = cult.id " +
                    "WHERE d.seleccion_terreno_id = " + seleccionId + " order by 2 ", null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Filters on both id and table_id, the same pair the location joins in selectDetalles and the
     * exclusion in getNearlyPoints use. Opens a readable database, unlike the one-argument
     * overload.
     */
    public Cursor selectRecordFromUbicaciones(String id, String tableId){


        SQLiteDatabase db = null;
        Cursor c;

        try {
            db = this.getReadableDatabase();
            c = db.rawQuery("select " + "* " +   " from " + Constants.cat_ubicaciones_name + " WHERE id = " + id + " AND table_id = " + tableId, null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Filters by id only, so rows sharing that id under different table_id values all come back.
     */
    public Cursor selectRecordFromUbicaciones(String id){


        SQLiteDatabase db = null;
        Cursor c;

        try {
            db = this.getWritableDatabase();
            c = db.rawQuery("select " + "* " +   " from  " + Constants.cat_ubicaciones_name + "   WHERE id = " + id, null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * clave is a bound argument, so quotes and other characters are matched literally;
     * String.valueOf turns a null clave into the text "null", not a SQL NULL.
     */
    public Cursor selectRecordFromClave(String clave){


        SQLiteDatabase db = null;
        Cursor c;

        try {
            db = this.getWritableDatabase();
            c = db.rawQuery("select " + "* " +   " from  registros WHERE clave = ?", new String[]{ String.valueOf(clave) });

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Every column of the registros row with this id; an empty cursor means there is no such row.
     */
    public Cursor selectRecordFromID(String id){


        SQLiteDatabase db = null;
        Cursor c;

        try {
            db = this.getWritableDatabase();
            c = db.rawQuery("select " + "* " +   " from  registros WHERE id = " + id, null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Same single-row lookup for any table that has an id column; table and id are both placed in
     * the SQL text.
     */
    public Cursor selectRecordFromID(String table, String id){


        SQLiteDatabase db = null;
        Cursor c;

        try {
            db = this.getWritableDatabase();
            c = db.rawQuery("select " + "* " +   " from  " + table + " WHERE id = " + id, null);
            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Builds a display query whose aliases act as captions. The name is upper-cased only for the
     * switch, so "records" and "Records" both pick the first branch, while the default branch uses
     * the name as given. The statement is stored in the shared qry field before it runs.
     */
    public Cursor selectDetalles(String table, String id){


        SQLiteDatabase db = null;
        Cursor c;

        try {
            db = this.getWritableDatabase();

            switch (table.toUpperCase()) {
                case "RECORDS":
                    // The location comes from a LEFT JOIN, so a record with no matching location
                    // keeps its row and shows '(id) ' plus the raw location id. The INNER JOINs to
                    // actions and phenology drop a record whose action_id or phenology_id has no
                    // catalogue row, which leaves an empty cursor. Status 1, 2 and 3 show as
                    // 'Enviado', 'Por Enviar' and 'Pendiente'; any other value shows as 'Otro'.
                    qry =
                            "SELECT t.datetime_cel as Fecha_Hora, t.datetime_satellite as Hora_Sat" +
                                    ", CASE WHEN u. name IS NOT NULL THEN u. name ELSE '(id) ' || t." + Constants.fld_ubicacion_id + "  END as Ubicacion " +
                                    ", t.longitude as Longitud, t.latitude as Latitud, t.accuracy as Precisión, t.distance_location as Distancia_a_Trampa" +
                                    ", CASE WHEN t.status = 1 THEN 'Enviado' WHEN t.status = 2 THEN 'Por Enviar' WHEN t.status = 3 THEN 'Pendiente' ELSE 'Otro' END as Status" +

                                    ", act.description as Actividad" +
                                    ", fen.description as Fenologia" +

                                    ", t.table_id, t.capture as Captura" +
                                    " FROM " + "registros as t " +
                                    "LEFT JOIN " + Constants.cat_ubicaciones_name + " as u ON t." + Constants.fld_ubicacion_id + " = u.id AND t.table_id = u.table_id " +
                                    "INNER JOIN actions as act on act.action_id = t.action_id " +
                                    "INNER JOIN phenology as fen on fen.phenology_id = t.phenology_id " +
                                    " WHERE t.id = " + id;
                    break;
                case "LOCATIONS":
                    // This branch reads a fixed table named locations, not
                    // Constants.cat_ubicaciones_name, and gives each column a Spanish caption as
                    // its alias.
                    qry = "SELECT " +
                            " id" +
                            ", name as 'Código' " +
                            ", program_id as 'Programa ID' " +
                            ", program_name as 'Programa' " +
                            ", fld_city_name as 'Campo/Comunidad' " +
                            ", trap_type_id as 'Tipo Trampa ID' " +
                            ", trap_type_name as 'Tipo Trampa' " +
                            ", lure_id as 'Atrayente ID' " +
                            ", lure_name as 'Atrayente' " +
                            ", problem_id as 'Problema ID' " +
                            ", problem_name as 'Problema' " +
                            ", latitude as 'Latitud' " +
                            ", longitude as 'Longitud' " +
                            ", table_id as 'Tabla ID' " +
                            ", status " +
                            " FROM " + "locations " +
                            " WHERE id = " + id;
                    break;
                default:
                    // Any other table returns all its columns for this id, under the alias t.
                    qry = " SELECT *" +
                            " FROM " + table + " as t" +
                            " WHERE id = " + id + " ";
            }

            c = db.rawQuery(qry, null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Same three branches as the two-argument version, with two differences: the RECORDS branch
     * leaves out t.table_id, and the LOCATIONS branch also filters on table_id. The RECORDS and
     * default branches ignore tableId.
     */
    public Cursor selectDetalles(String table, String id, String tableId){


        SQLiteDatabase db = null;
        Cursor c;

        try {
            db = this.getWritableDatabase();

            switch (table.toUpperCase()) {
                case "RECORDS":
                    qry =
                            "SELECT t.datetime_cel as Fecha_Hora, t.datetime_satellite as Hora_Sat" +
                                    ", CASE WHEN u. name IS NOT NULL THEN u. name ELSE '(id) ' || t." + Constants.fld_ubicacion_id + "  END as Ubicacion " +
                                    ", t.longitude as Longitud, t.latitude as Latitud, t.accuracy as Precisión, t.distance_location as Distancia_a_Trampa" +
                                    ", CASE WHEN t.status = 1 THEN 'Enviado' WHEN t.status = 2 THEN 'Por Enviar' WHEN t.status = 3 THEN 'Pendiente' ELSE 'Otro' END as Status" +

                                    ", act.description as Actividad" +
                                    ", fen.description as Fenologia" +

                                    ", t.capture as Captura" +
                                    " FROM " + "registros as t " +
                                    "LEFT JOIN " + Constants.cat_ubicaciones_name + " as u ON t." + Constants.fld_ubicacion_id + " = u.id AND t.table_id = u.table_id " +
                                    "INNER JOIN actions as act on act.action_id = t.action_id " +
                                    "INNER JOIN phenology as fen on fen.phenology_id = t.phenology_id " +
                                    " WHERE t.id = " + id;
                    break;
                case "LOCATIONS":
                    qry = "SELECT " +
                            " id" +
                            ", name as 'Código' " +
                            ", program_id as 'Programa ID' " +
                            ", program_name as 'Programa' " +
                            ", fld_city_name as 'Campo/Comunidad' " +
                            ", trap_type_id as 'Tipo Trampa ID' " +
                            ", trap_type_name as 'Tipo Trampa' " +
                            ", lure_id as 'Atrayente ID' " +
                            ", lure_name as 'Atrayente' " +
                            ", problem_id as 'Problema ID' " +
                            ", problem_name as 'Problema' " +
                            ", latitude as 'Latitud' " +
                            ", longitude as 'Longitud' " +
                            ", table_id as 'Tabla ID' " +
                            ", status " +
                            " FROM " + "locations " +
                            " WHERE id = " + id + " AND table_id = " + tableId;
                    break;
                default:
                    qry = " SELECT *" +
                            " FROM " + table + " as t" +
                            " WHERE id = " + id + " ";
            }

            c = db.rawQuery(qry, null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }


    /**
     * Selects only the given columns and cuts the comma after the last one. An empty set makes the
     * cut remove the space after SELECT, giving " SELECT FROM ...", which fails and returns null.
     * HashSet order decides the column order in the cursor, so read columns by name, not by
     * position.
     */
    public Cursor selectRecordFromID(HashSet<String> fields, String table, String id){


        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();

            String qry = " SELECT ";
            for (String field: fields) {
                qry += field + ",";
            }
            qry = qry.substring(0,qry.length()-1);

            qry += " FROM " + table + " WHERE id = " + id;

            return db.rawQuery(qry, null);
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }


    /**
     * All registros rows with this status; e.g. 2 returns the rows regresarTodos has marked.
     */
    public Cursor selectClavesPorStatus(int status){


        SQLiteDatabase db = null;
        Cursor c;

        try {
            db = this.getWritableDatabase();
            c = db.rawQuery("SELECT t.* FROM registros t " +
                    "WHERE t.status = " + status, null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * fecha is bound as an argument, while id is spliced into the SQL and compared with the fldId
     * column, so id must be a literal such as 17. More than one id can come back.
     */
    public Cursor getIDFechaCampo(String fecha, String id){


        SQLiteDatabase db = null;
        Cursor c;

        try {
            db=this.getWritableDatabase();
            c=db.rawQuery("SELECT id from registros WHERE fecha = ? AND " + fldId + " = " + id, new String[]{ String.valueOf(fecha) });

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * At most one id comes back: ORDER BY 1 DESC LIMIT 1 keeps the highest id with this date,
     * location and status.
     */
    public Cursor getIDFechaCampo(String fecha, String ubicacion, String status){


        SQLiteDatabase db = null;
        Cursor c;

        try {
            db=this.getWritableDatabase();
            c=db.rawQuery("SELECT id from registros WHERE fecha = ? AND " + Constants.fld_ubicacion_id + " = " + ubicacion + " AND status = " + status +  " ORDER BY 1 DESC LIMIT 1 ", new String[]{ String.valueOf(fecha) });

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Same newest-id lookup as the three-argument overload, against any table that has fecha, the
     * location column and status.
     */
    public Cursor getIDFechaCampo(String table, String fecha, String ubicacion, String status){


        SQLiteDatabase db = null;
        Cursor c;

        try {
            db=this.getWritableDatabase();
            c=db.rawQuery("SELECT id from " + table + " WHERE fecha = ? AND " + Constants.fld_ubicacion_id + " = " + ubicacion + " AND status = " + status +  " ORDER BY 1 DESC LIMIT 1 ", new String[]{ String.valueOf(fecha) });

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Finds the newest registros id whose registro_id equals ubicacion_id, whose fecha lies within
     * the last Constants.numeroDeDiasAtras days, and whose Constants.nomStatus column equals
     * capture_id. With numeroDeDiasAtras = 7 the bound is DATE('now', '-7 day'). SQLite evaluates
     * 'now' in UTC, so near midnight the window can differ from local time.
     */
    public Cursor getLastRecordForUbicacionId(String ubicacion_id, String capture_id){


        SQLiteDatabase db = null;
        Cursor c;

        try {
            db=this.getWritableDatabase();
            c=db.rawQuery( " SELECT id " +
                    " FROM registros " +
                    " WHERE registro_id = " + ubicacion_id + " " +
                    " AND DATE(fecha) >= DATE('now', '-" + String.valueOf(Constants.numeroDeDiasAtras) + " day') " +
                    " AND " + Constants.nomStatus + " = " + capture_id +
                    " ORDER BY 1 DESC LIMIT 1 ", null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * visita_id is the first bound argument. getFiltrosFromMap then appends one "AND key = ?" per
     * filter and adds its value to args in the same step, which keeps placeholders and values in
     * line. The keys themselves are spliced in as column names. An empty map leaves only the
     * registro_id condition.
     */
    public Cursor getIDDetalleVerif(String visita_id, Map <String, String> mapFilters){


        SQLiteDatabase db = null;
        Cursor c;

        List<String> args = new ArrayList<>();
        args.add(String.valueOf(visita_id));
        String qry = " SELECT id from registros_detalle WHERE registro_id = ? ";
        qry += getFiltrosFromMap(mapFilters, args);

        try {
            db=this.getWritableDatabase();

            c=db.rawQuery(qry, args.toArray(new String[0]));

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Finds a catalogue id by name, ignoring case and surrounding spaces. The id column comes from
     * Constants.mapCatalogosID for the table, with "id" as the fallback when the table is not
     * mapped. Returns the id as text, "" when no row matches, or "-1" when SQLite throws.
     */
    public String getIDPorValor(String table, String valor){


        SQLiteDatabase db = null;
        Cursor c;
        String result = "";

        try {
            String id = "id";
            db=this.getWritableDatabase();
            // Any exception from this lookup is ignored, so the "id" default set above stays; a
            // missing table key is handled by the null check instead.
            try{
                id = Constants.mapCatalogosID.get(table);
            } catch (Exception ignored) {

            }
            if (id == null) id = "id";
            String qry = "SELECT " + id + " FROM " + table + " WHERE lower(trim(name)) = ? LIMIT 1 ";
            // The value is lowered and trimmed in Java and the column in SQL, so " Norte " matches
            // "norte". SQLite's lower() folds only ASCII letters, so accented capitals stored in
            // name will not match. A null valor throws NullPointerException, which the
            // SQLiteException catch does not handle.
            c=db.rawQuery(qry, new String[]{ valor.toLowerCase().trim() });

            // Because of LIMIT 1 this loop runs at most once.
            if (c.moveToFirst())
                do
                {
                    id = c.getString(0);
                    result = id;

                }while (c.moveToNext());
            c.close();
            db.close();
            return result;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return "-1";
        }

    }

    /**
     * Same idea, but it always returns the id column and compares against the given campo column;
     * the value is lowered and trimmed in Java and again in SQL.
     */
    public String getIDPorValor(String table, String valor, String campo){


        SQLiteDatabase db = null;
        Cursor c;
        String result = "";

        try {
            db=this.getWritableDatabase();
            c=db.rawQuery("SELECT id from " + table + " WHERE lower(trim(" + campo + ")) = lower(trim(?)) LIMIT 1 ", new String[]{ valor.toLowerCase().trim() });

            if (c.moveToFirst())
                do
                {
                    String id = c.getString(0);
                    result = id;

                }while (c.moveToNext());
            db.close();
            return result;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return "-1";
        }

    }

    /**
     * Exact, case-sensitive match on name. The id argument picks the column returned, and at most
     * one row comes back.
     */
    public Cursor getCursorByName(String table, String valor, String id){


        SQLiteDatabase db = null;
        Cursor c;

        try {
            db=this.getWritableDatabase();
            c=db.rawQuery("SELECT " + id + " from " + table + " WHERE name = ? LIMIT 1 ", new String[]{ String.valueOf(valor) });

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Reverse of getIDPorValor: the name for an id, "" when no row has it, "-1" when SQLite
     * throws. A row whose name is NULL returns null.
     */
    public String getValorPorID(String table, String id){


        SQLiteDatabase db = null;
        Cursor c;
        String result = "";

        try {
            db=this.getWritableDatabase();
            c=db.rawQuery("SELECT name from " + table + " WHERE id = " + id + " LIMIT 1 ", null);

            if (c.moveToFirst())
                do
                {
                    String valor = c.getString(0);
                    result = valor;

                }while (c.moveToNext());
            db.close();
            return result;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return "-1";
        }

    }

    /**
     * Same as above, but reads the given campo column instead of name.
     */
    public String getValorPorID(String table, String id, String campo){


        SQLiteDatabase db = null;
        Cursor c;
        String result = "";

        try {
            db=this.getWritableDatabase();
            c=db.rawQuery("SELECT " + campo + " from " + table + " WHERE id = " + id + " LIMIT 1 ", null);

            if (c.moveToFirst())
                do
                {
                    String valor = c.getString(0);
                    result = valor;

                }while (c.moveToNext());
            db.close();
            return result;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return "-1";
        }

    }

    /**
     * Follows cat_unidad_produccion.empresa_id to cat_empresas and returns that row's name, or ""
     * when the unit or the row it points to is missing.
     */
    public String getEmpresaFromUP(String unidad_id){


        SQLiteDatabase db = null;
        Cursor c;
        String result = "";

        try {
            db=this.getWritableDatabase();
            c=db.rawQuery("SELECT cat_empresas.name " +
                    "FROM cat_empresas INNER JOIN cat_unidad_produccion " +
                    "ON cat_unidad_produccion.empresa_id = cat_empresas.id " +
                    "WHERE cat_unidad_produccion.id = " + unidad_id + " " +
                    "LIMIT 1 ", null);

            if (c.moveToFirst())
                do
                {
                    String valor = c.getString(0);
                    result = valor;

                }while (c.moveToNext());
            db.close();
            return result;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return "-1";
        }

    }

    /**
     * Runs one statement with no result. execSQL runs a single SQL statement, and an SQLite error
     * is reported as false. The database is closed afterwards, as in the insert and update
     * helpers.
     */
    public boolean execute(String qry){


        SQLiteDatabase db = null;

        try {
            db=this.getWritableDatabase();
            db.execSQL(qry);
            db.close();
            return true;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return false;
        }

    }

    /**
     * Same query as selectFromTabla: id and name ordered by name.
     */
    public Cursor selectFromTable(String table){

        SQLiteDatabase db = null;
        Cursor c;

        try {
            db = this.getWritableDatabase();
            c = db.rawQuery("SELECT id, name from " + table + " order by 2", null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Varieties of one crop, id and name, ordered by name; cultivo_id is spliced into the SQL.
     */
    public Cursor getVariedades(String cultivo_id){

        SQLiteDatabase db = null;
        Cursor c;

        try {
            db = this.getWritableDatabase();
            c = db.rawQuery("SELECT id, name from variedades WHERE cultivo_id = " + cultivo_id + " order by 2", null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Id/name list of any table ordered by name, giving the same rows as selectFromTable(table).
     */
    public Cursor getQuimicos(String table){

        SQLiteDatabase db = null;
        Cursor c;

        try {
            db=this.getWritableDatabase();

            c = db.rawQuery("SELECT id,name from " + table + " order by 2", null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * For CAT_MODULOS_NUEVA the name is prefixed with punto and the status column is added; e.g.
     * punto 3 with name Riego gives "3 - Riego", and rows sort by punto first. For other tables,
     * rows with a NULL name are skipped.
     */
    public Cursor selectFromTable(String table, boolean conSelecccionar){

        SQLiteDatabase db = null;
        Cursor c;

        try {
            db=this.getWritableDatabase();

            switch (table.toUpperCase()) {
                case "CAT_MODULOS_NUEVA":
                    qry = "SELECT id, punto || ' - ' || name as name, status FROM " + table + " ORDER BY punto,2 ";
                    break;
                default:
                    qry = "SELECT id, name from " + table + " WHERE name IS NOT NULL order by 2";
            }

            c = db.rawQuery(qry, null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * For PHENOLOGY and ACTIONS the table's own key is returned as id, matching the keys
     * getCreateQryCatalogos declares for those two tables, so code that reads an id column works
     * for every catalogue. campos is inserted as given.
     */
    public Cursor selectFromTable(String table, String campos){

        SQLiteDatabase db = null;
        Cursor c;

        try {
            db=this.getReadableDatabase();

            switch (table.toUpperCase()) {
                case "PHENOLOGY":
                    qry = "SELECT phenology_id as id, " + campos + " FROM " + table;
                    break;
                case "ACTIONS":
                    qry = "SELECT action_id as id, " + campos + " FROM " + table;
                    break;
                default:
                    qry = "SELECT " + campos + " FROM " + table;
            }

            c = db.rawQuery(qry, null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Returns a one-row cursor with column Cuenta. "WHERE 1 = 1" lets the optional " AND status =
     * 1 " be appended without checking whether a WHERE already exists.
     */
    public Cursor getCountFromTable(String table, boolean soloUsados){

        SQLiteDatabase db = null;
        Cursor c;
        String filtro = soloUsados ? " AND status = 1 " : "";

        try {
            db=this.getReadableDatabase();

            String qry = "SELECT COUNT(1) AS Cuenta FROM " + table + " WHERE 1 = 1 " + filtro;

            c = db.rawQuery(qry, null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Finds locations inside a rectangle around the point using plain BETWEEN on the stored
     * coordinates. The half-widths are Constants.distLat and Constants.distLon divided by
     * 111000.0; e.g. distLat = 555 gives 0.005. The value derived from distLat bounds the latitud
     * column and the one from distLon bounds the longitud column.
     */
    public Cursor getNearlyPoints(Double latitud, Double longitud){

        SQLiteDatabase db = null;
        Cursor c;

        Double dis_longitud = (Double)111000.0;
        Double dis_latitud = (Double)111000.0;

        dis_longitud = Constants.distLat / dis_longitud;
        dis_latitud = Constants.distLon / dis_latitud;

        String nomTabla = Constants.cat_ubicaciones_name;

        try {
            db=this.getWritableDatabase();

            // Doubles are concatenated using Java's toString, so latitud 19.5 with half-width
            // 0.005 becomes "latitud BETWEEN (19.5 - 0.005 ) AND (19.5 + 0.005 )" and SQLite does
            // the arithmetic. A null coordinate prints as "null", the range becomes NULL and no
            // row matches.
            String qry =
                    "SELECT id"
                            + ", name"
                            + ", longitud, latitud"
                            + " FROM " + nomTabla
                            + " WHERE "
                            + " longitud BETWEEN (" + longitud + " - " + dis_latitud + " ) AND (" + longitud + " + " + dis_latitud + " ) "
                            + " AND "
                            + " latitud BETWEEN (" + latitud + " - " + dis_longitud + " ) AND (" + latitud + " + " + dis_longitud + " ) ";

            c = db.rawQuery(qry, null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Uses the same rectangle as the two-argument overload, adds table_id to the result, and
     * leaves out locations that already have a registros row dated today with status 1 or 2.
     */
    public Cursor getNearlyPoints(Double latitud, Double longitud, boolean soloNuevoDia){

        SQLiteDatabase db = null;
        Cursor c;

        Double dis_longitud = (Double)111000.0;
        Double dis_latitud = (Double)111000.0;

        dis_longitud = Constants.distLat / dis_longitud;
        dis_latitud = Constants.distLon / dis_latitud;

        String nomTabla = Constants.cat_ubicaciones_name;

        // Today's date in the device's local time, formatted yyyy-MM-dd; it must equal the stored
        // fecha text exactly for the exclusion to apply.
        String fecha = DateFormat.format("yyyy-MM-dd", new Date()).toString();

        // Leaves out locations already recorded today
        String ptnLastRecord =
                "AND id || '-' || table_id NOT IN ( " +
                        "SELECT DISTINCT location_id || '-' || table_id " +
                        "FROM  registros " +
                        "WHERE  fecha = '" + fecha + "' " +
                        "AND status BETWEEN " + 1 + " AND " + 2 + ") ";

        try {
            db=this.getWritableDatabase();

            // ptnLastRecord is appended after the rectangle and compares composite "id-table_id"
            // strings. For example, location 12 in table 3 is '12-3', so a location is hidden only
            // by a record from today that matches both values.
            String qry =
                    "SELECT id, name, longitud, latitud, table_id " +
                            "FROM " + nomTabla + " " +
                            "WHERE  " +
                            "longitud BETWEEN (" + longitud + " - " + dis_latitud + " ) AND (" + longitud + " + " + dis_latitud + " ) " +
                            "AND  " +
                            "latitud BETWEEN (" + latitud + " - " + dis_longitud + " ) AND (" + latitud + " + " + dis_longitud + " ) "
                            + " " + ptnLastRecord;

            c = db.rawQuery(qry, null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * A null or empty campos selects every column. filtro is appended after "WHERE 1 = 1 ", so it
     * must start with AND (e.g. " AND status = 1") or be "". A null filtro appends the text
     * "null", the query fails, and null is returned.
     */
    public Cursor SelectFromTabla(String table, String campos, String filtro){

        SQLiteDatabase db = null;
        Cursor c;

        String campo = campos == null || campos.compareTo("") == 0 ? "*" : campos ;

        String sqlQry = "SELECT " + campo + " FROM " + table + " WHERE 1 = 1 " + filtro;

        try {
            db=this.getWritableDatabase();
            c = db.rawQuery(sqlQry, null);
            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Same as the three-argument form with an optional ORDER BY; passing null leaves the row order
     * to SQLite.
     */
    public Cursor SelectFromTabla(String table, String campos, String filtro, String orderBy){

        SQLiteDatabase db = null;
        Cursor c;

        String campo = campos == null || campos.compareTo("") == 0 ? "*" : campos ;

        String sqlQry = "SELECT " + campo + " FROM " + table + " WHERE 1 = 1 " + filtro;

        if (orderBy != null) {
            sqlQry += " ORDER BY  " + orderBy;
        }

        try {
            db=this.getWritableDatabase();
            c = db.rawQuery(sqlQry, null);
            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    public Cursor getColumns(){

        SQLiteDatabase db = null;
        Cursor c;

        String sqlQry = " PRAGMA table_info('registros')";

        try {
            db=this.getWritableDatabase();
            c = db.rawQuery(sqlQry, null);
            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * newVisita is spliced into the SQL, while the filter values are bound. args starts empty, so
     * the first placeholder added by getFiltrosFromMap takes the first filter value.
     */
    public Cursor getCountDetalle(String newVisita, Map <String, String> mapFilters){

        SQLiteDatabase db = null;
        Cursor c;

        List<String> args = new ArrayList<>();
        String qry = " SELECT count(1) FROM registros_detalle " +
                "WHERE registro_id = " + newVisita;
        qry += getFiltrosFromMap(mapFilters, args);

        try {
            db=this.getWritableDatabase();
            c = db.rawQuery(qry, args.toArray(new String[0]));
            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    public Cursor getColumns(String table) {

        SQLiteDatabase db = null;
        Cursor c;

        String sqlQry = " PRAGMA table_info('" + table + "')";

        try {
            db=this.getWritableDatabase();
            c = db.rawQuery(sqlQry, null);
            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Joins the column names, each with a leading space and a trailing comma, then drops the last
     * comma; e.g. columns id and name give " id, name". Returns "" for a table that has no columns
     * or does not exist.
     */
    public String getColumns(String table, boolean soloNombres) {

        SQLiteDatabase db = null;
        Cursor c;

        String sqlQry = " PRAGMA table_info('" + table + "')";

        String result = "";

        try {
            db=this.getReadableDatabase();
            c = db.rawQuery(sqlQry, null);
            if (c.moveToFirst()) {
                do{
                    int columnIndex = c.getColumnIndex("name");
                    String valor = c.getString(columnIndex);

                    result += " " + valor + ",";

                }while (c.moveToNext());

                return result.substring(0, result.length() - 1 );
            }

            return "";
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return result;
        }

    }

    /**
     * Runs the given SELECT text as-is with no bound arguments; the caller owns the returned
     * cursor.
     */
    public Cursor getCursorFromQuery(String SQL_Query) {

        SQLiteDatabase db = null;
        Cursor c;
        String sqlQry = SQL_Query;

        try {
            db=this.getWritableDatabase();
            c = db.rawQuery(sqlQry, null);
            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Lists user tables by name, with a constant 1 as the first column, leaving out the
     * framework's android_metadata and SQLite's sqlite_sequence.
     */
    public Cursor getTablesFromDatabase() {

        SQLiteDatabase db = null;
        Cursor c;

        String sqlQry = "SELECT 1, name " +
                "FROM sqlite_master " +
                "WHERE type='table' " +
                "AND name NOT IN ('android_metadata', 'sqlite_sequence') " +
                "ORDER BY name";

        try {
            db=this.getWritableDatabase();
            c = db.rawQuery(sqlQry, null);
            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Adds one LIKE condition per requested name, each wrapped in %, so part of a name is enough;
     * e.g. {"cat"} matches cat_productos and cat_ubicaciones. An empty set adds no condition and
     * lists every table.
     */
    public Cursor getTablesFromDatabase(HashSet <String> vTables) {

        SQLiteDatabase db = null;
        Cursor c;

        String sqlQry = "SELECT 1, name " +
                "FROM sqlite_master " +
                "WHERE type='table' " +
                "AND name NOT IN ('android_metadata', 'sqlite_sequence') ";

        List<String> args = new ArrayList<>();
        String ptnQry = "(";
        for (String tableName: vTables) {
            ptnQry += "name LIKE ? OR ";
            args.add("%" + tableName + "%");
        }
        if (!vTables.isEmpty()) {
            // Cuts the trailing "OR " (three characters), leaving "name LIKE ? " before the
            // closing parenthesis is added.
            ptnQry = ptnQry.substring(0, ptnQry.length() - 3);
            ptnQry += ")";

            sqlQry +=
                    "AND " + ptnQry;
        }

        // Valid in both cases because the text before it ends in a space or in ')'.
        sqlQry += "ORDER BY name";

        try {
            db=this.getWritableDatabase();
            c = db.rawQuery(sqlQry, args.toArray(new String[0]));
            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Verification points of one unit type, with name returned under the alias Nombre and rows
     * ordered by name.
     */
    public Cursor getPuntosVerificacion(String id){

        SQLiteDatabase db = null;
        Cursor c;
        String qry = "SELECT id, name as Nombre FROM cat_puntos_verif " +
                "WHERE tipo_up_id = " + id + " " +
                "ORDER BY name ";

        try {
            db=this.getWritableDatabase();
            c = db.rawQuery(qry, null);
            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Verifications under one verification point, id and name, ordered by name.
     */
    public Cursor getVerificaciones(String id){

        SQLiteDatabase db = null;
        Cursor c;
        String qry = "SELECT id, name FROM cat_verificaciones " +
                "WHERE punto_verif_id = " + id + " " +
                "ORDER BY name ";

        try {
            db=this.getWritableDatabase();
            c = db.rawQuery(qry, null);
            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Name is composed as punto ' - ' name, e.g. punto 2 and name Agua give '2 - Agua'; rows sort
     * by punto and then by that composed text.
     */
    public Cursor getVerificacionesPorModuloYTipo(String modulo_id, String tipo_id){

        SQLiteDatabase db = null;
        Cursor c;
        String qry = "SELECT id, punto || ' - ' || name  as name FROM cat_verificaciones_nueva " +
                "WHERE modulo_id = " + modulo_id + " " +
                "AND tipo_cuestion_id = " + tipo_id + " " +
                "ORDER BY punto ASC, 2";

        try {
            db=this.getWritableDatabase();
            c = db.rawQuery(qry, null);
            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Returns the observacion text under the alias Nombre for one verification.
     */
    public Cursor getObservaciones(String id){

        SQLiteDatabase db = null;
        Cursor c;
        String qry = "SELECT id, observacion as Nombre FROM cat_observaciones " +
                "WHERE verificacion_id = " + id + " " +
                "ORDER BY name ";

        try {
            db=this.getWritableDatabase();
            c = db.rawQuery(qry, null);
            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Unordered id and name list of any catalogue, with name aliased Nombre.
     */
    public Cursor getCursorCatalogo(String table) {
        SQLiteDatabase db = null;
        Cursor c;
        String qry = "SELECT id, name as Nombre FROM " + table;

        try {
            db=this.getWritableDatabase();
            c = db.rawQuery(qry, null);
            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * filtro names the SQL aggregate applied to fecha: "MIN" gives the earliest stored date and
     * "MAX" the latest. An aggregate with no GROUP BY always returns one row, so an empty
     * registros table yields null here.
     */
    public String getDateLimit(String filtro) {
        SQLiteDatabase db = null;
        Cursor c;
        String qry = "" +
                "SELECT " + filtro + "(fecha) as Fecha FROM registros" +
                "";

        try {
            db=this.getWritableDatabase();
            c = db.rawQuery(qry, null);
            if (c.moveToFirst())
            {

                int columnIndex = c.getColumnIndex("Fecha");
                String valor = c.getString(columnIndex);

                return valor;
            }
            Calendar c1 = Calendar.getInstance();
            SimpleDateFormat dfDate  = new SimpleDateFormat("yyyy-MM-dd");
            return dfDate.format(java.text.DateFormat.getDateTimeInstance().format(c1.getTime())).toString();
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Builds " AND key = 'value' " for each entry with the value quoted inline; e.g. {status=1}
     * gives " AND status = '1' ", and an empty map gives "". Unlike the private overload, no value
     * is bound.
     */
    public String getFiltrosFromMap(Map <String, String> mapFilters) {
        int numElements = mapFilters.size();
        String result = "";
        if (numElements > 0) {
            for (String key: mapFilters.keySet()) {
                result +=
                        " AND " + key + " = '" + mapFilters.get(key) + "' ";
            }
        }

        return result;
    }

    /**
     * Adds each placeholder and its value in the same loop, so the nth ? matches the nth value
     * added. Callers append the result after any placeholders already represented in args.
     */
    private String getFiltrosFromMap(Map <String, String> mapFilters, List<String> args) {
        String result = "";
        for (String key: mapFilters.keySet()) {
            result += " AND " + key + " = ? ";
            args.add(String.valueOf(mapFilters.get(key)));
        }
        return result;
    }

    /**
     * Lists the detail rows of one visit with tipo_observacion_id 2, with module and verification
     * names. The inner join to cat_unidad_produccion removes every row when the visit's
     * unidad_produccion_id has no match, even though none of its columns are selected.
     */
    public Cursor getDetallesFromVisita(String visita_id) {

        SQLiteDatabase db = null;
        Cursor c;

      String qry =
    "SELECT VD.fechaHora as Fecha," +
         "CM.name as 'Módulo'," +
         "CV.name as 'Verificación'," +
         "CASE WHEN VD.tipo_observacion_id = 1 THEN 'OK' ELSE VD.observacion END as 'Observación', " +
         "CASE WHEN VD.tipo_observacion_id = 1 THEN 'N/A' ELSE VD.recomendacion END as 'Recomendación'  " +
    "FROM registros AS V " +
    "INNER JOIN registros_detalle AS VD ON VD.registro_id = V.id " +
    "INNER JOIN cat_verificaciones_nueva AS CV ON VD.verificacion_id = CV.id " +
    "INNER JOIN cat_unidad_produccion AS CUP ON V.unidad_produccion_id = CUP.id " +
    "INNER JOIN cat_modulos_nueva AS CM ON VD.modulo_id = CM.id " +
    "WHERE V.id = " + visita_id + " " +
    "AND VD.tipo_observacion_id = 2 ";

        try {
            db=this.getReadableDatabase();
            c = db.rawQuery(qry, null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
    }

    }

    /**
     * Counts registros rows with this status, then closes both the cursor and the database; SQLite
     * errors are not caught and reach the caller.
     */
    public int getNumRegistrosPorStatus(String table, int status_id) {

        Cursor c;

        String sql = "SELECT COUNT(1) FROM registros AS t  Where t.status = " + String.valueOf(status_id);

        SQLiteDatabase backupDB = this.getReadableDatabase();
        c = backupDB.rawQuery(sql, null);

        int numRegistros = 0;
        if (c.moveToFirst()) {
            numRegistros = c.getInt(0);
        }

        c.close();
        backupDB.close();

        return numRegistros;

    }

    /**
     * Only builds text, which can be run with execute. PHENOLOGY and ACTIONS get their own key and
     * description columns; any other name gets id and name. e.g. "cat_productos" gives " CREATE
     * TABLE IF NOT EXISTS cat_productos ( id integer primary key, name text,order_by int,status
     * int)".
     */
    public String getCreateQryCatalogos(String tableName) {
        String qry = "";
        qry = " CREATE TABLE IF NOT EXISTS " + tableName + " ( " ;
        switch (tableName.toUpperCase()) {
            case "PHENOLOGY":
                qry += "phenology_id integer primary key, description text,order_by int,status int";
                break;
            case "ACTIONS":
                qry += "action_id integer primary key, description text,order_by int,status int";
                break;
            default:
                qry += "id integer primary key, name text,order_by int,status int";
        }

        qry += ")";

        return qry;
    }

    /**
     * All detail rows of one registros row, matched on registro_id.
     */
    public Cursor getAllDetallesWithMainId(String mainId) {
        SQLiteDatabase db = null;
        Cursor c;
        String qry = "SELECT * FROM registros_detalle WHERE registro_id = " + mainId;

        try {
            db=this.getReadableDatabase();
            c = db.rawQuery(qry, null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the count, or -1 on an SQLite error. A null status leaves the status filter out.
     * COUNT always yields one row, so 0 means nothing matched.
     */
    public int getCountDetallesWithMainId(String table, String campoMainId, String mainId, String status) {
        SQLiteDatabase db = null;
        Cursor c;
        String qry = "SELECT count(1) as cuenta FROM " + table + " WHERE " + campoMainId + " = " + mainId;
        qry += status != null ? " AND status = " + status : "";

        try {
            db=this.getReadableDatabase();
            c = db.rawQuery(qry, null);
            if (c.moveToFirst()) {
                return c.getInt(0);
            }
            return -1;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return -1;
        }
    }

    /**
     * Generic detail lookup by a caller-named key column; soloActivos adds status = 1.
     */
    public Cursor getAllDetallesWithMainId(String table, String mainId, String camporegistroId, boolean soloActivos) {
        SQLiteDatabase db = null;
        Cursor c;
        String qry = "SELECT * FROM " + table + " WHERE " + camporegistroId + " = " + mainId;
        qry += soloActivos ? " AND status = 1 " : "";

        try {
            db=this.getReadableDatabase();
            c = db.rawQuery(qry, null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * status is spliced in without quotes, so it has to be a number or an already quoted literal.
     */
    public Cursor getAllDetallesWithMainId(String table, String mainId, String camporegistroId, String status) {
        SQLiteDatabase db = null;
        Cursor c;
        String qry = "SELECT * FROM " + table + " WHERE " + camporegistroId + " = " + mainId;
        qry += " AND status = " + status;

        try {
            db=this.getReadableDatabase();
            c = db.rawQuery(qry, null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Every column of the row with this id in any table, through a writable database.
     */
    public Cursor getWithId(String table, String id) {
        SQLiteDatabase db = null;
        Cursor c;
        String sqlQry = " SELECT * FROM " + table + " WHERE id = " + id;

        try {
            db = this.getWritableDatabase();
            c = db.rawQuery(sqlQry, null);

            return c;
        } catch (SQLiteException exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the count by its column name. COUNT always gives one row, so the loop returns on its
     * first pass. An SQLite error also returns 0, which looks the same as an empty result.
     */
    public int getCuentaDetallesFromMain(String mainId) {

        SQLiteDatabase db = null;
        Cursor c;

        String qry = "SELECT count(1) as cuenta FROM registros_detalle WHERE registro_id = " + mainId;

        try {
            db=this.getReadableDatabase();
            c = db.rawQuery(qry, null);

            if (c.moveToFirst())
                do
                {
                    int columnIndex = c.getColumnIndex("cuenta");
                    int valor = c.getInt(columnIndex);

                    return valor;

                }while (c.moveToNext());
            return 0;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return 0;
    }

    }

    /**
     * Builds "UPDATE table SET col = ?, ... WHERE 1 = 1 AND filter = ? ...", binding the update
     * values first and then the filter values, in placeholder order. An empty mapToUpdate cuts the
     * space after SET, the statement fails and false is returned. An empty mapToFilter updates
     * every row. true does not mean any row matched.
     */
    public boolean updateFromMap(String table, Map <String, String> mapToUpdate, Map <String, String> mapToFilter) {
        SQLiteDatabase sqLiteDatabase;

        try
        {
            String sqlSentence = "";
            List<String> args = new ArrayList<>();

            sqLiteDatabase = this.getWritableDatabase();
            sqlSentence = "UPDATE " + table + " SET ";

            for (String key: mapToUpdate.keySet()) {
                sqlSentence += " " + key + " = ?,";
                args.add(String.valueOf(mapToUpdate.get(key)));
            }
            // Drops the comma after the last assignment.
            sqlSentence = sqlSentence.substring(0, sqlSentence.length() - 1 );

            sqlSentence += " WHERE 1 = 1 ";
            sqlSentence += getFiltrosFromMap(mapToFilter, args);

            // Every value is bound as a string; String.valueOf has already turned null map values
            // into the text "null".
            sqLiteDatabase.execSQL(sqlSentence, args.toArray());

            return true;

        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Every column of the row with this id in any table, through a readable database.
     */
    public Cursor getAllWithId(String table, String id) {
        SQLiteDatabase db = null;
        Cursor c;

        String sqlQry = "SELECT * FROM " + table + " WHERE id = " + id;

        try {
            db=this.getReadableDatabase();
            c = db.rawQuery(sqlQry, null);

            return c;
        }catch (SQLiteException exc){
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first matching row's value of columnName as text, or "" when no row matches; a
     * NULL value comes back as null. Filters are bound. columnName is also used to find the column
     * in the cursor, so it must be a plain column name. SQLite errors are not caught here.
     */
    public String getColumnValueFromTable(String table, String columnName, Map <String, String> mapFiltros) {

        SQLiteDatabase db = null;
        Cursor c;
        String sqlSentence = " SELECT " + columnName + " FROM " + table + " WHERE 1 = 1 ";
        List<String> args = new ArrayList<>();

        for (String key: mapFiltros.keySet()) {
            sqlSentence +=
                    " AND " + key + " = ?";
            args.add(String.valueOf(mapFiltros.get(key)));
        }

        db=this.getReadableDatabase();
        c = db.rawQuery(sqlSentence, args.toArray(new String[0]));

        if (c.moveToFirst())
            do
            {

                int columnIndex = c.getColumnIndex(columnName);
                String valor = c.getString(columnIndex);

                c.close();
                return valor;
            }while (c.moveToNext());

        c.close();
        return "";

    }

    /**
     * Open follow-ups for a unit: history rows whose fecha_final is NULL or empty, joined to their
     * verification and its module for display. Returns null both when nothing matches and on any
     * exception. A non-null cursor is already on its first row.
     */
    public Cursor checkSeguimiento(String up_id) {

        SQLiteDatabase db = null;
        Cursor c;

        try {
            String sqlQry = " SELECT vdh.id, vdh.fecha_inicio as 'Fecha Inicio', cm.name as 'Módulo', cv.punto as 'Punto', " +
                    "vdh.observacion as 'Observación', vdh.recomendacion as 'Recomendación' " +
                    "FROM visitas_detalle_historial vdh " +
                    "INNER JOIN cat_verificaciones_nueva cv ON vdh.verificacion_id = cv.id " +
                    "INNER JOIN cat_modulos_nueva cm ON cv.modulo_id = cm.id " +
                    "WHERE vdh.up_id = " + up_id + " " +
                    "AND (vdh.fecha_final IS NULL OR vdh.fecha_final = '' OR vdh.fecha_final = null) ";

            db = this.getReadableDatabase();
            c = db.rawQuery(sqlQry, null);
            if (c.moveToFirst()) {
                return c;
            }
            c.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Same open follow-up filter with no joins, returning only verification id, observation and
     * recommendation; null when there are no rows.
     */
    public Cursor getSeguimiento(String up_id) {

        SQLiteDatabase db = null;
        Cursor c;

        try {
            String sqlQry = " SELECT vdh.verificacion_id, vdh.observacion, vdh.recomendacion " +
                    "FROM visitas_detalle_historial vdh " +
                    "WHERE vdh.up_id = " + up_id + " " +
                    "AND (vdh.fecha_final IS NULL OR vdh.fecha_final = '' OR vdh.fecha_final = null) ";

            db = this.getReadableDatabase();
            c = db.rawQuery(sqlQry, null);
            if (c.moveToFirst()) {
                return c;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Reads estatus_caso_id from the first matching location row. Returns 0 when no row matches or
     * SQLite throws, which looks the same as a stored 0.
     */
    public int getStatusForCaso(String ubicacion_id) {

        SQLiteDatabase db = null;
        Cursor c;

        String sqlQry = "SELECT estatus_caso_id AS estatus " +
                "FROM " + Constants.cat_ubicaciones_name + " " +
                "WHERE " + Constants.fld_ubicacion_id + " = " + ubicacion_id + " ";

        try {
            db=this.getReadableDatabase();
            c = db.rawQuery(sqlQry, null);
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex("estatus");
                int valor = c.getInt(columnIndex);
                return valor;
            }
        }catch (SQLiteException exc){
            exc.printStackTrace();
        }

        return 0;

    }

    /**
     * Only a row with status above 1 counts; returns null when there is none, otherwise a cursor
     * on its first row.
     */
    public Cursor getInfoCasoFromTable(String id, String table) {

        SQLiteDatabase db = null;
        Cursor c;

        String sqlQry = "SELECT * FROM " + table + " WHERE id = " + id + " AND status > 1 ";

        try {
            db=this.getReadableDatabase();
            c = db.rawQuery(sqlQry, null);
            if (c.moveToFirst()) {
                return c;
            }
        }catch (SQLiteException exc){
            exc.printStackTrace();
        }

        return null;

    }

    /**
     * Same status filter, keyed by bitacora_id instead of id.
     */
    public Cursor getInfoCasoFromTable2(String id, String table) {

        SQLiteDatabase db = null;
        Cursor c;

        String sqlQry = "SELECT * FROM " + table + " WHERE bitacora_id = " + id + " AND status > 1 ";

        try {
            db=this.getReadableDatabase();
            c = db.rawQuery(sqlQry, null);
            if (c.moveToFirst()) {
                return c;
            }
        }catch (SQLiteException exc){
            exc.printStackTrace();
        }

        return null;

    }

    /**
     * Joins mainTable to table where mainTable.idFieldName equals table.id, keeps the pair for the
     * given table id, and returns only mainTable's columns, provided mainTable.status is at least
     * 1.
     */
    public Cursor getInfoCasoFromDetallesTable(String id, String table, String mainTable, String idFieldName) {

        SQLiteDatabase db = null;
        Cursor c;

        String sqlQry = "SELECT " + mainTable + ".* FROM " + mainTable + " INNER JOIN " + table + " on " + mainTable +"." + idFieldName + " = " + table + ".id  WHERE " + table + ".id = " + id + " AND " + mainTable + ".status >= 1 ";

        try {
            db=this.getReadableDatabase();
            c = db.rawQuery(sqlQry, null);
            if (c.moveToFirst()) {
                return c;
            }
        }catch (SQLiteException exc){
            exc.printStackTrace();
        }

        return null;

    }

    /**
     * Picks one of four fixed averaging queries by exact, case-sensitive table name; any other
     * name leaves the query text empty. campo names the key column in the two detail queries.
     */
    public Cursor getResumenFromDetalles(String table, String campo, String id) {

        SQLiteDatabase db = null;
        Cursor c;

        String sqlQry = "";

        switch (table) {
            case "detalles_evaluacion_tecnica":
                sqlQry = "" +
                        "SELECT " +
                        " AVG(altura) as prom_altura" +
                        ", AVG(nudos) as prom_nudos" +
                        ", AVG(hojas) as prom_hojas" +
                        ", AVG(ramas) as prom_ramas " +
                        "FROM  " + table + " " +
                        "WHERE  " + campo + " = " + id + " ";
                break;
            case "resumen_estacion":
                // plantas_ha scales the average plant count by 10000; e.g. an average of 4.5
                // plants gives 45000.
                sqlQry = " " +
                        "SELECT " +
                        " AVG(re.num_plantas) AS prom_plantas" +
                        ", (AVG(re.num_plantas) * 10000) as plantas_ha" +
                        ", AVG(re.prom_altura) AS prom_altura" +
                        ", AVG(re.prom_nudos) AS prom_nudos" +
                        ", AVG(re.prom_hojas) AS prom_hojas" +
                        ", AVG(re.prom_ramas) AS prom_ramas" +
                        ", AVG(re.prom_atipicas) AS prom_atipicas" +
                        ", AVG(re.prom_enfermas) AS prom_enfermas" +
                        ", AVG(re.prom_arvenses) AS prom_arvenses" +
                        ", AVG(re.prom_hembras_lp) AS prom_hembras_lp" +
                        ", AVG(re.prom_hembras_er) AS prom_hembras_er" +
                        ", AVG(re.prom_machos_lp) AS prom_machos_lp" +
                        ", AVG(re.prom_polinizadas) AS prom_polinizadas " +

                        "FROM    " +
                        "    evaluacion_tecnica et " +
                        "INNER JOIN " +
                        "    resumen_estacion re ON et.id = re.evaluacion_tecnica_id " +
                        "WHERE re.evaluacion_tecnica_id = " + id + " " +
                        "GROUP BY " +
                        " re.evaluacion_tecnica_id";
                break;
            case "detalles_estimacion_cosecha":
                sqlQry = "SELECT " +
                        " AVG(altura_planta) as prom_altura" +
                        ", AVG(altura_insercion) as prom_altura_insercion" +
                        ", AVG(num_nudos) as prom_nudos" +
                        ", AVG(num_ramas) as prom_ramas" +
                        ", AVG(num_of_sanos) as prom_or_frutales_sanos" +
                        ", AVG(num_of_danados) as prom_or_frutales_danados" +
                        ", AVG(num_of_totales) as prom_or_frutales" +
                        ", AVG(num_of_semilla) as prom_organos_semilla " +
                        "FROM  " + table + " " +
                        "WHERE  " + campo + " = " + id + " ";
                break;
            case "resumen_estacion_cosecha":
                // area_cosechar multiplies plantas_ha by the average healthy organs and the
                // average seeds; e.g. 3 productive plants, 10 healthy organs and 20 seeds give
                // 30000 × 10 × 20 = 6000000. Rows are filtered on rec.estimacion_cosecha_id and
                // grouped by dec.estimacion_cosecha_id.
                sqlQry = " " +
                        "SELECT " +
                        " AVG(rec.num_plantas) as prom_plantas" +
                        ", AVG(rec.num_plantas_productivas) as prom_p_productivas" +
                        ", AVG(rec.num_plantas_improductivas) as prom_p_improductivas" +
                        ", AVG(rec.num_plantas_acamadas) as prom_acamadas" +

                        ", AVG(dec.altura_planta) as prom_altura" +
                        ", AVG(dec.altura_insercion) as prom_altura_insercion" +
                        ", AVG(dec.num_ramas) as prom_ramas" +
                        ", AVG(dec.num_nudos) as prom_nudos" +
                        ", AVG(dec.num_of_sanos) as prom_or_frutales_sanos" +
                        ", AVG(dec.num_of_danados) as prom_or_frutales_danados" +
                        ", AVG(dec.num_of_totales) as prom_or_frutales" +
                        ", AVG(dec.num_of_semilla) as prom_organos_semilla" +
                        ", (AVG(rec.num_plantas_productivas) * 10000) as plantas_ha" +
                        ", (AVG(rec.num_plantas_productivas) * 10000) *  AVG(dec.num_of_sanos) * AVG(dec.num_of_semilla) as area_cosechar " +

                        "FROM    " +
                        "    resumen_estacion_cosecha rec " +
                        "INNER JOIN " +
                        "    detalles_estimacion_cosecha dec ON rec.id = dec.resumen_estacion_cosecha_id " +
                        "WHERE rec.estimacion_cosecha_id = " + id + " " +
                        "GROUP BY " +
                        " dec.estimacion_cosecha_id";
                break;
        }

        try {
            db=this.getReadableDatabase();
            c = db.rawQuery(sqlQry, null);
            // The two grouped queries return no row, so null, when nothing matches; the two
            // ungrouped ones return a single row of NULL averages.
            if (c.moveToFirst()) {
                return c;
            }
        }catch (SQLiteException exc){
            exc.printStackTrace();
        }

        return null;

    }

    /**
     * ids is a comma-separated list placed inside IN (...), e.g. "4,7,9"; newStatus is bound
     * through ContentValues. Returns true when at least one row changed and false when nothing
     * matched or an exception occurred.
     */
    public boolean updateStatusWithIds(String table, String newStatus, String ids) {

        try{

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues valores = new ContentValues();

            valores.put("status", newStatus );

            int valor =
                    db.update(table, valores, " id IN (" + ids + ")",null);

            db.close();

            return valor >= 1;

        }catch (Exception exc){
            exc.printStackTrace();
            return false;
        }

    }

    /**
     * Options linked to a question through rel_preguntas_opciones, counting only links with status
     * 1; returns null when the question has none.
     */
    public Cursor getOpcionesPorPregunta(String id_pregunta) {

        SQLiteDatabase db = null;
        Cursor c;

        String sqlQry = "" +
                "SELECT " +
                " opciones.id," +
                " opciones.name " +
                " FROM opciones " +
                "INNER JOIN rel_preguntas_opciones ON " +
                " rel_preguntas_opciones.opcion_id = opciones.id AND " +
                " rel_preguntas_opciones.status = 1 " +
                " WHERE " +
                " rel_preguntas_opciones.pregunta_id = " + id_pregunta;

        try {
            db=this.getReadableDatabase();
            c = db.rawQuery(sqlQry, null);
            if (c.moveToFirst()) {
                return c;
            }
        }catch (SQLiteException exc){
            exc.printStackTrace();
        }

        return null;

    }

    /**
     * Returns the next sequence number: the count of registros rows with this registro_id and
     * status 1 or 2, plus one. For example, 3 such rows give 4 and none gives 1. -1 means an
     * SQLite error.
     */
    public int getCuentaPorEncuesta(String numEncuesta) {

        SQLiteDatabase db = null;
        Cursor c;

        String sqlQry = "SELECT COUNT(*) AS numero FROM registros WHERE registro_id = " + numEncuesta + " AND status IN (1,2) ";

        int valor = 0;

        try {
            db=this.getReadableDatabase();
            c = db.rawQuery(sqlQry, null);
            if (c.moveToFirst()) {

                int columnIndex = c.getColumnIndex("numero");
                valor = c.getInt(columnIndex);

            }
        }catch (SQLiteException exc){
            exc.printStackTrace();

            return -1;
        }

        return valor + 1;

    }

    /**
     * Next secuencial for a log: MAX plus one. With no rows MAX is NULL, which getInt reads as 0,
     * giving 1. The try-with-resources closes the cursor on every path.
     */
    public int getCuentaPorBitacora(String bitacoraId) {

        String sqlQry = "SELECT MAX(secuencial) AS numero FROM registros_detalle WHERE bitacora_id = " + bitacoraId + " AND status > 0 ";

        int valor = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        try (Cursor c = db.rawQuery(sqlQry, null)) {
            if (c.moveToFirst()) {

                int columnIndex = c.getColumnIndex("numero");
                valor = c.getInt(columnIndex);

            }
        } catch (SQLiteException exc) {
            exc.printStackTrace();

            return -1;
        }

        return valor + 1;

    }

    /**
     * Sums distancia_anterior over rows matching every filter, with the values bound. SUM over no
     * rows is NULL, which getDouble reads as 0.0. Errors are not caught.
     */
    public double getDistanciaRecorrida(String tabla, Map <String, String> mapFiltros) {

        SQLiteDatabase db = null;
        Cursor c;
        String sqlSentence = " SELECT SUM(distancia_anterior) as distancia FROM " + tabla + " WHERE 1 = 1 ";
        List<String> args = new ArrayList<>();

        for (String key: mapFiltros.keySet()) {
            sqlSentence +=
                    " AND " + key + " = ?";
            args.add(String.valueOf(mapFiltros.get(key)));
        }

        db=this.getReadableDatabase();
        c = db.rawQuery(sqlSentence, args.toArray(new String[0]));

        if (c.moveToFirst())
            do
            {

                int columnIndex = c.getColumnIndex("distancia");
                double valor = c.getDouble(columnIndex);

                c.close();
                return valor;
            }while (c.moveToNext());

        c.close();
        return 0;
    }

    public boolean updateMainWithDetail(String id) {
        return true;
    }

}
