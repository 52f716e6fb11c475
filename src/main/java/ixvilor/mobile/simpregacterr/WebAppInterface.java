/*
 * Bridges JavaScript in a WebView to native actions on the records it lists. Each exposed method
 * is called from page script off the UI thread, so it captures its arguments and posts the real
 * work through a Handler bound to the main looper. The posted code then shows dialogs, writes
 * through DBHelper or opens detail views through FuncionesGenerales. After a confirmed change, the
 * WebView held in wv is refreshed so the page reflects the database.
 */
package ixvilor.mobile.simpregacterr;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

public class WebAppInterface {
    /**
     * Used both for resources and as the owner of the confirmation dialog, so it must be a context
     * that can host an AppCompat AlertDialog, such as an activity.
     */
    Context cntxt;
    FuncionesGenerales func;
    DBHelper dbH;
    Handler handler;
    WebView wv;

    WebAppInterface(Context c, WebView webview1) {
        cntxt = c;
        // Handler on the main looper; runOnUiThread posts here because @JavascriptInterface calls
        // arrive on a WebView background thread and views may only be touched on the UI thread.
        handler = new Handler(cntxt.getMainLooper());
        func = new FuncionesGenerales(cntxt);
        dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
        wv = webview1;
    }

    private void runOnUiThread(Runnable r){
        handler.post(r);
    }


    /**
     * Asks for confirmation before changing row _ind of table _tbl. Nothing is written unless the
     * user taps yes, and the non-cancelable dialog forces one of the two buttons.
     */
    @JavascriptInterface
    public void eliminar(int _ind, String _tbl) {
        try {
            final int ind = _ind;
            final String tbl = _tbl;
            final Map filt = new HashMap();
            // The only column change handed to updateWithMap is status set to the string "0"; the
            // row itself is not removed here.
            filt.put("status","0");

            runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        new AlertDialog.Builder(cntxt)
                                .setIcon(R.mipmap.ic_launcher)
                                .setTitle(cntxt.getString(R.string.msg_confirmar))
                                .setMessage(cntxt.getString(R.string.msg_seguro_eliminar))
                                .setCancelable(false)
                                .setPositiveButton(cntxt.getString(R.string.lbl_si), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Runs on the UI thread when yes is tapped. The write
                                        // comes before the alert and the WebView reload, so the
                                        // reloaded page reads the updated status.
                                        dbH.updateWithMap(tbl, ind, filt);

                                        func.alert(cntxt.getString(R.string.msg_eliminado));
                                        func.updateWebView(wv);
                                    }
                                })
                                .setNegativeButton(cntxt.getString(R.string.lbl_no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the detail view for record id of table tbl2; the int id is passed as its decimal
     * string, e.g. 17 becomes "17".
     */
    @JavascriptInterface
    public void ver(int id, final String tbl2) {
        try {
            final int ind = id;

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        func.viewDetail(cntxt, tbl2, String.valueOf(ind));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ver2(int index) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as ver but also passes tbl_id through to viewDetail_ubic unchanged.
     */
    @JavascriptInterface
    public void ver_ubic(int id, final String tbl2, final String tbl_id) {
        try {
            final int ind = id;

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        func.viewDetail_ubic(cntxt, tbl2, String.valueOf(ind), tbl_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
