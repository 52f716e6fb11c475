// Stand-in for the app's server (mobile.php/simpregact/), which cannot be had here. JDK only.
// Start: java stubs/servidor/ServidorSimprega.java <folder for what it receives> [port] [data folder]
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * guarda_detalle keeps each posted record (with its "detalles") as a properties file;
 * update_table and update_table_ubicaciones answer INSERTs built from datos/TABLE.txt (first line
 * the columns, "|" between values) for the columns the app posted; upload_file keeps the file.
 */
public class ServidorSimprega {
    final Path carpeta, datos;
    final HttpServer server;

    public ServidorSimprega(Path carpeta, Path datos, int puerto) throws IOException {
        this.carpeta = Files.createDirectories(carpeta);
        this.datos = datos;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        server.createContext("/mobile.php/simpregact/", this::atender);
        server.start();
    }

    public int puerto() {
        return server.getAddress().getPort();
    }

    public void detener() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ServidorSimprega s = new ServidorSimprega(Paths.get(args[0]),
                Paths.get(args.length > 2 ? args[2] : "stubs/datos"), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("http://127.0.0.1:" + s.puerto() + "/mobile.php/ -> " + s.carpeta.toAbsolutePath());
    }

    void atender(HttpExchange ex) throws IOException {
        String accion = ex.getRequestURI().getPath().replaceAll(".*/", "");
        byte[] cuerpo = ex.getRequestBody().readAllBytes();
        String tipo = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String respuesta;
        try {
            switch (accion) {
                case "guarda_detalle": respuesta = guardaDetalle(formulario(cuerpo)); break;
                case "update_table":
                case "update_table_ubicaciones": respuesta = updateTable(formulario(cuerpo)); break;
                case "upload_file": respuesta = uploadFile(tipo, cuerpo); break;
                default: respuesta = json(0, "Acción desconocida: " + accion, null);
            }
        } catch (Exception e) {
            respuesta = json(0, e.toString(), null);
        }
        byte[] salida = respuesta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, salida.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(salida);
        }
    }

    String guardaDetalle(Map<String, String> campos) throws IOException {
        String id = campos.get("id_bd_cel");
        if (id == null || id.isEmpty())
            return json(0, "Falta id_bd_cel", null);
        Properties p = new Properties();
        p.putAll(campos);
        Path archivo = carpeta.resolve("guarda_detalle_" + limpio(campos.get("imei")) + "_" + limpio(id) + ".properties");
        try (Writer w = Files.newBufferedWriter(archivo, StandardCharsets.UTF_8)) {
            p.store(w, "guarda_detalle");
        }
        return json(1, "Insertado", null);
    }

    String updateTable(Map<String, String> campos) throws IOException {
        String tabla = limpio(campos.get("tabla"));
        Path archivo = datos.resolve(tabla + ".txt");
        if (tabla.isEmpty() || !Files.exists(archivo))
            return json(0, "No hay datos para la tabla " + tabla, null);
        List<String> lineas = Files.readAllLines(archivo, StandardCharsets.UTF_8);
        List<String> encabezado = Arrays.asList(lineas.get(0).split("\\|"));
        List<String> columnas = new ArrayList<>();
        for (String c : String.valueOf(campos.get("columns")).split(","))
            if (encabezado.contains(c.trim()))
                columnas.add(c.trim());
        List<String> inserts = new ArrayList<>();
        for (String linea : lineas.subList(1, lineas.size())) {
            if (linea.isEmpty())
                continue;
            String[] valores = linea.split("\\|", -1);
            List<String> v = new ArrayList<>();
            for (String c : columnas)
                v.add("'" + valores[encabezado.indexOf(c)].replace("'", "''") + "'");
            String sql = "INSERT INTO " + tabla + " (" + String.join(",", columnas) + ") VALUES (" + String.join(",", v) + ")";
            inserts.add(URLEncoder.encode(sql, StandardCharsets.UTF_8));
        }
        return json(1, "OK", String.join("||", inserts));
    }

    String uploadFile(String tipo, byte[] cuerpo) throws IOException {
        int b = tipo.indexOf("boundary=");
        if (b < 0)
            return json(0, "Se esperaba multipart/form-data", null);
        byte[] separador = ("--" + tipo.substring(b + 9).replace("\"", "").split(";")[0]).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> campos = new LinkedHashMap<>();
        String nombre = null;
        byte[] contenido = null;
        int inicio = indice(cuerpo, separador, 0);
        while (inicio >= 0) {
            int cabeza = inicio + separador.length + 2;
            int fin = indice(cuerpo, separador, cabeza);
            if (fin < 0)
                break;
            int vacio = indice(cuerpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), cabeza);
            String cabeceras = new String(cuerpo, cabeza, vacio - cabeza, StandardCharsets.UTF_8);
            byte[] valor = Arrays.copyOfRange(cuerpo, vacio + 4, fin - 2);
            String campo = atributo(cabeceras, "name");
            String archivo = atributo(cabeceras, "filename");
            if (archivo != null) {
                nombre = archivo;
                contenido = valor;
            } else if (campo != null) {
                campos.put(campo, new String(valor, StandardCharsets.UTF_8));
            }
            inicio = fin;
        }
        if (contenido == null)
            return json(0, "No llegó ningún archivo", null);
        Files.write(carpeta.resolve(limpio(campos.get("IMEI")) + "_" + limpio(campos.get("APP")) + "_" + limpio(nombre)), contenido);
        return json(1, "Archivo recibido", null);
    }

    static Map<String, String> formulario(byte[] cuerpo) {
        Map<String, String> campos = new LinkedHashMap<>();
        for (String par : new String(cuerpo, StandardCharsets.ISO_8859_1).split("&")) {
            if (par.isEmpty())
                continue;
            int i = par.indexOf('=');
            String clave = i < 0 ? par : par.substring(0, i);
            campos.put(URLDecoder.decode(clave, StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
        return campos;
    }

    static String atributo(String cabeceras, String nombre) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + nombre + "=\"([^\"]*)\"").matcher(cabeceras);
        return m.find() ? m.group(1) : null;
    }

    static int indice(byte[] datos, byte[] patron, int desde) {
        for (int i = desde; i <= datos.length - patron.length; i++) {
            int j = 0;
            while (j < patron.length && datos[i + j] == patron[j])
                j++;
            if (j == patron.length)
                return i;
        }
        return -1;
    }

    static String limpio(String s) {
        return String.valueOf(s).replaceAll("[^A-Za-z0-9_.-]", "_");
    }

    static String json(int success, String msg, String qry) {
        return "{\"success\":" + success + ",\"msg\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
                + (qry != null ? ",\"qry\":\"" + qry + "\"" : "") + "}";
    }
}
