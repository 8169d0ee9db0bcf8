/*
 * Turns a list page of article categories into Category objects and the address of the next page.
 * Three start markers are registered with HtmlParser in this order: an image block, a body block
 * and the next-page link. The line loop records the text between each start marker and its end
 * marker. After each body block the matcher is rewound to the image marker, so image/body pairs
 * repeat until the pager marker stops the loop. The image step creates the current Category and
 * the body step completes and stores it, so the two must alternate.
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
import org.jsoup.select.Elements;

public class ArticleCategoryParser extends HtmlParser {
    private static final String TAG = "ArticleCategoryParser";
    private String nextUrl;
    private List<Category> categories = new ArrayList<>();
    private Category category;


    /**
     * skip drops the first 11264 characters (11 × 1024). readLine then discards the rest of the
     * partial line reached, so marker matching starts on a whole line.
     */
    public static ArticleCategoryParser parse(Reader reader) throws IOException {

        ArticleCategoryParser parser = new ArticleCategoryParser(reader);
        parser.put("<div class=\"views-field-tid", "</div")
                .put("<div class=\"views-field-phpcode", "</div")
                .put("<li class=\"pager-next", "")
                .skip(11 * 1024)
                .readLine()
                .parse();
        return parser;
    }


    private ArticleCategoryParser(Reader reader) {
        super(reader);
    }

    @Override
    void handleLine(int start, int type) {
        super.handleLine(start, type);
        int pos = matcher.getPosition();
        // The image block has ended (position 0), so a new Category starts here. Clearing the
        // builder makes the body block record from empty.
        if (type == HtmlParser.TYPE_END_TAG && pos == 0) {
            category = new Category();
            parseImage(builder.toString());
            builder.setLength(0);
        } else if (type == HtmlParser.TYPE_END_TAG && pos == 1) {
            parseBody(builder.toString());
            // matchStartTag only searches from the current position onward. Rewinding to 0 lets it
            // find the next image block and not only the pager.
            matcher.setPosition(0);
            builder.setLength(0);
        } else if (type == HtmlParser.TYPE_START_TAG && pos == 2) {
            parseTail(builder.toString());
            stopLoop = true;
        }
    }

    private void parseImage(String str) {
        Document document = Jsoup.parse(str);
        Element img = document.selectFirst("img");

        category.setImageUri("https:"+img.attr("src"));
    }

    private void parseBody(String str) {
        category.setLabel("article");
        Document document = Jsoup.parse(str);
        parseUrlAndTitle(document, category);
        parseDescription(document, category);

        categories.add(category);
    }

    private void parseUrlAndTitle(Document document, Category category) {
        Elements h1s = document.getElementsByClass("xqallarticletilelink");
        Element h1 = h1s.first();

        category.setTitle(h1.text());
        category.setUrl(h1.attr("href"));
    }

    private void parseDescription(Document document, Category category) {
        category.setDescription(document.getElementsByClass("xqagepawirdesc").first().text());
    }


    private void parseTail(String str) {
        nextUrl = Jsoup.parse(str).select("a").attr("href");
        // jsoup's attr gives an empty string when there is no link. A link without "page" also
        // clears nextUrl, which means there is no further page; any other relative path gets the
        // site origin prepended.
        if (nextUrl == null || !nextUrl.contains("page")) {
            nextUrl = null;
        } else {
            nextUrl = "https://m.juzimi.com" + nextUrl;
        }
    }

    public List<Category> getCategories() {
        return categories;
    }

    public String getNextUrl() {
        return nextUrl;
    }
}
