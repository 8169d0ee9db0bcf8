/*
 * Extracts one Author profile from a profile page. Nine start markers are registered in page
 * order, one per profile field, and each is closed by a "</div" line. The matcher searches forward
 * from the last matched marker, so blocks are recognised in the order they were registered. Each
 * start line clears the builder, and parseEndTag then parses the finished block with jsoup, using
 * the marker position to pick the Author field. The ninth block ends the loop; a block that never
 * appears leaves its field unset and lets the loop run to the end of input.
 */
package cn.talrolor.zs.util.html;

import cn.talrolor.zs.bean.Author;

import java.io.IOException;
import java.io.Reader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class AuthorParser extends HtmlParser {
    private static final String TAG = "AuthorParser";
    private Author author;

    public static AuthorParser parse(Reader reader) throws IOException {
        AuthorParser authorParser = new AuthorParser(reader);
        authorParser.put("<div class=\"views-field-picture", "</div")
                .put("<div class=\"views-field-name", "</div")
                .put("<div class=\"views-field-phpcode\"", "</div")
                .put("<div class=\"views-field-nothing", "</div")
                .put("<div class=\"views-field-signature", "</div")
                .put("<div class=\"user", "</div")
                .put("<div class=\"views-field-phpcode-4", "</div")
                .put("<div class=\"views-field-phpcode-5", "</div")
                .put("<div class=\"views-field-phpcode-6", "</div")
                .skip(11 * 1024 + 256)
                .readLine()
                .parse();
        return authorParser;
    }

    private AuthorParser(Reader reader) {
        super(reader);
        author = new Author();
    }

    @Override
    void handleLine(int start, int lineType) {
        super.handleLine(start, lineType);
        switch (lineType) {
            case HtmlParser.TYPE_START_TAG:
                // The marker line is still in the builder at this point. Clearing it means each
                // block's parse sees only the lines after the marker, up to and including the end
                // line.
                builder.setLength(0);
                break;
            case HtmlParser.TYPE_END_TAG:
                parseEndTag(matcher.getPosition());
                break;
            case HtmlParser.TYPE_CONTENT:
                break;
        }
    }

    /**
     * pos is the index of the matched marker, in the order the markers were passed to put in
     * parse.
     */
    private void parseEndTag(int pos) {
        Document document = Jsoup.parse(builder.toString());
        switch (pos) {
            case 0:
                // 用户头像Url
                author.setUrl(document.selectFirst("a").attr("href"));
                // 用户头像图片Uri
                author.setImage(document.selectFirst("img").attr("src"));
                break;
            case 1:
                // 用户名
                author.setName(document.text());
                break;
            case 2:
                // 编辑个人资料Url
                author.setEdit(document.select("a").attr("href"));
                break;
            case 3:
                // 地点/城市
                Element elementA = document.selectFirst("a");
                // A block without a link keeps its text and no address.
                author.setCity(elementA != null ? elementA.text() : document.text());
                if (elementA != null)
                    author.setCityUrl(elementA.attr("href"));
                break;
            case 4:
                // 签名
                author.setSign(document.text());
                break;
            case 5:
                // 关注
                author.setFollow(document.text());
                // The count text is the whole block's text. The address comes from the first link
                // and stays unset when the block has no link.
                elementA = document.selectFirst("a");
                if (elementA != null)
                    author.setFollowUrl(elementA.attr("href"));
                break;
            case 6:
                // 粉丝
                author.setFans(document.text());
                elementA = document.selectFirst("a");
                if (elementA != null)
                    author.setFansUrl(elementA.attr("href"));
                break;
            case 7:
                // 喜欢
                author.setLike(document.text());
                elementA = document.selectFirst("a");
                if (elementA != null)
                    author.setLikeUrl(elementA.attr("href"));
                break;
            case 8:
                // 原创
                author.setOrigin(document.text());
                elementA = document.selectFirst("a");
                if (elementA != null)
                    author.setOriginUrl(elementA.attr("href"));

                // The last registered marker has been handled, so the loop ends here without
                // reading the rest of the page.
                stopLoop = true;
                break;
        }
    }


    public Author getAuthor() {
        return author;
    }
}
