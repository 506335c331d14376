/*
 * Holds the logged-in user's fields, all as strings, including the yes/no flags. toString lists
 * the identifying fields and leaves out token, firebaseToken, avatar, bio and creation time, so
 * logging the object does not print the token.
 */
package app.user.model;

/**
 * The logged-in user, as stored in the "users1" table and kept in SessionHelper.authState.
 */
public class UserProfile {
    public String id;
    public String username;
    public String avatar;
    public String email;
    public String token;
    public String createdAt;
    public String phoneNo;
    public String countryCode;
    public String channelId;
    public String firebaseToken;
    public String applicationId;
    public String userBio;
    public String isAuthor;
    public String isEmailVerify;
    public String isInstituteOwner;
    public String courseName;

    public UserProfile() {
    }

    @Override
    public String toString() {
        return "UserProfile{id=" + id + ", username=" + username + ", email=" + email
                + ", phoneNo=" + phoneNo + ", countryCode=" + countryCode + ", channelId=" + channelId
                + ", isAuthor=" + isAuthor + ", isEmailVerify=" + isEmailVerify
                + ", isInstituteOwner=" + isInstituteOwner + "}";
    }
}
