/*
 * Gson model of one exhibit's detail reply: texts, media links, coordinates and references. The
 * JSON key youtube_video fills youtubeVideo.
 */
package ru.norvolin.gov.visitpeterburg.model.exhibits.detail;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExhibitDetail {

    public Integer id;

    public String title;

    public String intro;

    public String description;

    public String image;

    public String audio;

    @SerializedName("youtube_video")
    public String youtubeVideo;

    public Double latitude;

    public Double longitude;

    public List<ReferenceDetail> references;

}
