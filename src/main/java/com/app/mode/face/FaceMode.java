/*
 * Plain holder for an image's id, url, pixel size and session id, with its list of faces.
 */
package com.app.mode.face;

import java.util.List;

public class FaceMode {
    public String session_id;
    public int img_width;
    public int img_height;
    public String url;
    public String img_id;
    public List<FaceValue> faces;

}
