/*
 * Tests the HTML parsers for sentence lists, detail pages, picture pages and category pages. Most
 * tests fetch real pages over HTTP, parse them, and follow the next-page address to the last page,
 * whose next address is null. The others build a page in a StringBuilder, padded with meta lines
 * to about 11800 characters so the content sits after a long head. These pages check edge cases:
 * like text without a number, a next link without "page", and blank lines between blocks. The find
 * helper picks one sentence by the start of its text, so a check does not depend on list order.
 */
package cn.talrolor.zs.util.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.talrolor.zs.bean.Category;
import cn.talrolor.zs.bean.Sentence;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers on pages from the site stand-in (stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class SiteParsersTest {
    /**
     * Opens the address with URL.openStream and decodes it as UTF-8, so these tests need the host
     * to answer over HTTP.
     */
    private static Reader page(String url) throws Exception {
        return new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8);
    }

    /**
     * Returns the first sentence whose content starts with the given text. If none matches, it
     * throws an AssertionError naming that text.
     */
    private static Sentence find(List<Sentence> sentences, String text) {
        for (Sentence s : sentences) {
            if (s.getContext().startsWith(text)) return s;
        }
        throw new AssertionError("no sentence " + text);
    }

    @Test
    public void sentenceListReadsFieldsAndPagesToTheLast() throws Exception {
        SentenceParser first = SentenceParser.parse(page("https://m.juzimi.com/recommend"));
        assertEquals(10, first.getSentences().size());
        // The next address is made absolute and points to page=1. Page 1 then yields 5 sentences
        // and a null next address.
        assertEquals("https://m.juzimi.com/recommend?page=1", first.getNextUrl());

        // the like text with 已 and without
        Sentence liked = find(first.getSentences(), "人有悲欢离合");
        // A liked sentence keeps only the number from its like text. Writer and article addresses
        // stay relative, and the uid is the sentence's own path.
        assertTrue(liked.isLike());
        assertEquals("2988", liked.getLikeNum());
        assertEquals("苏轼", liked.getWriter());
        assertEquals("/writer/sushi", liked.getWriterUrl());
        assertEquals("《水调歌头》", liked.getArticle());
        assertEquals("/article/shuidiao", liked.getArticleUrl());
        assertEquals("/ju/121", liked.getUid());
        // Writer and article are each optional and become null when missing, as the writer-only,
        // article-only and neither cases show.
        Sentence writerOnly = find(first.getSentences(), "长风破浪");
        assertFalse(writerOnly.isLike());
        assertEquals("1433", writerOnly.getLikeNum());
        assertEquals("李白", writerOnly.getWriter());
        assertNull(writerOnly.getArticle());
        Sentence articleOnly = find(first.getSentences(), "关关雎鸠");
        assertNull(articleOnly.getWriter());
        assertEquals("《诗经》", articleOnly.getArticle());
        Sentence neither = find(first.getSentences(), "看了三遍");
        assertNull(neither.getWriter());
        assertNull(neither.getArticle());

        SentenceParser last = SentenceParser.parse(page(first.getNextUrl()));
        assertEquals(5, last.getSentences().size());
        assertNull(last.getNextUrl());
    }

    @Test
    public void brokenLikeTextDropsTheListSentenceButNotTheDetailOne() throws Exception {
        StringBuilder html = new StringBuilder();
        while (html.length() < 11800) html.append("<meta name=\"pad\" content=\"head\">\n");
        html.append("<span class=\"field-content\"><a href=\"/ju/1\" class=\"xlistju\">短</a></span>\n")
                .append("<div class=\"views-field-ops\"><a href=\"/like/1\">喜</a></div>\n")
                .append("<div id=\"end\"></div>\n")
                .append("<li class=\"pager-next\"><a href=\"/next\">下一页</a></li>\n");
        SentenceParser list = SentenceParser.parse(new StringReader(html.toString()));
        // The like text "喜" has no count, so the list parser drops the whole sentence.
        assertTrue(list.getSentences().isEmpty());
        // a next link without "page" is no next page
        assertNull(list.getNextUrl());

        // The detail parser reads the same text but keeps the sentence. It leaves the like count
        // null, and gives null image and intro because the page has none.
        DetailParser detail = DetailParser.parse(new StringReader(html.toString()));
        assertEquals(1, detail.getSentences().size());
        assertEquals("短", detail.getSentences().get(0).getContext());
        assertNull(detail.getSentences().get(0).getLikeNum());
        assertNull(detail.getImage());
        assertNull(detail.getIntro());
    }

    @Test
    public void blankLinesDoNotEndThePage() throws Exception {
        StringBuilder html = new StringBuilder();
        while (html.length() < 11800) html.append("<meta name=\"pad\" content=\"head\">\n");
        // Blank lines sit before the sentence and after the end marker. The parser still has to
        // reach the like block and the pager.
        html.append("\n<span class=\"field-content\"><a href=\"/ju/1\" class=\"xlistju\">海内存知己</a></span>\n\n")
                .append("<div class=\"views-field-ops\"><a href=\"/like/1\">喜欢(12)</a></div>\n")
                .append("<div id=\"end\"></div>\n\n")
                .append("<li class=\"pager-next\"><a href=\"/new?page=1\">下一页</a></li>\n");
        SentenceParser list = SentenceParser.parse(new StringReader(html.toString()));
        assertEquals(1, list.getSentences().size());
        // "喜欢(12)" yields just the digits, 12.
        assertEquals("12", list.getSentences().get(0).getLikeNum());
        // A relative next link that contains "page" is made absolute using the site's base.
        assertEquals("https://m.juzimi.com/new?page=1", list.getNextUrl());
    }

    @Test
    public void detailPageReadsHeadAndSentences() throws Exception {
        DetailParser writer = DetailParser.parse(page("https://m.juzimi.com/writer/luxun"));
        // The detail image stays scheme-relative, unlike picture and category images, which are
        // made https.
        assertEquals("//file.juzimi.com/writerpic/luxun.jpg", writer.getImage());
        assertTrue(writer.getIntro().startsWith("鲁迅，原名周树人"));
        assertEquals(4, writer.getSentences().size());
        assertEquals("https://m.juzimi.com/writer/luxun?page=1", writer.getNextUrl());
        Sentence liked = find(writer.getSentences(), "时间就像海绵");
        assertTrue(liked.isLike());
        assertEquals("1904", liked.getLikeNum());
        assertNull(liked.getArticle());
        DetailParser last = DetailParser.parse(page(writer.getNextUrl()));
        assertEquals(1, last.getSentences().size());
        // Page 1 of a writer repeats the same intro as page 0.
        assertEquals(writer.getIntro(), last.getIntro());
        assertNull(last.getNextUrl());

        // the detail parser keeps the article name without 《》
        DetailParser article = DetailParser.parse(page("https://m.juzimi.com/article/shijing"));
        assertEquals(3, article.getSentences().size());
        // The detail parser gives the article name without the 《》 that the list parser keeps.
        assertEquals("诗经", article.getSentences().get(0).getArticle());
        assertNull(article.getSentences().get(0).getWriter());
    }

    @Test
    public void picturePagesPageToTheLast() throws Exception {
        PictureParser first = PictureParser.parse(page("https://m.juzimi.com/meitumeiju"));
        assertEquals(10, first.getPictures().size());
        // Picture addresses come out absolute with https. Page 0 holds 10 pictures and page 1
        // holds 4.
        assertEquals("https://file.juzimi.com/weibopic/meitumeiju/mt01.jpg", first.getPictures().get(0).getUrl());
        assertEquals("https://m.juzimi.com/meitumeiju?page=1", first.getNextUrl());
        PictureParser last = PictureParser.parse(page(first.getNextUrl()));
        assertEquals(4, last.getPictures().size());
        assertNull(last.getNextUrl());
    }

    @Test
    public void categoryPagesPairImageWithBody() throws Exception {
        ArticleCategoryParser articles = ArticleCategoryParser.parse(page("https://m.juzimi.com/articles/shige"));
        assertEquals(3, articles.getCategories().size());
        Category shijing = articles.getCategories().get(0);
        // Article categories carry the label "article", a relative link, an https image and the
        // description text paired with that image.
        assertEquals("article", shijing.getLabel());
        assertEquals("诗经", shijing.getTitle());
        assertEquals("/article/shijing", shijing.getUrl());
        assertEquals("https://file.juzimi.com/articlepic/shijing.jpg", shijing.getImageUri());
        assertTrue(shijing.getDescription().startsWith("《诗经》是中国最早的诗歌总集"));
        assertEquals("https://file.juzimi.com/articlepic/jiangjinjiu.jpg", articles.getCategories().get(1).getImageUri());
        assertEquals("https://m.juzimi.com/articles/shige?page=1", articles.getNextUrl());
        ArticleCategoryParser lastArticles = ArticleCategoryParser.parse(page(articles.getNextUrl()));
        assertEquals("水调歌头", lastArticles.getCategories().get(0).getTitle());
        assertNull(lastArticles.getNextUrl());

        // the writer's name is the link title less two characters at each end
        WriterCategoryParser writers = WriterCategoryParser.parse(page("https://m.juzimi.com/writers/shiren"));
        assertEquals(3, writers.getCategories().size());
        Category dufu = writers.getCategories().get(1);
        // Writer categories carry the label "writer". Their next address is followed to a last
        // page that has no next address.
        assertEquals("writer", dufu.getLabel());
        assertEquals("杜甫", dufu.getTitle());
        assertEquals("/writer/dufu", dufu.getUrl());
        assertEquals("https://file.juzimi.com/writerpic/dufu.jpg", dufu.getImageUri());
        assertTrue(dufu.getDescription().startsWith("杜甫，字子美"));
        WriterCategoryParser lastWriters = WriterCategoryParser.parse(page(writers.getNextUrl()));
        assertEquals("徐志摩", lastWriters.getCategories().get(0).getTitle());
        assertNull(lastWriters.getNextUrl());
    }
}
