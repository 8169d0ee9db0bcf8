/*
 * Stand-in for the site m.juzimi.com and its image host file.juzimi.com, which can't be reached
 * here. Every page is rendered from the small data set in stubs/site (writers.txt, articles.txt,
 * sentences.txt, pictures.txt) in the markup the app's parsers read (cn.talrolor.zs.util.html):
 * a head of about 11.5 K characters that they skip, then one block per item, markers at the start
 * of a line, no blank lines, and a <li class="pager-next"> link to "?page=N" that the last page
 * leaves out. Images are solid-colour pictures whose colour comes from a hash of their path.
 *
 *   /new /recommend /todayhot /totallike        sentence lists
 *   /meitumeiju /shouxiemeiju                   picture lists
 *   /search/node/<query twice URL-encoded>%20type:sentence   sentences holding the query
 *   /articles/<category>  /writers/<category>   article and writer lists (assets/category.xml)
 *   /article/<id>  /writer/<id>                 detail pages: head (image, intro) and sentences
 *   https://file.juzimi.com/<any path>          images (.png as PNG, anything else as JPEG)
 */
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Loads the whole data set once, when the server object is made, from the folder named by the
 * site.data system property (default "site"), so edits to the text files only show in a new
 * instance. Each request is answered from these in-memory maps and lists: handle sends requests
 * for the image host to image, and routes all others by path to a builder that filters, sorts and
 * slices the items, then wraps them with page(). Any path it does not know, an unknown article or
 * writer id, or a category with no entries gets the 404 page instead.
 */
class Site {
    static final int SENTENCES_PER_PAGE = 10, PICTURES_PER_PAGE = 10, CATEGORIES_PER_PAGE = 3, DETAIL_PER_PAGE = 4;
    /** characters before the first block: the parsers skip 11 * 1024 (+ 256) and drop that line */
    static final int HEAD_CHARS = 11800;

    static class Writer { String id, name, category, intro; }
    static class Article { String id, title, category, writer, intro; }
    static class Sentence { int id, likes, today; String flags, writer, article, text; }
    static class Picture { String page, id; }

    final Map<String, Writer> writers = new LinkedHashMap<>();
    final Map<String, Article> articles = new LinkedHashMap<>();
    final List<Sentence> sentences = new ArrayList<>();
    final List<Picture> pictures = new ArrayList<>();

    Site() throws IOException {
        Path dir = Paths.get(System.getProperty("site.data", "site"));
        for (String[] f : read(dir.resolve("writers.txt"))) {
            Writer w = new Writer();
            w.id = f[0]; w.name = f[1]; w.category = f[2]; w.intro = f[3];
            writers.put(w.id, w);
        }
        for (String[] f : read(dir.resolve("articles.txt"))) {
            Article a = new Article();
            a.id = f[0]; a.title = f[1]; a.category = f[2]; a.writer = f[3]; a.intro = f[4];
            articles.put(a.id, a);
        }
        for (String[] f : read(dir.resolve("sentences.txt"))) {
            Sentence s = new Sentence();
            s.id = Integer.parseInt(f[0]); s.likes = Integer.parseInt(f[1]);
            s.today = Integer.parseInt(f[2]); s.flags = f[3];
            s.writer = f[4]; s.article = f[5]; s.text = f[6];
            sentences.add(s);
        }
        for (String[] f : read(dir.resolve("pictures.txt"))) {
            Picture p = new Picture();
            p.page = f[0]; p.id = f[1];
            pictures.add(p);
        }
    }

    private static List<String[]> read(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
        }
        return rows;
    }

    void handle(HttpExchange exchange) throws Exception {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        String path = exchange.getRequestURI().getRawPath();
        if (host.startsWith("file.juzimi.com")) {
            image(exchange, path);
            return;
        }
        int page = page(exchange.getRequestURI().getRawQuery());
        String html = null;
        String[] part = path.split("/");
        switch (path) {
            case "/new":
                html = sentenceList(path, "最新句子", page, s -> true, Comparator.comparingInt((Sentence s) -> -s.id));
                break;
            case "/recommend":
                html = sentenceList(path, "推荐句子", page, s -> s.flags.contains("r"), Comparator.comparingInt((Sentence s) -> -s.id));
                break;
            case "/todayhot":
                html = sentenceList(path, "今日热门", page, s -> s.today > 0, Comparator.comparingInt((Sentence s) -> -s.today));
                break;
            case "/totallike":
                html = sentenceList(path, "最受欢迎", page, s -> true, Comparator.comparingInt((Sentence s) -> -s.likes));
                break;
            case "/meitumeiju":
            case "/shouxiemeiju":
                html = pictureList(path, page);
                break;
            default:
                if (path.startsWith("/search/node/")) {
                    html = search(path, page);
                } else if (part.length == 3 && part[1].equals("articles")) {
                    html = articleList(path, part[2], page);
                } else if (part.length == 3 && part[1].equals("writers")) {
                    html = writerList(path, part[2], page);
                } else if (part.length == 3 && part[1].equals("article") && articles.containsKey(part[2])) {
                    html = articleDetail(path, articles.get(part[2]), page);
                } else if (part.length == 3 && part[1].equals("writer") && writers.containsKey(part[2])) {
                    html = writerDetail(path, writers.get(part[2]), page);
                }
        }
        if (html == null) {
            StandIn.send(exchange, 404, "text/html; charset=utf-8", page("页面不存在", new StringBuilder("<p>页面不存在</p>\n"), null).getBytes(StandardCharsets.UTF_8));
        } else {
            StandIn.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** "page=2" in the query, 0 when absent */
    private static int page(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("page=")) return Math.max(0, Integer.parseInt(pair.substring(5)));
            }
        }
        return 0;
    }

    /** the items of one page, and the link to the next one when there is more */
    private static <T> List<T> slice(List<T> all, int page, int size) {
        return all.subList(Math.min(all.size(), page * size), Math.min(all.size(), (page + 1) * size));
    }

    private static String next(String path, List<?> all, int page, int size) {
        return (page + 1) * size < all.size() ? path + "?page=" + (page + 1) : null;
    }

    private String sentenceList(String path, String title, int page, Predicate<Sentence> filter, Comparator<Sentence> order) {
        List<Sentence> all = sentences.stream().filter(filter).sorted(order).collect(Collectors.toList());
        StringBuilder body = new StringBuilder("<h1 class=\"title\">" + title + "</h1>\n<div class=\"view-content\">\n");
        for (Sentence s : slice(all, page, SENTENCES_PER_PAGE)) sentence(body, s);
        body.append("</div>\n");
        return page(title, body, next(path, all, page, SENTENCES_PER_PAGE));
    }

    /** the query is URL-encoded twice by the app; the raw path holds it once more encoded */
    private String search(String path, int page) throws Exception {
        String query = URLDecoder.decode(URLDecoder.decode(path.substring("/search/node/".length()), "UTF-8"), "UTF-8");
        int type = query.lastIndexOf(" type:");
        String words = (type < 0 ? query : query.substring(0, type)).trim();
        List<Sentence> all = sentences.stream().filter(s -> !words.isEmpty() && s.text.contains(words))
                .collect(Collectors.toList());
        StringBuilder body = new StringBuilder("<h1 class=\"title\">搜索：" + esc(words) + "</h1>\n<div class=\"view-content\">\n");
        if (all.isEmpty()) body.append("<p class=\"search-empty\">没有找到相关的句子</p>\n");
        for (Sentence s : slice(all, page, SENTENCES_PER_PAGE)) sentence(body, s);
        body.append("</div>\n");
        return page("搜索", body, next(path, all, page, SENTENCES_PER_PAGE));
    }

    /** one sentence: SentenceParser/DetailParser read the block from the field-content line to the "<div id" line */
    private void sentence(StringBuilder body, Sentence s) {
        Writer w = writers.get(s.writer);
        Article a = articles.get(s.article);
        body.append("<div class=\"views-row\">\n")
                .append("<span class=\"field-content\"><a href=\"/ju/").append(s.id).append("\" class=\"xlistju\">")
                .append(esc(s.text)).append("</a></span>\n")
                .append("<div class=\"views-field-ops\"><a href=\"/user/login?destination=ju/").append(s.id)
                .append("\" class=\"flag-link\">").append(s.flags.contains("y") ? "已喜欢(" : "喜欢(").append(s.likes).append(")</a></div>\n")
                .append("<div class=\"xqjulistwafo\">");
        if (w != null) {
            body.append("<a href=\"/writer/").append(w.id).append("\" class=\"views-field-field-oriwriter-value\">")
                    .append(esc(w.name)).append("</a>");
        }
        if (a != null) {
            body.append(w != null ? " " : "").append("<a href=\"/article/").append(a.id).append("\" class=\"active\">")
                    .append(esc(a.title)).append("</a>");
        }
        body.append("</div>\n<div id=\"ju-").append(s.id).append("\" class=\"clear\"></div>\n</div>\n");
    }

    private String pictureList(String path, int page) {
        String name = path.substring(1);
        List<Picture> all = pictures.stream().filter(p -> p.page.equals(name)).collect(Collectors.toList());
        String title = name.equals("meitumeiju") ? "美图美句" : "手写美句";
        StringBuilder body = new StringBuilder("<h1 class=\"title\">" + title + "</h1>\n<div class=\"view-content\">\n");
        for (Picture p : slice(all, page, PICTURES_PER_PAGE)) {
            body.append("<div class=\"views-row\">\n<div class=\"views-field-picture\">\n")
                    .append("<span class=\"field-content\"><a href=\"/").append(name).append('/').append(p.id)
                    .append("\"><img src=\"//file.juzimi.com/weibopic/").append(name).append('/').append(p.id)
                    .append(".jpg\" alt=\"").append(p.id).append("\"></a></span>\n</div>\n</div>\n");
        }
        body.append("</div>\n");
        return page(title, body, next(path, all, page, PICTURES_PER_PAGE));
    }

    /** ArticleCategoryParser: an image block (views-field-tid) then a body block (views-field-phpcode) per article */
    private String articleList(String path, String category, int page) {
        List<Article> all = articles.values().stream().filter(a -> a.category.equals(category)).collect(Collectors.toList());
        if (all.isEmpty()) return null;
        StringBuilder body = new StringBuilder("<div class=\"view-content\">\n");
        for (Article a : slice(all, page, CATEGORIES_PER_PAGE)) {
            body.append("<div class=\"views-row\">\n<div class=\"views-field-tid\">\n<a href=\"/article/").append(a.id)
                    .append("\"><img src=\"//file.juzimi.com/articlepic/").append(a.id).append(".jpg\" alt=\"\"></a>\n</div>\n")
                    .append("<div class=\"views-field-phpcode\">\n<a href=\"/article/").append(a.id)
                    .append("\" class=\"xqallarticletilelink\">").append(esc(a.title)).append("</a>\n")
                    .append("<div class=\"xqagepawirdesc\">").append(esc(a.intro)).append("</div>\n</div>\n</div>\n");
        }
        body.append("</div>\n");
        return page(category, body, next(path, all, page, CATEGORIES_PER_PAGE));
    }

    /** WriterCategoryParser: an image span then a description span per writer; the title attribute is "查看<name>名句" */
    private String writerList(String path, String category, int page) {
        List<Writer> all = writers.values().stream().filter(w -> w.category.equals(category)).collect(Collectors.toList());
        if (all.isEmpty()) return null;
        StringBuilder body = new StringBuilder("<div class=\"view-content\">\n");
        for (Writer w : slice(all, page, CATEGORIES_PER_PAGE)) {
            body.append("<div class=\"views-row\">\n<div class=\"views-field-image\">\n")
                    .append("<span class=\"field-content\"><a href=\"/writer/").append(w.id)
                    .append("\"><img src=\"//file.juzimi.com/writerpic/").append(w.id).append(".jpg\" alt=\"\"></a></span>\n</div>\n")
                    .append("<div class=\"views-field-desc\">\n<span class=\"field-content\"><div class=\"xqagepawirdesc\">")
                    .append(esc(w.intro)).append("</div><a href=\"/writer/").append(w.id)
                    .append("\" class=\"xqagepawirdesclink\" title=\"查看").append(esc(w.name)).append("名句\">")
                    .append(esc(w.name)).append("</a></span>\n</div>\n</div>\n");
        }
        body.append("</div>\n");
        return page(category, body, next(path, all, page, CATEGORIES_PER_PAGE));
    }

    private String articleDetail(String path, Article a, int page) {
        return detail(path, a.title, "//file.juzimi.com/articlepic/" + a.id + ".jpg", a.intro, page, s -> s.article.equals(a.id));
    }

    private String writerDetail(String path, Writer w, int page) {
        return detail(path, w.name, "//file.juzimi.com/writerpic/" + w.id + ".jpg", w.intro, page, s -> s.writer.equals(w.id));
    }

    /** DetailParser: the head (xqwriterpic with image and intro) on every page, then the sentences */
    private String detail(String path, String title, String image, String intro, int page, Predicate<Sentence> filter) {
        List<Sentence> all = sentences.stream().filter(filter).collect(Collectors.toList());
        StringBuilder body = new StringBuilder("<h1 class=\"title\">").append(esc(title)).append("</h1>\n")
                .append("<div class=\"xqwriterpic\"><img src=\"").append(image).append("\" alt=\"").append(esc(title)).append("\">\n")
                .append("<div class=\"xqwriterpicdesc\">").append(esc(intro)).append("</div>\n</div>\n")
                .append("<div class=\"view-content\">\n");
        for (Sentence s : slice(all, page, DETAIL_PER_PAGE)) sentence(body, s);
        body.append("</div>\n");
        return page(title, body, next(path, all, page, DETAIL_PER_PAGE));
    }

    /** head padded to HEAD_CHARS characters, the body, then the pager (pager-next only when there is a next page) */
    private static String page(String title, StringBuilder body, String next) {
        StringBuilder html = new StringBuilder(HEAD_CHARS + body.length() + 512);
        html.append("<!DOCTYPE html>\n<html lang=\"zh-CN\">\n<head>\n<meta charset=\"utf-8\">\n")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n")
                .append("<title>").append(esc(title)).append(" | 句子迷</title>\n<style type=\"text/css\">\n");
        for (int i = 0; html.length() < HEAD_CHARS; i++) {
            html.append(String.format(".s%03d { margin: 0 %dpx; padding: %dpx 0; color: #%06x; }\n", i, i % 17, i % 11, (i * 2654435761L) & 0xffffff));
        }
        html.append("</style>\n</head>\n<body>\n<div class=\"page\">\n").append(body)
                .append("<div class=\"item-list\">\n<ul class=\"pager\">\n");
        if (next != null) {
            html.append("<li class=\"pager-next\"><a href=\"").append(next).append("\" title=\"去下一页\">下一页 ›</a></li>\n");
        }
        html.append("</ul>\n</div>\n</div>\n</body>\n</html>\n");
        return html.toString();
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** a 300 x 300 picture of one colour taken from the hash of its path */
    private static void image(HttpExchange exchange, String path) throws IOException {
        int hash = path.hashCode();
        Color color = new Color((hash >>> 16) & 0xff, (hash >>> 8) & 0xff, hash & 0xff);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 300, 300);
        g.dispose();
        boolean png = path.toLowerCase().endsWith(".png");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, png ? "png" : "jpeg", out);
        StandIn.send(exchange, 200, png ? "image/png" : "image/jpeg", out.toByteArray());
    }
}
