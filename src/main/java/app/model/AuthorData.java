package app.model;

/**
 * An author row of the admin home ("author_data"), with the request that made the author.
 */
public class AuthorData {
    public String id;
    public String rating;
    public String username;
    public String avatarUrl;
    public String studentCount;
    public String isActive;
    public String requestId;
    public String subscribedOn;
    public String email;

    public AuthorData() {
    }
}
