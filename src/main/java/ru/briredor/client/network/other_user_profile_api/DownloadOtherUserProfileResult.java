/*
 * Holds one other user's profile as parsed from the server: first name, age, optional distance,
 * about text, language ids, interests and photo URLs. Every field is set once by the constructor
 * and read only through getters, which hand back the same array and list references that were
 * passed in.
 */
package ru.briredor.client.network.other_user_profile_api;

import java.util.List;

import ru.briredor.client.entities.profile.Interest;

public class DownloadOtherUserProfileResult {
    private String firstName;
    private int age;
    /**
     * Boxed Double rather than double so that a profile with no distance can carry null.
     */
    private Double distanceToUser;
    private String about;
    private int[] langIDs;
    private List<Interest> interests;
    /**
     * As built by OtherUserProfileApi, index 0 holds the avatar URL and the remaining entries hold
     * the other photos in server order.
     */
    private String[] photos;

    public DownloadOtherUserProfileResult(String firstName, int age, Double distanceToUser, String about, int[] langIDs, List<Interest> interests, String[] photos) {
        this.firstName = firstName;
        this.age = age;
        this.distanceToUser = distanceToUser;
        this.about = about;
        this.langIDs = langIDs;
        this.interests = interests;
        this.photos = photos;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getAge() {
        return age;
    }

    public Double getDistanceToUser() {
        return distanceToUser;
    }

    public String getAbout() {
        return about;
    }

    public int[] getLangIDs() {
        return langIDs;
    }

    public List<Interest> getInterests() {
        return interests;
    }

    public String[] getPhotos() {
        return photos;
    }
}
