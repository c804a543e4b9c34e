package diary;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the diary's web server (midp.php), which can't be had here: a small working
 * replacement that takes the phone's sync requests, keeps what each login sends in a folder of its
 * own, and answers from what it keeps.
 *
 * In each login's folder: "password" (set by the first sync), the uploaded records of MERENI,
 * AKTIV, LEKY and JIDLO (appended), DOTAZ (the questions), DAVKOVANI (the dosage plan, replaced by
 * each upload) and DIETA (the diet). A doctor answers by writing the file ODPOVED there, answers
 * parted by a blank line; it is sent with the next sync and then removed.
 *
 * Start: java stubs/diary/DiaryServer.java PORT [DATA_FOLDER] and set Nastavení, Server to
 * http://localhost:PORT/
 */
public class DiaryServer implements HttpHandler {

    /** The phone reads and writes one byte a character. */
    private static final Charset BYTES = Charset.forName("ISO-8859-1");

    private static final List<String> UPLOADS = Arrays.asList("MERENI", "AKTIV", "LEKY", "JIDLO");

    private final File dataFolder;
    private HttpServer server;

    public DiaryServer(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** Serves on this port of the loopback address; port 0 takes a free one. */
    public static DiaryServer start(int port, File dataFolder) throws IOException {
        DiaryServer diary = new DiaryServer(dataFolder);
        diary.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        diary.server.createContext("/", diary);
        diary.server.start();
        return diary;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        byte[] reply = "Nenalezeno.\n".getBytes(BYTES);
        if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith("midp.php")) {
            status = 200;
            reply = sync(new String(readAll(exchange.getRequestBody()), BYTES)).getBytes(BYTES);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    /** Takes one pass of a sync and returns the reply's lines. */
    public synchronized String sync(String request) throws IOException {
        String login = "";
        String password = "";
        boolean askPlan = false;
        boolean askDiet = false;
        Map<String, List<String>> sections = new LinkedHashMap<String, List<String>>();
        List<String> questions = new ArrayList<String>();
        List<String> open = null;
        StringBuilder question = null;

        String[] lines = request.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (question != null) {
                if (line.equals("END DOTAZ")) {
                    questions.add(question.toString());
                    question = null;
                } else {
                    question.append(question.length() > 0 ? "\n" : "").append(line);
                }
            } else if (open != null) {
                if (line.equals("END")) open = null;
                else open.add(line);
            } else if (line.equals("L") && i + 1 < lines.length) {
                login = lines[++i];
            } else if (line.equals("P") && i + 1 < lines.length) {
                password = lines[++i];
            } else if (line.equals("POSLI DAVKOVANI")) {
                askPlan = true;
            } else if (line.equals("POSLI DIETU")) {
                askDiet = true;
            } else if (line.equals("DOTAZ")) {
                question = new StringBuilder();
            } else if (UPLOADS.contains(line) || line.equals("DAVKOVANI") || line.equals("DIETA")) {
                open = sections.get(line);
                if (open == null) sections.put(line, open = new ArrayList<String>());
            }
            // R and V (radix and version) and an END that a pass ends with need no answer.
        }

        if (login.length() == 0) return "Chybí login.\n";
        File folder = new File(dataFolder, login);
        File passwordFile = new File(folder, "password");
        if (passwordFile.exists()) {
            if (!read(passwordFile).equals(password)) return "Nesprávné heslo.\n";
        } else {
            folder.mkdirs();
            write(passwordFile, password, false);
        }

        for (String name : UPLOADS) {
            if (sections.containsKey(name)) write(new File(folder, name), lines(sections.get(name)), true);
        }
        write(new File(folder, "DOTAZ"), lines(questions), true);
        File planFile = new File(folder, "DAVKOVANI");
        if (sections.containsKey("DAVKOVANI")) write(planFile, lines(sections.get("DAVKOVANI")), false);
        File dietFile = new File(folder, "DIETA");
        List<String> diet = sections.get("DIETA");
        if (diet != null && !diet.isEmpty()) write(dietFile, diet.get(0), false);

        StringBuilder reply = new StringBuilder("OK\n");
        File answers = new File(folder, "ODPOVED");
        if (answers.exists()) {
            reply.append("ODPOVED\n");
            boolean inAnswer = false;
            for (String line : read(answers).split("\n")) {
                if (line.trim().length() > 0) {
                    reply.append(line).append('\n');
                    inAnswer = true;
                } else if (inAnswer) {
                    reply.append("END ODPOVED\n");
                    inAnswer = false;
                }
            }
            if (inAnswer) reply.append("END ODPOVED\n");
            reply.append("END\n");
            answers.delete();
        }
        if (planFile.exists() && (askPlan || sections.containsKey("DAVKOVANI"))) {
            reply.append("DAVKOVANI\n");
            for (String record : read(planFile).split("\n")) {
                // The phone adds the status character back.
                if (record.length() > 1) reply.append(record.substring(1)).append('\n');
            }
            reply.append("END\n");
        }
        if (askDiet && dietFile.exists()) {
            String record = read(dietFile);
            reply.append("DIETA\n").append(record.substring(record.indexOf('#') + 1)).append("\nEND\n");
        }
        return reply.toString();
    }

    private static String lines(List<String> lines) {
        StringBuilder text = new StringBuilder();
        for (String line : lines) text.append(line).append('\n');
        return text.toString();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), BYTES);
    }

    private static void write(File file, String text, boolean append) throws IOException {
        if (append) {
            Files.write(file.toPath(), text.getBytes(BYTES), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } else {
            Files.write(file.toPath(), text.getBytes(BYTES));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8080");
        File folder = new File(args.length > 1 ? args[1] : "diary-data");
        DiaryServer diary = start(port, folder);
        System.out.println("Diary server stand-in: http://localhost:" + diary.port() + "/midp.php, data in " + folder.getAbsolutePath());
    }
}
