/*
 * Drives the food screens on a fresh phone for each test. It picks foods from the table by weight,
 * by share or as given, deletes an item, searches and shows nutrition, fills up to the diet value
 * of the current meal, and writes meals now or at another date. It also covers the meal overview
 * and saving the diet. Checks go through the alerts and rows shown, and through the raw records of
 * the "Jidlo" store and settings record 6. resetClock undoes the hour shift that one test applies,
 * since Tordevik.hourOffset is static and would otherwise carry into later tests.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tordevik.Tordevik;

/** Food from the food table, the meal overview and the diet. */
public class FoodTest {

    /**
     * Target values for the six meals, in the order of the labels in setDiet; lunch is 60.
     */
    private static final String[] DIET = {"50", "20", "60", "20", "50", "20"};

    @Before
    public void openFoodMenu() throws Exception {
        Phone.newPhone();
        Phone.choose("Jídlo");
    }

    @After
    public void resetClock() {
        Tordevik.hourOffset = 0;
    }

    /** From the food screen, through group and kind, to a food's amount form. */
    private static void pick(String group, String kind, String food) throws Exception {
        // Starts from the screen that offers Přidat nové and ends on the food's own form, whose
        // title is the food name.
        Phone.press("Přidat nové");
        Phone.choose(group);
        Phone.choose(kind);
        Phone.choose(food);
        assertEquals(food, Phone.title());
    }

    private static void setDiet() throws Exception {
        Phone.choose("Dieta");
        String[] labels = {"Snídaně", "Přesnídávka", "Oběd", "Svačina", "Večeře", "Druhá večeře"};
        for (int i = 0; i < 6; i++) Phone.type(labels[i], DIET[i]);
        Phone.press("OK");
        assertEquals("Uloženo.", Phone.alert());
    }

    @Test
    public void addsFoodByWeightAndByPiecesAndSavesIt() throws Exception {
        Phone.choose("Přidat jídlo");
        pick("Obilniny", "Chléb a rohlíky", "Chléb kmínový");
        // A Hodnota of 100 with 50 in Procent gives the 50g item in the alert below.
        Phone.type("Hodnota", "100");
        Phone.type("Procent", "50");
        Phone.press("Přidat");
        assertEquals("Potravina Chléb kmínový 50g (25g cukrů a 118kcal) byla přidána.", Phone.alert());
        pick("Obilniny", "Chléb a rohlíky", "Rohlík");
        // Nothing is typed here, and the item comes out as 43g.
        Phone.press("Přidat");
        assertEquals("Potravina Rohlík 43g (25g cukrů a 129kcal) byla přidána.", Phone.alert());
        assertArrayEquals(new String[] {"celkem cukrů: 49g energie: 247kcal", "50g Chléb kmínový", "43g Rohlík"}, Phone.rows());

        Phone.press("Zapsat");
        assertEquals("Zapsáno.", Phone.alert());
        assertEquals("Jídlo", Phone.title());
        List<String> meals = Phone.records("Jidlo");
        // records lists the oldest first, so the bread comes before the roll.
        assertTrue(meals.get(0).endsWith("#50g Chléb kmínový#24#1#50"));
        assertTrue(meals.get(1).endsWith("#43g Rohlík#24#2#43"));
    }

    @Test
    public void deletesAnItemSearchesAndShowsNutrition() throws Exception {
        Phone.choose("Přidat jídlo");
        pick("Obilniny", "Chléb a rohlíky", "Chléb kmínový");
        Phone.type("Hodnota", "100");
        Phone.press("Přidat");
        Phone.alert();
        pick("Obilniny", "Chléb a rohlíky", "Rohlík");
        Phone.press("Přidat");
        Phone.alert();
        // The 100g item is picked by its row prefix and removed, leaving only the roll in the
        // totals.
        Phone.select("100g");
        Phone.press("Smazat");
        assertArrayEquals(new String[] {"celkem cukrů: 25g energie: 129kcal", "43g Rohlík"}, Phone.rows());

        Phone.press("Přidat nové");
        Phone.choose("Obilniny");
        Phone.choose("Chléb a rohlíky");
        Phone.press("Hledat");
        Phone.type(null, "ho");
        Phone.press("Hledat");
        // After searching for "ho", the selection stands on row 2 of the list.
        assertEquals(2, ((javax.microedition.lcdui.List) Phone.screen()).getSelectedIndex());

        Phone.press("Zpět");
        Phone.press("Zpět");
        Phone.choose("Ovoce a zelenina");
        Phone.choose("Zelenina");
        Phone.select("Zeleninový salát");
        Phone.press("Nutriční hodnoty");
        assertEquals("Potravina Zeleninový salát ve 100g obsahuje:\n5g sacharidů", Phone.alert());
    }

    @Test
    public void fillsToTheDietTargetAndSavesAtAnotherTime() throws Exception {
        setDiet();
        // Moves the clock to noon, the hours of lunch (the third value).
        Tordevik.hourOffset = 12 - Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Phone.choose("Přidat jídlo");
        pick("Ovoce a zelenina", "Ovoce", "Jablko");
        // The command label carries the lunch target of 60g from the diet set above.
        Phone.press("Doplnit do 60g");
        Phone.press("Přidat");
        assertEquals("Potravina Jablko 500g (60g cukrů a 240kcal) byla přidána.", Phone.alert());

        long time = System.currentTimeMillis() - 10 * 86400000L;
        Phone.press("Zapsat jindy");
        Phone.date(time);
        Phone.press("Zapsat");
        assertEquals("Zapsáno.", Phone.alert());
        String meal = Phone.records("Jidlo").get(0);
        // The written record carries the time from the date field, ten days back, not the moment
        // of saving.
        assertEquals("1" + Long.toString(time, 36) + "#500g Jablko#60#6#500", meal);
    }

    @Test
    public void mealOverviewListsThePeriodAndDeletesThatRowsMeal() throws Exception {
        Phone.choose("Přidat jídlo");
        pick("Ovoce a zelenina", "Ovoce", "Jablko");
        Phone.press("Přidat");
        Phone.alert();
        Phone.press("Zapsat jindy");
        Phone.date(System.currentTimeMillis() - 10 * 86400000L);
        Phone.press("Zapsat");
        Phone.alert();
        Phone.choose("Přidat jídlo");
        pick("Obilniny", "Chléb a rohlíky", "Rohlík");
        Phone.press("Přidat");
        Phone.alert();
        Phone.press("Zapsat");
        Phone.alert();

        Phone.choose("Přehled");
        String[] rows = Phone.rows();
        assertEquals(1, rows.length);
        // Only the roll written now appears; the apple meal dated ten days back falls outside the
        // period shown.
        assertTrue(rows[0].endsWith(" 43g Rohlík = 24g"));
        Phone.select(rows[0]);
        Phone.press("Smazat");
        assertEquals(0, Phone.rows().length);
        List<String> meals = Phone.records("Jidlo");
        assertEquals(1, meals.size());
        // Deleting the row removes only the roll's record.
        assertTrue(meals.get(0).contains("Jablko"));
    }

    @Test
    public void savesTheDietAndShowsItAgain() throws Exception {
        setDiet();
        // Settings record 6 ends with the six values in order, and the diet is marked as changed.
        assertTrue(Tordevik.instance.settings.readRecord(6).endsWith("#50#20#60#20#50#20"));
        assertTrue(Tordevik.instance.isDietChanged());
        Phone.press("Zpět");
        Phone.choose("Jídlo");
        Phone.choose("Dieta");
        // Opening the diet again shows the stored lunch value.
        assertEquals("60", ((javax.microedition.lcdui.TextField) Phone.field("Oběd")).getString());
    }
}
