/*
 * Reference entry for a complaint reason, holding an id and a name. ZSQLiteOpenHelper registers
 * this class with Cupboard, so instances are stored as rows of briredor.db.
 */
package ru.briredor.client.entities;

/**
 * Причина жалобы из справочника.
 */
public class Complaint {

    private long id;
    private String name;

    private Long _id;

    public Complaint() {
    }

    public Complaint(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
