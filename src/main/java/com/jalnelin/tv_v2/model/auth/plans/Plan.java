/*
 * Serializable plan record with chained setters for title, price and duration; two plans are equal
 * only when this one has a non-null id equal to the other's.
 */
package com.jalnelin.tv_v2.model.auth.plans;

import java.io.Serializable;

public class Plan implements Serializable
{
    private static long serialVersionUID;

    private String id;
    private String title;
    private String price;
    private String duration;

    public Plan setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getId() {
        return id;
    }

    public Plan setPrice(String price) {
        this.price = price;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Plan setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public String getPrice() {
        return this.price;
    }

    public String getDuration() {
        return this.duration;
    }

    @Override
    public boolean equals(Object other)
    {
        // For anything that is not a Plan, Object.equals applies, which compares identity and so
        // returns false here.
        if (!(other instanceof Plan))
            return super.equals(other);
        return this.id != null && this.id.equals(((Plan) other).getId());
    }

    @Override
    public String toString()
    {
        // Shows only id and title; PlansFragment logs plans through this.
        return "Plan{id=" + this.id + ", title='" + this.title + '\'' + '}';
    }
}
