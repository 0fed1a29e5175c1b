package utils;

/**
 * Unit conversions and the body-composition rules. Weights are in kg, heights in cm, resistance
 * in ohm, gender 1 male and 0 female.
 */
public class FormulaConverter {

    private static final float LB_PER_KG = 2.2046226f;
    private static final float CM_PER_INCH = 2.54f;

    /**
     * Rounds to one decimal, e.g. 2.125 to 2.1 and 70.06 to 70.1.
     */
    public static float getCorrectTo(double value) {
        // Math.round sends halves toward positive infinity. The cast to float can leave a tiny
        // remainder, such as 70.1 held as 70.09999.
        return (float) (Math.round(value * 10) / 10.0);
    }

    public static float kg2lb(float kg) {
        // For example, 60 kg gives 132.277 and then 132.3, the "132.3lbs" the screens show.
        return getCorrectTo(kg * LB_PER_KG);
    }

    public static float cm2ic(float cm) {
        // Not rounded: 170 cm gives 66.93.
        return cm / CM_PER_INCH;
    }

    /**
     * Body fat in percent from the fat-free mass of Deurenberg et al. (1991):
     * FFM = 0.340 H²/R + 15.34 H(m) - 0.127 age + 0.273 W + 4.56 sex - 12.44, H²/R in cm²/ohm.
     */
    public static float getFat(float weight, float height, int age, int resistance, int gender) {
        // Resistance and weight must be positive, since either being 0 divides by zero. For
        // example, W 60, H 165, age 30, R 500 and female give an FFM of 43.95.
        double ffm = 0.340 * height * height / resistance + 15.34 * height / 100 - 0.127 * age
                + 0.273 * weight + 4.56 * gender - 12.44;
        // With those numbers, (60 - 43.95) / 60 gives 26.7 %.
        return getCorrectTo((weight - ffm) / weight * 100);
    }

    /**
     * Body water in percent: the fat-free mass holds 73.2 % water (Pace and Rathbun, 1945).
     */
    public static float getWater(float fat, int resistance, int gender) {
        // For example, fat 20 gives 80 * 0.732 = 58.56, rounded to 58.6.
        return getCorrectTo((100 - fat) * 0.732);
    }

    /**
     * Skeletal muscle in percent of the weight, from Lee et al. (2000):
     * SM = 0.244 W + 7.8 H(m) - 0.098 age + 6.6 sex - 3.3.
     */
    public static float getMuscle(float weight, float height, int age, int gender) {
        double muscle = 0.244 * weight + 7.8 * height / 100 - 0.098 * age + 6.6 * gender - 3.3;
        // For example, 70 kg, 180 cm, age 40 and male give 30.5 kg, which is 43.6 %.
        return getCorrectTo(muscle / weight * 100);
    }

    /**
     * Bone mineral in kg: about 5.5 % of the lean body mass of Hume (1966).
     */
    public static float getBone(float weight, float height, int age, int gender) {
        // Here the height stays in cm. Any gender other than 1 takes the female line. For example,
        // a male of 70 kg and 180 cm gives 54.5 kg, which is 3.0 kg of bone.
        double leanMass = gender == 1
                ? 0.32810 * weight + 0.33929 * height - 29.5336
                : 0.29569 * weight + 0.41813 * height - 43.2933;
        return getCorrectTo(leanMass * 0.055);
    }

    /**
     * The lowest healthy body fat in percent by age and gender (Gallagher et al., 2000).
     */
    public static float getStandarFatMin(int age, int gender) {
        if (gender == 1) {
            // Ages 40 and 60 already fall in the next band.
            return age < 40 ? 8 : age < 60 ? 11 : 13;
        }
        return age < 40 ? 21 : age < 60 ? 23 : 24;
    }
}
