/*
 * Holds one language entry: numeric id, name, two-letter code, image string and a system flag. All
 * of these are set once through the constructor and exposed only through getters, since the class
 * has no setters.
 */
package ru.briredor.client.entities;

public class Language {

    private long id;
    private String name;
    private String twoLetterCode;
    private String image;
    private boolean isSystem;

    private Long _id;

    /**
     * Leaves every field at its default: 0, null or false.
     */
    public Language() {
    }

    public Language(long id, String name, String twoLetterCode, String image, boolean isSystem) {
        this.id = id;
        this.name = name;
        this.twoLetterCode = twoLetterCode;
        this.image = image;
        this.isSystem = isSystem;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTwoLetterCode() {
        return twoLetterCode;
    }

    public String getImage() {
        return image;
    }

    public boolean isSystem() {
        return isSystem;
    }
}
