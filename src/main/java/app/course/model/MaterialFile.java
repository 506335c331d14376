package app.course.model;

/**
 * uploadedOn is kept as a string and passed on unchanged by the section mapper.
 */
public class MaterialFile {
	public String id;
	public String name;
	public String url;
	public String uploadedOn;
}
