package ru.briredor.client.entities.profile;

/**
 * Фотография профиля: id на сервере, порядок (1 - главная) и путь к локальному файлу.
 */
public class PhotoDescription {

    private final long id;
    private final int order;
    private final String fileNamePath;

    public PhotoDescription(long id, int order, String fileNamePath) {
        this.id = id;
        this.order = order;
        this.fileNamePath = fileNamePath;
    }

    public long getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getFileNamePath() {
        return fileNamePath;
    }
}
