package com.jaldevik.shrikrupascienceacademy.Channel.Model;

/**
 * Holds one report of a video: which video, when, and in which category.
 */
public class ReportModel {
    public String videoId;
    public String timestamp;
    public String category;
}
