/*
 * Holds a show's id, titles, description and image URLs as a Serializable value that can travel in
 * intent extras, with chained setters that return this. Equality rests on the id alone.
 */
package com.jalnelin.tv_v2.model.show;

import com.jalnelin.util.Logger;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

public class Show implements Serializable {

    public Show() {
    }

    private static long idSequence=0;

    private long id;

    public long getId() {
        return id;
    }
    public Show setId(long id) {
        this.id = id;
        return this;
    }

    private String title;
    public Show setTitle(String title) {
        this.title = title;
        return this;
    }

    private String backgroundImageUrl;

    public Show setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Show setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
        return this;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public Show setDescription(String description) {
        this.description = description;
        return this;
    }
    public String getCardImageUrl() {
        return cardImageUrl;
    }

    private String cardImageUrl;


    public Show setFeaturedTitle(String featuredTitle) {
        this.featuredTitle = featuredTitle;
        return this;
    }
    public String getDescription() {
        return description;
    }

    private String description;
    private String featuredTitle;

    /**
     * Two shows are equal only when they share a positive id; for example, two shows both with id
     * 0 are not equal. A non-Show argument falls back to Object's identity check.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Show)
            return id > 0 && id == ((Show) obj).getId();
        return super.equals(obj);
    }

    /**
     * Returns null when the stored URL is null or not valid URI syntax.
     */
    public URI getBackgroundImageUri() {
        try {
            Logger.logDebug("BACK MOVIE: ", backgroundImageUrl);
            // A null URL returns null directly instead of passing null to the URI constructor.
            return backgroundImageUrl == null ? null : new URI(getBackgroundImageUrl());
        } catch (URISyntaxException e) {
            Logger.logDebug("URI exception: ", backgroundImageUrl);
            return null;
        }
    }

    public String getFeaturedTitle() {
        return featuredTitle;
    }

    /**
     * Calls getBackgroundImageUri, so printing a show also writes debug log lines.
     */
    @Override
    public String toString() {
        return "Show{" +
                "id=" + id +
                ", title='" + title + '\''+
                ", backgroundImageUrl='" + backgroundImageUrl + '\'' +
                ", backgroundImageURI='" + String.valueOf(getBackgroundImageUri()) + '\'' +
                ", cardImageUrl='" + cardImageUrl + '\'' +
                '}';
    }
}
