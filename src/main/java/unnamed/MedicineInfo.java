package unnamed;

/**
 * One medicine of MedicinesMenu's catalogue; id is also its flag position in settings record 7.
 */
public class MedicineInfo {
    public int id;
    public String name;
    public String unit;

    /**
     * Catalogue ids run 1 to 9 and never 0, which keeps flag 0 free.
     */
    public MedicineInfo(int id, String name, String unit) {
        this.id = id;
        this.name = name;
        this.unit = unit;
    }
}
