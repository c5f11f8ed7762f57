/*
 * Gson model of one entry in the languages list: a language code, its display name, and the words
 * object parsed into a WordModel.
 */
package tv.usa.megatv.models;

import com.google.gson.annotations.SerializedName;

public class LanguageModel {

    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    @SerializedName("words")
    private WordModel wordModel;

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    public WordModel getWordModel() {
        return this.wordModel;
    }
}
