/*
 * Holds a local user's profile in plain mutable fields. A user is filled either field by field,
 * through the no-argument constructor and the setters, or all at once through the full
 * constructor. Every field has both a getter and a setter, so callers such as the edit screen
 * change a user in place instead of building a new one.
 */
package bean;

import java.util.Date;

/**
 * A local user: gender 1 is male and 0 female, height in cm and goal weight in kg.
 */
public class User {

    private int id;
    private String email;
    private String name;
    private int gender;
    private Date birthday;
    /**
     * A float, but the edit screen shows it truncated to whole centimetres and reads it back from
     * text.
     */
    private float height;
    private float goalWeight;

    /**
     * Leaves every field at its Java default: numbers 0, and email, name and birthday null.
     */
    public User() {
    }

    public User(int id, String email, String name, int gender, Date birthday, float height, float goalWeight) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.gender = gender;
        this.birthday = birthday;
        this.height = height;
        this.goalWeight = goalWeight;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getGoalWeight() {
        return goalWeight;
    }

    public void setGoalWeight(float goalWeight) {
        this.goalWeight = goalWeight;
    }

    @Override
    public String toString() {
        // Prints every field, with the birthday in Date's own toString form.
        return "User{id=" + id + ", email=" + email + ", name=" + name + ", gender=" + gender
                + ", birthday=" + birthday + ", height=" + height + ", goalWeight=" + goalWeight + "}";
    }
}
