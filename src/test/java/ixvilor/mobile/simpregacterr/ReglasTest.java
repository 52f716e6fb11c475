/*
 * Exercises the SQL-building and value helpers directly on the app's database, checking the
 * results with count queries.
 */
package ixvilor.mobile.simpregacterr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

/** The helpers of DBHelper and FuncionesGenerales that build SQL and read values. */
public class ReglasTest extends Base {

    @Test
    public void reemplazarYLeerPorId() {
        DBHelper dbH = new DBHelper(app, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
        Map<String, String> fila = new HashMap<>();
        fila.put("id", "7");
        fila.put("name", "Cal");
        // Two insertReplace calls with the same id leave one row, holding the second name.
        dbH.insertReplace("cat_productos", fila);
        fila.put("name", "Cal viva");
        dbH.insertReplace("cat_productos", fila);
        assertEquals(1, cuenta("SELECT count(*) FROM cat_productos"));
        try (Cursor c = dbH.selectRecordFromID(new HashSet<>(Collections.singleton("name")), "cat_productos", "7")) {
            assertTrue(c.moveToFirst());
            assertEquals("Cal viva", c.getString(0));
        }
    }

    @Test
    public void consultasArmadasYValores() {
        FuncionesGenerales func = new FuncionesGenerales(app);
        SQLiteDatabase db = new DBHelper(app, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION).getWritableDatabase();
        Map<String, String> fila = new HashMap<>();
        // An empty observacion must be stored as '' so that the WHERE below matches it.
        fila.put("observacion", "");
        fila.put("total_puntos", "3");
        db.execSQL(func.getInsertQry("registros", fila));
        fila.put("total_puntos", "4");
        // Updates id 1, the row the insert above created in the empty table; total_puntos goes
        // from 3 to 4.
        db.execSQL(func.getUpdateQry("registros", 1, fila));
        assertEquals(1, cuenta("SELECT count(*) FROM registros WHERE observacion = '' AND total_puntos = 4"));

        EditText campo = new EditText(app);
        campo.setText("12.5");
        // For 12.5 the check returns true and writes the text into fila under the given key.
        assertTrue(func.validaEditTextMin(campo, "Cantidad", 0, true, fila, "cantidad_producto"));
        assertEquals("12.5", fila.get("cantidad_producto"));

        Vector<String> partes = new Vector<>();
        // Splits only on the given separator: "a|b,c" gives "a" and "b,c", with the comma kept.
        func.getVectorFromString(partes, "a|b,c", "|");
        assertEquals(Arrays.asList("a", "b,c"), partes);
    }
}
