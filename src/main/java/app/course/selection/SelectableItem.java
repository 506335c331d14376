/*
 * Data for one selectable row. The constructor stores every argument except batchId; checked
 * starts null until markSelected sets it.
 */
package app.course.selection;

public class SelectableItem {
	Integer id;
	String title;
	String imageUrl;
	Boolean checked;
	String batch;
	String price;
	String subscribedOn;

	public SelectableItem(Integer id, String subscribedOn, String price, String batch, String title, String imageUrl, String batchId) {
		this.id = id;
		this.subscribedOn = subscribedOn;
		this.price = price;
		this.batch = batch;
		this.title = title;
		this.imageUrl = imageUrl;
	}
}
