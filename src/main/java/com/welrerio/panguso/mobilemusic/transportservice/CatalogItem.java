/*
 * Holds title, url and catalogtype as strings; toString joins them with pipes for log output.
 */
package com.welrerio.panguso.mobilemusic.transportservice;

public class CatalogItem {
    public String title;
    public String url;
    public String catalogtype;

    @Override
    public String toString() {
        return "title=" + title + " | url=" + url + " | catalogtype=" + catalogtype;
    }
}
