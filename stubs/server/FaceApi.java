/*
 * Stand-in for the face-detection API api-cn.faceplusplus.com (POST /facepp/v3/detect), which
 * can't be reached here. It reads the multipart field image_file, finds faces as connected regions
 * of skin-toned pixels and answers in the detect API's JSON: for each face its face_rectangle and
 * the attributes gender, age and smile, all computed from that region's pixels.
 */
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

class FaceApi {
    void handle(HttpExchange exchange) throws Exception {
        if (!"POST".equals(exchange.getRequestMethod())
                || !exchange.getRequestURI().getPath().equals("/facepp/v3/detect")) {
            error(exchange, 404, "API_NOT_FOUND");
            return;
        }
        // Only image_file is read. api_key, api_secret and return_attributes are never checked,
        // whereas the detect service refuses a request without its key and secret, and returns
        // attributes only when return_attributes asks for them.
        byte[] image = part(exchange.getRequestBody().readAllBytes(),
                exchange.getRequestHeaders().getFirst("Content-Type"), "image_file");
        if (image == null) {
            error(exchange, 400, "MISSING_ARGUMENTS: image_url, image_file, image_base64");
            return;
        }
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
        if (img == null) {
            error(exchange, 400, "IMAGE_ERROR_UNSUPPORTED_FORMAT: image_file");
            return;
        }
        // The reply leaves out request_id, time_used and each face's face_token, which the detect
        // service includes.
        StringBuilder json = new StringBuilder("{\"img_width\":").append(img.getWidth())
                .append(",\"img_height\":").append(img.getHeight()).append(",\"faces\":[");
        List<int[]> faces = faces(img);
        for (int i = 0; i < faces.size(); i++) {
            json.append(i > 0 ? "," : "").append(face(img, faces.get(i)));
        }
        json.append("]}");
        StandIn.send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange exchange, int status, String message) throws Exception {
        String json = "{\"error_message\":\"" + message + "\"}";
        StandIn.send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The content of the multipart/form-data field {@code name}, or null. */
    static byte[] part(byte[] body, String contentType, String name) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (int at = text.indexOf(delimiter); at >= 0; ) {
            int next = text.indexOf("\r\n" + delimiter, at + delimiter.length());
            if (next < 0) break;
            int blank = text.indexOf("\r\n\r\n", at);
            if (blank > 0 && blank < next && text.substring(at, blank).contains("name=\"" + name + "\"")) {
                return text.substring(blank + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            }
            at = next + 2;
        }
        return null;
    }

    static boolean skin(int rgb) {
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /** Bounding boxes {left, top, right, bottom, pixels} of the skin regions big enough to be faces. */
    static List<int[]> faces(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int min = Math.max(64, w * h / 500);
        boolean[] seen = new boolean[w * h];
        List<int[]> faces = new ArrayList<>();
        int[] queue = new int[w * h];
        for (int s = 0; s < w * h; s++) {
            if (seen[s] || !skin(img.getRGB(s % w, s / w))) continue;
            int[] box = {s % w, s / w, s % w, s / w, 0};
            int head = 0, tail = 0;
            queue[tail++] = s;
            seen[s] = true;
            while (head < tail) {
                int p = queue[head++], x = p % w, y = p / w;
                box[0] = Math.min(box[0], x);
                box[1] = Math.min(box[1], y);
                box[2] = Math.max(box[2], x);
                box[3] = Math.max(box[3], y);
                box[4]++;
                int[] near = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
                for (int q : near) {
                    if (q >= 0 && !seen[q] && skin(img.getRGB(q % w, q / w))) {
                        seen[q] = true;
                        queue[tail++] = q;
                    }
                }
            }
            if (box[4] >= min) faces.add(box);
        }
        return faces;
    }

    /**
     * gender: a redder skin tone (mean Cr) reads as Female; age: from the spread of brightness in
     * the region (smooth skin reads young); smile: the share of non-skin pixels (mouth, teeth) in
     * the lower third of the box.
     */
    static String face(BufferedImage img, int[] box) {
        double cr = 0, sum = 0, squares = 0;
        int n = 0, lower = 0, open = 0;
        for (int y = box[1]; y <= box[3]; y++) {
            for (int x = box[0]; x <= box[2]; x++) {
                int rgb = img.getRGB(x, y);
                boolean skin = skin(rgb);
                if (y >= box[3] - (box[3] - box[1]) / 3) {
                    lower++;
                    if (!skin) open++;
                }
                if (!skin) continue;
                int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
                double luma = 0.299 * r + 0.587 * g + 0.114 * b;
                cr += 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
                sum += luma;
                squares += luma * luma;
                n++;
            }
        }
        double spread = Math.sqrt(Math.max(0, squares / n - (sum / n) * (sum / n)));
        int age = (int) Math.min(80, 16 + spread);
        String gender = cr / n > 150 ? "Female" : "Male";
        double smile = Math.round(1000.0 * 100 * open / lower) / 1000.0;
        return "{\"face_rectangle\":{\"top\":" + box[1] + ",\"left\":" + box[0]
                + ",\"width\":" + (box[2] - box[0] + 1) + ",\"height\":" + (box[3] - box[1] + 1) + "},"
                + "\"attributes\":{\"gender\":{\"value\":\"" + gender + "\"},\"age\":{\"value\":" + age + "},"
                + "\"smile\":{\"value\":" + smile + ",\"threshold\":50.0}}}";
    }
}
