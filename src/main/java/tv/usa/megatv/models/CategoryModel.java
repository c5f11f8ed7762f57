/*
 * Gson model of one category entry, mapping category_id and category_name to id and name. is_lock
 * has no SerializedName and starts false until setIs_lock is called.
 */
package tv.usa.megatv.models;

import com.google.gson.annotations.SerializedName;

public class CategoryModel {

    @SerializedName("category_id")
    private String id;
    @SerializedName("category_name")
    private String name;
    private boolean is_lock;

    public CategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public boolean isIs_lock() {
        return this.is_lock;
    }

    public void setIs_lock(boolean is_lock) {
        this.is_lock = is_lock;
    }
}
