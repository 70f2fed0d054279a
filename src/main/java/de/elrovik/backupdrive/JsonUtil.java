package de.elrovik.backupdrive;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

/** Gson wird über diese Klasse ausgeführt */
public class JsonUtil {

	private static Gson gson = new Gson();
	
	public static String toJson(Object object){
		return gson.toJson(object);
	}
	
	public static Object fromJson(String json, Class<?> classOfT) {
		return gson.fromJson(json, classOfT);
	}
	
	/** Wertet einen JSON-String aus und liest ein bestimmtes Feld aus 
	 * @throws Exception */
	public static String getJsonField(String json, String param) throws Exception{
		JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
		JsonElement element = jsonObject.get(param);
		// If the field is missing, element is null and this throws. A non-object document already
		// throws in the line above.
		return element.getAsString();
	}
	
	/**
	 * Überprüft ob der angegebene String ein valides JSON-String ist. Er wird mit
	 * Gson geparst und wenn es funktioniert, ist das Feld valide.
	 * 
	 * @param json
	 * @return
	 */
	public static boolean isValidJson(String json){
		try {
	        // Only syntax errors count as invalid. Gson returns null for null or empty input
	        // instead of throwing, so such input counts as valid.
	        gson.fromJson(json, Object.class);
	        return true;
	    } catch(JsonSyntaxException ex) { 
	        return false;
	    }
	}
}
