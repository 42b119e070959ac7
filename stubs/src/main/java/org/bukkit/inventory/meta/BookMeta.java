// Stand-in of Bukkit's BookMeta for the ExperienceTome build; not the real API.
package org.bukkit.inventory.meta;

public class BookMeta extends ItemMeta {
    private String author;
    private String title;
    private Generation generation;

    public enum Generation {
        ORIGINAL
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGeneration(Generation generation) {
        this.generation = generation;
    }

    @Override
    public BookMeta clone() {
        return (BookMeta) super.clone();
    }
}
