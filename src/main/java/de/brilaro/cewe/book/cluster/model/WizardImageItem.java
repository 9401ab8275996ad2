package de.brilaro.cewe.book.cluster.model;

/**
 * A photo as the book assistant distributes it: its name (the photo's id as a string) and when
 * it was taken, in milliseconds.
 */
public class WizardImageItem {

    private String imageName;

    private long timestamp;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return imageName + "@" + timestamp;
    }
}
