package ixvilor.mobile.simpregacterr;

import java.io.File;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts the fields of a map and one or more files to the server as multipart/form-data. doStart
 * is true only when the server answers success 1.
 */
public class HttpFileUploader {
	String url;
	Map<String, String> campos;
	String[] rutas;

	public HttpFileUploader(String url, Map<String, String> campos, String[] rutas) {
		this.url = url;
		this.campos = campos;
		this.rutas = rutas;
	}

	public boolean doStart() {
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			for (String key : campos.keySet())
				builder.addTextBody(key, campos.get(key));
			for (String ruta : rutas)
				builder.addBinaryBody("archivo", new File(ruta));

			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(builder.build());
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			JSONObject json = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
			return json.optInt("success") == 1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
