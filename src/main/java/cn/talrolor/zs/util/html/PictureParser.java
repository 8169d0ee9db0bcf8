/*
 * Collects picture URLs from a list page, plus the address of the next page. Each picture block
 * runs from a field-content span to "</div>", and the pager link stops the loop. The matcher is
 * never rewound, but the search starts at the current position inclusive, so the picture marker
 * keeps matching until the pager marker is met.
 */
package cn.talrolor.zs.util.html;

import cn.talrolor.zs.bean.Picture;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class PictureParser extends HtmlParser {
    private static final String TAG = "PictureParser";
    private List<Picture> pictures = new ArrayList<>(15);
    private String nextUrl;

    public static PictureParser parse(Reader reader) throws IOException {

        PictureParser parser = new PictureParser(reader);
        parser.put("<span class=\"field-content\">", "</div>")
                .put("<li class=\"pager-next\">", "")
                .skip(11 * 1024 + 256)
                .readLine()
                .parse();
        return parser;
    }

    private PictureParser(Reader reader) {
        super(reader);
    }

    @Override
    void handleLine(int start, int lineType) {
        super.handleLine(start, lineType);
        int pos = matcher.getPosition();

        // Any end line closes a picture block, because the loop stops on the pager's start line
        // before its end could be matched.
        if (lineType == HtmlParser.TYPE_END_TAG) {
            parseBody(builder.toString());
            builder.setLength(0);
        } else if (lineType == HtmlParser.TYPE_START_TAG && pos == 1) {
            parseTail(builder.toString());
            stopLoop = true;
        }
    }

    private void parseBody(String str) {
        Document document = Jsoup.parse(str);
        String url = document.selectFirst("img").attr("src");
        if (url != null && url.startsWith("//file")) {
            Picture picture = new Picture();
            picture.setUrl("https:" + url);
            pictures.add(picture);
        }
    }

    private void parseTail(String str) {
        nextUrl = Jsoup.parse(str).select("a").attr("href");
        // An empty or non-"page" link leaves nextUrl null, meaning there is no further page.
        // Otherwise the relative path gets the site origin prepended.
        if (nextUrl == null || !nextUrl.contains("page")) {
            nextUrl = null;
        } else {
            nextUrl = "https://m.juzimi.com" + nextUrl;
        }
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    public String getNextUrl() {
        return nextUrl;
    }
}
