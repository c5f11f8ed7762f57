package tv.usa.megatv.models;

/**
 * Resume point of a movie or episode, kept in preferences as JSON.
 */
public class PositionModel {

    private String name;
    private int pro;
    private long time;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
