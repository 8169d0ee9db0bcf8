/*
 * Adds to JsonResult a list of records, each holding an Id and a JoinNum count.
 */
package com.app.mode.face;

import com.app.mode.JsonResult;

import java.util.List;

public class JsonQuick extends JsonResult {
    public List<Data> data;
    public class Data{
        public int Id;
        public int JoinNum;
    }
}
