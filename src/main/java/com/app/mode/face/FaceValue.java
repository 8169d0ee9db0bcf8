/*
 * Plain holder for one face: an id, a tag, a box and attribute values for smile, gender and age.
 */
package com.app.mode.face;

public class FaceValue {
    public String face_id;
    /**
     * Attributes and their inner values start non-null at 0, 0f or empty text, but face_rectangle
     * stays null until it is assigned.
     */
    public Attribute attributes=new Attribute();
    public face_rectangle face_rectangle;


    public class Attribute {
        public Smiling smile = new Smiling();
        public Gender gender = new Gender();
        public Age age = new Age();

        public class Age {
            public int value = 0;
        }

        public class Smiling {
            public float value = 0f;
        }

        public class Gender {
            public String value = "";
        }
    }

    public class face_rectangle {
        public float top;
        public float left;
        public float width;
        public float height;
    }

    public String tag;
}
