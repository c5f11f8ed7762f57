package tv.usa.megatv.apps;

/**
 * One row of the settings menu: its name, icon, key and the text shown on its right.
 */
public class SettingMenu {

    private String name;
    private int image;
    private String key;
    private String sub_name;

    public SettingMenu(String name, int image, String key, String sub_name) {
        this.name = name;
        this.image = image;
        this.key = key;
        this.sub_name = sub_name;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

    public String getSub_name() {
        return sub_name;
    }
}
