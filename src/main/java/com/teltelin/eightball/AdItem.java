package com.teltelin.eightball;

/**
 * An in-app ad: the image it shows, its text and the link a tap opens.
 */
class AdItem {

    private final String imageUrl;
    private final String description;
    private final String link;

    AdItem(String imageUrl, String description, String link) {
        this.imageUrl = imageUrl;
        this.description = description;
        this.link = link;
    }

    String getImageUrl() {
        return imageUrl;
    }

    String getDescription() {
        return description;
    }

    String getLink() {
        return link;
    }
}
