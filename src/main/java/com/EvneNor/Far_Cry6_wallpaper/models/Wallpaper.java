package com.EvneNor.Far_Cry6_wallpaper.models;

import java.io.Serializable;

public class Wallpaper implements Serializable {

    public String image_id;
    public String image_name;
    public String image_upload;
    public String image_url;
    // "url": the image is at image_url; "upload": it is on the app's server under image_upload
    public String type;
    public String resolution;
    public String size;
    public String mime;
    public int views;
    public int downloads;
    public String category_name;
    // comma-separated
    public String tags;

}
