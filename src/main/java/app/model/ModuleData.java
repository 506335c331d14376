/*
 * Holds one dashboard's data in public fields: counts and profile text as strings, flags as boxed
 * Booleans, and lists of courses, videos, authors, meetings, banners, subscribers, announcements
 * and users. Both constructors end in the full one, which stores each list argument as given. The
 * caller and this object therefore share the same list objects, and changes on either side show on
 * the other. Nothing here validates or parses any value.
 */
package app.model;

import app.course.model.LiveSession;
import app.course.model.NamedEntry;
import app.course.model.Subscriber;
import app.course.model.BannerData;
import app.course.model.Course;
import app.videos.model.VideoItem;

import java.util.ArrayList;

public class ModuleData {
    /**
     * Counts, sizes and dates are kept as strings exactly as supplied; nothing in this class
     * converts them.
     */
    public String smsCount;
    public String emailCount;
    public String notificationCount;
    public String storageUsed;
    public String name;
    public String description;
    public String logo;
    public String email;
    public String createdOn;
    public String requests;
    public String bandwidth;
    public String lastUpdated;

    public String fromUpdated;

    /**
     * These are boxed, so the full constructor can leave them null; unboxing a null one in a
     * condition throws a NullPointerException.
     */
    public Boolean advancedSettingsAdmin;
    public Boolean subscribersToAdmin;
    public Boolean meetingsToAdmin;
    public Boolean subscriberRequestsAcceptAuthor;
    public Boolean announcementAuthor;
    public Boolean meetingAuthor;
    public Boolean notificationsEnabled;
    public Boolean emailEnabled;
    public Boolean usersToAdmin;

    /**
     * Both constructors assign every list field, so a list field ends up null whenever a null list
     * is passed to the full constructor.
     */
    public ArrayList<Subscriber> users = new ArrayList<>();
    public ArrayList<Course> courses;
    public ArrayList<VideoItem> videos;
    public ArrayList<AuthorData> authors;
    public ArrayList<LiveSession> meetings = new ArrayList<>();
    public ArrayList<BannerData> banners = new ArrayList<>();
    public ArrayList<Subscriber> subscribers = new ArrayList<>();
    public ArrayList<NamedEntry> announcements = new ArrayList<>();

    /**
     * Arguments are positional and many share a type: thirteen strings run from smsCount to
     * fromUpdated and nine Booleans from advancedSettingsAdmin to usersToAdmin, so a swap between
     * neighbours still compiles. The list order also differs from the field order: courses,
     * videos, authors and banners come first, and subscribers, announcements, meetings and users
     * come last.
     */
    public ModuleData(
            ArrayList<Course> courses,
            ArrayList<VideoItem> videos,
            ArrayList<AuthorData> authors,
            ArrayList<BannerData> banners,
            String smsCount,
            String emailCount,
            String notificationCount,
            String storageUsed,
            String name,
            String description,
            String logo,
            String email,
            String createdOn,
            String requests,
            String bandwidth,
            String lastUpdated,
            String fromUpdated,
            Boolean advancedSettingsAdmin,
            Boolean subscribersToAdmin,
            Boolean meetingsToAdmin,
            Boolean subscriberRequestsAcceptAuthor,
            Boolean announcementAuthor,
            Boolean meetingAuthor,
            Boolean notificationsEnabled,
            Boolean emailEnabled,
            Boolean usersToAdmin,
            ArrayList<Subscriber> subscribers,
            ArrayList<NamedEntry> announcements,
            ArrayList<LiveSession> meetings,
            ArrayList<Subscriber> users) {
        this.courses = courses;
        this.videos = videos;
        this.authors = authors;
        this.banners = banners;
        this.smsCount = smsCount;
        this.emailCount = emailCount;
        this.notificationCount = notificationCount;
        this.storageUsed = storageUsed;
        this.name = name;
        this.description = description;
        this.logo = logo;
        this.email = email;
        this.createdOn = createdOn;
        this.requests = requests;
        this.bandwidth = bandwidth;
        this.lastUpdated = lastUpdated;
        this.meetings = meetings;
        this.fromUpdated = fromUpdated;
        this.advancedSettingsAdmin = advancedSettingsAdmin;
        this.subscribersToAdmin = subscribersToAdmin;
        this.meetingsToAdmin = meetingsToAdmin;
        this.subscriberRequestsAcceptAuthor = subscriberRequestsAcceptAuthor;
        this.announcementAuthor = announcementAuthor;
        this.meetingAuthor = meetingAuthor;
        this.notificationsEnabled = notificationsEnabled;
        this.emailEnabled = emailEnabled;
        this.usersToAdmin = usersToAdmin;
        this.subscribers = subscribers;
        this.announcements = announcements;
        this.users = users;
    }

    /** An empty dashboard: no items and every flag off, for a screen the system restores without its data. */
    public ModuleData() {
        // In order: four empty lists for courses, videos, authors and banners, thirteen nulls for
        // the strings, nine false flags, then four empty lists for subscribers, announcements,
        // meetings and users.
        this(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), null, null, null, null, null, null,
                null, null, null, null, null, null, null, false, false, false, false, false, false, false, false, false,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }
}
