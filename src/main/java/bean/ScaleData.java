package bean;

/**
 * One weighing frame of the scale: type 0 a plain scale and 1 a fat scale, the state code, the
 * weight in kg and the body resistance.
 */
public class ScaleData {

    private int type;
    private int state;
    private float weight;
    private int resistance;

    /**
     * The type, state and weight are stored as given, with no check that type is 0 or 1.
     */
    public ScaleData(int type, int state, float weight, int resistance) {
        this.type = type;
        this.state = state;
        this.weight = weight;
        this.resistance = resistance;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public float getWeight() {
        return weight;
    }

    public int getResistance() {
        return resistance;
    }
}
