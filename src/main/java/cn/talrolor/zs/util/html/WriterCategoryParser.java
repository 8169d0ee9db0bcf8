/*
 * Turns a page listing writers into Category entries and finds the URL of the next page. Three
 * marker pairs are registered: the image block, the description block and the pager. handleLine
 * moves the matcher between positions 0 and 1 itself. When the image block ends, it creates a new
 * Category, sets its image and switches to 1; when the description block ends, it fills in the
 * rest, adds the entry and switches back to 0. The start of the pager (position 2) makes it parse
 * the next link and stop. The shared category field carries each entry from the first step to the
 * second.
 */
package cn.talrolor.zs.util.html;

import cn.talrolor.zs.bean.Category;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class WriterCategoryParser extends HtmlParser {

    private static final String TAG = "WriterCategoryParser";

    private List<Category> categories = new ArrayList<>(12);
    /**
     * The entry under construction. parseImage creates it and parseBody completes it; it is null
     * before the first image block.
     */
    private Category category;
    private String nextUrl;

    public static WriterCategoryParser parse(Reader reader) throws IOException {
        WriterCategoryParser parser = new WriterCategoryParser(reader);
        parser.put("<span class=\"field-content\"><a", "</div")
                .put("<span class=\"field-content\"><div", "</div")
                .put("<li class=\"pager-next\">", "")
                .skip(11 * 1024)
                .readLine()
                .parse();
        return parser;
    }

    private WriterCategoryParser(Reader reader) {
        super(reader);
    }

    @Override
    void handleLine(int start, int lineType) {
        super.handleLine(start, lineType);

        int position = matcher.getPosition();
        if (lineType == HtmlParser.TYPE_END_TAG && position == 0) {
            category = new Category();
            parseImage(builder.toString());
            // Forcing position 1 makes the next block be read as the description for this same
            // entry.
            matcher.setPosition(1);
            builder.setLength(0);
        } else if (lineType == HtmlParser.TYPE_END_TAG && position == 1) {
            parseBody(builder.toString());
            // Back to 0 so the next writer starts again with its image block.
            matcher.setPosition(0);
            builder.setLength(0);
        } else if (lineType == HtmlParser.TYPE_START_TAG && position == 2) {
            parseTail(builder.toString());
            stopLoop = true;
        }
    }

    private void parseBody(String html) {
        Document document = Jsoup.parse(html);
        category.setLabel("writer");
        parseDescription(document, category);
        parseUrlAndTitle(document, category);
        categories.add(category);
    }

    private void parseDescription(Document document, Category category) {
        category.setDescription(document.getElementsByClass("xqagepawirdesc").first().text());
    }

    private void parseUrlAndTitle(Document document, Category category) {
        Element element = document.getElementsByClass("xqagepawirdesclink").first();
        category.setUrl(element.attr("href"));
        String title = element.attr("title");
        // Two characters are cut from each end of the title attribute: a title of length 8 keeps
        // indices 2 to 5. A title shorter than four characters throws
        // StringIndexOutOfBoundsException, and nothing here catches it.
        category.setTitle(title.substring(2, title.length() - 2));
    }

    private void parseImage(String imageHtml) {
        Element imageDiv = Jsoup.parse(imageHtml).getElementsByClass("field-content").first();
        category.setImageUri("https:" + imageDiv.select("img").attr("src"));
    }

    private void parseTail(String tailHtml) {
        nextUrl = Jsoup.parse(tailHtml).select("a").attr("href");
        // An empty href, or one without "page", means there is no next page, so the result is
        // null; otherwise the site root is put before it.
        nextUrl = (nextUrl != null && nextUrl.contains("page")) ? "https://m.juzimi.com" + nextUrl : null;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public String getNextUrl() {
        return nextUrl;
    }
}
