/*
 * Mutable pair of strings, name and value, both starting null.
 */
package app.course.model;

public class NamedEntry {
	public String name;
	public String value;
}
