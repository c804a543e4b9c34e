/*
 * Drives the phone through its question screens and checks what a sync does with them. A saved
 * question becomes one unsent record, saved questions reach the login's DOTAZ file and leave the
 * phone, and answers written to ODPOVED come back as rows that can be shown and deleted. The
 * server and folder fields come from DiaryServerTest.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** Questions to the doctor, and the answers that a sync brings. */
public class QuestionsTest extends DiaryServerTest {

    @Test
    public void writesAQuestion() throws Exception {
        Phone.choose("Dotazy lékaři");
        Phone.choose("Nový dotaz");
        Phone.type(null, "Mohu sportovat?");
        Phone.press("Uložit");
        assertEquals("Dotaz byl uložen.", Phone.alert());
        assertEquals("Dotazy lékaři", Phone.title());
        List<String> questions = Phone.records("Dotaz");
        assertEquals(1, questions.size());
        // A new record starts with 1, then digits or lowercase letters, then # and the text; the
        // question mark is escaped for the regex.
        assertTrue(questions.get(0).matches("1[0-9a-z]+#Mohu sportovat\\?"));
    }

    @Test
    public void questionsBeyondOnePassAreAllSentThenDeleted() throws Exception {
        Phone.settings(server.port(), "jana", "heslo", false);
        Phone.choose("Dotazy lékaři");
        // Eight questions are more than the first pass has room for after the other sections.
        for (int i = 0; i < 8; i++) {
            Phone.choose("Nový dotaz");
            Phone.type(null, "Dotaz " + i);
            Phone.press("Uložit");
            Phone.alert();
        }
        Phone.press("Zpět");
        assertEquals("Synchronizace provedena.", Phone.sync());
        // The server appends each question as one line of jana/DOTAZ, so the count and order are
        // checked line by line.
        List<String> sent = Files.readAllLines(new File(folder.getRoot(), "jana/DOTAZ").toPath());
        assertEquals(8, sent.size());
        for (int i = 0; i < 8; i++) assertTrue(sent.get(i).endsWith("#Dotaz " + i));
        // Sent questions are deleted from the phone rather than kept and marked.
        assertTrue(Phone.records("Dotaz").isEmpty());
    }

    @Test
    public void showsAndDeletesTheAnswerOfTheRow() throws Exception {
        Phone.settings(server.port(), "jana", "heslo", false);
        new File(folder.getRoot(), "jana").mkdirs();
        // The blank line parts the two answers, so the server sends them as two separate answer
        // blocks.
        Files.write(new File(folder.getRoot(), "jana/ODPOVED").toPath(), "Prvni odpoved, ktera je dlouha.\n\nDruha odpoved, ktera je dlouha.\n".getBytes("ISO-8859-1"));
        assertEquals("Synchronizace provedena.", Phone.sync());

        Phone.choose("Dotazy lékaři");
        Phone.choose("Odpovědi");
        String[] rows = Phone.rows();
        assertEquals(2, rows.length);
        for (int row = 0; row < 2; row++) {
            Phone.select(rows[row]);
            Phone.press("Ukázat");
            // A row holds the first 20 characters plus "...", for example "Prvni odpoved,
            // ktera...", so the full text in the alert must rebuild it.
            assertEquals(rows[row], Phone.alert().substring(0, 20) + "...");
        }
        Phone.select(rows[1]);
        Phone.press("Smazat");
        assertArrayEquals(new String[] {rows[0]}, Phone.rows());
        List<String> answers = Phone.records("Odpoved");
        assertEquals(1, answers.size());
        assertEquals(rows[0], answers.get(0).substring(0, 20) + "...");
    }
}
