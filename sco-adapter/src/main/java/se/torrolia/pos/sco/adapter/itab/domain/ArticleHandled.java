package se.torrolia.pos.sco.adapter.itab.domain;

/**
 * This is a simple data holder instance that keeps track of barcode values that are
 * currently handled.
 */
public class ArticleHandled {

	/**
	 * Holds a single barcode; the value is mutable through the setter and is never checked for
	 * null or empty.
	 */
	private String articleBarcode;
	
	public ArticleHandled(String articleBarcode) {
		setArticleBarcode(articleBarcode);
	}

	public String getArticleBarcode() {
		return articleBarcode;
	}

	public void setArticleBarcode(String articleBarcode) {
		this.articleBarcode = articleBarcode;
	}
}
