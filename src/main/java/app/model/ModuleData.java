package app.model;

import app.course.model.LiveSession;
import app.course.model.NamedEntry;
import app.course.model.Subscriber;
import app.course.model.BannerData;
import app.course.model.Course;
import app.videos.model.VideoItem;

import java.util.ArrayList;

public class ModuleData {
    public String title;
    public String subtitle;
    public String description;
    public String imageUrl;
    public String videoUrl;
    public String author;
    public String date;
    public String category;
    public String level;
    public String duration;
    public String tags;
    public String code;

    public String summary;

    public Boolean isFree;
    public Boolean isNew;
    public Boolean isFeatured;
    public Boolean isLocked;
    public Boolean isCompleted;
    public Boolean isPublished;
    public Boolean isOffline;
    public Boolean isBookmarked;
    public Boolean isVisible;

    public ArrayList<Subscriber> sectionList = new ArrayList<>();
    public ArrayList<Course> chapters;
    public ArrayList<VideoItem> topics;
    public ArrayList<AuthorData> tests;
    public ArrayList<LiveSession> questionList = new ArrayList<>();
    public ArrayList<BannerData> mediaList = new ArrayList<>();
    public ArrayList<Subscriber> extraSections = new ArrayList<>();
    public ArrayList<NamedEntry> attachments = new ArrayList<>();

    public ModuleData(
            ArrayList<Course> chapters,
            ArrayList<VideoItem> topics,
            ArrayList<AuthorData> tests,
            ArrayList<BannerData> mediaList,
            String title,
            String subtitle,
            String description,
            String imageUrl,
            String videoUrl,
            String author,
            String date,
            String category,
            String level,
            String duration,
            String tags,
            String code,
            String summary,
            Boolean isFree,
            Boolean isNew,
            Boolean isFeatured,
            Boolean isLocked,
            Boolean isCompleted,
            Boolean isPublished,
            Boolean isOffline,
            Boolean isBookmarked,
            Boolean isVisible,
            ArrayList<Subscriber> extraSections,
            ArrayList<NamedEntry> attachments,
            ArrayList<LiveSession> questionList,
            ArrayList<Subscriber> sectionList) {
        this.chapters = chapters;
        this.topics = topics;
        this.tests = tests;
        this.mediaList = mediaList;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.author = author;
        this.date = date;
        this.category = category;
        this.level = level;
        this.duration = duration;
        this.tags = tags;
        this.code = code;
        this.questionList = questionList;
        this.summary = summary;
        this.isFree = isFree;
        this.isNew = isNew;
        this.isFeatured = isFeatured;
        this.isLocked = isLocked;
        this.isCompleted = isCompleted;
        this.isPublished = isPublished;
        this.isOffline = isOffline;
        this.isBookmarked = isBookmarked;
        this.isVisible = isVisible;
        this.extraSections = extraSections;
        this.attachments = attachments;
        this.sectionList = sectionList;
    }

    /** An empty dashboard: no items and every flag off, for a screen the system restores without its data. */
    public ModuleData() {
        this(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), null, null, null, null, null, null,
                null, null, null, null, null, null, null, false, false, false, false, false, false, false, false, false,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }
}
