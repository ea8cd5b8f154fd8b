/*
 * Base class for the response models: a Serializable type whose constructor takes the parsed JSON
 * object.
 */
package cc.pelretra.android.models;

import java.io.Serializable;

import org.json.JSONObject;

public class JSONModel implements Serializable {

	private static final long serialVersionUID = -8601010694384105172L;

	/**
	 * Reads nothing from the object; each subclass calls this and then parses its own keys.
	 */
	public JSONModel(JSONObject jsonObject){
    }

}
