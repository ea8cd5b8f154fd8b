/*
 * Parses the "ads" array of a JSON response into AdItem records, each holding a description, a
 * linked-goods value and a path. The constructor fills the list; getAdItems then hands it out. A
 * missing or unconvertible key stops the loop: items parsed before it stay in the list, the error
 * is printed, and the object is still built.
 */
package cc.pelretra.android.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdModel extends JSONModel {

    public AdModel(JSONObject jsonObject) {
        super(jsonObject);
        try {
            JSONArray adsArrays = jsonObject.getJSONArray("ads");
            for (int i = 0; i < adsArrays.length(); i++) {
                JSONObject adJSON = adsArrays.getJSONObject(i);
                AdItem adItem = new AdItem();
                adItem.ad_desc = adJSON.getString("ad_desc");
                adItem.link_goods = adJSON.getString("link_goods");
                adItem.path = adJSON.getString("path");
                adItems.add(adItem);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers run after super() returns but before the rest of the constructor body, so
     * this list already exists when the loop adds to it.
     */
    private List<AdItem> adItems = new ArrayList<AdItem>();

    public List<AdItem> getAdItems() {
        return adItems;
    }

    public void setAdItems(List<AdItem> adItems) {
        this.adItems = adItems;
    }

    public static class AdItem {
        public String ad_desc;
        public String link_goods;
        public String path;
    }
}
