/*
 * Describes one image thumbnail of an attachment, with width and height kept as the strings they
 * arrive as in JSON; setJsonObject loads one and sort orders a list of them.
 */
package br.lanvevo.livecom.domain;

import br.lanvevo.db.Entity;
import br.lanvevo.utils.NumberUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class Thumb extends Entity implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    public String url;
    public String width;
    public String height;

    public Long arquivoId;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Thumb() {

    }

    public Thumb(String url, String width, String height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    /**
     * Sorts the list in place by ascending height, parsing each height with NumberUtils.toInteger;
     * heights "120" and "48" put the 48 first.
     */
    public static void sort(List<Thumb> thumbs){
        Collections.sort(thumbs, new Comparator<Thumb>() {
            @Override
            public int compare(Thumb lhs, Thumb rhs) {
                Integer h1 = NumberUtils.toInteger(lhs.height);
                Integer h2= NumberUtils.toInteger(rhs.height);
                return h1.compareTo(h2);
            }
        });

    }

    /**
     * Missing keys become empty strings through optString; a null object leaves the fields
     * unchanged.
     */
    public void setJsonObject(JSONObject jsonThumb) {
        if (jsonThumb != null) {
            url = jsonThumb.optString("url");
            width = jsonThumb.optString("width");
            height = jsonThumb.optString("height");
        }
    }

        @Override
        public String toString () {
            return "Thumb [width=" + width + ", height=" + height + ", url=" + url + "]";
        }
}
