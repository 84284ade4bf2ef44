package se.torrolia.pos.sco.adapter.type;

import java.util.Comparator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One article_info element of a "Manual selection needed" message: a candidate article. Candidates sort by
 * barcode, so they reach the client in the same order every time.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ArticleInfo implements Comparable<ArticleInfo> {

    /**
     * Null barcodes sort last instead of throwing. Other barcodes use case-sensitive String order,
     * so "A1" comes before "a1".
     */
    private static final Comparator<ArticleInfo> BY_BARCODE =
            Comparator.comparing(ArticleInfo::getArticleBarcode, Comparator.nullsLast(Comparator.naturalOrder()));

    @XmlElement(name = "article_barcode")
    private String articleBarcode;

    private int count;

    private String thumbnail;

    public String getArticleBarcode() {
        return articleBarcode;
    }

    public int getCount() {
        return count;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Returns 0 for equal barcodes even when count or thumbnail differ, so a sorted set keeps only
     * one of them.
     */
    @Override
    public int compareTo(ArticleInfo other) {
        return BY_BARCODE.compare(this, other);
    }

    @Override
    public String toString() {
        // The thumbnail is left out, as it may be a large image.
        return "ArticleInfo [articleBarcode=" + articleBarcode + ", count=" + count + "]";
    }
}
